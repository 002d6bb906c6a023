/*
 * Covers the wallet screens against WalletTestBase's server. These include the pay-member gate,
 * balance and withdrawal with a chosen card and an SMS code, paged history, binding and unbinding
 * bank cards, and the wallet's password pages, which open addresses the server returns. The mall's
 * separate six-digit password is set with a captcha and a salt fetched when its screen opens.
 * Default replies give a balance of 123.45 with 23.45 frozen and two cards, ending 1234 and 5678.
 * Tests replace single replies with answer(...) to reach refusal paths. Money goes to the server
 * in fen, so amounts in request bodies are yuan × 100.
 */
package com.smart.community.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.data.UserData;
import com.smart.community.ui.activity.BalanceActivity;
import com.smart.community.ui.activity.BalanceDetailActivity;
import com.smart.community.ui.activity.BindBankcardActivity;
import com.smart.community.ui.activity.BindBankcardInputSmscodeActivity;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.MineBankcardActivity;
import com.smart.community.ui.activity.PayPwdMgrActivity;
import com.smart.community.ui.activity.PayPwdSetActivity;
import com.smart.community.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The wallet: pay-member check, balance and withdrawal, history, bank cards, payment passwords. */
public class WalletTest extends WalletTestBase {

    @Test
    public void aNonMemberIsOfferedThePaymentSignUpPageInsteadOfTheWallet() throws Exception {
        answer("POST_api_v2_user_paymember_getMemberInfoResult", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"bizUserId\":\"biz-1\",\"signContractFlag\":0}}");
        AppDriver app = enterApp();
        RecyclerView header = app.view(R.id.header_rv); // Home's fixed shortcuts: 扫一扫, 钱包 (router mine_money), 物业缴费
        // Position 1 of the header list is the wallet shortcut.
        header.findViewHolderForAdapterPosition(1).itemView.performClick();
        // From home, the prompt leads to the app's sign-up page. From the 我的 tab, the next prompt
        // leads to a different page titled 开通支付.
        app.until(() -> app.shows("您需要开通支付会员才可开启该功能"));
        app.click(R.id.confirm_tv);
        assertEquals("https://app-web.example/", app.until(H5BrowerActivity.class).getIntent().getStringExtra("webUrl"));
        app.top().finish();
        app.until(MainActivity.class);

        app.click(R.id.tab_me);
        app.run(350);
        app.click(R.id.me_wallet);
        app.until(() -> app.shows("您需要开通支付会员才可使用该功能"));
        app.click(R.id.confirm_tv);
        H5BrowerActivity page = app.until(H5BrowerActivity.class);
        assertEquals("https://pay.example/", page.getIntent().getStringExtra("webUrl"));
        assertEquals("开通支付", page.getIntent().getStringExtra("title"));
        // The gate stops the balance from ever being requested.
        assertNull(server.last("/queryBalance"));
    }

    @Test
    public void withdrawPartOfTheBalanceToAChosenCardWithAnSmsCode() throws Exception {
        AppDriver app = enterApp();
        app.click(R.id.tab_me);
        app.run(350);
        app.click(R.id.me_wallet);
        app.until(BalanceActivity.class);
        app.until(() -> app.shows("123.45"));
        assertTrue(app.shows("冻结：23.45"));
        // The card chooser lists both cards. Row 1 is the card ending 5678, which becomes the
        // withdrawal card.
        app.click(R.id.card_bind_tv);
        app.until(() -> dialogShows("建设银行5678"));
        assertTrue(dialogShows("招商银行1234"));
        app.clickItem(R.id.data_rv, 1);
        tapAfterAWhile(app, R.id.pay_btn);
        assertTrue(app.shows("建设银行5678"));

        // The field keeps two decimals, so 12.345 becomes 12.34.
        app.type(R.id.cash_num, "12.345");
        assertEquals("12.34", app.<android.widget.EditText>view(R.id.cash_num).getText().toString());
        // 全部提现 fills in the available amount, 123.45 − 23.45 = 100.00.
        app.click(R.id.cash_out_all);
        assertEquals("100.00", app.<android.widget.EditText>view(R.id.cash_num).getText().toString());
        app.click(R.id.button_cash_out);
        app.until(() -> app.shows("输入短信验证码"));
        // 100.00 goes out as 10000 fen, with the chosen card and the user's estate and room.
        assertEquals("{\"bankCard\":\"6217001234565678\",\"estateId\":11,\"money\":10000,\"roomId\":41}", server.last("/money/withdraw").body);
        app.type(R.id.pay_smscode_et, "654321");
        app.until(() -> "提现成功".equals(toast()));
        assertEquals("{\"bizUserId\":\"biz-1\",\"bizOrderNo\":\"WD-1\",\"verificationCode\":\"654321\"}", server.last("/paywallet/payByBackSMS").body);
        // A successful withdrawal reloads the balance, making the second balance request.
        app.until(() -> count("/queryBalance") == 2);

        app.click(R.id.call_ll);
        // The contact row dials through an outgoing ACTION intent, which is the last one captured.
        assertEquals("tel:01012345678", app.outside.get(app.outside.size() - 1).getData().toString());
    }

