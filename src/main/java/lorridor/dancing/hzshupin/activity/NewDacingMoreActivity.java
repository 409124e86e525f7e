/*
 * Shows a detail screen with a name label, a description label and four action buttons. All four
 * buttons go to one click handler, which tells them apart by view id. onCreate opens a progress
 * dialog inside initView, fills the title and labels in bindData, then closes the dialog, so the
 * dialog covers the whole setup. The title-bar right button gets its own listener through the
 * overridden enableRightTextView, apart from onClick.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lorridor.dancing.hzshupin.R;

public class NewDacingMoreActivity extends BaseActivity implements View.OnClickListener {
    private TextView mNameTv;
    private TextView mDescTv;
    private Button mSignUpBtn;
    private Button mDownLoadBtn;
    private Button mUpLoadBtn;
    private Button mShowPlayBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dancing_more);
        initView();
        bindData();
        // Closes the dialog that initView opened; if this ran before initView, that dialog would
        // stay on screen.
        dismissProgressDialog();
    }

    private void initView() {
        showProgressDialog("");
        mNameTv = (TextView) findViewById(R.id.new_dancing_activity_name);
        mDescTv = (TextView) findViewById(R.id.new_dancing_activity_des);
        mSignUpBtn = (Button) findViewById(R.id.new_dancing_activity_sign_up);
        mDownLoadBtn = (Button) findViewById(R.id.new_dancing_activity_download);
        mUpLoadBtn = (Button) findViewById(R.id.new_dancing_activity_upload);
        mShowPlayBtn = (Button) findViewById(R.id.new_dancing_activity_play);
        // The activity is the one listener for all four buttons, so onClick can only tell them
        // apart by v.getId().
        mSignUpBtn.setOnClickListener(this);
        mDownLoadBtn.setOnClickListener(this);
        mUpLoadBtn.setOnClickListener(this);
        mShowPlayBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity sees each click first; an id that matches no case below gets nothing more
        // from this class.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.new_dancing_activity_sign_up://报名
                break;
            case R.id.new_dancing_activity_download://下载

                break;
            case R.id.new_dancing_activity_play:

                break;
            case R.id.new_dancing_activity_upload:

                break;
        }
    }

    private void bindData() {
        setTitle("");
        // Resolves to the one-argument override below, which attaches its own listener to the
        // right text.
        enableRightTextView("");
        mNameTv.setText("");
        mDescTv.setText("");
    }

    @Override
    public void enableRightTextView(String btnTxt) {
        super.enableRightTextView(btnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
