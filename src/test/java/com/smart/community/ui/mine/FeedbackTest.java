/*
 * Runs the feedback path from the Mine tab. The hotline opens the dialler, photos written by
 * photo() are ticked in the picker through pickPhotos(), and saving uploads each photo before
 * posting the text with the image links. photo() must run before the picker opens so it has files
 * to show. pickPhotos() finds the picker's checkboxes and its confirm button by walking the whole
 * view tree with collect().
 */
package com.smart.community.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.ui.activity.FeedbackActivity;
import com.smart.community.ui.activity.MainActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

/** Feedback text and photos, uploaded and saved; the hotline. */
public class FeedbackTest extends BackendTestBase {
    @Test
    public void feedbackWithPhotosIsUploadedAndSaved() throws Exception {
        photo("a.jpg");
        photo("b.jpg");
        AppDriver app = enterApp();
        app.click(R.id.tab_me);
        app.click(R.id.idea_feedback);
        app.until(FeedbackActivity.class);
        Steps.tap(app, R.id.call_ll);
        // app.outside holds the intents sent out of the app; the newest one is the hotline's.
        Intent dial = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());

        app.type(R.id.content, "楼道灯坏了");
        pickPhotos(app, 2);
        assertEquals(2, ((BGASortableNinePhotoLayout) app.view(R.id.snpl_add_photos)).getData().size());
        Steps.tap(app, R.id.save);
        app.until(() -> server.last("/api/v2/user/feedback/save") != null);
        // One upload per picked photo, so two.
        assertEquals(2, server.requests.stream().filter(r -> r.path.equals("/api/v2/user/upload")).count());
        assertTrue(server.last("/api/v2/user/upload").body.contains("name=\"file\""));
        String body = server.last("/api/v2/user/feedback/save").body;
        // The save body must carry a link returned by the upload reply.
        assertTrue(body, body.contains("\"content\":\"楼道灯坏了\"") && body.contains("\"houseHoldId\":101")
                && body.contains("http://img.example/feedback/1.jpg"));
        app.until(() -> app.shows("提交成功"));
        app.until(MainActivity.class);
    }

    static void photo(String name) throws Exception {
        // Written under external storage in the picker's folder, as a real 40×30 JPEG so it
        // decodes.
        File dir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps "+", ticks the first photos in the picker and confirms. */
    static void pickPhotos(AppDriver app, int count) {
        ViewGroup photos = app.view(R.id.snpl_add_photos);
        // The add tile is the layout's last child.
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        app.until(BGAPhotoPickerActivity.class);
        List<View> views = new ArrayList<>();
        // The picker fills in after it opens, so the tree is collected afresh on each poll until
        // at least count checkboxes exist.
        app.until(() -> {
            views.clear();
            collect(app.top().getWindow().getDecorView(), views);
            return views.stream().filter(v -> v instanceof CheckBox).count() >= count;
        });
        views.stream().filter(v -> v instanceof CheckBox).limit(count).forEach(v -> ((CheckBox) v).setChecked(true));
        // CheckBox is itself a Button, so it is excluded; the first other button is taken as
        // confirm, and get() throws if there is none.
        views.stream().filter(v -> v instanceof Button && !(v instanceof CheckBox)).findFirst().get().performClick();
        app.until(FeedbackActivity.class);
    }

    /**
     * Depth-first, each parent before its children.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
