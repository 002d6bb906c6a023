/*
 * Tests the order flow from the confirm page through payment and the red packet to the order list
 * and order detail, plus the paths where the server refuses or payment fails. The confirm page is
 * opened directly with shop, goods and spec extras, so its totals can be traced. Money fields are
 * in cents and shown with two decimals. Each test drives taps through MallTestBase, then checks
 * the JSON bodies the app sent and the screen it ends on.
 */
package com.smart.community.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.Gson;
import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.net.entity.Goods;
import com.smart.community.net.entity.Order;
import com.smart.community.net.entity.GoodsSpecGroup;
import com.smart.community.net.entity.Shop;
import com.smart.community.ui.activity.AddAddressActivity;
import com.smart.community.ui.activity.AddressesActivity;
import com.smart.community.ui.activity.ConfirmOrderActivity;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.MyOrderActivity;
import com.smart.community.ui.activity.OrderDetailActivity;
import com.smart.community.ui.activity.PayResultActivity;

import org.junit.Test;

import java.util.Arrays;

public class OrderTest extends MallTestBase {
    /**
     * PUT on this path creates an order; GET lists orders, with the status in the query.
     */
    private static final String ORDER = "/mall/app/order";

    /** The confirm page as GoodsActivity opens it: 2 × grapes 1斤/红提 at 8.00, postage 5.00 below 30.00. */
    private AppDriver confirmBuyNow() {
        return open(confirmIntent());
    }

    /**
     * The extras are built from JSON with Gson, so only the fields the page reads are set. postage
     * 500 and parcelAmount 3000 are cents, shown as 5.00 and 30.00, and specPrice 800 is 8.00.
     */
    private static android.content.Intent confirmIntent() {
        Gson gson = new Gson();
        Shop shop = gson.fromJson("{\"id\":7,\"shopName\":\"鲜果店\"}", Shop.class);
        Goods goods = gson.fromJson("{\"id\":72,\"goodsName\":\"葡萄\",\"postage\":500,\"parcelAmount\":3000,\"rebateFlag\":0,"
                + "\"balanceFlag\":0,\"goodsPurchaseCount\":0}", Goods.class);
        GoodsSpecGroup spec = gson.fromJson("{\"goodsId\":72,\"goodsSpec1\":\"1斤\",\"goodsSpec2\":\"红提\",\"specPrice\":800,\"specStock\":5}", GoodsSpecGroup.class);
        return intent(ConfirmOrderActivity.class, "from", "GoodsActivity", "shop", shop, "goods", goods, "spec", spec, "goodsNum", 2);
    }

    /** Picks the pay type at a row of the pay dialog (0 balance, 1 mini-program, 2 the bound card) and pays. */
    private static void payWith(AppDriver app, int row) {
        // The pay dialog's list is found through the root of its pay button, so the tapped row is
        // in that dialog and not on the screen behind it.
        tapRow(app, find(app, R.id.pay_btn).getRootView(), R.id.data_rv, row, 0);
        tap(app, R.id.pay_btn);
    }

    /** The title of a tab of the order screen. */
    private static View tabTitle(AppDriver app, String title) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Matches views under the tab strip by their text and takes the first, so the title must
        // be unique there; with no match, get(0) throws.
        app.view(R.id.mi).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The list of the first order tab (全部). */
    private static View page(AppDriver app) {
        // app.view returns the first data_rv, which belongs to the first tab; passing its parent
        // keeps tapRow on that tab's list.
        return (View) app.view(R.id.data_rv).getParent();
    }

