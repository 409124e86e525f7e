/*
 * Hosts SetPwdFragment in the container of the registration layout and forwards the back key to
 * it. The fragment is added only on a fresh start. After a restore, the fragment manager has
 * already brought the fragment back, so the field is pointed at that instance instead.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.fragment.SetPwdFragment;

public class SetPwdActivity extends BaseActivity {

    protected static final String ANALYTICS_TAG = SetPwdActivity.class.getSimpleName();

    private SetPwdFragment resetPwdFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        if (savedInstanceState == null) {
            initScreen();
        } else {
            // Index 0 is assumed to be the restored SetPwdFragment, which relies on it being the
            // first fragment in the manager.
            resetPwdFragment = (SetPwdFragment) getSupportFragmentManager().getFragments().get(0);
        }
    }

    private void initScreen() {
        resetPwdFragment = new SetPwdFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, resetPwdFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // let the fragment handle back first
        if (!resetPwdFragment.onBackPressed()) {
            // Default back handling runs only when the fragment's onBackPressed returns false.
            super.onBackPressed();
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
