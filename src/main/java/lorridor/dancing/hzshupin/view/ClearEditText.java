/*
 * Adds a clear icon to an EditText by swapping the right compound drawable in and out. The
 * constructor keeps the icon in mClearDrawable. The inner TextWatcher and onFocusChanged show the
 * icon only while the field has focus and text, and onTouchEvent empties the field when a touch
 * ends over the icon's area. The one optional outside watcher gets every text event, after the
 * icon has been updated.
 */
package lorridor.dancing.hzshupin.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon on the right, shown while it has focus and text; a tap on the icon
 * empties the field. The icon is the layout's drawableRight, or the platform clear icon.
 */
public class ClearEditText extends EditText {

    /**
     * Text changes of the field, told after the clear icon has been updated.
     */
    public interface TextWatcherClearEditText extends TextWatcher {
    }

    private Drawable mClearDrawable;
    private TextWatcherClearEditText mTextWatcherClearEditText;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right drawable, in the order left, top, right, bottom.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            // Sized at 1.5 times the text size, so 16 px text gives a 24 px square;
            // setCompoundDrawables draws with these bounds as they are.
            int size = (int) (getTextSize() * 1.5f);
            mClearDrawable.setBounds(0, 0, size, size);
        }
        // Even a drawableRight from the layout starts hidden until focus and text appear.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mTextWatcherClearEditText != null) {
                    mTextWatcherClearEditText.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(hasFocus() && s.length() > 0);
                if (mTextWatcherClearEditText != null) {
                    mTextWatcherClearEditText.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mTextWatcherClearEditText != null) {
                    mTextWatcherClearEditText.afterTextChanged(s);
                }
            }
        });
    }

    public void setTextWatcherClearEditText(TextWatcherClearEditText textWatcherClearEditText) {
        this.mTextWatcherClearEditText = textWatcherClearEditText;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap that ends on the shown icon clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            // Emptying fires onTextChanged with length 0, which hides the icon.
            setText("");
        }
        // The touch still goes to the superclass for normal focus and cursor handling.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the other three drawables; a null right drawable is what makes onTouchEvent ignore
        // the icon area.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