    @Test
    public void confirmOrderPaysByCardWithSmsCodeAndTakesRedPacket() {
        AppDriver app = confirmBuyNow();
        app.until(() -> app.shows("张三"));
        // 2 × 8.00 = 16.00 plus 5.00 postage gives 21.00, and 30.00 − 16.00 leaves 14.00 to free
        // postage.
        assertTrue(app.texts().containsAll(Arrays.asList("鲜果店", "葡萄", "1斤;红提", "共2件 合计 ", "21.00", "邮费¥5.00 差14.00元包邮")));
        tap(app, R.id.order_address_select_rl);
        app.until(AddressesActivity.class);
        app.until(() -> app.shows("李四"));
        // A row tapped in the list opened from the confirm page returns that address to the page
        // instead of opening the edit form.
        tapRow(app, screen(app), R.id.data_rv, 1, 0);
        app.until(ConfirmOrderActivity.class);
        assertEquals("平安路2号", text(app, R.id.address_tv));
        tapRow(app, screen(app), R.id.goods_rv, 0, R.id.goods_quantity_plus_tv);
        // One plus makes 3 × 8.00 + 5.00 = 29.00.
        assertEquals("29.00", text(app, R.id.order_total_amount_tv));

        app.type(R.id.remark_et, " 放门口 ");
        tap(app, R.id.submit_order_btn);
        app.until(() -> last("PUT", ORDER) != null);
        // The remark is sent trimmed, the count of 3 comes from the plus tap, trolleyId is 0, and
        // the address is the whole picked entry.
        assertEquals("{\"orderItems\":[{\"goodsId\":72,\"count\":3,\"spec\":[\"1斤\",\"红提\"],\"trolleyId\":0,\"remark\":\"放门口\"}],"
                + "\"userAddress\":{\"id\":6,\"consignee\":\"李四\",\"consigneePhone\":\"13900139000\",\"province\":\"浙江省\",\"provinceCode\":330000,"
                + "\"city\":\"杭州市\",\"cityCode\":330100,\"area\":\"上城区\",\"areaCode\":330102,\"address\":\"平安路2号\",\"defaultAddress\":0}}",
                last("PUT", ORDER).body);
        app.until(() -> app.shows("工商银行7890"));
        // Bound cards are listed for the order's shop, id 7 from the Shop extra.
        assertEquals("{\"shopId\":7}", server.last("/api/v2/user/paymember/listBindBankCard").body);
        payWith(app, 2);
        app.until(() -> server.last("/mall/app/order/prepayOrder") != null);
        // Paying by card (row 2) sends payType 7 with the card number and the order number, with
        // orderNoType 1.
        assertEquals("{\"cardNo\":\"6222021234567890\",\"orderNo\":\"ORD20240001\",\"orderNoType\":1,\"payType\":7}",
                server.last("/mall/app/order/prepayOrder").body);
        typeInDialog(app, R.id.pay_smscode_et, "246810");
        app.until(() -> server.last("/api/v2/user/paywallet/payByBackSMS") != null);
        // The SMS confirm carries bizUserId, a bizOrderNo that differs from the order number, and
        // the typed code.
        assertEquals("{\"bizUserId\":\"biz-1\",\"bizOrderNo\":\"BZ20240001\",\"verificationCode\":\"246810\"}",
                server.last("/api/v2/user/paywallet/payByBackSMS").body);
        // The red-packet lookup follows the successful SMS confirm. The 300 ms run lets its dialog
        // fill before the amount is read.
        app.until(() -> server.last("/mall/app/shopRedPackage/queryReceiveRedPackage") != null);
        app.run(300);
        assertEquals("3.00元红包", text(app, R.id.amount_tv));
        tap(app, R.id.submit_tv);
        app.until(() -> server.last("/mall/app/shopRedPackage/receiveRedPackage") != null);
        // Taking the packet sends its details id, after which the button text changes to the
        // wallet-balance message.
        assertEquals("{\"redPackageDetailsId\":88}", server.last("/mall/app/shopRedPackage/receiveRedPackage").body);
        app.run(300);
        assertEquals("已放入钱包余额", text(app, R.id.submit_tv));
        tap(app, R.id.close_v);
        // Closing the packet dialog leads to the result screen in its success state, and from
        // there to the order list.
        app.until(PayResultActivity.class);
        assertEquals(View.VISIBLE, app.view(R.id.success_ll).getVisibility());
        tap(app, R.id.success_see_orders_rv);
        app.until(MyOrderActivity.class);
    }

