/*
 * Robolectric tests that open list screens by following links through SchemaManager, against the
 * stub server that Net.start starts for each test. The helpers reach the PullToRefreshListView and
 * its wrapped adapter so row counts leave out header and footer rows. They drive scrolling and
 * pulling, then wait with Net.settle for the answers. Row counts and texts are checked against
 * StubServer data.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import stubserver.StubServer;

/** The list screens that the server's links open, each a BaseListActivity paging through PullToRefresh. */
@RunWith(RobolectricTestRunner.class)
public class BaseListActivityTest {

    /**
     * A plain activity used only as the starting context; each screen opened is read from its next
     * started intent.
     */
    private Activity from;

    @Before
    public void setUp() {
        Net.start();
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Follows the link as a card does and opens the screen it starts. */
    private Activity open(String link) {
        SchemaManager.getInstance().naviActivity(from, link, null);
        return Screens.open(shadowOf(from).getNextStartedActivity());
    }

    private static PullToRefreshListView listOf(Activity screen) {
        return screen.findViewById(R.id.listview_content);
    }

    private static ListAdapter adapterOf(Activity screen) {
        // The list adapter wraps headers and footers; unwrapping it makes getCount the number of
        // data rows.
        return ((HeaderViewListAdapter) listOf(screen).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static int rows(Activity screen) {
        return adapterOf(screen).getCount();
    }

    /** Scrolls to the last row and lets the list come to rest there, as a fling does. */
    private static void scrollToEnd(Activity screen) {
        ListView list = listOf(screen).getRefreshableView();
        // getCount here includes header and footer, so this selects the very last row.
        list.setSelection(list.getCount() - 1);
        // Runs pending layout so the selection has taken effect before the scroll state is
        // reported.
        shadowOf(Looper.getMainLooper()).idle();
        // Reports an idle scroll state straight to the pull view's listener, the moment at which
        // it checks for the last row.
        listOf(screen).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Net.settle();
    }

    /** Scrolls back to the top and pulls the list down past its header. */
    private static void pullDown(Activity screen) {
        listOf(screen).getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position at x 10: down at 10, then moves to 30, 40 and
        // 800, releasing at 800, a drag of 790 pixels.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}};
        for (int[] move : moves) {
            // All events share one timestamp; only the positions drive the pull.
            listOf(screen).dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 10, move[1], 0));
        }
        Net.settle();
    }

    @Test
    public void eachListShowsTheServersFirstPageAndARowOpensItsOwnLink() {
        // Each row lists a link, the screen class it should open, a text the first page shows, and
        // the link its first row should open.
        String[][] screens = {
                {"tv.lorridor://nsvideo/topic/detail?id=hot", "DancingListActivity", "最炫民族风 · 广场舞", "tv.lorridor://nsvideo/video/detail?id=1"},
                {"tv.lorridor://nsvideo/album/list?id=all", "AlbumListActivity", "广场舞精选", "tv.lorridor://nsvideo/topic/detail?id=a1"},
                {"tv.lorridor://nsvideo/board/item", "RankingItemListActivity", "最炫民族风 · 广场舞", "tv.lorridor://nsvideo/video/detail?id=1"},
                {"tv.lorridor://nsvideo/board/team", "TeamListActivity", "西湖舞蹈队", "tv.lorridor://nsvideo/team/home?id=t1"},
                {"tv.lorridor://nsvideo/board/expert", "ExpertListActivity", "王老师", "tv.lorridor://nsvideo/expert/home?id=10002"},
                {"tv.lorridor://nsvideo/board/song", "DancingMusicListActivity", "最炫民族风", "tv.lorridor://nsvideo/song/item?id=s1"},
                {"tv.lorridor://nsvideo/song/item?id=s1", "BySongVideoListActivity", "最炫民族风 · 广场舞", "tv.lorridor://nsvideo/video/detail?id=1"}};
        for (String[] s : screens) {
            Activity screen = open(s[0]);
            assertEquals(s[1], screen.getClass().getSimpleName());
            assertEquals(s[0], 15, rows(screen));

            ListView list = listOf(screen).getRefreshableView();
            // Adapter position 1 is the first data row after the header; subtracting the first
            // visible position turns it into a child index.
            View row = list.getChildAt(1 - list.getFirstVisiblePosition());
            assertTrue(s[0], Screens.texts(screen).contains(s[2]));
            // the team and expert rows take the tap themselves
            if (!list.performItemClick(row, 1, 0)) {
                row.findViewById(R.id.listview_item_content).performClick();
            }
            assertEquals(s[0], s[3], shadowOf(screen).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void loadsTheNextPageAtTheLastRowUntilAShortPageAndRefreshStartsOver() {
        Activity albums = open("tv.lorridor://nsvideo/album/list?id=all");
        assertEquals(15, rows(albums));

        scrollToEnd(albums);
        // the second page is short: the list holds all of the album's contents and paging ends
        List<String> all = StubServer.data().album("all").contents;
        // After one scroll the list holds every content of the album, so the second page was the
        // short last page.
        assertEquals(all.size(), rows(albums));
        assertEquals(StubServer.data().album(all.get(all.size() - 1)).name, ((SummaryModel) adapterOf(albums).getItem(all.size() - 1)).name);
        // The view tagged "more" is gone once a short page arrives, and a further scroll adds
        // nothing.
        assertNull(listOf(albums).getRefreshableView().findViewWithTag("more"));
        scrollToEnd(albums);
        assertEquals(all.size(), rows(albums));

        pullDown(albums);
        // A pull-down reloads from page 0, leaving only the first 15 rows.
        assertEquals(15, rows(albums));
    }

    @Test
    public void twoQuickTapsOnATeamsFollowButtonShowWhatTheServerHolds() {
        Screens.signIn("newbie", "newbie123");
        // This is the live list from the server data, so the test mutates it; the finally block
        // removes "t2" so other tests see it unchanged.
        List<String> followed = StubServer.data().user("10003").teams;
        try {
            Activity teams = open("tv.lorridor://nsvideo/board/team");
            View row = Screens.find(teams, "阳光健身队");
            while (row.findViewById(R.id.btn_follow_state) == null) row = (View) row.getParent();
            View button = row.findViewById(R.id.btn_follow_state);
            // Two clicks before settling put both requests in flight; the test checks only that
            // the server and the button agree at the end.
            button.performClick();
            button.performClick();
            Net.settle();
            assertTrue(followed.contains("t2"));
            assertEquals(R.drawable.guide_followed_big, shadowOf(button.getBackground()).getCreatedFromResId());
        } finally {
            followed.remove("t2");
        }
    }

    @Test
    public void anErrorCodeFromTheServerShowsItsMessageAndTheEmptyView() {
        Activity screen = open("tv.lorridor://nsvideo/topic/detail?id=none");
        // The "none" topic makes the server answer with an error code; its message is toasted and
        // the list shows the empty view with no rows.
        assertEquals(screen.getString(R.string.error_res_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(screen));
        assertTrue(Screens.texts(screen).contains(screen.getString(R.string.empty_data)));
    }
}
