/*
 * Runs the app's main screen: a side drawer of section rows next to one content container, whose
 * fragment is swapped when the user picks a row, taps a home-page shortcut, presses back or starts
 * the activity with a "page" intent extra. onCreate sets up push tags, statistics, the drawer list
 * and the first page, in that order. Every page switch goes through showPage, which picks a
 * fragment for the page constant, sets the title and the static menu items, and usually records
 * currentPage so that onResume can show that page again. The drawer adapter's selected position is
 * the second piece of shared state; onResume, onActivityResult and onSaveInstanceState read it
 * rather than currentPage. Menu items exist only after onCreateOptionsMenu, so most page helpers
 * check them for null first.
 */
package com.taltedor.dancing.module.main;

import a.b.b.a.o;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.al;
import android.support.v4.app.z;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.taltedor.dancing.DancingApplication;
import com.taltedor.dancing.R;
import com.taltedor.dancing.analytics.AppConfig;
import com.taltedor.dancing.analytics.EventStatistics;
import com.taltedor.dancing.analytics.StatsAgent;
import com.taltedor.dancing.model.MessageData;
import com.taltedor.dancing.module.home.HomeFragment;
import com.taltedor.dancing.module.home.PageStats;
import com.taltedor.dancing.module.home.VideoFragment;
import com.taltedor.dancing.module.account.AccountDetailActivity;
import com.taltedor.dancing.module.account.AccountMainActivity;
import com.taltedor.dancing.module.account.LoginFragment2;
import com.taltedor.dancing.module.topic.TopicFragment;
import com.taltedor.dancing.module.download.DownloadFragment;
import com.taltedor.dancing.module.download.manage.DownloadManageActivity;
import com.taltedor.dancing.module.expert.ExpertFragment2;
import com.taltedor.dancing.module.fav.FavFragment;
import com.taltedor.dancing.module.follow.FollowFragment;
import com.taltedor.dancing.module.personal.PersonalCenterActivity;
import com.taltedor.dancing.module.search.SearchActivity;
import com.taltedor.dancing.module.team.TeamFragment;
import com.taltedor.dancing.utils.DateUtils;
import com.taltedor.dancing.utils.ListViewUtils;
import com.taltedor.dancing.utils.LoginManager;
import com.taltedor.dancing.utils.download.DownloadDatabase;
import com.taltedor.dancing.view.PopupView;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Hosts the page fragments and is also the listener for the drawer's account views, VideoFragment
 * callbacks, home-page shortcut clicks and the message callback a(Message).
 */
