package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.ui.activity.MessageActivity;
import com.smart.community.ui.activity.MessageDetailActivity;
import com.smart.community.ui.activity.PropertyFeeActivity;

import org.junit.Test;

public class MessageTest extends BackendTestBase {
    /** Taps an icon of the server's app grid on the home tab. */
    static void tapHomeGrid(AppDriver app, int position) {
        app.until(() -> {
            ViewPager vp = app.view(R.id.middle_vp);
            return vp.getChildCount() > 0 && ((RecyclerView) vp.getChildAt(0)).findViewHolderForAdapterPosition(position) != null;
        });
        ViewPager vp = app.view(R.id.middle_vp);
        View icon = ((RecyclerView) vp.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
        icon.performClick();
        app.run(100);
    }

    @Test
    public void messageCentreListsTabsAndOpensDetailWithPayHeader() {
        AppDriver app = enterApp();
        tapHomeGrid(app, 0);
        app.until(MessageActivity.class);
        app.until(() -> app.shows("物业费待缴"));
        assertTrue(app.shows("停水通知"));
        assertTrue(app.shows("系统通知"));
        app.click(R.id.auth_message);
        app.until(() -> server.last("/api/v2/user/message/list").query.contains("type=1"));
        app.click(R.id.all);
        app.run(200);
        app.clickItem(R.id.data_rv, 0);
        app.until(MessageDetailActivity.class);
        app.until(() -> app.shows("五月物业费 225 元"));
        assertTrue(app.shows("系统通知"));
        assertTrue(app.shows("前往缴费"));
        app.click(R.id.header_right_rl);
        PropertyFeeActivity fee = app.until(PropertyFeeActivity.class);
        assertEquals(101L, fee.getIntent().getLongExtra("houseHoldId", 0));
    }
}
