package com.obvirio.epaper.xeb.provider;

/**
 * Names the base of the urls that reach a cached xeb block. The pages are loaded from "file://"
 * urls, so cutting BASE_URI_LEN characters off such a url leaves the absolute file path.
 */
public class XebContentProvider
{
    public static final int BASE_URI_LEN = "file://".length();
}
