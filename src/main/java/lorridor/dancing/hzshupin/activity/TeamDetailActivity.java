/*
 * Shows a team's detail page: its logo, name, location, creation time and description. onCreate
 * reads the team id from the "id" query parameter of the launching Intent's data URI, sizes the
 * avatar and starts a TeamInfoLoader under GET_TEAM_INFO. When the loader delivers a result
 * carrying a TeamModel, onFinishGetTeamInfo passes it to bindData, which fills the views.
 * Page-level analytics are started in onResume and ended in onPause.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.constants.LoaderIDConstant;
import lorridor.dancing.hzshupin.loader.TeamInfoLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.TeamModel;
import lorridor.dancing.hzshupin.view.CircularImage;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_team_detail)
public class TeamDetailActivity extends BaseActivity implements TeamInfoLoader.GetTeamInfoListener{

    @InjectView(R.id.iv_user_avatar)
    private CircularImage mImageViewUserAvatar;
    @InjectView(R.id.tv_user_level)
    private TextView mTextViewLevel;
    @InjectView(R.id.tv_user_name)
    private TextView mTextViewName;
    @InjectView(R.id.tv_user_team_address)
    private TextView mTextViewTeamAddress;
    @InjectView(R.id.tv_user_team_area)
    private TextView mTextViewTeamArea;
    @InjectView(R.id.tv_user_team_create_time)
    private TextView mTextViewTeamCreateTime;
    @InjectView(R.id.tv_user_team_desc)
    private TextView mTextViewTeamDesc;
    @InjectView(R.id.iv_user_team_leader)
    private ImageView mImageViewTeamLeader;

    /**
     * Id of the team to load, taken from the launching URI; the loader receives it once, at
     * creation.
     */
    private String teamId;
    private TeamInfoLoader mTeamInfoLoader;

    protected static final String ANALYTICS_TAG = "TeamDetailActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Intent must carry a data URI, or getData() returns null and this line throws. A URI
        // without an "id" parameter leaves teamId null.
        teamId = getIntent().getData().getQueryParameter("id");
        initView();

        initGetTeamInfoLoader();
    }

    private void initView() {
        setTitle(R.string.title_basic_detail);
        ViewGroup.LayoutParams params = mImageViewUserAvatar.getLayoutParams();
        // Keeps the avatar square at 18.9% of the screen width; for example, 1080 px gives (int)
        // 204.12 = 204 px on each side.
        params.width = (int) (mScreenWidth * 0.189f);
        params.height = (int) (mScreenWidth * 0.189f);
        mImageViewUserAvatar.setLayoutParams(params);
    }

    private TeamModel generate() {
        TeamModel teamModel = new TeamModel();
        teamModel.teamId = "xxx1";
        teamModel.honorCount = 100;
        teamModel.number = "10";
        teamModel.tweetCount = 111;
        teamModel.createTime = "1992-10-10";
        teamModel.desc = "this is team desc";
        teamModel.location = "Zhejiang Province ";
        teamModel.name = "Dacing Team Name";
        teamModel.logo = "http://a2.att.hudong.com/18/66/01300533952232133398666037401.jpg";

        return teamModel;
    }
    private void bindData(TeamModel team) {
        // ImageLoader fetches the logo asynchronously and sets it on the avatar view when it
        // arrives.
        ImageLoader.getInstance().displayImage(team.logo, mImageViewUserAvatar);
        mTextViewLevel.setText("!!!!Need LEVEL DATA");
        mTextViewName.setText(team.name);
        mTextViewTeamAddress.setText("!!!!Need ADDRESS DATA");
        mTextViewTeamArea.setText(team.location);
        mTextViewTeamCreateTime.setText(team.createTime);
        mTextViewTeamDesc.setText(team.desc);
    }

    @Override
    public void initGetTeamInfoLoader() {
        // The loader is built once with the current teamId and reused on later calls.
        if (mTeamInfoLoader == null) {
            mTeamInfoLoader = new TeamInfoLoader(this, teamId, this);
        }
        // initLoader reuses an existing loader with id GET_TEAM_INFO, so a repeated call does not fetch
        // again.
        getSupportLoaderManager().initLoader(LoaderIDConstant.GET_TEAM_INFO, null, mTeamInfoLoader);
    }

    @Override
    public TeamInfoLoader onCreatedGetTeamInfo(int id, Bundle args) {
        // Only id GET_TEAM_INFO maps to this loader; any other id gets null.
        return LoaderIDConstant.GET_TEAM_INFO == id ? mTeamInfoLoader : null;
    }

    @Override
    public void onFinishGetTeamInfo(Loader<BasicResult<TeamModel>> loader, BasicResult<TeamModel> model) {
        // A null result or a result without data leaves the views as laid out, and no error is
        // shown.
        if (model != null && model.getData() != null) {
            bindData(model.getData());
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
