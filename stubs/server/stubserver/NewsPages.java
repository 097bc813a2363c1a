// 替身：代替应用的服务器（测试用）。在线新闻 /sif/*：频道、新闻列表（分页）、相关新闻、文章网页（文中图片
// 带 x_type=big_img 的大图链接）、新闻专题、评论列表与发表（发表的评论留在内存里并列出）、视频地址、推送新闻。
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class NewsPages {

	private final StubServer s;
	private final Data d;

	NewsPages(StubServer s) {
		this.s = s;
		this.d = s.data;
	}

	void routes() {
		s.route("/sif/channels.do", this::channels);
		s.route("/sif/news.do", this::newsList);
		s.route("/sif/article.do", this::article);
		s.route("/sif/subject.do", this::subject);
		s.route("/sif/comments.do", this::comments);
		s.route("/sif/comment.do", this::postComment);
		s.route("/sif/mv.do", this::mv);
		s.route("/sif/push.do", this::push);
	}

	static String articleUrl(StubServer s, Data.News n) {
		return s.url("/sif/article.do?id=" + n.id);
	}

	static String topicUrl(StubServer s, Data.News n) {
		return s.url("/sif/comments.do?topic=" + n.id);
	}

	static String commentUrl(StubServer s, Data.News n) {
		return s.url("/sif/comment.do?topic=" + n.id);
	}

	/** 新闻条目的地址：专辑打开专辑网页，视频打开视频地址，其余打开文章网页。 */
	private String href(Data.News n) {
		if (n.album != null) {
			return s.url("/sif/album.do?id=" + n.album);
		} else if ("6".equals(n.category)) {
			return s.url("/sif/mv.do?id=" + n.id);
		}
		return articleUrl(s, n);
	}

	private boolean isSubject(Data.News n) {
		return "2".equals(n.category) && n.album == null;
	}

	/** 新闻条目（区块 12 的 item）。 */
	void newsItem(Xml x, Data.News n) {
		x.leaf("item", "id", n.id, "title", n.title, "subtitle", n.subtitle, "href", href(n),
				"img", Files.imageUrl(s, "news-" + n.id), "bigimg", Files.imageUrl(s, "banner-news-" + n.id),
				"topimg", n.top ? Files.imageUrl(s, "banner-top-" + n.id) : null, "istop", n.top ? 1 : 0, "attr", 0,
				"pubtime", n.pubtime, "pn", n.pn, "category", n.category,
				"topicUrl", topicUrl(s, n), "commentUrl", commentUrl(s, n), "cnum", s.comments(n).size(),
				"subjectHref", isSubject(n) ? s.url("/sif/subject.do?id=" + n.id) : null,
				"commendNewsUrl", s.url("/sif/news.do?rel=" + n.id),
				"commendCmmentUrl", s.url("/sif/comments.do?topic=" + n.id + "&pageSize=3"));
	}

	private StubServer.Answer channels(Request r) {
		Xml x = Store.page().open("block", "type", 11, "num", d.channels.size());
		for (Data.Channel c : d.channels) {
			x.leaf("item", "id", c.id, "title", c.title, "subtitle", c.subtitle, "img", Files.imageUrl(s, "channel-" + c.id),
					"type", c.type, "select", c.select, "level", c.level, "href", s.url("/sif/news.do?cid=" + c.id));
		}
		return StubServer.Answer.xml(x.finish());
	}

	/** 频道的新闻（cid）或一条新闻的相关新闻（rel：同频道的其它新闻及其 related 所列），按 pageNum、pageSize 分页。 */
	private StubServer.Answer newsList(Request r) {
		List<Data.News> all = new ArrayList<Data.News>();
		String cid = r.id("cid");
		String rel = r.id("rel");
		if (cid != null) {
			Data.Channel ch = null;
			for (Data.Channel c : d.channels) {
				if (c.id.equals(cid)) {
					ch = c;
				}
			}
			if (ch == null) {
				return StubServer.Answer.status(404);
			}
			all.addAll(ch.news);
		} else if (rel != null && d.news.containsKey(rel)) {
			Data.News n = d.news.get(rel);
			for (String id : n.related) {
				if (d.news.containsKey(id)) {
					all.add(d.news.get(id));
				}
			}
			for (Data.News o : n.channel.news) {
				if (o != n && !all.contains(o)) {
					all.add(o);
				}
			}
		} else {
			return StubServer.Answer.status(404);
		}
		List<Data.News> list = Store.paged(all, r.intParam("pageNum", 1), r.intParam("pageSize", 20));
		Xml x = Store.page().open("block", "type", 12, "num", list.size(), "totalnum", all.size(), "curtime", Xml.NOW);
		for (Data.News n : list) {
			newsItem(x, n);
		}
		return StubServer.Answer.xml(x.finish());
	}

	private StubServer.Answer article(Request r) {
		Data.News n = d.news.get(r.id("id"));
		if (n == null) {
			return StubServer.Answer.status(404);
		}
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"/><meta name=\"wap_url\" content=\"article.do?id=")
				.append(n.id).append("&amp;wap=1\"/><title>").append(Xml.escape(n.title)).append("</title></head><body><h1>")
				.append(Xml.escape(n.title)).append("</h1><p>").append(Xml.escape(n.pn + " " + n.pubtime)).append("</p><p>")
				.append(Xml.escape(n.body)).append("</p><img src=\"").append(Xml.escape(Files.imageUrl(s, "news-" + n.id)))
				.append("\"/>");
		for (int k = 1; k <= n.images.size(); k++) {
			String img = Files.imageUrl(s, "news-" + n.id + "-" + k);
			b.append("<a x_type=\"big_img\" href=\"").append(Xml.escape(img + "?x_type=big_img")).append("\"><img src=\"")
					.append(Xml.escape(img)).append("\" alt=\"").append(Xml.escape(n.images.get(k - 1)[0])).append("\"/></a>");
		}
		b.append("</body></html>");
		return StubServer.Answer.html(b.toString());
	}

	/** 新闻专题页：图片（24）、相关新闻（5004）、热门杂志（5005）。 */
	private StubServer.Answer subject(Request r) {
		Data.News n = d.news.get(r.id("id"));
		if (n == null || !isSubject(n)) {
			return StubServer.Answer.status(404);
		}
		Xml x = Store.page().open("block", "type", 20, "num", 3)
				.leaf("item", "id", n.id + "-img", "name", n.title, "blocktype", 24, "href", s.url("/ossnaif/naif/imagelist.do?news=" + n.id))
				.leaf("item", "id", n.id + "-news", "name", "相关新闻", "blocktype", 5004, "href", s.url("/sif/news.do?rel=" + n.id))
				.leaf("item", "id", n.id + "-mag", "name", "热门杂志", "blocktype", 5005, "href", s.url("/ossnaif/naif/maglist.do?news=" + n.id));
		return StubServer.Answer.xml(x.finish());
	}

	/** 评论列表：每条三个文字（内容、时间、作者），新发的在前；可按 pageNum、pageSize 分页。 */
	private StubServer.Answer comments(Request r) {
		Data.News n = d.news.get(r.id("topic"));
		if (n == null) {
			return StubServer.Answer.status(404);
		}
		List<Data.Comment> all = s.comments(n);
		List<Data.Comment> list = Store.paged(all, r.intParam("pageNum", 1), r.intParam("pageSize", 0));
		Xml x = Store.page().open("block", "type", 50, "num", list.size(), "totalCommentNum", all.size());
		for (Data.Comment c : list) {
			x.open("item").leaf("text", "name", "comment", "value", c.text).leaf("text", "name", "date", "value", c.date)
					.leaf("text", "name", "author", "value", c.author).close();
		}
		return StubServer.Answer.xml(x.finish());
	}

	/** 发表评论（POST comment=…）：空内容答 1；作者为登录用户名，没登录为“网友”。 */
	private StubServer.Answer postComment(Request r) {
		Data.News n = d.news.get(r.id("topic"));
		String text = r.param("comment");
		if (n == null || text == null || text.trim().length() == 0) {
			return StubServer.Answer.xml(Accounts.response(1));
		}
		Data.User u = s.user(r);
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		synchronized (s) {
			List<Data.Comment> list = s.postedComments.get(n.id);
			if (list == null) {
				list = new ArrayList<Data.Comment>();
				s.postedComments.put(n.id, list);
			}
			list.add(new Data.Comment(u != null ? u.name : "网友", date, text.trim()));
		}
		return StubServer.Answer.xml(Accounts.response(0));
	}

	/** 视频：page 的 url 属性是播放地址；不是视频的条目答 result=1。 */
	private StubServer.Answer mv(Request r) {
		Data.News n = d.news.get(r.id("id"));
		if (n == null || !"6".equals(n.category)) {
			return StubServer.Answer.xml(new Xml().leaf("page", "result", 1).finish());
		}
		return StubServer.Answer.xml(new Xml().leaf("page", "result", 0, "url", Files.videoUrl(s, n.id)).finish());
	}

	private StubServer.Answer push(Request r) {
		Xml x = Store.page().open("block", "type", 12, "num", d.pushIds.size());
		for (String id : d.pushIds) {
			newsItem(x, d.news.get(id));
		}
		return StubServer.Answer.xml(x.finish());
	}
}
