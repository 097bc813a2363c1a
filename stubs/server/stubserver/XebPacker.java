/*
 * Packs an issue in two passes. First, pack turns the OPF, cover, content table, pages and
 * remaining images into Rec entries: LZO-compressed text or size-prefixed image frames. It then
 * lays them back to back from byte 37, so every offset and the table offset are known before
 * anything is written. A PacketCipher session opened on a header holding file size, table offset
 * and record count transforms each payload in place before output, and startStream with the key
 * transforms each 20-byte table entry. imageId keeps page image references in step with record
 * ids: with three pages, images.get(1) becomes record 7.
 */
package stubserver;

import com.cipher.session.PacketCipher;
import com.norronex.xeb.model.XebHeader;
import com.norronex.xeb.model.XebRecord;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.anarres.lzo.LzoCompressor1x_1;
import org.anarres.lzo.lzo_uintp;

/**
 * Writes a .xeb issue in the layout XebReader reads: a 37-byte header (file size first), the
 * record payloads, the 16-byte session key and 2-byte IV, then the record table (20 bytes per
 * record), all through PacketCipher. Records, by id:
 * 1 OPF (kind 4: title, identifier, date, description), 2 cover (kind 5, images.get(0)),
 * 3 content table (kind 6), 4.. one page per pagesHtml entry (kind 0, GBK, LZO),
 * then images.get(1..) (kind 20). Cover, table and pages are flippable (active), OPF and images not.
 * Pages are XHTML (well-formed XML); "{img:k}" in a page becomes
 * {@code <img block_id="N" src="N" width="W" height="H"/>} for images.get(k) (0 = the cover).
 * Images are PNG or JPEG bytes. The key and IV come from the id and title, so packing the same
 * issue twice gives the same bytes.
 */
public final class XebPacker {

    private static final Charset GBK = Charset.forName("GBK");
    private static final Pattern IMG = Pattern.compile("\\{img:(\\d+)\\}");

    private XebPacker() {
    }

