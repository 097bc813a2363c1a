/*
 * Makes every api result Serializable, with a fixed serialVersionUID of 1.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.io.Serializable;

/**
 * Base of the results the api classes hand to their listeners.
 */
public class BaseApiInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
