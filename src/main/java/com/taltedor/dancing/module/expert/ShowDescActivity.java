/*
 * Shows a title and a description passed as intent extras, with a close image whose clicks go to a
 * ShowDescCloseListener. start builds that intent from any activity and can apply custom
 * transition animations. Going back applies a fade-in and push-to-bottom transition. Page tracking
 * calls are made on resume and pause.
 */
package com.taltedor.dancing.module.expert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.taltedor.dancing.R;

public class ShowDescActivity extends com.actionbarsherlock.a.b_2 {

    private TextView titleView, contentView;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_desc);
        bindViews();
        setupContent();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.expert_desc_title);
        contentView = (TextView) findViewById(R.id.expert_desc_content);
        closeButton = (ImageView) findViewById(R.id.expert_desc_close);
    }

    /**
     * Called after bindViews, since it writes to the views that method looks up.
     */
    private void setupContent() {
        Intent intent = getIntent();
        titleView.setText(intent.getStringExtra("title"));
        String content = intent.getStringExtra("content");
        // Content that is null, empty or the literal text "null" is replaced by a fixed
        // placeholder message.
        if (!TextUtils.isEmpty(content) && !content.equals("null")) {
            contentView.setText(content);
        } else {
            contentView.setText("暂无介绍");
        }
       closeButton.setOnClickListener(new ShowDescCloseListener(this));
    }
    
    /**
     * A null activity makes this do nothing. Passing -1 for either animation keeps the default
     * transition, so start(a, t, c, -1, R.anim.fade_scale_in) applies none.
     */
    public static void start(Activity activity, String title, String content, int enterAnim, int exitAnim) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShowDescActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            activity.startActivity(intent);
            if (enterAnim!=-1 && exitAnim!=-1) {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // The transition is overridden after super.onBackPressed, so it applies to this activity
        // closing.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_scale_in, R.anim.pushout_tobottom);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.a("阅读更多页");
    	MobclickAgent.b(this);
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.b("阅读更多页");
    	MobclickAgent.a(this);
    }
}
