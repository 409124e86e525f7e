/*
 * Hosts MyDownloadFragment in the shared fragment-host layout, titled with the mine-download
 * string, and adds it only when the activity starts fresh.
 */
package lorridor.dancing.hzshupin.download;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.BaseActivity;

/**
 * 我的下载, the screen of tv.lorridor://nsuser/minedownload: the downloaded videos (MyDownloadFragment).
 */
public class MyDownloadActivity extends BaseActivity {

    protected static final String ANALYTICS_TAG = MyDownloadActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setTitle(R.string.title_mine_download);
        // A saved state means the FragmentManager has already restored the fragment, so it is not
        // added a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MyDownloadFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page visit tracking under the class's simple name, closed again in onPause.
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
