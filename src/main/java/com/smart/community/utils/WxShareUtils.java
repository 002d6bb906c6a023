/*
 * Builds a WeChat web-page share from a URL, title, description and thumbnail, then hands it to
 * the WeChat app through the open SDK.
 */
package com.smart.community.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

public class WxShareUtils {
    // wxShareScene: 1 shares to a chat session, anything else to the timeline
    public static void shareWeb(Context context, String appid, String webUrl, String title, String description, Bitmap bmp, int wxShareScene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appid);
        // When WeChat is not installed the user only sees a toast and no request is built or sent.
        if (!api.isWXAppInstalled()) {
            CustomToastUtils.showShort("您还没有安装微信");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        // The bitmap becomes the preview thumbnail shown beside the link.
        msg.setThumbImage(bmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A random UUID with its four hyphens stripped gives a 32-character hex transaction id.
        req.transaction = UUID.randomUUID().toString().replaceAll("-", "");
        req.message = msg;
        if (wxShareScene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        api.sendReq(req);
    }
}
