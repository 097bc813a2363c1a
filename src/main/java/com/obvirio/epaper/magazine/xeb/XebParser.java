/*
 * Opens a XEB book file, keeps its record table in memory, and writes records into a cache
 * directory as files named by record id. init, or init with a path, must run first, because it
 * creates the XebReader and the block list that every lookup, navigation and load method reads.
 * Lookups scan that list by id or type. Navigation either scans the list by id or moves the
 * reader's own cursor. saveCacheBlock decodes a record and writes a CompressedRecord as filtered
 * UTF-8 HTML, along with the records that HTML refers to, and an IntegerRecord as raw bytes; close
 * deletes the cache.
 */
package com.obvirio.epaper.magazine.xeb;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.norronex.xeb.model.CompressedRecord;
import com.norronex.xeb.model.IntegerRecord;
import com.norronex.xeb.model.RecordDecoder;
import com.norronex.xeb.model.XebBookInfo;
import com.norronex.xeb.model.XebRecord;
import com.norronex.xeb.parser.DataSource;
import com.norronex.xeb.parser.FileDataSource;
import com.norronex.xeb.parser.IXebParser;
import com.norronex.xeb.parser.XebReader;
import com.norronex.xeb.util.ObjectList;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.html.DefaultHtmlFilter;
import com.obvirio.epaper.magazine.html.HtmlFilter;
import com.obvirio.epaper.magazine.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XebParser {

    /**
     * HTML inside XEB records is decoded with this charset, while cached files are written in
     * CACHE_HTML_ENCODING.
     */
    private static final String XEB_HTML_ENCODING = "GBK";
    public static final String CACHE_HTML_ENCODING = "UTF-8";

    private Context mContext;
    /**
     * Null for a parser made by the protected constructor; close and saveCacheBlock check for
     * that.
     */
    private Magazine magzine;
    /**
     * When set by buildCachePath, or derived in init(String, String, boolean), it ends with a
     * separator, so saveCacheBlock names a block file by appending the block id to it.
     */
    private String mCachePath;
    /**
     * Screen size in density-independent units minus 42; both dimensions go to the HTML filter.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private String mFilePath;
    /**
     * Created by init(); every decode and the cursor used by nextBlockInfo and previousBlockInfo
     * go through it.
     */
    private IXebParser mIXebParser;
    /**
     * The record table, copied by init() in table order; lookups by id scan it from the start and
     * stop at the first match.
     */
    private List blocks;

    /**
     * Builds and creates the cache directory from the magazine id but doesn't open the file;
     * init() must be called before any lookup or load.
     */
    public XebParser(Context context, Magazine magazine) {
        mContext = context;
        magzine = magazine;
        mFilePath = magzine.getFilePath();

        buildCachePath();
        final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        final float density = dm.density;

        // Pixels are divided by density and truncated before 42 is taken off: 1080 pixels at
        // density 2.75 give 392.7, then 392, then 350.
        mScreenWidth = (int) (dm.widthPixels / density) - 42;
        mScreenHeight = (int) (dm.heightPixels / density) - 42;
    }

    /**
     * For a parser opened by path (init(String, String, boolean)), with no context or magazine:
     * the screen size comes from the system resources.
     */
    protected XebParser() {
        final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        final float density = dm.density;
        mScreenWidth = (int) (dm.widthPixels / density) - 42;
        mScreenHeight = (int) (dm.heightPixels / density) - 42;
    }

    /**
     * The cache directory is the app's files directory plus the magazine id as a subdirectory;
     * with a null or empty id it is the files directory itself.
     */
    private void buildCachePath() {
        File rootCache = mContext.getFilesDir();
        StringBuilder sb = new StringBuilder();
        sb.append(rootCache.getAbsolutePath());
        sb.append(File.separatorChar);
        String path = magzine.getId();
        if (!TextUtils.isEmpty(path)) {
            sb.append(path);
            sb.append(File.separatorChar);
        }

        File cache = new File(sb.toString());
        if (!cache.exists()) {
            cache.mkdirs();
        }
        mCachePath = sb.toString();
    }

    /**
     * Deletes each entry in the cache directory, then the directory itself, unless a magazine with
     * an empty id put the cache in the shared files directory. File.delete on a
     * directory succeeds only once the directory is empty.
     */
    public void close() {
        if (!TextUtils.isEmpty(mCachePath) && (magzine == null || !TextUtils.isEmpty(magzine.getId()))) {
            File cacheDir = new File(mCachePath);
            if (cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                for (File f : files) {
                    f.delete();
                }
                cacheDir.delete();
            }
        }
    }

    /**
     * The loop's update clause resets block to null after each record that doesn't match, and
     * break skips that reset, so a missing id returns null; ids of zero or less return null at
     * once.
     */
    public XebRecord getBlockInfo(int nBlock) {
        if (nBlock <= 0) {
            return null;
        }
        XebRecord block = null;
        if (blocks != null) {
            for (Iterator iter = blocks.iterator(); iter.hasNext(); block = null) {
                block = (XebRecord) iter.next();
                if (block.getId() == nBlock) {
                    break;
                }
            }
        }
        return block;
    }

    public String getCachePath() {
        return mCachePath;
    }

    /**
     * Scans in list order for the first visible record with a larger index; null if there is none.
     */
    public XebRecord getNextBlock(XebRecord xeb) {
        XebRecord maxXebRecord = null;
        for (int i = 0; i < blocks.size(); i++) {
            maxXebRecord = (XebRecord) blocks.get(i);
            if (maxXebRecord.getId() <= xeb.getId() || !maxXebRecord.isValid()) { maxXebRecord = null; continue; }
            break;
        }
        return maxXebRecord;
    }

    /**
     * Scans backwards for the first visible record with a smaller index; null if there is none.
     */
    public XebRecord getPreviousBlock(XebRecord xeb) {
        XebRecord maxXebRecord = null;
        for (int i = blocks.size() - 1; i >= 0; i--) {
            maxXebRecord = (XebRecord) blocks.get(i);
            if (maxXebRecord.getId() >= xeb.getId() || !maxXebRecord.isValid()) { maxXebRecord = null; continue; }
            break;
        }
        return maxXebRecord;
    }

    /**
     * Decodes the block with this id and returns its GBK text, with no filtering or caching. When
     * no id matches, b stays null and is still passed to decodeRecord; any exception there, a
     * record that isn't compressed, or a failed charset conversion all give null.
     */
    public String getTextBlock(int block) {
        if (block > 0) {
            String convertedString = null;
            if (blocks != null) {
                Iterator iter = blocks.iterator();
                XebRecord b = null;
                while (iter.hasNext()) {
                    b = (XebRecord) iter.next();
                    if (b.getId() == block) {
                        break;
                    }
                    b = null;
                }
                RecordDecoder rd = null;
                try {
                    rd = mIXebParser.decodeRecord(b);
                } catch (Exception exp) {
                    rd = null;
                }

                if (rd instanceof CompressedRecord) {
                    CompressedRecord cr = (CompressedRecord) rd;
                    byte[] data = cr.getData();
                    try {

                        convertedString = new String(data, XEB_HTML_ENCODING);
                    } catch (Exception exp) {
                    }
                }
            }
            return convertedString;
        }
        return null;
    }

    /**
     * Opens mFilePath through a new XebReader and copies the record table into blocks; calling it
     * again replaces both.
     */
    public void init() throws IOException {
        mIXebParser = new XebReader();
        DataSource dataSource = new FileDataSource();
        dataSource.setPath(mFilePath);
        mIXebParser.setSource(dataSource);
        ObjectList ol = mIXebParser.getTable();

        blocks = new ArrayList();
        for (int i = 0; i < ol.size; i++) {
            XebRecord xr = (XebRecord) ol.getItem(i);
            blocks.add(xr);
        }
    }

    /**
     * Opens the file at filePath, as init() does, for a parser made without a magazine. Blocks are
     * cached under cachePath, or, when it is null, in a directory beside the file named like it
     * without its extension. A file that can't be read leaves no blocks. The picture reader passes
     * false for thumb, as its own saveCacheBlock calls do; no caller passes true.
     */
    public void init(String filePath, String cachePath, boolean thumb) {
        mFilePath = filePath;
        if (cachePath == null) {
            int dot = filePath.lastIndexOf('.');
            // For "/sd/a.xeb" the cache is "/sd/a/". When there is no dot, or the last dot comes
            // before the last separator, as in "/sd/v1.0/a", "_cache" is appended instead, giving
            // "/sd/v1.0/a_cache/".
            cachePath = (dot > filePath.lastIndexOf(File.separatorChar) ? filePath.substring(0, dot) : filePath + "_cache")
                    + File.separatorChar;
        }
        new File(cachePath).mkdirs();
        mCachePath = cachePath;
        try {
            init();
        } catch (Exception e) {
            Log.w("Can not open the xeb file " + filePath);
            blocks = new ArrayList();
        }
    }

    /**
     * The ids of all blocks, in table order.
     */
    public XebBookInfo getBookInfo() {
        List ids = new ArrayList();
        if (blocks != null) {
            for (Iterator iter = blocks.iterator(); iter.hasNext(); ) {
                ids.add(Integer.valueOf(((XebRecord) iter.next()).getId()));
            }
        }
        return new XebBookInfo(ids);
    }

    /**
     * Finds the block by id and caches it; when no id matches, null reaches saveCacheBlock, which
     * does nothing for null.
     */
    public void load(int block, boolean isThumb) throws IOException {
        if (block <= 0) {
            return;
        }

        XebRecord b = null;
        Iterator iter = blocks.iterator();
        while (iter.hasNext()) {
            b = (XebRecord) iter.next();
            if (b.getId() == block) {
                break;
            }
            b = null;
        }
        load(b, isThumb);
    }

    public void load(XebRecord block, boolean isThumb) throws IOException {
        saveCacheBlock(block, isThumb);
    }

    /**
     * Decodes without caching; a null block or a decode exception gives null, and the exception's
     * stack trace is printed.
     */
    public RecordDecoder loadBlockData(XebRecord block) {
        RecordDecoder rd = null;
        if (block != null) {
            try {
                rd = mIXebParser.decodeRecord(block);
            } catch (Exception e) {
                e.printStackTrace();
                rd = null;
            }
        }
        return rd;
    }

    /**
     * The first record of type 6 in table order, or null; as in getBlockInfo, the update clause
     * clears block after each miss.
     */
    public XebRecord loadContentTableBlockInfo() {
        XebRecord block = null;
        if (blocks != null) {
            for (Iterator iter = blocks.iterator(); iter.hasNext(); block = null) {
                block = (XebRecord) iter.next();
                if (block.getType() == 6) {
                    break;
                }
            }
        }
        return block;
    }

    /**
     * The first record of type 5 in table order, or null, found the same way.
     */
    public XebRecord loadCoverBlockInfo() {
        XebRecord block = null;
        if (blocks != null) {
            for (Iterator iter = blocks.iterator(); iter.hasNext(); block = null) {
                block = (XebRecord) iter.next();
                if (block.getType() == 5) {
                    break;
                }
            }
        }

        return block;
    }

    /**
     * Moves the reader's own cursor, which is separate from blocks, past invalid records until it
     * reaches a valid one or null; it returns null when init has not run.
     */
    public XebRecord nextBlockInfo() {
        XebRecord block = null;

        do {
            if (mIXebParser == null || blocks == null) {
                break;
            }

            block = mIXebParser.nextRecord();
            if (block == null) {
                break;
            }
            if (!block.isValid()) {
                continue;
            } else {
                break;
            }
        } while (true);

        return block;
    }

    /**
     * Caches the last valid record in list order with a smaller id and the first valid record with
     * a larger id, each only if its type is 0. With ids 1, 2 and 3 all valid and block 2, the
     * backward scan stops at 1 and the forward scan at 3.
     */
    public void preLoad(XebRecord block, boolean isThumb) throws IOException {
        if (block == null) {
            return;
        }

        XebRecord previous = null;
        for (int i = blocks.size() - 1; i >= 0; i--) {
            previous = (XebRecord) blocks.get(i);
            if (previous.getId() < block.getId() && previous.isValid()) {
                break;
            }
            previous = null;
        }
        if (previous != null) {
            if (previous.getType() == 0 && previous.isValid()) {
                saveCacheBlock(previous, isThumb);
            }
        }

        XebRecord next = null;
        for (int i = 0; i < blocks.size(); i++) {
            next = (XebRecord) blocks.get(i);
            if (next.getId() > block.getId() && next.isValid()) {
                break;
            }
            next = null;
        }
        if (next != null) {
            if (next.getType() == 0 && next.isValid()) {
                saveCacheBlock(next, isThumb);
            }
        }
    }

    /**
     * Works like nextBlockInfo but moves the reader's cursor backward.
     */
    public XebRecord previousBlockInfo() {
        XebRecord block = null;

        do {
            if (mIXebParser == null || blocks == null) {
                break;
            }

            block = mIXebParser.previousRecord();
            if (block == null) {
                break;
            }
            if (!block.isValid()) {
                continue;
            } else {
                break;
            }
        } while (true);

        return block;
    }

    /**
     * Writes one block to a file named by its id under mCachePath, first caching every positive
     * resource id that the filter reports, so a page and the records it refers to end up in the
     * same directory.
     */
    public void saveCacheBlock(XebRecord block, boolean isThumb)
            throws IOException {
        if (block != null) {
            RecordDecoder rd = mIXebParser.decodeRecord(block);
            File cacheDir = new File(mCachePath + block.getId());
            // an already cached block is only rewritten when isThumb is false
            if (cacheDir.exists() && isThumb) {
                return;
            }
            if (rd instanceof CompressedRecord) {
                CompressedRecord cr = (CompressedRecord) rd;
                byte[] data = cr.getData();
                String html = new String(data, XEB_HTML_ENCODING);

                String encodedHtml = html;

                if (isThumb == false && !isThumb && !TextUtils.isEmpty("")) {
                    encodedHtml = encodedHtml.replace("<html>", "");
                }

                HtmlFilter filter = new DefaultHtmlFilter();
                filter.init(encodedHtml, "file://" + mCachePath, mScreenWidth, mScreenHeight);

                encodedHtml = filter.filter();
                // For a magazine whose vType isn't "0", only the first "<img" is renamed to
                // "<fimg"; with no magazine nothing is renamed.
                if (magzine != null && !magzine.getvType().equals("0")) {
                    encodedHtml = encodedHtml.replaceFirst("<img", "<fimg");
                }

                // Each resource id is cached with the same isThumb before this page is written; an
                // id that matches no record gives a null record, which saveCacheBlock ignores.
                for (Iterator iter = filter.getResources().iterator(); iter
                        .hasNext(); ) {
                    int nn = ((Integer) iter.next()).intValue();
                    if (nn > 0) {
                        saveCacheBlock(getBlockInfo(nn), isThumb);
                    }
                }

                // createNewFile leaves an existing file in place, and the stream then truncates
                // it, so a rewrite replaces the whole file.
                cacheDir.createNewFile();
                if (!cacheDir.canWrite()) {
                    Log.w("Can not save the html file to the cache");
                } else {
                    FileOutputStream fos = new FileOutputStream(cacheDir);
                    fos.write(encodedHtml.getBytes(CACHE_HTML_ENCODING));
                    fos.flush();
                    fos.close();
                }


                return;
            }
            // An IntegerRecord is stored as its raw bytes without filtering; any other decoder
            // type writes nothing.
            if (rd instanceof IntegerRecord) {
                IntegerRecord ir = (IntegerRecord) rd;
                byte[] data = ir.getData();
                cacheDir.createNewFile();
                if (!cacheDir.canWrite()) {
                    Log.w("Can not save the image file to the cache");
                } else {
                    FileOutputStream fos = new FileOutputStream(cacheDir);
                    fos.write(data);
                    fos.flush();
                    fos.close();
                }
            }
        }
    }
}
