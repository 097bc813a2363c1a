/*
 * Builds an XmlPage object tree from an XML page response, reading it token by token with an
 * XmlPull parser. Each recognised start tag becomes a data object, filled from its attributes and
 * pushed on a stack. Text events are added to whichever object is on top of the stack. Each
 * recognised end tag pops the finished object and hands it to the object below it through that
 * parent's addElement. Numeric attributes that are missing or malformed fall back to defaults
 * instead of failing, while structural or I/O errors end the whole parse with a ParserException.
 */
package com.obvirio.epaper.magazine.xmlparser;

import android.text.TextUtils;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlButton;
import com.obvirio.epaper.magazine.xmlparser.data.XmlCList;
import com.obvirio.epaper.magazine.xmlparser.data.XmlCanal;
import com.obvirio.epaper.magazine.xmlparser.data.XmlClass;
import com.obvirio.epaper.magazine.xmlparser.data.XmlContent;
import com.obvirio.epaper.magazine.xmlparser.data.XmlContentList;
import com.obvirio.epaper.magazine.xmlparser.data.XmlEntity;
import com.obvirio.epaper.magazine.xmlparser.data.XmlFImg;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlOrder;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPopularize_Word;
import com.obvirio.epaper.magazine.xmlparser.data.XmlRecommend;
import com.obvirio.epaper.magazine.xmlparser.data.XmlSong;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;

import java.io.InputStream;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Apart from its constant names it holds no fields, and each parse call makes its own factory,
 * parser and stack, so one instance can serve repeated calls.
 */
public class PageTypeXmlParser extends XmlParser {

	/**
	 * Element names, compared with equalsIgnoreCase both when a tag opens and in isKnownTag, so
	 * "Block" and "block" are treated alike.
	 */
	private final String TAG_PAGE = "page";
	private final String TAG_BLOCK = "block";
	private final String TAG_ITEM = "item";
	private final String TAG_TEXT = "text";
	private final String TAG_IMG = "img";
	private final String TAG_BUTTON = "button";
	private final String TAG_CONTENT_LIST = "content_list";
	private final String TAG_CONTENT = "content";
	private final String TAG_ORDER = "order";
	private final String TAG_CANAL = "canal";
	private final String TAG_CLASS = "class";
	private final String TAG_RECOMMEND = "recommend";
	private final String TAG_CLIST = "clist";
	private final String TAG_ENTITY = "entity";
	private final String TAG_SONG = "song";
	private final String TAG_FIMG = "fimg";
	private final String TAG_POPULARIZE_WORD = "popularize_word";

	/**
	 * Attribute names, passed to getAttributeValue exactly as written, unlike tag names, which are
	 * compared ignoring case.
	 */
	private final String ATTR_TYPE = "type";
	private final String ATTR_INFO = "info";
	private final String ATTR_ATTR = "attr";
	private final String ATTR_TOPICURL = "topicUrl";
	private final String ATTR_COMMENTURL = "commentUrl";
	private final String ATTR_CNUM = "cnum";
	private final String ATTR_CURTIME = "curtime";
	private final String ATTR_PRODUCT_TYPE = "product_type";
	private final String ATTR_BLOCK_TYPE = "blocktype";
	private final String ATTR_RESULT = "result";

	private final String ATTR_SHOW_INFO = "show_info";
	private final String ATTR_LASTMODIFY = "lastmodify";

