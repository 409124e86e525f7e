/*
 * Tests the feed tab of MainActivity against StubServer: listing and liking tweets, the signed-out
 * prompt, paging at the end of the list with a reload after posting, and the new-message bar.
 * Expected values are computed from StubServer.data() inside the tests, so the assertions follow
 * the server's records. The tests sign in, when they do, before openFeedTab, since the tab is
 * opened and settled there.
 */
package lorridor.dancing.hzshupin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.activity.FeedMsgAcitvity;
import lorridor.dancing.hzshupin.activity.LoginActivity;
import lorridor.dancing.hzshupin.activity.MainActivity;
import lorridor.dancing.hzshupin.activity.NewPostActivity;
import lorridor.dancing.hzshupin.model.TweetModel;
import stubserver.Data;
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
        // Starts at the view showing the text and climbs parents until it finds a view that
        // contains the cheer button, which is the list row holding that text.
        View view = Screens.find(main, text);
        while (view.findViewById(R.id.btn_post_cheer) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void feedShowsTheServersTweetsAndALikeCountsOnTheServer() {
        Screens.signIn("dancer", "dance123");
        openFeedTab();
        // the newest tweet of dancer and those dancer follows
        Data d = StubServer.data();
        Data.Tweet newest = null;
        for (Data.Tweet t : d.tweets) {
            // A tweet counts when it was written by 10001 or by a user in 10001's following list.
            boolean friend = t.user.equals("10001") || d.user("10001").following.contains(t.user);
            // Tweet ids are compared as numbers. For "9" and "10" a string comparison would pick
            // "9", while Long.parseLong picks 10 as the newer one.
            if (friend && (newest == null || Long.parseLong(t.tweetId) > Long.parseLong(newest.tweetId))) {
                newest = t;
            }
        }
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains(newest.text));

        // The row is looked up again after settling, because the list may have rebuilt its views.
        // The cheer button's text must equal the server's new like count.
        row(newest.text).findViewById(R.id.btn_post_cheer).performClick();
        Net.settle();
        assertTrue(newest.likes.contains("10001"));
        assertEquals(String.valueOf(newest.likes.size()),
                ((TextView) row(newest.text).findViewById(R.id.btn_post_cheer)).getText().toString());
    }

    /** Tweets listed in the feed, without its headers and footers. */
    private int listed(ListView list) {
        // The adapter count includes header and footer views. For example, 17 entries with one
        // header and one footer give 15 tweets.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void signedOutTheFeedAsksToSignInAndPostingOpensTheLogin() {
        openFeedTab();
        assertTrue(main.findViewById(R.id.rlyt_auth_error).isShown());

        Screens.find(main, "发动态").performClick();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theNextPageFollowsAtTheEndAndANewPostThenReloadsTheFirstPage() {
        Screens.signIn("dancer", "dance123");
        openFeedTab();
        PullToRefreshListView feed = main.findViewById(R.id.listview_content);
        ListView list = feed.getRefreshableView();
        // 15 is the size of the first page the feed is expected to load.
        assertEquals(15, listed(list));

        // the user scrolls to the end
        list.setSelection(list.getAdapter().getCount() - 1);
        // Idling the main looper lets the selection reach the last row. The idle scroll-state
        // callback is then invoked by hand, which runs the feed's end-of-list loading.
        shadowOf(Looper.getMainLooper()).idle();
        feed.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Net.settle();
        assertTrue(listed(list) > 15);

        Screens.find(main, "发动态").performClick();
        NewPostActivity post = Screens.open(Screens.nextStarted());
        ((EditText) post.findViewById(R.id.et_content)).setText("翻页之后发的");
        post.findViewById(R.id.tv_title_right).performClick();
        // Waits until the post screen finishes, then settles the feed's reload. The list must be
        // back to one page of 15, with the new post first after the headers.
        Net.until(post::isFinishing);
        Net.settle();
        assertEquals(15, listed(list));
        assertEquals("翻页之后发的", ((TweetModel) list.getAdapter().getItem(list.getHeaderViewsCount())).text);
    }

    @Test
    public void theNewMessageBarCountsTheNoticesAndOpensThem() {
        Screens.signIn("dancer", "dance123");
        openFeedTab();
        int notices = 0;
        for (Data.TweetNotice n : StubServer.data().tweetNotices) {
            // Counts only the notices addressed to 10001. The bar's text must show that number.
            notices += "10001".equals(n.to) ? 1 : 0;
        }
        assertTrue(Screens.texts(main).contains(notices + "条新消息"));

        main.findViewById(R.id.rlyt_new_msg_content).performClick();
        FeedMsgAcitvity messages = Screens.open(Screens.nextStarted());
        assertTrue(Screens.texts(messages).toString(), Screens.texts(messages).contains("评论了你的动态：加油19"));
    }
}
