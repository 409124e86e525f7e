package lorridor.dancing.hzshupin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with an indicator above the progress position that shows a text (the
 * play time). The bar is drawn below the indicator, offset more pixels lower.
 */
public class IndicatorProgressBar extends ProgressBar {

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The layout's own top padding; the indicator space is added to it, so repeated updates never
     * pile up.
     */
    private final int mBaseTopPadding;
    private Drawable mProgressIndicator;
    private int mOffset;
    private String mText = "";

    public IndicatorProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style makes the bar horizontal even without a style attribute.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mBaseTopPadding = getPaddingTop();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the indicator; its bounds give the size it is drawn at.
     */
    public void setProgressIndicator(Drawable indicator) {
        mProgressIndicator = indicator;
        updateTopPadding();
    }

    /**
     * Sets the gap in pixels between the indicator and the bar.
     */
    public void setOffset(int offset) {
        mOffset = offset;
        updateTopPadding();
    }

    /**
     * Sets the size in pixels of the indicator text.
     */
    public void setTextSize(int textSize) {
        mTextPaint.setTextSize(textSize);
        invalidate();
    }

    public void setTextBold(boolean bold) {
        mTextPaint.setFakeBoldText(bold);
        invalidate();
    }

    /**
     * Sets the progress and the text shown in the indicator.
     */
    public synchronized void setProgress(int progress, String text) {
        mText = text;
        setProgress(progress);
        // setProgress may skip the redraw when the value is unchanged, yet the text may differ.
        invalidate();
    }

    private void updateTopPadding() {
        int indicatorHeight = mProgressIndicator != null ? mProgressIndicator.getBounds().height() : 0;
        // For example, layout padding 4, indicator 30 tall and offset 6 start the bar 40 px down.
        // Bounds are read only here, so later bound changes need a new set call.
        setPadding(getPaddingLeft(), mBaseTopPadding + indicatorHeight + mOffset, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgressIndicator == null) {
            return;
        }
        Rect bounds = mProgressIndicator.getBounds();
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The long product avoids int overflow; max 0 puts the indicator at the left. Track 300 at
        // 25 of 100 gives the left padding plus 75.
        int x = getPaddingLeft() + (getMax() > 0 ? (int) ((long) trackWidth * getProgress() / getMax()) : 0);
        // Centred on the progress position, but kept inside the view.
        int left = Math.max(0, Math.min(getWidth() - bounds.width(), x - bounds.width() / 2));
        canvas.save();
        // The indicator sits in the layout's top padding, above the space added for it.
        canvas.translate(left, mBaseTopPadding);
        mProgressIndicator.draw(canvas);
        // Ascent is negative, so this baseline puts the middle of the text on the indicator's
        // centre.
        float textY = bounds.exactCenterY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
        canvas.drawText(mText, bounds.exactCenterX(), textY, mTextPaint);
        canvas.restore();
    }
}
