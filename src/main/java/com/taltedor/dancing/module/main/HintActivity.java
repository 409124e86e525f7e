/*
 * Shows a full-screen first-use hint chosen by the "hint_type" extra and closes it on a tap.
 * onCreate picks a layout per hint key; three lesson keys share one layout through showHintImage,
 * which only swaps the drawable and, when "nickFlag" is set, shifts the image up. Listeners are
 * attached after whichever layout was set, and onClick finishes the activity.
 */
package com.taltedor.dancing.module.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltedor.dancing.R;

public class HintActivity extends Activity implements OnClickListener {

	public static final int HINT_TYPE_DEFAULT = 1;

	private View hintView;
	private ImageView hintButton;
    /**
     * Read from the extras before the layout branch, so showHintImage sees it.
     */
    private boolean nickFlagEnabled;
    private RelativeLayout hintLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle b = getIntent().getExtras();

		// Without extras the activity finishes at once, and no layout or listeners are set.
		if (b == null) {
            finish();
        } else {
            String hintType = b.getString("hint_type");
            // Defaults to false when the extra is absent.
            nickFlagEnabled = b.getBoolean("nickFlag",false);
            if (hintType.equals("pref_firstopen_menu")) {
                setContentView(R.layout.main_hint);
            } else if (hintType.equals("pref_firstopen_download")) {
                setContentView(R.layout.main_download_hint);
            } else if (hintType.equals("pref_firstopen_hotlist")) {
                setContentView(R.layout.main_hotlist_hint);
            } else if (hintType.equals("pref_firstopen_followlearn")) {
                showHintImage(R.drawable.follow_teach_hint_bg);
            } else if (hintType.equals("pref_firstopen_xinshang")) {
                showHintImage(R.drawable.xinshang_learn_hint_bg);
            } else if (hintType.equals("pref_firstopen_wantlearn")) {
                showHintImage(R.drawable.want_learn_hint_bg);
            } else if (hintType.equals("pref_firstopen_share")) {
                setContentView(R.layout.main_share_hint);
            }
            // set listeners that close the hint
            hintButton = (ImageView) findViewById(R.id.main_hint_btn);
            // Whichever layout was set must contain both main_hint_btn and main_hint_all, since
            // both are looked up here.
            hintButton.setOnClickListener(this);
            hintLayout = (RelativeLayout) findViewById(R.id.main_hint_all);
            hintLayout.setOnClickListener(this);
        }
	}
    //show lesson hint images
    private void showHintImage(int res){
        // The three lesson hints share this layout; only the background image differs.
        setContentView(R.layout.main_wantlearn_hint);
        ImageView imageView = (ImageView) findViewById(R.id.image_hint_bg);
        imageView.setImageResource(res);
        if (nickFlagEnabled ){
            RelativeLayout.LayoutParams parent =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // setMargins takes pixels, so the image is pulled up 10 px and set to fill its parent
            // on both axes.
            parent.setMargins(0,-10,0,0);
            imageView.setLayoutParams(parent);
        }
    }

	@Override
	public void onClick(View v) {
		// Both the button and the whole layout act as close targets.
		if (v == hintButton) {
			finish();
		}
		if (v==hintLayout){
			finish();
		}
	}
}
