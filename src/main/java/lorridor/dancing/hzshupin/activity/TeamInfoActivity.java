/*
 * Team profile page built on the user-info layout: a header with avatar, name, counts and a follow
 * button, over a ViewPager of three tabs driven by a TabPageIndicator. onCreate reads the team id
 * from the Intent's URI, loads the tab titles and builds the pager. It then shows a progress
 * dialog and starts a TeamInfoLoader. onFinishGetTeamInfo stores the TeamModel and calls bindData,
 * which fills the header and wires the follow button. The follow button posts follow or unfollow
 * requests through Volley and flips the local isFollowed flag when a request succeeds. The pager
 * adapter creates each tab fragment lazily and reports tab enter and exit events through
 * eventStatistic, using idFragment to remember the previous tab.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.fragment.BaseFragment;
import lorridor.dancing.hzshupin.fragment.UserFeedFragment;
import lorridor.dancing.hzshupin.fragment.UserProduceFragment;
import lorridor.dancing.hzshupin.fragment.UserRewardFragment;
import lorridor.dancing.hzshupin.loader.TeamInfoLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.TeamModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.ImageLoaderUtils;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.CircularImage;
import lorridor.dancing.hzshupin.view.dialog.ShareDialog;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_userinfo)
public class TeamInfoActivity extends BaseActivity implements TeamInfoLoader.GetTeamInfoListener {

	@InjectView(R.id.indicator)
	private TabPageIndicator mTabPageIndicator;
	@InjectView(R.id.vp_user_info_content)
	private ViewPager mViewPager;
	@InjectView(R.id.tv_produce_count)
	private TextView mTextViewProduceCount;
	@InjectView(R.id.tv_tweet_count)
	private TextView mTextViewTweetCount;
	@InjectView(R.id.tv_reward_count)
	private TextView mTextViewRewardCount;
	@InjectView(R.id.iv_edit_user_info)
	private ImageButton mImageButtonEditUserInfo;
	@InjectView(R.id.llyt_user_info)
	private RelativeLayout mLinearLayoutUserInfo;

	@InjectView(R.id.iv_user_avatar)
	private CircularImage mImageViewUserAvatar;
	@InjectView(R.id.tv_user_name)
	private TextView mTextViewUserName;
	@InjectView(R.id.tv_user_desc)
	private TextView mTextViewUserDesc;

	@InjectView(R.id.tv_user_location)
	private TextView mTextViewUserLocation;
	@InjectView(R.id.tv_tv_user_followed)
	private TextView mTextViewUserFollowed;
	@InjectView(R.id.tv_tv_user_following)
	private TextView mTextViewUserFollowing;
	private TeamModel teamModel;

	/**
	 * Starts as an empty array and is replaced in onCreate; getCount and the adapter's modulo both
	 * read its length.
	 */
	private String[] PAGER_TITLE_RES = new String[0];
	protected static final String ANALYTICS_TAG = "TeamInfoActivity";

	private UserFeedFragment mUserFeedFragment;
	private UserRewardFragment mUserRewardFragment;
	private UserProduceFragment mUserProduceFragment;
	@InjectView(R.id.btn_follow)
	private Button mImageButtonFollow;

	private String teamId = "";
	private TeamInfoLoader mTeamInfoLoader;
	/**
	 * Id of the tab most recently built by the adapter (1 feed, 2 reward, 3 produce), or 0 before
	 * the first one; eventStatistic receives it as the exit id.
	 */
	private int idFragment = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		teamId = getIntent().getData().getQueryParameter("id");
		setTitle(R.string.title_userinfo_page_team);
		// Must run before initView, because the adapter built there divides by this array's
		// length.
		PAGER_TITLE_RES = getResources().getStringArray(R.array.arr_user_info);
		initView();
		// Closed in onFinishGetTeamInfo once the loader delivers.
		showProgressDialog(R.string.txt_loading);
		initGetTeamInfoLoader();
	}

	private void initView() {
		ViewGroup.LayoutParams params = mImageViewUserAvatar.getLayoutParams();
		params.height = (int) (mScreenWidth * 0.189f);
		params.width = (int) (mScreenWidth * 0.189f);
		mImageViewUserAvatar.setLayoutParams(params);
		UserContentAdapter mAdapter = new UserContentAdapter(getSupportFragmentManager(), teamId);
		mViewPager.setAdapter(mAdapter);
		mTabPageIndicator.setViewPager(mViewPager);

		// Tapping a count jumps to its tab; onClick below maps each view id to a tab index.
		mTextViewProduceCount.setOnClickListener(this);
		mTextViewTweetCount.setOnClickListener(this);
		mTextViewRewardCount.setOnClickListener(this);
		// The edit button stays hidden on a team page, and the reward count is hidden too.
		mImageButtonEditUserInfo.setVisibility(View.GONE);

		// 隐藏
		mTextViewRewardCount.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first; the switch then handles this screen's own view ids.
		super.onClick(v);
		switch (v.getId()) {

            case R.id.tv_title_right:

                // The share button is only enabled in bindData, after teamModel is set, so
                // teamModel is expected to be non-null here.
                ShareDialog linkDialog = new ShareDialog(this, v, teamModel.get__share(),
                        currentSchema);
                linkDialog.showAsDropDown(v);

                break;
            case R.id.llyt_user_info:
                // An enter event is logged only when a current schema exists; navigation to the
                // team detail page happens either way.
                if (currentSchema != null && !currentSchema.isEmpty()) {
                    StatisticsParamMap statisticsParamMap = StatisticsParamMap.getInstance();
                    HashMap<String, String> map = statisticsParamMap.getStatisticMap("enter", null, currentSchema, null);
                    UserEventAgent.onEvent(map);
                }
                SchemaManager.getInstance().naviActivity(this, SchemaConts.SCHEMA_TEAM_DETAIL + teamId, null);
                break;
            case R.id.tv_produce_count:
                // Index 0 is the produce tab, 1 feed and 2 reward, matching how getItem maps
                // positions.
                mTabPageIndicator.setCurrentItem(0);
                break;
            case R.id.tv_tweet_count:
                mTabPageIndicator.setCurrentItem(1);
                break;
            case R.id.tv_reward_count:
                mTabPageIndicator.setCurrentItem(2);
                break;
            default:
                break;
		}
	}

	private void bindData() {
		if (teamModel != null) {
			enableRightTextView(R.string.btn_share);
			ImageLoader.getInstance().displayImage(teamModel.logo, mImageViewUserAvatar, ImageLoaderUtils.USER_INFO_AVATER_OPTIONS);
			// A team always shows a following count of 0; only the follower count comes from the
			// model.
			mTextViewUserFollowing.setText(String.format(getString(R.string.txt_user_follow_count), 0));
			mTextViewUserFollowed.setText(String.format(getString(R.string.txt_user_follower_count), teamModel.followerCount));

			mTextViewTweetCount.setText(String.valueOf(teamModel.tweetCount));
			mTextViewRewardCount.setText(String.valueOf(teamModel.honorCount));
			TextView textview = (TextView) this.findViewById(R.id.tv_follow_line);
			textview.setText("|");
			mTextViewProduceCount.setText(String.valueOf(teamModel.itemCount));
			mTextViewUserName.setText(String.valueOf(teamModel.name));
			mTextViewUserDesc.setText(teamModel.desc);
			mTextViewUserLocation.setText(teamModel.location);
			// isFollowed 1 means already followed; any other value shows the follow icon.
			if (teamModel.isFollowed == 1) {
				mImageButtonFollow.setBackgroundResource(R.drawable.ic_userinfo_followed);
			} else {
				mImageButtonFollow.setBackgroundResource(R.drawable.ic_userinfo_follow);
			}
			// The listener is rebound on each bind so that it captures the current model.
			setFollowButtonClickListener(teamModel);
		}
	}

	private void setFollowButtonClickListener(final TeamModel userModel) {
		// One listener serves both the follow and the unfollow request. Code 0 flips the model's
		// isFollowed and the icon, so the next tap sends the opposite request. The captured model
		// is the same object as teamModel, so the activity's state stays in step with the button.
		final Response.Listener<BasicResult<String>> listener = new Response.Listener<BasicResult<String>>() {
			@Override
			public void onResponse(BasicResult<String> response) {
				LorriDorLog.i("Code", "Code:" + response.getCode());
				switch (response.getCode()) {
					case 0:
						if (userModel.isFollowed == 0) {
							userModel.isFollowed = 1;
							mImageButtonFollow.setBackgroundResource(R.drawable.ic_userinfo_followed);
							break;
						} else if (userModel.isFollowed == 1) {
							userModel.isFollowed = 0;
							mImageButtonFollow.setBackgroundResource(R.drawable.ic_userinfo_follow);
							break;
						}
						// an unknown follow state falls through to the message toast

					default:
						// Any non-zero code shows the server's message, and the follow state is
						// left as it was.
						Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};

		mImageButtonFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = Utils.getUserId(mContext);
				// A missing or empty user id means no one is logged in, so the tap opens the login
				// screen instead (bundle DATA_ID 4).
				if (userId != null && !userId.isEmpty()) {
					Map<String, String> params = new HashMap<>();
					params.put("teamId", userModel.teamId);
					// Only the states 0 and 1 send a request; any other value makes the tap do
					// nothing.
					if (userModel.isFollowed == 0) {

						RequestQueue followQueue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
						// The server gets the team id as a POST parameter named "teamId"; the
						// reply is parsed as BasicResult<String> and passed to the listener above.
						GsonShupinRequest<BasicResult<String>> followRequest = new GsonShupinRequest<BasicResult<String>>(Request.Method.POST, "http://api.example/api/v2/team/follow", new TypeToken<BasicResult<String>>() {
						}.getType(), params, listener, null,TeamInfoActivity.this);
						followQueue.add(followRequest);

					} else if (userModel.isFollowed == 1) {

						RequestQueue followQueue = VolleyHelper.getInstance(mContext.getApplicationContext()).getAPIRequestQueue();
						GsonShupinRequest<BasicResult<String>> followRequest = new GsonShupinRequest<BasicResult<String>>(Request.Method.POST, "http://api.example/api/v2/team/unfollow", new TypeToken<BasicResult<String>>() {
						}.getType(), params, listener, null,TeamInfoActivity.this);
						followQueue.add(followRequest);
					}

				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("DATA_ID", 4);
					SchemaManager.getInstance().naviActivity(mContext, SchemaConts.SCHEMA_LOGIN, bundle);
				}
			}
		});
	}

	/**
	 * 对导航事件进行SDK统计
	 */
	private void eventStatistic(int enterId, int exitId) {
		// Ids use the tab numbering 1 feed, 2 reward, 3 produce; any other value, such as 0 before
		// the first tab is built, skips that half. For example, the first call for produce is (3,
		// 0), which logs only "enter" for the produce tab.
		switch (enterId) {
			case 1:
				StatisticsParamMap mapEnter = StatisticsParamMap.getInstance();
				HashMap<String, String> map = mapEnter.getStatisticMap("enter", null, SchemaConts.SCHEMA_FEED_TAB, null);
				UserEventAgent.onEvent(map);
				break;
			case 2:
				mapEnter = StatisticsParamMap.getInstance();
				map = mapEnter.getStatisticMap("enter", null, SchemaConts.SCHEMA_REWARD_TAB, null);
				UserEventAgent.onEvent(map);
				break;
			case 3:
				mapEnter = StatisticsParamMap.getInstance();
				map = mapEnter.getStatisticMap("enter", null, SchemaConts.SCHEMA_PRODUCE_TAB, null);
				UserEventAgent.onEvent(map);
				break;
		}
		// The exit event is logged after the enter event.
		switch (exitId) {
			case 1:
				StatisticsParamMap mapExit = StatisticsParamMap.getInstance();
				HashMap<String, String> map = mapExit.getStatisticMap("exit", null, SchemaConts.SCHEMA_FEED_TAB, null);
				UserEventAgent.onEvent(map);
				break;
			case 2:
				mapExit = StatisticsParamMap.getInstance();
				map = mapExit.getStatisticMap("exit", null, SchemaConts.SCHEMA_REWARD_TAB, null);
				UserEventAgent.onEvent(map);
				break;
			case 3:
				mapExit = StatisticsParamMap.getInstance();
				map = mapExit.getStatisticMap("exit", null, SchemaConts.SCHEMA_PRODUCE_TAB, null);
				UserEventAgent.onEvent(map);
				break;
		}
	}

	class UserContentAdapter extends FragmentPagerAdapter {
		/**
		 * A single bundle is shared by all three fragments; it carries the team id under DATA_ID
		 * and marks the page as a team page.
		 */
		Bundle bundle = new Bundle();

		public UserContentAdapter(FragmentManager fm, String mTeamId) {
			super(fm);
			bundle.putString("DATA_ID", mTeamId);
			bundle.putBoolean("DATA_USER_IS_TEAM", true);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment;

			// With three titles, positions 0 to 2 map to themselves: 1 is feed, 2 is reward, and 0
			// falls to default, which is produce.
			switch ((position) % PAGER_TITLE_RES.length) {

				case 1:
					// FragmentPagerAdapter calls getItem only when it needs to create a page's
					// fragment, so these events track fragment creation rather than every swipe.
					if (mUserFeedFragment == null) {
						mUserFeedFragment = new UserFeedFragment();
					}
					mUserFeedFragment.setArguments(bundle);
					eventStatistic(1, idFragment);
					idFragment = 1;
					fragment = mUserFeedFragment;
					break;
				case 2:
					if (mUserRewardFragment == null) {
						mUserRewardFragment = new UserRewardFragment();
					}
					mUserRewardFragment.setArguments(bundle);
					eventStatistic(2, idFragment);
					idFragment = 2;
					fragment = mUserRewardFragment;
					break;
				default:
					if (mUserProduceFragment == null) {
						mUserProduceFragment = new UserProduceFragment();
					}
					mUserProduceFragment.setArguments(bundle);
					eventStatistic(3, idFragment);
					idFragment = 3;
					fragment = mUserProduceFragment;
					break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Uses the same modulo as getItem so each title matches its fragment.
			return PAGER_TITLE_RES[position % PAGER_TITLE_RES.length];
		}

		@Override
		public int getCount() {
			return PAGER_TITLE_RES.length;
		}
	}

	@Override
	public void initGetTeamInfoLoader() {
		// The first call registers the loader; any later call restarts it so the team is fetched
		// again.
		if (mTeamInfoLoader == null) {
			mTeamInfoLoader = new TeamInfoLoader(this, teamId, this);
			getSupportLoaderManager().initLoader(LoaderIDConstant.GET_TEAM_INFO, null, mTeamInfoLoader);
		} else {
			getSupportLoaderManager().restartLoader(LoaderIDConstant.GET_TEAM_INFO, null, mTeamInfoLoader);
		}
	}

	@Override
	public TeamInfoLoader onCreatedGetTeamInfo(int id, Bundle args) {
		// Only GET_TEAM_INFO maps to this loader; any other id gets null.
		return LoaderIDConstant.GET_TEAM_INFO == id ? mTeamInfoLoader : null;
	}

	@Override
	public void onFinishGetTeamInfo(Loader<BasicResult<TeamModel>> loader, BasicResult<TeamModel> data) {
		// The dialog is dismissed on every outcome, including a null result.
		dismissProgressDialog();
		if (data != null && data.getData() != null) {
			teamModel = data.getData();
			bindData();
		} else if (data != null) {
			handleCode(data.getCode());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the page timer that onPause ends.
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
