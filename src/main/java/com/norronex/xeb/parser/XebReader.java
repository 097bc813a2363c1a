/*
 * Reads a book file from a DataSource: a header at the start of the file, then a table of fixed
 * 20-byte record entries, then record payloads that are decoded one record at a time. The flow is
 * readHeader, then loadTable, then decodeRecord. loadTable sets up the shared PacketCipher session
 * from 18 bytes stored just before the table, and both table entries and payloads pass through
 * that cipher object afterwards. setSource runs the first two steps at once. nextRecord and
 * previousRecord move a cursor that holds a record id.
 */
package com.norronex.xeb.parser;

import com.cipher.session.PacketCipher;
import com.lzo.decompress.Counter;
import com.lzo.decompress.Lzo1xDecompressor;
import com.norronex.xeb.model.CompressedRecord;
import com.norronex.xeb.model.IntegerRecord;
import com.norronex.xeb.model.RawRecord;
import com.norronex.xeb.model.RecordDecoder;
import com.norronex.xeb.model.XebHeader;
import com.norronex.xeb.model.XebRecord;
import com.norronex.xeb.util.ByteReader;
import com.norronex.xeb.util.ObjectList;
import com.norronex.xeb.util.ValueTriple;

import java.io.IOException;
import java.util.Arrays;

/**
 * This is the class that implement a parser for xeb book.
 */
public final class XebReader implements IXebParser {

    /**
     * Cached after the first readHeader call. Cleared by setSource so that a new source is parsed
     * again.
     */
    private XebHeader header = null;
    private ObjectList table = null;
    private DataSource source = null;
    /**
     * Cipher state shared by table loading and payload decoding. initSession in loadTable must run
     * before any startStream, encryptPayload or decryptFrame call.
     */
    private PacketCipher cache = new PacketCipher();
    /**
     * Cursor for nextRecord and previousRecord. It holds the id of the last record returned, not a
     * table position; 0 means before the first record.
     */
    private int currentIndex = 0;

    private void loadTable()
            throws IOException {
        byte[] sessionKey;
        byte[] iv;
        int index;
        int offset;
        byte[] buffer;

        // loadTable needs the table offset and block count from the header, so the header is read
        // first if it is missing.
        if (header == null) {
            readHeader();
        }

        if (table == null) {
            // Each entry is 20 bytes, so the whole table must fit in the source; for example, 50
            // blocks at offset 1000 need bytes 1000 to 1999. The long multiply keeps a large block
            // count from wrapping.
            if (header.getBlockCount() > 0
                    && !fitsInSource(header.getTableOffset(), (long) header.getBlockCount() * 20L)) {
                throw new IOException("Invalid record table.");
            }

            table = new ObjectList(header.getBlockCount());

            sessionKey = new byte[16];
            iv = new byte[2];

            // The 16-byte key and the 2-byte value sit in the 18 bytes right before the table: key
            // at tableOffset-18 and value at tableOffset-2.
            source.read(sessionKey, header.getTableOffset() - 18, 16);
            source.read(iv, (header.getTableOffset() - 18) + 16, 2);
            cache.initSession(header, sessionKey, iv);

            for (index = 0; index < header.getBlockCount(); index++) {
                XebRecord record = new XebRecord();

                offset = 20;
                buffer = new byte[offset];
                // Entry i starts at tableOffset + i*20; for example, entry 3 of a table at 1000 is
                // read from 1060.
                source.read(buffer, header.getTableOffset() + (index * offset), offset);
                // The fields below are parsed from the buffer after this call, so it must stay
                // before the reads.
                cache.startStream(buffer, sessionKey);

                // Entry layout: id (2 bytes), kind, active flag, level, locked flag (1 byte each),
                // then offset, size and count (4 bytes each) and checksum (2 bytes), for 20 bytes
                // in all.
                record.setId(ByteReader.readShort(buffer, 0));
                record.setKind(buffer[2]);
                record.setActive(buffer[3] > 0);
                record.setLevel(buffer[4]);
                record.setLocked(buffer[5] > 0);
                record.setOffset(ByteReader.readInt(buffer, 6));
                record.setSize(ByteReader.readInt(buffer, 10));
                record.setCount(ByteReader.readInt(buffer, 14));
                record.setChecksum(ByteReader.readShort(buffer, 18));
                table.add(record);
            }
        }
    }

    private void checkInitialized() {
        if (header == null || table == null) {
            throw new IllegalStateException("The Xeb Parser is not initialized.");
        }
    }

    /**
     * Rejects negative offsets or lengths. A source length of zero or less is taken as unknown,
     * and any range then passes. Example: offset 100 with length 50 fails against a 120-byte
     * source.
     */
    private boolean fitsInSource(long offset, long length) {
        if (offset < 0 || length < 0) {
            return false;
        }

        long total = source.getLength();
        return total <= 0 || offset + length <= total;
    }

