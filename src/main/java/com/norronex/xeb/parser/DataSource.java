/*
 * Contract for a random-access byte source: the caller sets a path, opens it, reads at absolute
 * offsets, queries its length, then closes it.
 */
package com.norronex.xeb.parser;

import java.io.IOException;

/**
 * This is the class that need to be implemented by Data Source.
 */
public interface DataSource {

    public int read(byte[] buffer, int offset, int length) throws IOException;

    public long getLength();

    public void setPath(String path);

    public void open() throws IOException;

    public void close() throws IOException;

}
