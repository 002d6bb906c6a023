/*
 * Tests the share-to-earn pages against WalletTestBase's server: the activity list, sharing one
 * activity through the WeChat SDK, the participation records and the helpers of one activity, the
 * pay-member gate in front of sharing, and error replies. A share reaches WeChat only after
 * installWeChat registers a package that passes the SDK's signature check. The app's outgoing
 * intents collect in app.outside, so the tests read the SDK's extras from there. Each answer(...)
 * key pairs an HTTP method with a path whose slashes are written as underscores, and replaces the
 * default reply for later requests.
 */
package com.smart.community.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.MoneyShareActivity;
import com.smart.community.ui.activity.MoneyShareAssistActivity;
import com.smart.community.ui.activity.MoneyShareRecordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** 有钱分享: share activities to WeChat, my records and who helped. */
public class MoneyShareTest extends WalletTestBase {

    @Test
    public void shareAnActivityToAWeChatFriendThenSeeMyRecordsAndHelpers() throws Exception {
        AppDriver app = enterApp();
        app.until(() -> app.shows("余63")); // Home's share strip: 100 red packets, 37 taken
        app.click(R.id.share_rl);
        app.until(MoneyShareActivity.class);
        // The earnings label divides a fen amount by 100, as the third test shows with 100
        // becoming ¥1.00.
        app.until(() -> app.shows("分享赚¥1.50"));
        assertTrue(app.texts().containsAll(List.of("夏日团购节", "数量 37/100", "37人已分享并赚到钱")));
        // The list asks for its first page of 20 for estate 11.
        assertEquals("{\"estateId\":11,\"page\":1,\"limit\":20}", server.last("/queryActivityShareDetail").body);

        // WeChat is installed before the tap so that choosing a target sends the intent rather
        // than a "not installed" toast.
        installWeChat();
        // The earn button on row 0 opens a chooser offering 微信好友 and 朋友圈.
        app.clickItem(R.id.recycler_view, 0, R.id.earn_tv);
        app.until(() -> dialogShows("朋友圈"));
        tapText(app, "微信好友");
        app.until(() -> !app.outside.isEmpty());
        Intent toWeChat = app.outside.get(0);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("https://share.example/a/31", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("夏日团购节", toWeChat.getStringExtra("_wxobject_title"));
        assertEquals(0, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)); // a chat, not Moments

        // Waits past the click guard before the next tap.
        app.run(350);
        app.click(R.id.header_right_rl); // 参与记录
        app.until(MoneyShareRecordActivity.class);
        app.until(() -> app.shows("查看助力详情"));
        assertTrue(app.shows("分享赚¥1.50"));
        // The record's info link opens the helper list for that activity, and the request carries
        // its activityId 31.
        app.clickItem(R.id.recycler_view, 0, R.id.record_info_tv);
        app.until(MoneyShareAssistActivity.class);
        app.until(() -> app.shows("李四"));
        assertTrue(app.texts().containsAll(List.of("4.50", "3", "139****9000", "助力时间 2024-06-01 20:15", "上次活跃时间 2024-06-02 09:00", "1.50")));
        assertEquals("{\"activityId\":31,\"page\":1,\"limit\":20}", server.last("/queryDirectAssistDetail").body);
    }

