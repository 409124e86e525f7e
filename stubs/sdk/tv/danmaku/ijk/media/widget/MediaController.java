/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.widget.MediaController); not the vendor's code.
 * Android's own android.widget.MediaController, with the app's back and share buttons and a
 * fullscreen button added to its corners.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorridor.dancing.hzshupin.R;

/**
 * The back and share buttons carry the ids of the app's title bar buttons (btn_title_back,
 * tv_title_right), so the app's click listener treats them alike.
 */
public class MediaController extends android.widget.MediaController {

    private final ImageButton mBackBtn;
    private final LinearLayout mRightBar;
    private final TextView mShareTv;
    private final ImageButton mFullScreenBtn;

    public MediaController(Context context) {
        super(context);
        mBackBtn = new ImageButton(context);
        mBackBtn.setId(R.id.btn_title_back);
        mBackBtn.setImageResource(android.R.drawable.ic_menu_revert);
        mBackBtn.setBackground(null);
        mBackBtn.setVisibility(View.GONE);
        mShareTv = new TextView(context);
        mShareTv.setId(R.id.tv_title_right);
        mShareTv.setTextColor(Color.WHITE);
        mShareTv.setGravity(Gravity.CENTER_VERTICAL);
        mShareTv.setVisibility(View.GONE);
        mFullScreenBtn = new ImageButton(context);
        mFullScreenBtn.setImageResource(android.R.drawable.ic_menu_zoom);
        mFullScreenBtn.setBackground(null);
        mRightBar = new LinearLayout(context);
        mRightBar.addView(mShareTv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mRightBar.addView(mFullScreenBtn);
    }

    /** Android rebuilds the controller's views here, so the added buttons are put back each time. */
    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        addView(mBackBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        addView(mRightBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setBackBtnClickListener(OnClickListener listener) {
        mBackBtn.setOnClickListener(listener);
        mBackBtn.setVisibility(View.VISIBLE);
    }

    /** Shows the share button with text. */
    public void enableShareTv(String text, OnClickListener listener) {
        mShareTv.setText(text);
        mShareTv.setOnClickListener(listener);
        mShareTv.setVisibility(View.VISIBLE);
    }

    void setFullScreenBtnClickListener(OnClickListener listener) {
        mFullScreenBtn.setOnClickListener(listener);
    }
}
