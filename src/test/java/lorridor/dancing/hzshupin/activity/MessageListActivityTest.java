/*
 * Robolectric tests of the system messages against the stub server: the list opened from its link,
 * with its thumbnails, and the mine tab's message button, which shows an unread marker until the
 * messages are opened. Each test signs in first, because messages belong to a user. The qualifiers
 * give a 360 by 1280 dp screen.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.fragment.MineFragment;

/** The system messages, from their link and from the mine tab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MessageListActivityTest {

    @Before
    public void setUp() {
        Net.start();
    }

    @Test
    public void theMessagesListShowsTheServersNotices() {
        Screens.signIn("dancer", "dance123");
        MessageListActivity messages = Screens.openLink("tv.lorridor://nsuser/system/msg");
        List<String> texts = Screens.texts(messages);
        assertTrue(texts.toString(), texts.contains("系统通知：第18期活动开始报名"));

        // each thumbnail of a notice's post opens the photo viewer on itself
        ViewGroup thumbnails = messages.findViewById(R.id.framelayout_tweet_content);
        thumbnails.getChildAt(0).performClick();
        // Each thumbnail passes its own index as DATA_ID to the photo viewer.
        assertEquals(0, Screens.nextStarted().getIntExtra("DATA_ID", -1));
        thumbnails.getChildAt(1).performClick();
        assertEquals(1, Screens.nextStarted().getIntExtra("DATA_ID", -1));
    }

    @Test
    public void theMineTabsMessageButtonMarksUnreadNoticesUntilTheyAreRead() {
        Screens.signIn("dancer", "dance123");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        screen.get().findViewById(R.id.rb_mine).performClick();
        Net.settle();
        ImageView button = null;
        // The mine fragment is found among the attached fragments; if it is missing, button stays
        // null and the next line fails.
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                button = f.getView().findViewById(R.id.btn_title_right);
            }
        }
        // ic_message_point is the unread marker.
        assertEquals(R.drawable.ic_message_point, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        Screens.open(Screens.nextStarted());
        // Pausing and resuming the main screen makes the tab read the messages' state again after
        // they were opened.
        screen.pause().resume();
        Net.settle();
        assertEquals(R.drawable.ic_message, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
