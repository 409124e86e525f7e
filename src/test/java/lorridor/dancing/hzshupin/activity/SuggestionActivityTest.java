/*
 * Checks the feedback screen against StubServer for a signed-in user. Sending goes through the
 * title's right-hand button, and each send is counted by the "feedback" entries in the server log.
 * The steps of the single test depend on their order: the blank attempt must leave the count
 * unchanged and keep the screen open before the typed text is sent and the screen finishes. Only
 * then is the contact row clicked, and it must start a dial intent.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import stubserver.StubServer;

/** Feedback, as the mine tab opens it for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

    @Before
    public void setUp() {
        Net.start();
    }

    /**
     * Counts the log entries whose kind is "feedback", so a before/after comparison shows whether
     * a click reached the server, whatever entries earlier steps left.
     */
    private static long feedback() {
        return StubServer.data().log.stream().filter(e -> "feedback".equals(e.get("kind"))).count();
    }

    @Test
    public void blankTextIsNotSentTypedTextIsAndThePhoneRowDials() {
        Screens.signIn("dancer", "dance123");
        SuggestionActivity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SuggestionActivity.class));
        long before = feedback();
        EditText content = screen.findViewById(R.id.et_content);
        // The text is spaces only, so the screen must treat whitespace-only text as empty: no log
        // entry is added and the screen does not finish.
        content.setText("   ");
        screen.findViewById(R.id.tv_title_right).performClick();
        Net.settle();
        assertEquals(before, feedback());
        assertFalse(screen.isFinishing());

        content.setText("希望多出些教学视频");
        screen.findViewById(R.id.tv_title_right).performClick();
        Net.settle();
        // The last log entry is taken as the feedback just sent. Its uid must be 10001, the id the
        // signed-in account is expected to carry.
        Map<String, String> sent = StubServer.data().log.get(StubServer.data().log.size() - 1);
        assertEquals("希望多出些教学视频", sent.get("message"));
        assertEquals("10001", sent.get("uid"));
        assertEquals(screen.getString(R.string.toast_feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // The contact row is clicked after the send has finished the screen. Its intent is then
        // read from the queue of started activities.
        screen.findViewById(R.id.llyt_contract_us).performClick();
        Intent dial = Screens.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
