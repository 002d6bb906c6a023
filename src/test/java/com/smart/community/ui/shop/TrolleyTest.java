/*
 * Drives the mall cart screen through AppDriver against MallTestBase's server and checks what the
 * screen shows and what it sends. The first test follows one session from a shop page into the
 * cart: selecting goods, the one-shop rule, quantity changes by the stepper and by the input
 * dialog, deleting in edit mode, and settling into the order confirmation. The second test checks
 * refusals that stop any request from being sent. Both depend on the row order given in the class
 * comment, so the row indexes here move if that data changes.
 */
package com.smart.community.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.ui.activity.ConfirmOrderActivity;
import com.smart.community.ui.activity.ShopActivity;
import com.smart.community.ui.activity.TrolleyActivity;

import org.junit.Test;

/** Rows of the cart data: 0 鲜果店, 1 苹果 ×2, 2 香蕉 (off the shelf), 3 面馆, 4 牛肉面 ×1. */
public class TrolleyTest extends MallTestBase {
    @Test
    public void cartSelectsChangesDeletesAndSettlesOneShop() {
        // The shop id goes in as a JSON string extra. The badge num_tv counts pieces, not rows: 2
        // apples plus 1 noodle gives 3.
        AppDriver app = open(ShopActivity.class, "key_jump_extra", "{\"id\":7}");
        app.until(() -> app.shows("苹果"));
        assertEquals("3", text(app, R.id.num_tv));
        tap(app, R.id.shopping_car_rl);
        app.until(TrolleyActivity.class);
        app.until(() -> app.shows("香蕉"));
        assertTrue(app.shows("已下架"));

        // Selecting row 1 selects 2 apples. The total counts selected rows, so it shows 共1件, and 2
        // × 5.00 gives ¥10.00.
        tapRow(app, screen(app), R.id.data_rv, 1, R.id.goods_select_iv);
        assertEquals("共1件 合计¥10.00", text(app, R.id.total_tv));
        // Row 4 belongs to the noodle shop while the apples from the fruit shop are still
        // selected, so the selection is refused.
        tapRow(app, screen(app), R.id.data_rv, 4, R.id.goods_select_iv);
        assertEquals("只能同时支付一个店铺的商品", toast());

        // The stepper's PUT carries the change, +1, not the new quantity.
        tapRow(app, screen(app), R.id.data_rv, 1, R.id.goods_quantity_plus_tv);
        app.until(() -> server.last("/mall/user/trolley").method.equals("PUT"));
        assertEquals("{\"goodsId\":71,\"count\":1,\"specs\":[\"1斤\"]}", server.last("/mall/user/trolley").body);
        // Leaves time for the cart to reload after the PUT before rows are read.
        app.run(300);
        // The cart comes back with 3 apples and no row selected: no stale total stays on show.
        assertEquals("3", ((android.widget.TextView) row(app, screen(app), R.id.data_rv, 1).findViewById(R.id.goods_quantity_tv)).getText().toString());
        assertEquals(View.GONE, app.view(R.id.total_tv).getVisibility());

        // Tapping the quantity opens an input dialog. Typing 5 over the 3 held sends count 2, the
        // difference, in the same shape as the stepper.
        tapRow(app, screen(app), R.id.data_rv, 1, R.id.goods_quantity_tv);
        app.type(R.id.content, "5");
        tap(app, R.id.button_confirm);
        app.run(300);
        assertEquals("{\"goodsId\":71,\"count\":2,\"specs\":[\"1斤\"]}", server.last("/mall/user/trolley").body);

        // header_right_rl switches the cart into edit mode, where the settle button deletes
        // instead.
        tap(app, R.id.header_right_rl);
        assertEquals("删除", text(app, R.id.settle_tv));
        // In edit mode the off-shelf banana can be selected, although the second test shows that
        // normal mode refuses it. The DELETE body is a JSON array of cart ids.
        tapRow(app, screen(app), R.id.data_rv, 2, R.id.goods_select_iv);
        tap(app, R.id.settle_tv);
        app.until(() -> last("DELETE", "/mall/user/trolley") != null);
        assertEquals("[302]", last("DELETE", "/mall/user/trolley").body);
        app.run(300);
        assertFalse(app.shows("香蕉"));

        // Back in normal mode, the store's checkbox selects its goods. With the banana deleted
        // only the apples remain: 3 × 5.00 = ¥15.00.
        tap(app, R.id.header_right_rl);
        tapRow(app, screen(app), R.id.data_rv, 0, R.id.store_select_iv);
        assertEquals("共1件 合计¥15.00", text(app, R.id.total_tv));
        tap(app, R.id.settle_tv);
        app.until(ConfirmOrderActivity.class);
        // Waits for the confirmation page's data to load before reading its texts.
        app.until(() -> app.shows("张三"));
        // 20.00 is the 15.00 of goods plus 5.00 postage. The postage line also reports how far the
        // order falls short of free delivery.
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("鲜果店", "苹果", "x3", "共3件 合计 ", "20.00", "邮费¥5.00 差15.00元包邮")));
    }

    @Test
    public void cartRefusesOffShelfGoodsAndQuantitiesOutOfBounds() {
        // Opens the cart directly, with nothing selected.
        AppDriver app = open(TrolleyActivity.class);
        app.until(() -> app.shows("香蕉"));
        // The off-shelf row refuses both selection and the quantity stepper with the same toast.
        tapRow(app, screen(app), R.id.data_rv, 2, R.id.goods_select_iv);
        assertEquals("不能操作下架商品", toast());
        tapRow(app, screen(app), R.id.data_rv, 2, R.id.goods_quantity_plus_tv);
        assertEquals("不能操作下架商品", toast());
        // Row 4 holds a single noodle, so the minus button hits the lower bound of 1.
        tapRow(app, screen(app), R.id.data_rv, 4, R.id.goods_quantity_minus_tv);
        assertEquals("商品一次购买最少1件", toast());
        tapRow(app, screen(app), R.id.data_rv, 4, R.id.goods_quantity_tv);
        // 51 is one above the dialog's allowed range of 1 to 50. The dialog stays open, so it is
        // cancelled next.
        app.type(R.id.content, "51");
        tap(app, R.id.button_confirm);
        assertEquals("请输入1~50", toast());
        tap(app, R.id.button_cancel);
        // Settling with nothing selected does not leave the cart.
        tap(app, R.id.settle_tv);
        app.run(100);
        assertTrue(app.top() instanceof TrolleyActivity);
        // In edit mode, deleting with nothing selected asks for a selection.
        tap(app, R.id.header_right_rl);
        tap(app, R.id.settle_tv);
        assertEquals("请选择要删除的条目", toast());
        // None of the refusals above reached the server.
        assertNull(last("PUT", "/mall/user/trolley"));
        assertNull(last("DELETE", "/mall/user/trolley"));
    }
}
