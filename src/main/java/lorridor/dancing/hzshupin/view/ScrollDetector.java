package lorridor.dancing.hzshupin.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * Scroll listener of a list: tells while the first item is on screen and scrolls, and when the
 * last item comes into view (to load the next page).
 */
public class ScrollDetector implements AbsListView.OnScrollListener {

    public interface OnFirstItemScrollListener {
        void onFirstItemScroll(View itemView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private OnFirstItemScrollListener mOnFirstItemScrollListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;

    /**
     * Both listeners are called without a null check, so neither may be null.
     */
    public ScrollDetector(OnFirstItemScrollListener onFirstItemScrollListener,
                          OnLastItemVisibleListener onLastItemVisibleListener) {
        this.mOnFirstItemScrollListener = onFirstItemScrollListener;
        this.mOnLastItemVisibleListener = onLastItemVisibleListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While item 0 is visible, its view is child 0.
        if (firstVisibleItem == 0 && view.getChildCount() > 0) {
            mOnFirstItemScrollListener.onFirstItemScroll(view.getChildAt(0));
        }
        // Told once each time the last item comes into view.
        boolean lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (lastItemVisible && !mLastItemVisible) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
        // Reset once the last item leaves view, for example after a page is appended, so the next
        // arrival is told again.
        mLastItemVisible = lastItemVisible;
    }
}
