/*
 * Hosts the app's four bottom tabs as fragments in one content frame, and hides and shows them so
 * that each fragment, once built, is kept. onCreate registers the login receiver, builds the start
 * tab, attaches the tab listener, starts the location service, sets push tags and initialises the
 * download manager. It then posts a delayed update check, whose Volley response opens a confirm
 * dialog and, on confirmation, a download dialog. Tab changes go through onCheckedChanged, which
 * builds the fragment lazily, calls switchContent and logs enter and exit events, using idFragment
 * as the previous tab. Two back presses within 2000 ms, tracked by the static isQuit flag, stop
 * the download manager and end the process.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.fragment.ChannelFragment;
import lorridor.dancing.hzshupin.fragment.FeedFragment;
import lorridor.dancing.hzshupin.fragment.IndexFragment;
import lorridor.dancing.hzshupin.fragment.MineFragment;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UpdateInfo;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.playback.RetryableMediaPlayer;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.service.GetLocationService;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.JpushUtils;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.NestRadioGroup;
import lorridor.dancing.hzshupin.view.dialog.ConfirmDialog;
import lorridor.dancing.hzshupin.view.dialog.InviteDialog;
import lorridor.dancing.hzshupin.view.dialog.UpdateLorridorDialog;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@SuppressWarnings("rawtypes")
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements NestRadioGroup.OnCheckedChangeListener, UpdateLorridorDialog.NewApkDownloadInterface {
    /**
     * Page name passed to the analytics page start and end calls in onResume and onPause.
     */
    protected static final String ANALYTICS_TAG = "MainActivity";

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as this
     * activity.
     */
    private LoginReceiver loginReceiver;

    /**
     * On the login broadcast, re-runs initData on the feed and mine tabs; a tab the user has not
     * opened yet is still null and is skipped.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("lorridor.dancing.hzshupin.LOGIN")) {
                if (mFeedFragment != null) {
                    mFeedFragment.initData();
                }
                if (mMineFragment != null) {
                    mMineFragment.initData();
                }
            }
        }
    }

    /**
     * Static, so every instance shares it; it is true only during the 2000 ms after a first back
     * press, and the timer task in onKeyDown resets it.
     */
    private static boolean isQuit = false;
    @InjectView(R.id.rg_index)
    private NestRadioGroup mRadioGroup;
    @InjectView(R.id.tv_main_contact_num)
    private TextView mTvContactNum;

    private ConfirmDialog mConfirmDialog;
    private IndexFragment mIndexFragment;
    private ChannelFragment mChannelFragment;
    private FeedFragment mFeedFragment;
    private MineFragment mMineFragment;

    /**
     * Set only by doUpdate, so it is null until the user confirms an update; onKeyDown and
     * userDownload read it.
     */
    private UpdateLorridorDialog update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The statistics helpers get their context before super.onCreate and before the
        // app.startup event sent at the end of this method.
        StatisticsParamMap.getInstance().setContext(this);
        UserEventAgent.setContext(this);
        super.onCreate(savedInstanceState);

        // 根据 SCHEMA 到指定 Activity 的操作
        if (getIntent().getStringExtra("tv.lorridor.data.URI") != null) {
            // A launch intent carrying a schema URI extra is sent on to the matching screen; setup
            // below still runs as usual.
            SchemaManager.getInstance().naviActivity(this, getIntent().getStringExtra("tv.lorridor.data.URI"), null);
        }

        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter("lorridor.dancing.hzshupin.LOGIN");
        registerReceiver(loginReceiver, filter);

        // Runs before the checked-change listener is attached, so the initial toggle in
        // initSecondTab happens with no listener set, and idFragment stays 0 until the user's
        // first tab change.
        init();
        mRadioGroup.setOnCheckedChangeListener(this);

        if (getIntent() != null) {
        }

        // Starts the location service on every creation of this activity.
        Intent collectIntent = new Intent(this, GetLocationService.class);
        startService(collectIntent);

        // 延迟检查新版本
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestQueue requestQueue = VolleyHelper.getInstance(MainActivity.this).getAPIRequestQueue();
                // Method 0 is GET in Volley's Request.Method; the TypeToken gives Gson the full
                // generic type BasicResult<UpdateInfo> to parse into.
                GsonShupinRequest gsonRequest = new GsonShupinRequest<BasicResult<UpdateInfo>>(0, "https://api.example/api/v2/misc/update", new TypeToken<BasicResult<UpdateInfo>>() {
                }.getType(), null, listener, errorListener, MainActivity.this);
                requestQueue.add(gsonRequest);
            }
        }, 300);

        // Push tags are fetched for the stored user id, or with null when that id is the empty
        // string.
        if (!Utils.getUserId(this).equals(""))
            JpushUtils.getPushTags(this, Utils.getUserId(this));
        else
            JpushUtils.getPushTags(this, null);

        DownloadManager.getInstance(this).init();

        // Logged once per onCreate, after all setup.
        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("app.startup", null, null, null));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Radio button id of the tab shown before the current change; 0 matches no case, so the first
     * switch sends an enter event with no exit event.
     */
    private int idFragment = 0;
    /**
     * Runs the task that clears isQuit 2000 ms after a first back press.
     */
    Timer mTimer = new Timer();

    /**
     * 用来统计子Table的onResume和onPause事件,用于时长统计
     */
    private void eventStatistic(int enterId, int exitId) {
        // The enter event for the new tab is sent before the exit event for the old one; each id
        // maps to its schema tab constant, and an unknown id such as 0 sends nothing.
        switch (enterId) {
            case R.id.rb_channel:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, SchemaConts.SCHEMA_CHANNEL_TAB, null));
                break;
            case R.id.rb_feed:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, SchemaConts.SCHEMA_FRIENDS_TAB, null));
                break;
            case R.id.rb_home:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, SchemaConts.SCHEMA_HOME_TAB, null));
                break;
            case R.id.rb_mine:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, SchemaConts.SCHEMA_MINE_TAB, null));
                break;
            default:
                break;
        }

        switch (exitId) {
            case R.id.rb_channel:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("exit", null, SchemaConts.SCHEMA_CHANNEL_TAB, null));
                break;
            case R.id.rb_feed:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("exit", null, SchemaConts.SCHEMA_FRIENDS_TAB, null));
                break;
            case R.id.rb_home:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("exit", null, SchemaConts.SCHEMA_HOME_TAB, null));
                break;
            case R.id.rb_mine:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("exit", null, SchemaConts.SCHEMA_MINE_TAB, null));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(NestRadioGroup group, int checkedId) {
        // Each branch builds its fragment if needed, switches to it, logs using the old
        // idFragment, then stores the new id; logging must come before the store. Example: going
        // from channel to feed calls eventStatistic(rb_feed, rb_channel), which sends enter for
        // the friends tab and exit for the channel tab.
        switch (checkedId) {
            case R.id.rb_channel:
                if (mChannelFragment == null) {
                    mChannelFragment = new ChannelFragment();
                }
                switchContent(mContent, mChannelFragment);
                eventStatistic(R.id.rb_channel, idFragment);
                idFragment = R.id.rb_channel;
                break;
            case R.id.rb_feed:

                if (mFeedFragment == null) {
                    mFeedFragment = new FeedFragment();
                }
                switchContent(mContent, mFeedFragment);

                eventStatistic(R.id.rb_feed, idFragment);
                idFragment = R.id.rb_feed;
                break;
            case R.id.rb_home:
                if (mIndexFragment == null) {
                    mIndexFragment = new IndexFragment();
                }
                switchContent(mContent, mIndexFragment);
                eventStatistic(R.id.rb_home, idFragment);
                idFragment = R.id.rb_home;
                break;
            case R.id.rb_mine:

                if (mMineFragment == null) {
                    mMineFragment = new MineFragment();
                }
                switchContent(mContent, mMineFragment);

                eventStatistic(R.id.rb_mine, idFragment);
                idFragment = R.id.rb_mine;
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the shared media player and logs app.exit before the base teardown; the
        // receiver is unregistered last.
        RetryableMediaPlayer.releaseInstance();
        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("app.exit", null, null, null));
        super.onDestroy();

        unregisterReceiver(loginReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("app.resume", null, null, null));
        // 页面关联统计
        MobclickAgent.onPageStart(ANALYTICS_TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 页面关联统计
        MobclickAgent.onPageEnd(ANALYTICS_TAG);
        MobclickAgent.onPause(this);
        // Pairs with the app.resume event sent in onResume.
        UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("app.pause", null, null, null));

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化
     */
    private void init() {

        // 初始化内容区
        initContent();
    }

    /**
     * 初始化第二个Tab
     */
    private void initSecondTab() {
        // Used by initContent as the start tab: adds the channel fragment, makes it mContent so
        // switchContent can hide it later, and checks its radio button.
        mChannelFragment = new ChannelFragment();
        FragmentTransaction transaction = mFragmentMan.beginTransaction();
        transaction.add(R.id.framelayout_content, mChannelFragment);
        transaction.commit();
        mContent = mChannelFragment;
        ((RadioButton) findViewById(R.id.rb_channel)).toggle();
    }

    /**
     * 初始化第一个Tab
     */
    private void initFirstTab() {
        // Same steps as initSecondTab, but for the home fragment and its radio button.
        mIndexFragment = new IndexFragment();
        FragmentTransaction transaction = mFragmentMan.beginTransaction();
        transaction.add(R.id.framelayout_content, mIndexFragment);
        transaction.commit();
        mContent = mIndexFragment;
        ((RadioButton) findViewById(R.id.rb_home)).toggle();
    }

    /**
     * 初始化内容区
     */
    private void initContent() {
        // With no current fragment, the channel tab becomes the start tab; otherwise an empty
        // transaction is committed and the existing fragments stay as they are.
        if (mContent == null) {
            initSecondTab();
        }
        else {
            FragmentTransaction transaction = mFragmentMan.beginTransaction();
            transaction.commit();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // First press shows a toast and sets isQuit. A second press within the window dismisses
        // the update dialog if it is showing, clearing installTag first; for a forced update, that
        // dismiss runs the listener from doUpdate, which also exits. Otherwise it stops downloads
        // and ends the process. Every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isQuit) {
                isQuit = true;
                Toast.makeText(getBaseContext(), R.string.toast_quit, Toast.LENGTH_SHORT).show();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };

                // The timer thread clears isQuit after 2000 ms, which closes the window for a
                // second press.
                mTimer.schedule(task, 2000);
            } else if (update != null && update.isShowing()) {
                update.installTag = false;
                update.dismiss();
            } else {
                DownloadManager.getInstance(this).exit();
                finish();
                // Ends the whole process, not only this activity, right after finish.
                System.exit(0);
            }
        }

        return false;
    }

    protected void switchContent(Fragment from, Fragment to) {

        // Does nothing when to is already current. The from fragment is hidden rather than
        // removed, so each tab keeps its state; to is added on its first display and only shown
        // after that. mContent is updated before the commit.
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = mFragmentMan.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.framelayout_content, to).commit();
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    /**
     * A null response or null data shows no dialog. A forced update builds the confirm dialog with
     * type 4 and an empty dismiss listener, a normal one with type 2; in both cases confirming
     * runs doUpdate and then closes the confirm dialog.
     */
    protected Response.Listener<BasicResult<UpdateInfo>> listener = new Response.Listener<BasicResult<UpdateInfo>>() {

        @Override
        public void onResponse(BasicResult<UpdateInfo> response) {

            if (response != null) {
                final UpdateInfo updateInfo = response.getData();
                if (updateInfo != null) {
                    if (updateInfo.force) {//强制升级
                        mConfirmDialog = new ConfirmDialog(MainActivity.this, findViewById(R.id.fl_main_contact), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doUpdate(updateInfo);
                                mConfirmDialog.dismiss();
                            }
                        }, 4);
                        //如果强制升级,取消不做操作
                        mConfirmDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                            }
                        });

                    } else {//非强制升级
                        mConfirmDialog = new ConfirmDialog(MainActivity.this, findViewById(R.id.fl_main_contact), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doUpdate(updateInfo);
                                mConfirmDialog.dismiss();
                            }
                        }, 2);
                    }
                    mConfirmDialog.bindData(updateInfo);
                }
            }
        }

    };

    /**
     * A failed check only closes a confirm dialog left from an earlier response; nothing new is
     * shown.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (mConfirmDialog != null) {
                mConfirmDialog.dismiss();
            }
        }
    };

    /**
     * Logs the download URL, builds the download dialog for it and registers this activity for its
     * callback. The dismiss listener captures force: on close, a forced update finishes and ends
     * the process, while a normal one just dismisses the dialog.
     */
    private void doUpdate(UpdateInfo updateInfo) {
        LorriDorLog.e("url", updateInfo.downloadUrl);
        final boolean isForce = updateInfo.force;
        update = new UpdateLorridorDialog(MainActivity.this, findViewById(R.id.fl_main_contact), updateInfo.downloadUrl);
        update.setNewApkDownloadInterface(MainActivity.this);
        update.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (isForce) {
                    finish();
                    System.exit(0);
                } else {
                    update.dismiss();
                }
            }
        });

    }
    /**
     * Only forwards to the base handler; this class handles no view ids itself.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused with an invite URI extra, an invite dialog is shown over the
        // content frame using that URI and the credit string, which may be null if absent.
        if (intent.getExtras() != null) {
            if (intent.getExtras().getString("DATA_FROM_INVITE_URI") != null) {
                String credit = intent.getExtras().getString("DATA_FROM_INVITE_CREDIT");
                String userModel = intent.getExtras().getString("DATA_FROM_INVITE_URI");

                new InviteDialog(MainActivity.this, findViewById(R.id.framelayout_content), userModel, credit);
            }
            intent.getExtras().getInt("DATA_ID", 0);
        }

    }

    @Override
    public void userDownload() {
        // Called through NewApkDownloadInterface by the dialog registered in doUpdate; it clears
        // installTag on the current dialog, the same flag onKeyDown clears before dismissing.
        update.installTag = false;
    }

}
