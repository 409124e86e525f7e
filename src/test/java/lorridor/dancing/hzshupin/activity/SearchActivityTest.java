/*
 * Drives the search screen end to end against the stub server: hot words on open, hints while
 * typing, results and their rows, paged video results, the keyword history with its size limit and
 * clear button, and following users and teams from results. Every test opens a fresh
 * SearchActivity on the search route. The helpers read the screen back: find walks the shown view
 * tree for a text, list and rows reach a fragment's inner ListView and count its data rows, and
 * history slices the texts between the history and hot titles. Net.settle follows each step that
 * sends a request.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.fragment.SearchHintFragment;
import lorridor.dancing.hzshupin.fragment.SearchItemFragment;
import lorridor.dancing.hzshupin.loader.LoginLoader;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.request.LoginRequest;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.utils.Utils;
import stubserver.Data;
import stubserver.StubServer;

/** The search screen: hot words, hints, results, typed lists, and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Opened fresh in setUp for every test, with the search route as its data.
     */
    private SearchActivity search;

    @Before
    public void setUp() {
        Net.start();
        search = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .setData(Uri.parse(SchemaConts.SCHEMA_SEARCH)));
    }

    private void type(String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        // Settles after every edit so that whatever the text change requests has arrived before
        // the caller reads the screen.
        Net.settle();
    }

    private void searchFor(String keyword) {
        type(keyword);
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The editor's search action submits the typed keyword, the same path the keyboard's
        // search key takes.
        Net.settle();
    }

    /** The shown view that shows the text, or null. */
    private static View find(View view, String text) {
        // Hidden views and their subtrees are skipped, so text on a screen that is not shown never
        // matches; the view itself is checked before its children, and the first match in
        // depth-first child order wins.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Finds the first attached fragment of the given type and returns the inner list of its
     * pull-to-refresh view; if none is attached the test fails with the fragment's name.
     */
    private ListView list(Class<? extends Fragment> type) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.listview_content)).getRefreshableView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static int rows(ListView list) {
        // Adapter count includes header and footer views, so subtracting both leaves only data
        // rows; for example, a count of 17 with one header and one footer gives 15.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The keywords the history section of the hot screen shows. */
    private List<String> history() {
        List<String> texts = Screens.texts(search);
        int from = texts.indexOf(search.getString(R.string.txt_search_history_title));
        // The history is the texts after the history title up to the hot title; from + 2 skips the
        // title and the one text right after it. With no history title the result is an empty
        // list, not a subList call with a negative index.
        return from < 0 ? new ArrayList<String>()
                : texts.subList(from + 2, texts.indexOf(search.getString(R.string.txt_search_hot_title)));
    }

    @Test
    public void hintsResultsHistoryAndPagingFromTheSearchScreen() {
        List<String> texts = Screens.texts(search);
        // On open, before any typing, every hot word from the stub data is on screen.
        for (Data.Hot hot : StubServer.data().hotWords) assertTrue(texts.contains(hot.keyword));

        type("民族");
        List<String> hinted = new ArrayList<>();
        // The expected hints are the stub hints that contain the typed text.
        for (String hint : StubServer.data().hints) if (hint.contains("民族")) hinted.add(hint);
        texts = Screens.texts(search);
        assertTrue(texts.containsAll(hinted));
        // A text that does not contain the typed word is not on screen once hints are showing.
        assertFalse(texts.contains("广场舞入门"));

        ListView hints = list(SearchHintFragment.class);
        // List positions count header views first, so the click position is the hint's index among
        // the matching hints plus the header count; this relies on the hint list keeping the stub
        // server's order.
        hints.performItemClick(null, hinted.indexOf("最炫民族风") + hints.getHeaderViewsCount(), 0);
        Net.settle();
        assertEquals("最炫民族风", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        texts = Screens.texts(search);
        for (Data.Item item : StubServer.data().items) {
            boolean matches = item.title.contains("最炫民族风") || item.content.contains("最炫民族风");
            // Each stub item is shown exactly when its title or content contains the picked hint;
            // the title is the assertion message, so a failure names the item.
            assertEquals(item.title, matches, texts.contains(item.title));
        }

        // Climbs from the text to the first ancestor that has a click listener, which is the
        // result row; clicking it must open LessonActivity on the lesson route with id 3.
        View row = find(search.getWindow().getDecorView(), "最炫民族风 · 分解教学");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent opened = Screens.nextStarted();
        assertEquals(LessonActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("tv.lorridor://nsvideo/lesson/detail?id=3", opened.getDataString());

        // Clearing the box brings back the hot screen, where the hint picked earlier is now the
        // only history entry.
        type("");
        assertEquals(List.of("最炫民族风"), history());

        // Searching and then choosing the video tab shows a first page of 15 rows; a scroll to the
        // end loads the next page for 30 in all.
        searchFor("舞蹈作品");
        search.findViewById(R.id.rb_video).performClick();
        Net.settle();
        ListView items = list(SearchItemFragment.class);
        assertEquals(15, rows(items));
        scrollToEnd(items);
        Net.settle();
        assertEquals(30, rows(items));
        List<String> matching = new ArrayList<>();
        for (Data.Item item : StubServer.data().items) {
            if (item.title.contains("舞蹈作品") || item.content.contains("舞蹈作品")) matching.add(item.title);
        }
        // Row index 29 after the headers is the 30th matching stub item, so the second page is
        // appended in server order with no gap or repeat.
        assertEquals(matching.get(29), ((SummaryModel) items.getItemAtPosition(
                items.getHeaderViewsCount() + 29)).name);

        // another keyword after paging: only its own rows
        searchFor("最炫民族风");
        search.findViewById(R.id.rb_video).performClick();
        Net.settle();
        // The stream count is a long and rows returns an int, so assertEquals compares them as
        // longs; an equal count shows that the earlier keyword's pages were dropped.
        assertEquals(StubServer.data().items.stream().filter(item -> item.title.contains("最炫民族风")
                || item.content.contains("最炫民族风")).count(), rows(list(SearchItemFragment.class)));
    }

    @Test
    public void historyKeepsEachKeywordOnceDropsTheOldestAndClears() {
        // An empty search keeps the result tabs hidden and adds nothing to the history.
        searchFor("");
        assertEquals(View.GONE, search.findViewById(R.id.rg_search).getVisibility());
        type("");
        assertEquals(List.of(), history());

        for (String keyword : List.of("广场舞", "小苹果", "广场舞")) searchFor(keyword);
        type("");
        // Searching 广场舞, 小苹果, 广场舞 gives 小苹果 then 广场舞: a repeated keyword is not added again and
        // keeps its old place.
        assertEquals(List.of("小苹果", "广场舞"), history());

        for (String keyword : List.of("教学", "健身操", "民族舞", "最炫民族风", "西湖")) searchFor(keyword);
        type("");
        // Five more keywords make seven; the list keeps six, newest first, and drops 广场舞, the
        // oldest.
        assertEquals(List.of("西湖", "最炫民族风", "民族舞", "健身操", "教学", "小苹果"), history());

        // The clear button empties the history, and a later search starts a new list with only
        // that keyword.
        find(search.getWindow().getDecorView(), "清除").performClick();
        assertEquals(List.of(), history());
        searchFor("小苹果");
        type("");
        assertEquals(List.of("小苹果"), history());
    }

    @Test
    public void followAndUnfollowUsersAndTeamsInResults() {
        Data.User dancer = StubServer.data().user("10001");
        searchFor("王老师");
        followButton("王老师").performClick();
        // With no signed-in user, the follow button opens the login screen instead of changing
        // anything.
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        // Signs in through the loader rather than the UI, so the search screen stays the one under
        // test.
        signIn("dancer", "dance123");
        searchFor("王老师");
        followButton("王老师").performClick();
        Net.settle();
        assertFalse(dancer.following.contains("10002"));
        followButton("王老师").performClick();
        Net.settle();
        // The user button toggles: after the first click 10002 is not in dancer's following set,
        // and after the second it is.
        assertTrue(dancer.following.contains("10002"));

        searchFor("阳光");
        followButton("阳光健身队").performClick();
        Net.settle();
        assertTrue(dancer.teams.contains("t2"));
        followButton("阳光健身队").performClick();
        Net.settle();
        // The team button toggles the other way for this user: t2 is added by the first click and
        // removed by the second.
        assertFalse(dancer.teams.contains("t2"));
    }

    /**
     * Climbs from the name's text view until an ancestor contains a follow button and returns that
     * button, so each name maps to the button in its own row.
     */
    private View followButton(String name) {
        View row = find(search.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.btn_follow_state) == null) row = (View) row.getParent();
        return row.findViewById(R.id.btn_follow_state);
    }

    private void signIn(String account, String password) {
        LoginRequest request = new LoginRequest();
        request.setAccount(account);
        request.setPassword(password);
        LoginLoader loader = new LoginLoader(search, null, request);
        // The AtomicReference carries the loader's result out of the listener lambda, which cannot
        // assign a local variable.
        AtomicReference<BasicResult<UserModel>> result = new AtomicReference<>();
        loader.registerListener(0, (l, data) -> result.set(data));
        loader.startLoading();
        // Waits until the listener has received a result, then saves the returned uid as the
        // current user.
        Net.until(() -> result.get() != null);
        Utils.saveUserId(search, result.get().getData().uid);
    }

    /** What a user's fling to the list's end tells the pull-to-refresh list. */
    private static void scrollToEnd(ListView list) {
        // Climbs from the inner list to its PullToRefreshListView wrapper, which receives the
        // scroll callbacks.
        View v = list;
        while (!(v instanceof PullToRefreshListView)) v = (View) v.getParent();
        PullToRefreshListView pull = (PullToRefreshListView) v;
        int total = list.getAdapter().getCount();
        // First visible 0 with a visible count equal to the total makes the last item visible; the
        // idle state that follows is when the library acts on the last item being visible.
        pull.onScroll(list, 0, total, total);
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
