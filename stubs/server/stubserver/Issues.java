// 替身：代替应用的服务器（测试用）。把数据集里的一期杂志交给 XebPacker 打成 .xeb：
// 封面是期刊封面图，每页一个标题、一段正文和一张配图，目录按页标题。
package stubserver;

import java.util.ArrayList;
import java.util.List;

final class Issues {

	private Issues() {
	}

	static byte[] pack(Files files, Data.Issue issue) throws Exception {
		List<String> titles = new ArrayList<String>();
		List<String> pages = new ArrayList<String>();
		List<byte[]> images = new ArrayList<byte[]>();
		images.add(files.png("issue-" + issue.id));
		for (int k = 1; k <= issue.pages.size(); k++) {
			String[] p = issue.pages.get(k - 1);
			titles.add(p[0]);
			images.add(files.png("page-" + issue.id + "-" + k));
			pages.add("<h2>" + Xml.escape(p[0]) + "</h2><p>" + Xml.escape(p[1]) + "</p>{img:" + k + "}");
		}
		return XebPacker.pack(issue.title, issue.id, issue.date, issue.mag.desc, titles, pages, images);
	}
}
