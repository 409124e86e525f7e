/*
 * Opens user and team pages from tv.lorridor links and compares what they show with the records in
 * StubServer.data(). Follower counts come from the server data itself: the users whose following
 * list or teams list holds the id. Each follow test therefore reads the count before clicking,
 * expects one more after the first tap and the starting count after the second. The button's state
 * is read from the drawable resource its background was created from. Header clicks are followed
 * through Screens.nextStarted into the detail or edit screen.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import stubserver.Data;
import stubserver.StubServer;

/** A user's page and a team's page from their links: what they show, follow, and the screens their headers open. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Before
    public void setUp() {
        Net.start();
    }

    /**
     * A user's followers are every user whose following list contains uid. This is the figure the
     * page's follower label is compared with.
     */
    private static long followersOf(String uid) {
        return StubServer.data().users.stream().filter(u -> u.following.contains(uid)).count();
    }

    /**
     * A team's followers are the users whose teams list contains the team id, so a team follow is
     * expected to show up in that list.
     */
    private static long teamFollowersOf(String teamId) {
        return StubServer.data().users.stream().filter(u -> u.teams.contains(teamId)).count();
    }

    /**
     * Returns the resource id the button's background was inflated from. This tells the followed
     * image from the unfollowed one without comparing pixels.
     */
    private static int followButton(Activity page) {
        return shadowOf(page.findViewById(R.id.btn_follow).getBackground()).getCreatedFromResId();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aUsersPageShowsTheServersUserAndTheirTabsAndFollowChangesTheirFollowersOnTheServer() {
        Screens.signIn("newbie", "newbie123");
        Data.User teacher = StubServer.data().user("10002");
        // Read before the page opens, so that both the label check and the later +1 check start
        // from the server's current count.
        long followers = followersOf("10002");
        UserInfoActivity page = Screens.openLink("tv.lorridor://nsvideo/user/home?id=10002");
        List<String> texts = Screens.texts(page);
        assertTrue(texts.toString(), texts.containsAll(List.of("达人主页", teacher.nickname, teacher.title, "北京北京",
                "关注 " + teacher.following.size(), "粉丝 " + followers)));
        // the works tab lists the teacher's videos, the feed tab their posts
        assertTrue(texts.toString(), texts.contains("最炫民族风 · 广场舞"));
        assertTrue(texts.toString(), texts.contains("练习日记第15天"));

        // The first tap must add one follower on the server and switch to the followed image. The
        // second tap must undo both, so the test leaves the data as it found it.
        page.findViewById(R.id.btn_follow).performClick();
        Net.settle();
        assertEquals(followers + 1, followersOf("10002"));
        assertEquals(R.drawable.ic_userinfo_followed, followButton(page));
        page.findViewById(R.id.btn_follow).performClick();
        Net.settle();
        assertEquals(followers, followersOf("10002"));
        assertEquals(R.drawable.ic_userinfo_follow, followButton(page));

        // The header opens UserDetailActivity. Its location string extends the page's shorter
        // location with a further part, and sex is shown as text rather than a code.
        page.findViewById(R.id.llyt_user_info).performClick();
        UserDetailActivity detail = Screens.open(Screens.nextStarted());
        assertEquals(teacher.nickname, text(detail, R.id.tv_user_name));
        assertEquals("女", text(detail, R.id.tv_user_sex));
        assertEquals(teacher.birthday, text(detail, R.id.tv_user_birth));
        assertEquals("北京北京朝阳区", text(detail, R.id.tv_user_location));
    }

    @Test
    public void onesOwnPageHasNoFollowButtonAndOpensTheEditScreen() {
        Screens.signIn("newbie", "newbie123");
        // Signed in as newbie, id 10003 is expected to be the user's own page. So the follow
        // button is hidden, and the edit icon opens ModifyProfileActivity with an edit link
        // carrying the same id.
        UserInfoActivity page = Screens.openLink("tv.lorridor://nsvideo/user/home?id=10003");
        assertTrue(Screens.texts(page).containsAll(List.of("个人主页", StubServer.data().user("10003").nickname)));
        assertFalse(page.findViewById(R.id.btn_follow).isShown());
        page.findViewById(R.id.iv_edit_user_info).performClick();
        Intent edit = Screens.nextStarted();
        assertEquals(ModifyProfileActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("tv.lorridor://nsuser/my/edit?id=10003", edit.getDataString());
    }

    @Test
    public void aTeamsPageShowsTheServersTeamAndFollowChangesItsFollowersOnTheServer() {
        Screens.signIn("newbie", "newbie123");
        Data.Team team = StubServer.data().team("t1");
        long followers = teamFollowersOf("t1");
        // The team link leads to TeamInfoActivity. Its follower label must match teamFollowersOf,
        // and the list must include a team video title.
        TeamInfoActivity page = Screens.openLink("tv.lorridor://nsvideo/team/home?id=t1");
        List<String> texts = Screens.texts(page);
        assertTrue(texts.toString(), texts.containsAll(List.of("舞队主页", team.name, team.desc, team.location,
                "粉丝 " + followers, "小苹果 · 团队版")));

        page.findViewById(R.id.btn_follow).performClick();
        Net.settle();
        assertEquals(followers + 1, teamFollowersOf("t1"));
        assertEquals(R.drawable.ic_userinfo_followed, followButton(page));
        // The second tap must restore the original count. The image is not rechecked here.
        page.findViewById(R.id.btn_follow).performClick();
        Net.settle();
        assertEquals(followers, teamFollowersOf("t1"));

        // The team header opens TeamDetailActivity, whose name, area, creation time and
        // description are each compared with the Team record.
        page.findViewById(R.id.llyt_user_info).performClick();
        TeamDetailActivity detail = Screens.open(Screens.nextStarted());
        assertEquals(team.name, text(detail, R.id.tv_user_name));
        assertEquals(team.location, text(detail, R.id.tv_user_team_area));
        assertEquals(team.createTime, text(detail, R.id.tv_user_team_create_time));
        assertEquals(team.desc, text(detail, R.id.tv_user_team_desc));
    }
}
