// Stands in for the app's API server (not the real one): the stand-in's in-memory data, loaded from
// stubs/server/data.json; ids of tweets, comments and notices are numbers, newest highest.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.*;
import java.lang.reflect.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;

public class Data {

	/** Latest app version; misc/update offers it to clients whose User-agent names an older one. */
	public static class Version {
		public String versionName, downloadUrl, changeLog;
		public boolean force;
	}

	/** Entities may name the albums they belong to in "in"; load adds them to those albums. */
	public static class Entity {
		public List<String> in = new ArrayList<>();
	}

	public static class User extends Entity {
		public String uid, account, password, phone, openId, nickname, avatar, title, type = "0", birthday, province, city, area, level = "1";
		public int gender = 1, score, credit, rank, honorCount, medalCount;
		/** uids followed, team ids followed, item ids collected (newest first), item ids played (newest first), items given a flower, lessons finished */
		public List<String> following = new ArrayList<>(), teams = new ArrayList<>(), collects = new ArrayList<>(),
				history = new ArrayList<>(), flowers = new ArrayList<>(), finished = new ArrayList<>();
		/** lesson item id -> times practised */
		public Map<String, Integer> attends = new LinkedHashMap<>();
	}

	public static class Team extends Entity {
		public String teamId, name, number, logo, desc, location, createTime, type = "0";
		public int honorCount;
	}

	public static class Chapter {
		public String name;
		public int startTime, endTime;
	}

	/** A video (itemType 2) or a lesson (itemType 1), by a user or a team. */
	public static class Item extends Entity {
		public String itemId, title, content, image, user, team, lessonName;
		public int itemType = 2, level = 1, mediaId, duration = 180, viewCount, flowerCount, attenderCount;
		/** a lesson's videos; for a video, the lessons it is added to */
		public List<String> videos = new ArrayList<>(), lessons = new ArrayList<>();
		public List<Chapter> chapters = new ArrayList<>();
	}

	/** kind says what contents holds: item (or song: its items), album, team or user (experts); url overrides the link (boards). */
	public static class Album extends Entity {
		public String id, name, desc, image, kind, url;
		public int viewCount;
		public List<String> contents = new ArrayList<>();
	}

	/** type: 0 text, 1 pictures, 2 shared video, 3 shared lesson (related = item id), 4 link (url) */
	public static class Tweet {
		public String tweetId, user, team, text, related, url;
		public int type;
		public long createTime;
		public List<String> images = new ArrayList<>(), likes = new ArrayList<>();
	}

	/** On an item or a tweet; replyTo is the comment answered. */
	public static class Comment {
		public String commentId, item, tweet, user, text, replyTo;
		public long createTime;
	}

	/** System notice; to == null means everyone. */
	public static class Notice {
		public String notificationId, to, user, message, pushTime, tweet;
	}

	/** Feed notice to a tweet's author; type 1 comment, 2 reply, 3 like. */
	public static class TweetNotice {
		public String id, to, user, message, tweet;
		public int type;
		public long createTime;
	}

	/** A section of the channel home: refs are "item:ID", "album:ID", "team:ID", "user:ID". */
	public static class Section {
		public String name, url;
		public int display;
		public List<String> refs = new ArrayList<>();
	}

	public static class Hot {
		public String keyword;
		public int isHot;
	}

	public static class Link {
		public String id, name, image, url;
	}

	/** count copies of item added to the list named into; "{i}", "{i+N}", "{i%N}" (= i%N+1) are filled in. */
	public static class Template {
		public String into;
		public int count;
		public JsonObject item;
	}

