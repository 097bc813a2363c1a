/*
 * Rewrites img tags in an HTML string. init supplies the markup, an image base URL and the screen
 * size. filter replaces each tag's block_id attribute with a src built from the base URL, records
 * the numeric ids for getResources, and scales width and height down to fit the screen while
 * keeping the aspect ratio. Text between tags is copied unchanged.
 */
package com.obvirio.epaper.magazine.html;

import com.obvirio.epaper.xeb.XebUtil;

import java.util.ArrayList;
import java.util.List;

public class DefaultHtmlFilter implements HtmlFilter {

    private String html,
    imageBaseUrl;

    private int screenW,
                screenH;

    /**
     * Ids of every img that had a block_id, in document order; init creates the list, so it is
     * null until init runs.
     */
    private List<Integer> mResources;

    private String doFilterA(String html){

        StringBuffer text = new StringBuffer();

        int startIndex = 0,
                endIndex = 0;

        while (true) {
            startIndex = html.indexOf("<a ",startIndex);

            if(startIndex == -1)
                break;

            endIndex = html.indexOf("</a>",startIndex) + 4;

            text.append(html.substring(endIndex, startIndex));
            text.append(XebUtil.buildInteractUrlProtocolFromHtml(html.substring(startIndex, endIndex)));
            startIndex = endIndex;
        }
        text.append(html.substring(endIndex, html.length()));
        return text.toString();
    }

    private String doFilterImg(String html){

        StringBuffer text = new StringBuffer();

        int startIndex = 0,
                endIndex = 0;

        while (true) {
            // Tags are found by plain substring search, not parsing: a tag runs from <img to the
            // next />, and an img with no later /> stops the scan, so the rest of the input is
            // copied verbatim.
            startIndex = html.indexOf("<img",startIndex);

            if(startIndex == -1)
                break;

            text.append(html.substring(endIndex, startIndex));

            int closeIndex = html.indexOf("/>",startIndex);
            if (closeIndex == -1) {
                    endIndex = startIndex;
                    break;
            }
            endIndex = closeIndex + 2;
            String imgStr = html.substring(startIndex, endIndex);

            if ("".equals(imgStr) || imgStr == null || imgStr.length() <= 0) {
                    text.append(imgStr);
                    startIndex = endIndex;
                    continue;
            }

            // Tags without a block_id attribute are copied unchanged and add nothing to
            // mResources.
            int indexSrc = imgStr.indexOf("block_id=\"");
            int blockId = -1;

            if (indexSrc == -1) {
                    text.append(imgStr);
                    startIndex = endIndex;
                    continue;
            }

            String before = imgStr.substring(0, indexSrc);

            // Dropping the 10-character block_id=" prefix leaves the id digits in place, so they
            // end up appended to the base URL. Example: <img block_id="12" .../> with base B
            // becomes <img src="B12" .../>, and 12 is recorded.
            String after = imgStr.substring(indexSrc + 10);

            String src = "";

            int s = imgStr.indexOf("block_id=\"") + 10;

            blockId = Integer.parseInt(imgStr.substring(s,imgStr.indexOf("\"",s)));

            mResources.add(Integer.valueOf(blockId));

            src = before + "src=\"" + this.imageBaseUrl + after;
            // 修改图片高宽

            if (src.indexOf("width=\"") == -1 || src.indexOf("height=\"") == -1) {
                    // Without both dimensions no scaling is done, so the rewritten tag keeps its
                    // own size.
                    text.append(src);
                    startIndex = endIndex;
                    continue;
            }

            int lastS = src.indexOf("width=\"") + 7;
            int lastE = src.indexOf("\"",lastS);
            int imgW = Integer.parseInt(src.substring(lastS,lastE));// 图片宽度
            int imgH;
            s = src.indexOf("height=\"") + 8;
            imgH = Integer.parseInt(src.substring(s,src.indexOf("\"",s)));// 图片高度

            // Scaling happens only when a side exceeds the screen; comparing cross products
            // compares aspect ratios without division.
            if (imgW > this.screenW || imgH > screenH) {
                    // 进行比较，得出缩放的大小
                    if (screenH * imgW > this.screenW * imgH) {
                            // The image is relatively wider than the screen, so its width is
                            // pinned to screenW. Example: on a 480x800 screen, 800*960 > 480*600
                            // for a 960x600 image, so its height becomes 480*600/960 = 300 and its
                            // width 480.
                            imgH = this.screenW * imgH / imgW; // 缩放高度

                            imgW = this.screenW;
                    } else {
                            // Otherwise the height is pinned, with integer division truncating.
                            // Example: a 400x1600 image on the same screen gets width 400*800/1600
                            // = 200 and height 800.
                            imgW = imgW * screenH / imgH; // 缩放宽度

                            imgH = screenH;
                    }

                    // 改变图片大小
                    // width
                    before = src.substring(0, lastS);
                    after = src.substring(lastE, src.length());

                    src = before + imgW + after;

                    // height，宽度数字长度可能变化，需重新定位
                    s = src.indexOf("height=\"") + 8;
                    before = src.substring(0, s);
                    after = src.substring(src.indexOf("\"", s), src.length());
                    src = before + imgH + after;

            }

            text.append(src);
            startIndex = endIndex;
        }
        // Appends everything after the last processed tag, or the whole input when no img was
        // found.
        text.append(html.substring(endIndex, html.length()));
        return text.toString();

    }

    @Override
    public String filter() {
        String result = null;
        // When init supplied no html, filter returns null and leaves mResources untouched.
        if(html == null){
            return result;
        }
        result = doFilterImg(html);
        return result;
    }

    @Override
    public List getResources() {
        // Filled by filter. init creates a new list, so a second filter call without init appends
        // the same ids again.
        return mResources;
    }

    @Override
    public void init(String html, String imageBaseUrl, int screenW, int screenH) {
        this.html = html;
        this.imageBaseUrl = imageBaseUrl;
        this.screenW = screenW;
        this.screenH = screenH;
        mResources = new ArrayList<Integer>();
    }
}
