/*
 * Lets the user change the account password. The confirm button validates the old, new and
 * repeated password fields, then builds a request and runs it through a loader, reporting the
 * outcome as a toast. The loader is passed as its own callbacks and calls back into this fragment,
 * through the UpdatePwdListener methods, to get itself created and to deliver the result.
 */
package lorridor.dancing.hzshupin.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.UpdatePwdLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.request.ResetPwdRequest;
import lorridor.dancing.hzshupin.utils.StringUtil;

public class SetPwdFragment extends BaseFragment implements UpdatePwdLoader.UpdatePwdListener {
    private View rootView;
    private UpdatePwdLoader mUpdatePwdLoader;

    private Button mButtonConfirm;
    private EditText mEtPwdOld;
    private EditText mEtPwd;
    private EditText mEtPwdConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_pwd, container, false);
        // Views are bound here, in onCreateView, so the click listener is set before the view is
        // shown.
        initView();
        return rootView;
    }

    private void initView() {
        setTitle(rootView, R.string.title_reset_pwd);
        mButtonConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
        mEtPwdOld = (EditText) rootView.findViewById(R.id.et_pwd_old);
        mEtPwd = (EditText) rootView.findViewById(R.id.et_pwd);
        mEtPwdConfirm = (EditText) rootView.findViewById(R.id.et_pwd_confirm);
        mButtonConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                mEtPwdConfirm.clearFocus();
                // Nothing is sent unless every check in check passes.
                if (check()) {
                    requestCheckUser();
                }
                break;
        }
    }

    private void requestCheckUser() {
        initUpdatePwdLoader();
    }

    /**
     * Checks stop at the first failure, set an error on the field concerned and return false. The
     * order is: empty old password, empty new password, new and repeated password rejected by
     * isConfirmPassword, then a new password length outside 6 to 12.
     */
    private boolean check() {

        String pwdOld = mEtPwdOld.getText().toString();
        String pwd = mEtPwd.getText().toString();
        String pwd1 = mEtPwdConfirm.getText().toString();

        if (StringUtil.isEmpty(pwdOld)) {
            mEtPwdOld.requestFocus();
            mEtPwdOld.setError(getResources().getString(R.string.txt_input_pwd));
            return false;
        }

        if (StringUtil.isEmpty(pwd)) {
            mEtPwd.requestFocus();
            mEtPwd.setError(getResources().getString(R.string.txt_input_pwd));
            return false;
        }

        if (!StringUtil.isConfirmPassword(pwd, pwd1)) {
            mEtPwd.requestFocus();
            mEtPwd.setError(getResources().getString(R.string.error_pwd_fomat_wrong));
            return false;
        }

        // Both ends are allowed: 6 and 12 characters pass, 5 and 13 fail. Unlike the checks above,
        // this one sets the error without moving focus.
        if (pwd.length() < 6 || pwd.length() > 12) {
            mEtPwd.setError(getResources().getString(R.string.txt_pwd_constitute));
            return false;
        }

        return true;
    }


    @Override
    public void initUpdatePwdLoader() {
        // The request takes the raw field text as it stood when check accepted it, the repeated
        // password included.
        ResetPwdRequest resetPwdRequest = new ResetPwdRequest();
        resetPwdRequest.setOldPassword(mEtPwdOld.getText().toString());
        resetPwdRequest.setNewPassword(mEtPwd.getText().toString());
        resetPwdRequest.setNewPasswordRepeat(mEtPwdConfirm.getText().toString());
        mUpdatePwdLoader = new UpdatePwdLoader(mActivity, this, resetPwdRequest);
        // restartLoader, so a second confirm in the same fragment sends the newly built loader.
        getLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_UPDATE_PWD, null, mUpdatePwdLoader);
    }

    @Override
    public UpdatePwdLoader onCreatedUpdatePwd(int id, Bundle args) {
        // For any other id no loader is returned.
        return LoaderIDConstant.ACCOUNT_UPDATE_PWD == id ? mUpdatePwdLoader : null;
    }

    @Override
    public void onFinishUpdatePwd(Loader<BasicResult<UserModel>> loader, BasicResult<UserModel> data) {
        // Code 0 shows the fixed success message, any other code shows the message carried in the
        // result, and a missing result falls back to handleCode(2).
        if (data != null) {
            switch (data.getCode()) {
                case 0:

                    Toast.makeText(mActivity, R.string.txt_update_pwd_succ, Toast.LENGTH_SHORT).show();

                    break;
                default:
                    Toast.makeText(mActivity, data.getMsg(), Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            handleCode(2);
        }
    }
}