	public Version version;
	public List<User> users = new ArrayList<>();
	public List<Team> teams = new ArrayList<>();
	public List<Item> items = new ArrayList<>();
	public List<Album> albums = new ArrayList<>();
	public List<Tweet> tweets = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	public List<Notice> notices = new ArrayList<>();
	public List<TweetNotice> tweetNotices = new ArrayList<>();
	public List<Section> home = new ArrayList<>();
	public Link welcome, splash;
	public List<String> guideUsers = new ArrayList<>(), guideTeams = new ArrayList<>(), hints = new ArrayList<>(), pushTags = new ArrayList<>();
	public List<Hot> hotWords = new ArrayList<>();
	public Map<String, Map<String, List<String>>> areas = new LinkedHashMap<>();
	public List<Template> generate = new ArrayList<>();
	/** phone -> uid of the user who invited it; the credit that an invite earns */
	public Map<String, String> invites = new LinkedHashMap<>();
	public String inviteCredit;

	/** token -> uid of the signed-in user */
	public transient Map<String, String> tokens = new HashMap<>();
	/** phone -> verification code last issued for it */
	public transient Map<String, String> codes = new HashMap<>();
	/** path -> bytes of an uploaded picture */
	public transient Map<String, byte[]> uploads = new HashMap<>();
	/** what clients reported that no read returns: feedback, shares, locations, lesson ratings and reports */
	public transient List<Map<String, String>> log = new ArrayList<>();
	transient long seq = 100000;
	private transient Map<Integer, byte[]> videos = new HashMap<>();

	@SuppressWarnings("unchecked")
	static Data load(String path) throws Exception {
		Gson gson = new Gson();
		Data d;
		try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
			d = gson.fromJson(in, Data.class);
		}
		Pattern token = Pattern.compile("\\{i(?:([+%])(\\d+))?\\}");
		for (Template t : d.generate) {
			List<Object> list = (List<Object>) Data.class.getField(t.into).get(d);
			Type type = ((ParameterizedType) Data.class.getField(t.into).getGenericType()).getActualTypeArguments()[0];
			for (int i = 1; i <= t.count; i++) {
				Matcher m = token.matcher(t.item.toString());
				StringBuffer json = new StringBuffer();
				while (m.find()) {
					int n = m.group(1) == null ? i : m.group(1).equals("+") ? i + Integer.parseInt(m.group(2)) : i % Integer.parseInt(m.group(2)) + 1;
					m.appendReplacement(json, String.valueOf(n));
				}
				list.add(gson.fromJson(m.appendTail(json).toString(), type));
			}
		}
		List<Entity> all = new ArrayList<>(d.users);
		all.addAll(d.teams);
		all.addAll(d.items);
		all.addAll(d.albums);
		for (Entity e : all) {
			String id = e instanceof User ? ((User) e).uid : e instanceof Team ? ((Team) e).teamId : e instanceof Item ? ((Item) e).itemId : ((Album) e).id;
			for (String a : e.in) {
				d.album(a).contents.add(id);
			}
		}
		for (Item it : d.items) {
			for (String l : it.lessons) {
				d.item(l).videos.add(it.itemId);
			}
		}
		return d;
	}

	public synchronized String nextId() {
		return String.valueOf(++seq);
	}

	public User user(String uid) {
		for (User u : users) if (u.uid.equals(uid)) return u;
		return null;
	}

	public Team team(String id) {
		for (Team t : teams) if (t.teamId.equals(id)) return t;
		return null;
	}

	public Item item(String id) {
		for (Item i : items) if (i.itemId.equals(id)) return i;
		return null;
	}

	public Album album(String id) {
		for (Album a : albums) if (a.id.equals(id)) return a;
		return null;
	}

	public Tweet tweet(String id) {
		for (Tweet t : tweets) if (t.tweetId.equals(id)) return t;
		return null;
	}

	/** The file behind a video's urls: 16 to 24 KB of bytes derived from the media id. */
	public synchronized byte[] video(int mediaId) {
		return videos.computeIfAbsent(mediaId, id -> {
			byte[] b = new byte[16384 + id % 8192];
			long x = id;
			for (int i = 0; i < b.length; i++) {
				x = x * 6364136223846793005L + 1442695040888963407L;
				b[i] = (byte) (x >>> 56);
			}
			return b;
		});
	}

	/** SHA-1 of a video file as 40 lower-case hex digits, as the download check computes it. */
	public String videoHash(int mediaId) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(video(mediaId))) hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
