// 替身：代替应用的服务器（测试用）。统计与日志上报 /dss/mncp/dss/*、音乐收听日志 /ossnaif/naif/mag.do、
// 意见反馈 /iapintf/mncp/iapwis/review.do、分析上报（POST 到其它路径，多为根路径）：都收下并留着。
// 另有下载查询 /mncp/npdis/dl_inq.do、版本检查 /sdsif/mncp/sds/ver_inp.do、中奖推送 /activity/award_push.do。
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

final class Reports {

	/** 上报缺参数时的回答码（应用据此保留日志）。 */
	static final int MISSING_PARAMS = -3;

	private final StubServer s;
	private final Data d;

	Reports(StubServer s) {
		this.s = s;
		this.d = s.data;
	}

	void routes() {
		s.route("/mncp/dss/open_rep.do", r -> keep(r));
		s.route("/mncp/dss/mblog_rep.do", r -> keep(r));
		s.route("/mncp/dss/open_mag.do", r -> keep(r, MISSING_PARAMS, "pid", "time"));
		s.route("/mncp/dss/stat_rep.do", r -> keep(r, 1, "type", "name", "productId", "msgId", "result"));
		s.route("/mncp/dss/mdl_rep.do", r -> keep(r, 1, "contentid", "type", "result"));
		s.route("/naif/mag.do", r -> keep(r, MISSING_PARAMS, "contentid", "time", "durl", "columnid"));
		s.route("/iapwis/review.do", r -> keep(r, 1, "comment"));
		s.route("/mncp/npdis/dl_inq.do", this::downloadQuery);
		s.route("/sds/ver_inp.do", this::version);
		s.route("/activity/award_push.do", this::awards);
		s.analytics(this::analytics);
	}

	private StubServer.Answer keep(Request r) {
		s.keepReport(r);
		return StubServer.Answer.xml(Accounts.response(0));
	}

	/** 收下上报；缺少 required 中任一参数时答 failCode（也收下）。 */
	private StubServer.Answer keep(Request r, int failCode, String... required) {
		s.keepReport(r);
		for (String name : required) {
			if (r.param(name) == null) {
				return StubServer.Answer.xml(Accounts.response(failCode));
			}
		}
		return StubServer.Answer.xml(Accounts.response(0));
	}

	/** 分析上报：有正文答 200，空正文答 400。 */
	private StubServer.Answer analytics(Request r) {
		s.keepReport(r);
		return StubServer.Answer.status(r.body.trim().length() > 0 ? 200 : 400);
	}

	/** 可自动下载的期刊：用户订阅的每本杂志的最新一期；pt=1 免费、2 付费，按 pt 参数筛选。 */
	private StubServer.Answer downloadQuery(Request r) {
		String pt = r.param("pt");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Xml x = new Xml().open("response", "result", 0, "user_id", r.did());
		for (String id : s.subscribedIds(r)) {
			Data.Magazine m = d.magazines.get(id);
			String itemPt = m.isFree() ? "1" : "2";
			if (pt != null && !pt.equals(itemPt)) {
				continue;
			}
			Data.Issue i = m.issues.get(m.issues.size() - 1);
			String time;
			try {
				time = sdf.format(day.parse(i.date));
			} catch (Exception e) {
				time = sdf.format(new Date());
			}
			long size;
			try {
				size = s.files().xeb(i).length;
			} catch (Exception e) {
				size = 0;
			}
			x.leaf("item", "msgId", i.id, "name", i.title, "title", i.title, "href", Files.xebUrl(s, i.id),
					"productId", m.id, "productName", m.name, "time", time, "filesize", size, "pt", itemPt,
					"repeat", 1, "point", 0, "vType", m.vtype, "classificationId", m.category);
		}
		x.leaf("time", "value", d.app.getProperty("query.interval", "1800000"));
		return StubServer.Answer.xml(x.finish());
	}

	/** 版本检查：客户端版本（clientVer）旧于最新版时答最新版与合作应用，否则不答条目。 */
	private StubServer.Answer version(Request r) {
		String latest = d.app.getProperty("version.title");
		Xml x = new Xml().open("response", "result", 0);
		if (older(r.param("clientVer"), latest)) {
			x.leaf("item", "title", latest, "name", "杂志", "href", Files.apkUrl(s, "client"),
					"updateType", d.app.getProperty("version.update_type", "0"), "info", d.app.getProperty("version.info"));
			for (int i = 1; d.app.getProperty("version.partner." + i) != null; i++) {
				x.leaf("item", "title", d.app.getProperty("version.partner." + i), "name", d.app.getProperty("version.partner." + i),
						"href", Files.apkUrl(s, "partner" + i), "updateType", 0);
			}
		}
		return StubServer.Answer.xml(x.finish());
	}

	/** 版本串形如 name_分辨率_vA.B.C.D_后缀：按第四段的数字逐段比较；认不出时当作旧版。 */
	static boolean older(String client, String latest) {
		int[] c = numbers(client);
		int[] l = numbers(latest);
		if (c == null || l == null) {
			return true;
		}
		for (int i = 0; i < Math.min(c.length, l.length); i++) {
			if (c[i] != l[i]) {
				return c[i] < l[i];
			}
		}
		return c.length < l.length;
	}

	private static int[] numbers(String version) {
		if (version == null) {
			return null;
		}
		String[] parts = version.split("_");
		if (parts.length < 4 || !parts[3].startsWith("v")) {
			return null;
		}
		try {
			String[] n = parts[3].substring(1).split("\\.");
			int[] v = new int[n.length];
			for (int i = 0; i < n.length; i++) {
				v[i] = Integer.parseInt(n[i]);
			}
			return v;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 中奖推送：区块 60，条目 id、标题、副标题、vType。 */
	private StubServer.Answer awards(Request r) {
		int n = 0;
		while (d.app.getProperty("award." + (n + 1) + ".title") != null) {
			n++;
		}
		Xml x = Store.page().open("block", "type", 60, "num", n);
		for (int i = 1; i <= n; i++) {
			x.leaf("item", "id", "award" + i, "title", d.app.getProperty("award." + i + ".title"),
					"subtitle", d.app.getProperty("award." + i + ".subtitle"), "vType", d.app.getProperty("award." + i + ".vtype"));
		}
		return StubServer.Answer.xml(x.finish());
	}
}
