package com.smart.community.ui.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.ui.activity.AddPassActivity;
import com.smart.community.ui.activity.DoorAccessActivity;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.PassActivity;

import org.jaaksi.pickerview.widget.PickerView;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

public class PassTest extends BackendTestBase {
    @After
    public void settle() throws InterruptedException {
        Door.settle();
    }

    @Test
    public void releasePassIsAppliedForWithADateAndListed() throws Exception {
        AppDriver app = passes();
        assertTrue(app.shows("审核中") && app.shows("已通过") && app.shows("请走东门") && app.shows("冰箱一台"));
        assertTrue(app.shows("幸福小区一期1栋101 张三 「业主」"));
        ((RecyclerView) app.view(R.id.data_rv)).scrollToPosition(2);
        app.run(50);
        assertTrue(app.shows("已过期"));

        app.click(R.id.add);
        app.until(AddPassActivity.class);
        app.type(R.id.reason_et, "搬家");
        app.type(R.id.effects_et, "书柜两个");
        tap(app, R.id.time_tv);
        ViewGroup wheels = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).getRootView().findViewWithTag(4).getParent();
        tapNextRow((PickerView) wheels.findViewWithTag(4));
        String chosen = String.format("%s.%02d.%02d", item(wheels, 1).replace("年", ""), Integer.parseInt(item(wheels, 2).replace("月", "")),
                Integer.parseInt(item(wheels, 4)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(chosen, ((TextView) app.view(R.id.time_tv)).getText().toString());
        int listed = server.requests.size();
        tap(app, R.id.save_btn);
        app.until(() -> app.view(R.id.success_rl).getVisibility() == View.VISIBLE);
        assertEquals("{\"applyEvent\":\"搬家\",\"passGoods\":\"书柜两个\",\"passTime\":" + new SimpleDateFormat("yyyy.MM.dd").parse(chosen).getTime() + "}",
                server.last("/mall/pass/pass").body);
        assertTrue(server.last("/mall/pass/pass").query.startsWith("estateId=11&houseHoldId=101&"));
        tap(app, R.id.success_show_tv);
        app.until(PassActivity.class);
        app.until(() -> server.requests.stream().skip(listed).anyMatch(r -> r.method.equals("GET") && r.path.equals("/mall/pass/pass")));
    }

    @Test
    public void passFormNeedsReasonAndGoodsAndTheServersYes() throws Exception {
        answer("PUT_mall_pass_pass", "{\"code\":6,\"msg\":\"本月申请次数已满\"}");
        AppDriver app = passes();
        int listed = server.requests.size();
        app.click(R.id.add);
        app.until(AddPassActivity.class);
        String today = ((TextView) app.view(R.id.time_tv)).getText().toString();
        app.type(R.id.reason_et, "   ");
        app.type(R.id.effects_et, "书柜两个");
        tap(app, R.id.save_btn);
        assertEquals("请确认填写申请事由、放行物品完毕", Door.toast());
        app.type(R.id.reason_et, "搬家");
        tap(app, R.id.edit_time_iv);
        ViewGroup wheels = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).getRootView().findViewWithTag(4).getParent();
        tapNextRow((PickerView) wheels.findViewWithTag(4));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(today, ((TextView) app.view(R.id.time_tv)).getText().toString());
        tap(app, R.id.save_btn);
        app.until(() -> "本月申请次数已满".equals(Door.toast()));
        assertEquals(View.GONE, app.view(R.id.success_rl).getVisibility());
        app.click(R.id.back_rl);
        app.until(PassActivity.class);
        app.run(300);
        assertEquals(1, server.requests.stream().skip(listed).filter(r -> r.path.equals("/mall/pass/pass")).count());
    }

    @Test
    public void anExpiredSessionLeavesThePassList() throws Exception {
        answer("GET_mall_pass_pass", "{\"code\":401,\"msg\":\"请重新登录\"}");
        login("13800138000", "token-1");
        Door.rooms("src/test/resources/backend/GET_api_v2_user_rooms.json");
        AppDriver app = new AppDriver();
        app.start(new Intent(RuntimeEnvironment.getApplication(), PassActivity.class));
        app.until(LoginActivity.class);
    }

    /** The owner on the pass list, reached from the door-access hub. */
    private AppDriver passes() throws Exception {
        login("13800138000", "token-1");
        Door.rooms("src/test/resources/backend/GET_api_v2_user_rooms.json");
        AppDriver app = new AppDriver();
        app.start(new Intent(RuntimeEnvironment.getApplication(), DoorAccessActivity.class));
        app.until(() -> app.shows("放行条"));
        app.clickItem(R.id.recycler_view, 9);
        app.until(PassActivity.class);
        app.until(() -> app.shows("审核中"));
        return app;
    }

    /** A tap a moment after the last one: the form's click handling drops taps closer than 300 ms. */
    private static void tap(AppDriver app, int id) {
        app.run(300);
        app.click(id);
    }

    private static String item(ViewGroup wheels, int type) {
        return String.valueOf(((PickerView) wheels.findViewWithTag(type)).getSelectedItem());
    }

    /** A finger tapping the row under the selected one. */
    private static void tapNextRow(PickerView wheel) {
        float y = wheel.getHeight() / 2f + wheel.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
