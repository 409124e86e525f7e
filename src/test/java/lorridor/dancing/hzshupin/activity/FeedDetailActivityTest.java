package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import stubserver.Data;
import stubserver.StubServer;

/** A tweet's detail screen, opened from its link, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class FeedDetailActivityTest {

    @Before
    public void setUp() {
        Net.start();
    }

    private FeedDetailActivity open(String tweetId) {
        return Screens.openLink("tv.lorridor://nsuser/tweet/info?id=" + tweetId);
    }

    @Test
    public void aCommentWrittenOnTheDetailAppears() {
        Net.signIn("newbie", "newbie123");
        FeedDetailActivity detail = open("2");
        assertTrue(Screens.texts(detail).contains("今天的排练照片"));

        ((EditText) detail.findViewById(R.id.et_content)).setText("队形真整齐");
        detail.findViewById(R.id.btn_post_send).performClick();
        Net.settle();

        Data.Comment last = StubServer.data().comments.get(StubServer.data().comments.size() - 1);
        assertEquals("2", last.tweet);
        assertEquals("10003", last.user);
        assertTrue(Screens.texts(detail).toString(), Screens.texts(detail).contains("队形真整齐"));
    }
}
