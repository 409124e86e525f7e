package lorridor.dancing.hzshupin.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import lorridor.dancing.hzshupin.R;

/**
 * Button asking for an SMS verification code: once a code is requested it stays disabled and
 * counts down the seconds until another code may be requested.
 */
public class CountButton extends Button {

    private static final int COUNT_SECONDS = 60;

    private CharSequence mIdleText;
    private CountDownTimer mTimer;

    public CountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the countdown after a code was requested for the phone; type is the kind of code
     * ("register"). The seconds left are shown with the activity's strings.
     */
    public void countDownStart(String phone, final Activity activity, String type) {
        // Stopping a running countdown first restores the idle text, so the next line never saves
        // a countdown label as the idle text.
        resetCount();
        mIdleText = getText();
        setEnabled(false);
        mTimer = new CountDownTimer(COUNT_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59,400 ms left shows 60, and 1 ms left shows 1, never 0.
                setText(activity.getString(R.string.count_button_countdown, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                resetCount();
            }
        };
        mTimer.start();
    }

    /**
     * Stops the countdown and makes the button usable again, e.g. when the code request failed.
     */
    public void resetCount() {
        // Does nothing while no countdown runs.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            setText(mIdleText);
            setEnabled(true);
        }
    }
}
