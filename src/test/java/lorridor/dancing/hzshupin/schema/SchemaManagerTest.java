/*
 * Sends every link in ROUTES through SchemaManager.naviActivity and reads the started intent with
 * Screens.nextStarted. Each intent must name the expected activity, carry the link as its data and
 * keep the extras bundle passed in. A second test feeds a tv.lorridor link with no route, an http
 * link and null, and expects nothing to start. It then checks that naviActivityForResult passes
 * its request code through to the started activity.
 */
package lorridor.dancing.hzshupin.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.activity.*;
import lorridor.dancing.hzshupin.download.MyDownloadActivity;

/** Each tv.lorridor:// link, as the app and the server's __url build it, opens its screen with the link and extras. */
@RunWith(RobolectricTestRunner.class)
public class SchemaManagerTest {

    /**
     * Pairs of a link and the activity it must open. Most links are a SchemaConts prefix plus an
     * id; the others are written out in full, as the server's __url builds them. FOLLOWING_LIST
     * and FOLLOWER_LIST both open FollowListActivity, and the expert home link opens
     * UserInfoActivity like SCHEMA_USER_HOME. So only the class is checked, not which variant the
     * screen shows.
     */
    private static final Object[][] ROUTES = {
            {SchemaConts.SCHEMA_LOGIN, LoginActivity.class},
            {SchemaConts.SCHEMA_GUIDE_FOLLOW, FollowedGuideActivity.class},
            {SchemaConts.SCHEMA_USER_EDIT + "10001", ModifyProfileActivity.class},
            {SchemaConts.FOLLOWING_LIST + "10001", FollowListActivity.class},
            {SchemaConts.FOLLOWER_LIST + "10001", FollowListActivity.class},
            {SchemaConts.SCHEMA_TWEET_INFO + "2", FeedDetailActivity.class},
            {SchemaConts.SCHEMA_SYSTEM_MSG, MessageListActivity.class},
            {SchemaConts.SCHEMA_SECURITY, SercurityActivity.class},
            {SchemaConts.SCHEMA_CHANGE_PWD, SetPwdActivity.class},
            {SchemaConts.SCHEMA_BIND_PHONE, BindPhoneActivity.class},
            {SchemaConts.SCHEMA_MINE_DOWNLOAD, MyDownloadActivity.class},
            {SchemaConts.SCHEMA_MINE_VIEW_RECORD, MineViewRecordActivity.class},
            {SchemaConts.SCHEMA_SEARCH, SearchActivity.class},
            {SchemaConts.SCHEMA_USER_HOME + "10002", UserInfoActivity.class},
            {SchemaConts.SCHEMA_USER_DETAIL + "10002", UserDetailActivity.class},
            {SchemaConts.SCHEMA_TEAM_HOME + "t1", TeamInfoActivity.class},
            {SchemaConts.SCHEMA_TEAM_DETAIL + "t1", TeamDetailActivity.class},
            {"tv.lorridor://nsvideo/expert/home?id=u1", UserInfoActivity.class},
            {SchemaConts.SCHEMA_ITEM_COMMENT + "1", ItemCommentActivity.class},
            {"tv.lorridor://nsvideo/teach/list?id=3", LessonVideoListActivity.class},
            {SchemaConts.SCHEMA_WEB + "http://docs.example/static/agreement.html", WebActivity.class},
            {"tv.lorridor://nsvideo/video/detail?id=1", EnjoyVideoDetailActivity.class},
            {"tv.lorridor://nsvideo/lesson/detail?id=3", LessonActivity.class},
            {"tv.lorridor://nsvideo/topic/detail?id=hot", DancingListActivity.class},
            {"tv.lorridor://nsvideo/album/list?id=all", AlbumListActivity.class},
            {"tv.lorridor://nsvideo/board/item", RankingItemListActivity.class},
            {"tv.lorridor://nsvideo/board/team", TeamListActivity.class},
            {"tv.lorridor://nsvideo/board/expert", ExpertListActivity.class},
            {"tv.lorridor://nsvideo/board/song", DancingMusicListActivity.class},
            {"tv.lorridor://nsvideo/song/item?id=s3", BySongVideoListActivity.class},
    };

    @Test
    public void eachRouteOpensItsScreenWithTheLinkAndExtras() {
        // One launched Activity is the source of every navigation. Each link's intent is taken
        // from Screens.nextStarted before the next link is sent, so each check sees only its own
        // route.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        for (Object[] route : ROUTES) {
            // A fresh bundle for each route means each check of DATA_ID depends only on that
            // route's own call.
            Bundle bundle = new Bundle();
            bundle.putInt("DATA_ID", 4);
            SchemaManager.getInstance().naviActivity(from, (String) route[0], bundle);
            Intent started = Screens.nextStarted();
            // The link is the assertion message, so a failure names the route that opened the
            // wrong screen.
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), started.getComponent().getClassName());
            assertEquals(route[0], started.getDataString());
            // The fallback of 0 makes a dropped extra fail, because the bundle held 4.
            assertEquals(4, started.getIntExtra("DATA_ID", 0));
        }
    }

    @Test
    public void unknownLinksOpenNothingAndForResultKeepsTheRequestCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SchemaManager.getInstance().naviActivity(activity, "tv.lorridor://nsvideo/nowhere?id=1", null);
        SchemaManager.getInstance().naviActivity(activity, "http://docs.example/static/agreement.html", null);
        SchemaManager.getInstance().naviActivity(activity, null, null);
        // A null here shows that none of the three calls above started an activity.
        assertNull(Screens.nextStarted());

        SchemaManager.getInstance().naviActivityForResult(activity, SchemaConts.SCHEMA_LOGIN, null, 5);
        // The for-result start is read from the source activity's shadow, which records the intent
        // together with the request code 5 passed above.
        ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), result.intent.getComponent().getClassName());
        assertEquals(5, result.requestCode);
    }
}
