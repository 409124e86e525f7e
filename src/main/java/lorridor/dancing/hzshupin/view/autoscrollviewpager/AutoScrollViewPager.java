package lorridor.dancing.hzshupin.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that turns to the next page by itself at a fixed interval, back to the first page
 * after the last. Touching it pauses the turning, and a tap reports the page to the page click
 * listener.
 */
public class AutoScrollViewPager extends ViewPager {

    public interface OnPageClickListener {
        void onPageClick(AutoScrollViewPager autoScrollPager, int position);
    }

    private final int mTouchSlop;
    private FactorScroller mScroller;
    /**
     * 1 turns pages at normal speed.
     */
    private int mScrollFactor = 1;
    /** Milliseconds between two automatic page turns; 0 while auto scroll was not started. */
    private int mInterval;
    private OnPageClickListener mOnPageClickListener;
    private float mDownX;
    private float mDownY;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 pages nothing turns, but the task keeps reposting, so turning begins
            // once more pages exist.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // For example, with 3 pages page 2 goes to page 0.
                int next = (getCurrentItem() + 1) % getAdapter().getCount();
                // The slower speed lasts only for this turn; setCurrentItem starts the scroll
                // within the call, so user swipes keep factor 1.
                mScroller.mFactor = mScrollFactor;
                setCurrentItem(next, true);
                mScroller.mFactor = 1;
            }
            // Reposted even when no page turned.
            postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // ViewPager keeps its scroller private; it is replaced so automatic turns can run slower.
        try {
            // Looked up by its private field name; if the field is missing, construction throws
            // IllegalStateException.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            mScroller = new FactorScroller(context);
            field.set(this, mScroller);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets how many times slower than a normal page turn the automatic turns are.
     */
    public void setScrollFactgor(int scrollFactor) {
        this.mScrollFactor = scrollFactor;
    }

    /**
     * Starts turning pages every interval milliseconds.
     */
    public void startAutoScroll(int interval) {
        mInterval = interval;
        // Removing first keeps repeated starts from queueing several tasks and turning pages more
        // than once per interval.
        removeCallbacks(mScrollRunnable);
        postDelayed(mScrollRunnable, mInterval);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.mOnPageClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Turning pauses from the touch until it ends.
                removeCallbacks(mScrollRunnable);
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an up within the touch slop of the down on both axes.
                if (mOnPageClickListener != null && getAdapter() != null && getAdapter().getCount() > 0
                        && Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
                    mOnPageClickListener.onPageClick(this, getCurrentItem());
                }
                // Resumes only if startAutoScroll was called before.
                restartAutoScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
                restartAutoScroll();
                break;
        }
        // Every event still reaches ViewPager, so swiping works.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The detach below removed the task, so it is posted again here.
        restartAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }

    private void restartAutoScroll() {
        if (mInterval > 0) {
            startAutoScroll(mInterval);
        }
    }

    /**
     * Scroller whose scroll durations are multiplied by a factor.
     */
    private static class FactorScroller extends Scroller {

        int mFactor = 1;

        FactorScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // For example, a 250 ms turn takes 500 ms with factor 2.
            super.startScroll(startX, startY, dx, dy, duration * mFactor);
        }
    }
}
