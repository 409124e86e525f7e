package lorridor.dancing.hzshupin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.activity.MainActivity;
import stubserver.StubServer;

/** The feed tab of the main screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Net.start();
    }

    private void openFeedTab() {
        main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.rb_feed).performClick();
        Net.settle();
    }

    /** The row of the list whose text view shows text. */
    private View row(String text) {
        View view = Screens.find(main, text);
        while (view.findViewById(R.id.btn_post_cheer) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void feedShowsTheServersTweetsAndALikeCountsOnTheServer() {
        Net.signIn("dancer", "dance123");
        openFeedTab();
        // the newest tweet of those dancer follows: u2's, liked by teacher
        List<String> texts = Screens.texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("舞蹈达人2", "排练照片1", "1")));

        row("排练照片1").findViewById(R.id.btn_post_cheer).performClick();
        Net.settle();
        assertEquals(List.of("10001", "10002"), StubServer.data().tweet("31").likes);
        assertEquals("2", ((TextView) row("排练照片1").findViewById(R.id.btn_post_cheer)).getText().toString());
    }
}
