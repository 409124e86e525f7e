/*
 * Lists the entries of the shared static DownloadManager.downloadingList through a
 * DownloadingAdapter. The screen switches between that list with its select-all and delete buttons
 * and an empty-state image. onCreate binds the views, builds the adapter when the list has
 * entries, then clears each entry's selection and the manager's all-selected flag so the screen
 * opens with nothing chosen. The adapter reports changes through onDownloadsChanged, which
 * rebuilds the adapter over the same static list.
 */
package com.taltedor.dancing.module.download;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anchorer.lib.image.options.DisplayOptionsFactory;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.taltedor.dancing.R;
import com.taltedor.dancing.base.BaseActivity;
import com.taltedor.dancing.module.download.utils.DownloadInfo;
import com.taltedor.dancing.module.download.utils.DownloadManager;
import com.taltedor.dancing.module.download.utils.DownloadStorage;
import com.taltedor.dancing.utils.db.DownloadDatabase;

public class DownloadingManageAcitvity extends BaseActivity implements DownloadingAdapter.OnDownloadingChangedListener {

    private DownloadDatabase downloadDatabase;
    private d_2 downloadDatabaseHolder;
    private c_2 imageLoader;

    private ListView listView;
    private RelativeLayout buttonLayout;
    private TextView selectAllButton;
    private TextView deleteButton;
    private LinearLayout imageParent;

	private DownloadStorage downloadStorage;
	private DownloadingAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manage);
		setAbTitle("正在下载管理");
		initViews();
		loadDownloads();
		resetSelections();
	}

	private void initViews() {
		downloadDatabaseHolder = d_2.a();
		imageLoader = DisplayOptionsFactory.create(R.drawable.video_default);
		downloadDatabase = DownloadDatabase.getInstance(this);
		downloadStorage = DownloadStorage.getInstance(this, "Dancing/downloads");
		listView = (ListView) findViewById(R.id.download_manage_list);
		buttonLayout = (RelativeLayout) findViewById(R.id.download_manage_btns);
		selectAllButton = (TextView) findViewById(R.id.download_manage_btn_selectall);
		deleteButton = (TextView) findViewById(R.id.download_manage_btn_delete);
		imageParent = (LinearLayout) findViewById(R.id.download_manage_image_parent);
	}

	/**
	 * A null or empty list leaves adapter unset and shows only the empty-state image. Otherwise a
	 * new adapter is made on every call and given the select-all and delete buttons, so it can
	 * update them as entries change.
	 */
	private void loadDownloads() {
	    if (DownloadManager.downloadingList!=null && DownloadManager.downloadingList.size()>0) {
	        adapter = new DownloadingAdapter(this, DownloadManager.downloadingList, selectAllButton, deleteButton, this);
	        listView.setAdapter(adapter);
	        setVisibilities(View.VISIBLE, View.GONE);
	    } else {
	        setVisibilities(View.GONE, View.VISIBLE);
	    }
	}

	/**
	 * The list and its button bar always share one visibility value. Every caller passes the
	 * opposite value for the empty-state image, so exactly one of the two areas shows.
	 */
	private void setVisibilities(int listAndBtnsVisibility, int imageParentVisibility) {
		listView.setVisibility(listAndBtnsVisibility);
		buttonLayout.setVisibility(listAndBtnsVisibility);
		imageParent.setVisibility(imageParentVisibility);
	}
	
	/**
	 * Uses the same non-empty check as loadDownloads, which has just created the adapter in that
	 * case, so adapter is not null when notifyDataSetChanged runs here.
	 */
	private void resetSelections() {
	    if (DownloadManager.downloadingList!=null && DownloadManager.downloadingList.size()>0) {
	        for (DownloadInfo info : DownloadManager.downloadingList) {
                info.resetSelection();
            }
	        // The manager's all-selected flag is cleared as well as each entry's own selection, so
	        // the two do not disagree when the screen opens.
	        DownloadManager.getInstance(DownloadingManageAcitvity.this).setAllSelected(false);
	        adapter.notifyDataSetChanged();
	    }
	}

    @Override
    public void onDownloadsChanged() {
        loadDownloads();
    }
}
