/*
 * Shows the downloads recorded in the DownloadDatabase whose files are still present in the
 * Dancing/downloads storage, through a DownloadManageAdapter. loadDownloads walks every database
 * row, deletes rows whose file is gone and skips empty files. The rest become DownloadManageItem
 * objects with a formatted size. The list with its buttons shows if any item survived, otherwise
 * the empty-state image. The adapter reports changes through onDownloadsChanged, which repeats the
 * whole scan.
 */
package com.taltedor.dancing.module.download.manage;

import android.database.Cursor;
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
import com.taltedor.dancing.module.download.utils.DownloadStorage;
import com.taltedor.dancing.utils.DateUtils;
import com.taltedor.dancing.utils.db.DownloadDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadManageActivity extends BaseActivity implements DownloadManageAdapter.OnDownloadsChangedListener {

    private DownloadDatabase downloadDatabase;
    private d_2 downloadDatabaseHolder;
    private c_2 imageLoader;

    private ListView listView;
    private RelativeLayout buttonLayout;
    private TextView selectAllButton;
    private TextView deleteButton;
    private LinearLayout imageParent;

    private DownloadStorage downloadStorage;
    private DownloadManageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_manage);
        setAbTitle("我的下载");
        initViews();
        loadDownloads();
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
     * Reading the list also cleans the database, so each load can remove records as a side effect.
     */
    private void loadDownloads() {
        Cursor cursor = downloadDatabase.queryAll();
        List<DownloadManageItem> dbItems = new ArrayList();
        while (cursor.moveToNext()) {
            int dbVid = cursor.getInt(cursor.getColumnIndex("vid"));
            String dbFileName = cursor.getString(cursor
                    .getColumnIndex("filename"));
            // A missing file makes the record stale, so the row is deleted and skipped. A present
            // file with a length of zero or less is skipped but keeps its row.
            if (!downloadStorage.exists(dbFileName)) {
                downloadDatabase.deleteByVid(dbVid);
                continue;
            }

            int length;
            try {
                // If getFileLength throws an IOException, that row is logged and left out of the
                // list, and its database record stays.
                length = downloadStorage.getFileLength(dbFileName);
                if (length <= 0)
                    continue;

                DownloadManageItem item = new DownloadManageItem(this);
                item.setVid(cursor.getInt(cursor.getColumnIndex("vid")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setImage(cursor.getString(cursor.getColumnIndex("image")));
                // The size label is computed from the file length read just above, not from
                // anything stored in the database.
                item.setSize(DateUtils.formatSize(length));
                item.setFileName(dbFileName);
                int checksum = cursor.getInt(cursor.getColumnIndex("checksum"));
                // The checksum column is an int. Any non-zero value, for example 1, becomes true,
                // and only 0 becomes false.
                item.setChecksum(checksum == 0 ? false : true);
                dbItems.add(item);
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            
        }
        cursor.close();

        if (dbItems.size() > 0) {
            // An adapter is created and attached to the list only on the first load that finds at
            // least one item.
            if (adapter == null) {
                adapter = new DownloadManageAdapter(this, dbItems, selectAllButton,deleteButton, this);
                listView.setAdapter(adapter);
            }
            setVisibilities(View.VISIBLE, View.GONE);
        } else {
            setVisibilities(View.GONE, View.VISIBLE);
        }
    }

    private void setVisibilities(int listAndBtnsVisibility,
            int imageParentVisibility) {
        listView.setVisibility(listAndBtnsVisibility);
        buttonLayout.setVisibility(listAndBtnsVisibility);
        imageParent.setVisibility(imageParentVisibility);
    }

    @Override
    public void onDownloadsChanged() {
        loadDownloads();
    }
}
