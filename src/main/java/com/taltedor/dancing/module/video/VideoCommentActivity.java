/*
 * Shows a video's comments in a pull-to-refresh list, fetched page by page through
 * CommentListRequest with this activity as the result callback. onCreate requests the first page
 * with an empty lastId. Reaching the last item asks for the next page using the lastId from the
 * previous reply, and pulling down requests from an empty id again with isRefreshRequest set.
 * onResult handles every reply: it clears the list for refreshes, appends the page, decides
 * whether more pages remain, swaps the list footers and stores the time of the last successful
 * load, which a() formats.
 */
package com.taltedor.dancing.module.video;

import app.net.http.callback.ResultCallback;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.anchorer.lib.view.CustomListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltedor.dancing.R;
import com.taltedor.dancing.api.CommentListRequest;
import com.taltedor.dancing.base.BaseActivity;
import com.taltedor.dancing.model.Comment;
import com.taltedor.dancing.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoCommentActivity extends BaseActivity implements ResultCallback,
		com.handmark.pulltorefresh.library.b.d.a_2 {
	
	private static final String REFRESH_TIME_KEY = "comment_refreshtime";
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private CommentAdapter adapter;
	private List<Comment> comments;
	private CommentListRequest commentRequest;
	private String lastId = "";
	private String videoId;
	private boolean noMoreData = false;
	private boolean isRefreshRequest;
	private boolean fromRefresh;
	private boolean isLoadingMore;
	private View footerLoading;//加载数据时列表视图，在列表尾部添加
	private View footerLoadOver;
	private LayoutInflater inflater;
	private View commentLayout;
	private View noInternetView;
	private SharedPreferences prefs;

	@Override
	public void onResult(Message msg) {
		refreshListView.f();	
		commentLayout.setVisibility(View.GONE);
		isLoadingMore = false;
		// The refresh flag is copied into a local and cleared at once, so only the reply to a
		// refresh replaces the list and any later reply appends.
		boolean replaceList = isRefreshRequest;
		isRefreshRequest = false;
		switch (msg.what) {
		case 0: //正确结果
			noInternetView.setVisibility(View.GONE);
			if (replaceList) {
				comments.clear();
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(REFRESH_TIME_KEY, System.currentTimeMillis()).commit();
			
			int size = msg.arg1;
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>)msg.obj;
			@SuppressWarnings("unchecked")
			List<Comment> cList = (List<Comment>)data.get("list");
			lastId = (String) data.get("lastId");
			comments.addAll(cList);//添加到总列表中
			//判断是否加载完毕
			if (size != comments.size() && cList.size() != 0) {
				noMoreData = false;
			}else {
				noMoreData = true;
			}
			adapter.setComments(comments);
			adapter.notifyDataSetChanged();
			
			// When no data remains, the loading footer is removed, and the load-over footer is
			// added only if the list has no footer left, so repeated end replies add it at most
			// once.
			if (noMoreData) {
				if (footerLoading != null) {
					listView.removeFooterView(footerLoading);
				}
				if(listView.getFooterViewsCount() == 0){
					listView.addFooterView(footerLoadOver);
				}
			}else {
				if (footerLoadOver != null) {
					listView.removeFooterView(footerLoadOver);
				}
			}
			
			break;
		case 1: //无连接
			// If the list is empty, the full no-internet view appears; if items are already
			// listed, they stay and only a toast reports the failure.
			if(comments.size() == 0){
				noInternetView.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
			}
		default:
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videocomment_list);
		setAbTitle("评论列表");
		prefs = getSharedPreferences("com.taltedor.dancing", MODE_PRIVATE);
		initViews();
		commentLayout = findViewById(R.id.ll_video_comment);
		noInternetView = findViewById(R.id.ll_no_internet);
		inflater = LayoutInflater.from(this);
		footerLoadOver = inflater.inflate(R.layout.public_list_footer_loadover, null);
		videoId = getIntent().getStringExtra("videoId");
		comments = new ArrayList<Comment>();
		commentRequest = new CommentListRequest(this, this);
		commentRequest.loadComments(videoId, lastId);
	}
	

	private void initViews() {
		refreshListView = (PullToRefreshListView) this.findViewById(R.id.listview_video_comment);
		listView = refreshListView.getRefreshableView();
		listView.setFooterDividersEnabled(false);
		adapter = new CommentAdapter(this);
		listView.setAdapter(adapter);
		refreshListView.setOnLastItemVisibleListener(new LoadMoreListener());
		refreshListView.setOnRefreshListener(new RefreshListener());
		refreshListView.setOnRefreshTimeListener(this);
		refreshListView.setOnRefreshTimeListener(this);
	}
	

	@Override
	public String a() {
		// Returns the time of the last successful load, formatted by DateUtils; before any load,
		// the stored default of 0 is what gets formatted.
		return DateUtils.formatTime(prefs.getLong(REFRESH_TIME_KEY, 0l));
	}
	
	class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
		@Override
		public void onLastItemVisible() {
			// isLoadingMore blocks a second page request while one is pending, and onResult clears
			// it on every reply; noMoreData blocks requests after the last page.
			if (!noMoreData && !isLoadingMore) {
				if (footerLoading == null) {
					footerLoading = inflater.inflate(R.layout.public_list_footer, null);
					listView.addFooterView(footerLoading);
				}
				isLoadingMore = true;
				commentRequest.loadComments(videoId, lastId);
			}
			
		}
    }
	
	class RefreshListener implements PullToRefreshBase.OnRefreshListener<CustomListView> {

		@Override
		public void onRefresh(PullToRefreshBase<CustomListView> refreshView) {
			// Reloads from the first page by passing an empty id. The list is replaced only when
			// the reply arrives, so the current items stay visible until then.
			isRefreshRequest = true;
			commentRequest.loadComments(videoId, "");
			
		}
    }
}
