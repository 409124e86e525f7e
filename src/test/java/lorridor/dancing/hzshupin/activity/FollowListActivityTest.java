/*
 * Opens the following and follower lists from user 10002's page, or from a follower link, and
 * checks paging and the follow button of a row against StubServer.data(). The list sits inside a
 * PullToRefreshListView; the helpers unwrap it, count only data rows through the header-wrapping
 * adapter, and force a scroll to the end so the next page loads. The row test climbs from a
 * nickname to the view that holds the follow button.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.model.SummaryModel;
import stubserver.Data;
import stubserver.StubServer;

/** The following and follower lists that a user's page opens: paging, and following from a row. */
@RunWith(RobolectricTestRunner.class)
public class FollowListActivityTest {

    @Before
    public void setUp() {
        Net.start();
    }

    private static ListView listOf(FollowListActivity screen) {
        // The activity's view is a PullToRefreshListView; the real ListView is its refreshable
        // view.
        return ((PullToRefreshListView) screen.findViewById(R.id.listview_content)).getRefreshableView();
    }

    private static int rows(FollowListActivity screen) {
        // The adapter wraps the data adapter with headers and footers, so the wrapped count is the
        // number of user rows alone.
        return ((HeaderViewListAdapter) listOf(screen).getAdapter()).getWrappedAdapter().getCount();
    }

    private static void scrollToEnd(FollowListActivity screen) {
        ListView list = listOf(screen);
        // Selecting the last position and idling the main looper lays out the end of the list
        // before the scroll state is reported.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((PullToRefreshListView) screen.findViewById(R.id.listview_content)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Net.settle();
    }

    @Test
    public void theFollowingAndFollowerCountsOpenListsThatPageThroughTheServersUsers() {
        Screens.signIn("newbie", "newbie123");
        Data.User teacher = StubServer.data().user("10002");
        UserInfoActivity page = Screens.openLink("tv.lorridor://nsvideo/user/home?id=10002");

        page.findViewById(R.id.tv_tv_user_following).performClick();
        FollowListActivity following = Screens.open(Screens.nextStarted());
        assertTrue(Screens.texts(following).contains("关注"));
        // The first page holds 15 rows; after one scroll to the end the list holds all of the
        // teacher's followings.
        assertEquals(15, rows(following));
        scrollToEnd(following);
        assertEquals(teacher.following.size(), rows(following));
        // getItem goes through the header-wrapping adapter, so position following.size() is the
        // last user only because one header comes before the data; for example, 20 followings put
        // the last user at position 20.
        SummaryModel last = (SummaryModel) listOf(following).getAdapter().getItem(teacher.following.size());
        assertEquals(StubServer.data().user(teacher.following.get(teacher.following.size() - 1)).nickname, last.name);

        page.findViewById(R.id.tv_tv_user_followed).performClick();
        FollowListActivity followers = Screens.open(Screens.nextStarted());
        assertTrue(Screens.texts(followers).contains("粉丝"));
        assertTrue(Screens.texts(followers).contains(StubServer.data().user("10001").nickname));
    }

    @Test
    public void theFollowButtonOfARowFollowsAndUnfollowsThatUserOnTheServer() {
        Screens.signIn("newbie", "newbie123");
        Data.User newbie = StubServer.data().user("10003");
        FollowListActivity followers = Screens.openLink("tv.lorridor://nsuser/user/follower?id=10002");
        View row = Screens.find(followers, StubServer.data().user("10001").nickname);
        while (row.findViewById(R.id.btn_follow_state) == null) row = (View) row.getParent();
        View button = row.findViewById(R.id.btn_follow_state);

        button.performClick();
        Net.settle();
        assertTrue(newbie.following.contains("10001"));
        // The button's background switches to the followed drawable after the server change.
        assertEquals(R.drawable.guide_followed_big, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        Net.settle();
        assertFalse(newbie.following.contains("10001"));
    }
}