    /** Pages titled "第1页", "第2页"..., dated 2014-01-01, no description. */
    public static byte[] pack(String title, String id, List<String> pagesHtml, List<byte[]> images) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pagesHtml.size(); i++) {
            titles.add("第" + (i + 1) + "页");
        }
        return pack(title, id, "2014-01-01", "", titles, pagesHtml, images);
    }

    public static byte[] pack(String title, String id, String date, String description,
            List<String> pageTitles, List<String> pagesHtml, List<byte[]> images) {
        int pages = pagesHtml.size();
        List<Rec> recs = new ArrayList<Rec>();

        String opf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata>"
                + "<dc:Title>" + esc(title) + "</dc:Title>"
                + "<dc:identifier>" + esc(id) + "</dc:identifier>"
                + "<dc:Date>" + esc(date) + "</dc:Date>"
                + "<dc:Description>" + esc(description) + "</dc:Description>"
                + "</metadata></package>";
        recs.add(Rec.compressed(4, false, opf.getBytes(StandardCharsets.UTF_8)));
        recs.add(Rec.frame(5, true, images.get(0)));

        StringBuilder toc = new StringBuilder("<html><body>");
        List<String> pageBodies = new ArrayList<String>();
        for (int i = 0; i < pages; i++) {
            String html = pagesHtml.get(i);
            int indexImage = -1;
            Matcher m = IMG.matcher(html);
            StringBuffer page = new StringBuffer();
            while (m.find()) {
                int k = Integer.parseInt(m.group(1));
                int blockId = imageId(k, pages);
                if (indexImage < 0) {
                    indexImage = blockId;
                }
                int[] size = size(images.get(k));
                m.appendReplacement(page, "<img block_id=\"" + blockId + "\" src=\"" + blockId
                        + "\" width=\"" + size[0] + "\" height=\"" + size[1] + "\"/>");
            }
            m.appendTail(page);
            String body = page.toString();
            if (!body.startsWith("<html")) {
                body = "<html><body>" + body + "</body></html>";
            }
            pageBodies.add(body);
            String pageTitle = esc(pageTitles.get(i));
            toc.append("<h3><img block_id=\"").append(indexImage < 0 ? 2 : indexImage)
                    .append("\"/><a title=\"").append(pageTitle).append("\" block_id=\"")
                    .append(4 + i).append("\"><span>").append(pageTitle)
                    .append("</span></a></h3>");
        }
        toc.append("</body></html>");
        recs.add(Rec.compressed(6, true, toc.toString().getBytes(GBK)));
        for (String body : pageBodies) {
            recs.add(Rec.compressed(0, true, body.getBytes(GBK)));
        }
        for (int k = 1; k < images.size(); k++) {
            recs.add(Rec.frame(20, false, images.get(k)));
        }

        // Layout: header, payloads, key and IV, table.
        int offset = 37;
        for (Rec r : recs) {
            r.offset = offset;
            offset += r.stored.length;
        }
        int tableOffset = offset + 18;
        int fileSize = tableOffset + 20 * recs.size();

        byte[] digest = sha256(id + "\n" + title);
        byte[] key = Arrays.copyOfRange(digest, 0, 16);
        byte[] iv = Arrays.copyOfRange(digest, 16, 18);

        XebHeader header = new XebHeader();
        header.setFileSize(fileSize);
        header.setTableOffset(tableOffset);
        header.setRecordCount(recs.size());
        PacketCipher cipher = new PacketCipher();
        cipher.initSession(header, key, iv);

        ByteArrayOutputStream out = new ByteArrayOutputStream(fileSize);
        byte[] head = new byte[37];
        putInt(head, 0, fileSize);
        System.arraycopy("XEBJ".getBytes(StandardCharsets.US_ASCII), 0, head, 4, 4);
        byte[] name = id.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, head, 9, Math.min(5, name.length));
        putShort(head, 23, 1);
        putInt(head, 25, tableOffset);
        putInt(head, 33, recs.size());
        out.write(head, 0, head.length);

        byte[] table = new byte[20 * recs.size()];
        for (int i = 0; i < recs.size(); i++) {
            Rec r = recs.get(i);
            XebRecord record = new XebRecord();
            record.setId(i + 1);
            record.setKind(r.kind);
            record.setOffset(r.offset);
            if (r.kind == 5 || r.kind == 20) {
                cipher.decryptFrame(record, r.stored);
            } else {
                cipher.encryptPayload(record, r.stored, r.stored.length);
            }
            out.write(r.stored, 0, r.stored.length);

            int e = 20 * i;
            putShort(table, e, i + 1);
            table[e + 2] = (byte) r.kind;
            table[e + 3] = (byte) (r.active ? 1 : 0);
            putInt(table, e + 6, r.offset);
            putInt(table, e + 10, r.stored.length);
            putInt(table, e + 14, r.count);
        }
        out.write(key, 0, 16);
        out.write(iv, 0, 2);
        for (int i = 0; i < recs.size(); i++) {
            byte[] entry = Arrays.copyOfRange(table, 20 * i, 20 * i + 20);
            cipher.startStream(entry, key);
            out.write(entry, 0, 20);
        }
        return out.toByteArray();
    }

    private static int imageId(int k, int pages) {
        return k == 0 ? 2 : 3 + pages + k;
    }

    private static final class Rec {
        int kind;
        boolean active;
        byte[] stored;
        int count;
        int offset;

        /** LZO-compressed payload; count is the decompressed length. */
        static Rec compressed(int kind, boolean active, byte[] raw) {
            Rec r = new Rec();
            r.kind = kind;
            r.active = active;
            byte[] dst = new byte[raw.length + raw.length / 16 + 64 + 3];
            lzo_uintp len = new lzo_uintp(dst.length);
            new LzoCompressor1x_1().compress(raw, 0, raw.length, dst, 0, len);
            r.stored = Arrays.copyOf(dst, len.value);
            r.count = raw.length;
            return r;
        }

        /** Image frame: width, height, format 0 (u16 each), then the image file. */
        static Rec frame(int kind, boolean active, byte[] image) {
            Rec r = new Rec();
            r.kind = kind;
            r.active = active;
            int[] size = size(image);
            r.stored = new byte[6 + image.length];
            putShort(r.stored, 0, size[0]);
            putShort(r.stored, 2, size[1]);
            System.arraycopy(image, 0, r.stored, 6, image.length);
            r.count = r.stored.length;
            return r;
        }
    }

    private static int[] size(byte[] image) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
            if (img != null) {
                return new int[] {img.getWidth(), img.getHeight()};
            }
        } catch (Exception e) {
            // not an image ImageIO reads: no size
        }
        return new int[] {0, 0};
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putShort(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >>> 8);
    }

    private static void putInt(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >>> 8);
        b[offset + 2] = (byte) (value >>> 16);
        b[offset + 3] = (byte) (value >>> 24);
    }
}
