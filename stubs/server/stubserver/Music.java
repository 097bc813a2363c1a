// 替身：代替应用的服务器（测试用）。音乐：专辑网页（歌曲链接带 ;x_type=music）、榜单歌曲列表、
// 歌曲页（区块 40：彩铃、振铃、整曲三种内容）、试听回答（rsp，含歌词地址）、歌曲订购（付费内容答未付费）。
package stubserver;

import java.util.List;

final class Music {

	static final int NOT_ALLOWED = 301013;

	private final StubServer s;
	private final Data d;

	Music(StubServer s) {
		this.s = s;
		this.d = s.data;
	}

	void routes() {
		s.route("/sif/album.do", this::album);
		s.route("/sif/rank.do", this::rank);
		s.route("/naif/mig.do", this::songPage);
		s.route("/naif/listen.do", this::listen);
		s.route("/orderif/song.do", this::order);
	}

	String songPageUrl(Data.Song song) {
		return s.url("/ossnaif/naif/mig.do?songid=" + song.id + ";x_type=music");
	}

	static boolean free(String price) {
		try {
			return price == null || Float.parseFloat(price) <= 0;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/** 一首歌：song 元素带三种 content（0 彩铃，1 振铃，2 整曲）。 */
	private void song(Xml x, Data.Song song) {
		x.open("song", "songid", song.id, "song_name", song.name, "singer", song.singer, "memlevel", "0",
				"song_preview_url", s.url("/ossnaif/naif/listen.do?contentid=" + song.id),
				"img", Files.imageUrl(s, "album-" + song.album.id));
		for (int t = 0; t < 3; t++) {
			x.leaf("content", "type", t, "contentid", song.id, "copyright", "版权所有", "price", song.prices[t],
					"size", t == 2 ? Integer.toString(8000 * song.seconds + 44) : null, "valid_date", t == 0 ? "2099-12-31" : null,
					"order_url", s.url("/orderif/orderif/song.do?contentid=" + song.id + "&type=" + t));
		}
		x.close();
	}

	private StubServer.Answer album(Request r) {
		Data.Album a = d.albums.get(r.id("id"));
		if (a == null) {
			return StubServer.Answer.status(404);
		}
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"/><title>").append(Xml.escape(a.title))
				.append("</title></head><body><h1>").append(Xml.escape(a.title)).append("</h1><ol>");
		for (Data.Song song : a.songs) {
			b.append("<li><a href=\"").append(Xml.escape(songPageUrl(song))).append("\">")
					.append(Xml.escape(song.name + " - " + song.singer)).append("</a></li>");
		}
		return StubServer.Answer.html(b.append("</ol></body></html>").toString());
	}

	private StubServer.Answer rank(Request r) {
		Data.Album a = d.albums.get(r.id("aid"));
		if (a == null) {
			return StubServer.Answer.status(404);
		}
		List<Data.Song> list = Store.paged(a.songs, r.intParam("pageNum", 1), r.intParam("pageSize", 20));
		Xml x = Store.page().open("block", "type", 41, "num", list.size(), "totalnum", a.songs.size(), "curtime", Xml.NOW);
		for (Data.Song song : list) {
			song(x, song);
		}
		return StubServer.Answer.xml(x.finish());
	}

	private StubServer.Answer songPage(Request r) {
		Data.Song song = d.songs.get(r.id("songid"));
		if (song == null) {
			return StubServer.Answer.status(404);
		}
		Xml x = Store.page().open("block", "type", 40, "num", 1);
		song(x, song);
		return StubServer.Answer.xml(x.finish());
	}

	/** 试听：code 000000，durl1 是音频地址，img 是歌词地址，limit1 是试听秒数。 */
	private StubServer.Answer listen(Request r) {
		Data.Song song = d.songs.get(r.id("contentid"));
		Xml x = new Xml().open("rsp");
		if (song == null) {
			x.textElement("code", "100001").textElement("info", "歌曲不存在");
		} else {
			x.textElement("code", "000000").textElement("info", song.name).textElement("contentid", song.id)
					.textElement("img", Files.lrcUrl(s, song.id)).textElement("limit1", "30")
					.textElement("durl1", Files.audioUrl(s, song.id)).textElement("limit2", "30")
					.textElement("durl2", Files.audioUrl(s, song.id));
		}
		return StubServer.Answer.xml(x.finish());
	}

	/** 歌曲订购：要登录用户；付费内容未付费时答 UNPAID；彩铃要先开通彩铃；成功时 down_url 为下载地址。 */
	private StubServer.Answer order(Request r) {
		Data.Song song = d.songs.get(r.id("contentid"));
		int type = r.intParam("type", 2);
		if (song == null || type < 0 || type > 2) {
			return StubServer.Answer.xml(Accounts.response(302003));
		}
		synchronized (s) {
			Data.User u = s.user(r);
			if (u == null) {
				return StubServer.Answer.xml(Accounts.response(StubServer.NO_USER));
			}
			if (type == 0 && !"1".equals(u.toneOpen)) {
				return StubServer.Answer.xml(Accounts.response(NOT_ALLOWED));
			}
			String key = song.id + "/" + type;
			java.util.Set<String> orders = s.songOrders.get(u.phone);
			boolean ordered = orders != null && orders.contains(key);
			if (!ordered && !free(song.prices[type]) && !s.isPaid(r)) {
				return StubServer.Answer.xml(Accounts.response(StubServer.UNPAID));
			}
			if (orders == null) {
				orders = new java.util.HashSet<String>();
				s.songOrders.put(u.phone, orders);
			}
			orders.add(key);
		}
		return StubServer.Answer.xml(Accounts.response(0, "down_url", type == 0 ? null : Files.audioUrl(s, song.id)));
	}
}
