/*
 * Opens a tweet's detail through its link and drives its comment, like, delete and photo actions,
 * checking the data in StubServer.data() and the screen's texts after each step. Every test runs
 * on a 360 by 1280 dp screen. The row helper climbs from a text view up to its list row, and
 * confirm presses the confirm button of the latest popup window and then settles, which gives the
 * delete tests one shared path from long press to server change.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // Screens.openLink takes the tweet info link; the return type is inferred from this
        // method's declared FeedDetailActivity.
        return Screens.openLink("tv.lorridor://nsuser/tweet/info?id=" + tweetId);
    }

    @Test
    public void aCommentWrittenOnTheDetailAppears() {
        Screens.signIn("newbie", "newbie123");
        FeedDetailActivity detail = open("2");
        assertTrue(Screens.texts(detail).contains("今天的排练照片"));

        ((EditText) detail.findViewById(R.id.et_content)).setText("队形真整齐");
        detail.findViewById(R.id.btn_post_send).performClick();
        Net.settle();

        // The newest stored comment is taken to be the last one in the server's list; it must
        // belong to tweet 2 and to user 10003, whom the newbie sign-in maps to.
        Data.Comment last = StubServer.data().comments.get(StubServer.data().comments.size() - 1);
        assertEquals("2", last.tweet);
        assertEquals("10003", last.user);
        // The whole text list is the failure message, so a miss shows what the screen did hold.
        assertTrue(Screens.texts(detail).toString(), Screens.texts(detail).contains("队形真整齐"));
    }

    /** The row of the detail's list whose text view shows text. */
    private static View row(FeedDetailActivity detail, String text) {
        // Screens.find returns a view showing the text; the loop then climbs until the parent is
        // the ListView, so the result is the row that takes long clicks. If the text is not inside
        // a ListView, the climb reaches the root and the cast fails.
        View view = Screens.find(detail, text);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void confirm() {
        // The delete dialog is a popup window, so it is reached through the application shadow's
        // latest popup rather than through the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_confirm).performClick();
        Net.settle();
    }

    @Test
    public void aLikeOnTheDetailIsTakenBackByASecondTap() {
        Screens.signIn("newbie", "newbie123");
        FeedDetailActivity detail = open("2");
        Data.Tweet tweet = StubServer.data().tweet("2");
        // The count before the first tap is the baseline for both checks: likes + 1 after liking,
        // likes after the second tap.
        int likes = tweet.likes.size();
        TextView cheer = detail.findViewById(R.id.btn_post_cheer);

        cheer.performClick();
        Net.settle();
        assertTrue(tweet.likes.contains("10003"));
        // The cheer button's text is the like count itself.
        assertEquals(String.valueOf(likes + 1), cheer.getText().toString());
        cheer.performClick();
        Net.settle();
        assertFalse(tweet.likes.contains("10003"));
        assertEquals(String.valueOf(likes), cheer.getText().toString());
    }

    @Test
    public void ownCommentIsDeletedAfterConfirming() {
        Screens.signIn("newbie", "newbie123");
        FeedDetailActivity detail = open("2");
        ((EditText) detail.findViewById(R.id.et_content)).setText("先说一句");
        detail.findViewById(R.id.btn_post_send).performClick();
        Net.settle();

        // A long press on the row opens the delete popup that confirm() then accepts.
        row(detail, "先说一句").performLongClick();
        confirm();
        assertFalse(Screens.texts(detail).contains("先说一句"));
        // Besides leaving the screen, the text must no longer be in any of the server's comments.
        for (Data.Comment c : StubServer.data().comments) {
            assertNotEquals("先说一句", c.text);
        }
    }

    @Test
    public void deletingOwnTweetOnItsDetailTakesItOffTheFeed() {
        Data d = StubServer.data();
        Data.Tweet mine = new Data.Tweet();
        // The id and the insertion are done while holding the data object's lock, so they don't
        // interleave with other code locking the same object.
        synchronized (d) {
            mine.tweetId = d.nextId();
            // User 10001 is the dancer who signs in next, which makes this the signed-in user's
            // own tweet.
            mine.user = "10001";
            mine.text = "马上删掉的动态";
            d.tweets.add(mine);
        }
        Screens.signIn("dancer", "dance123");
        MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.rb_feed).performClick();
        Net.settle();
        View row = Screens.find(main, "马上删掉的动态");
        // The climb stops at the first ancestor that contains a comment button, which is the
        // tweet's row in the feed.
        while (row.findViewById(R.id.btn_post_comment) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.btn_post_comment).performClick();
        FeedDetailActivity detail = Screens.open(Screens.nextStarted());

        detail.findViewById(R.id.tv_post_delete).performClick();
        confirm();
        // Deleting finishes the detail, removes the tweet from the server and removes its text
        // from the feed that is still open underneath.
        assertTrue(detail.isFinishing());
        assertNull(d.tweet(mine.tweetId));
        assertFalse(Screens.texts(main).contains("马上删掉的动态"));
    }

    @Test
    public void aPhotoOfTheTweetOpensInThePhotoViewer() {
        Screens.signIn("newbie", "newbie123");
        FeedDetailActivity detail = open("2");
        ViewGroup photos = detail.findViewById(R.id.framelayout_tweet_content);
        // Tweet 2 has two photos, one child view each; tapping the second one opens the viewer
        // with the title 2/2.
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(1).performClick();
        TweetPhotoActivity viewer = Screens.open(Screens.nextStarted());
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
    }
}
