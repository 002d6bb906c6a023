/*
 * Helpers the Mine tests share for reading the latest toast and for tapping in a way the app's
 * click handlers accept.
 */
package com.smart.community.ui.mine;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.community.AppDriver;
import com.smart.community.R;

import org.robolectric.shadows.ShadowToast;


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
        // A toast without a custom view, or whose view has no content_tv, falls back to the plain
        // text Robolectric recorded for it.
        TextView content = view == null ? null : view.findViewById(R.id.content_tv);
        return content != null ? content.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** A tap as a user makes it: xUtils' @Event handlers drop a click within 300 ms of the last one. */
    static void tap(AppDriver app, int id) {
        // Waiting 350 ms clears the 300 ms window, so two taps in a row are both delivered.
        app.run(350);
        app.click(id);
    }

    /**
     * Presses back on the top activity and waits until the given screen is on top.
     */
    static void back(AppDriver app, Class<? extends Activity> to) {
        app.top().onBackPressed();
        app.until(to);
    }

}
