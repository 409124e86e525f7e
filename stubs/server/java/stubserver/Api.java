// Stands in for the app's API server (not the real one): the /api/v2 endpoints the app calls, each
// answering the BasicResult envelope {code, msg, data} with data shaped as the app's models read it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.Year;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Api {

	/** The code the app answers by asking the user to sign in. */
	static final int NEED_LOGIN = 100403, BAD = 100400, NOT_FOUND = 100404, EXISTS = 100409;
	/** Routes whose loaders parse the reply as a plain string: they get the message as a JSON string. */
	static final Set<String> RAW = new LinkedHashSet<>(Arrays.asList("account/init", "lesson/rating", "lesson/report"));
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String SHARE = "http://m.dance-video.example/share/", APP = "tv.lorridor://nsvideo/";

	/** A refused call: code and message go into the envelope. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One call: its query, form or multipart fields, uploaded files, caller, and the cookie to set. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, List<byte[]>> files = new HashMap<>();
		String token, agent, ip, cookie;
		Data.User me;

		String s(String key) {
			return p.get(key);
		}

		int i(String key, int def) {
			return p.get(key) == null ? def : (int) num(p.get(key));
		}

		Data.User need() {
			if (me == null) throw new Fail(NEED_LOGIN, "请先登录");
			return me;
		}
	}

	interface H {
		Object run(Req r);
	}

	final Data d;
	final Map<String, H> routes = new HashMap<>();
	final Random random = new Random();

	Api(Data d) {
		this.d = d;
		on(r -> m("welcome", link(d.welcome), "splash", link(d.splash)), "misc/welcome");
		on(r -> newer(d.version.versionName, version(r.agent)) ? m("downloadUrl", d.version.downloadUrl, "changeLog", d.version.changeLog, "force", d.version.force) : null, "misc/update");
		on(r -> {
			List<String> tags = new ArrayList<>(d.pushTags);
			if (r.me != null) tags.add("uid_" + r.me.uid);
			return m("tags", tags);
		}, "misc/pushTags");
		on(r -> m("ip", r.ip), "misc/ip");
		on(r -> m("teamList", map(d.guideTeams, id -> team(r, d.team(id))), "userList", map(d.guideUsers, id -> user(r, d.user(id)))), "misc/guide");
		on(r -> log(r, "share"), "misc/share");
		on(this::shareTweet, "misc/userShareTweet");
		on(r -> m("subList", map(d.home, s -> m("name", s.name, "subListDisplayType", s.display, "__url", s.url, "subList", map(s.refs, ref -> ref(r, ref))))), "album/home");
		on(r -> {
			Data.Album a = found(d.album(r.s("id")));
			return page(r, map(a.contents, id -> ref(r, a.kind.replace("song", "item") + ":" + id)));
		}, "album/contentList");
		on(r -> page(r, map(sorted(d.items, it -> -it.viewCount), it -> item(r, it))), "board/item");
		on(r -> page(r, map(sorted(d.teams, t -> -teamFollowers(t)), t -> team(r, t))), "board/team");
		on(r -> page(r, map(sorted(filter(d.users, u -> "1".equals(u.type)), u -> -followers(u)), u -> user(r, u))), "board/expert");
		on(r -> page(r, map(filter(d.albums, a -> "song".equals(a.kind)), this::album)), "board/song");
		on(r -> page(r, map(found(d.album(r.s("id"))).contents, id -> item(r, d.item(id)))), "item/getListBySong");
		on(r -> page(r, map(filter(d.items, it -> it.user != null && it.user.equals(r.s("userId")) || it.team != null && it.team.equals(r.s("teamId"))), it -> item(r, it))), "item/list");
		on(r -> itemModel(r, item(r)), "item/info", "lesson/info");
		on(r -> page(r, map(filter(d.items, it -> it.videos.contains(r.s("itemId"))), it -> item(r, it))), "item/lessonList");
		on(r -> page(r, map(item(r).videos, id -> item(r, d.item(id)))), "lesson/videoList");
		on(r -> page(r, map(newest(filter(d.comments, c -> r.s("itemId") != null && r.s("itemId").equals(c.item)), c -> c.commentId), this::comment)), "item/comment/list");
		on(r -> page(r, map(newest(filter(d.comments, c -> r.s("tweetId") != null && r.s("tweetId").equals(c.tweet)), c -> c.commentId), this::comment)), "tweet/comment/list");
		on(r -> comment(r, false), "item/comment/create");
		on(r -> comment(r, true), "tweet/comment/create");
		on(this::deleteComment, "item/comment/delete", "tweet/comment/delete");
		on(r -> {
			Data.Item it = item(r);
			it.viewCount++;
			if (r.me != null) toggle(r.me.history, it.itemId, true, false);
			return m("viewCount", String.valueOf(it.viewCount));
		}, "item/play");
		on(r -> toggle(r.need().collects, item(r).itemId, true, true), "item/collect");
		on(r -> toggle(r.need().collects, r.s("itemId"), false, false), "item/uncollect");
		on(r -> {
			Data.Item it = item(r);
			toggle(r.need().flowers, it.itemId, true, true);
			it.flowerCount++;
			return null;
		}, "item/sendFlower");
		on(r -> {
			Data.User u = found(d.user(r.s("userId")));
			if (u == r.need()) throw new Fail(BAD, "不能关注自己");
			return toggle(r.me.following, u.uid, true, false);
		}, "user/follow");
		on(r -> toggle(r.need().following, r.s("userId"), false, false), "user/unfollow");
		on(r -> toggle(r.need().teams, found(d.team(r.s("teamId"))).teamId, true, false), "team/follow");
		on(r -> toggle(r.need().teams, r.s("teamId"), false, false), "team/unfollow");
		on(r -> userModel(r, found(d.user(r.s("userId")))), "user/info");
		on(r -> teamModel(r, found(d.team(r.s("teamId")))), "team/info");
		on(r -> page(r, map(found(d.user(r.s("userId"))).following, id -> user(r, d.user(id)))), "user/followingList");
		on(r -> page(r, map(filter(d.users, u -> u.following.contains(r.s("userId"))), u -> user(r, u))), "user/followerList");
		on(r -> {
			String uid = r.s("userId"), team = r.s("teamId");
			Predicate<Data.Tweet> f = uid != null ? t -> uid.equals(t.user) : team != null ? t -> team.equals(t.team) : friends(r.need());
			return after(r, newest(filter(d.tweets, f), t -> t.tweetId), t -> t.tweetId, t -> tweetModel(r, t));
		}, "tweet/list");
		on(r -> tweetModel(r, tweet(r)), "tweet/info");
		on(r -> like(r, true), "tweet/like");
		on(r -> like(r, false), "tweet/unlike");
		on(r -> {
			Data.Tweet t = tweet(r);
			if (!t.user.equals(r.need().uid)) throw new Fail(BAD, "只能删除自己的动态");
			d.tweets.remove(t);
			d.comments.removeIf(c -> t.tweetId.equals(c.tweet));
			return null;
		}, "tweet/delete");
		on(r -> page(r, map(tweet(r).likes, id -> user(r, d.user(id)))), "tweet/likeList");
		on(r -> after(r, tweetNotices(r.need()), n -> n.id, n -> m("tweetNotificationId", n.id, "type", n.type, "authorUser", user(r, d.user(n.user)),
				"message", n.message, "createTime", String.valueOf(n.createTime), "relatedTweet", tweetModel(r, d.tweet(n.tweet)))), "tweet/noticeList");
		on(r -> {
			List<Data.TweetNotice> l = filter(tweetNotices(r.need()), n -> num(n.id) > num(r.s("offsetId")));
			return m("latestUser", l.isEmpty() ? null : userModel(r, d.user(l.get(0).user)), "count", l.size());
		}, "tweet/noticeCount");
		on(r -> {
			List<String> urls = new ArrayList<>();
			for (byte[] b : r.files.getOrDefault("images[]", new ArrayList<>())) urls.add(upload(b));
			if (urls.isEmpty() && blank(r.s("message"))) throw new Fail(BAD, "内容不能为空");
			tweet(r.need(), urls.isEmpty() ? 0 : 1, r.s("message"), null, null).images = urls;
			return m("image", urls.isEmpty() ? null : urls.get(0));
		}, "tweet/publishDirect");

		on(r -> {
			String account = r.s("account");
			Data.User u = first(d.users, x -> account != null && (account.equals(x.account) || account.equals(x.phone)));
			if (u == null || u.password == null || !u.password.equals(r.s("password"))) throw new Fail(BAD, "账号或密码错误");
			return signIn(r, u);
		}, "account/signIn");
		on(r -> {
			if (blank(r.s("openId"))) throw new Fail(BAD, "授权失败");
			String open = r.s("platform") + ":" + r.s("openId");
			Data.User u = first(d.users, x -> open.equals(x.openId));
			if (u == null) {
				u = newUser("QQ用户");
				u.openId = open;
			}
			return signIn(r, u);
		}, "account/signInBy3rd");
		on(r -> {
			String phone = phone(r);
			boolean known = byPhone(phone) != null, wantsNew = !"1".equals(r.s("type"));
			if (known == wantsNew) throw new Fail(known ? EXISTS : NOT_FOUND, known ? "手机号已注册" : "手机号未注册");
			d.codes.put(phone, String.format("%05d", random.nextInt(100000)));
			return null;
		}, "account/RequestVerifyCode");
		on(r -> {
			String phone = phone(r);
			if (byPhone(phone) != null) throw new Fail(EXISTS, "手机号已注册");
			password(r.s("password"), r.s("passwordRepeat"));
			code(r, phone);
			Data.User u = newUser("舞友" + phone.substring(7));
			u.phone = u.account = phone;
			u.password = r.s("password");
			Map<String, Object> model = signIn(r, u);
			Data.User inviter = d.user(d.invites.get(phone));
			if (inviter != null) {
				model.put("fromUser", userModel(r, inviter));
				model.put("inviteCredit", d.inviteCredit);
			}
			return model;
		}, "account/signup");
		on(r -> {
			Data.User u = found(byPhone(phone(r)));
			password(r.s("newPassword"), r.s("newPasswordRepeat"));
			code(r, u.phone);
			u.password = r.s("newPassword");
			return signIn(r, u);
		}, "account/resetPassword");
		on(r -> {
			Data.User me = r.need();
			if (me.password != null && !me.password.equals(r.s("oldPassword"))) throw new Fail(BAD, "原密码错误");
			password(r.s("newPassword"), r.s("newPasswordRepeat"));
			me.password = r.s("newPassword");
			return userModel(r, me);
		}, "account/updatePassword");
		on(r -> {
			Data.User me = r.need();
			String phone = phone(r);
			if (byPhone(phone) != null) throw new Fail(EXISTS, "手机号已注册");
			code(r, phone);
			me.phone = phone;
			return null;
		}, "account/bindPhone");
		on(r -> userModel(r, r.need()), "account/profile");
		on(r -> {
			Data.User me = r.need();
			me.gender = r.i("gender", me.gender);
			me.nickname = or(r.s("nickname"), me.nickname);
			me.birthday = or(r.s("birthday"), me.birthday);
			me.province = or(r.s("province"), me.province);
			me.city = or(r.s("city"), me.city);
			me.area = or(r.s("area"), me.area);
			return userModel(r, me);
		}, "account/updateProfile");
		on(r -> {
			Data.User me = r.need();
			List<byte[]> files = r.files.get("avatar");
			if (files == null) throw new Fail(BAD, "请选择头像");
			me.avatar = upload(files.get(0));
			return m("image", me.avatar);
		}, "account/updateAvatar");
		on(r -> {
			String uid = d.tokens.remove(r.token);
			r.cookie = "token=deleted; Path=/";
			return m("token", m("uid", uid, "token", "deleted"));
		}, "account/signOut");
		on(r -> page(r, map(notices(r), n -> m("notificationId", n.notificationId, "authorUser", user(r, d.user(n.user)), "message", n.message,
				"pushTime", n.pushTime, "related", tweetModel(r, d.tweet(n.tweet))))), "account/noticeList");
		on(r -> m("count", count(notices(r), n -> num(n.notificationId) > num(r.s("offsetId")))), "account/noticeCount");
		on(r -> page(r, map(r.need().collects, id -> item(r, d.item(id)))), "account/collectItemList");
		on(r -> {
			Data.User me = r.need();
			return page(r, map(filter(d.items, it -> me.following.contains(it.user) || me.teams.contains(it.team)), it -> item(r, it)));
		}, "account/subscribeItemList");
		on(r -> page(r, map(r.need().history, id -> item(r, d.item(id)))), "account/playHistory");
		on(r -> null, "account/init");
		on(r -> {
			item(r);
			r.need();
			return log(r, "rating");
		}, "lesson/rating");
		on(r -> {
			Data.Item it = item(r);
			if (r.need().attends.put(it.itemId, r.i("learnCount", 1)) == null) it.attenderCount++;
			if ("true".equals(r.s("finished")) || "1".equals(r.s("finished"))) toggle(r.me.finished, it.itemId, true, false);
			return log(r, "report");
		}, "lesson/report");
		on(r -> {
			if (blank(r.s("message"))) throw new Fail(BAD, "请填写反馈内容");
			return log(r, "feedback");
		}, "feedback/submit");
		on(r -> log(r, "location"), "lbs/report");
		on(r -> m("areas", d.areas), "lbs/areaList");
		on(r -> page(r, d.hotWords), "search/hot");
		on(r -> {
			return page(r, filter(d.hints, h -> has(r.s("keyword"), h)));
		}, "search/hint");
		on(r -> {
			String kw = r.s("keyword");
			int type = r.i("type", 0);
			return m("userList", slice(r, type == 0 || type == 3, map(filter(d.users, u -> has(kw, u.nickname, u.title)), u -> user(r, u))),
					"teamList", slice(r, type == 0 || type == 2, map(filter(d.teams, t -> has(kw, t.name, t.desc, t.location)), t -> team(r, t))),
					"albumList", slice(r, type == 0 || type == 4, map(filter(d.albums, a -> a.url == null && !"song".equals(a.kind) && has(kw, a.name, a.desc)), this::album)),
					"itemList", slice(r, type == 0 || type == 1, map(filter(d.items, it -> has(kw, it.title, it.content)), it -> item(r, it))));
		}, "search/query");
	}

	void on(H h, String... paths) {
		for (String p : paths) routes.put(p, h);
	}

	/** The reply JSON for a route (path after /api/v2/), or null when no such route. */
	String call(String route, Req r) {
		H h = routes.get(route);
		if (h == null) return null;
		Object data = null;
		int code = 0;
		String msg = "ok";
		synchronized (d) {
			String uid = r.token == null ? null : d.tokens.get(r.token);
			r.me = uid == null ? null : d.user(uid);
			try {
				data = h.run(r);
			} catch (Fail f) {
				code = f.code;
				msg = f.getMessage();
			}
		}
		return GSON.toJson(RAW.contains(route) ? msg : m("code", code, "msg", msg, "data", data));
	}

	// ---- actions ----

	Map<String, Object> signIn(Req r, Data.User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		d.tokens.put(token, u.uid);
		r.cookie = "token=" + token + "; Path=/";
		r.me = u;
		return userModel(r, u);
	}

	/** The item, or tweet, that the call's itemId, or tweetId, names. */
	Data.Item item(Req r) {
		return found(d.item(r.s("itemId")));
	}

	Data.Tweet tweet(Req r) {
		return found(d.tweet(r.s("tweetId")));
	}

	Data.User newUser(String nickname) {
		Data.User u = new Data.User();
		u.uid = d.nextId();
		u.nickname = nickname;
		u.avatar = "http://img.example/a/default.png";
		d.users.add(u);
		return u;
	}

	Data.User byPhone(String phone) {
		return first(d.users, u -> phone.equals(u.phone));
	}

	static String phone(Req r) {
		String phone = r.s("phone");
		if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(BAD, "手机号格式错误");
		return phone;
	}

	/** Checks and uses up the code last issued to the phone. */
	void code(Req r, String phone) {
		if (r.s("code") == null || !r.s("code").equals(d.codes.get(phone))) throw new Fail(BAD, "验证码错误");
		d.codes.remove(phone);
	}

	static void password(String p, String repeat) {
		if (p == null || p.length() < 6) throw new Fail(BAD, "密码至少6位");
		if (!p.equals(repeat)) throw new Fail(BAD, "两次输入的密码不一致");
	}

	/** Adds (to the front) or removes id; adding a present id fails when conflict is set. */
	static Object toggle(List<String> list, String id, boolean add, boolean conflict) {
		if (add && conflict && list.contains(id)) throw new Fail(EXISTS, "已经添加过了");
		list.remove(id);
		if (add) list.add(0, id);
		return null;
	}

	/** Records what the client reported; the reply carries no data. */
	Object log(Req r, String kind) {
		Map<String, String> entry = new LinkedHashMap<>(r.p);
		entry.remove("sig_time");
		entry.put("kind", kind);
		if (r.me != null) entry.put("uid", r.me.uid);
		d.log.add(entry);
		return null;
	}

	String upload(byte[] bytes) {
		String path = "/u/" + d.nextId() + ".jpg";
		d.uploads.put(path, bytes);
		return "http://img.example" + path;
	}

	Data.Tweet tweet(Data.User u, int type, String text, String related, String url) {
		Data.Tweet t = new Data.Tweet();
		t.tweetId = d.nextId();
		t.user = u.uid;
		t.type = type;
		t.text = text;
		t.related = related;
		t.url = url;
		t.createTime = System.currentTimeMillis() / 1000;
		d.tweets.add(t);
		return t;
	}

	Object shareTweet(Req r) {
		Data.User me = r.need();
		String id = r.s("id"), type = r.s("type");
		if ("item".equals(type) || "lesson".equals(type)) {
			Data.Item it = found(d.item(id));
			tweet(me, it.itemType == 1 ? 3 : 2, r.s("text"), it.itemId, null);
		} else {
			String url = "user".equals(type) ? userUrl(found(d.user(id))) : "team".equals(type) ? teamUrl(found(d.team(id))) : "tv.lorridor://web?url=" + SHARE + type + "/" + id;
			tweet(me, 4, r.s("text"), null, url);
		}
		return null;
	}

	Object like(Req r, boolean on) {
		Data.Tweet t = tweet(r);
		return toggle(t.likes, r.need().uid, on, false);
	}

	Object comment(Req r, boolean onTweet) {
		Data.User me = r.need();
		if (blank(r.s("text"))) throw new Fail(BAD, "评论不能为空");
		Data.Comment c = new Data.Comment(), to = first(d.comments, x -> x.commentId.equals(r.s("replyTo")));
		c.commentId = d.nextId();
		c.user = me.uid;
		c.text = r.s("text");
		c.replyTo = to == null ? null : to.commentId;
		c.createTime = System.currentTimeMillis() / 1000;
		if (onTweet) c.tweet = tweet(r).tweetId;
		else c.item = item(r).itemId;
		d.comments.add(c);
		return null;
	}

	Object deleteComment(Req r) {
		Data.User me = r.need();
		Data.Comment c = found(first(d.comments, x -> x.commentId.equals(r.s("commentId"))));
		Data.Item it = c.item == null ? null : d.item(c.item);
		Data.Tweet t = c.tweet == null ? null : d.tweet(c.tweet);
		String owner = it != null ? it.user : t != null ? t.user : null;
		if (!me.uid.equals(c.user) && !me.uid.equals(owner)) throw new Fail(BAD, "不能删除别人的评论");
		d.comments.remove(c);
		return null;
	}

	Predicate<Data.Tweet> friends(Data.User me) {
		return t -> t.user.equals(me.uid) || me.following.contains(t.user);
	}

	List<Data.TweetNotice> tweetNotices(Data.User me) {
		return newest(filter(d.tweetNotices, n -> me.uid.equals(n.to) && d.tweet(n.tweet) != null), n -> n.id);
	}

	/** System notices for everyone and for the caller, newest first. */
	List<Data.Notice> notices(Req r) {
		return newest(filter(d.notices, n -> (n.to == null || r.me != null && n.to.equals(r.me.uid)) && d.tweet(n.tweet) != null), n -> n.notificationId);
	}

	// ---- models ----

	static String itemUrl(Data.Item it) {
		return APP + (it.itemType == 1 ? "lesson" : "video") + "/detail?id=" + it.itemId;
	}

	static String userUrl(Data.User u) {
		return APP + ("1".equals(u.type) ? "expert" : "user") + "/home?id=" + u.uid;
	}

	static String teamUrl(Data.Team t) {
		return APP + "team/home?id=" + t.teamId;
	}

	static String albumUrl(Data.Album a) {
		return a.url != null ? a.url : APP + ("item".equals(a.kind) ? "topic/detail" : "song".equals(a.kind) ? "song/item" : "album".equals(a.kind) ? "album/list"
				: "team".equals(a.kind) ? "board/team" : "board/expert") + "?id=" + a.id;
	}

	static Map<String, Object> share(String type, String id, String title, String desc, String image) {
		return m("id", id, "type", type, "title", title, "desc", desc, "image", image, "url", SHARE + type + "/" + id);
	}

	static Map<String, Object> img(String url) {
		return url == null ? null : m("url", url);
	}

	static Map<String, Object> link(Data.Link l) {
		return l == null ? null : m("id", l.id, "name", l.name, "image", img(l.image), "__url", l.url);
	}

	int followers(Data.User u) {
		return count(d.users, x -> x.following.contains(u.uid));
	}

	int teamFollowers(Data.Team t) {
		return count(d.users, x -> x.teams.contains(t.teamId));
	}

	static String location(Data.User u) {
		String l = (u.province == null ? "" : u.province) + (u.city == null ? "" : u.city) + (u.area == null ? "" : u.area);
		return l.isEmpty() ? null : l;
	}

	Object ref(Req r, String ref) {
		String[] p = ref.split(":", 2);
		switch (p[0]) {
			case "item": return item(r, found(d.item(p[1])));
			case "album": return album(found(d.album(p[1])));
			case "team": return team(r, found(d.team(p[1])));
			default: return user(r, found(d.user(p[1])));
		}
	}

	/** SummaryModel of a user: type 3. */
	Map<String, Object> user(Req r, Data.User u) {
		String loc = location(u);
		return m("id", u.uid, "type", 3, "userType", u.type, "name", u.nickname, "desc", loc != null ? loc : u.title, "image", img(u.avatar), "location", loc,
				"itemCount", count(d.items, it -> u.uid.equals(it.user)), "followedCount", followers(u),
				"isSubscribed", r.me != null && r.me.following.contains(u.uid) ? 1 : 0, "__url", userUrl(u));
	}

	/** SummaryModel of a team: type 4. */
	Map<String, Object> team(Req r, Data.Team t) {
		return m("id", t.teamId, "type", 4, "userType", t.type, "name", t.name, "desc", t.location, "image", img(t.logo), "location", t.location,
				"itemCount", count(d.items, it -> t.teamId.equals(it.team)), "followedCount", teamFollowers(t),
				"isSubscribed", r.me != null && r.me.teams.contains(t.teamId) ? 1 : 0, "__url", teamUrl(t));
	}

	/** SummaryModel of an item: type 1; itemType 1 lesson, 2 video. */
	Map<String, Object> item(Req r, Data.Item it) {
		return m("id", it.itemId, "type", 1, "itemType", it.itemType, "itemLevel", it.level, "name", it.title, "desc", it.content, "image", img(it.image),
				"author", it.user != null ? user(r, d.user(it.user)) : team(r, d.team(it.team)), "viewCount", it.viewCount, "attenderCount", it.attenderCount,
				"isSubscribed", r.me != null && r.me.collects.contains(it.itemId) ? 1 : 0, "__url", itemUrl(it));
	}

	/** SummaryModel of an album (a song too): type 2. */
	Map<String, Object> album(Data.Album a) {
		return m("id", a.id, "type", 2, "name", a.name, "desc", a.desc, "image", img(a.image), "viewCount", a.viewCount, "itemCount", a.contents.size(), "__url", albumUrl(a));
	}

	Map<String, Object> userModel(Req r, Data.User u) {
		String loc = location(u);
		List<Data.Tweet> tweets = filter(d.tweets, t -> u.uid.equals(t.user));
		int likes = 0;
		for (Data.Tweet t : tweets) likes += t.likes.size();
		return m("uid", u.uid, "username", u.account, "registered", u.password != null, "boundPhone", u.phone != null, "is3rdAccount", u.openId != null,
				"phone", u.phone, "nickname", u.nickname, "avatar", u.avatar, "title", u.title, "type", u.type, "gender", u.gender,
				"age", u.birthday == null ? 0 : Year.now().getValue() - Integer.parseInt(u.birthday.substring(0, 4)), "birthday", u.birthday, "level", u.level,
				"score", u.score, "credit", u.credit, "rank", u.rank, "likeCount", likes, "collectCount", u.collects.size(), "tweetCount", tweets.size(),
				"lessonCount", u.attends.size(), "itemCount", count(d.items, it -> u.uid.equals(it.user)), "honorCount", u.honorCount, "medalCount", u.medalCount,
				"finishLessonCount", u.finished.size(), "followCount", u.following.size(), "followerCount", followers(u),
				"receiveMessageCount", count(d.tweetNotices, n -> u.uid.equals(n.to)), "receiveLikeCount", likes,
				"isFollowed", r.me != null && r.me.following.contains(u.uid) ? 1 : 0, "inviteUrl", "http://m.dance-video.example/invite?uid=" + u.uid,
				"creditUrl", "http://m.dance-video.example/credit?uid=" + u.uid, "inviteCredit", "20", "location", loc,
				"locationDetails", u.province == null || u.city == null ? null : m("province", u.province, "city", u.city, "location", loc),
				"province", u.province, "city", u.city, "area", u.area, "__url", userUrl(u), "__share", share("user", u.uid, u.nickname, u.title, u.avatar));
	}

	Map<String, Object> teamModel(Req r, Data.Team t) {
		return m("teamId", t.teamId, "type", t.type, "name", t.name, "number", t.number, "logo", t.logo, "desc", t.desc, "location", t.location,
				"createTime", t.createTime, "isFollowed", r.me != null && r.me.teams.contains(t.teamId) ? 1 : 0, "followerCount", teamFollowers(t),
				"itemCount", count(d.items, it -> t.teamId.equals(it.team)), "tweetCount", count(d.tweets, x -> t.teamId.equals(x.team)),
				"honorCount", t.honorCount, "__url", teamUrl(t), "__share", share("team", t.teamId, t.name, t.desc, t.logo));
	}

	/** ItemModel: the video's two nodes each serve the same file, whose size and SHA-1 are given. */
	Map<String, Object> itemModel(Req r, Data.Item it) {
		List<Object> nodes = new ArrayList<>();
		for (String host : new String[] {"media.example", "media2.example"}) {
			nodes.add(m("qualities", list("normal"), "qualityNames", list("标清"), "source", list(m("url", "http://" + host + "/v/" + it.mediaId + ".mp4",
					"hash", d.videoHash(it.mediaId), "fileSize", d.video(it.mediaId).length, "mimeType", "video/mp4"))));
		}
		Data.User me = r.me;
		Map<String, Object> share = share(it.itemType == 1 ? "lesson" : "item", it.itemId, it.title, it.content, it.image);
		return m("itemId", it.itemId, "type", it.itemType, "title", it.title, "image", it.image, "content", it.content, "level", it.level,
				"authorUser", it.user == null ? null : userModel(r, d.user(it.user)), "authorTeam", it.team == null ? null : teamModel(r, d.team(it.team)),
				"video", m("mediaId", it.mediaId, "duration", it.duration, "nodes", nodes, "downloadNodes", nodes),
				"collectCount", count(d.users, u -> u.collects.contains(it.itemId)), "viewCount", it.viewCount,
				"commentCount", count(d.comments, c -> it.itemId.equals(c.item)), "flowerSent", me != null && me.flowers.contains(it.itemId) ? 1 : 0,
				"flowerCount", it.flowerCount, "isSubscribed", me != null && me.collects.contains(it.itemId), "attenderCount", it.attenderCount,
				"slaveLessonCount", count(d.items, l -> l.videos.contains(it.itemId)),
				"lesson", it.itemType != 1 ? null : m("name", or(it.lessonName, it.title), "chapters", it.chapters, "__url", itemUrl(it), "__share", share),
				"attender", me == null || !me.attends.containsKey(it.itemId) ? null : m("attendCount", me.attends.get(it.itemId)),
				"__url", itemUrl(it), "__share", share);
	}

	Map<String, Object> tweetModel(Req r, Data.Tweet t) {
		return m("tweetId", t.tweetId, "type", t.type, "user", user(r, d.user(t.user)), "text", t.text, "imageList", map(t.images, Api::img),
				"related", t.related == null ? null : item(r, d.item(t.related)), "createTime", String.valueOf(t.createTime),
				"isLiked", r.me != null && t.likes.contains(r.me.uid) ? 1 : 0, "likeCount", t.likes.size(),
				"commentCount", count(d.comments, c -> t.tweetId.equals(c.tweet)), "__url", t.url);
	}

	Map<String, Object> comment(Data.Comment c) {
		Data.User u = d.user(c.user);
		Data.Comment to = first(d.comments, x -> x.commentId.equals(c.replyTo));
		Data.User tu = to == null ? null : d.user(to.user);
		return m("commentId", c.commentId, "text", c.text, "createTime", String.valueOf(c.createTime), "authorUserId", u.uid, "authorUserNickname", u.nickname,
				"authorUserAvatar", u.avatar, "replyToUserId", tu == null ? null : tu.uid, "replyToUserNickname", tu == null ? null : tu.nickname);
	}

	// ---- helpers ----

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static List<Object> list(Object... xs) {
		return new ArrayList<>(Arrays.asList(xs));
	}

	static <T> List<Object> map(Collection<T> c, Function<T, Object> f) {
		List<Object> out = new ArrayList<>();
		for (T t : c) out.add(f.apply(t));
		return out;
	}

	static <T> List<T> filter(Collection<T> c, Predicate<T> p) {
		List<T> out = new ArrayList<>();
		for (T t : c) if (p.test(t)) out.add(t);
		return out;
	}

	static <T> T first(Collection<T> c, Predicate<T> p) {
		for (T t : c) if (p.test(t)) return t;
		return null;
	}

	static <T> int count(Collection<T> c, Predicate<T> p) {
		return filter(c, p).size();
	}

	static <T> List<T> sorted(Collection<T> c, Function<T, Integer> key) {
		List<T> out = new ArrayList<>(c);
		out.sort(Comparator.comparing(key));
		return out;
	}

	/** Newest first: by numeric id, highest first. */
	static <T> List<T> newest(Collection<T> c, Function<T, String> id) {
		List<T> out = new ArrayList<>(c);
		out.sort(Comparator.comparingLong((T t) -> num(id.apply(t))).reversed());
		return out;
	}

	static <T> T found(T t) {
		if (t == null) throw new Fail(NOT_FOUND, "内容不存在");
		return t;
	}

	/** The offset/limit page of all, with totalCount. */
	static Map<String, Object> page(Req r, List<?> all) {
		int from = Math.min(Math.max(r.i("offset", 0), 0), all.size());
		return m("list", new ArrayList<>(all.subList(from, (int) Math.min(all.size(), (long) from + r.i("limit", all.size())))), "totalCount", all.size());
	}

	static Object slice(Req r, boolean wanted, List<?> all) {
		return wanted ? page(r, all).get("list") : new ArrayList<>();
	}

	/** The page after offsetId ("0" = from the newest) of a newest-first list, limit long, with totalCount. */
	static <T> Map<String, Object> after(Req r, List<T> all, Function<T, String> id, Function<T, Object> f) {
		long from = num(r.s("offsetId"));
		List<T> out = filter(all, t -> from == 0 || num(id.apply(t)) < from);
		return m("list", map(out.subList(0, Math.min(out.size(), r.i("limit", out.size()))), f), "totalCount", all.size());
	}

	static long num(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String or(String s, String def) {
		return blank(s) ? def : s;
	}

	/** Whether any of the texts contains the keyword, ignoring case. */
	static boolean has(String kw, String... texts) {
		for (String t : texts) if (t != null && t.toLowerCase().contains(kw == null ? "" : kw.toLowerCase())) return true;
		return false;
	}

	static String version(String agent) {
		Matcher m = Pattern.compile("LorriDor/([0-9.]+)").matcher(agent == null ? "" : agent);
		return m.find() ? m.group(1) : "0";
	}

	/** Whether dotted version a is above b. */
	static boolean newer(String a, String b) {
		String[] x = (a + ".0.0.0").split("\\."), y = (b + ".0.0.0").split("\\.");
		for (int i = 0; i < 4; i++) if (num(x[i]) != num(y[i])) return num(x[i]) > num(y[i]);
		return false;
	}
}
