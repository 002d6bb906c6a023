/*
 * Robolectric tests of the owner's list of household members allowed to open the door: adding,
 * editing and removing a member, field checks, the ID-number rule, camera and album photos, and
 * server refusals. manager logs in, loads the canned rooms through Door, opens the door-access hub
 * and taps its fourth item to reach the list. pickDate drives the expiry dialog; photograph
 * answers the camera intent by writing a JPEG to the URI the app gave. Photos serves one generated
 * picture as the album, and results are handed back with the CAMERA and ALBUM request codes.
 */
package com.smart.community.ui.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.ui.activity.AccessManagerActivity;
import com.smart.community.ui.activity.AuthAddActivity;
import com.smart.community.ui.activity.AuthEditActivity;
import com.smart.community.ui.activity.DoorAccessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AuthTest extends BackendTestBase {
    /** The request code the authorisation screens give the camera. */
    private static final int CAMERA = 0x13;
    /** ... and the album. */
    private static final int ALBUM = 0x10;

    @Test
    public void ownerAddsEditsAndRemovesAHouseholdMember() throws Exception {
        AppDriver app = manager();
        assertTrue(app.shows("可授权5人使用APP开门"));
        assertTrue(app.shows("李四") && app.shows("家人") && app.shows("2024-01-01 10:00:00 至 2099-12-31 00:00:00"));
        // Exactly one member on the list is shown as expired.
        assertEquals(1, app.texts().stream().filter("已过期"::equals).count());

        app.click(R.id.add);
        app.until(AuthAddActivity.class);
        app.until(() -> server.last("/api/v2/user/household/cardID") != null);
        // The rule is asked for room 41, the room the save body carries too.
        assertEquals("{\"roomId\":41}", server.last("/api/v2/user/household/cardID").body);
        app.type(R.id.name, "王五");
        app.type(R.id.phone, "13600136000");
        app.type(R.id.card, "110101199001011234");
        app.click(R.id.render);
        // The dialog's month is zero-based, so (2030, 0, 31) is shown as 2030-01-31.
        pickDate(app, 2030, 0, 31);
        assertTrue(app.shows("2030-01-31"));
        // Answered before the photo is taken, so its URL becomes the member's headerPic.
        answer("POST_api_v2_user_upload_face", "{\"code\":0,\"msg\":\"ok\",\"data\":\"" + server.url() + "/face/new.jpg\"}");
        photograph(app);
        app.until(() -> app.shows("已上传"));
        assertTrue(server.last("/api/v2/user/upload/face").body.contains("filename=\"head.jpg\""));
        app.click(R.id.button_save);
        app.until(AccessManagerActivity.class);
        // sourceHouseHoldId 101 is sent with the save and, later, with the leave request.
        assertEquals("{\"name\":\"王五\",\"mobile\":\"13600136000\",\"identityCode\":\"110101199001011234\",\"expireDate\":\"2030-01-31\",\"roomId\":41,"
                + "\"sourceHouseHoldId\":101,\"headerPic\":\"" + server.url() + "/face/new.jpg\",\"customerType\":4}", server.last("/api/v2/user/household/save").body);

        // Position 0 opens member 201, whose id the update and leave paths carry.
        app.clickItem(R.id.recycler_view, 0);
        app.until(AuthEditActivity.class);
        // Waits until the form is filled from the stored member before typing over it.
        app.until(() -> app.shows("2030-06-30"));
        app.type(R.id.phone, "13500135001");
        app.click(R.id.family);
        app.click(R.id.button_save);
        app.until(AccessManagerActivity.class);
        String body = server.last("/api/v2/user/household/update/201").body;
        assertTrue(body, body.contains("\"mobile\":\"13500135001\"") && body.contains("\"customerType\":2") && body.contains("\"expireDate\":\"2030-06-30\""));

        app.clickItem(R.id.recycler_view, 0);
        app.until(AuthEditActivity.class);
        // The header button removes the member, and the leave body carries only sourceHouseHoldId.
        app.click(R.id.header_right_rl);
        app.until(() -> "删除成功".equals(Door.toast()));
        app.until(AccessManagerActivity.class);
        assertEquals("{\"sourceHouseHoldId\":101}", server.last("/api/v2/user/household/leave/201").body);
    }

    @Test
    public void memberFormChecksItsFields() throws Exception {
        AppDriver app = manager();
        app.click(R.id.add);
        app.until(() -> server.last("/api/v2/user/household/cardID") != null);
        app.click(R.id.button_save);
        // The checks come in order: name, then phone, then ID number, each stopping the save.
        assertEquals("请输入姓名", Door.toast());
        app.type(R.id.name, "王五");
        app.click(R.id.button_save);
        assertEquals("请输入手机号码", Door.toast());
        app.type(R.id.phone, "13600136000");
        app.click(R.id.button_save);
        assertEquals("请输入身份证号码", Door.toast());
        // No photo yet, a cancelled camera, then a photo the server refuses.
        app.click(R.id.face_view);
        // Viewing the photo before any is uploaded is refused.
        app.click(R.id.check_pic);
        assertEquals("暂无头像，请先上传", Door.toast());
        app.click(R.id.face_view);
        app.click(R.id.take_pic);
        // A cancelled camera result under the CAMERA code asks the user to retry.
        shadowOf(app.top()).callOnActivityResult(CAMERA, Activity.RESULT_CANCELED, null);
        assertEquals("请重试", Door.toast());
        answer("POST_api_v2_user_upload_face", "{\"code\":7,\"msg\":\"未检测到人脸\"}");
        photograph(app);
        app.until(() -> "未检测到人脸".equals(Door.toast()));
        // The refused photo leaves the status at 未上传.
        assertTrue(app.shows("未上传"));
        assertEquals(null, server.last("/api/v2/user/household/save"));
        // With no room held any more (none stored), saving refuses as for a non-owner.
        RoomsData.getInstance().setRoomInfo(null);
        app.click(R.id.button_save);
        assertEquals("您不是业主，无权限提交，请退出刷新页面重进", Door.toast());
    }

    @Test
    public void withoutIdNumberAFamilyMemberIsAddedWithAnAlbumPhoto() throws Exception {
        answer("POST_api_v2_user_household_cardID", "{\"code\":0,\"msg\":\"ok\",\"data\":false}");
        answer("POST_api_v2_user_upload_face", "{\"code\":0,\"msg\":\"ok\",\"data\":\"" + server.url() + "/face/album.jpg\"}");
        // Registers Photos under the media.test authority so the album URI below resolves to it.
        Robolectric.setupContentProvider(Photos.class, "media.test");
        AppDriver app = manager();
        app.click(R.id.add);
        app.until(() -> server.last("/api/v2/user/household/cardID") != null);
        app.run(50);
        // With the rule off, the ID field is hidden.
        assertEquals(View.GONE, app.view(R.id.card_view).getVisibility());
        app.type(R.id.name, "赵六");
        app.type(R.id.phone, "13300133000");
        app.click(R.id.face_view);
        app.click(R.id.select_pic);
        // The first intent the app sent out is the album request.
        assertEquals(Intent.ACTION_GET_CONTENT, app.outside.get(0).getAction());
        // The content URI is read through Photos.openFile.
        shadowOf(app.top()).callOnActivityResult(ALBUM, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/photo/1")));
        app.until(() -> app.shows("已上传"));
        app.click(R.id.face_view);
        app.click(R.id.check_pic);
        Dialog photo = ShadowDialog.getLatestDialog();
        // The preview is a dialog whose content root holds an ImageView.
        assertTrue(photo.isShowing() && ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        photo.dismiss();
        app.click(R.id.button_save);
        app.until(AccessManagerActivity.class);
        String body = server.last("/api/v2/user/household/save").body;
        // The body leaves identityCode out altogether.
        assertTrue(body, body.contains("\"customerType\":2") && !body.contains("identityCode") && body.contains("/face/album.jpg"));
    }

    @Test
    public void refusalsKeepTheOwnerOnTheForm() throws Exception {
        // PUT /api/v2/user/household/update/201 is answered under the key
        // PUT_api_v2_user_household_update_201, and the delete likewise.
        answer("PUT_api_v2_user_household_update_201", "{\"code\":3,\"msg\":\"手机号已被使用\"}");
        answer("DELETE_api_v2_user_household_leave_201", "{\"code\":3,\"msg\":\"请先解除门禁卡\"}");
        AppDriver app = manager();
        app.clickItem(R.id.recycler_view, 0);
        app.until(() -> app.shows("2030-06-30"));
        app.click(R.id.button_save);
        app.until(() -> "手机号已被使用".equals(Door.toast()));
        app.click(R.id.header_right_rl);
        app.until(() -> "请先解除门禁卡".equals(Door.toast()));
        // After 1.6s the edit form is still open despite both refusals.
        app.run(1600);
        assertTrue(app.top() instanceof AuthEditActivity);
        // Without knowing whether an ID number is needed, the new-member form does not stay open.
        answer("POST_api_v2_user_household_cardID", "{\"code\":500,\"msg\":\"error\"}");
        app.click(R.id.back_rl);
        app.until(AccessManagerActivity.class);
        // Counts the requests so far, so the wait below looks only at the cardID request sent
        // after it.
        int asked = server.requests.size();
        app.click(R.id.add);
        app.until(() -> server.requests.stream().skip(asked).anyMatch(r -> r.path.endsWith("/household/cardID")));
        // The refused rule closes the new-member form and the list is back on top.
        app.until(AccessManagerActivity.class);
    }

    /** The owner on the authorisation list, reached from the door-access hub. */
    private AppDriver manager() throws Exception {
        login("13800138000", "token-1");
        Door.rooms("src/test/resources/AuthTest/GET_api_v2_user_rooms.json");
        AppDriver app = new AppDriver();
        app.start(new Intent(RuntimeEnvironment.getApplication(), DoorAccessActivity.class));
        app.run(200);
        // Position 3 of the hub list leads to the member list.
        app.clickItem(R.id.recycler_view, 3);
        app.until(AccessManagerActivity.class);
        app.until(() -> app.shows("李四"));
        return app;
    }

    /** The phone's photo album: one picture. */
    public static class Photos extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Writes a fresh 40x30 JPEG to the cache dir on each open and hands it out read-only;
            // a write failure becomes FileNotFoundException, the only checked exception openFile
            // may throw.
            File photo = new File(getContext().getCacheDir(), "album-photo.jpg");
            try (OutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No rows; the picture is reached through openFile.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/jpeg.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void pickDate(AppDriver app, int year, int month, int day) {
        app.click(R.id.auth_expire_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as DatePicker uses.
        picker.updateDate(year, month, day);
        // The positive button applies the date to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(50);
    }

    /** 人脸照片 → 拍照, and the camera writes its picture where the app asked. */
    private static void photograph(AppDriver app) throws Exception {
        app.click(R.id.face_view);
        app.click(R.id.take_pic);
        Intent camera = app.outside.get(app.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes through the content resolver to the URI the app put in EXTRA_OUTPUT, as the
        // camera would.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the app has to read the picture from that URI.
        shadowOf(app.top()).callOnActivityResult(CAMERA, Activity.RESULT_OK, null);
        app.run(50);
    }
}
