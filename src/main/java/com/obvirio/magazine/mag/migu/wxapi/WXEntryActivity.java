/*
 * Receives WeChat requests through ShareSDK's WechatHandlerActivity. A show-message request toasts
 * the extInfo of an attached app-extension object, and a get-message request opens MainActivity.
 */
package com.obvirio.magazine.mag.migu.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.obvirio.epaper.magazine.activities.MainActivity;

public class WXEntryActivity extends WechatHandlerActivity {
    
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage message) {
        // Messages without a media object, or with another media type, are ignored.
        if (message != null && message.mediaObject != null
                && (message.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject appdata = (WXAppExtendObject) message.mediaObject;
            Toast.makeText(this, appdata.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage message) {
        startActivity(new Intent(this, MainActivity.class));
    }    
}
