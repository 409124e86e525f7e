/*
 * Hosts DownloadingFragment in the shared fragment-host layout, titled with the downloading
 * string. The "编辑" button in the title bar opens DownloadingManageAcitvity on top of this screen.
 * The fragment is added only on a fresh start.
 */
package lorridor.dancing.hzshupin.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.BaseActivity;

/**
 * 正在下载 (DownloadingFragment); MyDownloadFragment's header opens it, its 编辑 opens DownloadingManageAcitvity.
 */
public class DownloadingActivity extends BaseActivity {

    protected static final String ANALYTICS_TAG = DownloadingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setTitle(R.string.title_downloading);
        // The button text is a literal string rather than a string resource.
        enableRightTextView("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started on top of this screen, without a result, so back returns here.
                startActivity(new Intent(DownloadingActivity.this, DownloadingManageAcitvity.class));
            }
        });
        // After recreation the restored DownloadingFragment is reused; adding again would put a
        // second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DownloadingFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ANALYTICS_TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG);
        MobclickAgent.onPause(this);
    }
}
