/*
 * Covers the profile screen's edge cases with a user put straight into UserData by profile(),
 * which takes the WeChat nickname so a test can start bound or unbound. Picture flows are driven
 * by handing results to the top activity as if the album or camera had answered. Outcomes are read
 * from toasts, row texts and the server's request log.
 */
package com.smart.community.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.UserData;
import com.smart.community.net.entity.UserInfo;
import com.smart.community.ui.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileRulesTest extends BackendTestBase {
    private AppDriver profile(String wxNickname) {
        login("13800138000", "token-1");
        UserInfo info = new UserInfo();
        info.nickname = "张三";
        info.mobile = "13800138000";
        info.wxNickname = wxNickname;
        UserData.getInstance().setUserInfo(info, false);
        AppDriver app = new AppDriver();
        app.start(UserInfoActivity.class);
        return app;
    }

    @Test
    public void faceFromTheAlbumIsUploadedSavedAndViewable() throws Exception {
        // The face upload returns this link, which must reappear in the saved profile.
        answer("POST_api_v2_user_upload_face", "{\"code\":0,\"msg\":\"ok\",\"data\":\"http://img.example/face/1.jpg\"}");
        AppDriver app = profile(null);
        assertEquals("未上传", ProfileTest.text(app, R.id.face));
        app.click(R.id.info_face);
        app.click(R.id.select_pic);
        Intent album = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // A real JPEG in the cache, so the returned Uri points at a readable image.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the album's answer to the screen that asked for it.
        shadowOf(app.top()).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Waits for the PUT in particular, since the same path also serves the GET of the info.
        app.until(() -> server.last("/api/v2/user/info") != null && server.last("/api/v2/user/info").method.equals("PUT"));
        assertTrue(server.last("/api/v2/user/upload/face").body.contains("filename=\"face.jpg\""));
        assertTrue(server.last("/api/v2/user/info").body.contains("\"headPic\":\"http://img.example/face/1.jpg\""));
        assertEquals("已上传", ProfileTest.text(app, R.id.face));

        app.click(R.id.info_face);
        app.click(R.id.check_pic);
        Dialog shown = ShadowDialog.getLatestDialog();
        // Viewing the uploaded face shows a dialog whose content is just an image.
        assertTrue(shown.isShowing() && ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        // The head avatar was never uploaded, so viewing it gives a toast instead.
        app.click(R.id.info_head);
        app.click(R.id.check_pic);
        assertEquals("暂无头像，请先上传", Steps.toast());
    }

    @Test
    public void emptyInputAndFailedUploadSaveNothing() throws Exception {
        answer("POST_api_v2_user_upload", "{\"code\":500,\"msg\":\"busy\"}");
        AppDriver app = profile(null);
        app.click(R.id.info_name);
        // An empty nickname is refused before any request, and the name row keeps its value.
        app.type(R.id.content, "");
        app.click(R.id.button_confirm);
        assertEquals("请输入昵称", Steps.toast());
        assertEquals("张三", ProfileTest.text(app, R.id.name));

        app.click(R.id.info_head);
        app.click(R.id.take_pic);
        Intent camera = app.outside.get(app.outside.size() - 1);
        // The photo is written where the camera intent asked, then RESULT_OK with no data is
        // returned, as a camera does when it writes to EXTRA_OUTPUT.
        ProfileTest.shoot(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        shadowOf(app.top()).receiveResult(camera, Activity.RESULT_OK, null);
        app.until(() -> "请稍后重试".equals(Steps.toast()));
        // The failed upload must not be followed by a profile save, even given more time.
        app.run(200);
        assertNull(server.last("/api/v2/user/info"));
    }

    @Test
    public void weChatBindingIsRefusedWhenBoundOrNotInstalledAndShowsAServerRefusal() throws Exception {
        // A stored WeChat nickname means the account is already bound, so the tap is refused at
        // once.
        AppDriver app = profile("微信张三");
        app.click(R.id.info_wechat);
        assertEquals("请勿重复绑定", Steps.toast());

        app = profile(null);
        // With WeChat not yet installed, the tap is refused too.
        app.click(R.id.info_wechat);
        assertEquals("用户未安装微信", Steps.toast());

        answer("GET_api_v2_user_wechat_bind", "{\"code\":3,\"msg\":\"该微信已绑定其他账号\"}");
        // Once WeChat is installed, the tap sends an auth request; authorise() answers it with a
        // code, the bind call carries that code and the server refuses it.
        WeChat.install();
        app.click(R.id.info_wechat);
        assertTrue(WeChat.lastRequest(app) != null);
        WeChat.authorise("wx-code-2");
        app.until(() -> "该微信已绑定其他账号".equals(Steps.toast()));
        assertTrue(server.last("/api/v2/user/wechat/bind").query.startsWith("code=wx-code-2"));
    }
}
