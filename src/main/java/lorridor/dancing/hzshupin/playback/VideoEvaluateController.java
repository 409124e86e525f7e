/*
 * Shows a full-screen overlay after a practice video that asks for a three-level rating and offers
 * next, finish or play-again actions. setAnchorView attaches it to a host ViewGroup and counts
 * each showing in mPracticeTimes. When the count was zero beforehand, the first-practice variant
 * is shown with only a Next button; later showings offer Finish and Again. A click needs a
 * selected rating first. Finish and Again broadcast a rating intent and a report intent (item id,
 * count, playback position, elapsed time), then hide the overlay and call the host's
 * VideoEvaluateActionCtl; Next keeps the rating and switches to the repeat variant without
 * broadcasting.
 */
package lorridor.dancing.hzshupin.playback;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.request.LessonRatingRequest;
import lorridor.dancing.hzshupin.request.LessonReportRequest;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.view.ToastShow;

public class VideoEvaluateController extends FrameLayout {

	private static final String TAG = "VideoEvaluateController";

	/**
	 * True from being added to the anchor until hide; stops setAnchorView from adding the view
	 * twice.
	 */
	private boolean mShowing;
	private View mParentLayout;
	private ImageView mPracticeCompleteStatusImageview;
	private TextView mPracticeCompleteStatusTextview;
	private TextView mPracticeFeelingTipsTextview;
	private RadioGroup mPracticeFeelingRadioGroup;
	private RadioButton mPracticeFeelingLow;
	private RadioButton mPracticeFeelingMedium;
	private RadioButton mPracticeFeelingHigh;
	private TextView mPracticeFinish;
	private TextView mPracticeNext;
	private TextView mPracticeAgain;

	private Context mContext;
	private ViewGroup mAnchor;
	private VideoEvaluateActionCtl videoEvaluateActionCtl;

	private ToastShow mShowToast;

	/**
	 * Set only by setAnchorView when mPracticeTimes is 0 and cleared by a Next click; selects the
	 * variant in updateControllerView and resetPracticeFeelingStatus.
	 */
	private boolean isFirstPractice;
	/**
	 * Times the overlay has been shown, optionally seeded by setPracticeTimes; sent as the learn
	 * count.
	 */
	private int mPracticeTimes;
	private String itemId;
	/**
	 * Construction time in ms; the reported duration is click time minus this, e.g. built at 1000
	 * and Finish at 61000 gives 60000.
	 */
	private long startTime = 0;
	/**
	 * Created on the first accepted click and reused, so a rating set by Next stays on the object
	 * sent later.
	 */
	private LessonRatingRequest lessonRatingRequest;

	/**
	 * These intents are reused across clicks; putExtra with the same key replaces the earlier
	 * extra.
	 */
	Intent ratingIntent = new Intent();
	Intent reportIntent = new Intent();

	/**
	 * Implemented by the host; called after hide when Finish or Again is clicked.
	 */
	public interface VideoEvaluateActionCtl {
		void rePlayVideo();

		void finishVideo();
	}

