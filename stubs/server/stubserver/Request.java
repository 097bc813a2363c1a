// 替身：代替应用的服务器（测试用）。一次请求：路径、查询参数、表单正文、请求头，以及请求者是谁。
package stubserver;

import com.obvirio.epaper.magazine.utils.DESPlus;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Request {

	public final String method;
	public final String path;
	/** 原样的查询串与正文（未解码）。 */
	public final String query;
	public final String body;
	/** 参数名 → 各次出现的原样值（查询串在前，表单正文在后）。 */
	private final Map<String, List<String>> raw = new LinkedHashMap<String, List<String>>();
	final HttpExchange exchange;

	Request(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getRawPath();
		String q = exchange.getRequestURI().getRawQuery();
		query = q == null ? "" : q;
		body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		addPairs(query);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equalsIgnoreCase(method) && (type == null || type.contains("form-urlencoded"))) {
			addPairs(body);
		}
	}

	private void addPairs(String s) {
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			List<String> list = raw.get(name);
			if (list == null) {
				list = new ArrayList<String>();
				raw.put(name, list);
			}
			list.add(value);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** 第一次出现的值，按表单规则解码（+ 为空格）；缺少或为空时返回 null。 */
	public String param(String name) {
		List<String> list = raw.get(name);
		if (list == null || list.isEmpty() || list.get(0).length() == 0) {
			return null;
		}
		return formDecode(list.get(0));
	}

	public String param(String name, String def) {
		String v = param(name);
		return v == null ? def : v;
	}

	/** 参数值去掉 ";" 之后的部分（链接里的 ";x_type=music" 之类）。 */
	public String id(String name) {
		String v = param(name);
		if (v != null && v.indexOf(';') >= 0) {
			v = v.substring(0, v.indexOf(';'));
		}
		return v;
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(id(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** 所有原样值，未解码。 */
	public List<String> rawValues(String name) {
		List<String> list = raw.get(name);
		return list == null ? new ArrayList<String>() : list;
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** 应用的设备号：did 参数，缺少时取 User_Id 请求头。 */
	public String did() {
		String did = param("did");
		return did != null ? did : header("User_Id");
	}

	/** DES 编码字段：第一个能用 DESPlus 解开的值；都解不开时返回 null。 */
	public String des(String name) {
		for (String v : rawValues(name)) {
			String d = desDecode(v);
			if (d != null) {
				return d;
			}
		}
		return null;
	}

	/** 请求里登录用户的手机号（mbe 字段，DES 编码，登录时号码先经两次 URL 编码）。 */
	public String phone() {
		String p = des("mbe");
		if (p == null) {
			return null;
		}
		for (int i = 0; i < 2 && p.indexOf('%') >= 0; i++) {
			p = formDecode(p);
		}
		return p.trim().length() == 0 ? null : p.trim();
	}

	static String desDecode(String rawValue) {
		if (rawValue == null || rawValue.length() == 0) {
			return null;
		}
		// 先按 %XX 解码、保留 +（DES 的 Base64 结果里会有 +），再按表单规则解码
		String[] tries = { percentDecode(rawValue), formDecode(rawValue), rawValue };
		for (int i = 0; i < tries.length; i++) {
			String t = tries[i];
			if (i > 0 && (t.equals(tries[0]) || t.equals(tries[i - 1]))) {
				continue;
			}
			try {
				String d = DESPlus.decode(t);
				if (d != null && d.length() > 0) {
					return d;
				}
			} catch (Throwable e) {
				// 不是 DES 编码的值
			}
		}
		return null;
	}

	static String formDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String percentDecode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	@Override
	public String toString() {
		return method + " " + path + (query.length() > 0 ? "?" + query : "")
				+ (body.length() > 0 ? " [" + body + "]" : "");
	}
}