    /**
     * The 全部 tab loads with orderStatus=0, and each of the next four tab titles loads its own
     * status, 1 to 4.
     */
    @Test
    public void myOrdersCancelPayAgainConfirmAndCopyTracking() {
        AppDriver app = enterApp();
        app.click(R.id.tab_me);
        tap(app, R.id.mine_order);
        app.until(MyOrderActivity.class);
        app.until(() -> app.shows("待收货"));
        assertTrue(server.last(ORDER).query.startsWith("orderStatus=0&limit=20&page=1"));
        assertTrue(app.texts().containsAll(Arrays.asList("待支付", "共2件商品 合计", "¥21.00", "共3件商品 合计", "¥15.00")));
        for (int status = 1; status <= 4; status++) {
            tabTitle(app, new String[]{"待支付", "待发货", "待收货", "已完成"}[status - 1]).performClick();
            // The trailing & stops a status from matching a longer number that starts with the
            // same digit.
            String q = "orderStatus=" + status + "&";
            app.until(() -> server.last(ORDER).query.startsWith(q));
        }
        tabTitle(app, "全部").performClick();
        app.run(300);

        tapRow(app, page(app), R.id.data_rv, 0, 0);
        app.until(OrderDetailActivity.class);
        app.until(() -> app.shows("29分钟后自动关闭"));
        // Detail of the first order: 16.00 of goods plus ¥5.00 postage, 21.00 in all.
        assertTrue(app.texts().containsAll(Arrays.asList("待支付 ¥21.00", "16.00", "¥5.00", "订单编号：ORD1")));
        // Cancelling goes through a confirm dialog, posts the order number and returns to the
        // list.
        tap(app, R.id.cancel_order_tv);
        tap(app, R.id.confirm_tv);
        app.until(MyOrderActivity.class);
        assertEquals("{\"orderNo\":\"ORD1\"}", server.last("/mall/app/order/cancel").body);
        assertEquals("取消订单成功", toast());

        tapRow(app, page(app), R.id.data_rv, 0, 0);
        app.until(OrderDetailActivity.class);
        app.until(() -> app.shows("29分钟后自动关闭"));
        // Paying again from the detail opens the same pay dialog. Row 0 (balance) sends payType 1
        // with no card number.
        tap(app, R.id.pay_order_tv);
        app.run(300);
        payWith(app, 0);
        app.until(() -> server.last("/mall/app/order/prepayOrder") != null);
        assertEquals("{\"orderNo\":\"ORD1\",\"orderNoType\":1,\"payType\":1}", server.last("/mall/app/order/prepayOrder").body);
        typeInDialog(app, R.id.pay_smscode_et, "135790");
        // A passed SMS confirm here returns to the order list with a toast to refresh later, not
        // to the result screen.
        app.until(MyOrderActivity.class);
        assertTrue(server.last("/api/v2/user/paywallet/payByBackSMS").body.contains("\"verificationCode\":\"135790\""));
        assertEquals("支付成功，请稍后刷新列表查看结果", toast());

        // Row 1 is an order awaiting receipt. Its tracking number can be copied, tracking hands an
        // outside intent to the system, and confirming receipt posts the order number.
        tapRow(app, page(app), R.id.data_rv, 1, 0);
        app.until(OrderDetailActivity.class);
        app.until(() -> app.shows("SF1234567890"));
        assertTrue(app.texts().containsAll(Arrays.asList("待收货", "物流公司：顺丰速运", "返0.75物业金", "包邮")));
        tap(app, R.id.express_sheet_copy_tv);
        assertEquals("SF1234567890", clip());
        tap(app, R.id.express_track_tv);
        assertEquals("m.baidu.com", app.outside.get(0).getData().getHost());
        tap(app, R.id.receive_order_tv);
        app.until(MyOrderActivity.class);
        assertEquals("{\"orderNo\":\"ORD2\"}", server.last("/mall/app/order/confirmReceipt").body);
    }

    /**
     * With no saved address the confirm page toasts and refuses to submit. An address added from
     * the page returns to it, and the order body uses the id the server gave it, 9.
     */
    @Test
    public void confirmOrderWithoutAddressTakesTheOneAddedThere() throws Exception {
        answer("GET_mall_user_address", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"count\":0,\"list\":[]}}");
        answer("PUT_mall_user_address", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"id\":9,\"consignee\":\"王五\",\"consigneePhone\":\"13700137000\","
                + "\"province\":\"浙江省\",\"provinceCode\":330000,\"address\":\"文三路3号\",\"defaultAddress\":0}}");
        AppDriver app = confirmBuyNow();
        app.until(() -> "您没有设置收货地址".equals(toast()));
        tap(app, R.id.submit_order_btn);
        assertEquals("请选择收货地址", toast());

        tap(app, R.id.order_address_add_ll);
        app.until(AddAddressActivity.class);
        app.type(R.id.receiving_name_et, "王五");
        app.type(R.id.receiving_phone_et, "13700137000");
        answer("GET_api_v2_user_houseresource_all_areas", "{\"code\":0,\"msg\":\"ok\",\"page\":{\"list\":[{\"id\":\"330000\",\"name\":\"浙江省\",\"mergerName\":\"中国,浙江省\"}]}}");
        tap(app, R.id.receiving_region_content_tv);
        app.run(300);
        // An empty child list makes picking the province end the chooser after one level.
        answer("GET_api_v2_user_houseresource_all_areas", "{\"code\":0,\"msg\":\"ok\",\"page\":{\"list\":[]}}");
        tapRow(app, find(app, R.id.rv).getRootView(), R.id.rv, 0, 0);
        app.run(300);
        app.type(R.id.receiving_address_et, "文三路3号");
        tap(app, R.id.save_btn);
        app.until(ConfirmOrderActivity.class);
        assertEquals("王五", text(app, R.id.address_name_tv));

        tap(app, R.id.submit_order_btn);
        app.until(() -> last("PUT", ORDER) != null);
        assertTrue(last("PUT", ORDER).body.contains("\"userAddress\":{\"id\":9,\"consignee\":\"王五\""));
    }

