/*
 * Shows one expert's profile by placing an ExpertFragment, given the uid from the launching
 * intent, in the shared single-fragment layout. It also offers sharing to WeChat, WeChat Moments
 * and QQ through the Umeng social service. Clicks on the shared header image go to an
 * ExpertShareListener, and onClick handles the share rows by view id. finish sends the fragment's
 * follow state back to the caller with RESULT_FOLLOW_CHANGED. Results with that code that arrive
 * from screens started here are passed to the same fragment.
 */
package com.taltedor.dancing.module.expert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.taltedor.dancing.DancingApplication;
import com.taltedor.dancing.R;
import com.taltedor.dancing.base.BaseActivity;
import com.taltedor.dancing.module.main.MainDrawerActivity;
import com.taltedor.dancing.view.LoadingDialog;

public class ExpertDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private boolean fromPush;
    LoadingDialog loadingDialog;
    private ExpertFragment expertFragment;
    /**
     * Built when the activity is constructed, using the com.umeng.share descriptor. Each share
     * branch passes its content object to it and then the target platform with a platform-specific
     * listener.
     */
    UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
    
    /**
     * Used both as the result code set in finish and as the code onActivityResult matches, so
     * changing it affects both directions.
     */
    public static final int RESULT_FOLLOW_CHANGED = 200; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.public_activity_fragment);
		setAbTitle("达人详情");
		initFragment();
        // Registers this instance with the application under a fixed key, so a second detail
        // screen would use the same key.
        DancingApplication.getInstance().putActivity("ExpertDetailActivity", this);
		// Read after the fragment is set up, and consulted only in finish.
		fromPush = getIntent().getBooleanExtra("fromPush", false);
		mImageViewShared.setOnClickListener(new ExpertShareListener(this));
	}

	private void initFragment() {
		expertFragment = new ExpertFragment();
		// A missing uid extra reaches the fragment as 0.
		expertFragment.setUid(getIntent().getIntExtra("uid", 0));
		getSupportFragmentManager().a()
        .b(R.id.public_activity_fragment, expertFragment)
        .h();
	}
    @Override
    protected void onResume() {
    	super.onResume();
		MobclickAgent.a("达人详情页");
		MobclickAgent.b(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.b("达人详情页");
    	MobclickAgent.a(this);
    }
    @Override
    public void finish() {
    	// When the launching intent set fromPush, MainDrawerActivity is started before this screen
    	// closes, so leaving does not end on an empty task.
    	if(fromPush){
    		Intent i = new Intent(this,MainDrawerActivity.class);
    		startActivity(i);
    	}
        // Relies on onCreate having created expertFragment. The follow state is always returned
        // under the follow key with RESULT_FOLLOW_CHANGED, whether or not it changed.
        String extra = expertFragment.getFollowState();
        Intent intent = new Intent();
        intent.putExtra("follow", extra);
        setResult(ExpertDetailActivity.RESULT_FOLLOW_CHANGED, intent);
        super.finish();
    }

	@Override
	public void onClick(View v) {
		// Each share branch first closes the loading dialog, then creates the platform handler and
		// builds content with a title, a launcher-icon image and a target address before starting
		// the share with its own listener.
		switch (v.getId()) {
		case R.id.ll_share_weixin:// 微信
			dismissDialog();
			UMWXHandler wxHandler = new UMWXHandler(ExpertDetailActivity.this, "YOUR_WEIXIN_APP_ID");
			wxHandler.i();
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.d("精彩广场舞视频分享");
			weixinContent.a("分享");
			weixinContent.b("http://www.baidu.com/");
			weixinContent.a(new UMImage(context, R.drawable.ic_launcher));
			shareService.a(weixinContent);
			shareService.a(ExpertDetailActivity.this, SHARE_MEDIA.WEIXIN,
					new WeixinShareListener(this));
			break;
		case R.id.ll_share_circle:// 朋友圈
			dismissDialog();
			UMWXHandler wxCircleHandler = new UMWXHandler(ExpertDetailActivity.this, "YOUR_WEIXIN_APP_ID");
			// This extra flag on the handler, together with CircleShareContent and WEIXIN_CIRCLE,
			// is all that separates the Moments branch from the plain WeChat branch.
			wxCircleHandler.d(true);
			wxCircleHandler.i();
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.d("精彩广场舞视频分享");
			circleMedia.a("分享");
			circleMedia.a(new UMImage(context, R.drawable.ic_launcher));
			circleMedia.b("http://www.baidu.com/");
			shareService.a(circleMedia);
			shareService.a(ExpertDetailActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE,
					new CircleShareListener(this));
			break;
		case R.id.ll_share_qq:// qq
			dismissDialog();
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
					"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqSsoHandler.i();
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.d("达人分享");
			qqShareContent.a("分享");
			qqShareContent.a(new UMImage(context, R.drawable.ic_launcher));
			qqShareContent.b("http://www.baidu.com/");
			shareService.a(qqShareContent);
			shareService.a(ExpertDetailActivity.this, SHARE_MEDIA.QQ,
					new QqShareListener(this));
			break;
		default:
			break;
		}
	}
	private void dismissDialog() {
		// Dismisses only while the dialog is showing, so calling it from every share branch is
		// harmless when no dialog is open.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only follow-change results reach the fragment directly; every result goes on to the
		// superclass.
		if (resultCode == RESULT_FOLLOW_CHANGED){
            expertFragment.onFollowResult(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
