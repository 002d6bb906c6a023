/*
 * Robolectric tests of the household authorisation flow: searching an estate, choosing alley,
 * building and room, filling the member form with an ID photo and a face, and the records list.
 * Each test logs in, answers endpoints on the test server, drives screens with AppDriver and
 * checks shown text, toasts and the decoded query or JSON body of recorded requests. onScreen logs
 * in and starts a given screen; onAddInfo opens the form for room 42 and waits for its ID-number
 * rule request. pickPhoto and the camera test answer the app's outgoing intents with a generated
 * JPEG.
 */
package com.smart.community.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.net.entity.Building;
import com.smart.community.net.entity.Room;
import com.smart.community.ui.activity.AddInfoActivity;
import com.smart.community.ui.activity.AlleyChooseActivity;
import com.smart.community.ui.activity.ApplyAuthRecordActivity;
import com.smart.community.ui.activity.ApplyAuthTipActivity;
import com.smart.community.ui.activity.BuildingChooseActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.RoomChooseActivity;
import com.smart.community.ui.activity.SelfHelpAuthActivity;
import com.smart.community.utils.FileUtils;
import com.smart.community.widget.slidebar.EasySideBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ApplyAuthTest extends BackendTestBase {

    @Test
    public void applyForARoomFromTheMinePage() throws Exception {
        // The URL the upload answer returns; the apply body must later carry it as headerPic.
        String face = server.url() + "/face/1.jpg";
        answer("POST_api_v2_user_upload_face", "{\"code\":0,\"msg\":\"ok\",\"data\":\"" + face + "\"}");
        AppDriver app = enterApp();
        app.click(R.id.tab_me);
        app.click(R.id.auto_auth);
        app.until(SelfHelpAuthActivity.class);
        app.until(() -> app.shows("碧水湾"));
        app.type(R.id.search_content, "阳光");
        app.click(R.id.search_button);
        // The keyword is checked in the URL-decoded query of the estate search.
        app.until(() -> query("/api/v2/user/estate/search").contains("keyword=阳光"));
        // Lets the search answer be shown before an item is tapped.
        app.run(200);
        app.clickItem(R.id.recycler_view, 1);
        app.until(AlleyChooseActivity.class);
        app.until(() -> app.shows("二期"));
        assertTrue(app.shows("深圳市 阳光花园"));
        // Each chooser passes on the id of the item tapped: estate 12, alley 22, building 32, then
        // room 42 in the ID-number rule request.
        assertTrue(query("/api/v2/user/alley/list").contains("estateId=12"));
        app.clickItem(R.id.recycler_view, 0);
        app.until(BuildingChooseActivity.class);
        app.until(() -> app.shows("3栋"));
        assertTrue(query("/api/v2/user/building/list").contains("alleyId=22"));
        app.clickItem(R.id.recycler_view, 0);
        app.until(RoomChooseActivity.class);
        app.until(() -> app.shows("501"));
        assertTrue(query("/api/v2/user/room/list").contains("buildingId=32"));
        app.clickItem(R.id.recycler_view, 1);
        app.until(AddInfoActivity.class);
        app.until(() -> server.last("/api/v2/user/household/cardID") != null);
        assertEquals("{\"roomId\":42}", server.last("/api/v2/user/household/cardID").body);
        app.run(200);

        app.click(R.id.render);
        app.type(R.id.name, "李四");
        app.type(R.id.card, "110101199001011234");
        app.click(R.id.card_positive);
        app.click(R.id.select_pic);
        // Answers the album request the select_pic tap sent.
        pickPhoto(app);
        app.until(() -> server.last("/api/v2/user/upload/face") != null);
        app.run(300);
        app.click(R.id.button_save);
        app.until(ApplyAuthTipActivity.class).onBackPressed();
        app.until(MainActivity.class);
        String body = server.last("/api/v2/user/household/apply").body;
        // customerType 4 goes with the render choice tapped above; the later tests that tap family
        // send 2.
        assertTrue(body, body.contains("\"name\":\"李四\"") && body.contains("\"roomId\":42")
                && body.contains("\"identityCode\":\"110101199001011234\"") && body.contains("\"customerType\":4")
                && body.contains("\"headerPic\":\"" + face + "\""));
    }

    @Test
    public void applicationRecordsShowStatusAndReply() {
        // Starts the self-help screen directly; its header button opens the records.
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), SelfHelpAuthActivity.class));
        app.click(R.id.header_right_rl);
        app.until(ApplyAuthRecordActivity.class);
        app.until(() -> app.shows("未通过"));
        // containsAll checks the record's fields whatever their order on screen.
        assertTrue(app.texts().containsAll(List.of("阳光花园", "3栋 501", "李四[租客]", "无", "资料不全", "2024-05-01 10:00:00")));
        assertTrue(query("/api/v2/user/household/apply/list").contains("limit=20&page=1"));
    }

    @Test
    public void emptyRequiredFieldsAreRefused() {
        AppDriver app = onAddInfo();
        app.click(R.id.button_save);
        // Each refusal comes before any request: first the name, then, under the canned rule, an
        // ID number even after family is chosen.
        assertEquals("请输入姓名", toast());
        app.type(R.id.name, "李四");
        app.click(R.id.family);
        app.click(R.id.button_save);
        assertEquals("请输入身份证", toast());
        assertNull(server.last("/api/v2/user/household/apply"));
    }

    @Test
    public void withoutIdCardRuleOnlyOwnersNeedOneAndAMissingFaceIsConfirmed() throws Exception {
        // data false turns the ID-number rule off, so only the owner choice, the form's default,
        // still demands one.
        answer("POST_api_v2_user_household_cardID", "{\"code\":0,\"msg\":\"ok\",\"data\":false}");
        AppDriver app = onAddInfo();
        app.type(R.id.name, "李四");
        app.click(R.id.button_save);
        assertEquals("业主身份必须输入身份证", toast());
        app.click(R.id.family);
        app.click(R.id.button_save);
        // No face was uploaded, so saving first asks for confirmation; confirm_tv sends anyway.
        assertTrue(app.shows("您没有成功上传人脸照片"));
        app.click(R.id.confirm_tv);
        app.until(ApplyAuthTipActivity.class);
        // identityCode goes as an empty string, and the exact body has no headerPic because no
        // face was uploaded.
        assertEquals("{\"name\":\"李四\",\"roomId\":42,\"identityCode\":\"\",\"customerType\":2}",
                server.last("/api/v2/user/household/apply").body);
    }

    @Test
    public void faceFromTheCameraIsUploadedAndARefusedUploadIsShown() throws Exception {
        // A nonzero code is a refusal, and its msg is the text the toast shows.
        answer("POST_api_v2_user_upload_face", "{\"code\":4,\"msg\":\"未检测到人脸\"}");
        AppDriver app = onAddInfo();
        app.click(R.id.card_positive);
        app.click(R.id.take_pic);
        // The last intent the app sent out is the camera request.
        Intent asked = app.outside.get(app.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the file the app's FileProvider URI names.
        assertTrue(output.toString(), output.toString().startsWith("content://com.smart.community.provider/") && output.getPath().endsWith("/images/head.jpg"));
        // The picture goes to images/head.jpg under the app's root dir, the file the output URI
        // names, before the result arrives.
        File shot = new File(FileUtils.getRootDir(app.top()), "images/head.jpg");
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the app has to read the file it named.
        shadowOf(app.top()).receiveResult(asked, Activity.RESULT_OK, null);
        app.until(() -> "未检测到人脸".equals(toast()));
        // The multipart part keeps the file name head.jpg.
        assertTrue(server.last("/api/v2/user/upload/face").body.contains("filename=\"head.jpg\""));
    }

    @Test
    public void serverRefusalsAreShown() throws Exception {
        answer("POST_api_v2_user_household_apply", "{\"code\":500,\"msg\":\"该房间已申请\"}");
        AppDriver app = onAddInfo();
        app.type(R.id.name, "李四");
        app.type(R.id.card, "110101199001011234");
        app.click(R.id.button_save);
        // With no face uploaded the confirmation appears, and confirm_tv sends the refused
        // application.
        app.click(R.id.confirm_tv);
        app.until(() -> "该房间已申请".equals(toast()));
        // A refused application leaves the form open.
        assertTrue(app.top() instanceof AddInfoActivity);

        answer("POST_api_v2_user_household_cardID", "{\"code\":3,\"msg\":\"房间不存在\"}");
        AppDriver again = onAddInfo();
        // A refused ID-number rule request shows its msg after the 错误： prefix and closes the form.
        again.until(() -> "错误：房间不存在".equals(toast()));
        // No screen is left on top once the form has finished.
        assertNull(again.top());

        // Opened with no room, the form closes before asking anything.
        AppDriver none = onScreen(new Intent(RuntimeEnvironment.getApplication(), AddInfoActivity.class));
        none.run(100);
        assertNull(none.top());
    }

    @Test
    public void roomsAreGroupedByPinyinInitialAndTheSideBarJumpsToALetter() throws Exception {
        StringBuilder rooms = new StringBuilder();
        // Builds 24 rooms, three per i from 1 to 8: for i = 1, 西区1 with id 1, 101 with id 11 and
        // 东区1 with id 21.
        for (int i = 1; i <= 8; i++) {
            rooms.append(rooms.length() == 0 ? "" : ",").append("{\"roomId\":").append(i).append(",\"roomName\":\"西区").append(i)
                    .append("\"},{\"roomId\":").append(10 + i).append(",\"roomName\":\"").append(i).append("01\"},{\"roomId\":")
                    .append(20 + i).append(",\"roomName\":\"东区").append(i).append("\"}");
        }
        // One page in all, so the chooser asks no further.
        answer("GET_api_v2_user_room_list", "{\"code\":0,\"page\":{\"totalPage\":1,\"currPage\":1,\"list\":[" + rooms + "]}}");
        Building building = new Building();
        building.buildingId = 32;
        building.buildingName = "3栋";
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), RoomChooseActivity.class).putExtra("key_building", building));
        app.until(() -> app.shows("101"));
        // At first the numeric rooms are shown and neither 东区 nor 西区 group is.
        assertTrue(app.shows("601") && !app.shows("东区") && !app.shows("西区"));
        EasySideBar bar = app.view(R.id.sidebar);
        // Takes the bar as three letters, each a third of its height but at most 20dp.
        float letter = Math.min(bar.getHeight() / 3f, 20 * bar.getResources().getDisplayMetrics().density);
        // The letters sit centred in the bar, and 2.5 letter heights down is the middle of the
        // third; a 300px bar at density 1 gives letter 20 and y = 120 + 50 = 170.
        float y = (bar.getHeight() - letter * 3) / 2 + letter * 2.5f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        app.run(100);
        // Touching the third letter brings 西区1 into view and takes 101 out of it.
        assertTrue(app.shows("西区1") && !app.shows("101"));
        // Moving up two letter heights lands on the first letter, whose group holds 101.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y - letter * 2, 0));
        app.run(100);
        assertTrue(app.shows("101"));
    }

    private AppDriver onScreen(Intent intent) {
        login("13800138000", "token-1");
        AppDriver app = new AppDriver();
        app.start(intent);
        return app;
    }

    private AppDriver onAddInfo() {
        Room room = new Room();
        room.roomId = 42;
        room.roomName = "501";
        AppDriver app = onScreen(new Intent(RuntimeEnvironment.getApplication(), AddInfoActivity.class).putExtra("key_room", room));
        // Waits for the ID-number rule request, then lets its answer be applied before the test
        // acts on the form.
        app.until(() -> server.last("/api/v2/user/household/cardID") != null);
        app.run(200);
        return app;
    }

    /** The album answers the app's request with a photo file. */
    private void pickPhoto(AppDriver app) throws Exception {
        Intent asked = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The album answers with a file URI to the generated photo.
        shadowOf(app.top()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private String query(String path) {
        // Gives an empty string when no request to that path was seen, so contains checks fail
        // instead of throwing; the query is URL-decoded so keywords compare as typed.
        return server.last(path) == null ? "" : URLDecoder.decode(server.last(path).query, StandardCharsets.UTF_8);
    }

    private static String toast() {
        // Reads the text of the app's own toast view from content_tv; null until some toast has
        // been shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content_tv)).getText().toString();
    }
}
