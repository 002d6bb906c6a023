/*
 * Drives the shop screens end to end through AppDriver against the test server from MallTestBase,
 * checking both what the screens show and the requests they send. Each test either enters through
 * the main app or opens a screen directly, taps through lists, dropdowns and the price dialog, and
 * then reads back the last request by path with server.last or counts requests with count. answer
 * replaces a canned server response before the screen that loads it is opened. Most checks let the
 * driver's loop run with run or until before reading, so that pending loads and dialogs have
 * settled first.
 */
package com.smart.community.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.data.UserData;
import com.smart.community.ui.activity.ConfirmOrderActivity;
import com.smart.community.ui.activity.GoodsActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.ShopActivity;
import com.smart.community.ui.activity.ShopGoodsQueryActivity;
import com.smart.community.ui.activity.ShopListActivity;
import com.smart.community.ui.activity.ShopLocatedActivity;
import com.smart.community.ui.activity.SurroundingBusinessActivity;
import com.smart.community.ui.fragment.LifeFragment;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ShopsTest extends MallTestBase {
    /**
     * Jump extra naming shop id 7, which matches the /mall/shop/7 paths the shop screens request.
     */
    private static final String SHOP_7 = "{\"id\":7}";

    /**
     * Lets pending work run for 300 ms so the reload request has reached the server, then returns
     * the query string of the latest list request for estate 11.
     */
    private String listQuery(AppDriver app) {
        app.run(300);
        return server.last("/mall/app/shop/estate/11/list").query;
    }

    /** Taps the tag at a position of a spec row of the price dialog. */
    private static void tag(AppDriver app, int layoutId, int position) {
        ((ViewGroup) find(app, layoutId)).getChildAt(position).performClick();
        // Gives the click 50 ms to update the dialog's price, stock and tip labels before the
        // caller asserts on them.
        app.run(50);
    }

    /**
     * The page holding the goods list serves as the lookup root, so row lookups stay on the shop's
     * goods tab.
     */
    private static View goodsPage(AppDriver app) {
        return (View) app.view(R.id.right_rv).getParent();
    }

    private static View lifePage(AppDriver app) {
        // Finds the Life tab among the top activity's fragments, because its add menu views are
        // reached through the fragment's own view.
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof LifeFragment) return f.getView();
        }
        // Fails the test with a clear message if the tab was never created.
        throw new AssertionError("no Life tab");
    }

    @Test
    public void nearbyShopsByKeywordCategoryAndDistanceOpenAShop() {
        // This position reappears as latitude and longitude in the query once a radius is chosen.
        locate(30.0, 120.0);
        AppDriver app = enterApp();
        app.click(R.id.tab_life);
        app.until(() -> app.shows("营业时间 08:00-22:00"));
        // Two hops up from the category bar reach the container that also holds the shop list
        // data_rv.
        View shops = (View) app.view(R.id.cate_all).getParent().getParent();
        // The nearer shop is shown in metres and the farther one in kilometres with one decimal.
        assertEquals("距你500m", ((TextView) row(app, shops, R.id.data_rv, 0).findViewById(R.id.store_distance_tv)).getText().toString());
        assertEquals("距你2.3km", ((TextView) row(app, shops, R.id.data_rv, 1).findViewById(R.id.store_distance_tv)).getText().toString());

        app.type(R.id.search_content, "鲜果");
        ((EditText) app.view(R.id.search_content)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The typed keyword reaches the server percent-encoded in queryName.
        assertTrue(listQuery(app).contains("queryName=%E9%B2%9C%E6%9E%9C"));
        tap(app, R.id.cate_all);
        // The dropdown list is looked up from its own root view, and row 1 of the category choices
        // is tapped.
        tapRow(app, find(app, R.id.rv).getRootView(), R.id.rv, 1, 0);
        assertTrue(listQuery(app).contains("shopCategoryId=3"));
        assertEquals("水果", text(app, R.id.cate_all_title));
        tap(app, R.id.cate_nearby);
        tapRow(app, find(app, R.id.rv).getRootView(), R.id.rv, 1, 0);
        String q = listQuery(app);
        // Choosing the 500 m option adds the radius and the located position to the request.
        assertTrue(q, q.contains("radius=500") && q.contains("latitude=30.0") && q.contains("longitude=120.0") && q.contains("queryName="));
        assertEquals("500米", text(app, R.id.cate_nearby_title));
        // Sort and filter pick a title and reload the list; the request carries neither (no field in the code).
        int lists = count("GET", "/mall/app/shop/estate/11/list");
        tap(app, R.id.cate_sorting);
        tapRow(app, find(app, R.id.rv).getRootView(), R.id.rv, 5, 0);
        tap(app, R.id.cate_filter);
        tapRow(app, find(app, R.id.rv).getRootView(), R.id.rv, 1, 0);
        app.run(300);
        assertEquals("距离", text(app, R.id.cate_sorting_title));
        assertEquals("24小时营业", text(app, R.id.cate_filter_title));
        // Each of the two choices triggers at least one list reload.
        assertTrue(count("GET", "/mall/app/shop/estate/11/list") >= lists + 2);

        tapRow(app, shops, R.id.data_rv, 0, 0);
        app.until(ShopActivity.class);
        app.until(() -> app.shows("苹果"));
        assertTrue(app.shows("距你500m | 幸福路1号"));
        assertTrue(app.shows("9折"));
    }

    @Test
    public void shopHomeCallsCopiesSearchesAndAddsGoodsToCart() {
        // Opens the shop screen directly with the extra, without going through the main app.
        AppDriver app = open(ShopActivity.class, "key_jump_extra", SHOP_7);
        app.until(() -> app.shows("苹果"));
        assertTrue(app.shows("商家微信号 xianguo88（点击复制）"));
        tap(app, R.id.contact_store_tv);
        assertEquals("13700000002", text(app, R.id.ll2));
        tap(app, R.id.ll2);
        // app.outside records the intents that leave the app; the phone row produces a tel: URI.
        assertEquals("tel:13700000002", app.outside.get(0).getData().toString());
        tap(app, R.id.store_wx_tv);
        assertEquals("xianguo88", clip());
        tap(app, R.id.store_wx_iv);
        assertTrue(app.shows("保存到本地，然后打开微信扫一扫，选择相册，添加好友。"));
        tap(app, R.id.cancel_tv);

        // Row 0 has a single spec, so its add icon sends it to the cart at once with that spec and
        // a count of 1.
        tapRow(app, goodsPage(app), R.id.right_rv, 0, R.id.goods_add_iv);
        app.until(() -> server.last("/mall/user/trolley") != null);
        assertEquals("{\"goodsId\":71,\"count\":1,\"specs\":[\"1斤\"]}", server.last("/mall/user/trolley").body);
        // Row 1 has several prices, so its add button opens the price dialog instead, which asks
        // for both spec groups.
        tapRow(app, goodsPage(app), R.id.right_rv, 1, R.id.goods_multiple_price_add_tv);
        assertEquals("请选择  重量 品种", text(app, R.id.spec_tip_tv));
        tag(app, R.id.spec1_ftl, 0);
        tag(app, R.id.spec2_ftl, 0);
        // Stock is shown only once both groups have a value.
        assertEquals("库存5件", text(app, R.id.spec_stock_tv));
        // One tap on plus raises the count from 1 to 2, which appears as count 2 in the request
        // body below.
        tap(app, R.id.goods_quantity_plus_iv);
        tap(app, R.id.trolley_add_btn);
        app.run(300);
        assertEquals("{\"goodsId\":72,\"count\":2,\"specs\":[\"1斤\",\"红提\"]}", server.last("/mall/user/trolley").body);
        assertEquals("购物车添加成功，商品将在购物车中等待您", toast());

        tap(app, R.id.query_iv);
        app.until(ShopGoodsQueryActivity.class);
        app.type(R.id.query_et, "葡萄");
        tap(app, R.id.query_tv);
        app.until(() -> app.shows("已售3"));
        // Search requests page 1 with 20 items and the keyword.
        assertTrue(server.last("/mall/shop/7/goodsquery").query.startsWith("limit=20&queryName=%E8%91%A1%E8%90%84&page=1"));
        tapRow(app, screen(app), R.id.data_rv, 0, R.id.goods_add_iv);
        app.run(300);
        assertEquals("{\"goodsId\":72,\"count\":1,\"specs\":[\"1斤\"]}", server.last("/mall/user/trolley").body);
    }

    @Test
    public void goodsDetailAddsToCartAndBuysNow() {
        AppDriver app = open(ShopActivity.class, "key_jump_extra", SHOP_7);
        app.until(() -> app.shows("苹果"));
        tapRow(app, goodsPage(app), R.id.right_rv, 1, R.id.goods_desc_rl);
        app.until(GoodsActivity.class);
        app.until(() -> app.shows("新鲜"));
        // Among the detail texts are the image counter, the price range across specs and the
        // cashback range.
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("1/2", "8.00 - 15.00", "葡萄", "返0.40~0.75物业金", "已售60")));

        tap(app, R.id.add_shopping_cart_btn);
        tag(app, R.id.spec1_ftl, 0);
        tag(app, R.id.spec2_ftl, 1);
        // Picking the second tag of the second group changes the price to 9.00.
        assertEquals("9.00", text(app, R.id.spec_price_tv));
        tap(app, R.id.trolley_add_btn);
        app.run(300);
        assertEquals("{\"goodsId\":72,\"count\":1,\"specs\":[\"1斤\",\"青提\"]}", server.last("/mall/user/trolley").body);

        // Buying reuses the same dialog with a different button label and keeps the previous
        // choice, so the order shows 1斤;青提 without any new taps.
        tap(app, R.id.buy_btn);
        assertEquals("立即购买", text(app, R.id.trolley_add_btn));
        tap(app, R.id.trolley_add_btn);
        app.until(ConfirmOrderActivity.class);
        app.until(() -> app.shows("张三"));
        // The 14.00 total matches the 9.00 spec price plus the 5.00 postage shown.
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("鲜果店", "葡萄", "1斤;青提", "共1件 合计 ", "14.00",
                "返0.45物业金 邮费¥5.00 差21.00元包邮")));
    }

    @Test
    public void aShopWithoutCoordinatesAndGoodsWithoutSpecsAreShownButNotBought() throws Exception {
        // Reads the canned portal response so that its coordinates and the first goods' spec list
        // can be blanked before the screen loads it.
        String portal = new String(Files.readAllBytes(new File(server.data, "GET_mall_app_shop_7_portal.json").toPath()), StandardCharsets.UTF_8);
        answer("GET_mall_app_shop_7_portal", portal.replace("\"latitude\":\"30.0045\",\"longitude\":\"120.0\"", "\"latitude\":\"\",\"longitude\":\"\"")
                .replace("\"specs\":[{\"goodsId\":71,\"goodsSpec1\":\"1斤\",\"specPrice\":500,\"specStock\":10}]", "\"specs\":[]"));
        locate(30.0, 120.0);
        AppDriver app = open(ShopActivity.class, "key_jump_extra", SHOP_7);
        app.until(() -> app.shows("苹果"));
        app.run(300);
        // With empty coordinates, no distance label is shown even though the device has a
        // position.
        assertTrue(app.texts().stream().noneMatch(t -> t.startsWith("距你")));
        tapRow(app, goodsPage(app), R.id.right_rv, 0, R.id.goods_desc_rl);
        app.until(GoodsActivity.class);
        tap(app, R.id.buy_btn);
        // Goods with an empty spec list cannot be bought; the toast appears and the detail screen
        // stays on top.
        assertEquals("商品信息错误", toast());
        assertTrue(app.top() instanceof GoodsActivity);
    }

    @Test
    public void shopListingApplicationFromLifeMenu() {
        AppDriver app = enterApp();
        app.click(R.id.tab_life);
        lifePage(app).findViewById(R.id.add).performClick();
        // Waits for the add menu to appear before tapping its shop entry.
        app.run(310);
        lifePage(app).findViewById(R.id.add_shop).performClick();
        app.until(ShopLocatedActivity.class);
        // A number with a hyphen fails the phone check, while the same digits without it pass.
        app.type(R.id.store_phone_et, "0571-888888");
        tap(app, R.id.submit_btn);
        assertEquals("固话或手机号码格式不合法", toast());
        app.type(R.id.store_phone_et, "057188888888");
        app.type(R.id.store_name_et, " 鲜花店 ");
        app.type(R.id.store_address_et, "幸福路5号");
        tap(app, R.id.submit_btn);
        app.until(() -> server.last("/mall/app/shop/located") != null);
        assertEquals("PUT", server.last("/mall/app/shop/located").method);
        // The shop name is sent trimmed, and the application is sent with PUT.
        assertEquals("{\"shopName\":\"鲜花店\",\"contentPhone\":\"057188888888\",\"shopAddress\":\"幸福路5号\"}", server.last("/mall/app/shop/located").body);
        assertTrue(app.shows("申请成功，请等待相关人员联系您"));
        tap(app, R.id.call_ll);
        assertEquals(Intent.ACTION_DIAL, app.outside.get(0).getAction());
        app.until(MainActivity.class);
    }

    @Test
    public void priceDialogRefusesIncompleteChoiceShortStockAndFailedAdd() throws Exception {
        AppDriver app = open(ShopActivity.class, "key_jump_extra", SHOP_7);
        app.until(() -> app.shows("苹果"));
        tapRow(app, goodsPage(app), R.id.right_rv, 1, R.id.goods_multiple_price_add_tv);
        // Minus at a count of 1 leaves the count at 1.
        tap(app, R.id.goods_quantity_minus_iv);
        assertEquals("1", text(app, R.id.goods_quantity_tv));
        tag(app, R.id.spec1_ftl, 1);
        // With only the first group chosen, the add is refused before stock is checked.
        tap(app, R.id.trolley_add_btn);
        assertEquals("请选择商品属性", toast());
        tag(app, R.id.spec2_ftl, 0);
        tap(app, R.id.trolley_add_btn);
        // This spec combination has too little stock, so no cart request is ever sent.
        assertEquals("当前商品库存不足", toast());
        assertNull(server.last("/mall/user/trolley"));
        tap(app, R.id.close_iv);

        // Another goods shows only its own spec values.
        tapRow(app, goodsPage(app), R.id.right_rv, 2, R.id.goods_multiple_price_add_tv);
        // Row 2's goods has three values in its first group and no second group, so that row is
        // hidden.
        assertEquals(3, ((ViewGroup) find(app, R.id.spec1_ftl)).getChildCount());
        assertEquals("果径", text(app, R.id.group_spec1_tv));
        assertEquals(View.GONE, find(app, R.id.spec2_ll).getVisibility());
        tap(app, R.id.close_iv);

        // A PUT to the cart now answers code 1, which the screen treats as a failed add.
        answer("PUT_mall_user_trolley", "{\"code\":1,\"msg\":\"商品已下架\"}");
        tapRow(app, goodsPage(app), R.id.right_rv, 0, R.id.goods_add_iv);
        app.until(() -> server.last("/mall/user/trolley") != null);
        app.run(200);
        assertEquals("购物车添加失败", toast());
    }

    @Test
    public void shopListScreensFilterByRouteExtraAndDefaultRadius() {
        // The fix the app took on its way in (room chooser, Life tab).
        UserData.getInstance().setLatitude(30.0);
        UserData.getInstance().setLongitude(120.0);
        UserData.getInstance().setLocationTime(System.currentTimeMillis());
        AppDriver app = open(SurroundingBusinessActivity.class);
        app.until(() -> server.last("/mall/app/shop/estate/11/list") != null);
        String q = listQuery(app);
        // With no radius chosen, the list still sends a 3000 m radius around the stored position.
        assertTrue(q, q.contains("radius=3000") && q.contains("latitude=30.0"));

        // A JSON extra supplies the category id used in the query and the name shown as the title.
        app.start(new Intent(app.top(), ShopListActivity.class).putExtra("key_jump_extra", "{\"id\":4,\"shopCategoryName\":\"餐饮\"}"));
        app.until(() -> app.shows("面馆"));
        assertTrue(app.shows("餐饮"));
        assertTrue(server.last("/mall/app/shop/estate/11/list").query.startsWith("shopCategoryId=4&limit=20&page=1"));

        // A plain-string extra is not valid JSON for this screen.
        app.start(new Intent(app.top(), ShopListActivity.class).putExtra("key_jump_extra", "餐饮"));
        app.run(100);
        assertEquals("参数错误", toast());
        // Only the earlier JSON extra contains the quote after the name, so the screen that
        // rejected its extra is no longer on top.
        assertTrue(app.top().getIntent().getStringExtra("key_jump_extra").contains("餐饮\""));
    }
}
