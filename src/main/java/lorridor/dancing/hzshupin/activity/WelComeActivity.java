/*
 * Shows a full-screen launch screen for a fixed delay, then opens either a first-run loader screen
 * or the main screen. The picture is a channel-dependent launch drawable, or a splash image whose
 * URL was saved in shared preferences on an earlier run. Meanwhile a network request fetches the
 * current splash and welcome entries and stores them for the next launch. A Timer task started at
 * the end of onCreate does the navigation, and tapping a remote splash image can jump to the main
 * screen early with that splash's link. Preference keys such as first_open, splash_img_url and
 * welcome_id carry state between these paths and across launches.
 */
package lorridor.dancing.hzshupin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.LoginRequestModel;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.model.WelcomeModel;
import lorridor.dancing.hzshupin.network.CommonHttpHeadInfo;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

public class WelComeActivity extends BaseActivity {
    protected static final String ANALYTICS_TAG = "WelComeActivity";
    private final String TAG = WelComeActivity.class.getSimpleName();
    private ImageView startupImageView;

    /**
     * Delay before the timer task leaves this screen, in milliseconds: 3 * 1000 = 3000.
     */
    private int timeout = 3 * 1000;
    /**
     * Drawable used whenever no remote splash applies; onCreate picks the channel-specific one
     * before any image is set.
     */
    private int mLaunchId = R.drawable.ic_launch;
    /**
     * Channel ID value that selects the alternate launch drawable in onCreate.
     */
    private static final String SHOUFA = "lianxiang";
    /**
     * Kept so onDestroy can cancel the pending navigation if the activity goes away before the
     * delay ends.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle bundle) {

        // Window flags and the no-title feature are set before super.onCreate and setContentView,
        // because requestWindowFeature must run before content is added.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // Translucent status and navigation bars exist from API 19 on, so older devices get only
        // the full-screen flag.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(bundle);
        setContentView(R.layout.activity_init);

        startupImageView = (ImageView) findViewById(R.id.iv_startup);
        // Both values are written by saveSplashData on an earlier run; an empty URL means no
        // remote splash has been stored yet.
        String url = mSharedPreferences.getString("splash_img_url", "");
        String uri = mSharedPreferences.getString("splash_img_uri", "");

        // The channel has to be checked before both image branches below, since each falls back to
        // mLaunchId.
        if (CommonHttpHeadInfo.getInstance().getChannelID_HttpHeadInfo().equals(SHOUFA)) {
            mLaunchId = R.drawable.ic_launch_shoufa;
        } else {
            mLaunchId = R.drawable.ic_launch;
        }
        if (url == null || url.equals("")) {

            startupImageView.setImageResource(mLaunchId);
        } else {
            setSplashImg(url, uri);
        }

        // The display size in pixels is persisted under screen_width and screen_high; commit
        // writes it synchronously on the main thread.
        DisplayMetrics dm = new DisplayMetrics();
        int screenWidth = 0;
        int screenHigh = 0;
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHigh = dm.heightPixels;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("screen_width", screenWidth);
        editor.putInt("screen_high", screenHigh);
        editor.commit();

        // Because setSplashImg skips a URL already held in the view's tag, this repeat call does
        // nothing when the URL matches the one set above, and the click link from splash_img_uri
        // stays in place.
        if (mSharedPreferences.getString("splash_img_url", "").equals("")) {
            startupImageView.setImageResource(mLaunchId);
        } else {
            setSplashImg(mSharedPreferences.getString("splash_img_url", ""), mSharedPreferences.getString("welcome_img_URI", ""));
        }

        // The fetch runs alongside the timer: its results are saved for the next launch, and a
        // splash reply arriving within the delay also replaces the image now.
        requestSplash();
        timer = new Timer();
        // TimerTask.run executes on the Timer's own background thread, not the UI thread.
        timer.schedule(schedule, timeout);

    }


    /**
     * Broadcasts the launcher's install-shortcut intent with the app name, icon and an intent that
     * relaunches this activity; duplicate=false asks the launcher not to add a second copy. Only
     * the first-run branch of the timer task calls it.
     */
    private void addShortcut() {

        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        intent.putExtra("duplicate", false);
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(this, getClass().getName());
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        Intent.ShortcutIconResource iconRes =
                Intent.ShortcutIconResource.fromContext(this, R.drawable.lorridor_icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        sendBroadcast(intent);

    }


    /**
     * Loads a remote splash into the image view and makes it tappable. The URL is kept in the
     * view's tag, so a later call with the same URL skips both the reload and the re-registration
     * of the click handler. A null URL falls back to the launch drawable.
     */
    private void setSplashImg(final String imgUrl, final String uri) {
        if (imgUrl == null) {
            startupImageView.setImageResource(mLaunchId);
            return;
        }

        if (startupImageView.getTag() == null || !startupImageView.getTag().equals(imgUrl)) {
            startupImageView.setTag(imgUrl);

            // RGB_565 stores two bytes per pixel instead of four, halving memory for a full-screen
            // bitmap; memory and disk caching let the next launch show it without downloading
            // again.
            ImageLoader.getInstance().displayImage(imgUrl, startupImageView, new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build());

            startupImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps do nothing while first_open is still true, so the first run cannot skip
                    // the loader screen. Cancelling the task keeps the timer from starting a
                    // second activity after this one finishes.
                    if (uri != null && !mSharedPreferences.getBoolean("first_open", true)) {
                        schedule.cancel();
                        Intent intent = new Intent(WelComeActivity.this, MainActivity.class);
                        intent.putExtra("tv.lorridor.data.URI", uri);
                        startActivity(intent);
                        finish();
                    }
                }
            });

        }

    }

    /**
     * Runs once after the delay. On first launch it adds the home-screen shortcut, clears
     * first_open, stores an initial token and opens the loader screen; otherwise it opens the main
     * screen. The activity finishes in both cases, so it does not stay on the back stack.
     */
    TimerTask schedule = new TimerTask() {
        public void run() {

            if (mSharedPreferences.getBoolean("first_open", true)) {
                addShortcut();
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("first_open", false);
                editor.putString("token", LoginRequestModel.getInstance().generateInitToken(WelComeActivity.this));
                editor.commit();
                Intent intent = new Intent(WelComeActivity.this, LoaderActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(WelComeActivity.this, MainActivity.class);
                startActivity(intent);
            }

            finish();
        }
    };


    /**
     * Handles the welcome API reply; a null response or null data is ignored. A splash entry with
     * a non-null image URL is shown at once and saved for the next launch. A welcome entry with a
     * non-empty image URL is always saved, with welcome_change true only when its id differs from
     * the stored welcome_id.
     */
    protected Response.Listener<BasicResult<WelcomeModel<SummaryModel>>> listener = new Response.Listener<BasicResult<WelcomeModel<SummaryModel>>>() {
        @Override
        public void onResponse(BasicResult<WelcomeModel<SummaryModel>> response) {
            if (response != null && response.getData() != null) {

                WelcomeModel welcomeModel = response.getData();

                if (welcomeModel.splash != null) {
                    SummaryModel splash = (SummaryModel) welcomeModel.splash;
                    if (splash.image.getUrl() != null) {
                        setSplashImg(splash.image.getUrl(), splash.get__url());
                        saveSplashData(splash);
                    }
                }

                if (welcomeModel.welcome != null) {
                    SummaryModel summaryWelcome = (SummaryModel) welcomeModel.welcome;
                    if (summaryWelcome.image.getUrl() != null && !"".equals(summaryWelcome.image.getUrl())) {
                        // Example: stored id "7" and reply id "7" save welcome_change false; reply
                        // id "8" saves true and makes "8" the stored id for the next comparison.
                        if (summaryWelcome.id.equals(mSharedPreferences.getString("welcome_id", ""))) {
                            saveWelcomeData(summaryWelcome, false);
                        } else {
                            LorriDorLog.e("summaryWelcome", summaryWelcome.id);
                            saveWelcomeData(summaryWelcome, true);
                        }
                    }
                }
            }

        }
    };

    /**
     * No error handling: the screen keeps whatever image it already shows and the timer still
     * navigates.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

        }

    };

    /**
     * Queues a GET for the splash and welcome entries only when checkNetwork reports a connection.
     * The TypeToken carries the full nested generic type, so Gson can build BasicResult,
     * WelcomeModel and SummaryModel objects from the reply.
     */
    private void requestSplash() {
        if (checkNetwork()) {
            RequestQueue requestQueue = VolleyHelper.getInstance(this).getAPIRequestQueue();
            TypeToken<BasicResult<WelcomeModel<SummaryModel>>> typeToken = new TypeToken<BasicResult<WelcomeModel<SummaryModel>>>() {
            };

            GsonShupinRequest gsonRequest = new GsonShupinRequest(Request.Method.GET,
                    "http://n-api2.appserver.example/api/v2/misc/welcome", typeToken.getType(), null, listener,
                    errorListener, this);

            requestQueue.add(gsonRequest);
        }

    }

    /**
     * Saves the splash image URL and link that onCreate reads on the next launch, and sets
     * splash_change.
     */
    private void saveSplashData(SummaryModel splashModel) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("splash_img_url", splashModel.image.getUrl());
        editor.putString("splash_img_uri", splashModel.get__url());
        editor.putBoolean("splash_change", true);
        editor.commit();
    }

    /**
     * Saves the welcome image URL, its link, its id for the listener's next comparison, and
     * whether it changed.
     */
    private void saveWelcomeData(SummaryModel summaryWelcome, boolean isChange) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("welcome_img_url", summaryWelcome.image.getUrl());
        editor.putString("welcome_img_URI", summaryWelcome.get__url());
        editor.putBoolean("welcome_change", isChange);
        editor.putString("welcome_id", summaryWelcome.id);
        editor.commit();

    }

    private void saveChannel() {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String channelId = appInfo.metaData.getString("UMENG_CHANNEL");
            editor.putString("splash_img_url", channelId);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Page start and end are paired with onPause, so the analytics library counts time spent on
     * this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ANALYTICS_TAG); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG); // 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling discards the pending task, so a destroyed activity never starts another
        // screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