	public VideoEvaluateController(Context context) {
		super(context);
		mContext = context;
		mShowToast = new ToastShow(mContext);
		initControllerHolder();
		// The timer starts once here, not at each showing, so the duration covers every replay.
		startTime = Calendar.getInstance().getTimeInMillis();
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * Maps the checked button to a score of 1 to 3; returns -1 when nothing is checked, as after
	 * clearCheck.
	 */
	private int getReportResult() {
		int result = -1;
		switch (mPracticeFeelingRadioGroup.getCheckedRadioButtonId()) {
		case R.id.practice_feeling_low:
			result = 1;
			break;
		case R.id.practice_feeling_medium:
			result = 2;
			break;
		case R.id.practice_feeling_high:
			result = 3;
			break;
		default:
			break;
		}
		return result;
	}

	private void initControllerHolder() {
		// construct layout
		mParentLayout = (View) LayoutInflater.from(mContext).inflate(
				R.layout.lessonvideo_evaluate_ctlholder, null);
		mPracticeCompleteStatusImageview = (ImageView) mParentLayout
				.findViewById(R.id.practice_complete_status_imageview);
		mPracticeCompleteStatusTextview = (TextView) mParentLayout
				.findViewById(R.id.practice_complete_status_textview);
		mPracticeFeelingTipsTextview = (TextView) mParentLayout
				.findViewById(R.id.practice_feeling_tips_textview);
		mPracticeFeelingRadioGroup = (RadioGroup) mParentLayout
				.findViewById(R.id.practice_feeling_radioGroup);
		mPracticeFeelingLow = (RadioButton) mParentLayout
				.findViewById(R.id.practice_feeling_low);
		mPracticeFeelingMedium = (RadioButton) mParentLayout
				.findViewById(R.id.practice_feeling_medium);
		mPracticeFeelingHigh = (RadioButton) mParentLayout
				.findViewById(R.id.practice_feeling_high);
		mPracticeFinish = (TextView) mParentLayout
				.findViewById(R.id.practice_finish);
		mPracticeNext = (TextView) mParentLayout
				.findViewById(R.id.practice_next);
		mPracticeAgain = (TextView) mParentLayout
				.findViewById(R.id.practice_again);
	}

	/**
	 * Only affects first-practice detection if called before the first setAnchorView; seeding 2
	 * makes the first showing read 3.
	 */
	public void setPracticeTimes(int times) {
		mPracticeTimes = times;
	}

	public int getmPracticeTimes() {
		return mPracticeTimes;
	}

	public void setAnchorView(ViewGroup view) {
		if (mPracticeTimes == 0) {
			isFirstPractice = true;
		}
		// Only the first anchor is kept and the content is added once; later calls reuse it
		// whatever view is passed.
		if (mAnchor == null) {
			mAnchor = view;
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			removeAllViews();
			addView(mParentLayout, frameParams);
		}

		// Calling while already shown does nothing, so the count is not bumped twice.
		if (mAnchor != null && !mShowing) {
			// Incremented before the update so the text shows this pass; after one earlier showing
			// it reads 2.
			mPracticeTimes++;
			updateControllerView();
			FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Added last with MATCH_PARENT, so it covers the anchor's other children.
			mAnchor.addView(this, tlp);
			mShowing = true;
		}
	}

	public void hide() {
		if (mAnchor != null) {
			try {
				// If the view is already gone, this only logs; mShowing is still cleared.
				mAnchor.removeView(this);
			} catch (IllegalArgumentException ex) {
				LorriDorLog.w("MediaController", "already removed");
			}
			mShowing = false;
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void setVideoEvaluateActionCtl(VideoEvaluateActionCtl ctl) {
		videoEvaluateActionCtl = ctl;
	}

	private void updateControllerView() {
		// The first variant shows the done image and Next; the repeat variant shows the count
		// text, Finish and Again.
		if (isFirstPractice) {
			mPracticeCompleteStatusImageview
					.setImageResource(R.drawable.practice_done);
			mPracticeCompleteStatusTextview.setVisibility(View.VISIBLE);

			mPracticeFinish.setVisibility(View.GONE);
			mPracticeAgain.setVisibility(View.GONE);
			mPracticeNext.setVisibility(View.VISIBLE);
			mPracticeFeelingTipsTextview
					.setText(R.string.txt_practice_level_tips);
		} else {
			mPracticeCompleteStatusImageview
					.setImageResource(R.drawable.practice_times);
			mPracticeCompleteStatusTextview.setVisibility(View.GONE);

			mPracticeFinish.setVisibility(View.VISIBLE);
			mPracticeAgain.setVisibility(View.VISIBLE);
			mPracticeNext.setVisibility(View.GONE);
			// The format string takes the current showing count as its argument.
			String practicetimes = String.format(mContext.getResources()
					.getString(R.string.txt_practice_x_done), mPracticeTimes);
			mPracticeFeelingTipsTextview.setText(practicetimes);
		}
		mPracticeNext.setOnClickListener(mOnClickListener);
		mPracticeFinish.setOnClickListener(mOnClickListener);
		mPracticeAgain.setOnClickListener(mOnClickListener);
		mPracticeFeelingRadioGroup
				.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// clearCheck notifies the listener with -1, which setSelectedPracticeFeelingStatus
		// ignores; the reset that follows restores the unselected look for every showing.
		mPracticeFeelingRadioGroup.clearCheck();
		resetPracticeFeelingStatus();
	}

	RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup rgp, int checkedId) {
			setSelectedPracticeFeelingStatus(checkedId);
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// With no rating chosen, a toast is shown, nothing is sent and the overlay stays.
			if (getReportResult() == -1) {
				mShowToast
						.toastShow(mContext
								.getString(R.string.txt_practice_result_tips));
				return;
			}
			if (lessonRatingRequest == null)
				lessonRatingRequest = new LessonRatingRequest();
			lessonRatingRequest.setItemId(itemId);
			// Finish and Again both store the score and send both broadcasts before acting.
			if (v != mPracticeNext) {
				lessonRatingRequest.setScore(getReportResult());
				ratingIntent.putExtra("tv.lorridor.data.rating",
						lessonRatingRequest);
				ratingIntent
						.setAction("lorridor.dancing.hzshupin.ACTION_LESSON_RATING");

				LessonReportRequest lessonReportRequest = new LessonReportRequest();
				lessonReportRequest.setItemId(itemId);
				lessonReportRequest.setLearnCount(mPracticeTimes);
				lessonReportRequest.setFinished(1);
				// The context must be a VideoPlayActivity or this cast throws.
				lessonReportRequest.setPosition(((VideoPlayActivity) mContext).mediaplayerController.getCurrentPosition());
				long duration = Calendar.getInstance().getTimeInMillis()
						- startTime;
				// The elapsed milliseconds are narrowed to int.
				lessonReportRequest.setDuration((int) duration);
				reportIntent.putExtra("tv.lorridor.data.report",
						lessonReportRequest);
				reportIntent
						.setAction("lorridor.dancing.hzshupin.ACTION_LESSON_REPORT");
				// The report is broadcast before the rating.
				mContext.sendBroadcast(reportIntent);
				mContext.sendBroadcast(ratingIntent);

			}
			if (v == mPracticeNext) {
				// Next sends nothing: the rating stays on the request, and the view switches to
				// the repeat variant while still shown, without incrementing mPracticeTimes.
				lessonRatingRequest.setRating(getReportResult());
				isFirstPractice = false;
				updateControllerView();
			} else if (v == mPracticeFinish) {
				hide();
				// setVideoEvaluateActionCtl must have been called before Finish or Again is
				// clicked.
				videoEvaluateActionCtl.finishVideo();
			} else if (v == mPracticeAgain) {
				hide();
				videoEvaluateActionCtl.rePlayVideo();
			}
		}
	};

	/**
	 * Restores all three buttons to the unselected icon and white text; only the label strings
	 * differ between the variants.
	 */
	private void resetPracticeFeelingStatus() {
		if (isFirstPractice) {
			// first practice
			mPracticeFeelingLow.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.practice_feeling_low, 0, 0);
			mPracticeFeelingLow.setText(R.string.txt_practice_level_low);
			mPracticeFeelingLow.setTextColor(mContext.getResources().getColor(
					R.color.text_color_white));

			mPracticeFeelingMedium.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.practice_feeling_medium, 0, 0);
			mPracticeFeelingMedium.setText(R.string.txt_practice_level_medium);
			mPracticeFeelingMedium.setTextColor(mContext.getResources()
					.getColor(R.color.text_color_white));

			mPracticeFeelingHigh.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.practice_feeling_high, 0, 0);
			mPracticeFeelingHigh.setText(R.string.txt_practice_level_high);
			mPracticeFeelingHigh.setTextColor(mContext.getResources().getColor(
					R.color.text_color_white));
		} else {
			mPracticeFeelingLow.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.practice_feeling_low, 0, 0);
			mPracticeFeelingLow.setText(R.string.txt_practice_feeling_low);
			mPracticeFeelingLow.setTextColor(mContext.getResources().getColor(
					R.color.text_color_white));

			mPracticeFeelingMedium.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.practice_feeling_medium, 0, 0);
			mPracticeFeelingMedium.setText(R.string.txt_practice_feeling_medium);
			mPracticeFeelingMedium.setTextColor(mContext.getResources()
					.getColor(R.color.text_color_white));

			mPracticeFeelingHigh.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.practice_feeling_high, 0, 0);
			mPracticeFeelingHigh.setText(R.string.txt_practice_feeling_high);
			mPracticeFeelingHigh.setTextColor(mContext.getResources().getColor(
					R.color.text_color_white));
		}
	}

	private void setSelectedPracticeFeelingStatus(int checkedId) {
		// Only real ids are handled; the -1 from clearCheck is skipped.
		if (checkedId > 0) {
			// Resetting first removes the previous highlight before the checked button gets its
			// selected icon and pink text.
			resetPracticeFeelingStatus();
			// Both branches apply the same highlight; the variant only changes the labels set by
			// the reset.
			if (isFirstPractice) {
				if (checkedId == mPracticeFeelingLow.getId()) {
					mPracticeFeelingLow
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									R.drawable.practice_feeling_low_selected,
									0, 0);
					mPracticeFeelingLow.setTextColor(mContext.getResources()
							.getColor(R.color.text_color_pink));
				} else if (checkedId == mPracticeFeelingMedium.getId()) {
					mPracticeFeelingMedium
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									R.drawable.practice_feeling_medium_selected,
									0, 0);
					mPracticeFeelingMedium.setTextColor(mContext.getResources()
							.getColor(R.color.text_color_pink));
				} else if (checkedId == mPracticeFeelingHigh.getId()) {
					mPracticeFeelingHigh
							.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.practice_feeling_high_selected,
									0, 0);
					mPracticeFeelingHigh.setTextColor(mContext.getResources()
							.getColor(R.color.text_color_pink));
				}
			} else {
				if (checkedId == mPracticeFeelingLow.getId()) {
					mPracticeFeelingLow
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									R.drawable.practice_feeling_low_selected,
									0, 0);
					mPracticeFeelingLow.setTextColor(mContext.getResources()
							.getColor(R.color.text_color_pink));
				} else if (checkedId == mPracticeFeelingMedium.getId()) {
					mPracticeFeelingMedium
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									R.drawable.practice_feeling_medium_selected,
									0, 0);
					mPracticeFeelingMedium.setTextColor(mContext.getResources()
							.getColor(R.color.text_color_pink));
				} else if (checkedId == mPracticeFeelingHigh.getId()) {
					mPracticeFeelingHigh
							.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.practice_feeling_high_selected,
									0, 0);
					mPracticeFeelingHigh.setTextColor(mContext.getResources()
							.getColor(R.color.text_color_pink));
				}
			}
		}
	}
}
