/*
 * Opens Help and About from the first two icons of the Home grid, then Help from Mine and About
 * from Settings, going back each time. tapHomeGrid() waits for the grid to fill before tapping.
 */
package com.smart.community.ui.mine;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.ui.activity.AboutActivity;
import com.smart.community.ui.activity.HelpActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.SettingActivity;

import org.junit.Test;

/** Help from Mine and from the mine_help route, About from Settings and from mine_about. */
public class HelpAboutTest extends BackendTestBase {
    @Test
    public void helpAndAboutOpenFromMineSettingsAndHomeRoutes() {
        AppDriver app = enterApp();
        tapHomeGrid(app, 0);
        app.until(HelpActivity.class);
        assertTrue(app.shows("使用帮助") && app.shows("如何开门"));
        Steps.back(app, MainActivity.class);
        tapHomeGrid(app, 1);
        app.until(AboutActivity.class);
        assertTrue(app.shows("关于") && app.shows("版本 2.4.11"));
        Steps.back(app, MainActivity.class);

        // Second route: the entries on the Mine tab and in Settings.
        app.click(R.id.tab_me);
        app.click(R.id.use_help);
        app.until(HelpActivity.class);
        Steps.back(app, MainActivity.class);
        app.click(R.id.setting);
        app.until(SettingActivity.class);
        Steps.tap(app, R.id.about_community);
        app.until(AboutActivity.class);
        // About reached from Settings must show the same version text as from Home.
        assertTrue(app.shows("版本 2.4.11"));
        Steps.back(app, SettingActivity.class);
    }

    /** Taps an icon of the server-configured grid on the Home tab. */
    private static void tapHomeGrid(AppDriver app, int position) {
        app.until(() -> {
            ViewPager pager = app.view(R.id.middle_vp);
            // The grid is the pager's first page and needs more than position icons laid out, so
            // position 1 waits for at least two.
            return pager.getChildCount() > 0 && ((RecyclerView) pager.getChildAt(0)).getChildCount() > position;
        });
        ViewPager pager = app.view(R.id.middle_vp);
        ((RecyclerView) pager.getChildAt(0)).getChildAt(position).performClick();
        // Gives the click 100 ms to take effect.
        app.run(100);
    }

}