public class MainDrawerActivity extends com.actionbarsherlock.a.f implements o,
        View.OnClickListener, VideoFragment.Callback, HomeFragment.OnHomePageClickListener {

    private static final String TAG = "MainDrawerActivity";
    /**
     * Constants 0 to 6 equal drawer row positions, so a row's position is passed straight to
     * showPage and setSelectedPosition. PAGE_TOPIC (7) and PAGE_VIDEO (8) have no row and are
     * reached only from code. With the six simple-mode titles there is no row 6, so PAGE_DOWNLOAD
     * is then reached only through the start intent or the home-page download shortcut.
     */
    private static final int PAGE_HOME = 0;
    private static final int PAGE_VIDEO_SQUARE = 1;
    private static final int PAGE_RANKING = 2;
    private static final int PAGE_FITNESS = 3;
    /**
     * PAGE_VIDEO is used only by the "video" start intent; showPage handles it exactly like
     * PAGE_VIDEO_SQUARE and stores PAGE_VIDEO_SQUARE in currentPage.
     */
    private static final int PAGE_VIDEO = 8;
    private static final int PAGE_EXPERT = 4;
    private static final int PAGE_TEAM = 5;
    private static final int PAGE_DOWNLOAD = 6;
    private static final int PAGE_TOPIC = 7;

    /**
     * initPage compares the running package name with this value, and initViews passes it to
     * LoginManager.getInstance.
     */
    private static final String PACKAGE_NAME = "com.taltedor.dancing";

    /* ========== Menu ========== */
    private static com.actionbarsherlock.b.f menuSearch;
    /**
     * These menu items are static, so they hold whatever the most recent onCreateOptionsMenu found
     * and stay null until it has run; page helpers called from onCreate may run before the menu
     * exists.
     */
    private static com.actionbarsherlock.b.f menuDelete;
    private static com.actionbarsherlock.b.f menuFilter;
    /* ========== Menu ========== */

    private com.actionbarsherlock.a.a_2 actionBar;

    private ImageView settingButton;
    /**
     * Public and static, assigned in initViews; closeDrawer, openDrawer, the home button and the
     * click handlers all pass it to drawerLayout.
     */
    public static RelativeLayout drawerContainer;
    public DrawerLayout drawerLayout;
    private String[] titles;
    private ListView drawerList;
    /**
     * Its selected position is what onResume, onActivityResult and onSaveInstanceState consult.
     * The drawer click, the start-intent pages, onBackPressed and the home-page shortcuts all call
     * setSelectedPosition next to showPage.
     */
    DrawerMenuAdapter drawerAdapter;
    private android.support.v4.app.a_2 drawerToggle;

    private RelativeLayout loginPromptLayout;// 未登录布局
    private ImageView avatarView;
    private TextView nickView;
    private TextView loginButton;
    private RelativeLayout loggedInLayout;// 已登录布局

    private HomeFragment homeFragment;
    private VideoFragment videoFragment;
    private ExpertFragment2 expertFragment;
    private FollowFragment followFragment;
    private TopicFragment topicFragment;
    private FavFragment favFragment;
    private LoginFragment2 loginFragment2;
	private TeamFragment teamFragment;
    private DownloadFragment downloadFragment;

	/**
	 * Obtained with getInstance(this) in onCreate and used only for the client id sent with the
	 * start-up statistics report.
	 */
	private LoginManager deviceInfo;

	/**
	 * Obtained with getInstance(this, PACKAGE_NAME) in initViews; supplies the user id, avatar
	 * URL, nickname and logged-in check.
	 */
	private LoginManager userManager;
	/**
	 * Consulted only through hasDownloads, which decides whether the delete menu item is visible.
	 */
	private DownloadDatabase networkHelper;

    /**
     * Read from the restored state under "currentPosition", the key that onSaveInstanceState
     * writes.
     */
    private int savedPosition;

    private boolean showingLogin = false;

	private z fragmentManager;

	private c_2 avatarOptions;

    /**
     * Time of the back press that showed the exit toast. It starts at 0, so the first back press
     * on the home page always shows the toast instead of exiting.
     */
    private long lastBackPressTime;

    private PopupView popupView;
    private StatsAgent statsAgent;
    private String channel;
    /**
     * Page constant that onResume shows again when it is not PAGE_HOME. It is set by the drawer
     * click, by showPage for the video, ranking, fitness, expert, download and topic pages, and by
     * onBackPressed.
     */
    int currentPage;
    private String page;
    /**
     * Set when the start intent asks for the video page, so that onCreateOptionsMenu, which runs
     * after initPage, can turn on the filter item that showVideoPage may have found still null.
     */
    private boolean openVideoOnStart;
    AppConfig appConfig;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.gc();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_drawer);
        Log.d(TAG, "onCreate");
        initUmeng();

        //设置标签
        HashSet set = new HashSet();
        set.add("v"+ DateUtils.getVersionName(this).replace(".","_"));
        JPushInterface.setTags(this, set, new TagsCallback(this));

        //初始化统计
        statsAgent = new StatsAgent();
        // Any exception, including a missing meta-data bundle, is logged and leaves channel null.
        // When getString returns null, String.valueOf turns it into the text "null", whereas
        // getChannel returns the null itself.
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            channel = String.valueOf(info.metaData.getString("UMENG_CHANNEL"));
        } catch (Exception e) {
            Log.e("taltedor_dancing","MainDrawerActivity -- onCreate Exception",e);
        }

        //初始化app信息
        DancingApplication application = DancingApplication.getInstance();
        application.addActivity("MainDrawerActivity", this);
        // The titles must be chosen before initViews, which builds the drawer adapter from them.
        // Simple mode drops the last title, the download row at index 6 = PAGE_DOWNLOAD.
        if(application.isSimpleMode()){
            titles = new String[]{"首页", "广场舞", "排舞", "健身操", "热门达人","热门舞队"};
        }else{
            titles = new String[]{"首页", "广场舞", "排舞", "健身操", "热门达人","热门舞队", "我的下载"};
        }

        application.setDeviceId(ListViewUtils.getDeviceId(this));
        // initViews needs titles and must run before initPage, which uses drawerAdapter and the
        // views it finds.
        initViews();
        initReserved();

        // 恢复位置
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("currentPosition");
        }

        // 初始化Fragment
        fragmentManager = getSupportFragmentManager();

        // Set before the report below reads its client id.
        deviceInfo = LoginManager.getInstance(this);

        // 统计
        String versioname = getAppVersion(this);
        // Sends the device id, the channel read above, the client id and the version name from
        // getAppVersion.
        statsAgent.report(ListViewUtils.getDeviceId(this), channel, deviceInfo.getClientId(), versioname);
        application.setVersionName(versioname);
        application.setChannel(getChannel());

        initPage();

        // A new Handler created on the main thread posts DelayedStartRunnable to run 300 ms after
        // onCreate returns.
        new Handler().postDelayed(new DelayedStartRunnable(this), 300l);
    }

    /**
     * Queries this context's own package. The catch runs only if that lookup throws
     * NameNotFoundException, and then the method returns "1.0".
     */
    public String getAppVersion(Context context) {
        String versionName;
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0";
        }
        return versionName;
    }

    /**
     * Returns "" when NameNotFoundException is caught. Otherwise it returns whatever getString
     * gives for the key, which is null when the key is absent.
     */
    public String getChannel(){
        String channel="";
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * Maps the start intent's "page" extra to a page. "download", "team", "expert" and "video" go
     * through showPage and mark the matching drawer row; any other value, an empty or missing
     * extra, or a null intent puts homeFragment into main_content directly. "video" marks row
     * PAGE_VIDEO_SQUARE because PAGE_VIDEO has no row of its own.
     */
    private void initPage(){
        // homeFragment must exist before any branch runs. The fallbacks place it, and
        // onBackPressed and onResume call it later even when another page is shown first.
        initHomeFragment();

        Intent intent = getIntent();
        if(intent!=null){
            page = intent.getStringExtra("page");
            if(!TextUtils.isEmpty(page)){
                if(page.equals("download")){
                    showPage(PAGE_DOWNLOAD);
                    drawerAdapter.setSelectedPosition(PAGE_DOWNLOAD);
                }else if(page.equals("team")){
                    showPage(PAGE_TEAM);
                    drawerAdapter.setSelectedPosition(PAGE_TEAM);
                }else if(page.equals("expert")){
                    showPage(PAGE_EXPERT);
                    drawerAdapter.setSelectedPosition(PAGE_EXPERT);
                }else if(page.equals("video")){
                    showPage(PAGE_VIDEO);
                    drawerAdapter.setSelectedPosition(PAGE_VIDEO_SQUARE);
                    openVideoOnStart = true;
                }else{
                    fragmentManager.a().b(R.id.main_content, homeFragment).i();
                }
            }else{
                fragmentManager.a().b(R.id.main_content, homeFragment).i();
            }
        }else{
            fragmentManager.a().b(R.id.main_content, homeFragment).i();
        }

        // Runs after the first page has been placed. When the package name differs from
        // PACKAGE_NAME, a warning dialog that cannot be cancelled appears, and its one button is
        // handled by ErrorDialogClickListener.
        if(!PACKAGE_NAME.equals(getCurrentPackageName())){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("警告！！");
            builder.setMessage("您使用的不是官方版APP,请下载正版软件！");
            builder.setPositiveButton("确定", new ErrorDialogClickListener(this)).show();
        }
    }

    private void initHomeFragment(){
        if(homeFragment == null)
            homeFragment = new HomeFragment();
    }

    /**
     * Shows a popup for a MessageData stored in the message bundle under "data"; a missing or null
     * entry shows nothing. A special-type message gets the extra constructor argument 1 and a
     * dismiss listener, any other message the plain popup. Both anchor on the drawer layout and
     * replace the previous popupView reference.
     */
    @Override
    public void a(Message msg){

        MessageData messageData = (MessageData) msg.getData().getSerializable("data");
        if(messageData!=null){
            if(messageData.isSpecialType()){
                popupView = new PopupView(MainDrawerActivity.this,findViewById(R.id.main_drawerlayout),null,1);
                popupView.setOnDismissListener(new PopupDismissListener(this));
            }else{
                popupView = new PopupView(MainDrawerActivity.this,findViewById(R.id.main_drawerlayout),null);
            }
            popupView.show(messageData);
        }
    }

    private String getCurrentPackageName() {
        return getPackageName();
    }

    /**
     * Makes the same drawerLayout call that the item click, onClick and the filter item make
     * inline.
     */
    public void closeDrawer() {
        drawerLayout.i(drawerContainer);
    }

    public void openDrawer() {
        drawerLayout.h(drawerContainer);
    }

    /**
     * Must run after setContentView and after titles is set. The two account layouts are only
     * looked up here; refreshLoginState sets their visibility and content on every resume.
     */
    private void initViews() {
        settingButton = (ImageView) findViewById(R.id.img_setting);
        settingButton.setOnClickListener(new SettingClickListener(this));
        initActionBar();

        userManager = LoginManager.getInstance(this, PACKAGE_NAME);
		avatarOptions = com.anchorer.lib.c.a.b_2.a(R.drawable.user_default,150);// 默认头像
		networkHelper = DownloadDatabase.getInstance(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawerlayout);// 主界面全部布局
        drawerContainer = (RelativeLayout) findViewById(R.id.main_drawer);// 抽屉布局
        loginPromptLayout = (RelativeLayout) findViewById(R.id.main_drawer_account_notlogin_layout);// 未登录布局
        loginButton = (TextView) findViewById(R.id.main_drawer_account_notlogin_btn_login);// 登录按钮
        loggedInLayout = (RelativeLayout) findViewById(R.id.main_drawer_account_login_layout);// 登录布局
        avatarView = (ImageView) findViewById(R.id.main_drawer_account_login_avatar);// 头像
        nickView = (TextView) findViewById(R.id.main_drawer_account_login_nick);// 昵称
        // Only the logged-in layout gets its click listener here; refreshLoginState attaches
        // loginButton's listener when the user is logged out.
        loggedInLayout.setOnClickListener(this);

        drawerList = (ListView) findViewById(R.id.main_drawer_list);
        drawerAdapter = new DrawerMenuAdapter(this, Arrays.asList(titles));
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

		initDrawerToggle();
    }

    private void initReserved() {
	}

    /**
     * A user id above 0 counts as logged in: the avatar is loaded from the stored URL with
     * avatarOptions and the nickname is shown. An id of 0 or below shows the login prompt instead.
     */
    private void refreshLoginState() {
        if (userManager.getUserId() > 0) {// 已登陆
            loggedInLayout.setVisibility(View.VISIBLE);
            loginPromptLayout.setVisibility(View.GONE);
			d_2.a().a(userManager.getAvatarUrl(),
                    new com.c.a.b.e.b_2(avatarView,false),
                    avatarOptions);// 显示头像
            nickView.setText(userManager.getNickname());
        } else {// 未登录
            loggedInLayout.setVisibility(View.GONE);
            loginPromptLayout.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(this);
        }
    }

    private void initUmeng() {
        com.umeng.a.f.d(this);
        com.umeng.a.f.e(true);
        com.umeng.a.f.d(false);
        com.umeng.update.c.c(this);
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.c(true);
        actionBar.f(true);
        actionBar.b(R.drawable.public_ab_icon);
    }

    /**
     * Refreshes the three static item references each time the menu is built. The filter item is
     * turned on here only when the start intent opened the video page, because showVideoPage ran
     * during onCreate and may have had no menuFilter to change.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.b.d menu) {
        getSupportMenuInflater().a(R.menu.menu_main, menu);
        menuSearch = menu.c(R.id.menu_main_search);
        menuDelete = menu.c(R.id.menu_main_delete);
        menuFilter = menu.c(R.id.menu_main_filter);

        if (openVideoOnStart) {
            menuFilter.e(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.b.f item) {
        // 响应ActionBar事件
        switch (item.e()) {
            case android.R.id.home:// 导航按钮
                com.umeng.a.f.b(this, "main_navButton");
                EventStatistics.onEvent("main_navButton", null);
                if (drawerLayout.j(drawerContainer)) {// 如果当前抽屉已经打开则关闭，否则打开
                    drawerLayout.i(drawerContainer);
                } else {
                    drawerLayout.h(drawerContainer);
                }
                break;
            case R.id.menu_main_search:// 搜索按钮
                com.umeng.a.f.b(this, "main_search");
                EventStatistics.onEvent("main_search", null);
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.menu_main_delete:// 删除按钮
                startActivity(new Intent(this, DownloadManageActivity.class));
                overridePendingTransition(R.anim.pushin_fromright, R.anim.pushout_toleft);
                break;
            case R.id.menu_main_filter:// 过滤按钮
                videoFragment.showFilter();
                drawerLayout.i(drawerContainer);
                break;
            default:
                break;
        }

        return true;
    }

	/**
	 * Static and null-safe, so it can be called before onCreateOptionsMenu; with no menu yet, the
	 * call changes nothing.
	 */
	public static void setMenuItemsVisible(boolean isSearch, boolean isDelete) {
		if (menuSearch != null) {
			menuSearch.e(isSearch);
		}
		if (menuDelete != null) {
			menuDelete.e(isDelete);
		}
    }

	/**
	 * Called at the end of initViews, once drawerLayout has been found; the toggle is later driven
	 * from onPostCreate and onConfigurationChanged.
	 */
	private void initDrawerToggle() {
        drawerToggle = new DrawerToggle(this, this, drawerLayout,
                R.drawable.public_ic_drawer, R.string.main_menu_open,
                R.string.main_menu_close);
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Opens one transaction, lets a helper add the page's fragment and menu state, sets the title,
     * then calls i() on the transaction once. An unknown position such as 9 still reaches that
     * final call with nothing added. For example, PAGE_RANKING sets category 7, reuses the video
     * fragment, sets the video title and stores 2 in currentPage.
     */
    private void showPage(int position) {
        al fragmentTransaction = fragmentManager.a();

        // 发生点击事件时，通过判断drawerAdapter所代表的position，来调用对应页面的Fragment
        switch (position) {
            case PAGE_HOME:
                showHomePage(fragmentTransaction);
                setTitle(R.string.app_name);
                break;
            case PAGE_VIDEO_SQUARE:
            case PAGE_VIDEO:
                // Each video row sets its own PageStats category before the shared VideoFragment
                // is shown: 5 for the square and PAGE_VIDEO, 7 for ranking, 6 for fitness.
                PageStats.setCategory(5);
                showVideoPage(fragmentTransaction);
                setTitle("舞蹈视频");
                currentPage = PAGE_VIDEO_SQUARE;
                break;
            case PAGE_RANKING:
                PageStats.setCategory(7);
                showVideoPage(fragmentTransaction);
                setTitle("舞蹈视频");
                currentPage = PAGE_RANKING;
                break;
            case PAGE_FITNESS:
                PageStats.setCategory(6);
                showVideoPage(fragmentTransaction);
                setTitle("舞蹈视频");
                currentPage = PAGE_FITNESS;
                break;
            case PAGE_EXPERT:
                currentPage = PAGE_EXPERT;
                showExpertPage(fragmentTransaction);
                setTitle("热门达人");
                break;
            case PAGE_TEAM:
                // This case leaves currentPage as it is; the drawer click has already set it to 5
                // before calling showPage.
                showTeamPage(fragmentTransaction);
                setTitle("热门舞队");
                break;
            case PAGE_DOWNLOAD:
                currentPage = PAGE_DOWNLOAD;
                showDownloadPage(fragmentTransaction);
                setTitle("我的下载");
                break;
            case PAGE_TOPIC:
                showTopicPage(fragmentTransaction);
                setTitle("热门专题");
                currentPage = PAGE_TOPIC;
                break;
            default:
                break;
        }

        fragmentTransaction.i();
    }

    /**
     * Turns search on and delete and filter off, creates homeFragment if needed and adds it to the
     * caller's transaction.
     */
    private void showHomePage(al fragmentTransaction) {
        setMenuItemsVisible(true, false);
        if(homeFragment == null)
            homeFragment = new HomeFragment();
        if(menuFilter != null )
            menuFilter.e(false);
        fragmentTransaction.b(R.id.main_content, homeFragment);
    }

    /**
     * All three video rows share one VideoFragment. When videoFragment.A() is false, the fragment
     * is added to main_content in the transaction. Otherwise nothing is added and refreshCategory
     * is called on the existing fragment. Either way the filter item is turned on.
     */
    private void showVideoPage(al fragmentTransaction) {
        setMenuItemsVisible(true, false);
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
        }
        if (!videoFragment.A()){
            if(menuFilter != null)
                menuFilter.e(true);
            fragmentTransaction.b(R.id.main_content, videoFragment);
        }else{
            if(menuFilter != null)
                menuFilter.e(true);
            videoFragment.refreshCategory();
        }
    }

    /**
     * When the application's expert flag is set, the fragment is refreshed before it is placed.
     * onResume clears that flag after its own refresh.
     */
    private void showExpertPage(al fragmentTransaction) {
        setMenuItemsVisible(true, false);
        if (menuFilter != null) {
            menuFilter.e(false);
        }
        if (expertFragment == null) {
            expertFragment = new ExpertFragment2();
        }
        if(DancingApplication.getInstance().isExpertChanged()){
            expertFragment.refresh();
            DancingApplication.getInstance().setExpertChanged(true);
        }
        fragmentTransaction.b(R.id.main_content, expertFragment);
    }

    /**
     * Reached from the home-page topic shortcut, since no drawer row has position 7.
     */
    private void showTopicPage(al fragmentTransaction) {
        setMenuItemsVisible(true, false);
        menuFilter.e(false);
        if (topicFragment == null) {
            topicFragment = new TopicFragment();
        }
        fragmentTransaction.b(R.id.main_content, topicFragment);
    }

    private void showTeamPage(al fragmentTransaction) {
        setMenuItemsVisible(true, false);
        // the menu may not be created yet when the team page is opened from the start intent
        if (menuFilter != null) {
            menuFilter.e(false);
        }
        // Follows the same pattern as the expert page, using the application's team flag; onResume
        // clears that flag after refreshing.
        if (teamFragment == null) {
            teamFragment = new TeamFragment();
        }
        if(DancingApplication.getInstance().isTeamChanged()){
            teamFragment.refresh();
            DancingApplication.getInstance().setTeamChanged(true);
        }
        fragmentTransaction.b(R.id.main_content, teamFragment);
    }

    /**
     * Shows the follow list only to a logged-in user and the login fragment otherwise. When
     * followFragment.v() is true, the transaction gets c(followFragment) instead of adding the
     * fragment again.
     */
    private void showFollowPage(al fragmentTransaction) {
        setMenuItemsVisible(true, false);
        if (followFragment == null) {
            followFragment = new FollowFragment();
        }
        if (userManager.isLoggedIn()) {
            if (!followFragment.v()) {
                fragmentTransaction.b(R.id.main_content, followFragment);
            } else {
                fragmentTransaction.c(followFragment);
            }
            if(DancingApplication.getInstance().isFollowChanged()){
                followFragment.refresh();
            }
        } else {
            showLoginPage(fragmentTransaction);
        }
        menuFilter.e(false);
    }

    /**
     * Shows favourites only to a logged-in user. After a refresh the favourites-changed flag is
     * cleared, so the next visit does not refresh again unless the flag is set anew.
     */
    private void showFavPage(al fragmentTransaction) {
        setMenuItemsVisible(true, false);
        if (favFragment == null) {
            favFragment = new FavFragment();
        }

        if (userManager.isLoggedIn()) {// 已登录收藏 就不显示登录了
            fragmentTransaction.b(R.id.main_content, favFragment);
            if(DancingApplication.getInstance().isFavChanged()){
                favFragment.refresh();
                DancingApplication.getInstance().setFavChanged(false);
            }
        } else {
            showLoginPage(fragmentTransaction);// 显示登录
        }
        menuFilter.e(false);
    }

    /**
     * Hides search and shows delete only when hasDownloads reports stored downloads; onResume
     * repeats this check while the download row is selected.
     */
    public void showDownloadPage(al fragmentTransaction) {
        setMenuItemsVisible(false, networkHelper.hasDownloads());
        if (downloadFragment == null) {
            downloadFragment = new DownloadFragment();
        }
        if(menuFilter != null)
            menuFilter.e(false);
        fragmentTransaction.b(R.id.main_content, downloadFragment);
    }

    /**
     * Creates the login fragment once, reuses it afterwards and sets showingLogin.
     */
    private void showLoginPage(al fragmentTransaction) {
		if (loginFragment2 == null) {
            loginFragment2 = new LoginFragment2();
		}
        fragmentTransaction.b(R.id.main_content, loginFragment2);
        showingLogin = true;
    }

    /**
     * Every setTitle in showPage and onBackPressed passes through here to the action bar title.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        actionBar.a(title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.a();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.a(newConfig);
    }

    /**
     * A row click records the position, shows that page, updates the selection and closes the
     * drawer.
     */
    class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is a drawer row, 0 to 6 (0 to 5 in simple mode), and equals the page
            // constant it opens.
            currentPage = position;
            showPage(position);
            drawerAdapter.setSelectedPosition(position);
            drawerLayout.i(drawerContainer);
        }
    }

    /**
     * When homeFragment.A() is false, back places the home page, marks row 0 and resets
     * currentPage. Otherwise two presses within 3000 ms exit: a press at 10,000 ms shows the
     * toast, and a second one at 12,500 ms exits, while one at 13,500 ms would only show the toast
     * again.
     */
    @Override
    public void onBackPressed() {
        if (!homeFragment.A()){
            al fragmentTransaction = fragmentManager.a();
            showHomePage(fragmentTransaction);
            setTitle(R.string.app_name);
            drawerAdapter.setSelectedPosition(PAGE_HOME);
            fragmentTransaction.i();
            currentPage = PAGE_HOME;

        }else{
            if (System.currentTimeMillis() - lastBackPressTime >= 3000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Stores the new intent for later getIntent calls. initPage runs only from onCreate, so this
     * does not by itself switch pages.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Shows currentPage again unless it is home, then refreshes the login views. Menu visibility
     * is reset to search on and delete off; for the selected download row it is switched to search
     * off, with delete depending on hasDownloads. This runs after showPage, so it overrides what
     * the page helper set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentPage != PAGE_HOME) {
            showPage(currentPage);// 显示页
        }
        com.umeng.a.f.b(this);
        refreshLoginState();
        JPushInterface.onResume(this);

        setMenuItemsVisible(true, false); // 恢复actionbar

        if (drawerAdapter.getSelectedPosition() == PAGE_DOWNLOAD) {
			setMenuItemsVisible(false, networkHelper.hasDownloads());
        }

        // Runs on every resume; homeFragment is guaranteed to exist because initPage creates it in
        // onCreate.
        homeFragment.refresh();
        // Fragments that were never opened are skipped and their flags stay set, so showExpertPage
        // or showTeamPage refreshes them on the first visit.
        if(expertFragment != null && DancingApplication.getInstance().isExpertChanged()){
            expertFragment.refresh();
            DancingApplication.getInstance().setExpertChanged(false);
        }
        if(teamFragment != null && DancingApplication.getInstance().isTeamChanged()){
            teamFragment.refresh();
            DancingApplication.getInstance().setTeamChanged(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.f.a(this);
        JPushInterface.onPause(this);
    }

    /**
     * Only the logged-in layout and the login button register this listener, and both paths end
     * with the drawer call that closeDrawer uses. In simple mode the avatar opens
     * AccountDetailActivity without the slide animation; otherwise it opens
     * PersonalCenterActivity.
     */
    @Override
    public void onClick(View v) {
        boolean screen = DancingApplication.getInstance().isSimpleMode();
        if (v == loggedInLayout) {// 进入用户中心或者账户详情
            com.umeng.a.f.b(this, "main_nav_user");// 用户头像点击次数统计
            EventStatistics.onEvent("main_nav_user", null);
            if(screen){
                startActivity(new Intent(this, AccountDetailActivity.class));
            }else{
                startActivity(new Intent(this, PersonalCenterActivity.class));
                overridePendingTransition(R.anim.pushin_fromright,R.anim.pushout_toleft);
            }
        } else if (v == loginButton) {// 登录或者注册
            com.umeng.a.f.b(this, "main_nav_login");
            EventStatistics.onEvent("main_nav_login", null);
            startActivity(new Intent(this, AccountMainActivity.class));
			overridePendingTransition(R.anim.pushin_frombottom, R.anim.fade_scale_out);
        }

        drawerLayout.i(drawerContainer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 200 is checked before request code 1, so a 200 result for request 1 does not
        // close the drawer. Every result is passed on to super.onActivityResult.
        if (resultCode == 200) {
            // Any of the three video rows means the video fragment is the page shown.
            int selected = drawerAdapter.getSelectedPosition();
            if (selected == PAGE_VIDEO_SQUARE || selected == PAGE_RANKING || selected == PAGE_FITNESS) {
                videoFragment.handleResult(data);
            }
        } else if (requestCode == 1) {
            closeDrawer();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the selected drawer row, not currentPage; onCreate reads it back into savedPosition.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPosition", drawerAdapter.getSelectedPosition());
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Empty: a VideoFragment callback changes nothing in this activity.
     */
    @Override
    public void onCallback() {
    }

    /**
     * Each shortcut shows a page and marks its row as a drawer click would, but does not close the
     * drawer or assign currentPage; showPage sets currentPage for all six targets.
     */
    @Override
    public void onHomePageClick(View v) {
        switch (v.getId()) {
            case R.id.ll_homepage_mydownload:
                showPage(PAGE_DOWNLOAD);
				drawerAdapter.setSelectedPosition(PAGE_DOWNLOAD);
                break;
            case R.id.ll_homepage_morevideo:
                com.umeng.a.f.b(this, "main_guangchangwu");
                EventStatistics.onEvent("main_guangchangwu", null);
                showPage(PAGE_VIDEO_SQUARE);
                drawerAdapter.setSelectedPosition(PAGE_VIDEO_SQUARE);
                break;
            case R.id.ll_homepage_morepaiwu:
                com.umeng.a.f.b(this, "main_paiwu");
                EventStatistics.onEvent("main_paiwu", null);
                // The category set here is the same one showPage sets again for PAGE_RANKING;
                // fitness below does the same with 6.
                PageStats.setCategory(7);
                showPage(PAGE_RANKING);
				drawerAdapter.setSelectedPosition(PAGE_RANKING);
                break;
            case R.id.ll_homepage_morejianshen:
                com.umeng.a.f.b(this, "main_jianshencao");
                EventStatistics.onEvent("main_jianshencao", null);
                PageStats.setCategory(6);
                showPage(PAGE_FITNESS);
				drawerAdapter.setSelectedPosition(PAGE_FITNESS);
                break;
            case R.id.ll_homepage_moretopic:
                com.umeng.a.f.b(this, "main_topic");
                EventStatistics.onEvent("main_topic", null);
                showPage(PAGE_TOPIC);
                drawerAdapter.setSelectedPosition(PAGE_TOPIC);
                break;
            case R.id.ll_homepage_moreexpert:
                com.umeng.a.f.b(this, "main_expert");
                EventStatistics.onEvent("main_expert", null);
                showPage(PAGE_EXPERT);
                drawerAdapter.setSelectedPosition(PAGE_EXPERT);
                break;
            default:
                break;
        }
    }
}
