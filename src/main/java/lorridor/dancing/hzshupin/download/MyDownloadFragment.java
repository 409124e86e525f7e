/*
 * Shows the finished downloads in a list whose header sums up the tasks still in progress, or an
 * empty-state image when there are neither. The view is inflated once and reused across
 * onCreateView calls. initListView rebuilds the adapter and the header state each time the
 * fragment resumes, a download finishes or a finished download is deleted. The scroll position is
 * captured when scrolling stops and restored after each rebuild. The fragment listens for finish
 * events from DownloadManager only between onResume and onPause.
 */
package lorridor.dancing.hzshupin.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.fragment.BaseFragment;
import lorridor.dancing.hzshupin.utils.FileCache;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;

public class MyDownloadFragment extends BaseFragment implements View.OnClickListener,
		DownloadedListAdapter.DownloadDeleteListener, DownloadManager.DownloadFinishListener {
	private ListView mDownloadListView;
	private View mHeaderView;
	private TextView mSizeView;
	private ImageView mImageViewNoCache;
	private LinearLayout mEmptyLayout;
	private View mView;
	private TextView mVelocityView;
	private TextView mTaskCountView;
	private RelativeLayout mParentLayout;

	/**
	 * First visible list position and its pixel offset, recorded when scrolling settles and passed
	 * to setSelectionFromTop after each adapter swap; once the header is added, it counts as
	 * position 0.
	 */
	private int mPosition = 0;
	private int mTop;

	/**
	 * Kept across view recreation, so the inflated layout and the references to its children
	 * survive when the fragment is shown again.
	 */
	private View mContentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == mContentView) {
			mContentView = inflater.inflate(R.layout.download_page, container, false);
			mDownloadListView = (ListView) mContentView.findViewById(R.id.download_page_list);
			mEmptyLayout = (LinearLayout) mContentView.findViewById(R.id.download_page_image_parent);
			mSizeView = (TextView) mContentView.findViewById(R.id.download_page_size);
			mImageViewNoCache = (ImageView) mContentView.findViewById(R.id.download_page_image_empty);
			mView = mContentView.findViewById(R.id.download_page_view);
			mView.setOnClickListener(this);
			mDownloadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// remember the scroll position so it can be restored after the list is rebuilt
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						mPosition = mDownloadListView.getFirstVisiblePosition();
						View v = mDownloadListView.getChildAt(0);
						mTop = (v == null) ? 0 : v.getTop();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});

		} else {
			// A reused view may still be attached to its previous container. It must be detached
			// first, because Android refuses to add a view that already has a parent.
			ViewGroup vp = (ViewGroup) mContentView.getParent();
			if(vp != null)
				vp.removeView(mContentView);
		}
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LorriDorLog.d("taltedor_dancing", "MyDownloadFragment: onActivityCreated.");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(mActivity);
		// Registering here and clearing in onPause means finish callbacks refresh the list only
		// while the fragment is resumed; the initListView call below picks up anything that
		// finished while it was paused.
		DownloadManager.getInstance(getActivity()).setDownloadFinishListener(this);
		initListView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
		DownloadManager.getInstance(getActivity()).setDownloadFinishListener(null);
	}

	private void initListView() {
		// Adds the finished and in-progress counts; if either is non-zero the list is shown,
		// otherwise only the empty-state layout.
		if ((DownloadManager.getInstance(mActivity).getDownloadedList().size() + DownloadManager.downloadingTasks
				.size()) > 0) {
			// The header is created and added to the list only once; later calls reuse it and only
			// update its visibility and texts.
			synchronized (MyDownloadFragment.class) {
				if (mHeaderView == null) {
					mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.download_page_top, null);
					mParentLayout = (RelativeLayout) mHeaderView.findViewById(R.id.download_page_top_parent);
					mVelocityView = (TextView) mHeaderView.findViewById(R.id.download_page_top_velocity);
					mTaskCountView = (TextView) mHeaderView.findViewById(R.id.download_page_top_count);
					mHeaderView.setOnClickListener(new GotoDownloadingListener());
					mDownloadListView.addHeaderView(mHeaderView);
				}
			}

			if (mHeaderView != null) {
				// The header summary appears only when tasks are in progress. The speed view also
				// needs hasDownloadingTask to be true, so a task count can show without a speed
				// line.
				if (DownloadManager.downloadingTasks.size() > 0) {
					mHeaderView.setVisibility(View.VISIBLE);
					mParentLayout.setVisibility(View.VISIBLE);
					if (DownloadManager.hasDownloadingTask()) {
						mVelocityView.setVisibility(View.VISIBLE);
					} else {
						mVelocityView.setVisibility(View.GONE);
					}
					mTaskCountView.setText(String.valueOf(DownloadManager.downloadingTasks.size()));
				} else {
					mHeaderView.setVisibility(View.GONE);
					mParentLayout.setVisibility(View.GONE);
				}
			}

			// A new adapter is built over the current finished list on every call. The saved
			// scroll position is applied again right after, because setAdapter resets scrolling.
			DownloadedListAdapter mAdapter = new DownloadedListAdapter(getActivity(), DownloadManager
					.getInstance(mActivity).getDownloadedList(), this);
			mDownloadListView.setAdapter(mAdapter);
			mDownloadListView.setSelectionFromTop(mPosition, mTop);
			// The text gives the total already cached, then the free space left, with FileCache's
			// available size formatted by Utils.generateFileSize.
			mSizeView.setText("已缓存" + DownloadManager.getInstance(getActivity()).getTotalDownloadedSize() + "，" + "剩余"
					+ Utils.generateFileSize(FileCache.getAvailableSize()) + "可用");
			setLayoutVisibility(View.VISIBLE, View.GONE);
		} else {
			setLayoutVisibility(View.GONE, View.VISIBLE);
		}

	}

	/**
	 * The size line always takes the list's visibility, and the empty layout takes the other value
	 * passed in.
	 */
	private void setLayoutVisibility(int listVisibility, int imageVisibility) {
		mDownloadListView.setVisibility(listVisibility);
		mSizeView.setVisibility(listVisibility);
		mEmptyLayout.setVisibility(imageVisibility);
	}

	@Override
	public void onClick(View v) {
		if (v == mView) {
		}
	}

	/**
	 * This callback and onDownloadFinish rebuild the whole list, so the counts, header and size
	 * text stay in step with DownloadManager.
	 */
	@Override
	public void onDownloadDelete() {
		initListView();
	}


	@Override
	public void onDownloadFinish() {
		initListView();
	}

	class GotoDownloadingListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// getActivity returns null once the fragment is detached, and the click then does
			// nothing.
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), DownloadingActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.pushin_fromright, R.anim.pushout_toleft);
			}
		}
	}
}
