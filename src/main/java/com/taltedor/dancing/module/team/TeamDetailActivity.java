/*
 * Hosts a TeamDetailFragment for the team id passed in the launching intent, and adds page
 * analytics and sharing around it. onCreate places the fragment, registers the activity with
 * DancingApplication under the key "TeamDetailActivity", reads the fromPush flag and creates the
 * share dialog. onClick handles the QQ, WeChat and WeChat circle share row ids: it closes the
 * dialog if it is showing, then starts a share for that platform. Results for REQUEST_CODE_TEAM
 * are handed back to the fragment, and when the screen was opened from a push, finishing also
 * starts MainDrawerActivity.
 */
package com.taltedor.dancing.module.team;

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

public class TeamDetailActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	private TeamDetailFragment teamFragment;
	/**
	 * onActivityResult forwards a result only when it arrives with this request code and with
	 * result code 200.
	 */
	public static final int REQUEST_CODE_TEAM = 2000;
	UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
	private boolean fromPush;
	LoadingDialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.public_activity_fragment);
		setAbTitle("舞队详情");
		initTeamFragment();
		DancingApplication.getInstance().putActivity("TeamDetailActivity", this);
		fromPush = getIntent().getBooleanExtra("fromPush", false);
		shareDialog = new LoadingDialog(this, this);
		mImageViewShared.setOnClickListener(new ShareButtonListener(this));
	}
	
	private void initTeamFragment() {
		teamFragment = new TeamDetailFragment();
		// A missing "teamId" extra yields 0, and the fragment receives that 0 unchanged.
		teamFragment.setTeamId(getIntent().getIntExtra("teamId", 0));
		getSupportFragmentManager().a().b(R.id.public_activity_fragment, teamFragment).h();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and page end are paired in onResume and onPause under the same page name, so
		// each visible stretch is logged as one page view.
		MobclickAgent.onPageStart("舞队详情页"); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("舞队详情页"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void finish() {
		// fromPush comes from the "fromPush" extra and defaults to false; when it is true, the
		// main drawer screen is started before this activity closes.
		if(fromPush){
			startActivity(new Intent(this, MainDrawerActivity.class));
		}
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_share_qq:
			// Each share branch closes the dialog first, so the dialog does not stay on screen
			// while the share runs.
			dismissShareDialog();
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqSsoHandler.i();
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.d("达人分享");
			qqShareContent.a("分享");
			qqShareContent.a(new UMImage(context, R.drawable.ic_launcher));
			qqShareContent.b("http://www.baidu.com/");
			shareService.a(qqShareContent);
			shareService.a(context, SHARE_MEDIA.QQ, new QQShareListener(this));
			break;
		case R.id.ll_share_weixin:
			dismissShareDialog();
			UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID");
			wxHandler.i();
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.d("精彩广场舞视频分享");
			weixinContent.a("分享");
			weixinContent.b("http://www.baidu.com/");
			weixinContent.a(new UMImage(context, R.drawable.ic_launcher));
			shareService.a(weixinContent);
			shareService.a(context, SHARE_MEDIA.WEIXIN, new WeixinShareListener(this));
			break;
		case R.id.ll_share_circle:
			dismissShareDialog();
			UMWXHandler wxHandler2 = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID");
			wxHandler2.setToCircle(true);
			wxHandler2.i();
			
			CircleShareContent circleContent2 = new CircleShareContent();
			circleContent2.d("精彩广场舞视频分享");
			circleContent2.a("分享");
			circleContent2.a(new UMImage(context, R.drawable.ic_launcher));
			circleContent2.b("http://www.baidu.com/");
			shareService.a(circleContent2);
			shareService.a(context, SHARE_MEDIA.WEIXIN_CIRCLE, new CircleShareListener(this));
			break;
		default:
			break;
		}
	}
	
	/**
	 * The isShowing guard makes this a no-op when the dialog is already closed, so every share
	 * branch can call it unconditionally.
	 */
	private void dismissShareDialog() {
		if(shareDialog.isShowing()){
			shareDialog.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with code 200 but a different request code skips this block, and so does
		// request code 2000 with any other result code.
		if (resultCode == 200 && requestCode == REQUEST_CODE_TEAM) {
			teamFragment.handleResult(data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
