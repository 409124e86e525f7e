/*
 * Checks watch history: an item whose detail page was opened shows up in the history screen, and
 * tapping its row opens that item's detail route again. The history screen is reached the way the
 * app reaches it, through SchemaManager with the history route, not by a direct intent.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import stubserver.StubServer;

/** Watch history, opened from its route: what the user played, newest first. */
@RunWith(RobolectricTestRunner.class)
public class MineViewRecordActivityTest {

    @Before
    public void setUp() {
        Net.start();
    }

    @Test
    public void aPlayedItemAppearsFirstAndOpensItsPage() {
        Screens.signIn("newbie", "newbie123");
        EnjoyVideoDetailActivity played = Screens.open(new Intent(RuntimeEnvironment.getApplication(), EnjoyVideoDetailActivity.class)
                .setData(Uri.parse("tv.lorridor://nsvideo/video/detail?id=2")));
        // Discards the intent the detail page started when it opened, so the nextStarted call
        // after the navigation returns the history screen.
        Screens.nextStarted();

        // The detail screen is the starting context and no extra data is passed, so the route
        // alone must decide what the history screen shows.
        SchemaManager.getInstance().naviActivity(played, SchemaConts.SCHEMA_MINE_VIEW_RECORD, null);
        MineViewRecordActivity history = Screens.open(Screens.nextStarted());
        assertTrue(Screens.texts(history).contains(StubServer.data().item("2").title));

        ListView list = ((PullToRefreshListView) history.findViewById(R.id.listview_content)).getRefreshableView();
        list.performItemClick(null, 1, 0); // row 0 is the pull-to-refresh header
        // Position 1 is the first data row, so the played item must be the newest entry, and
        // clicking it must start its detail route with the same id 2.
        assertEquals("tv.lorridor://nsvideo/video/detail?id=2", Screens.nextStarted().getDataString());
    }
}
