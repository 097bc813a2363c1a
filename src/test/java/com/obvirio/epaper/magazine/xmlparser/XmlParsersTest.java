/*
 * Feeds fixed UTF-8 XML strings to the page, response and rsp parsers and checks the object trees
 * they return. Each document gets a new parser, so no parser state is shared between parses. The
 * page and response tests also cover failure. A non-zero page result only clears isResponse, while
 * broken markup or a non-numeric response result must raise ParserException.
 */
package com.obvirio.epaper.magazine.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponseItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlRsp;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The three answer forms the server sends: page, response and rsp. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmlParsersTest {

	/**
	 * UTF-8 matches the encoding the longer documents declare; the short failure documents carry
	 * no prologue.
	 */
	private static InputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void pageParserBuildsTheTreeAndReadsResult() throws Exception {
		// One block holding one item, whose text and img children keep document order: index 0 is
		// the text, index 1 the image.
		XmlPage page = new PageTypeXmlParser().parse(xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<page result=\"0\" lastmodify=\"7\"><block type=\"20\" num=\"1\" memlevel=\"3\">"
				+ "<item id=\"11\" title=\"头条\" href=\"http://h/a.do\" subtitle=\"副\">"
				+ "<text name=\"简介\" value=\"说明\"/><img src=\"http://h/c.png\"/></item>"
				+ "</block></page>"));
		assertTrue(page.isResponse());
		assertEquals("7", page.getLastModify());
		XmlBlock block = (XmlBlock) page.getElements().get(0);
		// The type and memlevel attributes come back as ints, while the item id stays a string.
		assertEquals(20, block.getBlockType());
		assertEquals(3, block.getMemlevel());
		XmlItem item = (XmlItem) block.getElements().get(0);
		assertEquals("11", item.getId());
		assertEquals("头条", item.getTitle());
		assertEquals("http://h/a.do", item.getHref());
		XmlText text = (XmlText) item.getElements().get(0);
		assertEquals("简介", text.getName());
		assertEquals("说明", text.getText());
		assertEquals("http://h/c.png", ((XmlImage) item.getElements().get(1)).getSrc());

		// any result other than 0 marks the page as failed
		assertFalse(new PageTypeXmlParser().parse(xml("<page result=\"1\" show_info=\"失败\"/>")).isResponse());
		try {
			// The page tag closes while block is still open, so parsing must throw instead of
			// returning a partial tree.
			new PageTypeXmlParser().parse(xml("<page><block></page>"));
			fail("broken document accepted");
		} catch (ParserException expected) {
		}
	}

	@Test
	public void responseParserReadsStartTagAttributes() throws Exception {
		XmlResponse res = new ResponseTypeXmlParser().parse(xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<response result=\"0\" user_id=\"u1\" down_url=\"http://h/d\">"
				+ "<item title=\"新版\" href=\"http://h/apk\" updateType=\"1\"/><free value=\"1\"/></response>"));
		// result becomes an int response code, user_id and down_url map to uid and downUrl, and
		// the free element with value 1 sets the free-time flag.
		assertEquals(0, res.getResponse_code());
		assertEquals("u1", res.getUid());
		assertEquals("http://h/d", res.getDownUrl());
		assertTrue(res.isInFreeTime());
		XmlResponseItem item = (XmlResponseItem) res.getElements().get(0);
		assertEquals("新版", item.getTitle());
		assertEquals(1, item.getUpdateType());

		// A non-zero numeric result is returned as the code, not thrown.
		assertEquals(201, new ResponseTypeXmlParser().parse(xml("<response result=\"201\"/>")).getResponse_code());
		try {
			new ResponseTypeXmlParser().parse(xml("<response result=\"err\"/>"));
			fail("non-numeric result accepted");
		} catch (ParserException expected) {
			// the failure the callers handle, as for a broken page
		}
	}

	@Test
	public void rspParserReadsElementTexts() {
		XmlRsp rsp = new RspTypeXmlParser().parse(xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<rsp><code>000000</code><info>成功</info><durl1>http://h/s.mp3</durl1></rsp>"));
		// Compared as a string, so the leading zeros survive.
		assertEquals("000000", rsp.getCode());
		assertEquals("成功", rsp.getInfo());
		assertEquals("http://h/s.mp3", rsp.getDurl1());
	}
}
