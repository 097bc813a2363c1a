/*
 * Packs a small issue with the test packer into a temporary file, then reads it back through the
 * two parser entry points the readers use. It checks that the cover bytes, the contents entries,
 * the page text, the image blocks and block-to-block navigation all come back intact. The first
 * test follows one XebParser from init, through block loads, to close. The second builds files one
 * byte short and one byte long and expects the reader's end check to refuse both. Two helpers,
 * shared by both tests, make the PNG bytes and the temporary files.
 */
package com.obvirio.epaper.magazine.xeb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norronex.xeb.model.CompressedRecord;
import com.norronex.xeb.model.IntegerRecord;
import com.norronex.xeb.model.XebRecord;
import com.norronex.xeb.parser.FileDataSource;
import com.norronex.xeb.parser.XebReader;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.html.DefaultHtmlFetcherImpl;
import com.obvirio.epaper.magazine.html.XebNaviNode;
import com.obvirio.epaper.xeb.XebUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.XebPacker;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XebParserTest {

    /**
     * Encodes a blank RGB image of the given size as PNG, so each image block has exact bytes to
     * compare; different sizes give different arrays.
     */
    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static File write(byte[] bytes) throws Exception {
        File f = File.createTempFile("issue", ".xeb");
        // The file is removed when the JVM exits, so repeated runs leave no issue files behind.
        f.deleteOnExit();
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void packedIssueReadsBackThroughParser() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        byte[] cover = png(30, 40);
        byte[] photo = png(20, 10);
        File file = write(XebPacker.pack("刊名", "77",
                Arrays.asList("<p>第一页正文</p>", "<p>second</p>{img:1}"), Arrays.asList(cover, photo)));
        Magazine magazine = new Magazine();
        magazine.setId("77");
        magazine.setvType("0");
        magazine.setFilePath(file.getAbsolutePath());

        // The paper reader's path: cover, contents, pages (cached as UTF-8 html), page images.
        XebParser parser = new XebParser(ctx, magazine);
        parser.init();
        // The cover comes back as an IntegerRecord whose image bytes must equal, byte for byte,
        // the PNG handed to pack.
        IntegerRecord coverData = (IntegerRecord) parser.loadBlockData(parser.loadCoverBlockInfo());
        assertArrayEquals(cover, coverData.getImageBytes());

        CompressedRecord toc = (CompressedRecord) parser.loadBlockData(parser.loadContentTableBlockInfo());
        DefaultHtmlFetcherImpl fetcher = new DefaultHtmlFetcherImpl();
        // The contents block is decoded as GBK here, while page text is cached as UTF-8 html.
        fetcher.init(toc.getData(), "GBK");
        List nodes = fetcher.fetch();
        assertEquals(2, nodes.size());
        XebNaviNode first = (XebNaviNode) nodes.get(0);
        assertEquals("第1页", first.getSpanText());

        XebRecord page = parser.getBlockInfo(first.getBlockId());
        // The page is cached before getHtmlText reads it, following the reader's order.
        parser.saveCacheBlock(page, false);
        String html = XebUtil.getHtmlText(ctx, page, magazine);
        assertTrue(html, html.contains("第一页正文"));

        // The block after the first page is the second page, the same block the second contents
        // entry points to.
        XebRecord second = parser.getNextBlock(page);
        assertEquals(((XebNaviNode) nodes.get(1)).getBlockId(), second.getId());
        String secondHtml = new String(((CompressedRecord) parser.loadBlockData(second)).getData(), "GBK");
        // The greedy leading .* makes the group capture the last block_id attribute, e.g. img
        // block_id="5" gives "5"; with no match replaceAll returns the whole string and parseInt
        // throws.
        int imageId = Integer.parseInt(secondHtml.replaceAll("(?s).*block_id=\"(\\d+)\".*", "$1"));
        assertArrayEquals(photo, ((IntegerRecord) parser.loadBlockData(parser.getBlockInfo(imageId))).getData());
        assertNull("an image block has no text", parser.getTextBlock(imageId));
        // The second page is the last page block, so there is no next one.
        assertNull(parser.getNextBlock(second));
        // Stepping back from the first page lands on the contents block.
        assertEquals(parser.loadContentTableBlockInfo().getId(), parser.getPreviousBlock(page).getId());
        parser.close();

        // The picture reader's path: every block of the book, cover and contents among them.
        XebParser pictures = new XebParserImpl();
        // Six ids in file order, so cover and contents count as blocks here too.
        pictures.init(file.getAbsolutePath(), null, false);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), pictures.getBookInfo().getBlockIds());
    }

    @Test
    public void headerSizeMustMatchFileLength() throws Exception {
        byte[] issue = XebPacker.pack("刊名", "78", Arrays.asList("<p>x</p>"), Arrays.asList(png(8, 8)));
        assertTrue(atEnd(write(issue)));
        // As the shelf import validates: a cut download or a file with extra bytes is refused.
        assertFalse(atEnd(write(Arrays.copyOf(issue, issue.length - 1))));
        assertFalse(atEnd(write(Arrays.copyOf(issue, issue.length + 1))));
    }

    /** As MagazineShelfManager.validateXebFile: any exception counts as invalid. */
    private static boolean atEnd(File f) {
        // The reader is bound to a file source by path; isAtEnd is the check that must fail when
        // the file length differs from the packed size.
        XebReader reader = new XebReader();
        FileDataSource source = new FileDataSource();
        source.setPath(f.getAbsolutePath());
        reader.setSource(source);
        try {
            return reader.isAtEnd();
        } catch (Exception e) {
            return false;
        }
    }
}
