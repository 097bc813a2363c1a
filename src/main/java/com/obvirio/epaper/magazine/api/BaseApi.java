/*
 * Base for the API classes. Each instance creates its own BaseAsyncNetAction in action, and
 * subclasses send their requests through it.
 */
package com.obvirio.epaper.magazine.api;

import com.obvirio.epaper.magazine.async.net.AsyncNetContact;
import com.obvirio.epaper.magazine.async.net.BaseAsyncNetAction;
import com.obvirio.epaper.magazine.net.ConnUtils;

public class BaseApi extends ConnUtils implements AsyncNetContact{
    BaseAsyncNetAction action = new BaseAsyncNetAction();

}
