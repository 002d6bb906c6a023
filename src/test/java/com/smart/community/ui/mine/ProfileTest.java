/*
 * Edits every profile field from the Mine tab and checks that each change is saved with PUT
 * /api/v2/user/info. input() and choose() note the request count before acting and wait for a
 * newer request, and lastPut() then finds the newest PUT by scanning the log backwards. The avatar
 * comes from the camera: shoot() writes the photo where the camera intent's Uri points. WeChat
 * binding ends the test, with the info reply swapped so the refreshed profile shows the WeChat
 * nickname.
 */
package com.smart.community.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.ui.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stub.BackendServer;

/** Edit my profile from Mine, each field saved to the server, the avatar taken with the camera. */
public class ProfileTest extends BackendTestBase {
    @Test
    public void profileFieldsAndCameraAvatarAreSaved() throws Exception {
        AppDriver app = enterApp();
        app.click(R.id.tab_me);
        app.click(R.id.head);
        app.until(UserInfoActivity.class);
        assertEquals("张三", text(app, R.id.name));
        assertEquals("男", text(app, R.id.sex));

        input(app, R.id.info_name, "李四");
        assertTrue(lastPut().body.contains("\"nickname\":\"李四\""));
        input(app, R.id.info_phone, "13900000000");
        assertTrue(lastPut().body.contains("\"mobile\":\"13900000000\""));
        input(app, R.id.info_sign, "你好");
        assertTrue(lastPut().body.contains("\"signature\":\"你好\""));
        input(app, R.id.info_car_number, "粤B12345");
        assertTrue(lastPut().body.contains("\"carNo\":\"粤B12345\""));
        choose(app, R.id.info_sex, 1);
        assertEquals("女", text(app, R.id.sex));
        // The second list item shows as 女 and is sent as sex 2.
        assertTrue(lastPut().body.contains("\"sex\":2"));
        choose(app, R.id.info_constellation, 4);
        assertTrue(lastPut().body.contains("\"constellation\":\"狮子座\""));
        app.click(R.id.info_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 4 is sent and shown as 05.
        date.updateDate(1991, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.until(() -> lastPut().body.contains("\"birthday\":\"1991-05-20\""));
        assertEquals("1991-05-20", text(app, R.id.birthday));
        // The PUT carries the token from login.
        assertEquals("token-1", lastPut().token);

        app.click(R.id.info_head);
        app.click(R.id.take_pic);
        Intent camera = app.outside.get(app.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to EXTRA_OUTPUT and returns no data, so the result Intent is null.
        shoot(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(app.top()).receiveResult(camera, Activity.RESULT_OK, null);
        // The head link is the upload's reply, saved as portraitUrl.
        app.until(() -> lastPut().body.contains("\"portraitUrl\":\"http://img.example/head/1.jpg\""));
        assertTrue(server.last("/api/v2/user/upload").body.contains("filename=\"head.jpg\""));
        app.until(() -> app.shows("保存成功"));

        WeChat.install();
        // Swapped before binding, so the info fetched afterwards carries a WeChat nickname.
        answer("GET_api_v2_user_info", "{\"code\":0,\"msg\":\"ok\",\"info\":{\"mobile\":\"13800138000\",\"nickname\":\"李四\",\"wxNickname\":\"微信李四\",\"sex\":2}}");
        app.run(600);
        app.click(R.id.info_wechat);
        app.until(() -> WeChat.lastRequest(app) != null);
        WeChat.authorise("wx-code-1");
        app.until(() -> server.last("/api/v2/user/wechat/bind") != null);
        // The code must be the first query parameter.
        assertEquals("code=wx-code-1", server.last("/api/v2/user/wechat/bind").query.split("&")[0]);
        // The check passes only on UserInfoActivity, once the refreshed nickname is shown.
        app.until(() -> app.top() instanceof UserInfoActivity && "微信李四".equals(text(app, R.id.wechat)));
    }

    private BackendServer.Request lastPut() {
        // Newest first, so the latest PUT wins; throws an AssertionError if none was sent.
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            BackendServer.Request r = server.requests.get(i);
            if (r.method.equals("PUT") && r.path.equals("/api/v2/user/info")) {
                return r;
            }
        }
        throw new AssertionError("no PUT /api/v2/user/info");
    }

    static String text(AppDriver app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** Opens a row's input dialog, types the value and confirms. */
    private void input(AppDriver app, int row, String value) {
        // Counted before the tap, so only a newer request ends the wait.
        int before = server.requests.size();
        app.click(row);
        app.type(R.id.content, value);
        app.click(R.id.button_confirm);
        // The newest request to the info path must be a PUT, not a GET refresh.
        app.until(() -> server.requests.size() > before && server.last("/api/v2/user/info").method.equals("PUT"));
    }

    private void choose(AppDriver app, int row, int position) {
        int before = server.requests.size();
        app.click(row);
        ListView list = app.view(R.id.listview);
        // No row view is passed, and the position doubles as the id.
        list.performItemClick(null, position, position);
        // Any new request ends the wait; the caller checks it with lastPut().
        app.until(() -> server.requests.size() > before);
    }

    /** The camera app writes its photo to the file behind the FileProvider Uri (res/xml: root "files" = files/smartCommunity). */
    static void shoot(Uri uri) throws Exception {
        assertEquals("com.smart.community.provider", uri.getAuthority());
        // Maps the provider path onto the files directory: /files/head.jpg becomes
        // files/smartCommunity/head.jpg, and only a leading /files/ is rewritten.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), uri.getPath().replaceFirst("^/files/", "smartCommunity/"));
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
