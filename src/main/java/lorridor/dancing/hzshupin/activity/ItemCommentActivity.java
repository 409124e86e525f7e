/*
 * Shows the comment thread of one item in a pull-to-refresh list and lets the user post, reply to
 * and delete comments; the item id comes from the "id" query parameter of the launching intent's
 * data URI. Comments arrive 15 per page through ItemCommentListLoader. initItemCommentListLoader
 * records the page in mPageNo and starts or restarts the loader, and
 * onFinishItemCommentListCallBack hands the list to bindVideoData, which replaces the shared list
 * on page 0 and appends on later pages. Posting and deleting are Volley POST requests, and a
 * successful post reloads page 0. mSummaryCommentModel holds the comment being replied to:
 * replyComment sets it and a successful post clears it.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.TweetCommentListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.constants.ResponseCode;
import lorridor.dancing.hzshupin.loader.ItemCommentListLoader;
import lorridor.dancing.hzshupin.model.BasicListModel;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryCommentModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.request.ItemCommentListRequest;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.FaceView;
import lorridor.dancing.hzshupin.view.dialog.ConfirmDialog;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_feed_detail)
public class ItemCommentActivity extends BaseActivity implements ItemCommentListLoader.ItemCommentListCallbackListener, TweetCommentListAdapter.ReplyCommentListener {
    protected final static String ANALYTICS_TAG = "ItemCommentActivity";

    @InjectView(R.id.listview_content)
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * The ListView inside the pull-to-refresh wrapper; the adapter, the "more" footer and the
     * scroll selection all go through this view rather than the wrapper.
     */
    private ListView mActualListView;

    private ItemCommentListLoader mItemCommentListLoader;

    /**
     * Side length in pixels of the square cover in VideoViewHolder, set in onCreate.
     */
    private int cover_width = 0;
    private String mItemId;
    private TweetCommentListAdapter mAdapter;
    /**
     * The same list object is handed to the adapter in initView, and bindVideoData and delComment
     * change it in place before notifying. Assigning a new list after the adapter is built would
     * leave the adapter showing the old one.
     */
    private List<SummaryCommentModel> mSummaryCommentModels;

    protected LinearLayout moreView;
    /**
     * Zero-based page index; page n asks the server for offset n * 15. bindVideoData reads it to
     * choose between replacing and appending, so it must hold the requested page before the loader
     * delivers.
     */
    private int mPageNo = 0;
    /**
     * Gate for end-of-list paging. enableMoreView sets it; it is cleared when a page request
     * starts, when a page comes back short and when loading fails. This keeps scrolling to at most
     * one page request at a time.
     */
    private boolean canLoadingMore = false;

    @InjectView(R.id.et_content)
    private EditText mEditTextContent;

    @InjectView(R.id.btn_post_send)
    private Button mButtonReply;

    @InjectView(R.id.emoji_layout_reply)
    private FaceView mFaceView;

    /**
     * Comment being replied to, or null for a top-level comment; sendComment sends its commentId
     * as "replyTo".
     */
    private SummaryCommentModel mSummaryCommentModel;
    /**
     * Holds the dialog most recently built by delete or delComment; the response listeners dismiss
     * whichever dialog this field holds when the response arrives.
     */
    ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, a 1080-pixel-wide screen gives (int) (1080 * 0.177) = (int) 191.16 = 191
        // pixels.
        cover_width = (int) (Utils.getScreenWidthPixels(mContext) * 0.177f);
        intent = getIntent();
        // getData() is dereferenced directly, so the activity expects to be started with a data
        // URI.
        mItemId = intent.getData().getQueryParameter("id");
        initView();
        // The boolean extra "tv.lorridor.data" opens the input box with the keyboard right away, as
        // a top-level comment rather than a reply.
        if (intent.getExtras() != null && intent.getExtras().getBoolean("tv.lorridor.data", false)) {
            comment();
        }
        // The dialog is shown after initView has already started the page 0 load;
        // onFinishItemCommentListCallBack dismisses it.
        showProgressDialog(R.string.txt_loading);

    }

    private int mIndex = 0;

    /**
     * Wires the refresh and end-of-list listeners, builds the adapter over the shared list and
     * starts loading page 0.
     */
    private void initView() {
        setTitle(R.string.title_comment_detail);
        mPullToRefreshListView.setPadding(0, 0, 0, 0);
        mPullToRefreshListView.setMinimumHeight(Utils.getScreenHeightPixels(this));
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to page 0 makes bindVideoData replace the list rather than append the
                // fresh first page after the old rows.
                mPageNo = 0;
                initItemCommentListLoader(mPageNo);
            }
        });

        // Add an end-of-list listener
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // The flag is cleared right after the request starts, so repeated last-item
                // callbacks during the load do not request further pages; enableMoreView sets it
                // again once a full page arrives.
                if (canLoadingMore) {
                    mPageNo++;
                    initItemCommentListLoader(mPageNo);
                    canLoadingMore = false;
                }
            }
        });

        mActualListView = mPullToRefreshListView.getRefreshableView();
        mActualListView.setItemsCanFocus(false);
        registerForContextMenu(mActualListView);
        if (mSummaryCommentModels == null) {
            mSummaryCommentModels = new ArrayList<SummaryCommentModel>();
        }
        // Passing this as the ReplyCommentListener routes row actions from the adapter to
        // replyComment and delComment here.
        mAdapter = new TweetCommentListAdapter(this, currentSchema, mSummaryCommentModels, R.layout.item_feed_comment, this);
        mActualListView.setAdapter(mAdapter);
        mButtonReply.setOnClickListener(this);
        initItemCommentListLoader(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_post_comment:
                if (mItemId != null) {
                    comment();
                }
                break;
            case R.id.btn_post_send:
                sendComment();
                break;

            default:
                break;
        }
    }

    /**
     * Passing null to replyComment clears any reply target, so the next send is a top-level
     * comment.
     */
    public void comment() {
        replyComment(null);
    }

    /**
     * Builds a confirmation dialog whose confirm action posts the delete request with "itemId". On
     * code 0 the activity finishes; any other code shows the server message.
     */
    public void delete() {
        final Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {

            @Override
            public void onResponse(BasicResult<String> response) {
                // The dialog is dismissed before the code is examined, so it closes on success and
                // on failure alike.
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                LorriDorLog.i("Code", "Code:" + response.getCode());
                switch (response.getCode()) {
                    case 0:
                        finish();
                        break;
                    default:
                        Toast.makeText(ItemCommentActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("itemId", mItemId);
                RequestQueue requestQueue = VolleyHelper.getInstance(ItemCommentActivity.this).getAPIRequestQueue();
                Type type = new TypeToken<BasicResult<String>>() {
                }.getType();
                GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                        Request.Method.POST, "http://api.example/api/v2/item/comment/delete", type,
                        params, listener, null, ItemCommentActivity.this);
                requestQueue.add(gsonRequest);
            }
        };

        confirmDialog = new ConfirmDialog(this, mActualListView, onClickListener);
        confirmDialog.setMessage(getString(R.string.txt_feed_delete_tips));
        confirmDialog.update();
    }

    @Override
    public void initItemCommentListLoader(int offset) {
        mPageNo = offset;
        ItemCommentListRequest itemCommentListRequest = new ItemCommentListRequest();

        itemCommentListRequest.setItemId(mItemId);
        itemCommentListRequest.setOffset(offset * 15);
        itemCommentListRequest.setLimit(15);

        if (mItemCommentListLoader == null) {
            mItemCommentListLoader = new ItemCommentListLoader(this, this, itemCommentListRequest);
            getSupportLoaderManager().initLoader(LoaderIDConstant.ITEM_COMMENT_LIST, null, mItemCommentListLoader);
        } else {
            mItemCommentListLoader = new ItemCommentListLoader(this, this, itemCommentListRequest);
            getSupportLoaderManager().restartLoader(LoaderIDConstant.ITEM_COMMENT_LIST, null, mItemCommentListLoader);
        }
    }

    @Override
    public ItemCommentListLoader onCreatedItemCommentListCallback(int id, Bundle args) {
        // Only loader id ITEM_COMMENT_LIST is served; this must match the id used in
        // initItemCommentListLoader.
        return id == LoaderIDConstant.ITEM_COMMENT_LIST ? mItemCommentListLoader : null;
    }

    @Override
    public void onFinishItemCommentListCallBack(Loader<BasicResult<BasicListModel<SummaryCommentModel>>> loader, BasicResult<BasicListModel<SummaryCommentModel>> data) {
        // Refresh animation and progress dialog are stopped whatever the outcome. A null result or
        // a null payload turns paging off.
        mPullToRefreshListView.onRefreshComplete();
        dismissProgressDialog();
        if (data != null) {
            if (data.getData() != null) {
                bindVideoData(data.getData().getList());
            } else {
                disableMoreView();
            }
        } else {
            disableMoreView();
        }
    }

    /**
     * Merges one page into the shared list. For example, page 0 with 15 rows replaces the list and
     * enables paging. A later page with 7 rows is appended, and because 7 < 15 paging is switched
     * off again. An empty page also counts as short, and a null list only disables paging. The
     * adapter is notified in every case.
     */
    protected void bindVideoData(List<SummaryCommentModel> data) {
        if (data != null) {
            if (mPageNo == 0) {
                mSummaryCommentModels.clear();
                mSummaryCommentModels.addAll(data);
            } else {
                mSummaryCommentModels.addAll(mSummaryCommentModels.size(), data);
            }
            enableMoreView();
        } else {
            disableMoreView();
        }
        if (data != null && 15 > data.size()) {
            canLoadingMore = false;
            disableMoreView();
        }
        mAdapter.notifyDataSetChanged();
    }

    protected void enableMoreView() {
        // The footer is added only while exactly one footer is present. A second call with the
        // "more" footer already attached sees two and adds nothing.
        if (1 == mActualListView.getFooterViewsCount()) {
            moreView = (LinearLayout) View.inflate(this, R.layout.view_more, null);
            moreView.setTag("more");
            mActualListView.addFooterView(moreView);
        }
        canLoadingMore = true;
    }

    protected void disableMoreView() {
        // The footer is removed only when it exists and is actually attached, which is found
        // through its "more" tag.
        if (moreView != null && mActualListView.findViewWithTag("more") != null) {
            mActualListView.removeFooterView(moreView);
        }
        canLoadingMore = false;
    }

    /**
     * Builds a row from item_feed_video with a square cover of cover_width pixels. Type 2 shows
     * the video tag and clears the name's drawables, type 3 hides the tag and puts the album
     * drawable left of the name, and other types keep the layout defaults.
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_feed_video, null);
            mImageViewCover = (ImageView) view.findViewById(R.id.iv_video_cover);
            ViewGroup.LayoutParams layoutParams = mImageViewCover.getLayoutParams();
            layoutParams.width = cover_width;
            layoutParams.height = cover_width;
            mImageViewCover.setLayoutParams(layoutParams);
            mImageViewVideoTag = (ImageView) view.findViewById(R.id.iv_video_tag);
            mTextViewName = (TextView) view.findViewById(R.id.tv_video_name);
            mTextViewDesc = (TextView) view.findViewById(R.id.tv_video_desc);

            switch (type) {
                case 2:
                    mImageViewVideoTag.setVisibility(View.VISIBLE);
                    mTextViewName.setCompoundDrawables(null, null, null, null);
                    mTextViewName.setCompoundDrawablePadding(0);
                    break;
                case 3:
                    mImageViewVideoTag.setVisibility(View.GONE);
                    mTextViewName.setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.default_padding));
                    // 显示合辑标识
                    mTextViewName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ablum_tag, 0, 0, 0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void replyComment(SummaryCommentModel summaryCommentModel) {
        mSummaryCommentModel = summaryCommentModel;
        if (summaryCommentModel != null) {
            mEditTextContent.setHint(getString(R.string.txt_feed_reply) + summaryCommentModel.authorUserNickname);
        } else {
            mEditTextContent.setHint(R.string.hint_feed_say_sth);
        }
        mEditTextContent.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, 2);
    }

    /**
     * Sends itemId, the optional replyTo and the current text of the input box. On code 0 it
     * clears the reply target, input text, hint and keyboard, then reloads page 0. An auth error
     * opens the login screen; any other code shows the server message.
     */
    private void sendComment() {
        showProgressDialog(R.string.txt_loading);
        Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
            @Override
            public void onResponse(BasicResult<String> response) {
                dismissProgressDialog();
                switch (response.getCode()) {
                    case 0:
                        mSummaryCommentModel = null;
                        mEditTextContent.clearFocus();
                        mEditTextContent.setText("");
                        mEditTextContent.setHint("");
                        keyBoardCancle();
                        Toast.makeText(ItemCommentActivity.this, R.string.txt_feed_success, Toast.LENGTH_SHORT).show();
                        // Reloads page 0, which replaces the list.
                        initItemCommentListLoader(0);
                        // The list is scrolled to the last row 200 ms later, using whatever row
                        // count the adapter holds at that moment.
                        mActualListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mActualListView.setSelection(mAdapter.getCount() - 1);
                            }
                        }, 200);
                        break;
                    case ResponseCode.AUTH_ERROR:
                        jumpToLogin();
                        break;
                    default:
                        Toast.makeText(ItemCommentActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("itemId", mItemId);
        if (mSummaryCommentModel != null) {
            params.put("replyTo", mSummaryCommentModel.commentId);
        }

        params.put("text", mEditTextContent.getText().toString());
        RequestQueue requestQueue = VolleyHelper.getInstance(this).getAPIRequestQueue();
        Type type = new TypeToken<BasicResult<String>>() {
        }.getType();
        GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(Request.Method.POST, "http://api.example/api/v2/item/comment/create", type, params, listener, null, this);
        requestQueue.add(gsonRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for analytics starts here and ends in onPause under the same tag, so the two
        // calls stay paired.
        MobclickAgent.onPageStart(ANALYTICS_TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void delComment(final int postion) {
        final SummaryCommentModel summaryCommentModel = mSummaryCommentModels.get(postion);
        final Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {

            @Override
            public void onResponse(BasicResult<String> response) {
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                LorriDorLog.i("Code", "Code:" + response.getCode());
                switch (response.getCode()) {
                    case 0:
                        mSummaryCommentModels.remove(postion);
                        mAdapter.notifyDataSetChanged();
                        break;
                    default:
                        Toast.makeText(ItemCommentActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<String, String>();
                // The comment delete goes to the item comment endpoint, and it sends only the
                // comment id.
                params.put("commentId", summaryCommentModel.commentId);
                RequestQueue requestQueue = VolleyHelper.getInstance(ItemCommentActivity.this).getAPIRequestQueue();
                Type type = new TypeToken<BasicResult<String>>() {
                }.getType();
                GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<BasicResult<String>>(
                        Request.Method.POST, "http://api.example/api/v2/item/comment/delete", type,
                        params, listener, null, ItemCommentActivity.this);
                requestQueue.add(gsonRequest);
            }
        };

        confirmDialog = new ConfirmDialog(this, mActualListView, onClickListener);
        confirmDialog.setMessage(getString(R.string.txt_feed_delete_tips));
        confirmDialog.update();

    }
}
