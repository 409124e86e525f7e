/*
 * Sends one account-init request through a support Loader as soon as the screen is created. When
 * the listener callback fires, it starts MainActivity and finishes itself, ignoring the returned
 * string.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.AccountInitLoader;
import lorridor.dancing.hzshupin.request.AccountInitRequest;

/**
 * First-run screen opened by WelComeActivity: registers the new install with account/init, then
 * opens MainActivity whatever the answer, so a failed call does not block the first start.
 */
public class LoaderActivity extends BaseActivity implements AccountInitLoader.AccountInitListener {

    protected static final String ANALYTICS_TAG = LoaderActivity.class.getSimpleName();

    /**
     * Created in initAccountInitLoader and returned to the loader manager by onCreatedRate.
     */
    private AccountInitLoader mAccountInitLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);
        initAccountInitLoader();
    }

    @Override
    public void initAccountInitLoader() {
        mAccountInitLoader = new AccountInitLoader(this, this, new AccountInitRequest());
        // initLoader with a fixed id reuses a loader that already exists under that id instead of
        // creating another.
        getSupportLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_INIT_ID, null, mAccountInitLoader);
    }

    @Override
    public AccountInitLoader onCreatedRate(int id, Bundle args) {
        return mAccountInitLoader;
    }

    @Override
    public void onFinishAccountInit(Loader<String> loader, String data) {
        // The result is never read; finish removes this screen so going back from MainActivity
        // does not return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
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