	private final String ATTR_TOPIC_BRIEF = "topicbrief";
	private final String ATTR_HREF = "href";
	private final String ATTR_DL = "dl";
	private final String ATTR_VTYPE = "vType";
	private final String ATTR_LINK = "link";
	private final String ATTR_IMG = "img";
	private final String ATTR_PUBTIME = "pubtime";
	private final String ATTR_TOPIMG = "topimg";
	private final String ATTR_PN = "pn";
	private final String ATTR_ISTOP = "istop";
	private final String ATTR_TITLE = "title";
	private final String ATTR_SUB_TITLE = "subtitle";
	/**
	 * Second spelling for the item subtitle, read only when "subtitle" is missing or empty.
	 */
	private final String ATTR_SUB_TITLE_ = "sub_title";
	private final String ATTR_SELECTED = "selected";
	private final String ATTR_NUM = "num";
	private final String ATTR_TOTALNUM = "totalnum";
	private final String ATTR_TOTAL_COMMENT_NUM = "totalCommentNum";
	private final String ATTR_ID = "id";
	private final String ATTR_CID = "cid";
	private final String ATTR_PID = "pid";
	private final String ATTR_VALUE = "value";
	private final String ATTR_SRC = "src";
	private final String ATTR_SHOW = "show";
	private final String ATTR_NAME = "name";
	private final String ATTR_CLASSNUM = "classNum";
	private final String ATTR_BUY_FACTOR = "buy_factor";
	private final String ATTR_FEE_TYPE = "fee_type";
	private final String ATTR_FEE_FACTOR = "fee_factor";
	private final String ATTR_BASE_PRICE = "base_price";
	/**
	 * Same attribute name as ATTR_TYPE, so an item's "type" is read twice: once as an int and once
	 * as a raw string.
	 */
	private final String ATTR_PUSH_NOFI_TYPE = "type";
	private final String ATTR_TYPE_SHOW = "type_show";
	private final String ATTR_SERVICEID = "serviceid";
	private final String ATTR_CANALSERVICEID = "canalServiceid";
	private final String ATTR_ORDER_CMD = "order_cmd";
	private final String ATTR_UNSUB_CMD = "unsub_cmd";
	private final String ATTR_FEE_PRICE = "fee_price";
	private final String ATTR_ATTACH_INFO = "attach_info";
	private final String ATTR_CONTENT_LIST_URL = "content_list_url";
	private final String ATTR_URL = "url";
	private final String ATTR_CREATETIME = "createTime";
	private final String ATTR_POPULARIZE_WORD = "popularize_word";
	private final String ATTR_SUBSCRIBE = "isSubscribe";
	private final String ATTR_SONG_ID = "songid";
	private final String ATTR_SONG_NAME = "song_name";
	private final String ATTR_SINGER = "singer";
	private final String ATTR_SONG_PREVIEW_URL = "song_preview_url";
	private final String ATTR_MEMLEVEL = "memlevel";
	/**
	 * Second spelling for an item's member level, read only when "memlevel" is missing or empty.
	 */
	private final String ATTR_MEMLEVEL_ = "member_level";
	private final String ATTR_COPYRIGHT = "copyright";
	private final String ATTR_CONTENTID = "contentid";
	private final String ATTR_PRICE = "price";
	private final String ATTR_SIZE = "size";
	private final String ATTR_VALID_DATE = "valid_date";
	private final String ATTR_ORDERURL = "order_url";
	private final String ATTR_USERSERVICEINFO = "userserviceinfo";
	private final String ATTR_COVER_IMAGE = "cover_img";
	private final String ATTR_IDS = "ids";
	private final String ATTR_TOTALPAGENUM = "totalPageNum";
	private final String ATTR_CLASSIFICATIONID = "classificationId";
	private final String ATTR_CLASSIFICATIONNAME = "classificationName";
	private final String ATTR_READ = "read";
	private final String ATTR_WAP_HREF = "wap_href";
	private final String ATTR_ONLINE = "online";
	private final String ATTR_DESC = "desc";
	private final String ATTR_AUTHOR = "author";
	private final String ATTR_ISBN = "isbn";
	private final String ATTR_PUBLISHER = "publisher";
	private final String ATTR_FREQUENCY = "frequency";
	private final String ATTR_CLIENT_PACKAGE = "client_package";
	private final String ATTR_ACTIVITY_NAME = "activity_name";
	private final String ATTR_LINK_TYPE = "link_type";
	private final String ATTR_BIGIMG = "bigimg";
	private final String ATTR_PUSHTIME = "pushtime";
	private final String ATTR_PUSHTYPE = "push_type";
	private final String ATTR_SELECT = "select";
	private final String ATTR_LEVEL = "level";
	private final String ATTR_VPID = "vpid";
	private final String ATTR_VPNAME = "vpname";
	private final String ATTR_VPIMG = "vpimg";
	private final String ATTR_SUBJECTHREF = "subjectHref";
	private final String ATTR_COMMENDNEWSURL = "commendNewsUrl";
	private final String ATTR_COMMENDCMMENTURL = "commendCmmentUrl";
	private final String ATTR_CATEGORY = "category";
	private final String ATTR_DESCRIPTION = "description";

