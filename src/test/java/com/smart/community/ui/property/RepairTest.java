/*
 * Tests the online repair report: submitting text and photos picked through the photo picker,
 * viewing repair records, and the checks on text, failed uploads and the photo limit. photos
 * writes small JPEGs into the folder the picker lists before a screen starts, and pick chooses
 * them by file name. Saving uploads each photo first and then sends the report, whose body carries
 * the uploaded URLs.
 */
package com.smart.community.ui.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.smart.community.AppDriver;
import com.smart.community.R;
import com.smart.community.ui.activity.DoorAccessActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.OnlineReportActivity;
import com.smart.community.ui.activity.OnlineReportTipActivity;
import com.smart.community.ui.activity.RepairRecordsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

public class RepairTest extends ScreenTestBase {

    @Test
    public void reportARepairWithTwoPhotosFromTheDoorAccessPage() throws Exception {
        photos("leak1.jpg", "leak2.jpg");
        // Every upload answers with the same URL, so both entries in images are equal.
        answer("POST_api_v2_user_upload", "{\"code\":0,\"msg\":\"ok\",\"url\":\"" + server.url() + "/img/leak.jpg\"}");
        AppDriver app = enterApp();
        app.until(() -> app.shows("智慧门禁"));
        tapRow(app, "智慧门禁");
        app.until(DoorAccessActivity.class);
        // Row 7 of the door access grid opens the report screen.
        app.clickItem(R.id.recycler_view, 7);
        app.until(OnlineReportActivity.class);
        app.type(R.id.add_content, "厨房水管漏水");
        // type_personal sends type 1; a report made without choosing sends type 0, as the last
        // test shows.
        app.click(R.id.type_personal);
        pick(app, "leak1.jpg", "leak2.jpg");
        app.click(R.id.save);
        // One upload request per photo, then the save request.
        app.until(() -> count("/api/v2/user/upload") == 2);
        app.until(() -> server.last("/repaironline/save") != null);
        String url = server.url() + "/img/leak.jpg";
        assertEquals("{\"houseHoldId\":101,\"type\":1,\"content\":\"厨房水管漏水\",\"images\":[\"" + url + "\",\"" + url + "\"]}",
                server.last("/repaironline/save").body);
        // The tip screen follows a saved report, and backing out of it lands on the main screen.
        app.until(OnlineReportTipActivity.class).onBackPressed();
        app.until(MainActivity.class);
    }

    @Test
    public void myRepairRecordsShowTypeStatusReplyAndPhotos() throws Exception {
        // The stored answer is read from the backend data folder and its image host rewritten to
        // the running server's url, so the record photos load from it.
        File list = new File(server.data, "GET_api_v2_user_repaironline_list.json");
        answer("GET_api_v2_user_repaironline_list", Files.readString(list.toPath()).replace("http://stand-in", server.url()));
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), OnlineReportTipActivity.class));
        press(app, R.id.check_record);
        app.until(RepairRecordsActivity.class);
        app.until(() -> app.shows("楼道灯不亮"));
        assertTrue(app.texts().containsAll(List.of("个人报修", "待处理", "厨房水管漏水", "2024-05-02 10:00:00",
                "公共设施", "已完成", "已更换灯泡")));
        // Paging goes in the query string here, limit before page.
        assertTrue(server.last("/repaironline/list").query.startsWith("limit=20&page=1"));
        RecyclerView photos = app.view(R.id.image_recycle);
        // The record's image list holds two photos.
        assertEquals(2, photos.getAdapter().getItemCount());
    }

    @Test
    public void reportsNeedTextAndEveryPhotoUploadedAndAtMostNinePhotos() throws Exception {
        photos("a.jpg", "b.jpg");
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), OnlineReportActivity.class));
        // Saving with no text stops at a toast before any upload.
        app.click(R.id.save);
        assertEquals("请输入报修内容", toast());
        app.type(R.id.add_content, "门锁坏了");
        pick(app, "a.jpg", "b.jpg");
        // With two photos chosen the picker opens allowing 7 more, so nine in all.
        tapText(app, "+");
        BGAPhotoPickerActivity picker = app.until(BGAPhotoPickerActivity.class);
        assertEquals(7, picker.getIntent().getIntExtra("EXTRA_MAX_CHOOSE_COUNT", 0));
        picker.finish();
        app.until(OnlineReportActivity.class);

        // A failed upload ends the save with a generic toast: both photos were sent, but no report
        // was.
        answer("POST_api_v2_user_upload", "{\"code\":5,\"msg\":\"文件过大\"}");
        app.click(R.id.save);
        app.until(() -> "发布失败，请重试".equals(toast()));
        assertEquals(2, count("/api/v2/user/upload"));
        assertNull(server.last("/repaironline/save"));

        // Each × removes one picked photo, so the report goes out with an empty images list.
        tapText(app, "×");
        tapText(app, "×");
        // A refused save shows the server message and leaves the report screen open.
        answer("POST_api_v2_user_repaironline_save", "{\"code\":6,\"msg\":\"今日报修次数已满\"}");
        app.click(R.id.save);
        app.until(() -> "今日报修次数已满".equals(toast()));
        assertEquals("{\"houseHoldId\":101,\"type\":0,\"content\":\"门锁坏了\",\"images\":[]}", server.last("/repaironline/save").body);
        assertTrue(app.top() instanceof OnlineReportActivity);
    }

    /** Photos in the folder the picker lists (the camera folder the app gives it). */
    private static void photos(String... names) throws Exception {
        // The folder is made under Robolectric's external storage; mkdirs leaves it as it is when
        // it already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");
        dir.mkdirs();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // A 40×30 bitmap saved as JPEG gives the picker a real image file to list.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /** Taps "+", checks the photos in the picker and confirms. */
    private static void pick(AppDriver app, String... names) {
        tapText(app, "+");
        app.until(BGAPhotoPickerActivity.class);
        for (String name : names) {
            tapText(app, name);
        }
        tapText(app, "确定");
        app.until(OnlineReportActivity.class);
    }
}
