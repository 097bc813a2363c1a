// 替身：代替应用的服务器（测试用）。读入 stubs/server/data 里的小数据集：新闻、杂志、歌曲、用户、应用设置。
package stubserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

final class Data {

	static final class Channel {
		String id, title, subtitle;
		int type, select, level;
		final List<News> news = new ArrayList<News>();
	}

	static final class News {
		String id, title, subtitle, pubtime, pn, category, body, album;
		boolean top;
		Channel channel;
		final List<String> related = new ArrayList<String>();
		final List<String> mags = new ArrayList<String>();
		/** 图片：{标题, 说明}（专题的图片列表；文章页里是点开看大图的图片）。 */
		final List<String[]> images = new ArrayList<String[]>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	public static final class Comment {
		public final String author, date, text;

		Comment(String author, String date, String text) {
			this.author = author;
			this.date = date;
			this.text = text;
		}
	}

	static final class Category {
		String id, name, info;
	}

	static final class Magazine {
		String id, category, name, frequency, typeShow, author, popularize, desc, vtype;
		float price;
		final List<Issue> issues = new ArrayList<Issue>();

		boolean isFree() {
			return price <= 0;
		}
	}

	static final class Issue {
		String id, title, date;
		Magazine mag;
		/** 页面：{标题, 正文, 歌曲 id, 视频新闻 id}，后两项可为 null。 */
		final List<String[]> pages = new ArrayList<String[]>();
	}

	static final class Subject {
		String id, title, subtitle;
		int kind;
		final List<String> mags = new ArrayList<String>();
		final List<String> issues = new ArrayList<String>();
		final List<String> news = new ArrayList<String>();
	}

	static final class Album {
		String id, title;
		final List<Song> songs = new ArrayList<Song>();
	}

	static final class Song {
		String id, name, singer;
		int seconds;
		/** 彩铃、振铃、整曲的价格，下标即 content 的 type。 */
		final String[] prices = new String[3];
		Album album;
	}

	static final class User {
		String phone, password, name, province, imsi;
		/** 注册或重置时收到的密码（应用已编码），有它时登录按它比对。 */
		String pwSent;
		/** 登录后给的用户号。 */
		String uid;
		String memberLevel = "0";
		String toneOpen = "0";
	}

	final File dir;
	final List<Channel> channels = new ArrayList<Channel>();
	final Map<String, News> news = new LinkedHashMap<String, News>();
	final List<String> pushIds = new ArrayList<String>();
	final List<Category> categories = new ArrayList<Category>();
	final Map<String, Magazine> magazines = new LinkedHashMap<String, Magazine>();
	final Map<String, Issue> issues = new LinkedHashMap<String, Issue>();
	final Map<String, Subject> subjects = new LinkedHashMap<String, Subject>();
	final Map<String, List<String>> recommend = new LinkedHashMap<String, List<String>>();
	final List<String> defaultMags = new ArrayList<String>();
	final List<String> defaultSelected = new ArrayList<String>();
	/** 应用墙：{id, 标题, 说明}。 */
	final List<String[]> apps = new ArrayList<String[]>();
	final Map<String, Album> albums = new LinkedHashMap<String, Album>();
	final Map<String, Song> songs = new LinkedHashMap<String, Song>();
	final List<User> users = new ArrayList<User>();
	final Properties app = new Properties();

	Data(File dir) throws Exception {
		this.dir = dir;
		loadNews(parse("news.xml"));
		loadStore(parse("magazines.xml"));
		loadMusic(parse("music.xml"));
		loadUsers(properties("users.properties"));
		app.putAll(properties("app.properties"));
	}

	/** 数据目录：系统属性 stubserver.data，否则从当前目录往上找 stubs/server/data。 */
	static File findDir() {
		String prop = System.getProperty("stubserver.data");
		if (prop != null) {
			return new File(prop);
		}
		File d = new File(System.getProperty("user.dir")).getAbsoluteFile();
		while (d != null) {
			File f = new File(d, "stubs/server/data");
			if (f.isDirectory()) {
				return f;
			}
			d = d.getParentFile();
		}
		throw new IllegalStateException("stubs/server/data not found");
	}

