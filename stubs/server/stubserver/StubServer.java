// 替身：代替应用的服务器（测试用）。只听 127.0.0.1 的空闲端口，按路径回答应用调用的每一类接口：
// 账户 /accountif、杂志 /ossnaif、订购 /orderif、新闻 /sif、统计 /dss、下载查询 /mncp/npdis、
// 版本 /sdsif、活动 /activity、意见 /iapintf、分析上报（POST 到根路径）、文件 /files（支持 Range）。
// 回答由 stubs/server/data 的数据集和服务器内存里的状态（账户、订阅、评论、上报）拼出。
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

	/** 计费路径的“未付费”回答码（计费失败）。 */
	public static final int UNPAID = 302010;
	/** 请求里认不出用户（没有手机号也没有设备号）。 */
	public static final int NO_USER = 301001;

	/** 一个回答：状态码、类型、正文、附加的头。 */
	static final class Answer {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Answer xml(String xml) {
			return new Answer(200, "text/xml; charset=UTF-8", xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}

		static Answer html(String html) {
			return new Answer(200, "text/html; charset=UTF-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}

		static Answer status(int status) {
			return new Answer(status, "text/plain", new byte[0]);
		}
	}

	interface Route {
		Answer answer(Request r) throws Exception;
	}

	final Data data;
	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final List<String[]> routes = new ArrayList<String[]>();
	private final Map<String, Route> handlers = new HashMap<String, Route>();
	/** 没有别的路径接住的 POST（分析上报）。 */
	private Route analytics;

	// 内存里的状态（都用 this 加锁）
	final Map<String, Data.User> users = new LinkedHashMap<String, Data.User>();
	/** 订阅：用户键（手机号，或 "did:" 加设备号）→ 杂志 id。 */
	final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();
	/** 已订购的歌曲内容：用户键 → "歌曲id/type"。 */
	final Map<String, Set<String>> songOrders = new HashMap<String, Set<String>>();
	final Set<String> paid = new HashSet<String>();
	/** 发出的验证码：gvc.do 收到的 mbe 原值 → {验证码, 发出时间}。 */
	final Map<String, String[]> verifyCodes = new HashMap<String, String[]>();
	/** 设备号 → 在这台设备上登录过的手机号（令牌登录用）。 */
	final Map<String, String> devicePhones = new HashMap<String, String>();
	final Map<String, List<Data.Comment>> postedComments = new HashMap<String, List<Data.Comment>>();
	final List<Request> reports = new ArrayList<Request>();
	private final List<String> requestLog = new ArrayList<String>();
	private long nextUid = 100000000001L;
	private int nextCode = 0;

	private final Accounts accounts;
	private final Store store;
	private final NewsPages news;
	private final Music music;
	private final Reports reportPages;
	private final Files files;

	private StubServer(int port) throws Exception {
		data = new Data(Data.findDir());
		for (Data.User u : data.users) {
			users.put(u.phone, u);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		accounts = new Accounts(this);
		store = new Store(this);
		news = new NewsPages(this);
		music = new Music(this);
		reportPages = new Reports(this);
		files = new Files(this);
		accounts.routes();
		store.routes();
		news.routes();
		music.routes();
		reportPages.routes();
		files.routes();
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
	}

	/** 在 127.0.0.1 的空闲端口上启动。 */
	public static StubServer start() throws Exception {
		return new StubServer(0);
	}

	public static StubServer start(int port) throws Exception {
		return new StubServer(port);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** 例如 http://127.0.0.1:43210，即系统属性 magazine.server 的值。 */
	public String baseUrl() {
		return base;
	}

	/** 路径以 suffix 结尾的请求交给 route 回答；suffix 以 / 结尾时按前缀匹配。先登记的先匹配。 */
	void route(String suffix, Route route) {
		routes.add(new String[] { suffix });
		handlers.put(suffix, route);
	}

	void analytics(Route route) {
		analytics = route;
	}

	Files files() {
		return files;
	}

	String url(String pathAndQuery) {
		return base + pathAndQuery;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			Request r = new Request(exchange);
			synchronized (this) {
				requestLog.add(r.toString());
			}
			Route route = null;
			for (String[] s : routes) {
				if (s[0].endsWith("/") ? r.path.startsWith(s[0]) : r.path.endsWith(s[0])) {
					route = handlers.get(s[0]);
					break;
				}
			}
			if (route == null && "POST".equalsIgnoreCase(r.method)) {
				route = analytics;
			}
			answer = route == null ? Answer.status(404) : route.answer(r);
		} catch (Exception e) {
			e.printStackTrace();
			answer = Answer.status(500);
		}
		for (Map.Entry<String, String> h : answer.headers.entrySet()) {
			exchange.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		exchange.getResponseHeaders().set("Content-Type", answer.type);
		exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		OutputStream out = exchange.getResponseBody();
		try {
			out.write(answer.body);
		} finally {
			out.close();
		}
	}

	// ---- 认出请求者 ----

	/** 用户键：登录用户的手机号；没登录时 "did:" 加设备号；都没有时 null。 */
	String who(Request r) {
		String phone = r.phone();
		if (phone != null) {
			return phone;
		}
		String did = r.did();
		return did == null || did.length() == 0 ? null : "did:" + did;
	}

	synchronized Data.User user(Request r) {
		String phone = r.phone();
		return phone == null ? null : users.get(phone);
	}

	/** 手机号或设备号被测试标为已付费。 */
	synchronized boolean isPaid(Request r) {
		String phone = r.phone();
		String did = r.did();
		return (phone != null && paid.contains(phone)) || (did != null && paid.contains(did));
	}

	synchronized boolean isSubscribed(Request r, String magId) {
		for (String key : new String[] { r.phone(), r.did() == null ? null : "did:" + r.did() }) {
			if (key != null && subscriptions.containsKey(key) && subscriptions.get(key).contains(magId)) {
				return true;
			}
		}
		return false;
	}

	/** isSubscribe 属性：0 已订阅，1 未订阅。 */
	int subscribeFlag(Request r, String magId) {
		return isSubscribed(r, magId) ? 0 : 1;
	}

	synchronized List<String> subscribedIds(Request r) {
		List<String> ids = new ArrayList<String>();
		for (String key : new String[] { r.phone(), r.did() == null ? null : "did:" + r.did() }) {
			if (key != null && subscriptions.containsKey(key)) {
				for (String id : subscriptions.get(key)) {
					if (!ids.contains(id)) {
						ids.add(id);
					}
				}
			}
		}
		return ids;
	}

	synchronized String newUid() {
		return Long.toString(nextUid++);
	}

	synchronized String newVerifyCode() {
		nextCode++;
		return String.valueOf(100000 + (nextCode * 7919) % 900000);
	}

	synchronized List<Data.Comment> comments(Data.News n) {
		List<Data.Comment> list = new ArrayList<Data.Comment>();
		List<Data.Comment> posted = postedComments.get(n.id);
		if (posted != null) {
			for (int i = posted.size() - 1; i >= 0; i--) {
				list.add(posted.get(i));
			}
		}
		list.addAll(n.comments);
		return list;
	}

	synchronized void keepReport(Request r) {
		reports.add(r);
	}

	// ---- 给测试用的方法 ----

	/** 把一个用户（手机号或设备号）标为已付费或未付费；计费路径据此回答。 */
	public synchronized void setPaid(String phoneOrDeviceId, boolean isPaid) {
		if (isPaid) {
			paid.add(phoneOrDeviceId);
		} else {
			paid.remove(phoneOrDeviceId);
		}
	}

	/** 最近一次发给这个手机号的验证码（代替短信），没有时 null。 */
	public synchronized String verifyCode(String phone) {
		String[] code = verifyCodes.get(Accounts.verifyKey(phone));
		return code == null ? null : code[0];
	}

	/** 手机号是否已有账户。 */
	public synchronized boolean hasAccount(String phone) {
		return users.containsKey(phone);
	}

	/** 用户（手机号或 "did:" 加设备号）订阅的杂志 id。 */
	public synchronized Set<String> subscriptions(String who) {
		Set<String> s = subscriptions.get(who);
		return s == null ? Collections.<String>emptySet() : new HashSet<String>(s);
	}

	/** 一条新闻现在的评论内容（新发的在前）。 */
	public List<String> commentTexts(String newsId) {
		List<String> texts = new ArrayList<String>();
		Data.News n = data.news.get(newsId);
		if (n != null) {
			for (Data.Comment c : comments(n)) {
				texts.add(c.text);
			}
		}
		return texts;
	}

	/** 收下的上报（统计、日志、意见、分析），路径含 pathPart 的。 */
	public synchronized List<Request> reports(String pathPart) {
		List<Request> list = new ArrayList<Request>();
		for (Request r : reports) {
			if (r.path.contains(pathPart)) {
				list.add(r);
			}
		}
		return list;
	}

	/** 收到的所有请求，形如 "GET /sif/channels.do?ver=1.07&…"。 */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requestLog);
	}
}
