/*
 * Resolves tv.lorridor links to screens and starts them. A route table is filled once in the
 * private constructor and maps each route string to an Activity class. Both public navigation
 * methods share buildIntent, which rejects links without the SchemaConts prefix, joins host and
 * path into a route, looks it up, and returns null when nothing matches; the caller then starts
 * nothing. The single instance is created lazily in the synchronized getInstance, and after
 * construction the table is only read.
 */
package lorridor.dancing.hzshupin.schema;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.activity.AlbumListActivity;
import lorridor.dancing.hzshupin.activity.BindPhoneActivity;
import lorridor.dancing.hzshupin.activity.BySongVideoListActivity;
import lorridor.dancing.hzshupin.activity.DancingListActivity;
import lorridor.dancing.hzshupin.activity.DancingMusicListActivity;
import lorridor.dancing.hzshupin.activity.EnjoyVideoDetailActivity;
import lorridor.dancing.hzshupin.activity.ExpertListActivity;
import lorridor.dancing.hzshupin.activity.FeedDetailActivity;
import lorridor.dancing.hzshupin.activity.FollowListActivity;
import lorridor.dancing.hzshupin.activity.FollowedGuideActivity;
import lorridor.dancing.hzshupin.activity.ItemCommentActivity;
import lorridor.dancing.hzshupin.activity.LessonActivity;
import lorridor.dancing.hzshupin.activity.LessonVideoListActivity;
import lorridor.dancing.hzshupin.activity.LoginActivity;
import lorridor.dancing.hzshupin.activity.MessageListActivity;
import lorridor.dancing.hzshupin.activity.MineViewRecordActivity;
import lorridor.dancing.hzshupin.activity.ModifyProfileActivity;
import lorridor.dancing.hzshupin.activity.RankingItemListActivity;
import lorridor.dancing.hzshupin.activity.SearchActivity;
import lorridor.dancing.hzshupin.activity.SercurityActivity;
import lorridor.dancing.hzshupin.activity.SetPwdActivity;
import lorridor.dancing.hzshupin.activity.TeamDetailActivity;
import lorridor.dancing.hzshupin.activity.TeamInfoActivity;
import lorridor.dancing.hzshupin.activity.TeamListActivity;
import lorridor.dancing.hzshupin.activity.UserDetailActivity;
import lorridor.dancing.hzshupin.activity.UserInfoActivity;
import lorridor.dancing.hzshupin.activity.WebActivity;
import lorridor.dancing.hzshupin.download.MyDownloadActivity;

/**
 * 页面路由：把 tv.lorridor://模块名/路由?参数 的链接映射到 Activity 并启动它。
 * <p>
 * The route is the link's host and path without a trailing "/"; the whole link becomes the
 * Intent's data (screens read {@code ?id=} from it and BaseActivity keeps it as currentSchema),
 * and the caller's Bundle becomes its extras. Links of any other form, and unknown routes, open
 * nothing.
 * <p>
 * Routes built inside the app:
 * <table>
 * <tr><th>link</th><th>screen</th></tr>
 * <tr><td>tv.lorridor://nsuser/login/</td><td>LoginActivity</td></tr>
 * <tr><td>tv.lorridor://nsuser/guide</td><td>FollowedGuideActivity</td></tr>
 * <tr><td>tv.lorridor://nsuser/my/edit?id=</td><td>ModifyProfileActivity</td></tr>
 * <tr><td>tv.lorridor://nsuser/user/following?id=, /user/follower?id=</td><td>FollowListActivity</td></tr>
 * <tr><td>tv.lorridor://nsuser/tweet/info?id=</td><td>FeedDetailActivity</td></tr>
 * <tr><td>tv.lorridor://nsuser/system/msg</td><td>MessageListActivity</td></tr>
 * <tr><td>tv.lorridor://nsuser/security</td><td>SercurityActivity</td></tr>
 * <tr><td>tv.lorridor://nsuser/change/pwd</td><td>SetPwdActivity</td></tr>
 * <tr><td>tv.lorridor://nsuser/bind/phone</td><td>BindPhoneActivity</td></tr>
 * <tr><td>tv.lorridor://nsuser/minedownload</td><td>MyDownloadActivity</td></tr>
 * <tr><td>tv.lorridor://nsuser/viewrecord</td><td>MineViewRecordActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/search</td><td>SearchActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/user/home?id=</td><td>UserInfoActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/user/detail?id=</td><td>UserDetailActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/team/home?id=</td><td>TeamInfoActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/team/detail?id=</td><td>TeamDetailActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/expert/home?id=</td><td>UserInfoActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/item/comment?id=</td><td>ItemCommentActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/teach/list?id=</td><td>LessonVideoListActivity</td></tr>
 * <tr><td>tv.lorridor://web?url=&lt;address&gt;</td><td>WebActivity</td></tr>
 * </table>
 * Links the server sends in {@code __url} (type/subtype as in SchemaConts, boards and songs as
 * the API paths they load):
 * <table>
 * <tr><th>link</th><th>screen</th></tr>
 * <tr><td>tv.lorridor://nsvideo/video/detail?id=</td><td>EnjoyVideoDetailActivity (才艺 item)</td></tr>
 * <tr><td>tv.lorridor://nsvideo/lesson/detail?id=</td><td>LessonActivity (教学 item)</td></tr>
 * <tr><td>tv.lorridor://nsvideo/team/home?id=</td><td>TeamInfoActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/expert/home?id=</td><td>UserInfoActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/topic/detail?id=</td><td>DancingListActivity (items of an album)</td></tr>
 * <tr><td>tv.lorridor://nsvideo/album/list?id=</td><td>AlbumListActivity (albums of an album)</td></tr>
 * <tr><td>tv.lorridor://nsvideo/board/item</td><td>RankingItemListActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/board/team[?id=]</td><td>TeamListActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/board/expert[?id=]</td><td>ExpertListActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/board/song</td><td>DancingMusicListActivity</td></tr>
 * <tr><td>tv.lorridor://nsvideo/song/item?id=</td><td>BySongVideoListActivity</td></tr>
 * </table>
 */
