package org.apache.cordova.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import lorridor.dancing.hzshupin.Net;

/** SharePlugin as Cordova loads it from res/xml/config.xml into its own host, CordovaActivity. */
@RunWith(RobolectricTestRunner.class)
public class SharePluginTest {

    @Before
    public void setUp() {
        Net.start();
    }

    @Test
    public void aShareCallThroughThePluginManagerPostsToThePlatform() {
        ShadowLog.stream = System.out;
        CordovaActivity host = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        host.loadUrl("file:///android_asset/agree_deal.html");
        PluginManager plugins = ((SystemWebView) host.findViewById(100)).getCordovaWebView().getPluginManager();
        plugins.exec("SharePlugin", "share_wechat", "cb1", "[\"舞蹈大赛\",\"快来报名\",\"http://m.dance-video.example/contest\",\"\"]");
        Net.settle();
        assertTrue(ShadowLog.getLogsForTag("UMSocial").get(0).msg.startsWith("share WEIXIN: 舞蹈大赛"));
    }
}
