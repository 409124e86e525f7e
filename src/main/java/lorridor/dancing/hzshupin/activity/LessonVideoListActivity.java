/*
 * Lists the lesson videos of one item in a pull-to-refresh list, 15 per page, and opens a tapped
 * video by handing its __url to SchemaManager. initVideoListLoader updates one shared request bean
 * and starts or restarts VideoLessonLoader. onFinishCallBack sends code 0 results to
 * bindVideoData, which replaces the list on page 0 and appends on later pages; other codes go to
 * handleCode. canLoadingMore and the "more" footer gate end-of-list paging, set by enableMoreView
 * and cleared by disableMoreView.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.LessonVideoAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.VideoLessonLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.request.VideoListRequestBean;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_listview)
public class LessonVideoListActivity extends BaseActivity implements
		VideoLessonLoader.VideoLessonCallbackListener {
	protected final static String ANALYTICS_TAG = "LessonVideoListActivity";
	@InjectView(R.id.listview_content)
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mActualListView;
	private VideoLessonLoader mVideoLessonLoader;
	private List<SummaryModel> mItemModels;
	private LessonVideoAdapter mAdapter;
	private VideoListRequestBean videoListRequestBean;
	private String mItemId;
	private int mPageNo = 0;
	private RelativeLayout mRelativeLayoutEmpty;

	private LinearLayout moreView;
	private boolean canLoadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_dance_friend_produce);
		// Falls back to id "1" when there is no intent or no "id" parameter; a data URI is still
		// required, because getData() is called without a check.
		if (getIntent() != null
				&& getIntent().getData().getQueryParameter("id") != null) {
			mItemId = getIntent().getData().getQueryParameter("id");
		} else {
			mItemId = "1";
		}
		// The empty view is inflated once here but attached only in bindVideoData, so it can
		// appear only after a successful response.
		mRelativeLayoutEmpty = (RelativeLayout) View.inflate(this,
				R.layout.view_empty, null);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System
						.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Page 0 makes bindVideoData replace the list instead of appending.
				mPageNo = 0;
				initVideoListLoader(mPageNo);
			}
		});

		// Add an end-of-list listener
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Cleared as soon as the request starts, so repeated last-item callbacks
						// during the load send no extra requests.
						if (canLoadingMore) {
							mPageNo++;
							initVideoListLoader(mPageNo);
							canLoadingMore = false;
						}
					}
				});
		mActualListView = mPullToRefreshListView.getRefreshableView();
		mActualListView.setItemsCanFocus(false);
		registerForContextMenu(mActualListView);

		if (mItemModels == null) {
			mItemModels = new ArrayList<SummaryModel>();
		}
		// The load starts before the adapter is attached; the results reach the adapter through
		// the shared mItemModels list.
		mAdapter = new LessonVideoAdapter(mContext,currentSchema, mItemModels,R.layout.item_video_other);
		initVideoListLoader(mPageNo);
		mActualListView.setAdapter(mAdapter);
		mActualListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// position 0 is the pull-to-refresh header
						if (position >= 1 && position - 1 < mItemModels.size()) {
							// With 15 items, positions 1 to 15 map to indexes 0 to 14, and the
							// footer at position 16 fails the bounds check. The enter event is
							// logged only when currentSchema is non-empty.
							if(currentSchema!=null&&!currentSchema.isEmpty()){
								UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, currentSchema, null));
							}
							SchemaManager.getInstance().naviActivity(
									LessonVideoListActivity.this,
									((mItemModels.get(position - 1)).get__url()), null);
						}

					}
				});
	}

	protected void enableMoreView() {
		// The footer is added only when exactly one footer is present, so a repeat call with
		// "more" attached adds nothing.
		if (1 == mActualListView.getFooterViewsCount()) {
			moreView = (LinearLayout) View.inflate(this, R.layout.view_more,
					null);
			moreView.setTag("more");
			mActualListView.addFooterView(moreView);
		}
		canLoadingMore = true;
	}

	protected void disableMoreView() {
		if (moreView != null
				&& mActualListView.findViewWithTag("more") != null) {
			mActualListView.removeFooterView(moreView);
		}
		canLoadingMore = false;
	}

	private void initVideoListLoader(int page) {

		if (videoListRequestBean == null) {
			videoListRequestBean = new VideoListRequestBean();
		}
		videoListRequestBean.setItemId(mItemId);
		// For example, page 3 requests offset 45 with limit 15.
		videoListRequestBean.setOffset(page * 15);
		videoListRequestBean.setLimit(15);
		// The first call registers the loader; later calls restart id LESSON_VIDEO_ID with a new loader that
		// reads the updated shared request bean.
		if (mVideoLessonLoader == null) {
			mVideoLessonLoader = new VideoLessonLoader(this, this,
					videoListRequestBean);
			getSupportLoaderManager().initLoader(LoaderIDConstant.LESSON_VIDEO_ID,
					null, mVideoLessonLoader);
		} else {
			mVideoLessonLoader = new VideoLessonLoader(this, this,
					videoListRequestBean);
			getSupportLoaderManager().restartLoader(
					LoaderIDConstant.LESSON_VIDEO_ID, null, mVideoLessonLoader);
		}
	}

	@Override
	public VideoLessonLoader onCreatedCallback(int id, Bundle args) {
		// Only LESSON_VIDEO_ID is served, returning the loader most recently stored by
		// initVideoListLoader.
		return id == LoaderIDConstant.LESSON_VIDEO_ID ? mVideoLessonLoader : null;
	}

	@Override
	public void onFinishCallBack(
			Loader<BasicResult<BasicListModel<SummaryModel>>> loader,
			BasicResult<BasicListModel<SummaryModel>> data) {
		mPullToRefreshListView.onRefreshComplete();
		// A code 0 result with a null payload changes nothing. A non-zero code turns paging off
		// before handleCode handles it.
		if (data != null) {
			switch (data.getCode()) {
			case 0:
				if (data.getData() != null) {
					bindVideoData(data.getData());
				}
				break;
			default:
				disableMoreView();
				handleCode(data.getCode());
				break;
			}
		}else{
			disableMoreView();
		}
	}

	private void bindVideoData(BasicListModel<SummaryModel> data) {
		mActualListView.setEmptyView(mRelativeLayoutEmpty);
		if (data.getList() != null ) {
			if (mPageNo == 0) {
				mItemModels.clear();
				mItemModels.addAll(data.getList());
			} else {
				mItemModels.addAll(mItemModels.size(), data.getList());
			}
			enableMoreView();
		} else {
			disableMoreView();
		}
		// A page of fewer than 15 entries, including an empty one, is taken as the last page and
		// turns paging off.
		if (data.getList() != null  && 15 > data.getList().size()) {
			disableMoreView();
		}
		mAdapter.notifyDataSetChanged();
	}

    @Override
    protected void onResume() {
        super.onResume();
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
