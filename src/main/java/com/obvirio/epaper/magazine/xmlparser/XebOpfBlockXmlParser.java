/*
 * Reads an XML stream into one XebOpfBlock, storing the text of fifteen dc:-prefixed elements,
 * matched by name regardless of case, in the fields of the same name, and turning dc:Type into an
 * integer file type. A start tag records the element name and empties the instance field mText.
 * Each text, CDATA or entity event appends to mText and passes the joined text through getText
 * into the chosen setter, and an end tag clears the name. Because mText lives on the instance, one
 * parser object should run only one parse at a time.
 */
package com.obvirio.epaper.magazine.xmlparser;

import com.obvirio.epaper.magazine.xmlparser.data.XebOpfBlock;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XebOpfBlockXmlParser extends XmlParser
{

	/**
	 * Prefixed names, in the form getName reports them when the parser is not namespace-aware,
	 * which is the factory's default.
	 */
	private final String TAG_TITLE = "dc:Title";
	private final String TAG_CREATOR = "dc:Creator";
	private final String TAG_SUBJECT = "dc:Subject";
	private final String TAG_DESCRIPTION = "dc:Description";
	private final String TAG_PUBLISHER = "dc:Publisher";
	private final String TAG_CONTRIBUTOR = "dc:Contributor";
	private final String TAG_DATE = "dc:Date";
	private final String TAG_TYPE = "dc:Type";
	private final String TAG_FORMAT = "dc:Format";
	private final String TAG_IDENTIFIER = "dc:identifier";
	private final String TAG_SOURCE = "dc:Source";
	private final String TAG_LANGUAGE = "dc:Language";
	private final String TAG_RELATION = "dc:Relation";
	private final String TAG_COVERAGE = "dc:Coverage";
	private final String TAG_RIGHTS = "dc:Rights";
	
	
	
	
	// The text of the current element, joined from the pieces nextToken reports.
	private final StringBuilder mText = new StringBuilder();

	/**
	 * Returns the element's text so far, or "" when the text is exactly a single newline.
	 */
	private String getText(XmlPullParser parser){
		// Only text equal to a single newline is blanked; "\n\n" or " \n" come back as written.
		String text = mText.toString();
		if(text.equals("\n")){
		}else{
			return text;
		}		
		return "";		
	}
	
	/**
	 * A null stream throws here, before the try, so that exception is not wrapped. Parser and I/O
	 * failures come out wrapped in a RuntimeException.
	 */
	public XebOpfBlock parse(InputStream is)
	{
		if(is == null)
			throw new RuntimeException();
		
		try
		{
			XebOpfBlock xebOpfBlock = null;
			String currentTag = "";
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, null);			
			
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				int tagType = eventType;
				if(tagType == XmlPullParser.START_TAG)
				{
					currentTag = parser.getName();
					mText.setLength(0);
				}
				else if (tagType == XmlPullParser.START_DOCUMENT)
				{
					// The first event after setInput is START_DOCUMENT, so the result object
					// exists before any text is routed.
					xebOpfBlock = new XebOpfBlock();
				}
				else if (tagType == XmlPullParser.TEXT || tagType == XmlPullParser.CDSECT
						|| tagType == XmlPullParser.ENTITY_REF)
				{
					// Each piece resends the whole joined text, so a setter called several times
					// for one element ends with the full value: "A", "A&", then "A&B" for
					// "A&amp;B".
					mText.append(textPiece(parser));
					if (currentTag.equalsIgnoreCase(TAG_CONTRIBUTOR))
						xebOpfBlock.setContributor(getText(parser));
					else if (currentTag.equalsIgnoreCase(TAG_COVERAGE))
						xebOpfBlock.setCoverage(getText(parser));
					else if (currentTag.equalsIgnoreCase(TAG_CREATOR))
						xebOpfBlock.setCreator(getText(parser));
					else if (currentTag.equalsIgnoreCase(TAG_DATE))
						xebOpfBlock.setDate(getText(parser));
					else if (currentTag.equalsIgnoreCase(TAG_DESCRIPTION))
						xebOpfBlock.setDescription(getText(parser));
					else if (currentTag.equalsIgnoreCase(TAG_FORMAT))
						xebOpfBlock.setFormat(getText(parser));
					else if (currentTag.equalsIgnoreCase(TAG_IDENTIFIER))
						xebOpfBlock.setIdentifier(getText(parser));
					else if (currentTag.equalsIgnoreCase(TAG_LANGUAGE))
						xebOpfBlock.setLanguage(getText(parser));
					else if (currentTag.equalsIgnoreCase(TAG_PUBLISHER))
						xebOpfBlock.setPublisher(getText(parser));
					else if (currentTag.equalsIgnoreCase(TAG_RELATION))
						xebOpfBlock.setRelation(getText(parser));
					else if (currentTag.equalsIgnoreCase(TAG_RIGHTS))
						xebOpfBlock.setRights(getText(parser));
					else if (currentTag.equalsIgnoreCase(TAG_SOURCE))
						xebOpfBlock.setSource(getText(parser));
					else if (currentTag.equalsIgnoreCase(TAG_SUBJECT))
						xebOpfBlock.setSubject(getText(parser));
					else if (currentTag.equalsIgnoreCase(TAG_TITLE))
						xebOpfBlock.setTitle(getText(parser));			
					else if (currentTag.equalsIgnoreCase(TAG_TYPE))
					{
						// falls back to 1 when the type text is not a number
						int fileType = 1;
						try
						{
							// Text with surrounding whitespace such as " 3 ", or a number too
							// large for an int, makes parseInt throw and keeps 1. If the text
							// arrives in pieces, each piece sets a value and the last one wins.
							fileType = Integer.parseInt(getText(parser));
						}
						catch (Exception e)
						{}
						xebOpfBlock.setFileType(fileType);
					}
				}
				else if (tagType == XmlPullParser.END_TAG)
				{
					// Cleared at the end tag, so whitespace after the closing tag is ignored.
					currentTag = "";
				}
				
				eventType = parser.nextToken();
			}
			
			return xebOpfBlock;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}			
	}
}
