/*
 * Turns a server XML response into an XmlResponse in one pass through the document. A response
 * element fills account and status fields, each item element adds one XmlResponseItem to a list,
 * and the time and free elements set the interval and the free-time flag from their value
 * attribute. Items are collected in document order and attached to the response only after the
 * whole document is read. Tag names match regardless of case, while attribute names must match
 * exactly and are looked up with no namespace; a repeated response, time or free element
 * overwrites the earlier values.
 */
package com.obvirio.epaper.magazine.xmlparser;

import android.text.TextUtils;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponseItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResponseTypeXmlParser extends XmlParser {

    /**
     * Passed to setInput, so the stream is read as UTF-8 instead of having its encoding detected.
     */
    public static final String CACHE_HTML_ENCODING = "UTF-8";

    /**
     * Element names, compared with equalsIgnoreCase in parse.
     */
    private final String TAG_RESPONSE = "response";
    private final String TAG_ITEM = "item";
    private final String TAG_TIME = "time";
    private final String TAG_FREE = "free";

    /**
     * Attribute names, looked up with a null namespace and matched exactly, case included.
     */
    private final String ATTR_SHOW_INFO = "show_info";
    private final String ATTR_PHONE_NUMBER = "phoneNum";
    private final String ATTR_RESULT = "result";

    private final String ATTR_TIME = "time";

    private final String ATTR_NAME = "name";
    private final String ATTR_PRODUCT_ID = "productId";
    private final String ATTR_PRODUCT_NAME = "productName";
    private final String ATTR_MSG_ID = "msgId";
    private final String ATTR_HREF = "href";
    private final String ATTR_VALUE = "value";
    private final String ATTR_UID = "user_id";
    private final String ATTR_FILE_SIZE = "filesize";
    private final String ATTR_SKIN_ID = "SkinId";
    private final String ATTR_BID = "bid";
    private final String ATTR_PT = "pt";
    private final String ATTR_REPEAT = "repeat";
    private final String ATTR_POINT = "point";
    private final String ATTR_VTYPE = "vType";


    private final String ATTR_USER_MOBILE = "user_mobile";
    private final String ATTR_UC_ID = "uc_id";
    private final String ATTR_USER_NAME = "user_name";
    private final String ATTR_TONE_OPEN = "tone_open";
    private final String ATTR_MEMBER_LEVEL = "member_level";
    private final String ATTR_USER_PROVINCE = "user_province";
    private final String ATTR_DOWN_URL = "down_url";

    private final String ATTR_TITLE = "title";
    private final String ATTR_UPDATE_TYPE = "updateType";
    private final String ATTR_INFO = "info";

    private final String ATTR_CLASSIFICATIONID = "classificationId";
    private final String ATTR_CLASSIFICATIONNAME = "classificationName";

    /**
     * Reads only the attributes of start tags; text and end tags are ignored. Any failure,
     * including a null stream or a non-numeric number attribute, is thrown as a ParserException
     * naming the cause, so no partial response is returned.
     */
    @Override
    public XmlResponse parse(InputStream inputStream) throws ParserException {

        try {
            if (inputStream == null) {
                // A null stream is turned into an exception here so that it leaves through the
                // same catch as every other failure, as a ParserException.
                throw new RuntimeException();
            }

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, CACHE_HTML_ENCODING);;

            XmlResponse response = new XmlResponse();

            // Starts at START_DOCUMENT; the loop ends once nextToken reaches END_DOCUMENT.
            int eventType = parser.getEventType();

            String currentTag = null;
            XmlResponseItem item = null;

            List<XmlResponseItem> items = new ArrayList<XmlResponseItem>();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName();
                        Log.i("---xml currentTag = " + currentTag);

                        if (currentTag.equalsIgnoreCase(TAG_RESPONSE)) {
                            response.setShow_info(parser.getAttributeValue(null, ATTR_SHOW_INFO));
                            response.setPhoneNumber(parser.getAttributeValue(null, ATTR_PHONE_NUMBER));

                            // Checked only for null: "0" gives 0, while an empty or non-numeric
                            // result makes parseInt throw and fails the whole parse.
                            String result = parser.getAttributeValue(null, ATTR_RESULT);
                            if (result != null) {
                                response.setResponse_code(Integer.parseInt(result));
                            }

                            // Set only when present, so a missing user_id leaves whatever
                            // XmlResponse already holds.
                            String uid = parser.getAttributeValue(null, ATTR_UID);
                            if (uid != null) {
                                response.setUid(uid);
                            }
                            response.setDownUrl(parser.getAttributeValue(null, ATTR_DOWN_URL));
                            String mobile = parser.getAttributeValue(null, ATTR_USER_MOBILE);
                            // An absent or empty mobile is stored unchanged as null or ""; only a
                            // non-empty value goes through DESPlus.decode.
                            if (TextUtils.isEmpty(mobile)) {
                                response.setUserMobile(mobile);
                            } else {
                                response.setUserMobile(DESPlus.decode(mobile));
                            }

                            response.setUcId(parser.getAttributeValue(null, ATTR_UC_ID));
                            
                            // Follows the same rule as the mobile number.
                            String userName = parser.getAttributeValue(null, ATTR_USER_NAME);
                            if (TextUtils.isEmpty(userName)) {
                                response.setUserName(userName);
                            } else {
                                response.setUserName(DESPlus.decode(userName));
                            }

                            response.setToneOpen(parser.getAttributeValue(null, ATTR_TONE_OPEN));
                            response.setMemberLevel(parser.getAttributeValue(null, ATTR_MEMBER_LEVEL));
                            response.setUserProvince(parser.getAttributeValue(null, ATTR_USER_PROVINCE));
                            
                            response.setBid(parser.getAttributeValue(null, ATTR_BID));

                        } else if (currentTag.equalsIgnoreCase(TAG_ITEM)) {
                            // A new item for each item element; the string attributes are copied
                            // without conversion, so missing ones are stored as null.
                            item = new XmlResponseItem();
                            item.setMsgId(parser.getAttributeValue(null, ATTR_MSG_ID));
                            item.setPaperTitle(parser.getAttributeValue(null, ATTR_NAME));
                            item.setPaperUrl(parser.getAttributeValue(null, ATTR_HREF));
                            item.setProductId(parser.getAttributeValue(null, ATTR_PRODUCT_ID));
                            item.setProductName(parser.getAttributeValue(null, ATTR_PRODUCT_NAME));
                            item.setPubTime(parser.getAttributeValue(null, ATTR_TIME));
                            item.setInfo(parser.getAttributeValue(null, ATTR_INFO));

                            // Parsed as a long when non-empty: "12345" gives 12345, and a
                            // non-numeric value throws and fails the parse.
                            String fileSize = parser.getAttributeValue(null, ATTR_FILE_SIZE);
                            if (!TextUtils.isEmpty(fileSize)) {
                                item.setFileSize(Long.parseLong(fileSize));
                            }

                            item.setTitle(parser.getAttributeValue(null, ATTR_TITLE));
                            // Checked only for null: an empty updateType attribute reaches
                            // parseInt, which throws, and the whole parse fails.
                            String updateType = parser.getAttributeValue(null, ATTR_UPDATE_TYPE);
                            if (updateType != null) {
                                item.setUpdateType(Integer.parseInt(updateType));
                            }
                            // href is stored a second time as the download URL, so paperUrl and
                            // downloadUrl hold the same value.
                            item.setDownloadUrl(parser.getAttributeValue(null, ATTR_HREF));

                            String skinId = parser.getAttributeValue(null, ATTR_SKIN_ID);
                            // An absent or empty SkinId is set to 0, while an empty pt, repeat or
                            // point below leaves that field unset.
                            if (TextUtils.isEmpty(skinId)) {
                                item.setSkinId(0);
                            } else {
                                item.setSkinId(Integer.parseInt(skinId));
                            }

                            String pt = parser.getAttributeValue(null, ATTR_PT);
                            if (!TextUtils.isEmpty(pt)) {
                                item.setPt(Integer.parseInt(pt));
                            }

                            String repeat = parser.getAttributeValue(null, ATTR_REPEAT);
                            if (!TextUtils.isEmpty(repeat)) {
                                item.setRepeat(Integer.parseInt(repeat));
                            }

                            String point = parser.getAttributeValue(null, ATTR_POINT);
                            if (!TextUtils.isEmpty(point)) {
                                item.setPoint(Integer.parseInt(point));
                            }

                            item.setvType(parser.getAttributeValue(null, ATTR_VTYPE));
                             
                             item.setClassificationId(parser.getAttributeValue(null, ATTR_CLASSIFICATIONID));
                             item.setClassificationName(parser.getAttributeValue(null, ATTR_CLASSIFICATIONNAME));

                            items.add(item);
                        } else if (currentTag.equalsIgnoreCase(TAG_TIME)) {
                            // Parsed as a long when non-empty; an empty or missing value leaves
                            // the interval unchanged.
                            String time = parser.getAttributeValue(null, ATTR_VALUE);
                            if (!TextUtils.isEmpty(time)) {
                                response.setInterval(Long.parseLong(time));
                            }
                        } else if (currentTag.equalsIgnoreCase(TAG_FREE)) {
                            String time = parser.getAttributeValue(null, ATTR_VALUE);
                            Log.i("---xml free = " + time);

                            // Any non-empty value, even "0", counts as free time; a missing or
                            // empty value clears the flag.
                            if (!TextUtils.isEmpty(time)) {
                                response.setInFreeTime(true);
                            } else {
                                response.setInFreeTime(false);
                            }
                        }

                        break;
                    default:
                        break;
                }
                // nextToken also returns comments, whitespace and other token types; they fall to
                // the default branch and are skipped.
                eventType = parser.nextToken();
            }

            // Items are attached only at the end, so a response element that comes after the items
            // still gets them; a document with no items gets an empty list.
            response.setElements(items);

            return response;

        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException(e.toString());
        }
    }

}
