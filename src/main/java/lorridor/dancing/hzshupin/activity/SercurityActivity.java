/*
 * Shows the signed-in user's nickname and phone, and links to the bind-phone and change-password
 * screens. The user is read again on every onResume, so changes made on those screens show on
 * return. Clicks go through BaseActivity's onClick first. Without a network they are dropped with
 * a short network-failure toast; otherwise they log an enter event and navigate by schema URI.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.StringUtil;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_sercurity)
public class SercurityActivity extends BaseActivity {

    protected static final String ANALYTICS_TAG = SercurityActivity.class.getSimpleName();

    private UserModel mUserModel;

    @InjectView(R.id.tv_user_name)
    private TextView mTextViewNickname;

    @InjectView(R.id.tv_user_phone)
    private TextView mTextViewPhone;

    @InjectView(R.id.llyt_bind_phone)
    private LinearLayout mLinearLayoutBindPhone;

    @InjectView(R.id.llyt_set_pwd)
    private LinearLayout mLinearLayoutSetPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.txt_setting_account_security);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs before the network check, so base handling happens even when offline.
        super.onClick(v);

        if (!checkNetwork()) {
            Toast.makeText(this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        switch (v.getId()){
            case R.id.llyt_bind_phone:
                // The target screen is opened by schema URI through SchemaManager rather than by
                // class.
                final String schemaBindPhone = "tv.lorridor://nsuser/bind/phone";
                // The enter event is logged only when this screen was reached with a non-empty
                // schema; navigation happens either way.
                if (currentSchema != null && !currentSchema.isEmpty()) {
                    UserEventAgent.onEvent(StatisticsParamMap
                            .getInstance()
                            .getStatisticMap("enter", null,
                                    currentSchema, null));
                }
                SchemaManager.getInstance().naviActivity(this, schemaBindPhone, null);
                break;
            case R.id.llyt_set_pwd:
                final String schemaSetPwd = "tv.lorridor://nsuser/change/pwd";
                if (currentSchema != null && !currentSchema.isEmpty()) {
                    UserEventAgent.onEvent(StatisticsParamMap
                            .getInstance()
                            .getStatisticMap("enter", null,
                                    currentSchema, null));
                }
                SchemaManager.getInstance().naviActivity(this, schemaSetPwd, null);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUserModel = getUserInfo();
        mTextViewNickname.setText(mUserModel.nickname);
        // A bound phone is shown masked through StringUtil.hiddenPhoneNum; otherwise a no-phone
        // placeholder string is shown.
        if (mUserModel.boundPhone) {
            mTextViewPhone.setText(StringUtil
                    .hiddenPhoneNum(mUserModel.phone));
        } else {
            mTextViewPhone.setText(R.string.txt_setting_phone_non);
        }

        // Listeners are set again on each resume; setting one replaces the previous listener.
        mLinearLayoutSetPwd.setOnClickListener(this);
        mLinearLayoutBindPhone.setOnClickListener(this);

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
