/*
 * In-app browser for web links. It strips the SCHEMA_WEB prefix from the link to get the address
 * and loads it in a WebView built in code. The progress bar follows loading, and the title comes
 * from the "title" extra or, failing that, from the page. Back steps through the page history
 * before leaving, and onDestroy detaches and destroys the WebView.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.schema.SchemaConts;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Web page of the tv.lorridor://web?url=&lt;address&gt; link. Everything after "url=" is the
 * address, so it may carry its own query. The "title" extra is the title; without it the page's
 * own title is shown.
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {

    protected static final String ANALYTICS_TAG = WebActivity.class.getSimpleName();

    @InjectView(R.id.pb_web)
    private ProgressBar mProgressBar;

    @InjectView(R.id.tv_title)
    private TextView mTextViewTitle;

    @InjectView(R.id.flyt_web_content)
    private FrameLayout mFrameLayoutContent;

    /**
     * Built in code rather than in the layout, and kept so onDestroy can detach and destroy it.
     */
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the chrome client below can check it; it is null when the extra is absent.
        final String title = getIntent().getStringExtra(SchemaConts.SCHEMA_PARAM_TITLE);
        mTextViewTitle.setText(title);

        mWebView = new WebView(this);
        // JavaScript is enabled for every page this screen loads.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view instead of an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar stays visible while loading and is hidden once progress reaches 100.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A title from the extra wins, so titles reported by the page are ignored whenever
                // it was given.
                if (title == null) {
                    mTextViewTitle.setText(pageTitle);
                }
            }
        });
        mFrameLayoutContent.addView(mWebView);
        // The length of SCHEMA_WEB is cut from the front of the link, and the rest, query
        // included, is loaded; this assumes the link begins with that prefix.
        mWebView.loadUrl(getIntent().getDataString().substring(SchemaConts.SCHEMA_WEB.length()));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited in the view, and only closes the screen once there
        // is no history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Detached from its parent before destroy so the view is no longer in the hierarchy when
        // it is torn down.
        mFrameLayoutContent.removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
