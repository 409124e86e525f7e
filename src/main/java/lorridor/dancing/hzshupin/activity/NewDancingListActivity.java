/*
 * Shows a pull-to-refresh list of dance items under a banner header. onCreate fills mItemModels
 * with ten SummaryModel entries before initView, because initView hands that list to the adapter.
 * initView sizes the banner from the screen width, sets pull-from-start refreshing, adds the
 * header, attaches the adapter, and sets an item click that logs an event and opens
 * EnjoyNewDancingActivity. The title-bar right text opens NewDacingMoreActivity. onResume and
 * onPause report page start and end to the analytics agent.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.NewDancingListAdapter;
import lorridor.dancing.hzshupin.model.ImageModel;
import lorridor.dancing.hzshupin.model.ItemModel;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.view.dialog.ShareDialog;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The layout comes from this RoboGuice annotation rather than a setContentView call, and the
 * InjectView fields below are filled from it.
 */
@ContentView(R.layout.activity_new_dancing)
public class NewDancingListActivity extends BaseActivity {
    /**
     * Page name that onResume and onPause report to MobclickAgent.
     */
    private static final String ANALYTICS_TAG = NewDancingListActivity.class
            .getSimpleName();

    @InjectView(R.id.listview_content)
    private PullToRefreshListView mPullToRefreshListView;
    @InjectView(R.id.rlyt_title)
    private RelativeLayout mRelativeLayoutTitle;

    private ListView mActualListView;
    private NewDancingListAdapter mAdapter;

    /**
     * Static, so every instance of this activity shares it; each initView call writes it again
     * from the current screen width.
     */
    private static int bannerHeight = 0;
    private View mHeadView;

    private ImageView mHeadIV;
    private List<SummaryModel> mItemModels = new ArrayList<SummaryModel>();
    private RelativeLayout mRelativeLayoutEmpty;
    private ShareDialog shareDialog;
    private ItemModel itemModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mItemModels == null) {
            mItemModels = new ArrayList<SummaryModel>();
        }
        // Adds ten entries whose descriptions end in 0 to 9, each with item level 1 and the same
        // image URL.
        for (int i = 0; i < 10; i++) {
            SummaryModel summaryModel = new SummaryModel();
            summaryModel.desc = "《荷塘月色》" + String.valueOf(i);
            summaryModel.itemLevel = 1;
            summaryModel.image = new ImageModel();
            summaryModel.image.url = "http://media.example//video/07/bc/07bc2edfa9a4129b672ad8439ac8121f.jpg!230";
            mItemModels.add(summaryModel);
        }
        // Has to come after the loop, since the adapter built in initView is given mItemModels.
        initView();
    }

    private void initView() {

        setTitle("恰恰新舞会");
        enableRightTextView("更多");

        mHeadView = View.inflate(this, R.layout.view_new_dancing_head, null);
        mHeadIV = (ImageView) mHeadView.findViewById(R.id.new_dancing_head);
        LinearLayout.LayoutParams bannerLayout = (LinearLayout.LayoutParams) mHeadIV
                .getLayoutParams();
        bannerLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // banner固定宽高比
        bannerHeight = (int) (mScreenWidth * 0.444f);
        bannerLayout.height = bannerHeight;
        mHeadIV.setLayoutParams(bannerLayout);


        mRelativeLayoutEmpty = (RelativeLayout) View.inflate(this, R.layout.view_empty, null);


        // Only pulling down from the top of the list starts a refresh.
        mPullToRefreshListView
                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Formats the current time, with date, time and abbreviated names, as the
                        // "last updated" text in the pull header.
                        String label = DateUtils.formatDateTime(mContext,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // Ends the refresh at once without reloading any data, so the list content
                        // stays the same.
                        dissmiss();
                    }
                });

        // Set a listener to be invoked when we get near the end of the list
        mPullToRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                    }
                });

        // The library wraps a plain ListView; the header, adapter and click listener are set on
        // this inner view.
        mActualListView = mPullToRefreshListView.getRefreshableView();
        mActualListView.setItemsCanFocus(false);

        // Added before setAdapter, since older Android versions require that order. The header
        // takes position 0, so the first data row arrives in onItemClick as position 1.
        mActualListView.addHeaderView(mHeadView);
        registerForContextMenu(mActualListView);
        dismissProgressDialog();

        mAdapter = new NewDancingListAdapter(this, currentSchema, mItemModels,
                R.layout.item_new_dancing_list);
        mActualListView.setAdapter(mAdapter);
        mActualListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position - 1 turns the list position into an index in mItemModels,
                        // because the header takes position 0.
                        if (position - 1 <= mItemModels.size()) {
                            // The "enter" event is logged only when the inherited currentSchema is
                            // non-null and non-empty; the screen opens either way.
                            if (currentSchema != null
                                    && !currentSchema.isEmpty()) {
                                UserEventAgent
                                        .onEvent(StatisticsParamMap
                                                .getInstance()
                                                .getStatisticMap(
                                                        "enter",
                                                        null, currentSchema,
                                                        null));
                            }
                            Intent intent = new Intent();
                            intent.setClass(NewDancingListActivity.this, EnjoyNewDancingActivity.class);
                            startActivity(intent);
                        }

                    }

                });

        // 填充头部内容
        String path = "http://media.example//recommend/11/5e/115e5fef1de65dcc333326ba80bbeadc.jpg";

        // ImageLoader fills the banner asynchronously, using the shared list icon options.
        ImageLoader.getInstance().displayImage(path, mHeadIV,
                ImageLoaderUtils.LIST_ICON_OPTIONS);
    }


    /**
     * Called from onRefresh to collapse the pull header.
     */
    private void dissmiss() {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void enableRightTextView(String btnTxt) {
        // The right title text opens NewDacingMoreActivity.
        super.enableRightTextView(btnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NewDancingListActivity.this, NewDacingMoreActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause below, so each visible period is reported
        // as one page view.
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
