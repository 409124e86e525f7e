/*
 * Opens an item's comment screen from the item's detail and checks order, paging, user links,
 * writing, replying and deleting against StubServer.data(). The detail is kept as an
 * ActivityController so that a test can pause and resume it and see it reload. The row helper
 * first idles the main looper for 100 ms and then scans only the rows currently shown, and send
 * and delete each end with Net.settle, so the asserts that follow see both the server's answer and
 * the updated list.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.model.SummaryCommentModel;
import lorridor.dancing.hzshupin.view.NoLineClickSpan;
import stubserver.Data;
import stubserver.StubServer;

/** The comments of an item, reached from the item's detail. */
@RunWith(RobolectricTestRunner.class)
public class ItemCommentActivityTest {

    @Before
    public void setUp() {
        Net.start();
    }

    /** The item's detail, opened from its link. */
    private static ActivityController<EnjoyVideoDetailActivity> detail(String itemId) {
        // The controller, not just the activity, is returned so that a test can call pause and
        // resume on the detail later.
        ActivityController<EnjoyVideoDetailActivity> detail = Robolectric.buildActivity(EnjoyVideoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnjoyVideoDetailActivity.class)
                        .setData(Uri.parse("tv.lorridor://nsvideo/video/detail?id=" + itemId))).setup();
        Net.settle();
        return detail;
    }

    /** Opens the comments from the detail with the given button. */
    private static ItemCommentActivity comments(ActivityController<EnjoyVideoDetailActivity> detail, int button) {
        // Either button of the detail opens the comment screen; the test passes btn_check_more or
        // tv_add_comment.
        detail.get().findViewById(button).performClick();
        return Screens.open(Screens.nextStarted());
    }

    private static ListView list(ItemCommentActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listview_content)).getRefreshableView();
    }

    private static long count(String itemId) {
        // itemId.equals is called on the argument, so comments whose item is null are skipped
        // rather than throwing.
        return StubServer.data().comments.stream().filter(c -> itemId.equals(c.item)).count();
    }

    /** The shown row whose content is text, or null. */
    private static View row(ItemCommentActivity a, String text) {
        // Idling 100 ms first lets pending list updates lay out their rows before the children are
        // scanned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = list(a);
        // Only the list's current children are searched, so a row scrolled out of view is reported
        // as null just like a missing one.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_post_content);
            if (content != null && text.equals(content.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void send(ItemCommentActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_content)).setText(text);
        a.findViewById(R.id.btn_post_send).performClick();
        Net.settle();
    }

    /** Long-presses the row and confirms the delete dialog. */
    private static void delete(ItemCommentActivity a, View row) {
        row.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_confirm).performClick();
        Net.settle();
    }

    @Test
    public void listsNewestFirstAndPagesAtTheEndWithUserLinks() {
        Screens.signIn("newbie", "newbie123");
        ItemCommentActivity a = comments(detail("1"), R.id.btn_check_more);
        ListView list = list(a);
        // Data rows are the adapter count minus header and footer views; the first page holds 15.
        assertEquals(15, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View first = row(a, "学习了，第20遍");
        TextView name = first.findViewById(R.id.tv_user_name);
        ((Spanned) name.getText()).getSpans(0, 1, NoLineClickSpan.class)[0].onClick(name);
        assertEquals("tv.lorridor://nsvideo/user/home?id=u1", Screens.nextStarted().getDataString());

        list.setSelection(14);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Idle is reported to the list's own scroll listener, which is what asks for the next
        // page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Net.settle();
        // After one page more, the list holds every comment of item 1 that the server has.
        assertEquals(count("1"), list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // a comment sent after paging: the list starts again from the newest, each comment once
        send(a, "翻页后的评论");
        Set<String> ids = new HashSet<>();
        // Each comment id must be added to the set only once, so a comment shown twice fails here.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            assertTrue(ids.add(((SummaryCommentModel) list.getItemAtPosition(i)).commentId));
        }
        // Back to 15 rows after the send shows that the list was reloaded from the first page
        // rather than extended.
        assertEquals(15, ids.size());
        // The sent comment, now the newest, is at the first data position right after the headers.
        assertEquals("翻页后的评论", ((SummaryCommentModel) list.getItemAtPosition(list.getHeaderViewsCount())).text);
    }

    @Test
    public void aWrittenCommentIsListedAndDeletedOnTheServerAndScreen() {
        Screens.signIn("newbie", "newbie123");
        ActivityController<EnjoyVideoDetailActivity> detail = detail("2");
        ItemCommentActivity a = comments(detail, R.id.tv_add_comment);
        send(a, "新舞友的评论");
        // The server's copy is found by its text; get() throws if the send never reached the
        // server.
        Data.Comment mine = StubServer.data().comments.stream().filter(c -> "新舞友的评论".equals(c.text)).findFirst().get();
        assertEquals("10003", mine.user);
        assertEquals("2", mine.item);
        // Pausing and resuming the detail makes it load again, after which its own comment list
        // includes the new one.
        detail.pause().resume();
        Net.settle();
        assertTrue(Screens.texts(detail.get()).contains("新舞友的评论"));
        View row = row(a, "新舞友的评论");
        delete(a, row);
        assertFalse(StubServer.data().comments.contains(mine));
        assertNull(row(a, "新舞友的评论"));
    }

    @Test
    public void aReplyNamesWhomItAnswersAndCanBeDeleted() {
        Screens.signIn("newbie", "newbie123");
        ItemCommentActivity a = comments(detail("1"), R.id.tv_add_comment);
        // Tapping reply on the first comment's row sets the input hint to the reply string
        // followed by that comment's author.
        row(a, "学习了，第20遍").findViewById(R.id.tv_reply_this_comment).performClick();
        assertEquals(a.getString(R.string.txt_feed_reply) + "舞蹈达人1", ((EditText) a.findViewById(R.id.et_content)).getHint().toString());
        send(a, "谢谢分享");
        Data.Comment reply = StubServer.data().comments.stream().filter(c -> "谢谢分享".equals(c.text)).findFirst().get();
        // The reply is stored with replyTo set to the id of the answered comment, 120.
        assertEquals("120", reply.replyTo);
        View row = row(a, "谢谢分享");
        // The reply's name line is the replier's nickname, then @, then the answered author.
        assertEquals(StubServer.data().user("10003").nickname + "@舞蹈达人1", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        delete(a, row);
        assertFalse(StubServer.data().comments.contains(reply));
        assertNull(row(a, "谢谢分享"));
    }

    @Test
    public void signedOutWritingGoesToLogin() {
        long before = count("1");
        ItemCommentActivity a = comments(detail("1"), R.id.tv_add_comment);
        send(a, "未登录的评论");
        // Writing while signed out starts LoginActivity, and the server's comment count for the
        // item stays the same.
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertEquals(before, count("1"));
    }
}
