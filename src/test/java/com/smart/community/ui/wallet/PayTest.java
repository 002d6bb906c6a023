/*
 * Exercises payments on the wallet side: paying a merchant found by scanning a QR code, the result
 * page for each order type and where its buttons lead, and WeChat SDK replies delivered through
 * WXEntryActivity. Helpers build the inputs. payTo opens the scan-pay screen for a payee id
 * without scanning, result opens the result page the way other screens do, miniProgram and auth
 * build SDK responses for wechat(...), and scan fakes the camera on the home shortcut. Taps go
 * through tap, which waits past the click guard first. Several tests change server replies with
 * answer(...) midway, so each new reply affects only the requests made after it.
 */
package com.smart.community.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.data.UserData;
import com.smart.community.ui.activity.BalanceActivity;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.MyOrderActivity;
import com.smart.community.ui.activity.ParkCardActivity;
import com.smart.community.ui.activity.PayResultActivity;
import com.smart.community.ui.activity.PropertyFeeActivity;
import com.smart.community.ui.activity.ScanQrPayActivity;
import com.smart.community.ui.activity.ShareDoorPasswordActivity;
import com.smart.community.ui.activity.UserInfoActivity;
import com.smart.community.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Paying a scanned merchant, payment results and WeChat's answers. */
public class PayTest extends WalletTestBase {

    @Test
    public void payAScannedMerchantByCardWithItsMemberDiscount() throws Exception {
        AppDriver app = enterApp();
        // The payee id travels as the x query value, and the member lookup sends it as bizUserId.
        scan(app, "https://api.door.community.example/qr/qR?x=biz-shop");
        app.until(ScanQrPayActivity.class);
        app.until(() -> app.shows("付款给幸福小区便利店"));
        assertTrue(server.last("/queryAipMember").query.startsWith("bizUserId=biz-shop&"));
        // 10 yuan with the member discount shows ¥9.50, a saving of ¥0.50. The apply request still
        // carries 1000, the full 10.00 in fen.
        app.type(R.id.amount_et, "10");
        tap(app, R.id.save_btn);
        app.until(() -> dialogShows("招商银行1234"));
        assertTrue(app.texts().containsAll(List.of("¥9.50", "本次支付已减¥0.50", "余额", "建设银行5678")));
        // The mini-program method is not offered on this screen.
        assertFalse(app.shows("微信小程序支付"));
        // Row 0 is the balance and row 1 is the first card, which sends payType 7 with that card's
        // number.
        app.clickItem(R.id.data_rv, 1);
        tap(app, R.id.pay_btn);
        app.until(() -> app.shows("输入短信验证码"));
        assertEquals("{\"amount\":1000,\"cardNo\":\"6222021234561234\",\"payType\":7,\"payeeBizUserId\":\"biz-shop\"}", server.last("/consumeApply").body);
        app.type(R.id.pay_smscode_et, "246810");
        app.until(MainActivity.class); // paid: the screen closes
        assertEquals("支付成功", toast());
        // Six digits typed are enough to submit. The bizOrderNo comes from the consumeApply reply
        // and goes back with the code.
        assertEquals("{\"bizUserId\":\"biz-1\",\"bizOrderNo\":\"SC-1\",\"verificationCode\":\"246810\"}", server.last("/paywallet/payByBackSMS").body);
    }