public class SchemaManager {

	/**
	 * Created on the first getInstance call; that method's synchronized modifier guards the null
	 * check and the assignment together.
	 */
	private static SchemaManager instance;

	/**
	 * Maps a route (host plus path, no trailing slash) to the screen it opens. Several routes may
	 * share one class, e.g. nsvideo/user/home and nsvideo/expert/home both open UserInfoActivity.
	 * The table is filled only in the constructor.
	 */
	private final Map<String, Class<? extends Activity>> routes = new HashMap<String, Class<? extends Activity>>();

	private SchemaManager() {
		routes.put("nsuser/login", LoginActivity.class);
		routes.put("nsuser/guide", FollowedGuideActivity.class);
		routes.put("nsuser/my/edit", ModifyProfileActivity.class);
		routes.put("nsuser/user/following", FollowListActivity.class);
		// Following and follower lists open the same screen, which can tell them apart from the
		// path of the link it gets as Intent data.
		routes.put("nsuser/user/follower", FollowListActivity.class);
		routes.put("nsuser/tweet/info", FeedDetailActivity.class);
		routes.put("nsuser/system/msg", MessageListActivity.class);
		routes.put("nsuser/security", SercurityActivity.class);
		routes.put("nsuser/change/pwd", SetPwdActivity.class);
		routes.put("nsuser/bind/phone", BindPhoneActivity.class);
		routes.put("nsuser/minedownload", MyDownloadActivity.class);
		routes.put("nsuser/viewrecord", MineViewRecordActivity.class);
		routes.put("nsvideo/search", SearchActivity.class);
		routes.put("nsvideo/user/home", UserInfoActivity.class);
		routes.put("nsvideo/user/detail", UserDetailActivity.class);
		routes.put("nsvideo/team/home", TeamInfoActivity.class);
		routes.put("nsvideo/team/detail", TeamDetailActivity.class);
		routes.put("nsvideo/expert/home", UserInfoActivity.class);
		routes.put("nsvideo/item/comment", ItemCommentActivity.class);
		routes.put("nsvideo/teach/list", LessonVideoListActivity.class);
		routes.put("web", WebActivity.class);
		// The routes from here on are the ones the server sends in __url links.
		routes.put("nsvideo/video/detail", EnjoyVideoDetailActivity.class);
		routes.put("nsvideo/lesson/detail", LessonActivity.class);
		routes.put("nsvideo/topic/detail", DancingListActivity.class);
		routes.put("nsvideo/album/list", AlbumListActivity.class);
		routes.put("nsvideo/board/item", RankingItemListActivity.class);
		routes.put("nsvideo/board/team", TeamListActivity.class);
		routes.put("nsvideo/board/expert", ExpertListActivity.class);
		routes.put("nsvideo/board/song", DancingMusicListActivity.class);
		routes.put("nsvideo/song/item", BySongVideoListActivity.class);
	}

	/**
	 * The first call builds and fills the table. The synchronized modifier stops two threads that
	 * call at the same time from each building one.
	 */
	public static synchronized SchemaManager getInstance() {
		if (instance == null) {
			instance = new SchemaManager();
		}
		return instance;
	}

	/**
	 * Opens the screen of the link; bundle (may be null) is passed as the extras.
	 */
	public void naviActivity(Context context, String uri, Bundle bundle) {
		Intent intent = buildIntent(context, uri, bundle);
		// A null intent means the link lacked the prefix or named an unknown route; it is dropped
		// silently, with no error and no fallback screen.
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * Like naviActivity, the result coming back to activity's onActivityResult under requestCode.
	 */
	public void naviActivityForResult(Activity activity, String uri, Bundle bundle, int requestCode) {
		Intent intent = buildIntent(activity, uri, bundle);
		if (intent != null) {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	private Intent buildIntent(Context context, String uri, Bundle bundle) {
		// The prefix test compares strings exactly, so case matters, and a null link is turned
		// away before Uri.parse sees it.
		if (uri == null || !uri.startsWith(SchemaConts.SCHEMA_PREFIX)) {
			return null;
		}
		Uri data = Uri.parse(uri);
		String route = data.getHost() + (data.getPath() == null ? "" : data.getPath());
		// Only one trailing slash is removed. A link ending in two slashes therefore keeps one and
		// fails the lookup.
		if (route.endsWith("/")) {
			route = route.substring(0, route.length() - 1);
		}
		Class<? extends Activity> target = routes.get(route);
		// Unknown routes yield null, which both navigation methods treat as nothing to open.
		if (target == null) {
			return null;
		}
		Intent intent = new Intent(context, target);
		// The whole parsed link, query included, is set as data, so the opened screen can read
		// parameters such as id or url from it.
		intent.setData(data);
		if (bundle != null) {
			// The bundle's entries are added as extras only when a bundle is given; with null the
			// intent carries no extras.
			intent.putExtras(bundle);
		}
		return intent;
	}
}
