/*
 * Follows the sign-up screen's agreement link into WebActivity and checks three things: the title
 * text, that the web view loaded the bundled asset, and that the progress bar tracks the chrome
 * client's progress callbacks. The asset is also read directly, so the test fails if the shipped
 * page loses its title.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;

/** The web route: the page in a web view under the title it was given, with its progress. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Before
    public void setUp() {
        Net.start();
    }

    @Test
    public void signUpsAgreementLinkShowsTheShippedPageUnderItsTitleWithItsProgress() throws Exception {
        SignUpActivity signUp = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));
        signUp.findViewById(R.id.tv_login_reg).performClick();
        WebActivity web = Screens.open(Screens.nextStarted());

        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // The web view is reached as the content frame's first child, not by id.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.flyt_web_content)).getChildAt(0);
        assertEquals("file:///android_asset/agree_deal.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = web.getAssets().open("agree_deal.html")) {
            // The "\\A" delimiter matches only at the start of input, so Scanner returns the whole
            // asset as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>用户协议</title>"));
        }

        ProgressBar progress = web.findViewById(R.id.pb_web);
        // Progress is driven by calling the registered chrome client directly. At 40 the bar must
        // be visible and show 40; at 100 it must be hidden.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
