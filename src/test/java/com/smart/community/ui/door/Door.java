package com.smart.community.ui.door;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Small steps shared by the door tests. */
final class Door {
    private Door() {
    }

    /** Lets the answers still on their way arrive while the stand-in runs, so none lands in the next test. */
    static void settle() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The rooms of the given answer file made current as the room chooser would: the first valid room. */
    static RoomsRes rooms(String file) throws Exception {
        RoomsRes res = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), RoomsRes.class);
        RoomsData.getInstance().setRoomsRes(res);
        RoomsData.getInstance().setRoomInfo(res.validList.get(0));
        return res;
    }

    /** The default estate parameters with an overdue-fee punishment of the given type (0: none) and the release-pass flag. */
    static String estateParam(int punishType, int releasePass) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("src/test/resources/backend/GET_api_v2_user_propertyFeeBill_estateParam_101.json")), StandardCharsets.UTF_8);
        return json.replace("\"punishStatus\":0", "\"punishStatus\":" + (punishType > 0 ? 1 : 0) + ",\"overduePunishType\":" + punishType)
                .replace("\"releasePass\":1", "\"releasePass\":" + releasePass);
    }

    /** WeChat installed on the phone, signed as the WeChat SDK expects (its own copy of WeChat's certificate). */
    static void installWeChat() throws Exception {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat answering a request of the app, as it starts the app's WXEntryActivity with its result. */
    static void weChatReplies(AppDriver app, BaseResp resp) throws Exception {
        Bundle result = new Bundle();
        resp.toBundle(result);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        Method checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a").getMethod("a", String.class, int.class, String.class);
        app.start(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(result)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", (byte[]) checksum.invoke(null, content, Build.SDK_INT, "com.tencent.mm")));
    }

    /** The text of the latest toast (the app's own toast view, else a plain one). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return "";
        }
        View v = t.getView();
        TextView content = v == null ? null : v.findViewById(R.id.content_tv);
        return content != null ? content.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