    @Test
    public void paymentResultPagesLeadBackToWhatWasPaidFor() throws Exception {
        // The property-fee page is opened first so that result buttons have a screen to return to.
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), PropertyFeeActivity.class));
        app.until(() -> app.shows("账单编号：502"));
        // In result(3, false), order type 3 is a property fee and false is a failed payment.
        app.start(result(3, false));
        assertTrue(app.texts().containsAll(List.of("支付失败", "缴费失败")));
        tap(app, R.id.property_fee_fail_back_tv);
        app.until(PropertyFeeActivity.class);

        // Type 1 is a mall order. Its success page offers 查看订单 and refreshes the user's info.
        app.start(result(1, true));
        assertTrue(app.texts().containsAll(List.of("支付成功", "查看订单", "继续购物")));
        app.until(() -> server.last("/api/v2/user/info") != null); // a paid mall order changes the user's balance
        tap(app, R.id.success_see_orders_rv);
        app.until(MyOrderActivity.class);

        // Type 4 is a parking card, and its back button returns to ParkCardActivity.
        app.start(result(4, true));
        assertTrue(app.texts().containsAll(List.of("缴费成功", "返回停车月卡")));
        tap(app, R.id.park_card_success_back_tv);
        app.until(ParkCardActivity.class);

        // A successful type 3 payment goes home instead of back to the bills.
        app.start(result(3, true));
        tap(app, R.id.property_fee_success_back_tv); // 返回首页
        app.until(MainActivity.class);
    }

    @Test
    public void weChatAnswersReachTheScreensThatAskedForThem() throws Exception {
        // The resident paid the property fee in WeChat's mini program: the bills reload, the result shows.
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), PropertyFeeActivity.class));
        app.until(() -> app.shows("账单编号：502"));
        // The current count is taken so the wait below can detect exactly one more bill reload.
        int bills = count("/unpaidPropertyFeeBillSummary");
        // extMsg carries the order type, the order number and state=1 for paid. WXEntryActivity
        // reads these to pick the result page.
        app.start(wechat(miniProgram("_orderType=3&_orderNo=PF-1&state=1")));
        app.until(() -> count("/unpaidPropertyFeeBillSummary") == bills + 1);
        app.until(PayResultActivity.class);
        assertTrue(app.texts().containsAll(List.of("支付成功", "缴费成功", "返回首页")));

        // An authorisation asked for by the wallet (type 3) binds WeChat there.
        SPUtils.getInstance().put("SP_KEY_WX_AUTH_TYPE", 3);
        // With auth type 3 stored, the returned code is sent to the bind request as its code query
        // value.
        app.start(wechat(auth(BaseResp.ErrCode.ERR_OK, "wx-code-9")));
        app.until(BalanceActivity.class);
        app.until(() -> app.shows("绑定成功"));
        assertTrue(server.last("/api/v2/user/wechat/bind").query.startsWith("code=wx-code-9&"));
        // ...one asked for by the user's info page (type 2) goes there.
        SPUtils.getInstance().put("SP_KEY_WX_AUTH_TYPE", 2);
        app.start(wechat(auth(BaseResp.ErrCode.ERR_OK, "wx-code-2")));
        // With type 2, the code is not sent but handed to UserInfoActivity in the wx_code extra.
        assertEquals("wx-code-2", app.until(UserInfoActivity.class).getIntent().getStringExtra("wx_code"));

        // A message shared to WeChat from the door-password page is confirmed there.
        app.start(new Intent(RuntimeEnvironment.getApplication(), ShareDoorPasswordActivity.class));
        // Waits for the page's own request so that the share reply arrives after the page is
        // ready.
        app.until(() -> server.last("/doorguard/key") != null);
        // A fresh SendMessageToWX.Resp counts as a successful share and returns to the page that
        // sent it.
        app.start(wechat(new SendMessageToWX.Resp()));
        app.until(() -> "分享成功".equals(toast()));
        app.until(ShareDoorPasswordActivity.class);
    }

    @Test
    public void scanPayRefusesNoAmountAndShowsTheFullAmountWithoutADiscount() throws Exception {
        // A memberDiscount of 1 leaves the amount unchanged, so no saving line appears.
        answer("POST_api_v2_user_paywallet_queryAipMember", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"memberDiscount\":1,\"name\":\"物业服务中心\"}}");
        AppDriver app = onScreen(payTo("biz-prop"));
        app.until(() -> app.shows("付款给物业服务中心"));
        // An empty amount and 0 are both refused with the same toast.
        tap(app, R.id.save_btn);
        assertEquals("请输入金额", toast());
        app.type(R.id.amount_et, "0");
        tap(app, R.id.save_btn);
        assertEquals("请输入金额", toast());
        // A leading dot is completed to 0.5 as it is typed.
        app.type(R.id.amount_et, ".5");
        assertEquals("0.5", app.<TextView>view(R.id.amount_et).getText().toString());

        app.type(R.id.amount_et, "25.5");
        tap(app, R.id.save_btn);
        app.until(() -> dialogShows("招商银行1234"));
        assertTrue(dialogShows("¥25.50"));
        assertFalse(dialogShows("本次支付已减"));
        // The pay button refuses until a method is picked.
        tap(app, R.id.pay_btn);
        assertEquals("请选择支付方式", toast());
        // Row 0, the balance, sends payType 1 and no card. 25.50 goes out as 2550 fen. A refusal
        // shows 服务错误： and keeps the screen open.
        answer("POST_api_v2_user_paywallet_consumeApply", "{\"code\":8,\"msg\":\"余额不足\"}");
        app.clickItem(R.id.data_rv, 0); // 余额
        tap(app, R.id.pay_btn);
        app.until(() -> "服务错误：余额不足".equals(toast()));
        assertEquals("{\"amount\":2550,\"payType\":1,\"payeeBizUserId\":\"biz-prop\"}", server.last("/consumeApply").body);
        assertTrue(app.top() instanceof ScanQrPayActivity);

        // A payee QR code without its id is refused before anything is asked.
        AppDriver scanned = new AppDriver();
        // A fresh driver starts at home so that the scan runs from its shortcut.
        scanned.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The x key is present without a value, so the payee id is empty.
        scan(scanned, "https://api.door.community.example/qr/qR?x");
        assertEquals("参数错误", toast());
        assertTrue(scanned.top() instanceof MainActivity);
    }

    @Test
    public void payMemberCheckSendsNonMembersToSignUpAndReportsFailures() throws Exception {
        // A non-member goes straight to the sign-up web page with a toast, and no member lookup is
        // made.
        answer("POST_api_v2_user_paymember_getMemberInfoResult", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"signContractFlag\":0}}");
        AppDriver app = onScreen(payTo("biz-shop"));
        assertEquals("https://app-web.example/", app.until(H5BrowerActivity.class).getIntent().getStringExtra("webUrl"));
        assertEquals("您需要签约支付协议", toast());
        assertNull(server.last("/queryAipMember"));

        // Code 500 is shown with the prefix 业务异常：, and the screen stays without a lookup.
        answer("POST_api_v2_user_paymember_getMemberInfoResult", "{\"code\":500,\"msg\":\"支付系统维护中\"}");
        app.start(payTo("biz-shop"));
        app.until(() -> "业务异常：支付系统维护中".equals(toast()));
        assertNull(server.last("/queryAipMember"));

        // Code 401 clears the stored login and opens LoginActivity.
        answer("POST_api_v2_user_paymember_getMemberInfoResult", "{\"code\":401,\"msg\":\"token expired\"}");
        app.start(payTo("biz-shop"));
        app.until(LoginActivity.class);
        assertNull(UserData.getInstance().getLoginInfo());

        // Logging in again and then stopping the server makes the next request fail at the network
        // level.
        login("13800138000", "token-1");
        server.stop();
        app.start(payTo("biz-shop"));
        app.until(() -> "网络异常".equals(toast()));
    }

    @Test
    public void incompleteOrFailedWeChatPayAnswersAreShownAsSuch() throws Exception {
        // The parking-card page is opened first so that the WeChat screens have something to close
        // back to.
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), ParkCardActivity.class));
        app.start(wechat(miniProgram("_orderNo=PC-1&state=1"))); // no order type
        // Leaves time for the bad answer to be handled before the screen is checked.
        app.run(300);
        assertTrue(app.top() instanceof WXEntryActivity);
        assertEquals(View.INVISIBLE, app.view(R.id.wxpay_pb).getVisibility()); // no longer waiting: a failure is shown
        app.until(ParkCardActivity.class); // closes by itself after 3 s, with no result page

        // state=0 marks the mini-program payment as failed, and order type 4 picks the
        // parking-card wording.
        app.start(wechat(miniProgram("_orderType=4&_orderNo=PC-1&state=0")));
        app.until(PayResultActivity.class);
        assertTrue(app.texts().containsAll(List.of("支付失败", "缴费失败", "返回停车月卡")));
        tap(app, R.id.park_card_fail_back_tv);
        app.until(ParkCardActivity.class);

        // A cancelled authorisation opens nothing; a result page without an order type closes.
        SPUtils.getInstance().put("SP_KEY_WX_AUTH_TYPE", 3);
        // A cancelled authorisation carries no code, and no bind request follows.
        app.start(wechat(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null)));
        app.until(ParkCardActivity.class);
        assertNull(server.last("/wechat/bind"));
        // A result page given only the paid flag, with no orderType, cannot choose its content and
        // closes with a toast.
        app.start(new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class).putExtra("data", true));
        app.until(ParkCardActivity.class);
        assertEquals("支付结果信息获取失败", toast());
    }

    /**
     * Skips the QR scan and hands the payee id to the scan-pay screen the way the scan does.
     */
    private static Intent payTo(String bizUserId) {
        return new Intent(RuntimeEnvironment.getApplication(), ScanQrPayActivity.class).putExtra("bizUserId", bizUserId);
    }

    /** The result page as WXEntryActivity and the order screens open it. */
    private static Intent result(int orderType, boolean paid) {
        // The order types used here are 1 for a mall order, 3 for a property fee and 4 for a
        // parking card.
        return new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class).putExtra("orderType", orderType).putExtra("data", paid);
    }

    /** Home's 扫一扫, with the camera seeing the given content. */
    private static void scan(AppDriver app, String content) {
        // performClick needs a bound view holder, so the test waits until the header list has laid
        // out item 0, the scan shortcut.
        app.until(() -> app.<RecyclerView>view(R.id.header_rv).findViewHolderForAdapterPosition(0) != null);
        app.<RecyclerView>view(R.id.header_rv).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Peeking leaves the started intent queued, and codedContent is added to it as the
        // scanner's result before the app handles it.
        shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().putExtra("codedContent", content);
        app.run(300);
    }

    private static void tap(AppDriver app, int id) {
        app.run(350); // xUtils drops a tap within 300 ms of the last one
        app.click(id);
    }

    /**
     * extMsg is a query-style string of key=value pairs such as _orderType, _orderNo and state.
     */
    private static WXLaunchMiniProgram.Resp miniProgram(String extMsg) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = extMsg;
        return resp;
    }

    /**
     * errCode decides between binding and doing nothing, and code carries the authorisation code
     * that is passed on.
     */
    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo";
        return resp;
    }

}
