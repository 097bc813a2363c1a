package com.norronex.xeb.parser;

/**
 * This is the class that represent a Xeb Exception.
 */
public final class XebException extends RuntimeException {}
