package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.Screens;

/** The system messages screen, opened from its link, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MessageListActivityTest {

    @Before
    public void setUp() {
        Net.start();
    }

    @Test
    public void theMessagesListShowsTheServersNotices() {
        Net.signIn("dancer", "dance123");
        MessageListActivity messages = Screens.openLink("tv.lorridor://nsuser/system/msg");
        List<String> texts = Screens.texts(messages);
        assertTrue(texts.toString(), texts.contains("系统通知：第18期活动开始报名"));
    }
}
