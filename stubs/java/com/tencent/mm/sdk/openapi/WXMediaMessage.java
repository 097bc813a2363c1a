// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXMediaMessage: a message from
// WeChat and the media object it carries. WeChat is not available here, so none arrives.
package com.tencent.mm.sdk.openapi;

/**
 * Holds only mediaObject, unlike the WeChat SDK's WXMediaMessage, which also has fields such as
 * title, description and thumbData; IMediaObject here declares no methods, while the SDK's
 * declares type, serialize, unserialize and checkArgs.
 */
public class WXMediaMessage {

	public IMediaObject mediaObject;

	/** The kinds of media a message can carry. */
	public interface IMediaObject {
	}
}
