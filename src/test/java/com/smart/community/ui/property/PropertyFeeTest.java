/*
 * Covers paying property fees: settling unpaid bills by bank card with an SMS code and claiming
 * the red packet, prepaying months when nothing is owed, handing off to a WeChat mini program,
 * sending non-members to sign up, and the refusals along the way. Backend answers are swapped with
 * answer before the step that reads them. Each step waits on the screen, a toast or a recorded
 * request before asserting the JSON that was sent.
 */
package com.smart.community.ui.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.data.EstateParamData;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.PropertyFeeActivity;
import com.smart.community.ui.activity.PropertyServiceActivity;
import com.smart.community.ui.event.WXPayResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class PropertyFeeTest extends ScreenTestBase {

    @Test
    public void payUnpaidBillsByBankCardWithSmsCodeAndTakeTheRedPacket() throws Exception {
        AppDriver app = enterApp();
        app.click(R.id.tab_community);
        press(app, R.id.property_service);
        app.until(PropertyServiceActivity.class);
        app.until(() -> app.shows("充话费"));
        // Row 0 of the hub opens the fee screen.
        app.clickItem(R.id.recycler_view, 0);
        app.until(PropertyFeeActivity.class);
        app.until(() -> app.shows("账单编号：501"));
        // Two unpaid bills, 501 and 502, make up the 450 total that the order below pays in one
        // go.
        assertTrue(app.texts().containsAll(List.of("共2件 合计", "¥450.00", "去缴费", "未缴费", "账单编号：502", "账单月份 2024年05月")));
        // The paid bill sits at position 2; scrolling until its view holder exists makes sure its
        // row is bound before its texts are read.
        scrollTo(app, R.id.data_rv, 2);
        assertTrue(app.texts().containsAll(List.of("已缴费", "缴费人：张三", "缴费方式：APP缴费（一个月）", "实付金额：225.00 元", "缴费时间：2024.03.05 09:30:00")));
        assertEquals("{\"houseHoldId\":101}", server.last("/unpaidPropertyFeeBillSummary").body);

        press(app, R.id.pay_rl);
        app.until(() -> app.shows("招商银行1234"));
        // Both unpaid bill ids go into one order.
        assertEquals("{\"houseHoldId\":101,\"idList\":[501,502]}", server.last("/createyPropertyFeeBillOrder").body);
        assertTrue(app.shows("¥450.00") && app.shows("余额") && app.shows("微信小程序支付"));
        // Row 2 of the method list is the saved bank card; its number travels in the prepay
        // request with payType 7.
        app.clickItem(R.id.data_rv, 2);
        press(app, R.id.pay_btn);
        app.until(() -> server.last("/prepayPropertyFeeOrder") != null);
        assertEquals("{\"orderNo\":\"PF-1\",\"payType\":7,\"cardNo\":\"6222021234561234\"}", server.last("/prepayPropertyFeeOrder").body);
        app.until(() -> app.shows("输入短信验证码"));
        app.type(R.id.pay_smscode_et, "654321");
        app.until(() -> server.last("/paywallet/payByBackSMS") != null);
        assertEquals("{\"bizUserId\":\"biz-1\",\"bizOrderNo\":\"BO-1\",\"verificationCode\":\"654321\"}",
                server.last("/paywallet/payByBackSMS").body);
        // After the SMS payment the app asks whether this order earned a red packet, and the claim
        // button shows once the answer arrives.
        app.until(() -> server.last("/queryReceiveRedPackage") != null);
        app.until(() -> app.shows("领取"));
        assertEquals("支付成功", toast());
        assertEquals("{\"orderNo\":\"PF-1\"}", server.last("/queryReceiveRedPackage").body);
        // Claiming sends the details id from the query answer and opens a dialog; dialogShows
        // searches every open dialog, not only the latest.
        press(app, R.id.submit_tv);
        app.until(() -> dialogShows("已放入钱包余额"));
        assertTrue(dialogShows("5.00元红包") && dialogShows("物业缴费红包"));
        assertEquals("{\"redPackageDetailsId\":77}", server.last("/shopRedPackage/receiveRedPackage").body);
    }

    @Test
    public void withNoUnpaidBillsPrepayMonthsWithTheirDiscountByBalance() throws Exception {
        // An empty summary and bill list make the screen offer prepayment instead of bills.
        answer("POST_api_v2_user_propertyFeeBill_unpaidPropertyFeeBillSummary", "{\"code\":0,\"data\":{\"totalMonths\":0,\"totalAmt\":0,\"billIdList\":[]}}");
        answer("POST_api_v2_user_propertyFeeBill_list", "{\"code\":0,\"data\":{\"list\":[]}}");
        AppDriver app = onFeeScreen();
        // The summary (prepay choice) and the bill list (empty) are two answers, in either order.
        app.until(() -> app.shows("预付12个月") && app.shows("暂无账单"));
        // The monthly fee is 225: 12 months cost 2700, and at 90% that comes to 2430, saving 270.
        assertTrue(app.texts().containsAll(List.of("暂无待缴账单，可预付物业费", "（省270.00元）", "¥2430.00", "预付", "暂无账单")));
        press(app, R.id.prepay_ll);
        assertTrue(app.texts().containsAll(List.of("预付1个月 \n   ", "预付4个月 \n省18.00元", "9.8折",
                "预付8个月 \n省90.00元", "9.5折", "预付12个月\n省270.00元", "9折")));
        press(app, R.id.m4_rl);
        // Time for the chosen tier to be shown before its texts are read.
        app.run(300);
        // Four months: 4 × 225 = 900, at 98% that is 882, saving 18.
        assertTrue(app.texts().containsAll(List.of("预付4个月", "（省18.00元）", "¥882.00")));

        press(app, R.id.pay_rl);
        app.until(() -> app.shows("确认支付"));
        // A prepay order is built from the household and a month count, not from bill ids.
        assertEquals("{\"houseHoldId\":101,\"payMonth\":4}", server.last("/createyPropertyFeeBillPrepayOrder").body);
        assertTrue(app.shows("¥882.00"));
        app.clickItem(R.id.data_rv, 0);
        press(app, R.id.pay_btn);
        app.until(() -> app.shows("输入短信验证码"));
        assertEquals("{\"orderNo\":\"PP-1\",\"payType\":1}", server.last("/prepayPropertyFeeOrder").body);
        app.type(R.id.pay_smscode_et, "112233");
        app.until(() -> "支付成功".equals(toast()));
        assertTrue(server.last("/paywallet/payByBackSMS").body.contains("\"verificationCode\":\"112233\""));
        // No red-packet query is made after a prepayment.
        assertNull(server.last("/queryReceiveRedPackage"));
    }

    @Test
    public void weChatMiniProgramPayLeavesTheAppAndItsResultReloadsTheBills() throws Exception {
        AppDriver app = onFeeScreen();
        app.until(() -> app.shows("账单编号：502"));
        press(app, R.id.pay_rl);
        app.until(() -> app.shows("微信小程序支付"));
        app.clickItem(R.id.data_rv, 1);
        press(app, R.id.pay_btn);
        // Choosing the mini program (row 1) sends no prepay request from the app.
        app.run(300);
        assertNull(server.last("/prepayPropertyFeeOrder"));
        int summaries = count("/unpaidPropertyFeeBillSummary");
        // Posts a pay result event straight onto EventBus; the screen answers it by requesting the
        // summary exactly once more.
        EventBus.getDefault().post(new WXPayResultEvent(3, "PF-1", 1));
        app.until(() -> count("/unpaidPropertyFeeBillSummary") == summaries + 1);
    }

    @Test
    public void nonMemberIsSentToThePaymentSignUpPage() throws Exception {
        // signContractFlag 0 marks the user as not signed up, so pay opens the sign-up prompt
        // instead of creating an order.
        answer("POST_api_v2_user_paymember_getMemberInfoResult", "{\"code\":0,\"data\":{\"signContractFlag\":0}}");
        AppDriver app = onFeeScreen();
        app.until(() -> app.shows("账单编号：502"));
        press(app, R.id.pay_rl);
        app.until(() -> app.shows("您需要开通支付会员才可开启该功能"));
        app.click(R.id.confirm_tv);
        H5BrowerActivity page = app.until(H5BrowerActivity.class);
        assertEquals("https://app-web.example/", page.getIntent().getStringExtra("webUrl"));
        // No order is created for a user who has not signed up.
        assertNull(server.last("/createyPropertyFeeBillOrder"));
    }

    @Test
    public void offlineOnlyEstatesAndRefusedStepsAreExplained() throws Exception {
        // propertyFeePayType 1 makes the estate offline-only, so pay stops before it even asks for
        // member info.
        answer("GET_api_v2_user_propertyFeeBill_estateParam_101", "{\"code\":0,\"data\":{\"estateId\":11,\"roomSize\":\"90\",\"propertyFeeEnable\":1,\"propertyFeePayType\":1,"
                + "\"propertyFeeUnitPrice\":2.5,\"propertyFeeDiscountM1\":100,\"propertyFeeDiscountM4\":98,\"propertyFeeDiscountM8\":95,\"propertyFeeDiscountM12\":90}}");
        AppDriver app = onFeeScreen();
        app.until(() -> app.shows("账单编号：502"));
        press(app, R.id.pay_rl);
        assertTrue(app.shows("所在小区仅支持线下缴费，请前往物业管理处缴费"));
        assertNull(server.last("/getMemberInfoResult"));

        // The cached estate param is changed in place to pay type 2, so the next tap gets past the
        // offline check without a new fetch.
        EstateParamData.getInstance().getEstateParam(101L).setPropertyFeePayType(2);
        // A non-zero code from member info is shown with a prefix and the server message, and the
        // flow stops before any order.
        answer("POST_api_v2_user_paymember_getMemberInfoResult", "{\"code\":500,\"msg\":\"支付系统维护中\"}");
        app.click(R.id.button_confirm);
        app.run(200); // the pay button stays disabled 500 ms after a tap
        press(app, R.id.pay_rl);
        app.until(() -> "业务异常：支付系统维护中".equals(toast()));
        assertNull(server.last("/createyPropertyFeeBillOrder"));

        answer("POST_api_v2_user_paymember_getMemberInfoResult", "{\"code\":0,\"data\":{\"signContractFlag\":1}}");
        // A refused order shows the server message as it is, with no prefix.
        answer("POST_api_v2_user_propertyFeeBill_createyPropertyFeeBillOrder", "{\"code\":7,\"msg\":\"账单已变更\"}");
        app.run(200); // the pay button stays disabled 500 ms after a tap
        press(app, R.id.pay_rl);
        app.until(() -> "账单已变更".equals(toast()));

        answer("POST_api_v2_user_propertyFeeBill_createyPropertyFeeBillOrder", "{\"code\":0,\"data\":\"PF-2\"}");
        // This time the order succeeds, but the SMS payment is refused.
        answer("POST_api_v2_user_paywallet_payByBackSMS", "{\"code\":9,\"msg\":\"验证码错误\"}");
        app.run(200); // the pay button stays disabled 500 ms after a tap
        press(app, R.id.pay_rl);
        app.until(() -> app.shows("确认支付"));
        app.clickItem(R.id.data_rv, 0);
        press(app, R.id.pay_btn);
        app.until(() -> app.shows("输入短信验证码"));
        app.type(R.id.pay_smscode_et, "000000");
        app.until(() -> "业务异常：验证码错误".equals(toast()));
    }

    /**
     * Opens the fee screen directly, logged in as household 101.
     */
    private AppDriver onFeeScreen() throws Exception {
        return onScreen(new Intent(RuntimeEnvironment.getApplication(), PropertyFeeActivity.class));
    }
}
