package com.smart.community.ui.mine;

import android.app.Activity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.community.AppDriver;
import com.smart.community.R;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** Steps shared by the Mine tests. */
final class Steps {
    private Steps() {
    }

    /** What the latest toast says: CustomToastUtils' content text, or a plain toast's text. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        TextView content = view == null ? null : view.findViewById(R.id.content_tv);
        return content != null ? content.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** A tap as a user makes it: xUtils' @Event handlers drop a click within 300 ms of the last one. */
    static void tap(AppDriver app, int id) {
        app.run(350);
        app.click(id);
    }

    static void back(AppDriver app, Class<? extends Activity> to) {
        app.top().onBackPressed();
        app.until(to);
    }

    /**
     * FileProvider caches its roots in a static map, and under Robolectric every test has its own
     * data directory: forget the roots of an earlier test.
     */
    static void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
