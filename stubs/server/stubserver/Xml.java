// 替身：代替应用的服务器（测试用）。拼出应用解析器读的 XML：元素之间不留空白，
// 开头直接是 <?xml…?><page / <response / <rsp。
package stubserver;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.zip.CRC32;

final class Xml {

	/** 占位符：页面的 lastmodify 和区块的 curtime，在 finish() 里填上。 */
	static final String LASTMODIFY = "\u0001LM\u0001";
	static final String NOW = "\u0001NOW\u0001";

	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	private final Deque<String> open = new ArrayDeque<String>();

	/** 开一个元素；attrs 为名、值成对，值为 null 的属性不写。 */
	Xml open(String tag, Object... attrs) {
		start(tag, attrs);
		sb.append('>');
		open.push(tag);
		return this;
	}

	/** 没有子元素的元素。 */
	Xml leaf(String tag, Object... attrs) {
		start(tag, attrs);
		sb.append("/>");
		return this;
	}

	/** 只含文字的元素（文字里不要有 & 和 <，应用的解析器会丢掉实体）。 */
	Xml textElement(String tag, String text) {
		sb.append('<').append(tag).append('>');
		if (text != null) {
			sb.append(escape(text));
		}
		sb.append("</").append(tag).append('>');
		return this;
	}

	Xml close() {
		sb.append("</").append(open.pop()).append('>');
		return this;
	}

	private void start(String tag, Object[] attrs) {
		sb.append('<').append(tag);
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			if (attrs[i + 1] == null) {
				continue;
			}
			sb.append(' ').append(attrs[i]).append("=\"").append(escape(String.valueOf(attrs[i + 1]))).append('"');
		}
	}

	static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\u0001': b.append(c); break;
			default:
				if (c < 0x20 && c != '\n' && c != '\t') {
					b.append(' ');
				} else {
					b.append(c);
				}
			}
		}
		return b.toString();
	}

	/**
	 * 关上所有元素，填上占位符：lastmodify 是正文（不含当前时间）的校验值，正文变了它才变；
	 * curtime 是当前毫秒数。
	 */
	String finish() {
		while (!open.isEmpty()) {
			close();
		}
		String body = sb.toString();
		CRC32 crc = new CRC32();
		crc.update(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		long lm = crc.getValue() == 0 ? 1 : crc.getValue();
		return body.replace(LASTMODIFY, Long.toString(lm)).replace(NOW, Long.toString(System.currentTimeMillis()));
	}
}
