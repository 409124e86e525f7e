/*
 * Builds a channel home screen from one tree of SummaryModel items fetched by ChannelHomeLoader,
 * and may show a throttled welcome dialog after each build. onViewCreated starts the loader and a
 * progress dialog, and pull-to-refresh restarts it. onFinishChannelHome stores the result in
 * mSummaryModel and calls refreshData. refreshData walks the top-level subList and, by each item's
 * subListDisplayType, fills the banner pager or the album grid, or appends recommend rows and
 * album or team sections to mLinearLayoutContent in list order. Size fields are static and
 * recomputed from the screen width in each onCreate, so onCreate must run before any view is
 * built.
 */
package lorridor.dancing.hzshupin.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.BannerViewAdapter;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.ChannelHomeLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.ImageModel;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.TimeUtil;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CircularImage;
import lorridor.dancing.hzshupin.view.autoscrollviewpager.AutoScrollViewPager;
import lorridor.dancing.hzshupin.view.dialog.HomeDialog;

/**
 * Acts as its own loader callback listener, so ChannelHomeLoader reports results straight into
 * onFinishChannelHome and asks onCreatedChannelHome for the loader instance.
 */
public class ChannelFragment extends BaseFragment implements View.OnClickListener,
        ChannelHomeLoader.ChannelHomeCallbackListener{
    /**
     * Inflated layout root that every lookup in initView and its helpers runs against, so those
     * helpers must run after it is assigned.
     */
    private View rootView;
    private static final int PAGE_ONE=0;
    private LinearLayout mLinearLayoutContent;
    /**
     * Empty or error panel; hidden in initView and shown again by setEmptyViewValue and
     * dataEmptyOrError.
     */
    private RelativeLayout mRelativeLayoutEmpty;
    private EditText mEditText;

    private ScrollView mScrollView;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    /**
     * Container holding the banner pager and its indicator; initScrollPager also uses it as its
     * "already initialized" marker.
     */
    private RelativeLayout mRelativeLayoutScrollPager;
    private AutoScrollViewPager mViewPager;
    private BannerViewAdapter mBannerViewAdapter;
    private CirclePageIndicator indicator;
    /**
     * Grid of album tiles that sits outside mLinearLayoutContent, so clearing that layout in
     * refreshData leaves it alone; fillGridLayout rebuilds it instead.
     */
    private GridLayout mGridLayoutAblumContent;


    /**
     * Loader callback object; replaced by a new instance on every reload after the first.
     */
    private ChannelHomeLoader mChannelHomeLoader;
    /**
     * Last successful result tree; kept when a later load returns code 2 with no data, so the
     * earlier content stays on screen.
     */
    private SummaryModel mSummaryModel;
    /**
     * Pixel sizes derived in onCreate. They are static, so all instances share them and the most
     * recent onCreate wins.
     */
    private static int ablumViewWidth=0;
    private static int ablumIconWidth=0;
    private static int bannerHeight=0;
    private static int defaultPadding=0;
    private static int halfPadding=0;
    private static int recommendHeight=0;
    private static int recommendWidth=0;

    /**
     * Backing list for the grid tiles; fillGridLayout clears and refills it, so it only ever holds
     * the latest grid section.
     */
    private List<SummaryModel>  albumModelList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sizes are fractions of mScreenWidth. With a width of 1080: album tile 270, icon 172
        // (172.8 truncated), banner height 479, recommend image 239. The shared tag layoutParams
        // already exists here because field initializers run before onCreate, so its right margin
        // can be set now.
        super.onCreate(savedInstanceState);
        ablumViewWidth = mScreenWidth/4;
        ablumIconWidth = (int) (mScreenWidth*0.16f);
        bannerHeight = (int) (mScreenWidth*0.444f);
        recommendHeight = (int) (mScreenWidth*0.222f);
        recommendWidth = (int) (mScreenWidth*0.222f);
        defaultPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        halfPadding = getResources().getDimensionPixelSize(R.dimen.rb_padding);
        layoutParams.setMargins(0, 0, defaultPadding, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_channel,
                container, false);
        // initView must follow the inflate because every lookup it makes goes through rootView.
        initView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists, because results are written into views found
        // in initView. The progress dialog shown next is dismissed in onFinishChannelHome.
        initChannelHomeLoader();
        showProgressDialog(R.string.txt_loading);

    }

    private void initView(){
        mLinearLayoutContent = (LinearLayout)rootView.findViewById(R.id.linearlayout_content);
        mEditText = (EditText)rootView.findViewById(R.id.et_search);
        // Tapping the search field navigates to SCHEMA_SEARCH with no extras.
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemaManager.getInstance().naviActivity(
                        mActivity, SchemaConts.SCHEMA_SEARCH, null);
            }
        });
        mPullToRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scrollview_content);
        // Pull from the top only; the list has no pull-up gesture.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Builds the "last updated" label from the current time before reloading.
                // initChannelHomeLoader then takes its restartLoader branch, because the loader
                // already exists by this point.
                String label = DateUtils.formatDateTime(mActivity,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                initChannelHomeLoader();


            }
        });
        // The inner ScrollView wrapped by the pull-to-refresh view.
        mScrollView = mPullToRefreshScrollView.getRefreshableView();
        mRelativeLayoutEmpty = (RelativeLayout)rootView.findViewById(R.id.rlyt_blank);
        // Starts hidden; it appears only after a load fails or returns nothing.
        mRelativeLayoutEmpty.setVisibility(View.GONE);
        // Both helpers only look up views and size the banner; data is bound later by refreshData.
        initScrollPager();
        initGridList();
    }



    private void initScrollPager(){
        // The null guard makes these lookups happen once; later calls keep the first references.
        if(mRelativeLayoutScrollPager == null) {
            mRelativeLayoutScrollPager = (RelativeLayout) rootView.findViewById(R.id.relativelayout_content);
            mViewPager = (AutoScrollViewPager)mRelativeLayoutScrollPager.findViewById(R.id.scroll_pager);
            // Banner height comes from bannerHeight (0.444 of the screen width), so the pager has
            // a fixed height rather than wrapping its pages.
            RelativeLayout.LayoutParams bannerLayout = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
            mViewPager.setLayoutParams(bannerLayout);
            indicator = (CirclePageIndicator)mRelativeLayoutScrollPager.findViewById(R.id.indicator);
            //添加头点击滑动事件监听
            indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {

                }
            });

        }
    }

    /**
     * Binds one banner section. A null list leaves the pager as it was. Each call builds a new
     * adapter and rebinds the indicator, so a refresh replaces the pages rather than adding to
     * them.
     */
    private void initBannerList(final List<SummaryModel> list ){

        if(list!=null){
            mBannerViewAdapter = new BannerViewAdapter(mActivity,list);
            mViewPager.setAdapter(mBannerViewAdapter);
            indicator.setViewPager(mViewPager);
            indicator.setSnap(true);
            // With an offscreen limit of 4, up to four pages on each side of the current one stay
            // created; startAutoScroll receives 2*1000 = 2000.
            mViewPager.setScrollFactgor(5);
            mViewPager.setOffscreenPageLimit(4);
            mViewPager.startAutoScroll(2*1000);
            // The click handler indexes the captured list by position, so positions must match the
            // same list given to the adapter; the item's name goes along as "title".
            mViewPager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
                @Override
                public void onPageClick(AutoScrollViewPager autoScrollPager,
                                        int position) {

                    Bundle bundle = new Bundle();
                    bundle.putString("title",list.get(position).name);
                    SchemaManager.getInstance().naviActivity(
                            mActivity, list.get(position).get__url(), bundle);
                }
            });
            // Returns to the first page after every rebind.
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Only finds the grid and creates the backing list; tiles are added later in fillGridLayout.
     * The inner guard keeps an existing list across calls.
     */
    private void initGridList(){
        if(mGridLayoutAblumContent == null){
            mGridLayoutAblumContent =(GridLayout) rootView.findViewById(R.id.gv_ablum_content);
            if(albumModelList==null){
                albumModelList =new ArrayList<>();
            }



        }



    }

    /**
     * Rebuilds the grid from scratch, and a null list leaves it empty. When the count is not a
     * multiple of 4, one "waiting" tile is appended; for example 6 items give 6 % 4 = 2, so 7
     * tiles are shown. Exactly one placeholder is added whatever the remainder.
     */
    private void fillGridLayout(List<SummaryModel> list){
        albumModelList.clear();
        mGridLayoutAblumContent.removeAllViews();
        if(list!=null){
            albumModelList.addAll(list);
        }
        for (SummaryModel summaryModel :albumModelList){
            mGridLayoutAblumContent.addView(bindAblumItemData(summaryModel));

        }
        if(albumModelList!=null&&albumModelList.size()%4>0){
            SummaryModel summaryModelWait = new SummaryModel();
            summaryModelWait.name = getString(R.string.txt_ablum_waiting);
            ImageModel imageModel = new ImageModel();
            // The placeholder stores a drawable resource id as a digit string; bindAblumItemData
            // recognises all-digit urls and calls setImageResource for them instead of the image
            // loader.
            imageModel.setUrl(String.valueOf(R.drawable.ic_channel_waiting));
            summaryModelWait.image = imageModel;
            mGridLayoutAblumContent.addView(bindAblumItemData(summaryModelWait));
        }
    }
    /**
     * Inflates one grid tile that is ablumViewWidth (a quarter of the screen width) wide with a
     * square icon ablumIconWidth on a side. Tapping it opens the item's url with its name as
     * "title".
     */
    private View bindAblumItemData(final SummaryModel summaryModel){
        View view = View.inflate(mActivity,R.layout.item_channel_ablum,null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title",summaryModel.name);
                SchemaManager.getInstance().naviActivity(
                        mActivity, summaryModel.get__url(), bundle);

            }
        });
        ViewGroup.MarginLayoutParams marginLayoutParams= new ViewGroup.MarginLayoutParams(ablumViewWidth,ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        view.setLayoutParams(marginLayoutParams);
        TextView textViewName = (TextView)view.findViewById(R.id.tv_ablum_item);
        ImageView icon = (ImageView)view.findViewById(android.R.id.icon);
        // Edits the icon's own params in place; the ablumIconLayoutParams field simply ends up
        // pointing at the last tile's params.
        ablumIconLayoutParams = (LinearLayout.LayoutParams)icon.getLayoutParams();
        ablumIconLayoutParams.width = ablumIconWidth;
        ablumIconLayoutParams.height = ablumIconWidth;
        icon.setLayoutParams(ablumIconLayoutParams);
        textViewName.setText(summaryModel.name);
        // Any url starting with "http" goes through ImageLoader, an all-digit string is treated as
        // a resource id, and any other value, or a null image or url, leaves the layout's default
        // icon.
        if(summaryModel.image != null && summaryModel.image.getUrl() != null
                && summaryModel.image.getUrl().startsWith("http")){
            ImageLoader.getInstance()
                    .displayImage(summaryModel.image.getUrl(),
                            icon,
                            ImageLoaderUtils.CHANNEL_ICON_OPTIONS);
        }else if(summaryModel.image != null && summaryModel.image.getUrl() != null
                && summaryModel.image.getUrl().matches("\\d+")){

            icon.setImageResource(Integer.valueOf(summaryModel.image.getUrl()));
        }

        return view;


    }
    /**
     * Appends a two-image recommend row using only the first two items. Both ImageViews share the
     * left image's LayoutParams object, with height recommendHeight. When the list is null or has
     * fewer than two items, the row is still appended but no images or clicks are bound.
     */
    private void initRecommendBanner(final List<SummaryModel> list){

        LinearLayout linearLayoutRecommendView = (LinearLayout)View.inflate(mActivity,R.layout.view_channel_recommend,null);
        ImageView imageViewLeft = (ImageView)linearLayoutRecommendView.findViewById(R.id.iv_recommend_left);
        ImageView imageViewRight = (ImageView)linearLayoutRecommendView.findViewById(R.id.iv_recommend_right);
        ViewGroup.LayoutParams params = imageViewLeft.getLayoutParams();
        params.height =recommendHeight;
        imageViewLeft.setLayoutParams(params);
        imageViewRight.setLayoutParams(params);

        if(list!=null&&list.size()>=2){
            ImageLoader.getInstance()
                    .displayImage(list.get(0).image.getUrl(),
                            imageViewLeft, ImageLoaderUtils.SMALL_BANNER_ICON_OPTIONS);
            imageViewLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title",list.get(0).name);
                    SchemaManager.getInstance().naviActivity(
                            mActivity, list.get(0).get__url(), bundle);

                }
            });
            ImageLoader.getInstance()
                    .displayImage(list.get(1).image.getUrl(),
                            imageViewRight, ImageLoaderUtils.SMALL_BANNER_ICON_OPTIONS);
            imageViewRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title",list.get(1).name);
                    SchemaManager.getInstance().naviActivity(
                            mActivity, list.get(1).get__url(), bundle);

                }
            });

        }
        mLinearLayoutContent.addView(linearLayoutRecommendView);




    }
    /**
     * Appends a titled section whose "check more" button opens the section's own url. Children of
     * type 2 become album cards and type 1 video cards; other types are skipped. A null subList
     * hides the section, but it is still appended.
     */
    private void recommendAlbum(SummaryModel summaryModelAlbum){
        final SummaryModel summaryModelAlbum1 = summaryModelAlbum;
        View recommendAlbum = View.inflate(mActivity,R.layout.view_video_top,null);
        LinearLayout recommendAlbumContent =(LinearLayout)recommendAlbum.findViewById(R.id.llyt_video_content_top);
        recommendAlbumContent.removeAllViews();
        TextView mTextViewContentTitle = (TextView)recommendAlbum.findViewById(R.id.tv_content_title);
        mTextViewContentTitle.setText(summaryModelAlbum.name);
        recommendAlbum.findViewById(R.id.btn_check_more).setVisibility(View.VISIBLE);
        recommendAlbum.findViewById(R.id.btn_check_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title",summaryModelAlbum1.name);
                SchemaManager.getInstance().naviActivity(
                        mActivity, summaryModelAlbum1.get__url(), bundle);

            }
        });


        if(summaryModelAlbum!=null&&summaryModelAlbum.subList!=null){
            recommendAlbum.setVisibility(View.VISIBLE);
            for(SummaryModel summaryModel: summaryModelAlbum.subList){
                switch (summaryModel.type){
                    case 2:
                        recommendAlbumContentBindData(recommendAlbumContent,summaryModel);
                        break;

                    case 1:
                        recommendVideoContentBindData(recommendAlbumContent,summaryModel);
                        break;
                    default:
                        break;
                }


            }


        }else{
            recommendAlbum.setVisibility(View.GONE);
        }
        mLinearLayoutContent.addView(recommendAlbum);
    }
    /**
     * Inner (non-static) class so its constructor can read the fragment's mScreenWidth; it holds
     * the views of one video card.
     */
    class RecommendVideoHolder{
        public TextView mTextViewPlayTimes;
        public TextView mTextViewVideoName;
        public ImageView mImageViewCover;
        public TextView mTextViewVideoProducer;
        public ImageView mImageViewRecommend;
        public LinearLayout mLinearLayoutTagInfo;

        private FrameLayout.LayoutParams layoutParams;
        public RecommendVideoHolder(){
            // With a 1080 px screen the cover is 305 by 270 (305.64 truncated).
            int width = (int)(mScreenWidth*0.283f);
            int height = (int)(mScreenWidth*0.25f);
            layoutParams = new FrameLayout.LayoutParams(width,height);
        }
        public void initView(View view){
            mImageViewCover = (ImageView)view.findViewById(R.id.iv_video_cover);
            mImageViewCover.setLayoutParams(layoutParams);
            mImageViewRecommend = (ImageView)view.findViewById(R.id.iv_recommend_tag);
            mTextViewVideoName = (TextView)view.findViewById(R.id.tv_video_name);
            mTextViewVideoProducer = (TextView)view.findViewById(R.id.tv_video_desc);
            mLinearLayoutTagInfo = (LinearLayout)view.findViewById(R.id.llyt_video_tag_info);
            mTextViewPlayTimes = (TextView)view.findViewById(R.id.tv_video_play_times);
        }

    }
    /**
     * Album card holder with the same cover sizing as RecommendVideoHolder and the same cover, tag
     * and name view ids.
     */
    class RecommendAblumHolder{
        public TextView mTextViewPlayTimes;
        public TextView mTextViewAblumName;
        public ImageView mImageViewCover;
        public TextView mTextViewAblumDesc;
        public ImageView mImageViewHot;
        public TextView mTextViewAblumVideoCount;
        private FrameLayout.LayoutParams layoutParams;
        public RecommendAblumHolder(){
            int width = (int)(mScreenWidth*0.283f);
            int height = (int)(mScreenWidth*0.25f);
            layoutParams = new FrameLayout.LayoutParams(width,height);
        }
        public void initView(View view){
            mImageViewCover = (ImageView)view.findViewById(R.id.iv_video_cover);
            mImageViewCover.setLayoutParams(layoutParams);
            mImageViewHot = (ImageView)view.findViewById(R.id.iv_recommend_tag);
            mTextViewAblumName = (TextView)view.findViewById(R.id.tv_video_name);
            mTextViewAblumDesc = (TextView)view.findViewById(R.id.tv_video_desc);
            mTextViewAblumVideoCount = (TextView)view.findViewById(R.id.tv_video_number);
            mTextViewPlayTimes = (TextView)view.findViewById(R.id.tv_video_play_times);
        }

    }




    /**
     * Inflates and appends one album card. The play-count text is filled and then hidden, so only
     * the name, description, video count and cover show. item.image must be non-null, because its
     * url is read directly.
     */
    private void recommendAlbumContentBindData(LinearLayout parent,SummaryModel item){
        final RecommendAblumHolder recommendAblumHolder =new RecommendAblumHolder();
        final SummaryModel item1 = item;
        FrameLayout frameLayout = (FrameLayout)View.inflate(mActivity,R.layout.item_ablum_recommended,null);
        recommendAblumHolder.initView(frameLayout);
        recommendAblumHolder.mTextViewAblumName.setText(item.name);
        recommendAblumHolder.mTextViewAblumDesc.setText(item.desc);
        recommendAblumHolder.mTextViewPlayTimes.setText(String.format(getString(R.string.txt_parctice_also_done),
                StringUtil.formatCount(item.viewCount)));
        recommendAblumHolder.mTextViewPlayTimes.setVisibility(View.GONE);
        recommendAblumHolder.mTextViewAblumVideoCount.setText(String.format(getString(R.string.txt_video_count),
                StringUtil.formatCount(item.itemCount)));
        ImageLoader.getInstance().displayImage(item.image.getUrl(),
                recommendAblumHolder.mImageViewCover,
                ImageLoaderUtils.LIST_ICON_OPTIONS);
        parent.addView(frameLayout);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title",item1.name);
                SchemaManager.getInstance().naviActivity(
                        mActivity, item1.get__url(), bundle);

            }
        });

    }

    /**
     * Builds the same kind of section as recommendAlbum, but without the "check more" button. It
     * appends nothing unless the item is non-null and its subList is non-empty; subList must be
     * non-null for the size check.
     */
    private  void recommendItem(SummaryModel summaryModelItem){

        View recommendItemView = View.inflate(mActivity,R.layout.view_video_top,null);
        if(summaryModelItem !=null&& summaryModelItem.subList.size()!= 0)
        {
            LinearLayout recommendItemViewContent = (LinearLayout)recommendItemView.findViewById(R.id.llyt_video_content_top);
            recommendItemViewContent.removeAllViews();
            TextView mTextViewContentTitle = (TextView)recommendItemView.findViewById(R.id.tv_content_title);
            mTextViewContentTitle.setText(summaryModelItem.name);

            if(summaryModelItem!=null)
            {
                recommendItemView.setVisibility(View.VISIBLE);
                for(SummaryModel summaryModel: summaryModelItem.subList){
                    switch (summaryModel.type){
                        case 2:
                            recommendAlbumContentBindData(recommendItemViewContent,summaryModel);
                            break;

                        case 1:
                            recommendVideoContentBindData(recommendItemViewContent,summaryModel);
                            break;
                        default:
                            break;
                    }

                }

            }
            else{
                recommendItemView.setVisibility(View.GONE);
            }
            mLinearLayoutContent.addView(recommendItemView);
        }

    }
    /**
     * One params object is shared by every type and level tag built in
     * recommendVideoContentBindData, and onCreate gives it a right margin of defaultPadding.
     * Changing it affects all tags at once.
     */
    LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Inflates and appends one video card; item.author and item.image must be non-null. itemType 1
     * shows attenderCount with the teach-style tag, and any other value shows viewCount with the
     * enjoy-style tag.
     */
    private void recommendVideoContentBindData(LinearLayout parent,SummaryModel summaryModel){
        final SummaryModel  item = summaryModel;
        final RecommendVideoHolder recommendVideoHolder =new RecommendVideoHolder();
        FrameLayout frameLayout = (FrameLayout)View.inflate(mActivity,R.layout.item_video_recommended,null);
        recommendVideoHolder.initView(frameLayout);
        recommendVideoHolder.mTextViewVideoName.setText(item.name);
        recommendVideoHolder.mTextViewVideoProducer.setText(item.author.name);
        ImageLoader.getInstance().displayImage(item.image.getUrl(),
                recommendVideoHolder.mImageViewCover,
                ImageLoaderUtils.LIST_ICON_OPTIONS);
        TextView textViewType;
        switch (item.itemType){
            case 1:{
                recommendVideoHolder.mTextViewPlayTimes.setText(String.format(getString(R.string.txt_parctice_also_do),
                        StringUtil.formatCount(item.attenderCount)));
                textViewType = new TextView(new ContextThemeWrapper(mActivity, R.style.style_lession_style_type_teach));

            }break;

            default:{
                recommendVideoHolder.mTextViewPlayTimes.setText(String.format(getString(R.string.txt_parctice_also_done),
                        StringUtil.formatCount(item.viewCount)));
                textViewType = new TextView(new ContextThemeWrapper(mActivity, R.style.style_lession_style_type_enjoy));
            }
        }
        textViewType.setLayoutParams(layoutParams);
        // Inserted at index 0. The level tag below is also inserted at index 0, so the final order
        // is level, type, then whatever the layout already held.
        recommendVideoHolder.mLinearLayoutTagInfo.addView(textViewType,0);
        TextView textViewLevel;
        // itemLevel 1, 2 and 3 pick junior, middle and senior; any other value falls back to
        // junior.
        switch (item.itemLevel){
            case 1:{
                textViewLevel = new TextView(new ContextThemeWrapper(mActivity, R.style.style_lession_style_level_junior));
            }break;

            case 2:{
                textViewLevel = new TextView(new ContextThemeWrapper(mActivity, R.style.style_lession_style_level_middle));
            }break;
            case 3:{
                textViewLevel = new TextView(new ContextThemeWrapper(mActivity, R.style.style_lession_style_level_senior));
            }break;
            default:{
                textViewLevel = new TextView(new ContextThemeWrapper(mActivity, R.style.style_lession_style_level_junior));}
        }
        textViewLevel.setLayoutParams(layoutParams);
        recommendVideoHolder.mLinearLayoutTagInfo.addView(textViewLevel,0);
        parent.addView(frameLayout);
        // Video cards open their url with no extras, unlike album and team cards, which pass a
        // "title".
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemaManager.getInstance().naviActivity(
                        mActivity, item.get__url(), null);

            }
        });

    }
    /**
     * Appends a team section in which every child goes through recommendTeamContentBindData
     * whatever its type. summaryModelTeam.name is read first, so the argument must be non-null. A
     * null subList hides the section, but it is still appended.
     */
    private void recommendTeam(final SummaryModel summaryModelTeam){
        View recommendAlbum = View.inflate(mActivity,R.layout.view_video_top,null);
        LinearLayout recommendTeamContent=(LinearLayout)recommendAlbum.findViewById(R.id.llyt_video_content_top);
        recommendTeamContent.removeAllViews();
        TextView mTextViewContentTitle = (TextView)recommendAlbum.findViewById(R.id.tv_content_title);
        mTextViewContentTitle.setText(summaryModelTeam.name);
        recommendAlbum.findViewById(R.id.btn_check_more).setVisibility(View.VISIBLE);
        recommendAlbum.findViewById(R.id.btn_check_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title",summaryModelTeam.name);
                SchemaManager.getInstance().naviActivity(
                        mActivity, summaryModelTeam.get__url(), bundle);
            }
        });
        if(summaryModelTeam!=null&&summaryModelTeam.subList!=null){
            recommendAlbum.setVisibility(View.VISIBLE);
            for(SummaryModel summaryModel: summaryModelTeam.subList){
                int type = summaryModel.type;
                recommendTeamContentBindData(recommendTeamContent,summaryModel);
            }
        }
        else{
            recommendAlbum.setVisibility(View.GONE);
        }
        mLinearLayoutContent.addView(recommendAlbum);
    }
    /**
     * Static nested class, so it takes a Context to compute the avatar size instead of reading
     * fragment fields.
     */
    public static class RecommendTeamHolder{
        public TextView mTextViewTitle;
        public TextView mTextViewLocation;
        public TextView mTextViewVideoNum;
        public TextView mTextViewFansNum;
        public ImageButton mButtonFollowState;
        public CircularImage mImageViewCover;
        public View itemContent;
        int width= 0;
        public ImageView mImageViewVip;
        public RecommendTeamHolder(Context context){
            // The avatar is square at 0.189 of the screen width, e.g. 204 px on a 1080 px screen
            // (204.12 truncated).
            width = (int)(Utils.getScreenWidthPixels(context)*0.189f);
        }
        public void initView(View view){

            itemContent=view.findViewById(R.id.listview_item_content);
            mImageViewCover=(CircularImage)view.findViewById(R.id.iv_video_cover);
            ViewGroup.LayoutParams layoutParams =mImageViewCover.getLayoutParams();
            layoutParams.height = width;
            layoutParams.width = width;
            mImageViewCover.setLayoutParams(layoutParams);
            mImageViewCover.setLayoutParams(layoutParams);

            mTextViewTitle= (TextView)view.findViewById(R.id.tv_team_name);
            mTextViewLocation= (TextView)view.findViewById(R.id.tv_location);
            mTextViewVideoNum=(TextView)view.findViewById(R.id.tv_video_number);
            mTextViewFansNum=(TextView)view.findViewById(R.id.tv_fans_number);
            mButtonFollowState=(ImageButton)view.findViewById(R.id.btn_follow_state);
            mImageViewVip=(ImageView)view.findViewById(R.id.iv_user_vip);
            // INVISIBLE rather than GONE keeps the follow button's space in the row.
            mButtonFollowState.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Inflates and appends one team row, filling name, description, video and fan counts, the
     * badge and the avatar.
     */
    private void recommendTeamContentBindData(LinearLayout parent,final SummaryModel summaryModel){
        final RecommendTeamHolder recommendTeamHolder =new RecommendTeamHolder(mActivity);
        LinearLayout linearLayout = (LinearLayout)View.inflate(mActivity,R.layout.item_teamexpert_listview,null);
        recommendTeamHolder.initView(linearLayout);
        recommendTeamHolder.mTextViewTitle.setText(summaryModel.name);
        recommendTeamHolder.mTextViewLocation.setText(summaryModel.desc);
        recommendTeamHolder.mTextViewVideoNum.setText(
                String.format(getString(R.string.txt_video_count),StringUtil.formatCount(summaryModel.itemCount)));
        recommendTeamHolder.mTextViewFansNum.setText(
                String.format(getString(R.string.txt_fans_count),StringUtil.formatCount(summaryModel.followedCount)));

        // Only userType "1" shows the badge; null or any other value hides it.
        if(summaryModel.userType!=null&&summaryModel.userType.equals("1")){
            recommendTeamHolder.mImageViewVip.setVisibility(View.VISIBLE);
        }
        else{recommendTeamHolder.mImageViewVip.setVisibility(View.GONE);}

        // isSubscribed 0 and 1 pick the unfollowed and followed backgrounds, and any other value
        // keeps the layout default; the button itself stays invisible from initView.
        if(summaryModel.isSubscribed == 0)
        {
            recommendTeamHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_unfollow_big);
        }
        else  if(summaryModel.isSubscribed== 1){
            recommendTeamHolder.mButtonFollowState.setBackgroundResource(R.drawable.guide_followed_big);
        }

        // Without an image url the avatar keeps its layout default.
        if (summaryModel.image != null &&summaryModel.image.getUrl()!=null){
            ImageLoader.getInstance().displayImage(summaryModel.image.getUrl(),recommendTeamHolder.mImageViewCover,ImageLoaderUtils.LIST_ICON_OPTIONS);
        }

        parent.addView(linearLayout);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title",summaryModel.name);
                SchemaManager.getInstance().naviActivity(
                        mActivity, summaryModel.get__url(), bundle);
            }
        });
    }
    /**
     * Rebuilds the screen from mSummaryModel. With a non-empty top-level subList, each entry is
     * dispatched on subListDisplayType: 2 is the banner, 1 the grid, 3 a recommend row, 4 an album
     * section, and 6 or 7 a team section; anything else is ignored. Sections appear in list order.
     */
    private void refreshData() {
        if(mSummaryModel!=null&&mSummaryModel.subList!=null&&mSummaryModel.subList.size()>0){
            mLinearLayoutContent.setVisibility(View.VISIBLE);
            mRelativeLayoutEmpty.setVisibility(View.GONE);
            // Clearing first makes a refresh replace the sections rather than stack them; the
            // banner and grid live outside this layout and are rebuilt by their own helpers.
            mLinearLayoutContent.removeAllViews();
            for(SummaryModel item : mSummaryModel.subList){

                switch (item.subListDisplayType) {
                    case 2:
                        mRelativeLayoutScrollPager.setVisibility(View.VISIBLE);
                        initBannerList(item.subList);
                        break;
                    case 1: {
                        mGridLayoutAblumContent.setVisibility(View.VISIBLE);
                        fillGridLayout(item.subList);
                        break;
                    }
                    case 3:
                        initRecommendBanner(item.subList);
                        break;
                    case 4:
                        recommendAlbum(item);
                        break;
                    case 6:
                    case 7:
                        recommendTeam(item);
                        break;
                    default:
                        break;
                }
            }

        }else{
            // A model with a null or empty subList returns here, leaving the previous views and
            // skipping the welcome dialog. Only a null model shows the "empty data" panel.
            if(mSummaryModel!=null){
                return;
            }
            dataEmptyOrError(false);
            setEmptyViewValue(false);
        }

        // Reached after a successful build or after the null-model empty panel.
        popupDialog();

    }

    /**
     * 弹出广告页
     */
    private void popupDialog(){

        // The dialog is skipped when welcome_change is false, a previous show time is stored, and
        // TimeUtil.getDays of the elapsed time is below 24. A true welcome_change bypasses that
        // check.
        Long welcome_previous_time =0L;
        String lastShowTime=mSharedPreferences.getString("welcome_time_show","");
        boolean isWelcomeChange=mSharedPreferences.getBoolean("welcome_change",false);
        if(!isWelcomeChange
                &&lastShowTime!=null&&!"".equals(lastShowTime)){
            long time = TimeUtil.getTimeSpace(lastShowTime);
            int timespace = TimeUtil.getDays(time);
            if(timespace<24){
                return;
            }
        }
        // Nothing is shown without a stored image url; the URI is only used if the user confirms.
        final String imgUrl =mSharedPreferences.getString("welcome_img_url", "");
        final String URI =mSharedPreferences.getString("welcome_img_URI", "");
        if(imgUrl!=null&&!"".equals(imgUrl)){
            // The show time is saved before the dialog appears, so the throttle applies even if
            // the user dismisses it straight away.
            saveWelcomeShowtime();
            final HomeDialog homeDialog=new HomeDialog(getActivity(),R.style.home_dialog_style);
            homeDialog.show();
            homeDialog.setClicklistener(new HomeDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    // Confirm hands the stored URI to the dialog before dismissing; cancel only
                    // dismisses.
                    homeDialog.setUriIntent(URI);
                    homeDialog.dismiss();
                }

                @Override
                public void doCancel() {
                    homeDialog.dismiss();
                }
            });
            homeDialog.setImage(imgUrl);

        }
    }
    /**
     * Stores the current epoch millis as a string, the value popupDialog later passes to
     * TimeUtil.getTimeSpace, and clears welcome_change. commit writes synchronously on the calling
     * thread.
     */
    private void saveWelcomeShowtime(){
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("welcome_time_show",String .valueOf(System.currentTimeMillis()));
        edit.putBoolean("welcome_change",false);
        edit.commit();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            default:
                break;

        }



    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void initChannelHomeLoader() {

        if(mChannelHomeLoader == null){
            mChannelHomeLoader = new ChannelHomeLoader(mActivity, this);
            // The first call creates the loader with initLoader. Later calls, such as
            // pull-to-refresh, build a new callback object and use restartLoader so the request
            // runs again instead of returning cached data. Both branches use the same id, ALBUM_HOME.
            getLoaderManager().initLoader(LoaderIDConstant.ALBUM_HOME, null, mChannelHomeLoader);
        }else{
            mChannelHomeLoader = new ChannelHomeLoader(mActivity, this);
            getLoaderManager().restartLoader(LoaderIDConstant.ALBUM_HOME, null, mChannelHomeLoader);
        }

    }

    @Override
    public ChannelHomeLoader onCreatedChannelHome(int id, Bundle args) {

        // The loader manager asks for a loader by id. Only ALBUM_HOME is answered; any other id gets
        // null.
        if(LoaderIDConstant.ALBUM_HOME == id){

            return mChannelHomeLoader;
        }else{

            return null;
        }
    }
    /**
     * Also makes the panel visible. true picks the network-error icon and message, and false the
     * empty-list pair.
     */
    private void setEmptyViewValue(boolean isNetworkError) {
        mRelativeLayoutEmpty.setVisibility(View.VISIBLE);
        ImageView mImageView = (ImageView)mRelativeLayoutEmpty.findViewById(R.id.iv_empty_icon);
        TextView mTextView = (TextView)mRelativeLayoutEmpty.findViewById(R.id.tv_blank_tips);
        if(isNetworkError){
            mImageView.setImageResource(R.drawable.ic_network_error);
            mTextView.setText(R.string.error_net_work);
        }else{
            mImageView.setImageResource(R.drawable.ic_empty_list_icon);
            mTextView.setText(R.string.empty_data);
        }
    }
    @Override
    public void onFinishChannelHome(Loader<BasicResult<SummaryModel>> loader, BasicResult<SummaryModel> data) {
        dismissProgressDialog();
        mPullToRefreshScrollView.onRefreshComplete();
        if(data != null) {
            // Code 0 replaces the model and rebuilds. Code 2 shows a network toast and rebuilds
            // from any data it carries; it shows the network-error panel only if no model was ever
            // loaded. Other codes go to handleCode, and a null result shows the network-error
            // panel.
            switch (data.getCode()){
                case 0:
                    mSummaryModel = data.getData();
                    refreshData();
                    break;
                case 2:
                    Toast.makeText(mActivity, getResources().getString(R.string.error_net_work_dialog), Toast.LENGTH_SHORT).show();
                    if(data.getData() != null){
                        mSummaryModel = data.getData();
                        refreshData();
                    }
                    if(mSummaryModel == null) {
                        dataEmptyOrError(false);
                        setEmptyViewValue(true);
                    }
                    break;
                default:
                    handleCode(data.getCode());
                    break;
            }

        }else{
            dataEmptyOrError(false);
            setEmptyViewValue(true);
        }

    }

    /**
     * Holds the params of the most recent album grid icon; written in bindAblumItemData.
     */
    LinearLayout.LayoutParams ablumIconLayoutParams;
    /**
     * With hasData false it hides the content, banner and grid and shows the empty panel;
     * setEmptyViewValue then picks the panel's icon and text.
     */
    private void dataEmptyOrError(boolean hasData){
        if(hasData){
            mLinearLayoutContent.setVisibility(View.VISIBLE);
            mRelativeLayoutEmpty.setVisibility(View.GONE);
        }else{
            mLinearLayoutContent.setVisibility(View.GONE);
            mRelativeLayoutScrollPager.setVisibility(View.GONE);
            mGridLayoutAblumContent.setVisibility(View.GONE);
            mRelativeLayoutEmpty.setVisibility(View.VISIBLE);
        }

    }

}
