package lorridor.dancing.hzshupin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * RadioGroup whose RadioButtons may sit inside child layouts: checking one button unchecks the
 * others, and the listener is told the id of the newly checked button.
 */
public class NestRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }

    /**
     * View.NO_ID while no button is checked.
     */
    private int mCheckedId = View.NO_ID;
    /** Set while the previous button is unchecked, so that change is not treated as a check. */
    private boolean mProtectFromCheckedChange;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecks are ignored: the only ones that matter come from uncheckCurrent,
                    // and the flag covers those.
                    if (mProtectFromCheckedChange || !isChecked) {
                        return;
                    }
                    // mCheckedId still holds the previous button here, so it must be unchecked
                    // before the new id is stored.
                    uncheckCurrent();
                    setCheckedId(buttonView.getId());
                }
            };

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mOnCheckedChangeListener = listener;
    }

    /**
     * Returns the id of the checked button, or View.NO_ID when none is checked.
     */
    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Every addView overload ends here. Buttons put into an already added child later are not
        // tracked.
        trackRadioButtons(child);
    }

    /**
     * Watches the RadioButtons of an added view and its descendants; a button checked in the
     * layout becomes the checked one.
     */
    private void trackRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // A button checked in the layout is recorded without telling the listener.
            if (button.isChecked()) {
                uncheckCurrent();
                mCheckedId = button.getId();
            }
            // Replaces any listener the button had; the group needs it to keep one button checked.
            button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                trackRadioButtons(group.getChildAt(i));
            }
        }
    }

    private void uncheckCurrent() {
        if (mCheckedId != View.NO_ID) {
            // Found among all descendants by id, so buttons need distinct ids. A button without an
            // id is recorded as NO_ID and never unchecked.
            View checked = findViewById(mCheckedId);
            if (checked instanceof RadioButton) {
                // Set only for the length of this setChecked call.
                mProtectFromCheckedChange = true;
                ((RadioButton) checked).setChecked(false);
                mProtectFromCheckedChange = false;
            }
        }
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }
}
