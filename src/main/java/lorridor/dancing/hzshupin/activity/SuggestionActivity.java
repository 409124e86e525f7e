/*
 * Collects free-text feedback from the user and submits it through a loader, and also offers a
 * contact number that opens the phone dialer. The title bar's right-hand button calls
 * requestFeedBack, which passes non-blank text on to initFeedBackLoader. That method wraps the
 * text in a FeedBackRequest and hands a new FeedBackLoader to the LoaderManager under
 * ACCOUNT_FEEDBACK. onCreatedFeedBack returns that stored loader, and onFinishFeedBack either
 * clears the text and closes the screen or reports a failure.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.FeedBackLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.request.FeedBackRequest;
import lorridor.dancing.hzshupin.utils.StringUtil;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 反馈
 *
 */

@ContentView(R.layout.activity_suggestion)
public class SuggestionActivity extends BaseActivity implements FeedBackLoader.FeedBackListener {
	@InjectView(R.id.tv_phone)
	TextView phone;
	@InjectView(R.id.et_content)
	EditText content;
	@InjectView(R.id.llyt_contract_us)
	LinearLayout llPhone;
	private FeedBackLoader feedBackLoader;

	protected static final String ANALYTICS_TAG = "SuggestionActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.txt_mine_suggestion);
		phone.setText("400-000-0000");
		// Underlines the number so it reads as tappable.
		phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		llPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"));
				startActivity(intent);
			}
		});
		enableRightTextView("反馈", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestFeedBack();
			}
		});
	}

	/**
	 * 反馈请求
	 */
	private void requestFeedBack() {
		String strContent = content.getText().toString();
		// Text that StringUtil reports as blank does nothing at all: no request and no message.
		if (StringUtil.isNotBlank(strContent)) {
			initFeedBackLoader();
		}
	}

	@Override
	public void initFeedBackLoader() {
		FeedBackRequest feedBackRequest = new FeedBackRequest();
		feedBackRequest.setMessage(content.getText().toString());
		if (feedBackLoader == null) {
			feedBackLoader = new FeedBackLoader(this, this, feedBackRequest);
			// The first submit registers the loader under id ACCOUNT_FEEDBACK; later submits restart it so a
			// fresh request carries the current text.
			getSupportLoaderManager().initLoader(LoaderIDConstant.ACCOUNT_FEEDBACK, null, feedBackLoader);
		} else {
			// The field must hold the new loader before restartLoader runs, because
			// onCreatedFeedBack hands back whatever this field holds.
			feedBackLoader = new FeedBackLoader(this, this, feedBackRequest);
			getSupportLoaderManager().restartLoader(LoaderIDConstant.ACCOUNT_FEEDBACK, null, feedBackLoader);
		}
	}

	@Override
	public FeedBackLoader onCreatedFeedBack(int id, Bundle args) {
		return feedBackLoader;
	}

	@Override
	public void onFinishFeedBack(Loader<BasicResult<String>> loader, BasicResult<String> data) {
		// Success needs both a result and code 0; a null result and any non-zero code both go to
		// handleCode(2), whatever code the server sent.
		if (data != null && data.getCode() == 0) {
			content.setText("");
			Toast.makeText(this, R.string.toast_feedback_success, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			handleCode(2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause, so each visit is timed
		// separately.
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
