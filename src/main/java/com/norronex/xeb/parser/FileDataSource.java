/*
 * Serves reads at absolute file offsets over a forward-only FileInputStream by tracking where the
 * stream currently stands. A read at or beyond that point skips forward. A read behind it reopens
 * the file and skips from the start, so a backward seek costs a reread from byte zero. The path
 * must be set before open, and the length is only known after open has run.
 */
package com.norronex.xeb.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This is the class that implement a data source based on file.
 */
public final class FileDataSource implements DataSource {

    private InputStream stream = null;
    /**
     * Taken from the file at open; it stays zero until then, so getLength returns 0 before the
     * first open.
     */
    private long length;
    /**
     * Stream offset assumed after the last read; it advances by the requested length, not by the
     * count the stream actually returned.
     */
    private long position;
    private String path;

    public FileDataSource() {
        this.stream = null;
        this.path = null;
        this.position = 0;
    }

    private void skip(long offset) throws IOException {
        this.stream.skip(offset);
    }

    /**
     * Copies up to length bytes, starting at file offset offset, into buffer starting at index 0;
     * offset is a file position and never a buffer index. If buffer is shorter than length,
     * nothing is read and 0 is returned. Example: with position 100, a read at 40 reopens and
     * skips 40, leaving position 60; a read at 160 instead skips 60 on the open stream.
     */
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int result = 0;

        if (buffer.length >= length) {
            if (position > offset) {
                open();
                skip(offset);

                result = stream.read(buffer, 0, length);
                this.position = offset + length;
            } else if (position == offset) {
                result = stream.read(buffer, 0, length);
                position += length;
            } else {
                skip(offset - position);

                result = stream.read(buffer, 0, length);
                this.position = offset + length;
            }
        }

        return result;
    }

    public final long getLength() {
        return this.length;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    /**
     * Leaves the source at byte zero with position reset. A stream that is already open and cannot
     * mark is closed and replaced by a fresh FileInputStream on path. The length is read from the
     * file again on each open.
     */
    public final void open() throws IOException {
        File fileNode;

        if (stream != null) {
            if (stream.markSupported()) {
                stream.reset();
                stream.mark((int) length);

                return;
            } else {
                stream.close();
                stream = null;
            }
        }

        fileNode = new File(path);
        stream = new FileInputStream(fileNode);
        length = fileNode.length();
        position = 0;
    }

    /**
     * Nulling stream makes a second call do nothing.
     */
    public final void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

}
