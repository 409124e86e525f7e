/*
 * Shows the user's collected videos: RoboGuice inflates the layout and injects the tab bar, and a
 * MineVideoFragment fills the container. The tab bar has only the video tab, which is checked on
 * entry so the bar matches the content.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.fragment.MineVideoFragment;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 我的舞单: the user's collected videos (MineVideoFragment) under a tab bar whose one tab is
 * checked on entry.
 */
@ContentView(R.layout.activity_mine_dance_list)
public class MineDanceListActivity extends BaseActivity {

    protected static final String ANALYTICS_TAG = MineDanceListActivity.class.getSimpleName();

    @InjectView(R.id.rg_mine_dance_list)
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_mine_dance_list);
        // Checks the video tab in code so the bar matches the fragment below, because the layout
        // does not check it itself.
        radioGroup.check(R.id.rb_mine_dance_video);
        // After recreation the FragmentManager restores the fragment it already holds, so adding
        // another one would stack a second list on top of it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MineVideoFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page visit tracking, which closes in onPause.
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
