/*
 * Integer codes for search categories, from 0 for all up to 4.
 */
package lorridor.dancing.hzshupin.activity.impl;

public interface TypeSearchInterface {
	int all      = 0x00;
	int item     = 0x01;       // 课程
	int team     = 0x02;       // 教练
	int user     = 0x03;       // 用户
	int album    = 0x04;       // 专辑
}
