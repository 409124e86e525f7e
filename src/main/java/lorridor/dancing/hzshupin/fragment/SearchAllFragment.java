/*
 * Runs a keyword search through a loader and shows the result as up to four stacked sections
 * (users, teams, albums, videos) inside one scrolling linear layout. The host sets the keywords,
 * and optionally a query listener, before the view is created. onViewCreated then starts or
 * restarts the loader, whose callback stores the returned model and calls refreshData. refreshData
 * builds the four section views on first use, shows the blank view when all four lists are empty,
 * and rebuilds every section's rows from scratch. A section with three or more entries shows a
 * button that asks the listener to switch to a search of that single kind. User and team rows also
 * carry a follow button that posts a request and flips the local subscription state straight away.
 */
package lorridor.dancing.hzshupin.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.impl.StartQueryListener;
import lorridor.dancing.hzshupin.adapter.AlbumListAdapter;
import lorridor.dancing.hzshupin.adapter.DancingListAdapter;
import lorridor.dancing.hzshupin.adapter.TeamListAdapter;
import lorridor.dancing.hzshupin.adapter.UserListAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.SearchQueryLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SearchQueryModel;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.request.SearchRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;

public class SearchAllFragment extends BaseFragment {

    /**
     * Inflated root that holds both the blank view and the scrolling section container.
     */
    private View rootView;
    /**
     * Model from the last load that returned code 0 with non-null data; refreshData reads its four
     * lists.
     */
    private SearchQueryModel mSearchQueryModel;
    /**
     * Stays null until the first refreshData, which uses that null to decide when to build the
     * section views.
     */
    private LinearLayout mScrollLinearLayout;
    /**
     * Row containers for the four sections. Each bind call fetches them again from its section
     * view before clearing and refilling them.
     */
    private LinearLayout searchUserContent;
    private LinearLayout searchItemContent;
    private LinearLayout searchTeamContent;
    private LinearLayout searchAlbumContent;
    /**
     * The four section headers and bodies, all inflated from one layout and told apart only by the
     * title set on each bind.
     */
    private View searchItemView;
    private View searchUserView;
    private View searchTeamView;
    private View searchAlbumView;
    /**
     * Blank-result view: hidden at creation, shown when a successful load has no data or four
     * empty lists.
     */
    private View mEmptyView;
    /**
     * May stay null. Every "more" click checks it, so without a listener those buttons do nothing.
     */
    private StartQueryListener mStartQueryListener;
    /**
     * Built fresh before each init or restart call, because onCreateLoader hands back whatever
     * this field holds at that moment.
     */
    private SearchQueryLoader mSearchQueryLoader;
    private String mKeywords;
    /**
     * Created once and reused; initSearchAllLoader overwrites all four of its fields on every
     * search.
     */
    private SearchRequest mSearchRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The progress dialog opened here is closed only in onLoadFinished, so it stays up until a
     * load result arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_all, container, false);
        mEmptyView = rootView.findViewById(R.id.rlyt_blank);
        mEmptyView.setVisibility(View.GONE);
        showProgressDialog(R.string.txt_loading);
        return rootView;
    }

    /**
     * Built lazily from refreshData, so the sections exist only once a result is in. The order of
     * addView calls sets the on-screen order: users, teams, albums, videos.
     */
    private void initView(){
        mScrollLinearLayout = (LinearLayout) rootView.findViewById(R.id.search_all_linearlayout);
        searchUserView = View.inflate(mActivity, R.layout.view_video_top, null);
        searchTeamView = View.inflate(mActivity, R.layout.view_video_top, null);
        searchAlbumView = View.inflate(mActivity, R.layout.view_video_top, null);
        searchItemView = View.inflate(mActivity, R.layout.view_video_top, null);
        mScrollLinearLayout.addView(searchUserView);
        mScrollLinearLayout.addView(searchTeamView);
        mScrollLinearLayout.addView(searchAlbumView);
        mScrollLinearLayout.addView(searchItemView);
    }

    /**
     * The search starts only once the view exists, so the load callback can already reach
     * mEmptyView and rootView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSearchAllLoader();
    }

    /**
     * Receives the section codes used by the "more" buttons: 1 videos, 2 teams, 3 users, 4 albums.
     */
    public void setStartQueryListener(StartQueryListener listener){
        mStartQueryListener = listener;
    }

    /**
     * Only stores the value. It takes effect when initSearchAllLoader next runs, from
     * onViewCreated or from a direct call.
     */
    public void setKeywords(String keywords){
        this.mKeywords = keywords;
    }

    /**
     * Returns without searching when the fragment has no activity or the keywords are null or
     * empty. In that case the progress dialog opened in onCreateView stays up.
     */
    public void initSearchAllLoader(){

        if (mActivity == null || mKeywords == null || mKeywords.isEmpty()) {
            return;
        }
        if (mSearchRequest == null) {
            mSearchRequest = new SearchRequest();
        }
        // Each search resets the request to offset 0 with a limit of 150 and type 0, so only the
        // keyword carries over from the caller.
        mSearchRequest.setType(0);
        mSearchRequest.setKeyword(mKeywords);
        mSearchRequest.setOffset(0);
        mSearchRequest.setLimit(150);

        // On the first call initLoader is used; LoaderManager reuses a loader already registered
        // under this id and calls onCreateLoader only if none exists. Later calls use
        // restartLoader, which always calls onCreateLoader again, so the new loader with the new
        // keyword replaces the old one.
        if (mSearchQueryLoader == null){
            mSearchQueryLoader = new SearchQueryLoader(mActivity, mSearchRequest);
            getLoaderManager().initLoader(LoaderIDConstant.SEARCH_QUERY_LIST, null, loaderCallbacks);
        }else{
            mSearchQueryLoader = new SearchQueryLoader(mActivity, mSearchRequest);
            getLoaderManager().restartLoader(LoaderIDConstant.SEARCH_QUERY_LIST, null, loaderCallbacks);
        }
    }

    /**
     * Shared by both the init and restart paths. Results arrive here and are passed on to
     * refreshData.
     */
    LoaderManager.LoaderCallbacks<BasicResult<SearchQueryModel>> loaderCallbacks = new LoaderManager.LoaderCallbacks<BasicResult<SearchQueryModel>>() {
        @Override
        public Loader<BasicResult<SearchQueryModel>> onCreateLoader(int id, Bundle args) {
            // Hands out the loader prepared in initSearchAllLoader rather than building one, so
            // that field must be set before the LoaderManager call.
            return id == LoaderIDConstant.SEARCH_QUERY_LIST ? mSearchQueryLoader : null;
        }

        @Override
        public void onLoadFinished(Loader<BasicResult<SearchQueryModel>> loader, BasicResult<SearchQueryModel> data) {
            dismissProgressDialog();
            if (data != null) {
                switch (data.getCode()) {
                    case 0:
                        if (data.getData() != null) {
                            mSearchQueryModel = data.getData();
                            refreshData();
                        } else {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // This branch runs only when data is null, so the value passed on is -1.
                handleCode(data != null ? data.getCode() : -1);
            }
        }

        @Override
        public void onLoaderReset(Loader<BasicResult<SearchQueryModel>> loader) {

        }
    };

    /**
     * Example: with lists sized 0, 0, 2 and 0 the total is 2, so the blank view is hidden. The
     * album section is then shown and the other three are set to GONE by their own list methods.
     */
    private void refreshData(){
        if(mScrollLinearLayout == null){
            initView();
        }
        if(mSearchQueryModel.userList.size() + mSearchQueryModel.teamList.size() +
            mSearchQueryModel.albumList.size() + mSearchQueryModel.itemList.size() == 0){
            mEmptyView.setVisibility(View.VISIBLE);
        }else{
            mEmptyView.setVisibility(View.GONE);
        }
        // All four sections are rebound on every refresh, so rows from an earlier search are
        // cleared even when a list is now empty.
        searchUserList(mSearchQueryModel.userList);
        searchTeamList(mSearchQueryModel.teamList);
        searchAlbumList(mSearchQueryModel.albumList);
        searchItemList(mSearchQueryModel.itemList);
    }

    /**
     * Clearing the rows first keeps a repeat search from stacking rows onto the previous ones. A
     * null or empty list hides the whole section, title included.
     */
    private void searchUserList(List<SummaryModel> list){
        searchUserContent = (LinearLayout) searchUserView.findViewById(R.id.llyt_video_content_top);
        searchUserContent.removeAllViews();
        ((TextView)searchUserView.findViewById(R.id.tv_content_title)).setText(R.string.txt_search_user_title);
        if(list != null && list.size() > 0){
            searchUserView.setVisibility(View.VISIBLE);
            searchUserContentBindData(list);
        }else{
            searchUserView.setVisibility(View.GONE);
        }
    }

    /**
     * Every entry in the list gets a row, not just the first three. Example: with 2 users the
     * "more" button is hidden; with 3 it appears and a tap sends code 3 to the listener.
     */
    private void searchUserContentBindData(List<SummaryModel> list){
        if(list.size() >= 3){
            searchUserView.findViewById(R.id.btn_check_more).setVisibility(View.VISIBLE);
            searchUserView.findViewById(R.id.btn_check_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mStartQueryListener != null){
                        mStartQueryListener.NaviSearchType(3);
                    }
                }
            });
        }else{
            searchUserView.findViewById(R.id.btn_check_more).setVisibility(View.GONE);
        }

        UserListAdapter.ItemHolder itemHolder = null;
        SummaryModel itemModel = null;
        LinearLayout mTeamExpertLayout = null;
        // Each pass inflates a new row layout and a new holder, so no view is shared between
        // entries.
        for (int i = 0; i < list.size(); ++i) {
            itemHolder = new UserListAdapter.ItemHolder(mActivity);
            itemModel = list.get(i);
            mTeamExpertLayout = (LinearLayout) View.inflate(mActivity, R.layout.item_teamexpert_listview, null);
            itemHolder.initView(mTeamExpertLayout);

            itemHolder.mTextViewTitle.setText(itemModel.name);
            itemHolder.mTextViewLocation.setText(itemModel.desc);
            itemHolder.mTextViewVideoNum.setText(String.format(mActivity.getString(R.string.txt_video_count),itemModel.itemCount));
            itemHolder.mTextViewFansNum.setText(String.format(mActivity.getString(R.string.txt_fans_count),itemModel.followedCount));
            // Only userType "1" shows the badge; every other value hides it. A null userType would
            // throw here.
            if(itemModel.userType.equals("1")){
                itemHolder.mImageViewVip.setVisibility(View.VISIBLE);
            }else{
                itemHolder.mImageViewVip.setVisibility(View.GONE);
            }
            if(Utils.getUserId(mActivity).equals(itemModel.id)){//自己的用户信息，不让follow自己
                // INVISIBLE rather than GONE keeps the button's space, so the user's own row lines
                // up with the others.
                itemHolder.mButtonFollowState.setVisibility(View.INVISIBLE);
            }else{
                itemHolder.mButtonFollowState.setVisibility(View.VISIBLE);
            }

            // Only states 0 and 1 set a background; any other value leaves the one from the
            // layout.
            if(itemModel.isSubscribed == 0){
                itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_unfollow_big);
            }else if(itemModel.isSubscribed == 1){
                itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
            }

            final SummaryModel finalItemModel = itemModel;
            // Two click targets per row: the inner content navigates by the entry's url with no
            // extras, and the whole row passes the name as "title".
            itemHolder.itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemaManager.getInstance().naviActivity(mActivity, finalItemModel.get__url(), null);
                }
            });
            // Binds the follow button to this entry's model object, so later state flips change
            // the model held in mSearchQueryModel.
            setUserFollowButtonClickListener(itemHolder, itemModel);
            // Cover images load asynchronously into each row's image view using the shared
            // list-icon display options.
            ImageLoader.getInstance().displayImage(itemModel.image.getUrl(), itemHolder.mImageViewCover, ImageLoaderUtils.LIST_ICON_OPTIONS);

            searchUserContent.addView(mTeamExpertLayout);
            final SummaryModel finalItemModel1 = itemModel;
            mTeamExpertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", finalItemModel1.name);
                    SchemaManager.getInstance().naviActivity(mActivity, finalItemModel1.get__url(), bundle);
                }
            });
        }
    }

    /**
     * The request params are fixed once, when the row is bound, from the entry's type: 3 sends
     * userId, 4 sends teamId, and any other type sends an empty map. The same params map and
     * response listener serve every tap on this button.
     */
    private void setUserFollowButtonClickListener(final UserListAdapter.ItemHolder itemHolder, final SummaryModel summaryModel){
        // Reads summaryModel when the response arrives, so it reflects the state already flipped
        // by the click, not the state at send time.
        final Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
            @Override
            public void onResponse(BasicResult<String> response) {
                LorriDorLog.i("Code", "Code:" + response.getCode());
                // On code 0 the local state, already flipped by the click, is kept and the button
                // image updated to match. Any non-zero code only shows the server message.
                switch (response.getCode()) {
                    case 0:
                        if (summaryModel.isSubscribed == 1) {
                            itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
                            break;
                        }
                        if (summaryModel.isSubscribed == 0) {
                            itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_unfollow_big);
                            break;
                        }
                        // any other state falls through to the message

                    default:
                        Toast.makeText(mActivity, response.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        final Map<String, String> params = new HashMap<>();
        // This is keyed on the model's type, not on the section, so a type-4 entry in the user
        // list would post teamId to the user endpoints.
        switch (summaryModel.type) {
            case 3:
                params.put("userId", summaryModel.id);
                break;

            case 4:
                params.put("teamId", summaryModel.id);
                break;

            default:
                break;
        }
        itemHolder.mButtonFollowState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty user id is treated as signed out, and the tap opens the login
                // screen with DATA_ID 4 instead of sending anything.
                String accessToken = Utils.getUserId(mActivity);
                if (accessToken == null || accessToken.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("DATA_ID", 4);
                    SchemaManager.getInstance().naviActivity(mActivity, SchemaConts.SCHEMA_LOGIN, bundle);
                    return;
                }

                // The request is chosen by the current local state: 0 sends follow, 1 sends
                // unfollow, and any other value makes the tap do nothing.
                if (summaryModel.isSubscribed == 0) {
                    // execute request to follow
                    RequestQueue requestQueue = VolleyHelper.getInstance(mActivity.getApplicationContext()).getAPIRequestQueue();
                    // The error listener is null, so only responses that reach the success
                    // listener update the button or show a message.
                    GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(
                            Request.Method.POST,
                            "http://api.dance-app.example/api/v2/user/follow",
                            String.class,
                            params,
                            listener,
                            null,
                            mActivity);
                    requestQueue.add(gsonRequest);
                    // The state and image change right after queueing, before the server answers.
                    // A second quick tap therefore sends the opposite request.
                    summaryModel.isSubscribed = 1;
                    itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
                } else if (summaryModel.isSubscribed == 1) {
                    // execute request to unfollow
                    RequestQueue requestQueue = VolleyHelper.getInstance(mActivity.getApplicationContext()).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(
                            Request.Method.POST,
                            "http://api.dance-app.example/api/v2/user/unfollow",
                            String.class,
                            params,
                            listener,
                            null,
                            mActivity);
                    requestQueue.add(gsonRequest);
                    // Mirrors the follow branch: the state is set to 0 and the unfollowed image
                    // shown without waiting for the response.
                    summaryModel.isSubscribed = 0;
                    itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_unfollow_big);
                }
            }
        });
    }

    /**
     * Same clear, title and hide-on-empty steps as the user section, using the team title.
     */
    private void searchTeamList(List<SummaryModel> list){
        searchTeamContent = (LinearLayout) searchTeamView.findViewById(R.id.llyt_video_content_top);
        searchTeamContent.removeAllViews();
        ((TextView)searchTeamView.findViewById(R.id.tv_content_title)).setText(R.string.txt_search_team_title);
        if(list != null && list.size() > 0){
            searchTeamView.setVisibility(View.VISIBLE);
            searchTeamContentBindData(list);
        }else{
            searchTeamView.setVisibility(View.GONE);
        }
    }

    /**
     * Example: 4 teams show the "more" button, which sends code 2. Team rows show location where
     * user rows show desc, and they have no badge or own-account check.
     */
    private void searchTeamContentBindData(List<SummaryModel> list){
        if(list.size() >= 3){
            searchTeamView.findViewById(R.id.btn_check_more).setVisibility(View.VISIBLE);
            searchTeamView.findViewById(R.id.btn_check_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mStartQueryListener != null){
                        mStartQueryListener.NaviSearchType(2);
                    }
                }
            });
        }else{
            searchTeamView.findViewById(R.id.btn_check_more).setVisibility(View.GONE);
        }

        TeamListAdapter.ItemHolder itemHolder = null;
        SummaryModel itemModel = null;
        LinearLayout mTeamExpertLayout = null;
        for (int i = 0; i < list.size(); ++i) {
            itemHolder = new TeamListAdapter.ItemHolder(mActivity);
            itemModel = list.get(i);
            mTeamExpertLayout = (LinearLayout) View.inflate(mActivity, R.layout.item_teamexpert_listview, null);
            itemHolder.initView(mTeamExpertLayout);

            itemHolder.mTextViewTitle.setText(itemModel.name);
            itemHolder.mTextViewLocation.setText(itemModel.location);
            itemHolder.mTextViewVideoNum.setText(String.format(mActivity.getString(R.string.txt_video_count), itemModel.itemCount));
            itemHolder.mTextViewFansNum.setText(String.format(
                    mActivity.getString(R.string.txt_fans_count), itemModel.followedCount));
            // As in the user rows, only states 0 and 1 choose a follow image; other values keep
            // the layout's default.
            if(itemModel.isSubscribed == 0){
                itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_unfollow_big);
            }else if(itemModel.isSubscribed == 1){
                itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
            }
            final SummaryModel finalItemModel1 = itemModel;
            itemHolder.itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemaManager.getInstance().naviActivity(mActivity, finalItemModel1.get__url(), null);
                }
            });
            // The team variant posts to the team endpoints, but its params still come from the
            // entry's type.
            setTeamFollowButtonClickListener(itemHolder, itemModel);
            ImageLoader.getInstance().displayImage(itemModel.image.getUrl(), itemHolder.mImageViewCover, ImageLoaderUtils.LIST_ICON_OPTIONS);

            searchTeamContent.addView(mTeamExpertLayout);
            final SummaryModel finalItemModel = itemModel;
            mTeamExpertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", finalItemModel.name);
                    SchemaManager.getInstance().naviActivity(mActivity, finalItemModel.get__url(), bundle);
                }
            });
        }
    }

    /**
     * Same flow as the user variant: the login check, a request chosen by the local 0/1 state, an
     * immediate flip, and a response that reapplies the image on code 0 or shows the message
     * otherwise. Only the endpoints and the holder type differ.
     */
    private void setTeamFollowButtonClickListener(final TeamListAdapter.ItemHolder itemHolder, final SummaryModel summaryModel){
        final Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
            @Override
            public void onResponse(BasicResult<String> response) {
                LorriDorLog.i("Code", "Code:" + response.getCode());
                // Code 0 redraws from the already-flipped state; a state other than 0 or 1 falls
                // into the message branch along with every non-zero code.
                switch (response.getCode()) {
                    case 0:
                        if (summaryModel.isSubscribed == 1) {
                            itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
                            break;
                        }
                        if (summaryModel.isSubscribed == 0) {
                            itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_unfollow_big);
                            break;
                        }
                        // any other state falls through to the message

                    default:
                        Toast.makeText(mActivity, response.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Built once per bind: type 3 gives userId, type 4 gives teamId, and any other type leaves
        // the map empty.
        final Map<String, String> params = new HashMap<>();
        switch (summaryModel.type) {
            case 3:
                params.put("userId", summaryModel.id);
                break;

            case 4:
                params.put("teamId", summaryModel.id);
                break;

            default:
                break;
        }
        itemHolder.mButtonFollowState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty id sends the user to login instead of posting.
                String accessToken = Utils.getUserId(mActivity);
                if (accessToken == null || accessToken.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("DATA_ID", 4);
                    SchemaManager.getInstance().naviActivity(mActivity, SchemaConts.SCHEMA_LOGIN, bundle);
                    return;
                }

                if (summaryModel.isSubscribed == 0) {
                    // execute request to follow
                    RequestQueue requestQueue = VolleyHelper.getInstance(mActivity.getApplicationContext()).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(
                            Request.Method.POST,
                            "http://api.dance-app.example/api/v2/team/follow",
                            String.class,
                            params,
                            listener,
                            null,
                            mActivity);
                    requestQueue.add(gsonRequest);
                    // Set before any response, so the next tap on this row sends unfollow even if
                    // this follow request is still pending.
                    summaryModel.isSubscribed = 1;
                    itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
                } else if (summaryModel.isSubscribed == 1) {
                    // execute request to unfollow
                    RequestQueue requestQueue = VolleyHelper.getInstance(mActivity.getApplicationContext()).getAPIRequestQueue();
                    GsonShupinRequest<BasicResult<String>> gsonRequest = new GsonShupinRequest<>(
                            Request.Method.POST,
                            "http://api.dance-app.example/api/v2/team/unfollow",
                            String.class,
                            params,
                            listener,
                            null,
                            mActivity);
                    requestQueue.add(gsonRequest);
                    summaryModel.isSubscribed = 0;
                    itemHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_unfollow_big);
                }
            }
        });
    }

    /**
     * Same pattern as the other sections, with the album title. The section is hidden when the
     * list is null or empty.
     */
    private void searchAlbumList(List<SummaryModel> list){
        searchAlbumContent = (LinearLayout) searchAlbumView.findViewById(R.id.llyt_video_content_top);
        searchAlbumContent.removeAllViews();
        ((TextView)searchAlbumView.findViewById(R.id.tv_content_title)).setText(R.string.txt_search_album_title);
        if(list != null && list.size() > 0){
            searchAlbumView.setVisibility(View.VISIBLE);
            searchAlbumContentBindData(list);
        }else{
            searchAlbumView.setVisibility(View.GONE);
        }
    }

    /**
     * Album rows have no follow button: each shows name, description, view count and video count,
     * and a tap navigates with the name as "title". The "more" button sends code 4.
     */
    private void searchAlbumContentBindData(List<SummaryModel> list){
        if(list.size() >= 3){
            searchAlbumView.findViewById(R.id.btn_check_more).setVisibility(View.VISIBLE);
            searchAlbumView.findViewById(R.id.btn_check_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mStartQueryListener != null){
                        mStartQueryListener.NaviSearchType(4);
                    }
                }
            });
        }else{
            searchAlbumView.findViewById(R.id.btn_check_more).setVisibility(View.GONE);
        }

        AlbumListAdapter.AlbumHolder itemHolder = null;
        SummaryModel itemModel = null;
        FrameLayout mAlbumLayout = null;
        for (int i = 0; i < list.size(); ++i) {
            itemHolder = new AlbumListAdapter.AlbumHolder(mActivity);
            itemModel = list.get(i);
            // Albums use a FrameLayout row layout, unlike the LinearLayout rows of users and
            // teams, so the cast differs.
            mAlbumLayout = (FrameLayout) View.inflate(mActivity, R.layout.item_ablum_recommended, null);
            itemHolder.initView(mAlbumLayout);

            itemHolder.mTextViewAblumName.setText(itemModel.name);
            itemHolder.mTextViewAblumDesc.setText(itemModel.desc);
            itemHolder.mTextViewPlayTimes.setText(String.format(mActivity.getString(R.string.txt_parctice_also_done), itemModel.viewCount));
            itemHolder.mTextViewAblumVideoCount.setText(String.format(mActivity.getString(R.string.txt_video_count), itemModel.itemCount));
            ImageLoader.getInstance().displayImage(itemModel.image.getUrl(), itemHolder.mImageViewCover, ImageLoaderUtils.LIST_ICON_OPTIONS);

            searchAlbumContent.addView(mAlbumLayout);
            final SummaryModel finalItemModel = itemModel;
            mAlbumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", finalItemModel.name);
                    SchemaManager.getInstance().naviActivity(mActivity, finalItemModel.get__url(), bundle);
                }
            });
        }
    }

    /**
     * Same clear, title and visibility steps for the video section.
     */
    private void searchItemList(List<SummaryModel> list){
        searchItemContent = (LinearLayout) searchItemView.findViewById(R.id.llyt_video_content_top);
        searchItemContent.removeAllViews();
        ((TextView)searchItemView.findViewById(R.id.tv_content_title)).setText(R.string.txt_search_item_title);
        if(list != null && list.size() > 0){
            searchItemView.setVisibility(View.VISIBLE);
            searchItemContentBindData(list);
        }else{
            searchItemView.setVisibility(View.GONE);
        }
    }

    /**
     * One LayoutParams object, wrap-content with a right margin of default_padding, is given to
     * every type and level tag built below.
     */
    private void searchItemContentBindData(List<SummaryModel> list){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, mActivity.getResources().getDimensionPixelSize(R.dimen.default_padding), 0);
        // The video section's "more" button sends code 1 to the listener.
        if(list.size() >= 3){
            searchItemView.findViewById(R.id.btn_check_more).setVisibility(View.VISIBLE);
            searchItemView.findViewById(R.id.btn_check_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mStartQueryListener != null){
                        mStartQueryListener.NaviSearchType(1);
                    }
                }
            });
        }else{
            searchItemView.findViewById(R.id.btn_check_more).setVisibility(View.GONE);
        }

        DancingListAdapter.ItemHolder itemHolder = null;
        SummaryModel itemModel = null;
        FrameLayout mFragmentLayout = null;
        TextView textViewType = null;
        TextView textViewLevel = null;
        for (int i = 0; i < list.size(); ++i) {
            itemHolder = new DancingListAdapter.ItemHolder(mActivity);
            itemModel = list.get(i);
            mFragmentLayout = (FrameLayout) View.inflate(mActivity, R.layout.item_video_recommended, null);
            itemHolder.initView(mFragmentLayout);

            itemHolder.mTextViewTitle.setText(itemModel.name);
            itemHolder.mTextViewAuthorName.setText(itemModel.author.name);
            // Clearing the tag row also detaches the holder's own times view, which is why it is
            // added back on the next line.
            itemHolder.mLinearLayoutTagInfo.removeAllViews();

            itemHolder.mTextViewTimes.setText(String.format(mActivity.getString(R.string.txt_parctice_also_done), itemModel.viewCount));
            // Each tag is inserted at index 0, so later inserts go to the left. After the type tag
            // and then the level tag are inserted, the row reads level, type, times.
            itemHolder.mLinearLayoutTagInfo.addView(itemHolder.mTextViewTimes, 0);

            // Only itemType 1 gets the teach style; any other value gets the enjoy style.
            switch (itemModel.itemType){
                case 1:
                    // Each tag's look comes from a theme wrapped around the activity context, not
                    // from setters on the view.
                    textViewType = new TextView(new ContextThemeWrapper(mActivity, R.style.style_lession_style_type_teach));
                    break;

                default:
                    textViewType = new TextView(new ContextThemeWrapper(mActivity, R.style.style_lession_style_type_enjoy));
                    break;
            }
            textViewType.setLayoutParams(layoutParams);
            itemHolder.mLinearLayoutTagInfo.addView(textViewType, 0);

            // Levels 1, 2 and 3 map to junior, middle and senior. Any other value, 0 for example,
            // falls back to the junior style.
            switch (itemModel.itemLevel){
                case 1:
                    textViewLevel = new TextView(new ContextThemeWrapper(mActivity, R.style.style_lession_style_level_junior));
                    break;

                case 2:
                    textViewLevel = new TextView(new ContextThemeWrapper(mActivity, R.style.style_lession_style_level_middle));
                    break;

                case 3:
                    textViewLevel = new TextView(new ContextThemeWrapper(mActivity, R.style.style_lession_style_level_senior));
                    break;

                default:
                    textViewLevel = new TextView(new ContextThemeWrapper(mActivity, R.style.style_lession_style_level_junior));
                    break;
            }
            textViewLevel.setLayoutParams(layoutParams);
            itemHolder.mLinearLayoutTagInfo.addView(textViewLevel, 0);

            // The author is read from itemModel.author.name above, so a video entry without an
            // author would throw before this row is added.
            ImageLoader.getInstance().displayImage(itemModel.image.getUrl(), itemHolder.mImageViewCover, ImageLoaderUtils.LIST_ICON_OPTIONS);

            searchItemContent.addView(mFragmentLayout);
            final SummaryModel finalItemModel = itemModel;
            // Tapping a video row navigates by its url and passes its name as "title", as the
            // other sections do.
            mFragmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", finalItemModel.name);
                    SchemaManager.getInstance().naviActivity(mActivity, finalItemModel.get__url(), bundle);
                }
            });
        }
    }
}
