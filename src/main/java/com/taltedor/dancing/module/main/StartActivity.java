/*
 * Shows a splash image and decides where the app goes next. onCreate takes the splash image from a
 * stored URL or falls back to a bundled drawable, and sends a home-screen shortcut request on
 * first launch. It then routes by the launch intent's data URI. A URI the parser accepts and turns
 * into an intent opens that screen at once, and an http or https URI opens the web view; every
 * other case waits splashDelayMillis before a posted runnable runs. navigateToNextScreen uses the
 * same preferences file as the shortcut flag.
 */
package com.taltedor.dancing.module.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.taltedor.dancing.DancingApplication;
import com.taltedor.dancing.R;
import com.taltedor.dancing.module.web.WebViewActivity;
import com.taltedor.dancing.utils.LoginManager;
import com.taltedor.dancing.utils.UrlIntentParser;

public class StartActivity extends Activity {
    /**
     * Delay in milliseconds for each postDelayed in onCreate; the paths that start another screen
     * at once never wait for it.
     */
    private final int splashDelayMillis = 3000; // 启动页延時
    private ImageView loadingImage;// 启动界面
    private LoginManager userPrefs;
    private c_2 imageOptions;
    private Context activityContext;
    private d_2 imageLoader = d_2.a();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.main_start);

        // The translucent status and navigation flags exist from API 19, so older devices keep
        // opaque bars.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        loadingImage = (ImageView) findViewById(R.id.img_loadingimg);
        userPrefs = LoginManager.getInstance(this);
        imageOptions = new c_2.a_2().b(true)
                .c(true).a(Bitmap.Config.RGB_565).d();
        //获取启动图片
        String loadingImgUrl = userPrefs.getLoadingImageUrl();
        // An empty value and the literal text "null" both count as no stored URL, so the bundled
        // start_bg drawable is shown instead.
        if(!TextUtils.isEmpty(loadingImgUrl)&&!loadingImgUrl.equals("null")){
            imageLoader.a(loadingImgUrl,loadingImage,imageOptions);
        }else{
            loadingImage.setImageResource(R.drawable.start_bg);
        }
        // Runs before routing, so the shortcut request goes out even when the activity finishes
        // straight away below.
        createDesktopShortcut();
        DancingApplication.getInstance().setSuspended(false);
        Intent intent = getIntent();
        if (intent.getData() != null) {
            String urlData = intent.getDataString();
            UrlIntentParser uParser = new UrlIntentParser(urlData);
            // A parser match wins over the web check; a match that still yields a null intent
            // falls back to the delayed runnable, not the web view.
            if (uParser.isValid()) {
                Intent i = uParser.buildIntent(activityContext);
                if (i != null) {
                    i.getStringExtra("page");
                    startActivity(i);
                    finish();
                } else {
                    new Handler().postDelayed(new UrlNavigationRunnable(this), splashDelayMillis);
                }
            }else if (isWebUrl(urlData)) {
                // open web view
                Intent i = new Intent(activityContext, WebViewActivity.class);
                i.putExtra("url", urlData);
                startActivity(i);
                finish();
            } else {
                new Handler().postDelayed(new DefaultNavigationRunnable(this), splashDelayMillis);
            }
        } else {
            new Handler().postDelayed(new DefaultNavigationRunnable(this), splashDelayMillis);
        }
    }

    /**
     * Only the scheme is checked, case-insensitively: "HTTPS" passes, while a custom scheme, a
     * string without a scheme or an empty string gives false.
     */
    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void createDesktopShortcut(){
        SharedPreferences sp = getSharedPreferences("com.taltedor.dancing", Context.MODE_PRIVATE);
        // -1 is the default for a key never written, so the shortcut is requested once; the stored
        // 1 skips it on later launches.
        int desktopFlag = sp.getInt("pref_firstopen_desktopicon", -1);
        if(desktopFlag == -1){
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            shortcut.putExtra("duplicate", false);
            // getLocalClassName is relative to the package, so joining the two with a dot rebuilds
            // this activity's full class name.
            ComponentName comp = new ComponentName(this.getPackageName(), this.getPackageName() + "." + (this.getLocalClassName()));
            Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            sendBroadcast(shortcut);
            // The flag is set whether or not any launcher acted on the broadcast.
            sp.edit().putInt("pref_firstopen_desktopicon", 1).commit();
        }
    }


    /**
     * The first-open flag defaults to true, so a fresh install goes to WelcomeActivity and the
     * flag is cleared; later calls go to MainDrawerActivity.
     */
    final void navigateToNextScreen() {
        SharedPreferences sp = getSharedPreferences("com.taltedor.dancing", Context.MODE_PRIVATE);
        Boolean firstOpen = sp.getBoolean("pref_firstopen_welcome", true);
        Intent i = new Intent();
        if (firstOpen) {
            i.setClass(this, WelcomeActivity.class);
            sp.edit().putBoolean("pref_firstopen_welcome", false).commit();
        } else {
            i.setClass(this, MainDrawerActivity.class);
        }
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        loadingImage = null;
        super.onDestroy();
    }

}
