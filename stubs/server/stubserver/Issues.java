// 替身：代替应用的服务器（测试用）。把数据集里的一期杂志交给 XebPacker 打成 .xeb：
// 封面是期刊封面图，每页是带 <head><title> 的整页网页：标题、一段正文、页面所带的歌曲链接
// （;x_type=music）和视频链接（;x_type=mv）、一张配图；目录按页标题。
package stubserver;

import java.util.ArrayList;
import java.util.List;

final class Issues {

	private Issues() {
	}

	static byte[] pack(StubServer s, Files files, Data.Issue issue) throws Exception {
		List<String> titles = new ArrayList<String>();
		List<String> pages = new ArrayList<String>();
		List<byte[]> images = new ArrayList<byte[]>();
		images.add(files.png("issue-" + issue.id));
		for (int k = 1; k <= issue.pages.size(); k++) {
			String[] p = issue.pages.get(k - 1);
			titles.add(p[0]);
			images.add(files.png("page-" + issue.id + "-" + k));
			String song = p[2] == null ? "" : "<p><a href=\"" + Xml.escape(s.url("/ossnaif/naif/mig.do?songid=" + p[2]
					+ ";x_type=music")) + "\">试听：" + Xml.escape(s.data.songs.get(p[2]).name) + "</a></p>";
			String mv = p[3] == null ? "" : "<p><a href=\"" + Xml.escape(s.url("/sif/mv.do?id=" + p[3] + ";x_type=mv"))
					+ "\">观看视频</a></p>";
			pages.add("<html><head><title>" + Xml.escape(p[0]) + "</title></head><body><h2>" + Xml.escape(p[0]) + "</h2><p>"
					+ Xml.escape(p[1]) + "</p>" + song + mv + "{img:" + k + "}</body></html>");
		}
		return XebPacker.pack(issue.title, issue.id, issue.date, issue.mag.desc, titles, pages, images);
	}
}
