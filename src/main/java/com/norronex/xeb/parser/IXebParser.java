/*
 * Contract for a xeb parser. An implementation takes a DataSource, reads the XebHeader and exposes
 * the record table as an ObjectList. It looks records up by id, decodes them into RecordDecoder
 * objects and walks them with previousRecord, nextRecord and isAtEnd. SECTION_SIZES lists ten
 * header field widths that total 37 bytes.
 */
package com.norronex.xeb.parser;

import com.norronex.xeb.model.RecordDecoder;
import com.norronex.xeb.model.XebHeader;
import com.norronex.xeb.model.XebRecord;
import com.norronex.xeb.util.ObjectList;

import java.io.IOException;

/**
 * This is the class that need to be implemented by Xeb Parser.
 */
public interface IXebParser {

    // Byte sizes of the header fields, in file order.
    public static final int[] SECTION_SIZES = {4, 5, 5, 4, 4, 1, 2, 4, 4, 4};

    public void setSource(DataSource dataSource);

    public ObjectList getTable();

    public XebHeader readHeader() throws IOException;

    public XebRecord findRecordById(int recordId);

    public RecordDecoder decodeRecord(XebRecord record);

    public boolean isAtEnd();

    public XebRecord previousRecord();

    public XebRecord nextRecord();

    public void close();

}
