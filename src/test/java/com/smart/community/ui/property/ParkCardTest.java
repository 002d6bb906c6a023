/*
 * Exercises the monthly parking card screens against the canned backend: listing the household's
 * cars, adding one with the on-screen plate keyboard, buying months through the discount tiers and
 * an SMS-confirmed payment, reading the pay history, the plate-length checks and deleting a car.
 * Tests start either from the home tabs through enterApp or directly on a screen through onScreen,
 * and check both what is shown and the JSON body each request carried.
 */
package com.smart.community.ui.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.ui.activity.AddParkCardActivity;
import com.smart.community.ui.activity.ParkCardActivity;
import com.smart.community.ui.activity.ParkCardPayLogListActivity;
import com.smart.community.ui.activity.PropertyServiceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class ParkCardTest extends ScreenTestBase {
    /**
     * Answer for the list reload after adding a car: card 61 is an active card and card 62, the
     * new-energy plate, has cardState 0.
     */
    private static final String TWO_CARS = "{\"code\":0,\"data\":[{\"id\":61,\"carNo\":\"粤B12345\",\"cardState\":1,\"expireDate\":\"2024-06-30 00:00:00\"},"
            + "{\"id\":62,\"carNo\":\"粤BD12345\",\"cardState\":0}]}";

    @Test
    public void addANewEnergyCarPayEightMonthsByBalanceAndSeeThePayHistory() throws Exception {
        AppDriver app = enterApp();
        app.click(R.id.tab_community);
        press(app, R.id.property_service);
        app.until(PropertyServiceActivity.class);
        app.until(() -> app.shows("停车月卡"));
        // Row 1 of the service hub is the parking card entry.
        app.clickItem(R.id.recycler_view, 1);
        app.until(ParkCardActivity.class);
        app.until(() -> app.shows("粤B12345"));
        assertTrue(app.shows("已办理月卡") && app.shows("效期至2024-06-30"));
        // The list is asked for by household 101, the room the logged-in user is placed in.
        assertEquals("{\"houseHoldId\":101}", server.last("/parkCard/list").body);

        app.click(R.id.header_right_rl);
        app.until(AddParkCardActivity.class);
        // The new-energy type is chosen before typing, so the eight-character plate passes the
        // length check and is sent with carNoType 1.
        press(app, R.id.new_check_ll);
        typePlate(app, "粤BD12345");
        // Swapped in before confirming, so the reload that follows the add returns both cars.
        answer("POST_api_v2_user_parkCard_list", TWO_CARS);
        press(app, R.id.ok_tv);
        app.until(ParkCardActivity.class);
        assertEquals("{\"houseHoldId\":101,\"carNo\":\"粤BD12345\",\"carNoType\":1}", server.last("/parkCard/add").body);
        app.until(() -> app.shows("粤BD12345"));

        press(app, R.id.pay_tv);
        app.until(() -> app.shows("选择缴费月数"));
        // The tiers imply 200 a month: 4 months at 98% save 16, 8 at 95% save 80, and 12 at 90%
        // cost 2160 instead of 2400.
        assertTrue(app.texts().containsAll(List.of("预付1个月 \n   ", "预付4个月 \n省16.00元", "9.8折", "预付8个月 \n省80.00元",
                "9.5折", "预付12个月\n省240.00元", "9折", "¥2160.00")));
        press(app, R.id.m8_rl);
        // Eight months: 8 × 200 = 1600, less 5% gives 1520.
        assertTrue(app.shows("¥1520.00"));
        press(app, R.id.pay_tv);
        app.until(() -> app.shows("确认支付"));
        assertEquals("{\"parkCardId\":61,\"payMonths\":8}", server.last("/parkCard/createOrder").body);
        assertTrue(app.shows("¥1520.00"));
        // Row 0 of the payment method list is picked, and the prepay request below carries payType
        // 1 for it.
        app.clickItem(R.id.data_rv, 0);
        press(app, R.id.pay_btn);
        app.until(() -> app.shows("输入短信验证码"));
        assertEquals("{\"orderNo\":\"PC-1\",\"payType\":1}", server.last("/parkCard/prepayParkCardOrder").body);
        // Counted before paying, so the wait below catches the list reload that follows a
        // successful payment.
        int lists = count("/parkCard/list");
        app.type(R.id.pay_smscode_et, "246810");
        app.until(() -> "支付成功".equals(toast()));
        assertEquals("{\"bizUserId\":\"biz-1\",\"bizOrderNo\":\"BO-2\",\"verificationCode\":\"246810\"}", server.last("/payByBackSMS").body);
        app.until(() -> count("/parkCard/list") > lists);
        press(app, R.id.pay_log_tv);
        app.until(ParkCardPayLogListActivity.class);
        // 784.00 is 4 × 200 at 98%, the four-month entry of the canned pay history.
        app.until(() -> app.shows("784.00"));
        assertTrue(app.shows("4个月") && app.shows("2024-03-01 10:00:00"));
        assertEquals("{\"id\":61,\"page\":1,\"limit\":20}", server.last("/parkCard/payLogList").body);
    }

    @Test
    public void plateLengthsAreCheckedByPlateType() throws Exception {
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), AddParkCardActivity.class));
        // Six characters is too short for an ordinary plate.
        typePlate(app, "京A1234");
        press(app, R.id.ok_tv);
        assertEquals("普通车牌长度不足", toast());
        app.run(200); // buttons stay disabled up to 500 ms after a tap
        press(app, R.id.new_check_ll);
        // Seven characters is still too short for a new-energy plate.
        typePlate(app, "5");
        app.run(200); // buttons stay disabled up to 500 ms after a tap
        press(app, R.id.ok_tv);
        assertEquals("新能源车牌长度不足", toast());
        // The eighth character is typed, yet switching back to the ordinary type sends only the
        // first seven, as the body below shows.
        typePlate(app, "6");
        press(app, R.id.normal_check_ll);
        app.run(200); // buttons stay disabled up to 500 ms after a tap
        press(app, R.id.ok_tv);
        app.until(() -> server.last("/parkCard/add") != null);
        assertEquals("{\"houseHoldId\":101,\"carNo\":\"京A12345\",\"carNoType\":0}", server.last("/parkCard/add").body);
    }

    @Test
    public void deletingACarWarnsByItsCardStateAndReloads() throws Exception {
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), ParkCardActivity.class));
        app.until(() -> app.shows("粤B12345"));
        // Card 61 is active, so the delete dialog warns that fees already paid are not refunded.
        press(app, R.id.delete_iv);
        assertTrue(app.shows("车辆删除后已缴费用无法退回，请谨慎操作"));
        // The reload after the delete returns no cars.
        answer("POST_api_v2_user_parkCard_list", "{\"code\":0,\"data\":[]}");
        app.click(R.id.confirm_tv);
        app.until(() -> "您还没有添加车辆，请先添加车辆".equals(toast()));
        assertEquals("DELETE", server.last("/parkCard/delete/61").method);
        assertTrue(!app.shows("粤B12345"));
        // With no car left, pay still asks for member info, but the month picker never opens.
        press(app, R.id.pay_tv);
        app.until(() -> server.last("/getMemberInfoResult") != null);
        app.run(300);
        assertTrue(!app.shows("选择缴费月数"));
    }

    /** Types on the plate keyboard the screen shows, key by key. */
    private static void typePlate(AppDriver app, String plate) {
        // One key per character; tapText needs an exact match, so every character must be a key
        // the panel shows.
        for (int i = 0; i < plate.length(); i++) {
            tapText(app, plate.substring(i, i + 1));
        }
    }
}