	String lrc(String songId) {
		try {
			return new String(Files.readAllBytes(new File(dir, "lrc/" + songId + ".lrc").toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private Element parse(String name) throws Exception {
		InputStream in = new FileInputStream(new File(dir, name));
		try {
			Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(in);
			return doc.getDocumentElement();
		} finally {
			in.close();
		}
	}

	private Properties properties(String name) throws Exception {
		Properties p = new Properties();
		InputStream in = new FileInputStream(new File(dir, name));
		try {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		return p;
	}

	private static List<Element> children(Element e, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static int intAttr(Element e, String name) {
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name)) : 0;
	}

	private static List<String> ids(String s) {
		List<String> list = new ArrayList<String>();
		if (s != null) {
			for (String id : s.split(",")) {
				if (id.trim().length() > 0) {
					list.add(id.trim());
				}
			}
		}
		return list;
	}

	private static String childText(Element e, String tag) {
		List<Element> list = children(e, tag);
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}

	private void loadNews(Element root) {
		for (Element c : children(root, "channel")) {
			Channel ch = new Channel();
			ch.id = attr(c, "id");
			ch.title = attr(c, "title");
			ch.subtitle = attr(c, "subtitle");
			ch.type = intAttr(c, "type");
			ch.select = intAttr(c, "select");
			ch.level = intAttr(c, "level");
			for (Element i : children(c, "item")) {
				News n = new News();
				n.id = attr(i, "id");
				n.title = attr(i, "title");
				n.subtitle = attr(i, "subtitle");
				n.pubtime = attr(i, "pubtime");
				n.pn = attr(i, "pn");
				n.category = attr(i, "category");
				n.album = attr(i, "album");
				n.top = "1".equals(attr(i, "istop"));
				n.body = childText(i, "body");
				n.channel = ch;
				n.related.addAll(ids(attr(i, "related")));
				n.mags.addAll(ids(attr(i, "mags")));
				for (Element img : children(i, "image")) {
					n.images.add(new String[] { attr(img, "title"), img.getTextContent().trim() });
				}
				for (Element cm : children(i, "comment")) {
					n.comments.add(new Comment(attr(cm, "author"), attr(cm, "date"), cm.getTextContent().trim()));
				}
				ch.news.add(n);
				news.put(n.id, n);
			}
			channels.add(ch);
		}
		for (Element p : children(root, "push")) {
			pushIds.addAll(ids(attr(p, "ids")));
		}
	}

	private void loadStore(Element root) {
		for (Element c : children(root, "category")) {
			Category cat = new Category();
			cat.id = attr(c, "id");
			cat.name = attr(c, "name");
			cat.info = attr(c, "info");
			categories.add(cat);
		}
		for (Element m : children(root, "magazine")) {
			Magazine mag = new Magazine();
			mag.id = attr(m, "id");
			mag.category = attr(m, "category");
			mag.name = attr(m, "name");
			mag.frequency = attr(m, "frequency");
			mag.typeShow = attr(m, "type_show");
			mag.author = attr(m, "author");
			mag.popularize = attr(m, "popularize");
			mag.vtype = attr(m, "vtype");
			mag.price = Float.parseFloat(attr(m, "price"));
			mag.desc = childText(m, "desc");
			for (Element i : children(m, "issue")) {
				Issue issue = new Issue();
				issue.id = attr(i, "id");
				issue.title = attr(i, "title");
				issue.date = attr(i, "date");
				issue.mag = mag;
				for (Element p : children(i, "page")) {
					issue.pages.add(new String[] { attr(p, "title"), p.getTextContent().trim(), attr(p, "song"), attr(p, "mv") });
				}
				mag.issues.add(issue);
				issues.put(issue.id, issue);
			}
			magazines.put(mag.id, mag);
		}
		for (Element s : children(root, "subject")) {
			Subject sub = new Subject();
			sub.id = attr(s, "id");
			sub.kind = intAttr(s, "kind");
			sub.title = attr(s, "title");
			sub.subtitle = attr(s, "subtitle");
			sub.mags.addAll(ids(attr(s, "mags")));
			sub.issues.addAll(ids(attr(s, "issues")));
			sub.news.addAll(ids(attr(s, "news")));
			subjects.put(sub.id, sub);
		}
		for (Element r : children(root, "recommend")) {
			recommend.put(attr(r, "show"), ids(attr(r, "mags")));
		}
		for (Element d : children(root, "default")) {
			defaultMags.addAll(ids(attr(d, "mags")));
			defaultSelected.addAll(ids(attr(d, "selected")));
		}
		for (Element w : children(root, "appwall")) {
			for (Element a : children(w, "app")) {
				apps.add(new String[] { attr(a, "id"), attr(a, "title"), attr(a, "info") });
			}
		}
	}

	private void loadMusic(Element root) {
		for (Element a : children(root, "album")) {
			Album album = new Album();
			album.id = attr(a, "id");
			album.title = attr(a, "title");
			for (Element s : children(a, "song")) {
				Song song = new Song();
				song.id = attr(s, "id");
				song.name = attr(s, "name");
				song.singer = attr(s, "singer");
				song.seconds = intAttr(s, "seconds");
				song.prices[0] = attr(s, "ring");
				song.prices[1] = attr(s, "tone");
				song.prices[2] = attr(s, "full");
				song.album = album;
				album.songs.add(song);
				songs.put(song.id, song);
			}
			albums.put(album.id, album);
		}
	}

	private void loadUsers(Properties p) {
		for (int i = 1; p.getProperty("user." + i + ".phone") != null; i++) {
			String k = "user." + i + ".";
			User u = new User();
			u.phone = p.getProperty(k + "phone");
			u.password = p.getProperty(k + "password");
			u.name = p.getProperty(k + "name");
			u.province = p.getProperty(k + "province");
			u.memberLevel = p.getProperty(k + "member_level", "0");
			u.toneOpen = p.getProperty(k + "tone_open", "0");
			u.imsi = p.getProperty(k + "imsi");
			users.add(u);
		}
	}
}
