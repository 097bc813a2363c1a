// 替身：代替应用的服务器（测试用）。文件下载 /files/*，都支持 Range（206 + Content-Range）：
// 期刊 .xeb（由 XebPacker 打包）、图片（代码生成的纯色 PNG）、音频（代码生成的短 WAV）、
// 歌词 LRC（数据集）、视频与应用安装包（代码生成的小文件）。
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Files {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final StubServer s;
	private final Map<String, byte[]> made = new HashMap<String, byte[]>();

	Files(StubServer s) {
		this.s = s;
	}

	void routes() {
		s.route("/files/", this::file);
	}

	static String coverUrl(StubServer s, String magId) {
		return s.url("/files/img/cover-" + magId + ".png");
	}

	static String issueCoverUrl(StubServer s, String issueId) {
		return s.url("/files/img/issue-" + issueId + ".png");
	}

	static String imageUrl(StubServer s, String name) {
		return s.url("/files/img/" + name + ".png");
	}

	static String xebUrl(StubServer s, String issueId) {
		return s.url("/files/xeb/" + issueId + ".xeb");
	}

	static String audioUrl(StubServer s, String songId) {
		return s.url("/files/audio/" + songId + ".mp3");
	}

	static String lrcUrl(StubServer s, String songId) {
		return s.url("/files/lrc/" + songId + ".lrc");
	}

	static String videoUrl(StubServer s, String newsId) {
		return s.url("/files/video/" + newsId + ".mp4");
	}

	static String apkUrl(StubServer s, String appId) {
		return s.url("/files/apk/" + appId + ".apk");
	}

	private StubServer.Answer file(Request r) throws Exception {
		String rest = r.path.substring(r.path.indexOf("/files/") + "/files/".length());
		int slash = rest.indexOf('/');
		int dot = rest.lastIndexOf('.');
		if (slash < 0 || dot < slash) {
			return StubServer.Answer.status(404);
		}
		String kind = rest.substring(0, slash);
		String name = rest.substring(slash + 1, dot);
		byte[] bytes;
		String type;
		if (kind.equals("img")) {
			bytes = png(name);
			type = "image/png";
		} else if (kind.equals("audio")) {
			Data.Song song = s.data.songs.get(name);
			if (song == null) {
				return StubServer.Answer.status(404);
			}
			bytes = wav(song);
			type = "audio/x-wav";
		} else if (kind.equals("lrc")) {
			String lrc = s.data.lrc(name);
			if (lrc == null) {
				return StubServer.Answer.status(404);
			}
			bytes = lrc.getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=UTF-8";
		} else if (kind.equals("xeb")) {
			Data.Issue issue = s.data.issues.get(name);
			if (issue == null) {
				return StubServer.Answer.status(404);
			}
			// 付费杂志的期刊只给订阅了的用户
			if (!issue.mag.isFree() && !s.isSubscribed(r, issue.mag.id)) {
				return StubServer.Answer.status(403);
			}
			bytes = xeb(issue);
			type = "application/octet-stream";
		} else if (kind.equals("video")) {
			if (!s.data.news.containsKey(name)) {
				return StubServer.Answer.status(404);
			}
			bytes = video();
			type = "video/mp4";
		} else if (kind.equals("apk")) {
			bytes = apk(name);
			type = "application/vnd.android.package-archive";
		} else {
			return StubServer.Answer.status(404);
		}
		return ranged(r, bytes, type);
	}

	/** 有 Range 头时答 206 和 Content-Range: bytes a-b/总长，超出时 416；没有时答整个文件。 */
	static StubServer.Answer ranged(Request r, byte[] bytes, String type) {
		String range = r.header("Range");
		StubServer.Answer a;
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0)) {
			long len = bytes.length;
			long from;
			long to;
			if (m.group(1).length() == 0) {
				from = Math.max(0, len - Long.parseLong(m.group(2)));
				to = len - 1;
			} else {
				from = Long.parseLong(m.group(1));
				to = m.group(2).length() == 0 ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
			}
			if (from >= len || from > to) {
				a = StubServer.Answer.status(416);
				a.headers.put("Content-Range", "bytes */" + len);
				return a;
			}
			byte[] part = new byte[(int) (to - from + 1)];
			System.arraycopy(bytes, (int) from, part, 0, part.length);
			a = new StubServer.Answer(206, type, part);
			a.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + len);
		} else {
			a = new StubServer.Answer(200, type, bytes);
		}
		a.headers.put("Accept-Ranges", "bytes");
		return a;
	}

	private synchronized byte[] made(String key) {
		return made.get(key);
	}

	private synchronized byte[] keep(String key, byte[] bytes) {
		made.put(key, bytes);
		return bytes;
	}

	/** 纯色底加一块浅色方块的 PNG，颜色由名字定；封面竖长，横幅横长。 */
	byte[] png(String name) throws Exception {
		byte[] b = made("img/" + name);
		if (b != null) {
			return b;
		}
		System.setProperty("java.awt.headless", "true");
		int w = 160;
		int h = 120;
		if (name.startsWith("cover-") || name.startsWith("issue-")) {
			w = 120;
			h = 160;
		} else if (name.startsWith("banner-")) {
			w = 320;
			h = 160;
		}
		int hash = name.hashCode();
		Color bg = new Color(60 + (hash & 0x7f), 60 + ((hash >> 8) & 0x7f), 60 + ((hash >> 16) & 0x7f));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(bg);
		g.fillRect(0, 0, w, h);
		g.setColor(bg.brighter().brighter());
		g.fillRect(w / 6, h / 6, w * 2 / 3, h / 3);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return keep("img/" + name, out.toByteArray());
	}

	/** 8 kHz、8 位单声道的 WAV，歌曲时长的正弦音。 */
	byte[] wav(Data.Song song) {
		byte[] b = made("audio/" + song.id);
		if (b != null) {
			return b;
		}
		int rate = 8000;
		int n = rate * Math.max(1, song.seconds);
		double freq = 220 + (song.id.hashCode() & 0xff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		writeInt(out, 36 + n);
		out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		writeInt(out, 16);
		writeShort(out, 1);
		writeShort(out, 1);
		writeInt(out, rate);
		writeInt(out, rate);
		writeShort(out, 1);
		writeShort(out, 8);
		out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		writeInt(out, n);
		for (int i = 0; i < n; i++) {
			out.write((int) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate)));
		}
		return keep("audio/" + song.id, out.toByteArray());
	}

	/** 只有 ftyp 和 free 两个盒子的 MP4 文件。 */
	private static byte[] video() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeIntBE(out, 24);
		out.writeBytes("ftypisom".getBytes(StandardCharsets.US_ASCII));
		writeIntBE(out, 512);
		out.writeBytes("isommp41".getBytes(StandardCharsets.US_ASCII));
		writeIntBE(out, 16);
		out.writeBytes("free".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(new byte[8]);
		return out.toByteArray();
	}

	private static byte[] apk(String appId) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("assets/app.txt"));
		zip.write(("app " + appId).getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	/** 一期杂志打成的 .xeb 文件。 */
	byte[] xeb(Data.Issue issue) throws Exception {
		byte[] b = made("xeb/" + issue.id);
		if (b != null) {
			return b;
		}
		return keep("xeb/" + issue.id, Issues.pack(s, this, issue));
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
		out.write((v >> 16) & 0xff);
		out.write((v >> 24) & 0xff);
	}

	private static void writeShort(ByteArrayOutputStream out, int v) {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
	}

	private static void writeIntBE(ByteArrayOutputStream out, int v) {
		out.write((v >> 24) & 0xff);
		out.write((v >> 16) & 0xff);
		out.write((v >> 8) & 0xff);
		out.write(v & 0xff);
	}
}