    @Test
    public void nonMembersAreAskedToSignUpBeforeTheyCanShare() throws Exception {
        // A member check that answers signContractFlag 0 marks the user as not a pay member.
        answer("POST_api_v2_user_paymember_getMemberInfoResult", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"signContractFlag\":0}}");
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), MoneyShareActivity.class));
        app.until(() -> app.shows("您需要开通支付会员才可参与活动"));
        // Cancelling the prompt still loads the list, but each earn tap raises the prompt again
        // instead of the share chooser.
        app.click(R.id.cancel_tv);
        app.until(() -> app.shows("分享赚¥1.50"));
        app.clickItem(R.id.recycler_view, 0, R.id.earn_tv);
        app.until(() -> app.shows("您需要开通支付会员才可参与活动"));
        assertTrue(!dialogShows("朋友圈"));
        // Confirming opens the sign-up web page given in webUrl.
        app.click(R.id.confirm_tv);
        assertEquals("https://app-web.example/", app.until(H5BrowerActivity.class).getIntent().getStringExtra("webUrl"));

        // On the records page too.
        app.start(new Intent(RuntimeEnvironment.getApplication(), MoneyShareRecordActivity.class));
        app.until(() -> app.shows("查看助力详情"));
        // The records page applies the same gate, and no intent leaves the app.
        app.clickItem(R.id.recycler_view, 0, R.id.earn_tv);
        app.until(() -> app.shows("您需要开通支付会员才可参与活动"));
        assertTrue(app.outside.isEmpty());
    }

    @Test
    public void sharingLoadsTheActivityPictureAndNeedsWeChat() throws Exception {
        // The record points its picture at the test server, so the picture's download shows up in
        // server.last.
        answer("POST_acme-sharing-app_sharingApp_home_queryParticipationRecord", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"list\":[{\"activityId\":32,"
                + "\"activityName\":\"秋季\",\"activityPic\":\"" + server.url() + "/pic/32.png\",\"shareLink\":\"https://share.example/a/32\",\"shareEarnHowMuch\":100}]}}");
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), MoneyShareRecordActivity.class));
        app.until(() -> app.shows("分享赚¥1.00"));
        app.clickItem(R.id.recycler_view, 0, R.id.earn_tv);
        app.until(() -> dialogShows("朋友圈"));
        // Cancelling the chooser fetches nothing, so the picture is downloaded only once a target
        // is picked.
        tapText(app, "取消");
        app.run(300);
        assertNull(server.last("/pic/32.png"));

        app.clickItem(R.id.recycler_view, 0, R.id.earn_tv);
        app.until(() -> dialogShows("朋友圈"));
        // With WeChat missing, the picture is still downloaded for the thumbnail before the
        // install check fails with a toast.
        tapText(app, "朋友圈");
        app.until(() -> "您还没有安装微信".equals(toast()));
        assertEquals("GET", server.last("/pic/32.png").method); // the picture became the share's thumbnail first

        // After installing, the test waits past the click guard before repeating the same share.
        installWeChat();
        app.run(350);
        app.clickItem(R.id.recycler_view, 0, R.id.earn_tv);
        app.until(() -> dialogShows("朋友圈"));
        tapText(app, "朋友圈");
        app.until(() -> !app.outside.isEmpty());
        assertEquals(1, app.outside.get(0).getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)); // Moments
        assertEquals("https://share.example/a/32", app.outside.get(0).getStringExtra("_wxwebpageobject_webpageUrl"));
    }

    @Test
    public void refusedListsAreReportedAndHelpersNeedAnActivity() throws Exception {
        // A non-zero code is shown as a toast prefixed 异常：, and no list row appears.
        answer("POST_acme-sharing-app_sharingApp_home_queryActivityShareDetail", "{\"code\":3,\"msg\":\"活动已结束\"}");
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), MoneyShareActivity.class));
        app.until(() -> "异常：活动已结束".equals(toast()));
        assertTrue(!app.shows("分享赚"));

        // The helper page opened without an activity closes back to the list with a toast and
        // sends no request.
        app.start(new Intent(RuntimeEnvironment.getApplication(), MoneyShareAssistActivity.class));
        app.until(MoneyShareActivity.class);
        assertEquals("活动信息不存在", toast());
        assertNull(server.last("/queryDirectAssistDetail"));
    }

    /** WeChat on the phone, signed as the WeChat SDK checks. */
    private static void installWeChat() throws Exception {
        // Reads the SDK's own expected signature through reflection, so the fake package matches
        // whatever the SDK checks without copying the value here.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Robolectric's shadow package manager makes the package visible to the SDK's lookup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
