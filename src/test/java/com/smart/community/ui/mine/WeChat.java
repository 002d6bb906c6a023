/*
 * Plays WeChat for the real SDK inside Robolectric. install has to run before the app asks the SDK
 * whether WeChat is present, because it registers the package with the signature the SDK compares
 * against. lastRequest then finds what the app sent out, and authorise sends back a granted
 * SendAuth response over the SDK's own message channel, as WeChat would.
 */
package com.smart.community.ui.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.smart.community.AppDriver;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Plays the WeChat app for the real WeChat SDK: installed with the signature the SDK checks, and
 * answering an authorisation request through the SDK's own channel to the app's WXEntryActivity.
 */
final class WeChat {
    private static final String PACKAGE = "com.tencent.mm";

    private WeChat() {
    }

    static void install() throws Exception {
        // The expected signature is read from the SDK's private constant by reflection, so the
        // installed package matches it whatever value the SDK carries.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The last intent the SDK sent to WeChat, or null. */
    static Intent lastRequest(AppDriver app) {
        // Walks the recorded outgoing intents from newest to oldest, so the first hit is the
        // latest one aimed at WeChat's package; intents with no component are skipped.
        for (int i = app.outside.size() - 1; i >= 0; i--) {
            Intent intent = app.outside.get(i);
            if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    /** The user agrees in WeChat: it answers the SendAuth request with a code. */
    static void authorise(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // An errCode of 0 marks the request as granted, and the code is delivered along with it.
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The response fields and the token entry travel together in one bundle, which is what
        // MMessageActV2 delivers to the target package.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        Application app = RuntimeEnvironment.getApplication();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        // The sending context reports WeChat's package name, so the message goes out as if from
        // WeChat and not from the app under test.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        };
        MMessageActV2.send(weChat, args);
    }
}
