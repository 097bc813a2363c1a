/*
 * Reads a response XML stream with an XmlPull parser into one new XmlRsp, copying the text of the
 * code, img, limit1, durl1, limit2, durl2, info and contentid elements into the matching fields.
 * The loop walks tokens in order and shares two values across iterations: the name of the last
 * start tag and a text buffer. A start tag records the name and empties the buffer, and each text,
 * CDATA or entity event appends to the buffer and pushes it into the field that name selects.
 * Names match regardless of case. Any failure, including a null stream, leaves as a
 * RuntimeException.
 */
package com.obvirio.epaper.magazine.xmlparser;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.xmlparser.data.XmlRsp;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RspTypeXmlParser extends XmlParser
{
	public RspTypeXmlParser()
	{
		super();
	}

	/**
	 * Element names compared case-insensitively against the names the parser reports.
	 */
	private final String TAG_RSP = "rsp";
	private final String TAG_CODE = "code";
	private final String TAG_INFO = "info";
	private final String TAG_CONTENTID = "contentid";
	private final String TAG_GROUPCODE = "groupcode";
	private final String TAG_SONGNAME = "songname";
	private final String TAG_SINGER = "singer";
	private final String TAG_IMG = "img";
	private final String TAG_LIMIT1 = "limit1";
	private final String TAG_POINT = "point";
	private final String TAG_LIKE = "like";
	private final String TAG_FILESIZE1 = "filesize1";
	private final String TAG_DURL1 = "durl1";
	private final String TAG_LIMIT2 = "limit2";
	private final String TAG_FILESIZE2 = "filesize2";
	private final String TAG_DURL2 = "durl2";
	private final String TAG_LIMIT3 = "limit3";
	private final String TAG_FILESIZE3 = "filesize3";
	private final String TAG_DURL3 = "durl3";
	private final String TAG_LRC = "img";

	/**
	 * Parses the whole stream in one pass. A field whose element is absent, empty or holds just a
	 * newline keeps the value a new XmlRsp starts with.
	 */
	public XmlRsp parse(InputStream is)
	{
		try
		{
			String currentTag = null;
			StringBuilder text = new StringBuilder();

			XmlPullParser parser;

			XmlRsp xmlRsp = null;

			if (is != null)
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				parser = factory.newPullParser();
				// A null encoding lets the parser work out the encoding from the stream itself.
				parser.setInput(is, null);

				xmlRsp = new XmlRsp();
				
				// Right after setInput the event is START_DOCUMENT, which no branch handles, so
				// the first pass only advances.
				int eventType = parser.getEventType();
				
				// Uses nextToken, so text holding entity references or CDATA arrives in pieces;
				// they are joined, and the whole text that passes the filter is kept.
				while(eventType != XmlPullParser.END_DOCUMENT)
				{
					int tagType = eventType;
					if(tagType == XmlPullParser.START_TAG)
					{
						currentTag = parser.getName();
						// Emptying the buffer here keeps text from an earlier element out of this
						// one; the buffer is not emptied at end tags.
						text.setLength(0);
						Log.i("---xml currentTag = "+currentTag);
						
						if (currentTag.equalsIgnoreCase(TAG_RSP))
						{
							if (currentTag.equalsIgnoreCase(TAG_CODE))
								xmlRsp.setCode(parser.getText());
							else if (currentTag.equalsIgnoreCase(TAG_IMG))
								xmlRsp.setImg(parser.getText());
							else if (currentTag.equalsIgnoreCase(TAG_LIMIT1))
								xmlRsp.setLimit1(parser.getText());
							else if (currentTag.equalsIgnoreCase(TAG_DURL1))
								xmlRsp.setDurl1(parser.getText());
							else if (currentTag.equalsIgnoreCase(TAG_LIMIT2))
								xmlRsp.setLimit2(parser.getText());
							else if (currentTag.equalsIgnoreCase(TAG_DURL2))
								xmlRsp.setDurl2(parser.getText());
							else if (currentTag.equalsIgnoreCase(TAG_INFO))
								xmlRsp.setInfo(parser.getText());
							else if (currentTag.equalsIgnoreCase(TAG_CONTENTID))
								xmlRsp.setContentId(parser.getText());
						}
					}
					else if(tagType == XmlPullParser.TEXT || tagType == XmlPullParser.CDSECT
							|| tagType == XmlPullParser.ENTITY_REF)
					{
						text.append(textPiece(parser));
						// Text is routed by the last start tag seen; an end tag clears it.
						if(currentTag.equalsIgnoreCase(TAG_CODE)){
							String code = text.toString();
							// A value is stored only when it is non-empty and not exactly one
							// newline, so "\n  " still passes. For "5&amp;6", the pieces "5", "&"
							// and "6" arrive in turn, and setCode receives "5", then "5&", then
							// "5&6".
							if(code!=null && code.length()>0 && !code.equals("\n")){
								xmlRsp.setCode(code);
							}
						}else if(currentTag.equalsIgnoreCase(TAG_IMG)){
							String img = text.toString();
							if(img!=null && img.length()>0 && !img.equals("\n")){
								xmlRsp.setImg(img);
							}
						}else if(currentTag.equalsIgnoreCase(TAG_LIMIT1)){
							String limit1 = text.toString();
							if(limit1!=null && limit1.length()>0 && !limit1.equals("\n")){
								xmlRsp.setLimit1(limit1);
							}
						}else if(currentTag.equalsIgnoreCase(TAG_DURL1)){
							String durl1 = text.toString();
							if(durl1!=null && durl1.length()>0 && !durl1.equals("\n")){
								xmlRsp.setDurl1(durl1);
							}
						}else if(currentTag.equalsIgnoreCase(TAG_LIMIT2)){
							String limit2 = text.toString();
							if(limit2!=null && limit2.length()>0 && !limit2.equals("\n")){
								xmlRsp.setLimit2(limit2);
							}
						}else if(currentTag.equalsIgnoreCase(TAG_DURL2)){
							String durl2 = text.toString();
							if(durl2!=null && durl2.length()>0 && !durl2.equals("\n")){
								xmlRsp.setDurl2(durl2);
							}
						}else if(currentTag.equalsIgnoreCase(TAG_INFO)){
							String info = text.toString();
							if(info!=null && info.length()>0 && !info.equals("\n")){
								xmlRsp.setInfo(info);
							}
						}else if(currentTag.equalsIgnoreCase(TAG_CONTENTID)){
							String contentId = text.toString();
							if(contentId!=null && contentId.length()>0 && !contentId.equals("\n")){
								xmlRsp.setContentId(contentId);
							}
						}
						
					}
					else if(tagType == XmlPullParser.END_TAG)
					{
						// After an end tag, currentTag names no element, so text before the
						// next start tag is not routed to any field.
						currentTag = "";
					}
					
					// nextToken, unlike next, also reports comments, processing instructions and
					// whitespace outside the root; those match no branch and are skipped.
					eventType = parser.nextToken();
				}
			}
			else
			{
				// This exception is caught below and rethrown wrapped in a second
				// RuntimeException.
				throw new RuntimeException();
			}
			return xmlRsp;
		}
		catch (Exception e)
		{
			// Prints the trace, then rethrows unchecked, so XmlPullParserException and IOException
			// also reach callers as RuntimeException.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
