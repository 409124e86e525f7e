/*
 * Tests the prototype list of new dance events, opened with no sign-in. The test checks that two
 * of its entries show, that clicking the third row starts the event screen, which stays open
 * through a turn to landscape and back, and that the title's right button opens the more screen
 * without leaving a loading dialog up.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;

/** The "new dance event" prototype list: its own ten entries, a row opens the event, "更多" the more screen. */
@RunWith(RobolectricTestRunner.class)
public class NewDancingListActivityTest {

    @Before
    public void setUp() {
        // Only the network layer is started; no user is signed in.
        Net.start();
    }

    @Test
    public void opensOnItsEntriesAndLeadsToTheEventAndMore() {
        NewDancingListActivity list = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NewDancingListActivity.class));
        List<String> texts = Screens.texts(list);
        assertTrue(texts.contains("恰恰新舞会"));
        assertTrue(texts.contains("《荷塘月色》0"));

        // The rows live in the ListView with the platform list id inside the content container.
        ListView rows = list.findViewById(R.id.listview_content).findViewById(android.R.id.list);
        // Clicks the third row (position 2), with its id equal to its position.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Intent event = Screens.nextStarted();
        assertEquals(EnjoyNewDancingActivity.class.getName(), event.getComponent().getClassName());
        // the event has no video to show; turning the phone sideways and back leaves it open
        ActivityController<EnjoyNewDancingActivity> eventScreen = Robolectric.buildActivity(EnjoyNewDancingActivity.class, event).setup();
        // The current configuration is copied so that only the orientation changes between the two
        // steps.
        Configuration turned = new Configuration(eventScreen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        eventScreen.configurationChange(turned);
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        eventScreen.configurationChange(turned);
        assertFalse(eventScreen.get().isFinishing());

        list.findViewById(R.id.tv_title_right).performClick();
        Intent more = Screens.nextStarted();
        assertEquals(NewDacingMoreActivity.class.getName(), more.getComponent().getClassName());
        // the screen has nothing to load: no loading dialog stays over it
        Screens.open(more);
        // A loading dialog may appear while the screen opens; it must be gone by the time the
        // screen is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