	/**
	 * Returns 0 when the attribute is absent or empty, or when Float.parseFloat throws; for
	 * example "2.5" gives 2.5 and "abc" gives 0 after printing the stack trace.
	 */
	private float parseFloatAttributeValue(
			XmlPullParser attributeValueRetriever, String attributeName) {
		float result = 0;
		try {
			String attrvalue = attributeValueRetriever.getAttributeValue(null,
					attributeName);
			if (attrvalue != null && !attrvalue.equals("")) {
				result = Float.parseFloat(attrvalue);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns 0 for an absent, empty or unparsable attribute, so callers cannot tell "0" from
	 * missing; "12" gives 12, while "1.5" or "99999999999" throw NumberFormatException inside and
	 * give 0.
	 */
	private int parseIntAttributeValue(XmlPullParser attributeValueRetriever,
			String attributeName) {
		int result = 0;
		try {
			String attrvalue = attributeValueRetriever.getAttributeValue(null,
					attributeName);
			if (attrvalue != null && !attrvalue.equals("")) {
				result = Integer.parseInt(attrvalue);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlike the int and float helpers, the fallback here is the current wall-clock time in
	 * milliseconds, not 0, so a missing curtime reads as "now".
	 */
	private long parseLongAttributeValue(
			XmlPullParser attributeValueRetriever, String attributeName) {
		long result = System.currentTimeMillis();
		try {
			String attrvalue = attributeValueRetriever.getAttributeValue(null,
					attributeName);
			if (attrvalue != null && !attrvalue.equals("")) {
				result = Long.parseLong(attrvalue);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Must list exactly the non-page tags that START_TAG pushes (16 here), because END_TAG pops
	 * only for tags this accepts; a tag pushed but not listed would stay on the stack, and a
	 * listed one never pushed would pop the wrong objects.
	 */
	private boolean isKnownTag(String tagName) {
		String[] tags = { TAG_BLOCK, TAG_ITEM, TAG_TEXT, TAG_IMG, TAG_BUTTON,
				TAG_CONTENT_LIST, TAG_CONTENT, TAG_ORDER, TAG_CANAL, TAG_CLASS,
				TAG_RECOMMEND, TAG_CLIST, TAG_ENTITY, TAG_SONG, TAG_FIMG,
				TAG_POPULARIZE_WORD };
		for (String t : tags) {
			if (t.equalsIgnoreCase(tagName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Works as a stack machine: the top of the stack is the innermost recognised open element, and
	 * the bottom is normally the page. The first event is START_DOCUMENT, so res already holds an
	 * empty XmlPage before any tag is read, and that empty page is returned if no page tag ever
	 * appears.
	 */
	@Override
	public XmlPage parse(InputStream inputStream) throws ParserException {
		XmlPullParserFactory factory = null;
		// This check sits outside the try, so a null stream reaches the caller as a
		// RuntimeException, not a ParserException.
		if (inputStream == null)
			throw new RuntimeException();
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// A null encoding lets the parser detect the encoding from the stream itself.
			parser.setInput(inputStream, null);
			int eventCode = parser.getEventType();

			// Parents stay on the stack under their children until the children's end tags attach
			// them, so the depth equals the nesting of recognised tags.
			Stack<XmlObject> stack = new Stack<XmlObject>();
			XmlPage res = null;
			XmlObject temp = null;
			// True only while consecutive text events belong to one run since the last start or
			// end tag; it decides whether new text extends or replaces the element text.
			boolean inText = false;
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					res = new XmlPage();
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					inText = false;

					// page
					if (tagName.equalsIgnoreCase(TAG_PAGE)) {
						// A page tag replaces the empty page made at START_DOCUMENT, so a document
						// with two page tags returns the second.
						res = new XmlPage();
						// a result of 0 means success
						if (0 == parseIntAttributeValue(parser,
								ATTR_RESULT)) {
							// A missing, empty or non-numeric result also parses to 0 and so
							// counts as success; result="1" or result="-1" gives failure.
							res.setResponse(XmlPage.RESPONSE_SUCCESS);
						} else {
							res.setResponse(XmlPage.RESPONSE_FAILURE);
						}
						res.setUrl(parser.getAttributeValue(null,
								ATTR_URL));
						res.setShow_info(parser.getAttributeValue(null,
								ATTR_SHOW_INFO));
						res.setLastModify(parser.getAttributeValue(null,
								ATTR_LASTMODIFY));
						// The page is pushed but never popped, because its end tag is skipped
						// below, and res keeps a direct reference to it.
						stack.push(res);
					}
					// block
					else if (tagName.equalsIgnoreCase(TAG_BLOCK)) {
						XmlBlock block = new XmlBlock();
						// A block's type comes from the "type" attribute, whereas items read
						// theirs from "blocktype".
						block.setBlockType(parseIntAttributeValue(parser,
								ATTR_TYPE));
						block.setProductType(parseIntAttributeValue(parser,
								ATTR_PRODUCT_TYPE));
						block.setNum(parseIntAttributeValue(parser,
								ATTR_NUM));
						block.setTotalnum(parseIntAttributeValue(parser,
								ATTR_TOTALNUM));
						block.setTotalCommentNum(parseIntAttributeValue(parser,
								ATTR_TOTAL_COMMENT_NUM));

						block.setTopicBrief(parser.getAttributeValue(null,
								ATTR_TOPIC_BRIEF));
						// Without a usable curtime attribute this holds the time of parsing.
						block.setCurrentTime(parseLongAttributeValue(parser,
								ATTR_CURTIME));
						block.setTitle(parser.getAttributeValue(null,
								ATTR_TITLE));
						block.setHref(parser.getAttributeValue(null,
								ATTR_HREF));
						block.setId(parser.getAttributeValue(null,
								ATTR_ID));

						// memlevel is stored in one of two setters depending on its form: "3" goes
						// through setMemlevel as the int 3, and "gold" goes through setMemberlevel
						// as a string. An empty or missing value sets neither.
						String memlevel = parser.getAttributeValue(null,
								ATTR_MEMLEVEL);
						if (!TextUtils.isEmpty(memlevel)) {
							if (TextUtils.isDigitsOnly(memlevel)) {
								// isDigitsOnly accepts any length, so a digit string beyond int
								// range makes Integer.valueOf throw, and that exception is not
								// caught here; the whole parse then ends in ParserException.
								block.setMemlevel(Integer.valueOf(memlevel));
							} else {
								block.setMemberlevel(memlevel);
							}
						}

						block.setPrice(parseIntAttributeValue(parser,
								ATTR_PRICE));
						block.setOrderUrl(parser.getAttributeValue(null,
								ATTR_ORDERURL));
						block.setPrice(parseIntAttributeValue(parser,
								ATTR_PRICE));
						stack.push(block);

					}
					// item
					else if (tagName.equalsIgnoreCase(TAG_ITEM)) {
						XmlItem item = new XmlItem();
						item.setTitle(parser.getAttributeValue(null,ATTR_TITLE));

						// Falls back to sub_title when subtitle is missing or empty; if both are
						// absent the subtitle is null.
						String subTitle = parser.getAttributeValue(null,
								ATTR_SUB_TITLE);
						if (TextUtils.isEmpty(subTitle)) {
							subTitle = parser.getAttributeValue(null,
									ATTR_SUB_TITLE_);
						}
						item.setSubTitle(subTitle);

						item.setLink(parser.getAttributeValue(null,ATTR_LINK));
						item.setHref(parser.getAttributeValue(null,ATTR_HREF));
						item.setUrl(parser.getAttributeValue(null,ATTR_URL));
						item.setDl(parser.getAttributeValue(null,ATTR_DL));
						item.setCid(parser.getAttributeValue(null,ATTR_CID));

						// The pid is stored only when present and non-empty; the id attribute is
						// set on the item in every case.
						String pid = parser.getAttributeValue(null, ATTR_PID);
						String id = parser.getAttributeValue(null, ATTR_ID);
						if (!TextUtils.isEmpty(pid)) {
							item.setPid(pid);
						} else {
							item.setId(id);
						}

						item.setId(id);
						item.setNum(parseIntAttributeValue(parser,ATTR_NUM));
						// Only a positive integer counts as selected: "1" is true, while "0",
						// "yes" or a missing attribute are false. istop below follows the same
						// rule.
						item.setSelected(parseIntAttributeValue(parser,ATTR_SELECTED) > 0);

						// cover_img is always stored as read, and also serves as img when img is
						// missing or empty.
						String img = parser.getAttributeValue(null, ATTR_IMG);
						item.setCover_img(parser.getAttributeValue(null,ATTR_COVER_IMAGE));
						if (TextUtils.isEmpty(img)) {
							item.setImg(parser.getAttributeValue(null,ATTR_COVER_IMAGE));
						} else {
							item.setImg(img);
						}

						item.setAttr(parseIntAttributeValue(parser,ATTR_ATTR));
						item.setvType(parser.getAttributeValue(null,ATTR_VTYPE));
						item.setPubTime(parser.getAttributeValue(null,ATTR_PUBTIME));
						item.setProductName(parser.getAttributeValue(null,ATTR_PN));
						item.setTopImg(parser.getAttributeValue(null,ATTR_TOPIMG));
						item.setBlocktype(parseIntAttributeValue(parser,ATTR_BLOCK_TYPE));
						item.setTop(parseIntAttributeValue(parser,ATTR_ISTOP) > 0);
						item.setSubscribed(parseIntAttributeValue(parser, ATTR_SUBSCRIBE));
						item.setCreateTime(parser.getAttributeValue(null,ATTR_CREATETIME));
						item.setPopularize_word(parser.getAttributeValue(null,ATTR_POPULARIZE_WORD));
						item.setName(parser.getAttributeValue(null, ATTR_NAME));
						item.setOrder_url(parser.getAttributeValue(null,ATTR_ORDERURL));
						item.setPrice(parser.getAttributeValue(null, ATTR_PRICE));
						// With type="2", cType is 2 and notifType is "2"; with type="news", cType
						// is 0 and notifType is "news".
						item.setcType(parseIntAttributeValue(parser, ATTR_TYPE));

						// Unlike in a block, the member level on an item stays a string, taken
						// from memlevel or else from member_level.
						String memlevel = parser.getAttributeValue(null,ATTR_MEMLEVEL);
						if (TextUtils.isEmpty(memlevel)) {
							memlevel = parser.getAttributeValue(null,ATTR_MEMLEVEL_);
						}
						item.setMemLevel(memlevel);

						item.setTopicUrl(parser.getAttributeValue(null,ATTR_TOPICURL));
						item.setCommentUrl(parser.getAttributeValue(null,ATTR_COMMENTURL));
						item.setCnum(parser.getAttributeValue(null,ATTR_CNUM));
						
						item.setClassificationId(parser.getAttributeValue(null, ATTR_CLASSIFICATIONID));
						item.setClassificationName(parser.getAttributeValue(null, ATTR_CLASSIFICATIONNAME));
						item.setDesc(parser.getAttributeValue(null, ATTR_DESC));
						item.setAuthor(parser.getAttributeValue(null, ATTR_AUTHOR));
						item.setIsbn(parser.getAttributeValue(null, ATTR_ISBN));
						item.setPublisher(parser.getAttributeValue(null, ATTR_PUBLISHER));
						item.setFrequency(parser.getAttributeValue(null, ATTR_FREQUENCY));

						item.setClientPackage(parser.getAttributeValue(null,ATTR_CLIENT_PACKAGE));
						item.setActivityName(parser.getAttributeValue(null,ATTR_ACTIVITY_NAME));

						item.setLinkType(parseIntAttributeValue(parser,ATTR_LINK_TYPE));
						item.setBigImg(parser.getAttributeValue(null,ATTR_BIGIMG));
						item.setPushtime(parser.getAttributeValue(null,ATTR_PUSHTIME));
						item.setPushtype(parseIntAttributeValue(parser,ATTR_PUSHTYPE));
						item.setSelect(parseIntAttributeValue(parser,ATTR_SELECT));
						item.setLevel(parseIntAttributeValue(parser,ATTR_LEVEL));
						item.setVpid(parser.getAttributeValue(null, ATTR_VPID));
						item.setVpname(parser.getAttributeValue(null, ATTR_VPNAME));
						item.setVpimg(parser.getAttributeValue(null,ATTR_VPIMG));
						item.setRead(parseIntAttributeValue(parser,ATTR_READ));
						item.setWap_href(parser.getAttributeValue(null, ATTR_WAP_HREF));
						item.setOnline(parser.getAttributeValue(null,ATTR_ONLINE));
						item.setSubjectHref(parser.getAttributeValue(null, ATTR_SUBJECTHREF));
						item.setCommendNewsUrl(parser.getAttributeValue(null, ATTR_COMMENDNEWSURL));
						item.setCommendCmmentUrl(parser.getAttributeValue(null,ATTR_COMMENDCMMENTURL));
						item.setCategory(parser.getAttributeValue(null, ATTR_CATEGORY));
												
						// A non-empty description replaces the desc value set earlier; an empty or
						// missing one leaves desc as it was.
						String des = parser.getAttributeValue(null,ATTR_DESCRIPTION);
						if (!TextUtils.isEmpty(des)) {
							item.setDesc(des);
						}
						
						String notifType = parser.getAttributeValue(null,ATTR_PUSH_NOFI_TYPE);
						item.setNotifType(notifType);
						
						stack.push(item);

					}
					// button
					else if (tagName.equalsIgnoreCase(TAG_BUTTON)) {
						XmlButton button = new XmlButton();
						// Only the exact value 1 shows the button; "2", "0" or a missing show
						// attribute all hide it.
						int show = parseIntAttributeValue(parser, ATTR_SHOW);
						if (show == 1) {
							button.setShow(true);
						} else {
							button.setShow(false);
						}
						// Buttons keep only the int form of type, so a non-numeric type becomes 0.
						button.setButtonType(parseIntAttributeValue(parser,ATTR_TYPE));
						button.setHref(parser.getAttributeValue(null,ATTR_HREF));
						button.setName(parser.getAttributeValue(null,ATTR_NAME));
						button.setPrice(parser.getAttributeValue(null,ATTR_PRICE));					
						button.setDl(parser.getAttributeValue(null,ATTR_DL));
						stack.push(button);
					}
					// image
					else if (tagName.equalsIgnoreCase(TAG_IMG)) {
						XmlImage image = new XmlImage();
						// Image attributes are kept as raw strings, or null when absent.
						image.setSrc(parser.getAttributeValue(null, ATTR_SRC));
						image.setHref(parser.getAttributeValue(null,ATTR_HREF));
						stack.push(image);
					}
					// text
					else if (tagName.equalsIgnoreCase(TAG_TEXT)) {
						XmlText text = new XmlText();
						text.setName(parser.getAttributeValue(null, ATTR_NAME));
						text.setText(parser.getAttributeValue(null, ATTR_VALUE));
						text.setHref(parser.getAttributeValue(null, ATTR_HREF));
						// The name, value, href and info attributes are stored as given; any body
						// text of the tag arrives later through setElementText.
						text.setInfo(parser.getAttributeValue(null, ATTR_INFO));
						stack.push(text);
					}
					// recommend
					else if (tagName.equalsIgnoreCase(TAG_RECOMMEND)) {
						// Takes no attributes; it only gathers the children that END_TAG attaches
						// to it.
						XmlRecommend recommend = new XmlRecommend();
						Log.d("recommend push stack");
						stack.push(recommend);
					}
					// clist
					else if (tagName.equalsIgnoreCase(TAG_CLIST)) {
						XmlCList clist = new XmlCList();
						// Both counts default to 0 when missing or malformed.
						clist.setTotalNum(parseIntAttributeValue(parser,
								ATTR_TOTALNUM));
						clist.setTotalPageNum(parseIntAttributeValue(parser,
								ATTR_TOTALPAGENUM));
						Log.d("clist push stack");
						stack.push(clist);
					}
					// order
					else if (tagName.equalsIgnoreCase(TAG_ORDER)) {
						XmlOrder order = new XmlOrder();
						// A missing classNum is logged and stored as 0.
						int classNum = parseIntAttributeValue(parser,
								ATTR_CLASSNUM);
						order.setClassNum(classNum);
						Log.d("order class num == " + classNum);
						stack.push(order);
					}
					// class
					else if (tagName.equalsIgnoreCase(TAG_CLASS)) {
						XmlClass cc = new XmlClass();
						int buyFactor = parseIntAttributeValue(parser,
								ATTR_BUY_FACTOR);
						int feeFactor = parseIntAttributeValue(parser,
								ATTR_FEE_FACTOR);
						int feeType = parseIntAttributeValue(parser,
								ATTR_FEE_TYPE);
						// base_price is the only float on a class; the factors and fee type are
						// ints that default to 0.
						float basePrice = parseFloatAttributeValue(parser,
								ATTR_BASE_PRICE);
						String typeShow = parser.getAttributeValue(null,
								ATTR_TYPE_SHOW);

						Log.d("class buy_factor = " + buyFactor);
						Log.d("class fee_factor = " + feeFactor);
						Log.d("class fee_type = " + feeType);
						Log.d("class base_price = " + basePrice);
						Log.d("class type_show = " + typeShow);

						cc.setBase_price(basePrice);
						cc.setBuy_factor(buyFactor);
						cc.setFee_factor(feeFactor);
						cc.setFee_type(feeType);
						cc.setTypeShow(typeShow);
						cc.setContent_list_url(parser.getAttributeValue(null, 
								ATTR_CONTENT_LIST_URL));
						stack.push(cc);

					}
					// canal
					else if (tagName.equalsIgnoreCase(TAG_CANAL)) {
						XmlCanal canal = new XmlCanal();

						// id, serviceid and fee_factor are parsed as ints (0 when bad), while
						// canalServiceid below stays a string, so non-numeric values survive only
						// there.
						int id = parseIntAttributeValue(parser, ATTR_ID);
						int serviceId = parseIntAttributeValue(parser,
								ATTR_SERVICEID);
						int feeFactor = parseIntAttributeValue(parser,
								ATTR_FEE_FACTOR);
						float feePrice = parseFloatAttributeValue(parser,
								ATTR_FEE_PRICE);

						String canalServiceId = parser.getAttributeValue(null,
								ATTR_CANALSERVICEID);

						Log.d("canal id = " + id);
						Log.d("canal serviceId = " + serviceId);
						Log.d("canal canalServiceId = " + canalServiceId);
						Log.d("canal fee_factor = " + feeFactor);
						Log.d("canal fee_price = " + feePrice);

						canal.setId(id);
						canal.setServiceId(serviceId);
						canal.setCanal_serviceId(canalServiceId);
						canal.setFee_factor(feeFactor);
						canal.setFee_price(feePrice);
						canal.setOrder_cmd(parser.getAttributeValue(null,
								ATTR_ORDER_CMD));
						canal.setUnsub_cmd(parser.getAttributeValue(null,
								ATTR_UNSUB_CMD));
						canal.setAttach_info(parser.getAttributeValue(null, 
								ATTR_ATTACH_INFO));
						canal.setName(parser.getAttributeValue(null, 
								ATTR_NAME));
						
						String memLevel = parser.getAttributeValue(null,
								ATTR_MEMLEVEL);
						canal.setMemLevel(memLevel);

						stack.push(canal);
					}
					// entity
					else if (tagName.equalsIgnoreCase(TAG_ENTITY)) {
						XmlEntity entity = new XmlEntity();
						// ids is stored unsplit, exactly as the attribute text.
						entity.setIds(parser.getAttributeValue(null,
								ATTR_IDS));
						Log.d("entity ids = " + entity.getIds());
						stack.push(entity);
					}
					// content_list
					else if (tagName.equalsIgnoreCase(TAG_CONTENT_LIST)) {
						XmlContentList xmlContentList = new XmlContentList();
						xmlContentList.setUrl(parser.getAttributeValue(null,
								ATTR_URL));
						stack.push(xmlContentList);
					}
					// song
					else if (tagName.equalsIgnoreCase(TAG_SONG)) {
						XmlSong xmlSong = new XmlSong();
						// Song fields are all kept as strings; img supplies the song image URL.
						xmlSong.setSongid(parser.getAttributeValue(null,
								ATTR_SONG_ID));
						xmlSong.setSong_name(parser.getAttributeValue(null,
								ATTR_SONG_NAME));
						xmlSong.setSinger(parser.getAttributeValue(null,
								ATTR_SINGER));
						xmlSong.setSong_preview_url(parser.getAttributeValue(
								null, ATTR_SONG_PREVIEW_URL));

						xmlSong.setMemlevel(parser.getAttributeValue(null,
								ATTR_MEMLEVEL));
						xmlSong.setSongImageUrl(parser.getAttributeValue(null,
								ATTR_IMG));
						stack.push(xmlSong);
					}
					// content
					else if (tagName.equalsIgnoreCase(TAG_CONTENT)) {
						XmlContent xmlcontent = new XmlContent();
						// The content's type id is the int form of "type", defaulting to 0.
						xmlcontent.setTypeid(parseIntAttributeValue(parser,
								ATTR_TYPE));
						xmlcontent.setCopyright(parser.getAttributeValue(null,
								ATTR_COPYRIGHT));
						xmlcontent.setContentid(parser.getAttributeValue(null,
								ATTR_CONTENTID));
						xmlcontent.setPrice(parser.getAttributeValue(null,
								ATTR_PRICE));
						xmlcontent.setSize(parser.getAttributeValue(null,
								ATTR_SIZE));
						xmlcontent.setValid_date(parser.getAttributeValue(null,
								ATTR_VALID_DATE));
						xmlcontent.setOrder_url(parser.getAttributeValue(null,
								ATTR_ORDERURL));
						xmlcontent.setUserserviceinfo(parser.getAttributeValue(
								null, ATTR_USERSERVICEINFO));

						stack.push(xmlcontent);
					}
					// fimg
					else if (tagName.equalsIgnoreCase(TAG_FIMG)) {
						// Only src is read; a fimg reached without a known parent is left on the
						// stack.
						XmlFImg xmlFImg = new XmlFImg();
						xmlFImg.setSrc(parser.getAttributeValue(null,
								ATTR_SRC));
						stack.push(xmlFImg);
					}
					//popularize_word
					else if (tagName.equalsIgnoreCase(TAG_POPULARIZE_WORD)) {
						// Has no attributes; its value is expected as element text, which the text
						// case below stores.
						XmlPopularize_Word w = new XmlPopularize_Word();
						stack.push(w);
					}
					// Tags matching none of the branches push nothing, so their text and their
					// recognised children go to the nearest recognised ancestor still on the
					// stack.
					break;
				// Processing instructions, comments and ignorable whitespace fall through to
				// nextToken without changing the stack or inText.
				case XmlPullParser.TEXT:
				case XmlPullParser.CDSECT:
				case XmlPullParser.ENTITY_REF:
					// The top object receives the text; if no recognised element is open, pop
					// throws EmptyStackException and the parse ends in ParserException.
					temp = stack.pop();
					// nextToken splits text at entity references and CDATA; the pieces are joined.
					String text = textPiece(parser);
					// Pieces join only within one run: for "ab<!--x-->cd" the comment event
					// changes nothing, so the text becomes "abcd". Text that follows a child's end
					// tag starts a new run and replaces the parent's earlier text.
					if (inText && temp.getElementText() != null) {
						text = temp.getElementText() + text;
					}
					temp.setElementText(text);
					// The same object is pushed back, so the stack depth is unchanged by text.
					stack.push(temp);
					inText = true;
					break;

				case XmlPullParser.END_TAG:
					// Reuses tagName from the START_TAG branch.
					tagName = parser.getName();
					inText = false;
					// The page end tag pops nothing, leaving the page at the bottom of the stack.
					if (tagName.equalsIgnoreCase(TAG_PAGE)) {
						break;
					} else if (isKnownTag(tagName) && stack.size() >= 2) {
						temp = stack.pop();
						// temp2 is the parent only when every tag between them was either
						// recognised and already closed or unrecognised and never pushed.
						XmlObject temp2 = stack.pop();

						// attach the finished element to its parent by the parent's type code
						if (temp2.getType() == XmlObject.TYPE_BLOCK) {
							((XmlBlock) temp2).addElement(temp);
						} else if (temp2.getType() == XmlObject.TYPE_ITEM) {
							((XmlItem) temp2).addElement(temp);
						} else if (temp2.getType() == XmlObject.TYPE_PAGE) {
							((XmlPage) temp2).addElement(temp);
						} else if (temp2.getType() == XmlObject.TYPE_RECOMMEND) {
							((XmlRecommend) temp2).addElement(temp);
						} else if (temp2.getType() == XmlObject.TYPE_CLIST) {
							((XmlCList) temp2).addElement(temp);
						} else if (temp2.getType() == XmlObject.TYPE_CLASS) {
							((XmlClass) temp2).addElement(temp);
						} else if (temp2.getType() == XmlObject.TYPE_ORDER) {
							((XmlOrder) temp2).addElement(temp);
						} else if (temp2.getType() == XmlObject.TYPE_SONG) {
							((XmlSong) temp2).addElement(temp);
						} else if (temp2.getType() == XmlObject.TYPE_CONTENT) {
							((XmlContent) temp2).addElement(temp);
						}

						// The parent returns to the top to collect later siblings. If its type is
						// none of the nine above (a button, for example), the child has already
						// been popped and is dropped.
						stack.push(temp2);

					}
					break;

				}
				// nextToken also reports comments and whitespace. Only the cases above act on
				// them.
				eventCode = parser.nextToken();
			}

			// res is the page from START_DOCUMENT or from the last page tag, complete once
			// END_DOCUMENT stops the loop.
			return res;
		} catch (Exception e) {
			// Any failure inside the loop, including XmlPullParserException, IOException,
			// EmptyStackException or a bad cast, is printed here and reported to the caller only
			// as the ParserException below, without the cause.
			e.printStackTrace();
		}

		throw new ParserException();

	}
}
