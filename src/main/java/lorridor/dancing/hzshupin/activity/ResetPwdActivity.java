/*
 * Hosts the reset-password form, a ResetPwdFragment placed in the reg layout's container with the
 * Intent's extras as its arguments. On recreation the activity takes back the restored fragment
 * instead of making a new one. Back presses go to that fragment first, so the fragment can consume
 * them.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.fragment.ResetPwdFragment;

/**
 * Hosts ResetPwdFragment in the reg layout; the Intent's extras (the phone number under
 * "tv.lorridor.data", from LoginActivity) become the fragment's arguments.
 */
public class ResetPwdActivity extends BaseActivity {

    protected static final String ANALYTICS_TAG = ResetPwdActivity.class.getSimpleName();

    /**
     * Kept as a field because onBackPressed delegates to it; it is set on both the fresh and the
     * restored path of onCreate.
     */
    private ResetPwdFragment resetPwdFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        if (savedInstanceState == null) {
            resetPwdFragment = new ResetPwdFragment();
            // When the Intent has no extras, getExtras returns null and the fragment has no
            // arguments.
            resetPwdFragment.setArguments(getIntent().getExtras());
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.container, resetPwdFragment).commit();
        } else {
            // The old field is lost with the old activity instance, so the restored fragment is
            // taken as the first one the FragmentManager lists; this works while it is the only
            // fragment added here.
            resetPwdFragment = (ResetPwdFragment) getSupportFragmentManager().getFragments().get(0);
        }
    }

    /**
     * When the fragment returns true, the activity stays open; when it returns false, the default
     * back behaviour closes the screen.
     */
    @Override
    public void onBackPressed() {
        // let the fragment handle back first
        if (!resetPwdFragment.onBackPressed()) {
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