    /**
     * Picks a decoding path from the record type. Types 0, 4, 6 and 22 go through the cipher and
     * then LZO1X. Types 23, 24, 25, 30, 31 and 32 are returned as stored. Types 2, 5, 20 and 21
     * are images with a 6-byte prefix. Any other type returns null, as do read failures and
     * out-of-range data.
     */
    public final synchronized RecordDecoder decodeRecord(XebRecord record) {
        RecordDecoder result = null;
        byte[] value;
        int width = 0;
        int height = 0;

        checkInitialized();
        if (record != null) {
            if (record.getType() == 0 || record.getType() == 4 || record.getType() == 6) {
                result = new CompressedRecord();
                ((CompressedRecord) result).setId(record.getId());
                result.setKind(record.getType());

                // A negative decoded length would make the output array allocation below throw, so
                // such records are turned away here.
                if (!fitsInSource(record.getOffset(), record.getLength()) || record.getDecodedLength() < 0) {
                    return null;
                }

                value = new byte[record.getLength()];
                try {
                    source.read(value, record.getOffset(), record.getLength());
                    // The cipher works on the buffer in place, so value holds the changed bytes
                    // before decompression.
                    cache.encryptPayload(record, value, value.length);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }

                // The output is sized from the record's decoded length, and the Counter is given
                // the same limit.
                byte[] result2 = new byte[record.getDecodedLength()];
                Lzo1xDecompressor.decompress(value, value.length, result2, new Counter(result2.length));
                result.setData(result2);
            } else if (record.getType() == 25 || record.getType() == 24 || record.getType() == 23 || record.getType() == 30 || record.getType() == 31 || record.getType() == 32) {
                result = new RawRecord();
                result.setKind(record.getType());

                if (!fitsInSource(record.getOffset(), record.getLength())) {
                    return null;
                }

                value = new byte[record.getLength()];
                try {
                    source.read(value, record.getOffset(), record.getLength());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }

                result.setData(value);
            } else if (record.getType() == 22) {
                result = new CompressedRecord();
                ((CompressedRecord) result).setId(record.getId());
                result.setKind(record.getType());

                if (!fitsInSource(record.getOffset(), record.getLength()) || record.getDecodedLength() < 0) {
                    return null;
                }

                value = new byte[record.getLength()];
                try {
                    source.read(value, record.getOffset(), record.getLength());
                    cache.encryptPayload(record, value, value.length);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }

                byte[] result2 = new byte[record.getDecodedLength()];
                Lzo1xDecompressor.decompress(value, value.length, result2, new Counter(result2.length));
                result.setData(result2);
            } else if (record.getType() == 20 || record.getType() == 2 || record.getType() == 21 || record.getType() == 5) {
                result = new IntegerRecord();
                result.setKind(record.getType());

                // Mode mapping: type 2 gives 3, type 20 gives 2, type 21 gives 1, and type 5 gives
                // 2 only when its subtype is 1, otherwise 3.
                switch (record.getType()) {
                    case 2:
                        ((IntegerRecord) result).setMode((byte) 3);
                        break;
                    case 5:
                        if (record.getSubtype() == 1) {
                            ((IntegerRecord) result).setMode((byte) 2);
                        } else {
                            ((IntegerRecord) result).setMode((byte) 3);
                        }
                        break;
                    case 20:
                        ((IntegerRecord) result).setMode((byte) 2);
                        break;
                    case 21:
                        ((IntegerRecord) result).setMode((byte) 1);
                        break;
                }

                // Image records are read using the decoded length, not the stored length used by
                // the other paths.
                if (!fitsInSource(record.getOffset(), record.getDecodedLength())) {
                    return null;
                }

                byte[] frameData = new byte[record.getDecodedLength()];
                try {
                    source.read(frameData, record.getOffset(), frameData.length);

                    // Width, height and format are taken from the first 6 bytes before
                    // decryptFrame runs on the buffer.
                    width = ByteReader.readShort(frameData, 0);
                    height = ByteReader.readShort(frameData, 2);
                    int format = ByteReader.readShort(frameData, 4);

                    ((IntegerRecord) result).setWidth(width);
                    ((IntegerRecord) result).setHeight(height);
                    ((IntegerRecord) result).setFormat((byte) format);
                    cache.decryptFrame(record, frameData);

                    // Only the prefix, or less, is present, so there is no pixel data to keep.
                    if (frameData.length <= 6) {
                        result.setData(null);
                    } else if (format == 0x02) {
                        // One bit per pixel, each row padded to a whole byte
                        int actualSize = ((width + 7) / 8) * height;
                        if (width <= 0 || height <= 0) {
                            actualSize = 0;
                        }

                        byte[] result2 = new byte[actualSize];
                        Lzo1xDecompressor.decompress(Arrays.copyOfRange(frameData, 6, frameData.length), frameData.length - 6, result2, new Counter(result2.length));
                        result.setData(result2);
                    } else {
                        // The image file follows the 6-byte width, height and format prefix
                        result.setData(Arrays.copyOfRange(frameData, 6, frameData.length));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        }

        return result;
    }

    /**
     * Looks only when the id is between 1 and the table size, then returns the first entry in
     * table order with that id.
     */
    public final XebRecord findRecordById(int recordId) {
        int index;
        XebRecord record;

        checkInitialized();
        if (recordId > 0 && recordId <= table.size) {
            for (index = 0; index < table.size; index++) {
                record = (XebRecord) table.getItem(index);
                if (record.getId() == recordId) {
                    return record;
                }
            }
        }

        return null;
    }

    public final synchronized XebHeader readHeader()
            throws IOException {
        byte[] buffer;
        int offset;

        // The header is parsed once per source, so repeated calls and the call inside loadTable do
        // not read again.
        if (header != null) {
            return header;
        }

        // Opens the source before the first read; later steps expect it to be open.
        source.open();

        offset = 37;
        buffer = new byte[offset];
        source.read(buffer, 0, offset);
        header = new XebHeader();
        header.setFileSize(ByteReader.readInt(buffer, 0));
        // The fields follow one another, each advancing offset by its SECTION_SIZES entry,
        // starting after the 4-byte file size.
        offset = SECTION_SIZES[0];

        String format = new String(buffer, offset, SECTION_SIZES[1]);
        // The format tag is matched without regard to case: XEBJ gives 1, XEBP gives 2, and
        // anything else gives 9.
        if (format.toUpperCase().startsWith("XEBJ")) {
            header.setFormat(1);
        } else if (format.toUpperCase().startsWith("XEBP")) {
            header.setFormat(2);
        } else {
            header.setFormat(9);
        }
        offset += SECTION_SIZES[1];

        header.setName(new String(buffer, offset, SECTION_SIZES[2]));
        offset += SECTION_SIZES[2];

        ValueTriple valueTriple = new ValueTriple();
        valueTriple.read(buffer, offset, SECTION_SIZES[3]);
        header.setHeaderTriple(valueTriple);
        offset += SECTION_SIZES[3];

        valueTriple = new ValueTriple();
        valueTriple.read(buffer, offset, SECTION_SIZES[4]);
        header.setFooterTriple(valueTriple);
        offset += SECTION_SIZES[4];

        header.setFlags(buffer[offset]);
        offset += SECTION_SIZES[5];

        header.setVersion(ByteReader.readShort(buffer, offset));
        offset += SECTION_SIZES[6];

        header.setTableOffset(ByteReader.readInt(buffer, offset));
        offset += SECTION_SIZES[7];

        header.setReserved(ByteReader.readInt(buffer, offset));
        offset += SECTION_SIZES[8];

        header.setRecordCount(ByteReader.readInt(buffer, offset));

        return header;
    }

    /**
     * Resets all per-source state, then parses the header and table eagerly. A failure is only
     * printed, leaving header or table null, so methods that call checkInitialized then throw
     * IllegalStateException.
     */
    public final void setSource(DataSource source) {
        this.source = source;
        header = null;
        table = null;
        currentIndex = 0;

        try {
            readHeader();
            loadTable();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the table on demand. The result can still be null when loading fails, because the
     * exception is only printed.
     */
    public final synchronized ObjectList getTable() {
        if (table == null) {
            try {
                loadTable();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return table;
    }

    public final boolean isAtEnd() {
        checkInitialized();
        // True only when the source reports a known length equal to the file size stored in the
        // header.
        return source.getLength() > 0 && source.getLength() == header.getFileSize();
    }

    public final XebRecord previousRecord() {
        XebRecord record;
        int index;

        checkInitialized();
        // With the cursor at 0 or 1, no smaller positive id can exist, so the search is skipped.
        if (currentIndex > 1) {
            // Scans from the end of the table and takes the first valid entry whose id is below
            // the cursor, then moves the cursor to that id.
            for (index = table.size - 1; index >= 0; index--) {
                record = (XebRecord) table.getItem(index);
                if (record.getId() < currentIndex && record.isValid()) {
                    currentIndex = record.getId();
                    return record;
                }
            }
        }

        return null;
    }

    public final XebRecord nextRecord() {
        int index;
        XebRecord record;

        checkInitialized();
        // The cursor id is compared with the entry count; once it reaches the table size, no
        // further record is returned.
        if (currentIndex < table.size) {
            // Scans from the start and takes the first valid entry whose id is above the cursor.
            // From cursor 0, that is the first valid entry with a positive id.
            for (index = 0; index < table.size; index++) {
                record = (XebRecord) table.getItem(index);
                if (record.getId() > currentIndex && record.isValid()) {
                    currentIndex = record.getId();
                    return record;
                }
            }
        }

        return null;
    }

    public final void close() {
        try {
            if (source != null) {
                source.close();
                source = null;
            }

            // The cipher object is set to null here, and setSource does not create a new one.
            cache.reset();
            cache = null;
            table.clear();
            table = null;
            header = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