    @Test
    public void nothingCountsAsPaidWithoutTheServersWord() throws Exception {
        answer("POST_api_v2_user_paywallet_payByBackSMS", "{\"code\":1,\"msg\":\"验证码错误\"}");
        AppDriver app = confirmBuyNow();
        app.until(() -> app.shows("张三"));
        tap(app, R.id.submit_order_btn);
        app.until(() -> app.shows("微信小程序支付"));
        payWith(app, 0);
        app.until(() -> server.last("/mall/app/order/prepayOrder") != null);
        typeInDialog(app, R.id.pay_smscode_et, "000000");
        app.until(() -> "业务异常：验证码错误".equals(toast()));
        app.run(2500);
        assertNull(server.last("/mall/app/shopRedPackage/queryReceiveRedPackage"));

        // Paying again reopens payment for the same order; the mini-program is left to WeChat.
        tap(app, R.id.submit_order_btn);
        app.until(() -> app.shows("微信小程序支付"));
        payWith(app, 1);
        app.run(300);
        // Neither later attempt made a second order or a second prepay. The order created first is
        // reused, and the mini-program choice sends no prepay request.
        assertEquals(1, count("PUT", ORDER));
        assertEquals(1, count("POST", "/mall/app/order/prepayOrder"));
        assertTrue(app.top() instanceof ConfirmOrderActivity);

        tap(app, R.id.submit_order_btn);
        // Closing the pay dialog gives up the payment and goes to the order list, which still
        // holds only the one order.
        tap(app, R.id.close_iv);
        app.until(MyOrderActivity.class);
        assertEquals("支付失败，在我的订单中您可以继续支付", toast());
        assertEquals(1, count("PUT", ORDER));
    }

    @Test
    public void unsignedMemberIsSentToSigningAndARefusedOrderShowsItsMessage() throws Exception {
        answer("POST_api_v2_user_paymember_getMemberInfoResult", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"bizUserId\":\"biz-1\",\"signContractFlag\":0}}");
        AppDriver app = confirmBuyNow();
        app.until(H5BrowerActivity.class);
        assertEquals("您需要签约支付协议", toast());
        assertNull(server.last("/mall/user/address"));

        answer("POST_api_v2_user_paymember_getMemberInfoResult", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"bizUserId\":\"biz-1\",\"signContractFlag\":1}}");
        answer("PUT_mall_app_order", "{\"code\":3001,\"msg\":\"商品库存不足\"}");
        app.start(confirmIntent());
        app.until(() -> app.shows("张三"));
        tap(app, R.id.submit_order_btn);
        app.until(() -> app.shows("商品库存不足"));
        assertTrue(app.top() instanceof ConfirmOrderActivity);
    }

    @Test
    public void orderDetailKeepsTheOrderWhenTheServerRefuses() throws Exception {
        // A cancel answered with code 0 but data false still counts as failed, so success depends
        // on data and not only on code.
        answer("POST_mall_app_order_cancel", "{\"code\":0,\"msg\":\"ok\",\"data\":false}");
        answer("POST_mall_app_order_confirmReceipt", "{\"code\":2,\"msg\":\"订单未发货\"}");
        Gson gson = new Gson();
        // The detail is opened from an order holding only its number; the countdown text appears
        // once the detail has loaded the rest.
        AppDriver app = open(OrderDetailActivity.class, "data", gson.fromJson("{\"orderNo\":\"ORD1\"}", Order.class));
        app.until(() -> app.shows("29分钟后自动关闭"));
        tap(app, R.id.cancel_order_tv);
        tap(app, R.id.confirm_tv);
        app.until(() -> "取消订单失败".equals(toast()));
        assertTrue(app.top() instanceof OrderDetailActivity && !app.top().isFinishing());

        app.start(intent(OrderDetailActivity.class, "data", gson.fromJson("{\"orderNo\":\"ORD2\"}", Order.class)));
        app.until(() -> app.shows("SF1234567890"));
        tap(app, R.id.receive_order_tv);
        // A non-zero code on confirming receipt shows the server's message, and the detail stays
        // open.
        app.until(() -> app.shows("订单未发货"));
        assertTrue(app.top() instanceof OrderDetailActivity && !app.top().isFinishing());
    }
}