    @Test
    public void historyPagesThroughIncomeAndWithdrawals() throws Exception {
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class));
        app.click(R.id.cash_detail);
        app.until(BalanceDetailActivity.class);
        app.until(() -> app.shows("2024-05-02 11:00:00"));
        // Income shows with a plus sign and withdrawals with a minus sign, in yuan.
        assertTrue(app.texts().containsAll(List.of("幸福小区", "+ 12.5", "2024-05-01 10:00:00", "提现", "- 100.0")));
        assertTrue(server.last("/money/list").query.startsWith("limit=20&page=1&"));

        // The second page is also the last one: currPage 2 of totalPage 2. Its redPacketMoney of
        // 1200 fen shows as + 12.0.
        answer("GET_api_v2_user_money_list", "{\"code\":0,\"page\":{\"totalCount\":3,\"pageSize\":2,\"totalPage\":2,\"currPage\":2,"
                + "\"list\":[{\"id\":3,\"createDate\":\"2024-04-01 08:00:00\",\"redPacketMoney\":1200,\"isWithdraw\":0,\"estateName\":\"物业缴费红包\"}]}}");
        swipeUp(app, R.id.recycler_view_balance);
        app.until(() -> app.shows("物业缴费红包"));
        assertTrue(app.shows("+ 12.0"));
        assertTrue(server.last("/money/list").query.startsWith("limit=20&page=2&"));
        // Swiping past the last page shows the end notice and sends no third request.
        swipeUp(app, R.id.recycler_view_balance);
        assertTrue(app.shows("已经全部为你呈现了"));
        assertEquals(2, count("/money/list"));
    }

    @Test
    public void bindACardWithAnSmsCodeAndUnbindAnother() throws Exception {
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class));
        app.click(R.id.card_mgr_btn);
        app.until(MineBankcardActivity.class);
        app.until(() -> app.shows("建设银行"));
        assertTrue(app.texts().containsAll(List.of("招商银行", "借记卡", "····\t····\t····\t1234", "信用卡", "····\t····\t····\t5678")));
        // Tapping a card asks to unbind it, and the prompt names its last four digits and its
        // bank.
        app.clickItem(R.id.data_rv, 1);
        assertTrue(app.shows("请求确认是否解除银行卡【5678(建设银行)】的快捷支付功能，解除快捷支付后将无法使用该银行卡支付物业费。"));
        app.click(R.id.confirm_tv);
        app.until(() -> "操作成功".equals(toast()));
        assertEquals("{\"cardNo\":\"6217001234565678\"}", server.last("/unbindBankCard").body);
        // The list reloads after the unbind, making the second list request.
        assertEquals(2, count("/listBindBankCard"));

        app.click(R.id.add);
        app.until(BindBankcardActivity.class);
        app.type(R.id.acctname_et, "张三");
        app.type(R.id.acctno_et, "6228481234569999");
        // A trailing lower-case x in the ID number is sent upper-cased.
        app.type(R.id.idno_et, "11010119900101123x");
        app.type(R.id.mobile_et, "13911112222"); // the bank's, not the account's 13800138000
        tapAfterAWhile(app, R.id.next_btn);
        app.until(BindBankcardInputSmscodeActivity.class);
        assertEquals("{\"cardNo\":\"6228481234569999\",\"phone\":\"13911112222\",\"name\":\"张三\",\"identityNo\":\"11010119900101123X\"}",
                server.last("/applybindbankcard").body);
        app.type(R.id.smscode_et, "123456");
        tapAfterAWhile(app, R.id.save_btn);
        app.until(MineBankcardActivity.class); // both form screens close
        assertEquals("添加成功", toast());
        // tranceNum comes from the apply reply and is sent back with the code, the phone and the
        // card number.
        assertEquals("{\"tranceNum\":\"TN-1\",\"phone\":\"13911112222\",\"verificationCode\":\"123456\",\"cardNo\":\"6228481234569999\"}",
                server.last("/paymember/bindbankcard").body);
        // Returning to the list reloads it, making the third list request.
        app.until(() -> count("/listBindBankCard") == 3);
    }

    @Test
    public void walletPasswordPagesOpenTheAddressesTheServerGives() throws Exception {
        // Each password action replies with an address in data, and PayPwdMgrActivity opens it in
        // the web page.
        answer("POST_api_v2_user_paywallet_setPayPwd", "{\"code\":0,\"data\":\"https://pay.example/pwd/set?t=1\"}");
        answer("POST_api_v2_user_paywallet_updatePayPwd", "{\"code\":0,\"data\":\"https://pay.example/pwd/update?t=2\"}");
        answer("POST_api_v2_user_paywallet_resetPayPwd", "{\"code\":0,\"data\":\"https://pay.example/pwd/reset?t=3\"}");
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class));
        app.click(R.id.header_right_rl); // 支付管理
        app.until(PayPwdMgrActivity.class);
        // rows and ids share their order, so entry i expects the address answered for that action,
        // with t equal to i + 1, and its title.
        String[][] rows = {{"set", "设置支付密码"}, {"update", "修改支付密码"}, {"reset", "重置支付密码"}};
        int[] ids = {R.id.set_pwd_rl, R.id.modify_pwd_rl, R.id.reset_pwd_rl};
        for (int i = 0; i < ids.length; i++) {
            tapAfterAWhile(app, ids[i]);
            H5BrowerActivity page = app.until(H5BrowerActivity.class);
            assertEquals("https://pay.example/pwd/" + rows[i][0] + "?t=" + (i + 1), page.getIntent().getStringExtra("webUrl"));
            assertEquals(rows[i][1], page.getIntent().getStringExtra("title"));
            // Closing the page returns to the manager before the next row is tapped.
            page.finish();
            app.until(PayPwdMgrActivity.class);
        }

        // With the password set (passwordStatus 1), the settings' 支付方式设置 leads here too.
        app.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        // Settings read passwordStatus from the user info and route to the manager when the
        // password is set.
        tapAfterAWhile(app, R.id.pay_verify_mgr_rl);
        app.until(PayPwdMgrActivity.class);
    }

    @Test
    public void mallPasswordIsSetWithAnSmsCodeAndTheSameSixDigitsTwice() throws Exception {
        // passwordStatus 0 means no mall password, so settings open the screen that sets one.
        answer("GET_mall_user_expand_user", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"nickName\":\"张三\",\"passwordStatus\":0}}");
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        app.click(R.id.pay_verify_mgr_rl);
        app.until(PayPwdSetActivity.class);
        // The salt is fetched when the screen opens, before any input.
        app.until(() -> server.last("/pay-info/password/salt") != null);
        assertTrue(app.shows("验证码发送至 13800138000"));
        tapAfterAWhile(app, R.id.send_verification_code_tv);
        app.until(() -> "请求验证码成功".equals(toast()));
        assertEquals("PUT", server.last("/pay-info/password/captcha").method);
        // After a successful send, the button counts down before a resend is allowed.
        assertTrue(app.shows("s后重发"));
        app.type(R.id.verification_code_et, "4321");
        assertTrue(app.shows("请设置6位数字支付密码"));
        app.type(R.id.pay_pwd_pet, "123456");
        assertTrue(app.shows("请再次输入以确认"));
        app.type(R.id.pay_pwd_pet, "123456");
        app.until(() -> app.shows("支付密码设置成功"));
        // MD5 of the password followed by the salt the server gave ("s4lt"), in upper-case hex.
        assertTrue(server.last("/pay-info/password").query.startsWith("captcha=4321&md5PwdWithSlat=FCE1ACAE9E826F494032A180C78608BC&"));
        // Success reloads the user info, so the info request count reaches 2.
        app.until(() -> count("/mall/user/expand/user") == 2);
        tapAfterAWhile(app, R.id.success_btn);
        app.until(SettingActivity.class);
    }

    @Test
    public void withdrawalWaitsForACardAndAnAmountWithinTheAvailableBalance() throws Exception {
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class));
        app.until(() -> app.shows("123.45"));
        // Withdrawal refuses before a card has been chosen.
        tapAfterAWhile(app, R.id.button_cash_out);
        assertEquals("请选择提现银行卡", toast());
        app.click(R.id.card_bind_tv);
        app.until(() -> dialogShows("建设银行5678"));
        tapAfterAWhile(app, R.id.pay_btn); // no card picked: the chooser asks for one and stays open
        assertEquals("请选择支付方式", toast());
        assertTrue(dialogShows("选择银行卡"));
        app.clickItem(R.id.data_rv, 0);
        tapAfterAWhile(app, R.id.pay_btn);
        assertFalse(dialogShows("选择银行卡"));

        tapAfterAWhile(app, R.id.button_cash_out);
        assertEquals("请输入提现金额", toast());
        // Two decimals cut 0.001 to 0.00, which is refused as not above zero.
        app.type(R.id.cash_num, "0.001");
        tapAfterAWhile(app, R.id.button_cash_out);
        assertEquals("提现金额必须大于0", toast());
        // 100.01 is one fen over the 100.00 available.
        app.type(R.id.cash_num, "100.01"); // 123.45 less 23.45 frozen
        tapAfterAWhile(app, R.id.button_cash_out);
        assertEquals("提现金额超过可用余额了", toast());
        assertNull(server.last("/money/withdraw"));

        // A leading zero is dropped. 5 yuan goes out as 500 fen to the card ending 1234 picked
        // from row 0.
        app.type(R.id.cash_num, "05");
        assertEquals("5", app.<android.widget.EditText>view(R.id.cash_num).getText().toString());
        answer("POST_api_v2_user_money_withdraw", "{\"code\":3,\"msg\":\"今日提现次数已用完\"}");
        tapAfterAWhile(app, R.id.button_cash_out);
        app.until(() -> "服务错误：今日提现次数已用完".equals(toast()));
        assertEquals("{\"bankCard\":\"6222021234561234\",\"estateId\":11,\"money\":500,\"roomId\":41}", server.last("/money/withdraw").body);

        answer("POST_api_v2_user_money_withdraw", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"bizOrderNo\":\"WD-2\",\"bizUserId\":\"biz-1\"}}");
        // The withdrawal is accepted but the SMS step is refused, so the balance is not reloaded
        // and its count stays 1.
        answer("POST_api_v2_user_paywallet_payByBackSMS", "{\"code\":9,\"msg\":\"验证码错误\"}");
        tapAfterAWhile(app, R.id.button_cash_out);
        app.until(() -> app.shows("输入短信验证码"));
        app.type(R.id.pay_smscode_et, "000000");
        app.until(() -> "业务异常：验证码错误".equals(toast()));
        assertEquals(1, count("/queryBalance"));
    }

    @Test
    public void cardFormsAskForWhatIsMissingAndShowRefusals() throws Exception {
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), MineBankcardActivity.class));
        app.until(() -> app.shows("建设银行"));
        // The first attempt is dismissed. The second is refused by the server with the prefix
        // 服务错误：, and only that one unbind request goes out.
        app.clickItem(R.id.data_rv, 0);
        app.click(R.id.cancel_tv); // 再想想
        answer("POST_api_v2_user_paymember_unbindBankCard", "{\"code\":4,\"msg\":\"该卡有未完成的交易\"}");
        app.run(350);
        app.clickItem(R.id.data_rv, 0);
        app.click(R.id.confirm_tv);
        app.until(() -> "服务错误：该卡有未完成的交易".equals(toast()));
        assertEquals(1, count("/unbindBankCard"));

        app.click(R.id.add);
        app.until(BindBankcardActivity.class);
        // Each round taps next while the next field is still empty, expects that field's prompt,
        // then fills it. The form therefore checks its fields in this order.
        String[][] fields = {{"请输入持卡人姓名", "张三"}, {"请输入卡号", "6228481234569999"}, {"请输入身份证号", "110101199001011234"}, {"请输入预留手机号", "13800138000"}};
        int[] ids = {R.id.acctname_et, R.id.acctno_et, R.id.idno_et, R.id.mobile_et};
        for (int i = 0; i < ids.length; i++) {
            tapAfterAWhile(app, R.id.next_btn);
            assertEquals(fields[i][0], toast());
            app.type(ids[i], fields[i][1]);
        }
        // A refused application shows its message inside 业务异常[...] and keeps the form open.
        answer("POST_api_v2_user_paymember_applybindbankcard", "{\"code\":5,\"msg\":\"卡号与姓名不符\"}");
        tapAfterAWhile(app, R.id.next_btn);
        app.until(() -> "业务异常[卡号与姓名不符]".equals(toast()));
        assertTrue(app.top() instanceof BindBankcardActivity);

        answer("POST_api_v2_user_paymember_applybindbankcard", "{\"code\":0,\"data\":{\"tranceNum\":\"TN-2\"}}");
        // The application succeeds but the bind is refused with the prefix 业务错误：, and the SMS
        // screen stays open.
        answer("POST_api_v2_user_paymember_bindbankcard", "{\"code\":6,\"msg\":\"验证码已过期\"}");
        tapAfterAWhile(app, R.id.next_btn);
        app.until(BindBankcardInputSmscodeActivity.class);
        app.type(R.id.smscode_et, "111111");
        tapAfterAWhile(app, R.id.save_btn);
        app.until(() -> "业务错误：验证码已过期".equals(toast()));
        assertTrue(app.top() instanceof BindBankcardInputSmscodeActivity);
        app.top().finish();
        app.until(BindBankcardActivity.class);

        // The SMS-code screen opened without the application it belongs to closes at once.
        app.start(new Intent(RuntimeEnvironment.getApplication(), BindBankcardInputSmscodeActivity.class));
        // Without the application's data the SMS screen closes with a toast.
        app.until(BindBankcardActivity.class);
        assertEquals("参数错误", toast());
    }

    @Test
    public void mallPasswordIsNotSentWithoutTheServersSalt() throws Exception {
        // The salt request fails here, but the captcha and the two password entries still proceed.
        answer("GET_mall_user_pay-info_password_salt", "{\"code\":500,\"msg\":\"busy\"}");
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), PayPwdSetActivity.class));
        app.until(() -> server.last("/pay-info/password/salt") != null);
        tapAfterAWhile(app, R.id.send_verification_code_tv);
        app.until(() -> "请求验证码成功".equals(toast()));
        app.type(R.id.verification_code_et, "4321");
        app.type(R.id.pay_pwd_pet, "123456");
        app.type(R.id.pay_pwd_pet, "123456");
        // Without a salt, the confirmed password is not hashed or sent, and a toast asks the user
        // to reopen the screen.
        assertEquals("网络错误，请稍后重新进入该界面", toast());
        app.run(300);
        assertNull(server.last("/pay-info/password"));
    }

    @Test
    public void mallPasswordStartsOverOnAMismatchOrAWrongCode() throws Exception {
        // The submit reply code 1 stands for a wrong captcha.
        answer("POST_mall_user_pay-info_password", "{\"code\":1,\"msg\":\"captcha\"}");
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), PayPwdSetActivity.class));
        // A code typed before any send is refused, and the send button keeps its label.
        app.type(R.id.verification_code_et, "1234");
        assertEquals("请先点击发送验证码", toast());
        assertTrue(app.shows("发送验证码"));
        tapAfterAWhile(app, R.id.send_verification_code_tv);
        app.type(R.id.verification_code_et, "1234");
        app.type(R.id.pay_pwd_pet, "111111");
        app.type(R.id.pay_pwd_pet, "222222");
        // A second entry that differs shows a mismatch and restarts the entry, with nothing sent.
        assertTrue(app.shows("两次输入的密码不一致"));
        assertNull(server.last("/pay-info/password"));

        app.type(R.id.pay_pwd_pet, "333333");
        app.type(R.id.pay_pwd_pet, "333333");
        app.until(() -> "验证码输入错误".equals(toast()));
        // A wrong captcha restarts the screen with the recreate extra. It then shows the error and
        // a fresh send button.
        PayPwdSetActivity again = app.until(PayPwdSetActivity.class);
        app.until(() -> app.shows("验证码错误"));
        assertTrue(again.getIntent().getBooleanExtra("recreate", false));
        assertTrue(app.shows("发送验证码"));
    }

    @Test
    public void walletPagesShowRefusalsAndAnExpiredSessionLogsOut() throws Exception {
        // A refused reset keeps the manager open and shows the message inside 业务异常[...].
        answer("POST_api_v2_user_paywallet_resetPayPwd", "{\"code\":2,\"msg\":\"请先设置支付密码\"}");
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), PayPwdMgrActivity.class));
        tapAfterAWhile(app, R.id.reset_pwd_rl);
        app.until(() -> "业务异常[请先设置支付密码]".equals(toast()));
        assertTrue(app.top() instanceof PayPwdMgrActivity);

        // A refused balance leaves the frozen line unfilled.
        answer("POST_api_v2_user_queryBalance", "{\"code\":5,\"msg\":\"账户冻结\"}");
        app.start(new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class));
        app.until(() -> "业务异常[账户冻结]".equals(toast()));
        assertFalse(app.shows("冻结："));

        // Code 401 from the balance clears the login and opens LoginActivity.
        answer("POST_api_v2_user_queryBalance", "{\"code\":401,\"msg\":\"token expired\"}");
        app.start(new Intent(RuntimeEnvironment.getApplication(), BalanceActivity.class));
        app.until(LoginActivity.class);
        assertNull(UserData.getInstance().getLoginInfo());
    }

    /** xUtils drops a tap within 300 ms of the last one; a user's taps are further apart. */
    private static void tapAfterAWhile(AppDriver app, int id) {
        // 350 ms leaves a 50 ms margin over the 300 ms guard.
        app.run(350);
        app.click(id);
    }
}
