/*
 * Shows one feed post with its comments and likes. The post id comes from the launching intent's
 * "id" query parameter. FeedInfoLoader fetches the post while LikeListLoader fetches the likers in
 * parallel. When the post arrives with code 0, bindData fills the list header and the first
 * comment page is requested. Comment pages flow through FeedCommentListLoader into a per-tab
 * SavedState in mSavedStates, and restoreMiddleTabsStates copies them into the adapter. Liking,
 * commenting and deleting are direct Volley POST requests whose listeners update the model, reload
 * lists or finish the screen. Reaching the end of the list requests the next 15 comments.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.PlaceholderListAdapter;
import lorridor.dancing.hzshupin.adapter.TweetCommentListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.constants.ResponseCode;
import lorridor.dancing.hzshupin.loader.FeedCommentListLoader;
import lorridor.dancing.hzshupin.loader.FeedInfoLoader;
import lorridor.dancing.hzshupin.loader.LikeListLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.ImageModel;
import lorridor.dancing.hzshupin.model.SummaryCommentModel;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.model.TweetModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.request.FeedInfoRequest;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CircularImage;
import lorridor.dancing.hzshupin.view.FaceView;
import lorridor.dancing.hzshupin.view.NoLineClickSpan;
import lorridor.dancing.hzshupin.view.ScrollDetector;
import lorridor.dancing.hzshupin.view.dialog.ConfirmDialog;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_feed_detail)
public class FeedDetailActivity extends BaseActivity implements
		FeedInfoLoader.FeedInfoCallbackListener,
		FeedCommentListLoader.FeedCommentListCallbackListener,
		TweetCommentListAdapter.ReplyCommentListener,
		LikeListLoader.LikeListListListener, ScrollDetector.OnFirstItemScrollListener,
		ScrollDetector.OnLastItemVisibleListener {
	/**
	 * Footer row tagged "more", shown while another comment page may exist; it is created lazily
	 * by enableMoreView and is null until then.
	 */
	protected LinearLayout moreView;
	
	/**
	 * Pixel sizes derived from screen width in onCreate. For a 1080px screen they are 146 for the
	 * avatar, 191 for the cover and 305 for each image thumbnail.
	 */
	private int avater_width = 0;
	private int cover_width = 0;
	private int image_width = 0;

	private TextView mTextViewUserName;
	private TextView mTextViewPostTime;
	private TextView mTextViewPostDelete;
	private TextView mTextViewPostContent;
	private FrameLayout mFrameLayoutContent;
	private CircularImage mUserAvatar;
	private TweetCommentListAdapter mAdapter;
	private Button mButtonCheer;
	private Button mButtonComment;
	private ListView mActualListView;


	/**
	 * Inflated list header holding the post itself; also handed to ConfirmDialog when a delete is
	 * confirmed.
	 */
	private View mHeaderView;
	protected static final String ANALYTICS_TAG = "FeedDetailActivity";
	/**
	 * Latest post from the info loader; null until the first successful load, so click handlers
	 * check it before acting.
	 */
	private TweetModel mTweetModel;
	/**
	 * Comment being replied to; null means the next sent comment is a top-level comment rather
	 * than a reply.
	 */
	private SummaryCommentModel mSummaryCommentModel;
	/**
	 * Post id read from the intent; every loader and the comment request are keyed by it.
	 */
	private String mItemId;
	private FeedInfoLoader mFeedInfoLoader;
	private FeedCommentListLoader mFeedCommentListLoader;
	LikeListLoader mLikeListLoader;
	ConfirmDialog confirmDialog;
	/**
	 * Running thumbnail index while type-1 images are laid out, so each image's click handler
	 * knows its own position.
	 */
	private int mIndex = 0;
	@InjectView(R.id.listview_content)
	private PullToRefreshListView mPullToRefreshListView;
	@InjectView(R.id.et_content)
	private EditText mEditTextContent;
	@InjectView(R.id.btn_post_send)
	private Button mButtonReply;
	@InjectView(R.id.emoji_layout_reply)
	private FaceView mFaceView;

	/**
	 * The widths must be computed before initView, because initHeaderView sizes the avatar from
	 * avater_width; the like list loads right away, while comments wait until the post info has
	 * loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		avater_width = (int) (Utils.getScreenWidthPixels(mContext) * 0.136f);
		cover_width = (int) (Utils.getScreenWidthPixels(mContext) * 0.177f);
		image_width = (int) (Utils.getScreenWidthPixels(mContext) * 0.283f);
		if (getIntent().getData().getQueryParameter("id") != null) {
			mItemId = getIntent().getData().getQueryParameter("id");
		}
		initView();
		showProgressDialog(R.string.txt_loading);
		initFeedInfoLoader(null);
		initLikeListListLoader();
	}

	/**
	 * Builds the pull-to-refresh list with the post header, the per-tab state, scroll detection
	 * and the wrapped comment adapter. mSavedStates is created here, so nothing may read it before
	 * this runs.
	 */
	private void initView() {
		setTitle(R.string.title_tweet_detail);
		mPullToRefreshListView
				.setPadding(0, 0, 0, 0);
		mPullToRefreshListView.setMinimumHeight(Utils
				.getScreenHeightPixels(this));
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Refresh reloads only the tab last chosen: for comments it resets to page
						// 0, so bindVideoData replaces the list instead of appending.
						switch (currentId) {
						case R.id.btn_post_comment:
							mSavedStates.get(R.id.btn_post_comment).mPageNo = 0;
							initFeedCommentListLoader(mSavedStates
									.get(R.id.btn_post_comment).mPageNo);
							break;
						case R.id.btn_post_cheer:
							initLikeListListLoader();
							break;
						default:
							break;
						}
					}
				});
		mActualListView = mPullToRefreshListView.getRefreshableView();
		mActualListView.setItemsCanFocus(false);
		registerForContextMenu(mActualListView);
		mHeaderView = View.inflate(this, R.layout.item_feed_detail_header,
				null);
		initHeaderView(mHeaderView);
		mActualListView.addHeaderView(mHeaderView);
		// Must run before the objects check below and before any loader callback, since all of
		// those index into mSavedStates.
		initMiddleTabsStates();
		mScrollDetector = new ScrollDetector(this, this);
		mActualListView.setOnScrollListener(mScrollDetector);
		if (mSavedStates.get(R.id.btn_post_comment).objects == null) {
			mSavedStates.get(R.id.btn_post_comment).objects = new ArrayList<Object>();
		}
		// The adapter starts empty and is only ever filled from a tab's SavedState.objects through
		// restoreMiddleTabsStates.
		mAdapter = new TweetCommentListAdapter(this, null, new ArrayList(),
				R.layout.item_feed_comment, this);
		PlaceholderListAdapter wrapperAdapter = new PlaceholderListAdapter(this,
				mAdapter);
		mActualListView.setAdapter(wrapperAdapter);
		mButtonReply.setOnClickListener(this);
	}

	/**
	 * Looks up the header's widgets and sets the avatar to a square of avater_width pixels; data
	 * is bound later by bindData.
	 */
	public void initHeaderView(View view) {
		mUserAvatar = (CircularImage)view.findViewById(R.id.iv_user_avatar);
		ViewGroup.LayoutParams layoutParams = mUserAvatar.getLayoutParams();
		layoutParams.width = avater_width;
		layoutParams.height = avater_width;
		mUserAvatar.setLayoutParams(layoutParams);
		mTextViewUserName =(TextView)view.findViewById(R.id.tv_user_name);
		mTextViewPostDelete = (TextView) view.findViewById(R.id.tv_post_delete);
		mTextViewPostTime = (TextView)view.findViewById(R.id.tv_post_time);
		mTextViewPostContent =(TextView)view.findViewById(R.id.tv_post_content);
		mFrameLayoutContent =(FrameLayout)view.findViewById(R.id.framelayout_tweet_content);
		mButtonCheer =(Button)view.findViewById(R.id.btn_post_cheer);
		mButtonComment =(Button)view.findViewById(R.id.btn_post_comment);

	}

	/**
	 * Chosen tab ids are stored in currentId, which pull-to-refresh, enableMoreView and
	 * onLastItemVisible consult. Cheer and delete need a loaded post; send works only when
	 * sendComment finds a post.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_post_comment:
			currentId = v.getId();
			restoreMiddleTabsStates(currentId);
			break;
		case R.id.btn_post_cheer:
			currentId = v.getId();
			if (mTweetModel != null) {
				cheer();
			}
			break;
		case R.id.btn_post_send:
			sendComment();
			break;
		case R.id.tv_post_delete:
			if (mTweetModel != null) {
				delete();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the header from the post. The text is split into plain runs and clickable links, then
	 * counters, the owner-only delete control and the avatar are set, and a content block is built
	 * according to the post type.
	 */
	private void bindData(TweetModel mTweetModel) {
		if (mTweetModel.text != null && !mTweetModel.text.equals("")) {
			mTextViewPostContent.setVisibility(View.VISIBLE);
			// Matches http or https URLs made of letters, digits and a small set of punctuation;
			// any other character ends the link.
			Pattern p = Pattern.compile("https?:\\/\\/[a-zA-Z0-9_\\?\\.\\/&=\\-%#]+");
			Matcher matcher;
			matcher = p.matcher(mTweetModel.text);
			boolean hasUrl = false;
			int i = 0;
			mTextViewPostContent.setText("");
			while (matcher.find()) {
				if (matcher.start() > i) {
					mTextViewPostContent.append(mTweetModel.text.substring(i,
							matcher.start()));
				}
				hasUrl = true;
				String url = mTweetModel.text
						.substring(matcher.start(), matcher.end());
				SpannableString spStr = new SpannableString(url);
				NoLineClickSpan clickSpan = new NoLineClickSpan(mContext,
						"tv.lorridor://web?url=" + url);
				spStr.setSpan(clickSpan, 0, spStr.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				mTextViewPostContent.append(spStr);
				i = matcher.end();
			}
			if (hasUrl) {
				mTextViewPostContent.setClickable(true);
				mTextViewPostContent.setLinkTextColor(mContext.getResources()
						.getColor(R.color.color_hyperlink_bule));
				mTextViewPostContent.setMovementMethod(LinkMovementMethod
						.getInstance());
				// i never exceeds the text length, so this appends whatever trails the last link;
				// the result is empty when the text ends with a link.
				if (i <= mTweetModel.text.length())
					mTextViewPostContent.append(mTweetModel.text.substring(i));
			} else {
				mTextViewPostContent.setText(mTweetModel.text);
			}
		} else {
			mTextViewPostContent.setVisibility(View.GONE);
		}
		// Appending "000" to createTime makes a millisecond value from a seconds value, so
		// 1400000000 becomes "1400000000000".
		mTextViewPostTime.setText(StringUtil.friendly_time(mTweetModel.createTime+"000"));
		mTextViewUserName.setText(mTweetModel.user.name);
		mButtonComment.setText(String.valueOf(mTweetModel.commentCount));
		mButtonComment.setOnClickListener(this);
		// The delete control is shown and clickable only when the signed-in user id equals the
		// post author's id.
		if (Utils.getUserId(mContext).equals(mTweetModel.user.id)) {
			mTextViewPostDelete.setVisibility(View.VISIBLE);
			mTextViewPostDelete.setOnClickListener(this);
		} else {
			mTextViewPostDelete.setVisibility(View.GONE);
		}

		if (mTweetModel.user != null && mTweetModel.user.image != null) {
			ImageLoader.getInstance().displayImage(
					mTweetModel.user.image.getUrl(),
					mUserAvatar,
					ImageLoaderUtils.USER_AVATER_OPTIONS);
			mUserAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SchemaManager.getInstance().naviActivity(mContext,
							mTweetModel.user.get__url(), null);

				}
			});
		}
		bindCheerUp();
		mButtonCheer.setOnClickListener(this);
		mButtonCheer.setOnClickListener(this);
		// When the count is zero, a label replaces the "0".
		if (mTweetModel.commentCount > 0) {
			mButtonComment.setText(String.valueOf(mTweetModel.commentCount));
		} else {
			mButtonComment.setText(R.string.txt_feed_comment);
		}
		mButtonComment.setBackgroundResource(R.drawable.ic_feed_comment);
		mButtonComment.setOnClickListener(this);
		mFrameLayoutContent.removeAllViews();
		// Type 1 lays out image thumbnails, types 2 and 3 show a related-item card, type 4 shows a
		// link card, and any other type hides the content frame. removeAllViews above keeps
		// rebinding from stacking old content.
		switch (mTweetModel.type) {
		case 1:
			mIndex = 0;
			mTextViewPostContent.setTextColor(mContext.getResources().getColor(R.color.txt_color_black));
			mFrameLayoutContent.setVisibility(View.VISIBLE);
			if(mTweetModel.imageList!=null&&mTweetModel.imageList.size()>0){
				int marginLeft = 0;
				for (ImageModel image :mTweetModel.imageList) {
					ImageView imageView = new ImageView(mContext);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Every thumbnail is an image_width square in one FrameLayout; only the left
					// margin places them side by side.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(image_width, image_width);
					params.setMargins(marginLeft, 0, 0, 0);
					imageView.setLayoutParams(params);
					// Copied into a final local so each listener keeps its own index after mIndex
					// moves on; the photo screen receives the whole image list plus this index.
					final int imageIndex = mIndex;
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UserEventAgent.onEvent(StatisticsParamMap
									.getInstance().getStatisticMap("enter", null,
											TweetPhotoActivity.class
													.getSimpleName(), null));
							Intent intent = new Intent(mContext,
									TweetPhotoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("tv.lorridor.data",(Serializable)mTweetModel.imageList );
							bundle.putInt("DATA_ID", imageIndex);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					});
					ImageLoader.getInstance().displayImage(
							image.getUrl(), imageView,
							ImageLoaderUtils.TWEET_IMG_OPTIONS);
					mFrameLayoutContent.addView(imageView);
					// Each next image shifts right by one width plus rb_padding. With 305px
					// images, the third starts at 2 × (305 + rb_padding).
					marginLeft = marginLeft+ image_width + mContext.getResources().getDimensionPixelSize(R.dimen.rb_padding);
					mIndex++;
				}
			}
			break;
		// Both types share one card; VideoViewHolder uses the type only to choose the tag styling.
		// Clicking the frame navigates to the related item's url and passes its name as "title".
		case 2:
		case 3:
			mTextViewPostContent.setTextColor(mContext.getResources().getColor(R.color.txt_color_grey));
			mFrameLayoutContent.setVisibility(View.VISIBLE);
			VideoViewHolder videoViewHolder = new VideoViewHolder(
					mTweetModel.type);
			videoViewHolder.initView(mContext);
			videoViewHolder.mImageViewCover.setImageDrawable(null);
			videoViewHolder.mTextViewName.setText(mTweetModel.related.name);
			ImageLoader.getInstance()
					.displayImage(mTweetModel.related.image.getUrl(),
							videoViewHolder.mImageViewCover,
							ImageLoaderUtils.USER_AVATER_OPTIONS);
			mFrameLayoutContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserEventAgent.onEvent(StatisticsParamMap.getInstance()
							.getStatisticMap("enter", null,
									mTweetModel.related.get__url(), null));
					Bundle bundle = new Bundle();
					bundle.putString("title", mTweetModel.related.name);
					SchemaManager.getInstance().naviActivity(mContext,
							mTweetModel.related.get__url(), bundle);

				}
			});

			mFrameLayoutContent.addView(videoViewHolder.view);
			break;
		// The body text is replaced with a fixed label, and the post text instead becomes the
		// card's name.
		case 4:
			mTextViewPostContent
					.setTextColor(mContext.getResources().getColor(
							R.color.txt_color_grey));
			mTextViewPostContent.setText(R.string.txt_feed_shared_link);
			mFrameLayoutContent.setVisibility(View.VISIBLE);
			TweetWebViewHolder tweetWebViewHolder = new TweetWebViewHolder();
			tweetWebViewHolder.initView(mContext);
			tweetWebViewHolder.mTextViewName.setText(mTweetModel.text);
			mFrameLayoutContent.addView(tweetWebViewHolder.view);
			mFrameLayoutContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Navigation and the analytics event happen only when the post url starts with
					// the app's own scheme prefix; otherwise the click does nothing.
					if (mTweetModel.get__url() != null
							&& mTweetModel.get__url().startsWith(
									"tv.lorridor://")) {
						UserEventAgent.onEvent(StatisticsParamMap.getInstance()
								.getStatisticMap("enter", null,
										mTweetModel.get__url(), null));
						SchemaManager.getInstance().naviActivity(mContext,
								mTweetModel.get__url(), null);
					}

				}
			});
			break;
		default:
			mFrameLayoutContent.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * The first call uses initLoader and later calls use restartLoader, each time with a new
	 * FeedInfoLoader. The field is assigned first, because onCreatedFeedInfoCallback returns it
	 * when the loader manager asks.
	 */
	@Override
	public void initFeedInfoLoader(String offsetId) {
		if (mFeedInfoLoader == null) {
			mFeedInfoLoader = new FeedInfoLoader(this, mItemId, this);
			getSupportLoaderManager().initLoader(
					LoaderIDConstant.FEED_INFO, null, mFeedInfoLoader);
		} else {
			mFeedInfoLoader = new FeedInfoLoader(this, mItemId, this);
			getSupportLoaderManager().restartLoader(
					LoaderIDConstant.FEED_INFO, null, mFeedInfoLoader);
		}

	}

	/**
	 * Returns the loader stored in the field only for the FEED_INFO id, so the field must already
	 * hold the instance to use.
	 */
	@Override
	public FeedInfoLoader onCreatedFeedInfoCallback(int pID, Bundle pArgs) {
		return (LoaderIDConstant.FEED_INFO == pID) ? mFeedInfoLoader
				: null;
	}

	/**
	 * Only code 0 binds the post; any other code, or null data, just removes the progress dialog
	 * and leaves the header as it was.
	 */
	@Override
	public void onFinishFeedInfo(Loader<BasicResult<TweetModel>> loader,
			BasicResult<TweetModel> data) {
		dismissProgressDialog();
		if (data != null) {
			switch (data.getCode()) {
			case 0:
				mTweetModel = data.getData();
				bindData(data.getData());
				// Comments are requested only after a successful post load, starting again from
				// page 0 each time the post is reloaded.
				mSavedStates.get(R.id.btn_post_comment).mPageNo = 0;
				initFeedCommentListLoader(mSavedStates
						.get(R.id.btn_post_comment).mPageNo);
				break;
			default:
				break;
			}
		}

	}
	/**
	 * Sets the like button's look from isLiked (1 means liked) and shows likeCount, or a label
	 * when the count is zero.
	 */
	private void bindCheerUp() {
		if (mTweetModel.isLiked == 1) {
			mButtonCheer.setBackgroundResource(R.drawable.ic_feed_liked);
			mButtonCheer.setTextColor(mContext.getResources().getColor(
					R.color.main_pink));
		} else {
			mButtonCheer.setBackgroundResource(R.drawable.ic_feed_like);
			mButtonCheer.setTextColor(mContext.getResources().getColor(
					R.color.main_dark));
		}
		if (mTweetModel.likeCount > 0) {
			mButtonCheer.setText(String.valueOf(mTweetModel.likeCount));
		} else {
			mButtonCheer.setText(R.string.txt_feed_cheer);
		}
	}
	/**
	 * Sends a like or unlike request based on the current isLiked. The local count and flag are
	 * flipped only in the response listener, not optimistically, and an empty user id sends the
	 * user to login first.
	 */
	public void cheer() {
		Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {

			@Override
			public void onResponse(BasicResult<String> response) {
				LorriDorLog.i("Code", "Code:" + response.getCode());
				// Codes 0 and 208010 are both handled as a completed toggle: the count moves by
				// one and isLiked flips between 0 and 1.
				switch (response.getCode()) {
				case 0:
				case 208010:
					if (mTweetModel.isLiked == 0) {
						mTweetModel.likeCount = mTweetModel.likeCount + 1;
						mTweetModel.isLiked = 1;
						bindCheerUp();
						break;
					} else if (mTweetModel.isLiked == 1) {
						mTweetModel.likeCount = mTweetModel.likeCount - 1;
						mTweetModel.isLiked = 0;
						bindCheerUp();
						break;
					}
					// any other like state falls through to the message toast
				default:
					Toast.makeText(FeedDetailActivity.this, response.getMsg(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		String userId = Utils.getUserId(this);
		if (userId == null || userId.isEmpty()) {
			jumpToLogin();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("tweetId", mTweetModel.tweetId);
		// When isLiked is neither 0 nor 1, no request is sent at all.
		if (mTweetModel.isLiked == 0) {
			RequestQueue requestQueue = VolleyHelper.getInstance(this)
					.getAPIRequestQueue();
			GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
					Request.Method.POST, "http://api.dance-feed.example/api/v2/tweet/like",
					new TypeToken<BasicResult<String>>() {
					}.getType(), params, listener, null, this);
			requestQueue.add(gsonRequest);
		} else if (mTweetModel.isLiked == 1) {
			RequestQueue requestQueue = VolleyHelper.getInstance(this)
					.getAPIRequestQueue();
			GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
					Request.Method.POST, "http://api.dance-feed.example/api/v2/tweet/unlike",
					new TypeToken<BasicResult<String>>() {
					}.getType(), params, listener, null, this);
			requestQueue.add(gsonRequest);
		}
	}

	/**
	 * Starts a top-level comment by clearing any reply target through replyComment.
	 */
	public void comment() {
		replyComment(null);
	}

	/**
	 * Builds a confirmation dialog; the delete request is sent only from its confirm listener. On
	 * code 0 the listener broadcasts the FEED_DEL action with the tweet id and closes this screen.
	 */
	public void delete() {
		final Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {

			@Override
			public void onResponse(BasicResult<String> response) {
				// confirmDialog is the field, so this dismisses whichever dialog was stored last.
				if (confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
				LorriDorLog.i("Code", "Code:" + response.getCode());
				switch (response.getCode()) {
				case 0:
					Intent intent = new Intent();
					intent.setAction("lorridor.dancing.hzshupin.FEED_DEL");
					intent.putExtra("", mTweetModel.tweetId);
					FeedDetailActivity.this.sendBroadcast(intent);
					FeedDetailActivity.this.finish();
					break;
				default:
					Toast.makeText(FeedDetailActivity.this, response.getMsg(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// Each call replaces confirmDialog, which both this listener and delComment's listener
		// read.
		confirmDialog = new ConfirmDialog(this, mHeaderView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("tweetId", mTweetModel.tweetId);
				RequestQueue requestQueue = VolleyHelper
						.getInstance(FeedDetailActivity.this).getAPIRequestQueue();
				GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
						Request.Method.POST, "http://api.dance-feed.example/api/v2/tweet/delete",
						new TypeToken<BasicResult<String>>() {
						}.getType(), params, listener, null, FeedDetailActivity.this);
				requestQueue.add(gsonRequest);
			}
		});
		confirmDialog.setMessage(getString(R.string.txt_feed_delete_tips));
		confirmDialog.update();
	}

	/**
	 * Requests one page of 15 comments, using the same init-then-restart loader pattern as the
	 * post info loader.
	 */
	@Override
	public void initFeedCommentListLoader(int pageIndex) {
		FeedInfoRequest feedInfoRequest = new FeedInfoRequest();
		feedInfoRequest.setTweetId(mItemId);
		// The offset is the page index times 15, so page 2 asks for items 30 to 44.
		feedInfoRequest.setOffset(pageIndex * 15);
		feedInfoRequest.setLimit(15);
		if (mFeedCommentListLoader == null) {
			mFeedCommentListLoader = new FeedCommentListLoader(this, this,
					feedInfoRequest);
			getSupportLoaderManager().initLoader(
					LoaderIDConstant.FEED_COMMENT_LIST, null,
					mFeedCommentListLoader);
		} else {
			mFeedCommentListLoader = new FeedCommentListLoader(this, this,
					feedInfoRequest);
			getSupportLoaderManager().restartLoader(
					LoaderIDConstant.FEED_COMMENT_LIST, null,
					mFeedCommentListLoader);
		}
	}

	/**
	 * Hands back the stored comment loader only for the FEED_COMMENT_LIST id.
	 */
	@Override
	public FeedCommentListLoader onCreatedFeedCommentListCallback(int pID,
			Bundle pArgs) {
		return (LoaderIDConstant.FEED_COMMENT_LIST == pID) ? mFeedCommentListLoader
				: null;
	}

	/**
	 * Ends the refresh animation and the progress dialog whatever the outcome; a missing result or
	 * missing data is passed on as null.
	 */
	@Override
	public void onFinishFeedCommentList(
			Loader<BasicResult<BasicListModel<SummaryCommentModel>>> loader,
			BasicResult<BasicListModel<SummaryCommentModel>> data) {
		mPullToRefreshListView.onRefreshComplete();
		dismissProgressDialog();
		if (data != null) {
			if (data.getData() != null) {
				bindVideoData(data.getData().getList());
			} else {
				bindVideoData(null);
			}
		} else {
			bindVideoData(null);
		}

	}

	/**
	 * Merges a comment page into the comment tab's state. Page 0 replaces the list and later pages
	 * append, and null data stops further paging. The tab's contents are then pushed to the
	 * adapter.
	 */
	protected void bindVideoData(List data) {
		if (data != null) {
			// Relies on mPageNo having been set before the request; refresh, first load and send
			// all reset it to 0.
			if (mSavedStates.get(R.id.btn_post_comment).mPageNo == 0) {
				mSavedStates.get(R.id.btn_post_comment).objects.clear();
				mSavedStates.get(R.id.btn_post_comment).objects.addAll(data);
			} else {
				mSavedStates
						.get(R.id.btn_post_comment).objects.addAll(
						mSavedStates
								.get(R.id.btn_post_comment).objects
								.size(), data);
			}
			mSavedStates.get(R.id.btn_post_comment).canLoadingMore = true;
			enableMoreView();
		} else {
			disableMoreView();
			mSavedStates.get(R.id.btn_post_comment).canLoadingMore = false;
		}

		// A short page means the end was reached: 15 items keeps paging on, 12 turns it off. An
		// empty but non-null page also turns it off.
		if (data != null && 15 > data.size()) {
			disableMoreView();
			mSavedStates.get(R.id.btn_post_comment).canLoadingMore = false;
		}
		// Always redraws the comment tab, even when the cheer tab is the current one.
		restoreMiddleTabsStates(R.id.btn_post_comment);
	}

	/**
	 * Removes the footer only if it has been created and is still attached, found by its "more"
	 * tag.
	 */
	protected void disableMoreView() {
		if (moreView != null && mActualListView.findViewWithTag("more")!=null) {
			mActualListView.removeFooterView(moreView);
		}
	}

	/**
	 * Adds the footer only while the cheer tab is not current and the list reports exactly one
	 * footer, so repeated calls do not stack footers.
	 */
	protected void enableMoreView() {
		if (currentId != R.id.btn_post_cheer) {
			if (1 == mActualListView.getFooterViewsCount()) {
				moreView = (LinearLayout) View.inflate(this,
						R.layout.view_more, null);
				moreView.setTag("more");
				mActualListView.addFooterView(moreView);
			}
		}
	}
	/**
	 * Stores the reply target and sets the input hint to the reply prefix plus the author's
	 * nickname, or the default hint when there is none. It then focuses the field and toggles the
	 * soft keyboard.
	 */
	@Override
	public void replyComment(SummaryCommentModel summaryCommentModel) {
		this.mSummaryCommentModel = summaryCommentModel;
		if (mSummaryCommentModel != null) {
			mEditTextContent.setHint(getString(R.string.txt_feed_reply)
					+ summaryCommentModel.authorUserNickname);
		} else {
			mEditTextContent.setHint(R.string.hint_feed_say_sth);
		}
		mEditTextContent.requestFocus();
		InputMethodManager imm = (InputMethodManager) mEditTextContent
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Posts the input text as a comment on the loaded post, adding replyTo when a reply target is
	 * set. Nothing happens until the post has loaded.
	 */
	private void sendComment() {
		if (mTweetModel != null) {
			showProgressDialog(R.string.txt_loading);
			Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {

				@Override
				public void onResponse(BasicResult<String> response) {
					dismissProgressDialog();
					switch (response.getCode()) {
					case 0:
						// On success the reply target and input are cleared. Comments reload from
						// page 0 and the post info reloads so the comment counter updates.
						mSummaryCommentModel = null;
						mEditTextContent.clearFocus();
						mEditTextContent.setText("");
						mEditTextContent.setHint("");
						FeedDetailActivity.this.keyBoardCancle();
						Toast.makeText(FeedDetailActivity.this,
								R.string.txt_feed_success, Toast.LENGTH_SHORT)
								.show();
						mSavedStates.get(R.id.btn_post_comment).mPageNo = 0;
						initFeedCommentListLoader(mSavedStates
								.get(R.id.btn_post_comment).mPageNo);
						initFeedInfoLoader(mItemId);
						break;
					// An auth error sends the user to login; other codes show the server message.
					case ResponseCode.AUTH_ERROR:
						jumpToLogin();
						break;
					default:
						Toast.makeText(FeedDetailActivity.this,
								response.getMsg(), Toast.LENGTH_SHORT).show();
						break;
					}
				}
			};
			Map<String, String> params = new HashMap<String, String>();
			params.put("tweetId", mTweetModel.tweetId);
			if (mSummaryCommentModel != null) {
				params.put("replyTo", mSummaryCommentModel.commentId);
			}
			params.put("text", mEditTextContent.getText().toString());
			RequestQueue requestQueue = VolleyHelper.getInstance(this)
					.getAPIRequestQueue();
			GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
					Request.Method.POST, "http://api.dance-feed.example/api/v2/tweet/comment/create",
					new TypeToken<BasicResult<String>>() {
					}.getType(), params, listener, null, this);
			requestQueue.add(gsonRequest);
		}
	}

	/**
	 * Deletes the comment at the given index in the comment tab's objects, after confirmation
	 * through the shared confirmDialog field.
	 */
	@Override
	public void delComment(final int postion) {
		// The comment is read at call time, but on success the removal uses the index; the list
		// must not change between confirm and response.
		final SummaryCommentModel summaryCommentModel = (SummaryCommentModel) mSavedStates.get(R.id.btn_post_comment).objects
				.get(postion);
		final Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {

			@Override
			public void onResponse(BasicResult<String> response) {
				if (confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
				LorriDorLog.i("Code", "Code:" + response.getCode());
				switch (response.getCode()) {
				case 0:
					// Removes the comment only locally and redraws, without reloading the page or
					// changing commentCount.
					mSavedStates.get(R.id.btn_post_comment).objects
							.remove(postion);
					restoreMiddleTabsStates(R.id.btn_post_comment);
					break;
				default:
					Toast.makeText(FeedDetailActivity.this, response.getMsg(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		confirmDialog = new ConfirmDialog(this, mHeaderView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("commentId", summaryCommentModel.commentId);
				RequestQueue requestQueue = VolleyHelper
						.getInstance(FeedDetailActivity.this).getAPIRequestQueue();
				GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
						Request.Method.POST, "http://api.dance-feed.example/api/v2/tweet/comment/delete",
						new TypeToken<BasicResult<String>>() {
						}.getType(), params, listener, null, FeedDetailActivity.this);
				requestQueue.add(gsonRequest);
			}
		});
		confirmDialog.setMessage(getString(R.string.txt_feed_delete_tips));
		confirmDialog.update();
	}

	/**
	 * Page-start and resume calls are paired with page-end and pause in onPause, both under
	 * ANALYTICS_TAG.
	 */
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

	/**
	 * Records an "app.exit" event whenever this screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap(
				"app.exit", null, null, null));
	}


	/**
	 * Per-tab list state kept in mSavedStates under the tab button's id. mPageNo is the last
	 * requested page, canLoadingMore gates the next page request, and objects holds every item
	 * loaded so far.
	 */
	private static class SavedState {
		private int mPageNo = 0;
		private boolean canLoadingMore = false;
		private int position = -1;
		private int viewTop = 0;
		private List<Object> objects = new ArrayList<Object>();
		private int loadState = LOAD_STATE_IDLE;
	}

	private static final int LOAD_STATE_IDLE = 0;

	/**
	 * The tab currently shown; it starts on comments and changes only when a tab button is
	 * clicked.
	 */
	private int currentId = R.id.btn_post_comment;


	private ScrollDetector mScrollDetector;
	/**
	 * Keyed by the cheer and comment button ids and filled once by initMiddleTabsStates; a get on
	 * any other id returns null.
	 */
	private SparseArray<SavedState> mSavedStates;

	@Override
	public void onFirstItemScroll(View itemView) {
	}

	/**
	 * Only the comment tab pages. canLoadingMore is set false right after the request, so repeated
	 * end-of-list events cannot send duplicate pages before bindVideoData runs.
	 */
	@Override
	public void onLastItemVisible() {
		switch (currentId) {
		case R.id.btn_post_comment:
			if (mSavedStates.get(R.id.btn_post_comment).canLoadingMore) {
				mSavedStates.get(R.id.btn_post_comment).mPageNo = mSavedStates
						.get(R.id.btn_post_comment).mPageNo + 1;
				initFeedCommentListLoader(mSavedStates
						.get(R.id.btn_post_comment).mPageNo);
				mSavedStates.get(R.id.btn_post_comment).canLoadingMore = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Creates a fresh, empty SavedState for each of the two tabs, replacing any earlier map.
	 */
	private void initMiddleTabsStates() {
		mSavedStates = new SparseArray<SavedState>();
		int[] ids = { R.id.btn_post_cheer, R.id.btn_post_comment };

		for (int id : ids) {
			mSavedStates.put(id, new SavedState());
		}
	}

	/**
	 * Pushes a tab's saved items into the single shared adapter and shows or hides the more-footer
	 * from its canLoadingMore flag.
	 */
	private void restoreMiddleTabsStates(int id) {
		SavedState state = mSavedStates.get(id);

		// Turning auto-notify off lets clear and addAll finish with a single notifyDataSetChanged
		// instead of a refresh per step.
		mAdapter.setNotifyOnChange(false);
		mAdapter.clear();
		mAdapter.addAll(state.objects);
		mAdapter.notifyDataSetChanged();
		if (state.canLoadingMore) {
			enableMoreView();
		} else {
			disableMoreView();
		}
	}

	/**
	 * Records the first visible position and that child's top offset relative to the list's top
	 * padding.
	 */
	private void saveMiddleTabsStates(int id) {
		int viewTop = 0;
		SavedState state = mSavedStates.get(id);
		View child = mActualListView.getChildAt(0);

		if (child != null) {
			viewTop = child.getTop() - mActualListView.getPaddingTop();
		}

		state.position = mActualListView.getFirstVisiblePosition();
		state.viewTop = viewTop;
	}

	/**
	 * Places the state at the first row after the headers, with no offset.
	 */
	private void setPinnedSavedState(SavedState state) {
		state.position = mActualListView.getHeaderViewsCount();
		state.viewTop = 0;
	}

	/**
	 * Loads the post's likers with the same init-then-restart pattern; pull-to-refresh on the
	 * cheer tab calls it again.
	 */
	@Override
	public void initLikeListListLoader() {
		if (mLikeListLoader == null) {
			mLikeListLoader = new LikeListLoader(this, this, mItemId);
			getSupportLoaderManager().initLoader(
					LoaderIDConstant.FEED_LIKE_LIST, null, mLikeListLoader);
		} else {
			mLikeListLoader = new LikeListLoader(this, this, mItemId);
			getSupportLoaderManager().restartLoader(
					LoaderIDConstant.FEED_LIKE_LIST, null, mLikeListLoader);
		}
	}

	/**
	 * Hands back the stored like-list loader only for the FEED_LIKE_LIST id.
	 */
	@Override
	public LikeListLoader onCreatedLikeListList(int pID, Bundle pArgs) {
		return (pID == LoaderIDConstant.FEED_LIKE_LIST) ? mLikeListLoader
				: null;
	}

	/**
	 * Like onFinishFeedCommentList, it always ends the refresh and progress UI; a missing result
	 * or missing data reaches bindCheer as null.
	 */
	@Override
	public void onFinishLikeListList(
			Loader<BasicResult<BasicListModel<SummaryModel>>> loader,
			BasicResult<BasicListModel<SummaryModel>> data) {
		mPullToRefreshListView.onRefreshComplete();
		dismissProgressDialog();
		if (data != null) {
			if (data.getData() != null) {
				bindCheer(data.getData().getList());
			} else {
				bindCheer(null);
			}
		} else {
			bindCheer(null);
		}

	}

	/**
	 * Stores likers in the cheer tab's state only, without touching the adapter. The cheer page
	 * number is only ever 0 in this code, so each load replaces the list, and null leaves it
	 * unchanged.
	 */
	private void bindCheer(List<SummaryModel> data) {
		if (data != null) {
			if (mSavedStates.get(R.id.btn_post_cheer).mPageNo == 0) {
				mSavedStates.get(R.id.btn_post_cheer).objects.clear();
				mSavedStates.get(R.id.btn_post_cheer).objects.addAll(data);
			} else {
				mSavedStates
						.get(R.id.btn_post_cheer).objects.addAll(
						mSavedStates
								.get(R.id.btn_post_cheer).objects
								.size(), data);
			}
		}
	}

	/**
	 * Card for type-4 posts: inflates item_feed_web and sizes its cover to a cover_width square;
	 * bindData fills only the name text.
	 */
	class TweetWebViewHolder {
		public View view;
		public ImageView mImageViewCover;
		public TextView mTextViewName;

		public TweetWebViewHolder() {
		}

		public void initView(Context context) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_feed_web, null);
			mImageViewCover = (ImageView) view
					.findViewById(R.id.iv_video_cover);
			ViewGroup.LayoutParams layoutParams = mImageViewCover.getLayoutParams();
			layoutParams.width = cover_width;
			layoutParams.height = cover_width;
			mImageViewCover.setLayoutParams(layoutParams);
			mTextViewName = (TextView) view.findViewById(R.id.tv_video_name);
		}
	}

	/**
	 * Card for type-2 and type-3 posts. The cover is a cover_width square, and the stored type
	 * decides whether the tag image or a drawable beside the name marks the item.
	 */
	class VideoViewHolder {
		public View view;
		public ImageView mImageViewCover;
		public ImageView mImageViewVideoTag;
		public TextView mTextViewName;
		public TextView mTextViewDesc;
		public int type;

		public VideoViewHolder(int type) {
			this.type = type;
		}

		public void initView(Context context) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_feed_video, null);
			mImageViewCover = (ImageView) view
					.findViewById(R.id.iv_video_cover);
			ViewGroup.LayoutParams layoutParams = mImageViewCover.getLayoutParams();
			layoutParams.width = cover_width;
			layoutParams.height = cover_width;
			mImageViewCover.setLayoutParams(layoutParams);
			mImageViewVideoTag = (ImageView) view
					.findViewById(R.id.iv_video_tag);
			mTextViewName = (TextView) view.findViewById(R.id.tv_video_name);
			mTextViewDesc = (TextView) view.findViewById(R.id.tv_video_desc);
			// Type 2 shows the tag image and clears the name's drawables; type 3 hides the tag
			// image and puts ic_ablum_tag left of the name with default_padding spacing. Any other
			// type leaves the layout as inflated.
			switch (type) {
			case 2:
				mImageViewVideoTag.setVisibility(View.VISIBLE);
				mTextViewName.setCompoundDrawables(null, null, null, null);
				mTextViewName.setCompoundDrawablePadding(0);
				break;
			case 3:
				mImageViewVideoTag.setVisibility(View.GONE);
				mTextViewName
						.setCompoundDrawablePadding(mContext.getResources()
								.getDimensionPixelSize(
										R.dimen.default_padding));
				mTextViewName.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_ablum_tag, 0, 0, 0);
				break;
			default:
				break;
			}

		}
	}
}
