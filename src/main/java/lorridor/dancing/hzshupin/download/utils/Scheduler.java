/*
 * Keeps a map from video id to Download object, read by get and written by the synchronized put.
 */
package lorridor.dancing.hzshupin.download.utils;

import java.util.HashMap;

/**
 * 下载任务调度器。
 */
public class Scheduler {
	
	int concurrentNum = 2;
	
	HashMap<Integer, Download> map = new HashMap<Integer, Download>();
	Scheduler instance;
	
	public Download get(int vid){
		return map.get(vid);
	}
	
	public synchronized void put(int vid, Download download){
		map.put(vid, download);
	}
	
	public void start(int vid){
		
	}
	
	public void pause(int vid){
		
	}

}
