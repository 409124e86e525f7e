/*
 * Lets the user edit the nickname that the caller passes in, and saves it through
 * UpdateProfileLoader. The current UserModel arrives as the EXTRA_USEMODEL extra and fills the
 * field in advance. The Save button rejects blank text; otherwise it builds an
 * UpdateProfileRequest holding only the nickname and starts the loader under
 * ACCOUNT_UPDATE_PROFILE. When the loader delivers a user, it goes back to the caller under the
 * same extra with RESULT_OK and the screen closes; ModifyProfileActivity reads it back under
 * request code 9.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.UpdateProfileLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.request.UpdateProfileRequest;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.view.ClearEditText;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_modify_nickname)
public class ModifyNickNameActivity extends BaseActivity implements UpdateProfileLoader.UpdateProfileInfoListener {
    protected static final String ANALYTICS_TAG = "ModifyNickNameActivity";
    @InjectView(R.id.edt_nickname)
    ClearEditText nickname;
    private UserModel user;
    private UpdateProfileLoader updateProfileLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("编辑昵称");

        user = (UserModel) getIntent().getSerializableExtra("EXTRA_USEMODEL");
        // A missing user and a null or empty nickname both leave the field empty.
        if (user != null) {
            if (user.nickname != null && !"".equals(user.nickname)) {
                nickname.setText(user.nickname);
            } else {
                nickname.setText("");
            }
        } else {
            nickname.setText("");
        }

        enableRightTextView("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = nickname.getText().toString();
                if (StringUtil.isBlank(txt)) {
                    Toast.makeText(ModifyNickNameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    UpdateProfileRequest request = new UpdateProfileRequest();
                    request.setNickname(txt);
                    initUpdateProfileInfoLoader(request);
                }
            }
        });
    }

    @Override
    public void initUpdateProfileInfoLoader(UpdateProfileRequest updateProfileRequest) {
        // The first save uses initLoader; each later save uses restartLoader, because initLoader
        // on a registered id would keep the loader built with the old request.
        if (updateProfileLoader == null) {
            updateProfileLoader = new UpdateProfileLoader(this, this, updateProfileRequest);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_UPDATE_PROFILE, null, updateProfileLoader);
        } else {
            updateProfileLoader = new UpdateProfileLoader(this, this, updateProfileRequest);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_UPDATE_PROFILE, null, updateProfileLoader);
        }
    }

    @Override
    public UpdateProfileLoader onCreatedUpdateProfileInfo(int id, Bundle args) {
        // Returns the field that initUpdateProfileInfoLoader assigns before it calls initLoader or
        // restartLoader, so the loader given back carries the newest request.
        return updateProfileLoader;
    }

    @Override
    public void onFinishUpdateProfileInfo(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
        // A null result or a result without data does nothing: no result is set and the screen
        // stays open, so the user can press Save again.
        if (data != null && data.getData() != null) {
            this.user = data.getData();
            Intent intent = new Intent();
            intent.putExtra("EXTRA_USEMODEL", user);
            setResult(RESULT_OK, intent);
            finish();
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
