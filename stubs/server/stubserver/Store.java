// 替身：代替应用的服务器（测试用）。杂志商店 /ossnaif/naif/*（频道、专题、分类、搜索、推荐、
// 杂志详情与期刊列表、在线阅读、订购页、应用墙、会员、彩铃）和计费 /orderif/orderif/*（订阅、退订、
// 续订、彩铃、付款）。计费路径对付费内容答未付费，除非测试用 StubServer.setPaid 标了该用户。
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Store {

	static final int NOT_SUBSCRIBED = 2001;
	static final int ALREADY_OPEN = 2000;
	static final int ALREADY_MEMBER = 2016;
	/** 计费通道号（应用写死的 canalid 也是它）。 */
	static final int CANAL_ID = 141;

	private final StubServer s;
	private final Data d;

	Store(StubServer s) {
		this.s = s;
		this.d = s.data;
	}

	void routes() {
		s.route("/naif/na.do", this::channels);
		s.route("/naif/subject.do", this::subjectPage);
		s.route("/naif/imagelist.do", this::imageList);
		s.route("/naif/notice.do", this::notice);
		s.route("/naif/subjectlist.do", this::subjectList);
		s.route("/naif/subjectmags.do", this::subjectMags);
		s.route("/naif/subjectissues.do", this::subjectIssues);
		s.route("/naif/category.do", this::categories);
		s.route("/naif/catitems.do", this::categoryItems);
		s.route("/naif/search.do", this::search);
		s.route("/naif/recommend.do", this::recommend);
		s.route("/naif/orders.do", this::orders);
		s.route("/naif/p.do", this::magazineInfo);
		s.route("/naif/cl.do", this::contentList);
		s.route("/naif/online.do", this::onlineReader);
		s.route("/naif/read.do", this::readPage);
		s.route("/naif/order.do", this::orderInfo);
		s.route("/naif/maglist.do", this::newsMagazines);
		s.route("/naif/aw.do", this::appWall);
		s.route("/naif/rs.do", this::membership);
		s.route("/naif/member.do", this::openMember);
		s.route("/naif/ot.do", this::openTonePage);
		s.route("/orderif/sub.do", this::subscribe);
		s.route("/orderif/unsub.do", this::unsubscribe);
		s.route("/orderif/tone.do", this::openTone);
		s.route("/orderif/pay.do", this::pay);
	}

	// ---- 地址 ----

	String infoUrl(Data.Magazine m) {
		return s.url("/ossnaif/naif/p.do?pid=" + m.id + "&x_type=vp");
	}

	String onlineUrl(Data.Issue i) {
		return s.url("/ossnaif/naif/online.do?iid=" + i.id + "&x_type=online");
	}

	String subUrl(Data.Magazine m) {
		return s.url("/orderif/orderif/sub.do?vpid=" + m.id + "&rec_mms=0");
	}

	String unsubUrl(Data.Magazine m) {
		return s.url("/orderif/orderif/unsub.do?vpid=" + m.id);
	}

	String orderUrl(Data.Magazine m) {
		return s.url("/ossnaif/naif/order.do?pid=" + m.id);
	}

	String memberUrl() {
		return s.url("/ossnaif/naif/member.do?level=3");
	}

	static Xml page() {
		return new Xml().open("page", "result", 0, "lastmodify", Xml.LASTMODIFY);
	}

	static String price(float p) {
		return p == (int) p ? Integer.toString((int) p) : Float.toString(p);
	}

	static <T> List<T> paged(List<T> all, int pageNum, int pageSize) {
		if (pageSize <= 0) {
			return all;
		}
		int from = (Math.max(pageNum, 1) - 1) * pageSize;
		if (from >= all.size()) {
			return Collections.<T>emptyList();
		}
		return all.subList(from, Math.min(all.size(), from + pageSize));
	}

	static String memberName(String level) {
		if ("1".equals(level)) {
			return "普通会员";
		} else if ("2".equals(level)) {
			return "高级会员";
		} else if ("3".equals(level)) {
			return "特级会员";
		}
		return "非会员";
	}

	private String categoryName(Data.Magazine m) {
		for (Data.Category c : d.categories) {
			if (c.id.equals(m.category)) {
				return c.name;
			}
		}
		return "";
	}

	private Data.Issue latest(Data.Magazine m) {
		return m.issues.get(m.issues.size() - 1);
	}

	/** 杂志列表项：先封面图，再简介文字。 */
	private void magItem(Xml x, Request r, Data.Magazine m) {
		x.open("item", "id", m.id, "pid", m.id, "name", m.name, "title", m.name, "href", infoUrl(m),
				"isSubscribe", s.subscribeFlag(r, m.id), "frequency", m.frequency, "price", price(m.price))
				.leaf("img", "src", Files.coverUrl(s, m.id))
				.leaf("text", "name", "简介", "value", m.desc)
				.close();
	}

	private List<Data.Magazine> mags(List<String> ids) {
		List<Data.Magazine> list = new ArrayList<Data.Magazine>();
		for (String id : ids) {
			if (d.magazines.containsKey(id)) {
				list.add(d.magazines.get(id));
			}
		}
		return list;
	}

	// ---- 商店页面 ----

	private StubServer.Answer channels(Request r) {
		Xml x = page().open("block", "type", 1, "num", 3);
		x.open("item", "href", s.url("/ossnaif/naif/subject.do"), "blocktype", 20, "selected", 1)
				.leaf("text", "value", "推荐").close();
		x.open("item", "href", s.url("/ossnaif/naif/category.do"), "blocktype", 10, "selected", 0)
				.leaf("text", "value", "分类").close();
		x.open("item", "href", s.url("/ossnaif/naif/orders.do"), "blocktype", 22, "selected", 0)
				.leaf("text", "value", "已订").close();
		return StubServer.Answer.xml(x.finish());
	}

	/** 没有 id 是商店首页（横幅 24 + 专题列表 5000）；有 id 是一个专题（横幅 + 杂志 21 或期刊 5000）。 */
	private StubServer.Answer subjectPage(Request r) {
		String id = r.id("id");
		Xml x = page();
		if (id == null) {
			x.open("block", "type", 20, "num", 2)
					.leaf("item", "id", "banner", "blocktype", 24, "name", "横幅", "href", s.url("/ossnaif/naif/imagelist.do?sid=home"))
					.leaf("item", "id", "list", "blocktype", 5000, "name", "专题", "href", s.url("/ossnaif/naif/subjectlist.do"));
		} else {
			Data.Subject sub = d.subjects.get(id);
			if (sub == null) {
				return StubServer.Answer.status(404);
			}
			boolean issues = sub.kind == 5002;
			x.open("block", "type", 20, "num", 2)
					.leaf("item", "id", sub.id + "-img", "blocktype", 24, "name", sub.title,
							"href", s.url("/ossnaif/naif/imagelist.do?sid=" + sub.id))
					.leaf("item", "id", sub.id + "-list", "blocktype", issues ? 5000 : 21, "name", sub.title,
							"href", s.url("/ossnaif/naif/" + (issues ? "subjectissues" : "subjectmags") + ".do?id=" + sub.id));
		}
		return StubServer.Answer.xml(x.finish());
	}

	private StubServer.Answer imageList(Request r) {
		String sid = r.id("sid");
		String newsId = r.id("news");
		Xml x = page().open("block", "type", 24);
		if ("home".equals(sid)) {
			for (Data.Subject sub : d.subjects.values()) {
				x.leaf("item", "id", sub.id, "title", sub.title, "subtitle", sub.subtitle,
						"img", Files.imageUrl(s, "banner-subject-" + sub.id), "description", sub.subtitle,
						"href", s.url("/ossnaif/naif/notice.do?sid=" + sub.id));
			}
		} else if (sid != null && d.subjects.containsKey(sid)) {
			Data.Subject sub = d.subjects.get(sid);
			for (Data.Magazine m : mags(sub.mags)) {
				x.leaf("item", "id", m.id, "title", m.name, "subtitle", m.frequency,
						"img", Files.imageUrl(s, "banner-mag-" + m.id), "description", m.desc, "href", infoUrl(m));
			}
			for (String iid : sub.issues) {
				Data.Issue i = d.issues.get(iid);
				x.leaf("item", "id", i.id, "title", i.title, "subtitle", i.mag.name,
						"img", Files.imageUrl(s, "banner-issue-" + i.id), "description", i.mag.desc, "href", onlineUrl(i));
			}
		} else if (newsId != null && d.news.containsKey(newsId)) {
			Data.News n = d.news.get(newsId);
			for (int k = 0; k < n.images.size(); k++) {
				x.leaf("item", "id", n.id + "-" + (k + 1), "title", n.images.get(k)[0], "subtitle", n.title,
						"img", Files.imageUrl(s, "news-" + n.id + "-" + (k + 1)), "description", n.images.get(k)[1],
						"href", NewsPages.articleUrl(s, n));
			}
		} else {
			return StubServer.Answer.status(404);
		}
		return StubServer.Answer.xml(x.finish());
	}

	/** 横幅点开的网页：专题的杂志或期刊链接（x_type=vp 打开杂志详情）。 */
	private StubServer.Answer notice(Request r) {
		Data.Subject sub = d.subjects.get(r.id("sid"));
		if (sub == null) {
			return StubServer.Answer.status(404);
		}
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"/><title>")
				.append(Xml.escape(sub.title)).append("</title></head><body><h1>")
				.append(Xml.escape(sub.title)).append("</h1><p>").append(Xml.escape(sub.subtitle)).append("</p><ul>");
		for (Data.Magazine m : mags(sub.mags)) {
			b.append("<li><a href=\"").append(Xml.escape(infoUrl(m))).append("\">").append(Xml.escape(m.name)).append("</a></li>");
		}
		for (String iid : sub.issues) {
			Data.Issue i = d.issues.get(iid);
			b.append("<li><a href=\"").append(Xml.escape(infoUrl(i.mag))).append("\">").append(Xml.escape(i.title)).append("</a></li>");
		}
		for (String nid : sub.news) {
			Data.News n = d.news.get(nid);
			b.append("<li><a href=\"").append(Xml.escape(NewsPages.articleUrl(s, n))).append("\">").append(Xml.escape(n.title)).append("</a></li>");
		}
		return StubServer.Answer.html(b.append("</ul></body></html>").toString());
	}

	/** 专题列表：blocktype 20 杂志合集，5002 期刊合集，5001 文章。 */
	private StubServer.Answer subjectList(Request r) {
		Xml x = page().open("block", "type", 5000, "num", d.subjects.size());
		for (Data.Subject sub : d.subjects.values()) {
			String href;
			String topic = null;
			String comment = null;
			String cnum = null;
			if (sub.kind == 5001 && !sub.news.isEmpty()) {
				Data.News n = d.news.get(sub.news.get(0));
				href = NewsPages.articleUrl(s, n);
				topic = NewsPages.topicUrl(s, n);
				comment = NewsPages.commentUrl(s, n);
				cnum = Integer.toString(s.comments(n).size());
			} else {
				href = s.url("/ossnaif/naif/subject.do?id=" + sub.id);
			}
			x.open("item", "id", sub.id, "href", href, "blocktype", sub.kind, "topicUrl", topic, "commentUrl", comment, "cnum", cnum)
					.leaf("text", "name", "title", "value", sub.title)
					.leaf("text", "name", "subTitle", "value", sub.subtitle)
					.leaf("img", "src", Files.imageUrl(s, "subject-" + sub.id))
					.close();
		}
		return StubServer.Answer.xml(x.finish());
	}

	private StubServer.Answer subjectMags(Request r) {
		Data.Subject sub = d.subjects.get(r.id("id"));
		if (sub == null) {
			return StubServer.Answer.status(404);
		}
		List<Data.Magazine> list = paged(mags(sub.mags), r.intParam("pageNum", 1), r.intParam("pageSize", 0));
		Xml x = page().open("block", "type", 21, "num", list.size(), "totalnum", sub.mags.size());
		for (Data.Magazine m : list) {
			magItem(x, r, m);
		}
		return StubServer.Answer.xml(x.finish());
	}

	private StubServer.Answer subjectIssues(Request r) {
		Data.Subject sub = d.subjects.get(r.id("id"));
		if (sub == null) {
			return StubServer.Answer.status(404);
		}
		Xml x = page().open("block", "type", 5000, "num", sub.issues.size());
		for (String iid : sub.issues) {
			Data.Issue i = d.issues.get(iid);
			x.open("item", "id", i.id, "pid", i.mag.id, "name", i.title, "img", Files.issueCoverUrl(s, i.id),
					"cover_img", Files.coverUrl(s, i.mag.id), "createTime", i.date, "href", infoUrl(i.mag),
					"classificationId", i.mag.category, "classificationName", categoryName(i.mag), "online", onlineUrl(i))
					.textElement("popularize_word", i.mag.popularize)
					.close();
		}
		return StubServer.Answer.xml(x.finish());
	}

	private StubServer.Answer categories(Request r) {
		Xml x = page().open("block", "type", 10, "num", d.categories.size());
		for (Data.Category c : d.categories) {
			x.open("item", "id", c.id, "title", c.name, "name", c.name, "href", s.url("/ossnaif/naif/catitems.do?cid=" + c.id))
					.leaf("img", "src", Files.imageUrl(s, "category-" + c.id))
					.leaf("text", "name", "分类", "value", c.name, "info", c.info)
					.close();
		}
		return StubServer.Answer.xml(x.finish());
	}

	private StubServer.Answer categoryItems(Request r) {
		String cid = r.id("cid");
		List<Data.Magazine> all = new ArrayList<Data.Magazine>();
		for (Data.Magazine m : d.magazines.values()) {
			if (m.category.equals(cid)) {
				all.add(m);
			}
		}
		List<Data.Magazine> list = paged(all, r.intParam("pageNum", 1), r.intParam("pageSize", 0));
		Xml x = page().open("block", "type", 21, "num", list.size(), "totalnum", all.size());
		for (Data.Magazine m : list) {
			magItem(x, r, m);
		}
		return StubServer.Answer.xml(x.finish());
	}

	/** 关键字（应用编码两次）匹配杂志名、简介、作者；没有结果时答推荐（区块 20）。 */
	private StubServer.Answer search(Request r) {
		String kw = r.param("search");
		for (int i = 0; kw != null && i < 2 && kw.indexOf('%') >= 0; i++) {
			kw = Request.formDecode(kw);
		}
		List<Data.Magazine> found = new ArrayList<Data.Magazine>();
		if (kw != null && kw.trim().length() > 0) {
			for (Data.Magazine m : d.magazines.values()) {
				if (m.name.contains(kw.trim()) || (m.desc != null && m.desc.contains(kw.trim()))
						|| (m.author != null && m.author.contains(kw.trim()))) {
					found.add(m);
				}
			}
		}
		Xml x = page();
		if (found.isEmpty()) {
			List<Data.Magazine> rec = mags(d.recommend.get("986"));
			x.open("block", "type", 20, "num", rec.size());
			for (Data.Magazine m : rec) {
				x.leaf("item", "id", m.id, "pid", m.id, "name", m.name, "title", m.name, "url", infoUrl(m),
						"href", infoUrl(m), "img", Files.coverUrl(s, m.id));
			}
		} else {
			List<Data.Magazine> list = paged(found, r.intParam("pageNum", 1), r.intParam("pageSize", 0));
			x.open("block", "type", 21, "num", list.size(), "totalnum", found.size());
			for (Data.Magazine m : list) {
				magItem(x, r, m);
			}
		}
		return StubServer.Answer.xml(x.finish());
	}

	private StubServer.Answer recommend(Request r) {
		List<String> ids = d.recommend.get(r.id("show_id"));
		if (ids == null) {
			ids = d.recommend.get("986");
		}
		List<Data.Magazine> list = mags(ids);
		Xml x = page().open("block", "type", 21, "product_type", 1, "num", list.size());
		for (Data.Magazine m : list) {
			x.leaf("item", "id", m.id, "pid", m.id, "name", m.name, "title", m.name, "subtitle", m.frequency,
					"href", infoUrl(m), "url", infoUrl(m), "img", Files.coverUrl(s, m.id), "cover_img", Files.coverUrl(s, m.id),
					"bigimg", Files.imageUrl(s, "banner-mag-" + m.id), "description", m.desc, "frequency", m.frequency,
					"price", price(m.price), "isSubscribe", s.subscribeFlag(r, m.id));
		}
		return StubServer.Answer.xml(x.finish());
	}

	/** 已订杂志：免费的带“订阅”按钮，付费的带“包月”按钮（都指向订阅地址）。 */
	private StubServer.Answer orders(Request r) {
		List<Data.Magazine> list = mags(s.subscribedIds(r));
		Data.User u = s.user(r);
		Xml x = page().open("block", "type", 22, "title", "已订杂志", "num", list.size(),
				"memlevel", memberName(u == null ? "0" : u.memberLevel));
		for (Data.Magazine m : list) {
			x.open("item", "id", m.id, "title", m.name, "href", infoUrl(m), "price", price(m.price))
					.leaf("text", "name", "简介", "value", m.desc)
					.leaf("img", "src", Files.coverUrl(s, m.id));
			if (m.isFree()) {
				x.leaf("button", "show", 1, "type", 1001, "name", "订阅", "href", subUrl(m), "price", "0");
			} else {
				x.leaf("button", "show", 1, "type", 1005, "name", "包月", "href", subUrl(m), "price", price(m.price));
			}
			x.close();
		}
		return StubServer.Answer.xml(x.finish());
	}

	private void issueItem(Xml x, Data.Issue i) {
		x.open("item", "id", i.id, "pid", i.mag.id, "name", i.title, "img", Files.issueCoverUrl(s, i.id),
				"dl", Files.xebUrl(s, i.id), "vType", i.mag.vtype, "classificationId", i.mag.category,
				"classificationName", categoryName(i.mag), "online", onlineUrl(i), "createTime", i.date)
				.textElement("popularize_word", i.mag.popularize)
				.close();
	}

	private void orderBlock(Xml x, Data.Magazine m) {
		x.open("order", "classNum", 1)
				.open("class", "base_price", price(m.price), "type_show", m.isFree() ? "免费" : m.typeShow,
						"buy_factor", 1, "fee_factor", 1, "fee_type", m.isFree() ? 0 : 1,
						"content_list_url", s.url("/ossnaif/naif/cl.do?pid=" + m.id + "&class=" + (m.isFree() ? 0 : 1)))
				.leaf("canal", "id", CANAL_ID, "serviceid", m.id, "fee_factor", 1, "fee_price", price(m.price), "name", "话费支付")
				.close().close();
	}

	/** 杂志详情：按钮、杂志信息、计费方式、同类推荐、期刊列表（pageNum 从 1 起，pageSize 默认 30）。 */
	private StubServer.Answer magazineInfo(Request r) {
		Data.Magazine m = d.magazines.get(r.id("pid"));
		if (m == null) {
			return StubServer.Answer.status(404);
		}
		boolean subscribed = s.isSubscribed(r, m.id);
		Data.User u = s.user(r);
		Xml x = page();
		if (subscribed) {
			x.leaf("button", "show", 1, "type", 1003, "name", "退订", "href", unsubUrl(m));
			if (!m.isFree()) {
				x.leaf("button", "show", 1, "type", 1005, "name", "续订", "href", subUrl(m), "price", price(m.price));
			}
		} else {
			x.leaf("button", "show", 1, "type", 1002, "name", "订阅", "href", subUrl(m), "price", price(m.price));
		}
		x.leaf("button", "show", 1, "type", 1004, "name", "特权", "href", memberUrl());
		x.open("block", "type", 6, "num", 1);
		x.open("item", "id", m.id, "pid", m.id, "title", m.name, "pn", m.name, "isSubscribe", subscribed ? 0 : 1,
				"memlevel", u == null ? "0" : u.memberLevel, "type", m.isFree() ? 0 : 1, "price", price(m.price),
				"vType", m.vtype)
				.leaf("img", "src", Files.coverUrl(s, m.id))
				.leaf("text", "name", "简介", "value", m.desc)
				.leaf("text", "name", "发送频率", "value", m.frequency)
				.close();
		orderBlock(x, m);
		List<Data.Magazine> rec = new ArrayList<Data.Magazine>();
		for (Data.Magazine o : d.magazines.values()) {
			if (o != m && o.category.equals(m.category)) {
				rec.add(o);
			}
		}
		if (!rec.isEmpty()) {
			x.open("recommend");
			for (Data.Magazine o : rec) {
				x.leaf("item", "id", o.id, "title", o.name, "img", Files.coverUrl(s, o.id), "href", infoUrl(o),
						"classificationId", o.category, "classificationName", categoryName(o));
			}
			x.close();
		}
		List<Data.Issue> all = new ArrayList<Data.Issue>(m.issues);
		Collections.reverse(all);
		int pageSize = r.intParam("pageSize", 30);
		List<Data.Issue> list = paged(all, r.intParam("pageNum", 1), pageSize);
		x.open("clist", "totalnum", all.size(), "totalPageNum", (all.size() + pageSize - 1) / Math.max(pageSize, 1));
		StringBuilder ids = new StringBuilder();
		for (Data.Issue i : list) {
			issueItem(x, i);
			ids.append(ids.length() > 0 ? "," : "").append(i.id);
		}
		x.close();
		x.leaf("entity", "ids", ids.toString());
		return StubServer.Answer.xml(x.finish());
	}

	/** 一种计费方式下的期刊（区块 23）。 */
	private StubServer.Answer contentList(Request r) {
		Data.Magazine m = d.magazines.get(r.id("pid"));
		if (m == null) {
			return StubServer.Answer.status(404);
		}
		List<Data.Issue> all = new ArrayList<Data.Issue>(m.issues);
		Collections.reverse(all);
		List<Data.Issue> list = paged(all, r.intParam("pageNum", 1), r.intParam("pageSize", 30));
		Xml x = page().open("block", "type", 23, "num", list.size(), "totalnum", all.size());
		for (Data.Issue i : list) {
			issueItem(x, i);
		}
		return StubServer.Answer.xml(x.finish());
	}

	/** 在线阅读：期刊信息、目录（未订阅的付费杂志只开放第一页）、订购与下载按钮。 */
	private StubServer.Answer onlineReader(Request r) {
		Data.Issue i = d.issues.get(r.id("iid"));
		if (i == null) {
			return StubServer.Answer.status(404);
		}
		Data.Magazine m = i.mag;
		boolean subscribed = s.isSubscribed(r, m.id);
		Xml x = page().open("block", "type", 6);
		x.open("item", "vpid", m.id, "cid", i.id, "pid", m.id, "name", i.title, "cover_img", Files.coverUrl(s, m.id),
				"img", Files.issueCoverUrl(s, i.id), "isSubscribe", subscribed ? 0 : 1, "createTime", i.date,
				"vType", m.vtype, "classificationId", m.category, "classificationName", categoryName(m))
				.textElement("popularize_word", m.popularize)
				.close();
		x.open("content");
		for (int k = 1; k <= i.pages.size(); k++) {
			String href = s.url("/ossnaif/naif/read.do?iid=" + i.id + "&page=" + k);
			x.leaf("item", "id", k, "title", i.pages.get(k - 1)[0], "subtitle", i.title, "href", href, "wap_href", href,
					"read", readable(r, i, k) ? 0 : 1);
		}
		x.close();
		x.leaf("button", "show", 1, "name", "订购", "href", orderUrl(m), "price", price(m.price));
		if (subscribed || m.isFree()) {
			x.leaf("button", "show", 1, "name", "下载", "dl", Files.xebUrl(s, i.id));
		}
		return StubServer.Answer.xml(x.finish());
	}

	private boolean readable(Request r, Data.Issue i, int page) {
		return page == 1 || i.mag.isFree() || s.isSubscribed(r, i.mag.id);
	}

	private StubServer.Answer readPage(Request r) {
		Data.Issue i = d.issues.get(r.id("iid"));
		int k = r.intParam("page", 1);
		if (i == null || k < 1 || k > i.pages.size()) {
			return StubServer.Answer.status(404);
		}
		String[] p = i.pages.get(k - 1);
		String text = readable(r, i, k) ? p[1] : "本页需订阅后阅读";
		return StubServer.Answer.html("<html><head><meta charset=\"UTF-8\"/><title>" + Xml.escape(p[0])
				+ "</title></head><body><h2>" + Xml.escape(p[0]) + "</h2><p>" + Xml.escape(text) + "</p></body></html>");
	}

	/** 订购页：杂志、特权与续订按钮、计费方式（base_price 大于 0 即要付费）。 */
	private StubServer.Answer orderInfo(Request r) {
		Data.Magazine m = d.magazines.get(r.id("pid"));
		if (m == null) {
			return StubServer.Answer.status(404);
		}
		Data.User u = s.user(r);
		Xml x = page().open("block", "type", 6);
		x.leaf("item", "id", m.id, "name", m.name, "title", m.name, "img", Files.coverUrl(s, m.id),
				"isSubscribe", s.subscribeFlag(r, m.id), "memlevel", u == null ? "0" : u.memberLevel);
		x.leaf("button", "show", 1, "type", 1004, "name", "特权", "href", memberUrl());
		x.leaf("button", "show", 1, "type", 1005, "name", "续订", "href", subUrl(m));
		orderBlock(x, m);
		return StubServer.Answer.xml(x.finish());
	}

	/** 新闻专题里的热门杂志（5005）。 */
	private StubServer.Answer newsMagazines(Request r) {
		Data.News n = d.news.get(r.id("news"));
		if (n == null) {
			return StubServer.Answer.status(404);
		}
		List<Data.Magazine> list = mags(n.mags);
		Xml x = page().open("block", "type", 5005, "num", list.size());
		for (Data.Magazine m : list) {
			x.open("item", "id", m.id, "pid", m.id, "title", m.name, "href", infoUrl(m), "isSubscribe", s.subscribeFlag(r, m.id))
					.leaf("img", "src", Files.coverUrl(s, m.id))
					.leaf("text", "name", "简介", "value", m.desc)
					.leaf("text", "name", "发送频率", "value", m.frequency)
					.close();
		}
		return StubServer.Answer.xml(x.finish());
	}

	private StubServer.Answer appWall(Request r) {
		Xml x = page().open("block", "type", 1, "num", d.apps.size());
		for (String[] a : d.apps) {
			x.leaf("item", "id", a[0], "title", a[1], "subtitle", a[2], "img", Files.imageUrl(s, "app-" + a[0]),
					"href", Files.apkUrl(s, a[0]));
		}
		return StubServer.Answer.xml(x.finish());
	}

	/** 会员：当前等级、特级会员价格与开通地址。 */
	private StubServer.Answer membership(Request r) {
		Data.User u = s.user(r);
		Xml x = page().open("block", "type", 30, "memlevel", u == null ? "0" : u.memberLevel,
				"price", d.app.getProperty("member.price", "0"), "order_url", memberUrl());
		return StubServer.Answer.xml(x.finish());
	}

	private StubServer.Answer openMember(Request r) {
		int level = r.intParam("level", 3);
		synchronized (s) {
			Data.User u = s.user(r);
			if (u == null) {
				return StubServer.Answer.xml(Accounts.response(StubServer.NO_USER));
			}
			if (Integer.parseInt(u.memberLevel) >= level) {
				return StubServer.Answer.xml(Accounts.response(ALREADY_MEMBER));
			}
			if (!s.isPaid(r)) {
				return StubServer.Answer.xml(Accounts.response(StubServer.UNPAID));
			}
			u.memberLevel = Integer.toString(level);
			return StubServer.Answer.xml(Accounts.response(0, "member_level", u.memberLevel));
		}
	}

	private StubServer.Answer openTonePage(Request r) {
		Xml x = page().open("block", "type", 31, "num", 2);
		for (int t = 0; t < 2; t++) {
			x.leaf("item", "id", t, "type", t, "title", t == 0 ? "普通彩铃" : "个性彩铃",
					"price", d.app.getProperty("tone.price." + t, "0"), "order_url", s.url("/orderif/orderif/tone.do?type=" + t));
		}
		return StubServer.Answer.xml(x.finish());
	}

	private StubServer.Answer openTone(Request r) {
		synchronized (s) {
			Data.User u = s.user(r);
			if (u == null) {
				return StubServer.Answer.xml(Accounts.response(StubServer.NO_USER));
			}
			if ("1".equals(u.toneOpen)) {
				return StubServer.Answer.xml(Accounts.response(ALREADY_OPEN));
			}
			if (!s.isPaid(r)) {
				return StubServer.Answer.xml(Accounts.response(StubServer.UNPAID));
			}
			u.toneOpen = "1";
			return StubServer.Answer.xml(Accounts.response(0, "tone_open", "1", "member_level", u.memberLevel));
		}
	}

	/** 订阅与续订：vpid 可为逗号分隔的多个；有付费杂志而用户未付费时一本也不订。 */
	private StubServer.Answer subscribe(Request r) {
		String who = s.who(r);
		String vpids = r.param("vpid");
		if (who == null) {
			return StubServer.Answer.xml(Accounts.response(StubServer.NO_USER));
		}
		List<Data.Magazine> list = new ArrayList<Data.Magazine>();
		if (vpids != null) {
			for (String id : vpids.split(",")) {
				Data.Magazine m = d.magazines.get(id.trim());
				if (m != null) {
					list.add(m);
				}
			}
		}
		if (list.isEmpty()) {
			return StubServer.Answer.xml(Accounts.response(NOT_SUBSCRIBED));
		}
		synchronized (s) {
			for (Data.Magazine m : list) {
				if (!m.isFree() && !s.isPaid(r)) {
					return StubServer.Answer.xml(Accounts.response(StubServer.UNPAID));
				}
			}
			java.util.Set<String> set = s.subscriptions.get(who);
			if (set == null) {
				set = new java.util.LinkedHashSet<String>();
				s.subscriptions.put(who, set);
			}
			for (Data.Magazine m : list) {
				set.add(m.id);
			}
		}
		return StubServer.Answer.xml(Accounts.response(0));
	}

	private StubServer.Answer unsubscribe(Request r) {
		String id = r.id("vpid");
		synchronized (s) {
			if (id == null || !s.isSubscribed(r, id)) {
				return StubServer.Answer.xml(Accounts.response(NOT_SUBSCRIBED));
			}
			for (String key : new String[] { r.phone(), r.did() == null ? null : "did:" + r.did() }) {
				if (key != null && s.subscriptions.containsKey(key)) {
					s.subscriptions.get(key).remove(id);
				}
			}
		}
		return StubServer.Answer.xml(Accounts.response(0));
	}

	/** 付款：答未付费，除非用户已被测试标为已付费；付了款的杂志（vpid）记为已订。 */
	private StubServer.Answer pay(Request r) {
		String who = s.who(r);
		if (who == null) {
			return StubServer.Answer.xml(Accounts.response(StubServer.NO_USER));
		}
		if (!s.isPaid(r)) {
			return StubServer.Answer.xml(Accounts.response(StubServer.UNPAID));
		}
		String id = r.id("vpid");
		if (id != null && d.magazines.containsKey(id)) {
			synchronized (s) {
				java.util.Set<String> set = s.subscriptions.get(who);
				if (set == null) {
					set = new java.util.LinkedHashSet<String>();
					s.subscriptions.put(who, set);
				}
				set.add(id);
			}
		}
		return StubServer.Answer.xml(Accounts.response(0));
	}
}
