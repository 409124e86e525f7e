/*
 * Builds a CordovaActivity, loads a local asset page, and calls SharePlugin through the web view's
 * PluginManager as a page would. Each call uses its own callback id and the same PAGE arguments.
 * The direct platform actions are checked by the last UMSocial log line. The plain share action is
 * checked by the picker it raises and by an SMS share made from it.
 */
package org.apache.cordova.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;

/** SharePlugin as Cordova loads it from res/xml/config.xml into its own host, CordovaActivity. */
@RunWith(RobolectricTestRunner.class)
public class SharePluginTest {

    /**
     * A JSON array of four strings: a title, a text, a link and an empty last entry. The expected
     * messages show WeChat friend gets all three lines, while the timeline and SMS get only the
     * title and the link.
     */
    private static final String PAGE = "[\"舞蹈大赛\",\"快来报名\",\"http://m.dance-video.example/contest\",\"\"]";

    @Before
    public void setUp() {
        Net.start();
    }

    private static String lastShare() {
        // Reads the newest entry under the UMSocial tag. If nothing was logged, get is called with
        // -1 and throws.
        return ShadowLog.getLogsForTag("UMSocial").get(ShadowLog.getLogsForTag("UMSocial").size() - 1).msg;
    }

    @Test
    public void aPagesShareCallsThroughThePluginManagerReachThePlatforms() {
        CordovaActivity host = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        host.loadUrl("file:///android_asset/agree_deal.html");
        // The view with id 100 is cast to SystemWebView, whose Cordova web view holds the plugin
        // manager.
        PluginManager plugins = ((SystemWebView) host.findViewById(100)).getCordovaWebView().getPluginManager();

        plugins.exec("SharePlugin", "share_wechat", "1", PAGE);
        assertEquals("share WEIXIN: 舞蹈大赛\n快来报名\nhttp://m.dance-video.example/contest", lastShare());
        plugins.exec("SharePlugin", "share_timeline", "2", PAGE);
        assertEquals("share WEIXIN_CIRCLE: 舞蹈大赛\nhttp://m.dance-video.example/contest", lastShare());
        plugins.exec("SharePlugin", "share_qzone", "3", PAGE);
        // For QZONE and QQ, only the prefix up to the title is checked.
        assertTrue(lastShare().startsWith("share QZONE: 舞蹈大赛"));
        plugins.exec("SharePlugin", "share_qq", "4", PAGE);
        assertTrue(lastShare().startsWith("share QQ: 舞蹈大赛"));

        plugins.exec("SharePlugin", "share", "5", PAGE);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        picker.getContentView().findViewById(R.id.tv_share_sms).performClick();
        assertEquals("share SMS: 舞蹈大赛\nhttp://m.dance-video.example/contest", lastShare());
    }
}
