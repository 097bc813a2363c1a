/*
 * Parses page bytes with an XML pull parser into a list of XebNaviNode entries. One entry comes
 * from each h3 end tag reached after an a tag has supplied a title and block_id and a span inside
 * that a has supplied text. init stores the bytes and encoding, and fetch walks the parser events
 * once. While it walks, flag fields record whether the parser is inside an a, a span inside it, or
 * a span outside it, and the node, category, video and image-id collections are filled.
 * fetchByCategroy and getCategoryList call fetch when it has never run; getIndexImgIdList and
 * getVideoXebList do not, so they return null until fetch has been called.
 */
package com.obvirio.epaper.magazine.html;

import com.obvirio.epaper.magazine.log.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DefaultHtmlFetcherImpl implements IHtmlFetcher {

    /**
     * Result collections are null until fetch runs, and each fetch replaces them with new lists;
     * fetchByCategroy and getCategoryList treat null as the sign that no parse has happened yet.
     */
    private List xebNavList = null,
    // 分类
                categoryList = null,
    // 带"视频"字样的xeb导航
                videoXebList = null;

    // indexImg的id，需要再次通过xeb获得
    private Map mIndexImgId = null;

    // hth category title keyword
    private final String KEY_VIDEO_TITLE = "|视频";

    private final String TAG_A = "a",
                TAG_H3 = "h3",
                TAG_SPAN = "span",
                TAG_IMG = "img",
                ATTR_BLOCK_ID = "block_id",
                ATTR_TITLE = "title";

    /**
     * Position flags: h3_a is set between an a start tag and its end tag, h3_span and h3_a_span
     * mark a span outside or inside that a, and tag_span marks any open span; no check is made
     * that an h3 actually encloses them.
     */
    private boolean  h3_a = false,
                             h3_a_span = false,
                             h3_span = false,
                             tag_span = false;

    /**
     * Only init sets this, and fetch wraps it in a stream, so init must run before the first
     * fetch.
     */
    private byte[]     initData = null;
    private String    encoding = "UTF-8";

    /**
     * Values of the node being assembled. Title, block id, text and description are cleared after
     * each node is emitted but mSpanText is not, so a node can carry an earlier node's span text
     * when no new span text arrives.
     */
    private String        mTitle = null,
                  mText = null,
                  mSpanText = null,
                  mDescription = null,
                  mImgIdString = null;

    /**
     * -1 means no block_id has been read for the current node, and it blocks emitting a node at
     * the h3 end tag.
     */
    private int mBlockid = -1;

    public DefaultHtmlFetcherImpl(){
        super();
    }

    @Override
    public List fetch() {
        // Every call starts from empty collections, so a previous fetch's results are discarded
        // rather than merged.
        try{
            xebNavList = new ArrayList();
            videoXebList = new ArrayList();
            categoryList = new ArrayList();

            mIndexImgId = new HashMap();
            InputStream stream = new ByteArrayInputStream(initData);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();


            // The bytes are decoded with the encoding passed to init.
            xpp.setInput(stream, encoding);

            int eventType = xpp.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType)  {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // Tag names are lowercased and trimmed so that A, Span or IMG match the
                    // lowercase constants.
                    String tagStart = xpp.getName().toLowerCase().trim();
                    if( tagStart.equals(TAG_A) ){
                        h3_a = true;
                        int n = xpp.getAttributeCount();
                        for (int i = 0; i < n; i ++){
                            // Both attribute names and values are lowercased, so stored titles and
                            // image ids are lowercase; fetchByCategroy only finds matches for a
                            // lowercase category.
                            String attr = xpp.getAttributeName(i).toLowerCase();
                            String val = xpp.getAttributeValue(i).toLowerCase();
                            if( attr.equals(ATTR_TITLE) ){
                                mTitle = val;
                                // categoryList keeps each title once, in order of first
                                // appearance, even when several nodes share it.
                                if( !categoryList.contains(mTitle) ){
                                    categoryList.add(mTitle);
                                }
                            }
                            if( attr.equals(ATTR_BLOCK_ID) ){
                                // A block_id that is not a decimal integer throws
                                // NumberFormatException, which neither catch clause handles, so it
                                // leaves fetch.
                                mBlockid = Integer.parseInt(val);
                            }
                        }
                    }
                    // A span is classed by whether an a is open when the span starts: outside it
                    // yields description text, inside it yields the display text.
                    if( tagStart.equals(TAG_SPAN) && !h3_a ){
                        h3_span = true;
                    }
                    if( tagStart.equals(TAG_SPAN) && h3_a ){
                        h3_a_span = true;
                    }
                    // Only images outside an a are recorded; if several appear before the next
                    // node completes, the last id overwrites the others.
                    if( !h3_a && tagStart.equals(TAG_IMG) ){
                        int n = xpp.getAttributeCount();
                        for (int i = 0; i < n; i ++){
                            String attr = xpp.getAttributeName(i).toLowerCase();
                            if( attr.equals(ATTR_BLOCK_ID) ){
                                mImgIdString = xpp.getAttributeValue(i).toLowerCase();
                            }
                        }
                    }
                    if(tagStart.equals(TAG_SPAN)){
                        tag_span = true;
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Each TEXT event overwrites the stored value, so only the last text chunk in
                    // a span survives; text in a span inside an a takes precedence over the
                    // description branch.
                    if( h3_a_span ){
                        mText = xpp.getText();
                    }else if( h3_span ){
                        mDescription = xpp.getText();
                    }
                    // Separately from the branches above, any text while a span is open becomes
                    // mSpanText.
                    if(tag_span){
                        mSpanText = xpp.getText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String tagEnd = xpp.getName().toLowerCase().trim();
                    // A node is emitted only when title, block id and text are all present at an
                    // h3 end tag; otherwise the partial values stay and can combine with later
                    // tags. Example: a title="News" block_id="7" containing a span "Daily|视频",
                    // then /h3, yields a node titled news with block id 7 and text Daily|视频, and
                    // that node also goes into videoXebList.
                    if(tagEnd.equals(TAG_H3) && mTitle != null && mBlockid != -1 && mText != null){
                        XebNaviNode node = new XebNaviNode();
                        if(mImgIdString != null){
                            // The pending image id is keyed by this node's title and then cleared,
                            // so it attaches to the first node completed after the img.
                            mIndexImgId.put(mTitle, mImgIdString);
                            mImgIdString = null;
                        }
                        node.setTitle(mTitle);
                        node.setBlockId(mBlockid);
                        node.setText(mText);
                        node.setSpanText(mSpanText);
                        node.setDescription(mDescription);

                        xebNavList.add(node);

                        // The video check tests the displayed text, not the title.
                        if( mText.contains(KEY_VIDEO_TITLE) )  videoXebList.add(node);

                        mTitle = null;
                        mBlockid = -1;
                        mText = null;
                        mDescription = null;
                    }
                    if(tagEnd.equals(TAG_A)){
                        h3_a = false;
                    }
                    if( tagEnd.equals(TAG_SPAN) && !h3_a ){
                        h3_span = false;
                    }
                    if( tagEnd.equals(TAG_SPAN) && h3_a ){
                        h3_a_span = false;
                    }
                    if(tagEnd.equals(TAG_SPAN)){
                        tag_span = false;
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                default:
                    break;
                }
                eventType = xpp.next();
            }
            stream.close();
        } catch (XmlPullParserException  e) {
            // The exception is logged, and fetch falls through to return the nodes gathered before
            // the error.
            Log.w("DefaultHtmlFetcherImpl XmlPullParserException!");
            e.printStackTrace();
        } catch (IOException e) {
            Log.w("DefaultHtmlFetcherImpl IOException!");
            e.printStackTrace();
        }
        return xebNavList;
    }

    @Override
    public List fetchByCategroy(String category) {
        // Parses only if fetch has never run; after that it filters the cached list, comparing
        // titles by exact equality.
        if(xebNavList == null)  fetch();
        List objs = new ArrayList();
        for(Iterator it = xebNavList.iterator(); it.hasNext();){
            XebNaviNode node = (XebNaviNode) it.next();
            if(node.getTitle().equals(category)){
                objs.add(node);
            }
        }
        return objs;
    }

    @Override
    public List getCategoryList() {
        // Parses on first use only; later calls return the cached list.
        if(categoryList == null)  fetch();
        return categoryList;
    }

    /**
     * Unlike the two methods above, this and getVideoXebList never trigger a parse, so they return
     * null before the first fetch.
     */
    public Map getIndexImgIdList() {
        return mIndexImgId;
    }

    public List getVideoXebList() {
        return videoXebList;
    }

    @Override
    public void init(byte[] initData, String encoding) {
        // Only stores the input. Earlier results stay cached, so getCategoryList and
        // fetchByCategroy keep returning old data until fetch is called explicitly.
        this.initData = initData;
        this.encoding = encoding;
    }
}
