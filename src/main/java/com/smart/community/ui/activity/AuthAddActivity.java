/*
 * Screen where a room owner adds an authorized person with name, mobile, an ID card number when
 * required, an expiry date and a face photo. On creation it builds the form and bounds the date
 * picker by now and five years ahead, or by the room's own expiry. It then asks the server whether
 * this room needs an ID card number; any error closes the screen. Face photos come from the camera
 * or the gallery, are compressed and uploaded, and the returned URL replaces headImgPath. save
 * checks the fields in order and posts them as JSON, so it reads customerType, idCardNoNeedFlag
 * and headImgPath as the click handlers and callbacks left them.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.DoorGuardRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.UserRepository;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.req.AppNeedInputIdCardNoRequest;
import com.smart.community.net.req.AuthInfoUpdateReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.UserInfoFileRes;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.FileChooseUtil;
import com.smart.community.utils.FileUtils;
import com.smart.community.utils.ImageUtil;
import com.smart.community.utils.StringUtil;
import com.smart.community.widget.MyProgressDialog;
import com.smart.community.widget.datepicker.CustomDatePicker;
import com.smart.community.widget.datepicker.DateFormatUtils;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

import org.xutils.view.annotation.ContentView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_add_auth)
public class AuthAddActivity extends XUtilsBaseActivity implements View.OnClickListener {
    private static final String TAG = "AuthAddActivity";
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
     */
    private static final int REQUEST_CHOOSEFILE = 0x10;
    private static final int REQUEST_CAMERE_FACE = 0x13;
    /**
     * Stored in buttonType when the face row is tapped; the camera, view and gallery-upload
     * actions only act when buttonType equals it.
     */
    private static final int TYPE_FACE = 3;
    private EditText name, phone,card;
    private TextView family, render,face, expireDate;
    private View expireDateView, faceView;
    private Button save;
    /**
     * Stays -1 until the face row opens the photo dialog.
     */
    private int buttonType = -1;
    /**
     * Sent unchanged as the request's customerType: 2 when the family option is picked (the
     * default), 4 for the render option.
     */
    private int customerType = 2;
    private Dialog dialog;
    private CustomDatePicker datePicker;
    private UserRepository userRepository;
    private DoorGuardRepository doorGuardRepository;
    private MyProgressDialog myProgressDialog;
    /**
     * Holds the local camera file path between capture and upload, then the server URL once an
     * upload succeeds.
     */
    private String headImgPath;
    private RelativeLayout card_view;
    /**
     * 是否需要填写身份证号码
     */
    private boolean idCardNoNeedFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加授权");
        // Views must exist before initCheck, whose callback hides card_view.
        intiView();
        initCheck();
    }

    private void intiView() {
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        card = findViewById(R.id.card);
        family = findViewById(R.id.family);
        render = findViewById(R.id.render);
        expireDateView = findViewById(R.id.auth_expire_date);
        expireDate = findViewById(R.id.date);
        faceView = findViewById(R.id.face_view);
        face = findViewById(R.id.head_upload);
        save = findViewById(R.id.button_save);
        card_view = findViewById(R.id.card_view);


        family.setOnClickListener(this);
        render.setOnClickListener(this);
        expireDateView.setOnClickListener(this);
        faceView.setOnClickListener(this);
        save.setOnClickListener(this);

        long startDate = System.currentTimeMillis();
        // Default end is five 365-day years ahead: 1000L * 60 * 60 * 24 * 365 * 5 =
        // 157,680,000,000 ms; the leading long literal keeps the product from overflowing int.
        long endDate = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 365 * 5;
        HouseHolderInfo houseHolderInfo = RoomsData.getInstance().getRoomInfo();
        // The room's own expiry, when present, becomes the latest pickable date; if it has already
        // passed, the start moves back to it so start never exceeds end.
        if (houseHolderInfo != null && houseHolderInfo instanceof RoomDetail) {
            RoomDetail roomDetail = (RoomDetail) houseHolderInfo;
            if (!StringUtils.isTrimEmpty(roomDetail.expireDate)) {
                try {
                    Date ed = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss").parse(roomDetail.expireDate);
                    if (ed != null) {
                        long cur = ed.getTime();
                        endDate = cur;
                        if (cur < startDate) {
                            startDate = cur;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // The field starts at the latest allowed date, so saving without opening the picker
        // submits that date.
        expireDate.setText(TimeUtils.getSafeDateFormat("yyyy-MM-dd").format(new Date(endDate)));
        datePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Only the date part is shown, matching the yyyy-MM-dd format used above.
                expireDate.setText(DateFormatUtils.long2Str(timestamp, false));
            }
        }, startDate, endDate);
        datePicker.setCancelable(false);
        datePicker.setCanShowPreciseTime(false);
        datePicker.setScrollLoop(false);
        datePicker.setCanShowAnim(false);

        userRepository = new UserRepository();
        doorGuardRepository = new DoorGuardRepository();
        myProgressDialog = new MyProgressDialog(this,R.style.CustomDialog,"请稍后");
    }

    private void initCheck(){
        // When the holder is not a RoomDetail the request is sent with no room id.
        AppNeedInputIdCardNoRequest appNeedInputIdCardNoRequest = new AppNeedInputIdCardNoRequest();
        HouseHolderInfo houseHolderInfo = RoomsData.getInstance().getRoomInfo();

        if (houseHolderInfo != null && houseHolderInfo instanceof RoomDetail) {
            RoomDetail room = (RoomDetail) houseHolderInfo;
            // Returning here skips the request and the progress dialog, leaving idCardNoNeedFlag
            // at true.
            if(room == null || room.roomId == null){
                return;
            }
            appNeedInputIdCardNoRequest.setRoomId(room.roomId.longValue());
        }
        // Dialog from the base class; every branch below dismisses or finishes it.
        commonProgressDialog.show();

        SmartCommunityRestClient.getClient().getSmartCommunityService().needInputIdCardNo(appNeedInputIdCardNoRequest).enqueue(new Callback<AppRes<Boolean>>() {
            @Override
            public void onResponse(Call<AppRes<Boolean>> call, Response<AppRes<Boolean>> response) {
                if(response.isSuccessful()){
                    AppRes<Boolean> resp = response.body();
                    if (resp.getCode() == 0) {
                        commonProgressDialog.dismiss();
                        idCardNoNeedFlag = resp.getData();
                        // When the server says no ID card is needed, the row is hidden and save
                        // leaves identityCode unset.
                        if (!idCardNoNeedFlag) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    card_view.setVisibility(View.GONE);
                                }
                            });
                        }
                    }else if(checkTokenExpire(resp.getCode())){
                        commonProgressDialog.dismiss();
                    } else {
                        // Any other error code shows the message and closes the screen, as do HTTP
                        // errors and network failures below.
                        commonProgressDialog.finish("服务器错误，请稍后重试");
                        finish();
                    }

                }else {
                    commonProgressDialog.finish("请求出错，请稍后重试");
                    finish();
                }
            }

            @Override
            public void onFailure(Call<AppRes<Boolean>> call, Throwable t) {
                commonProgressDialog.finish("网络异常，请稍后重试");
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        datePicker.onDestroy();//释放占用的资源
    }

    @Override
    public void onClick(View v) {
        // Gallery picks need storage access; the camera case swaps in camera plus storage.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        switch (v.getId()) {
            case R.id.family:
                customerType = 2;
                // Swaps the selected and unselected icons so only the chosen type looks picked.
                family.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen), null, null, null);
                render.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen_weixuan), null, null, null);
                break;
            case R.id.render:
                customerType = 4;
                render.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen), null, null, null);
                family.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen_weixuan), null, null, null);
                break;
            case R.id.auth_expire_date: {

                // The picker opens at the shown date; an empty field falls back to a fixed early
                // date.
                String ex = expireDate.getText().toString();
                if (TextUtils.isEmpty(ex)) {
                    ex = "1990-01-01";
                }
                datePicker.show(ex);
                break;
            }
            case R.id.face_view:
                // The bottom dialog gets this activity as its listener, so its take, choose and
                // view buttons come back into onClick as take_pic, select_pic and check_pic.
                dialog = DialogHelper.bottomDialog(this, "拍照", "相册", "查看", this);
                buttonType = TYPE_FACE;
                break;
            case R.id.select_pic:
                // The granted callback repeats the immediate path; a denial does nothing and
                // leaves the dialog open.
                if (!PermissionUtils.isGranted(permissions)) {
                    PermissionUtils.permission(permissions).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Lets any app return an openable image; the result arrives under
                            // REQUEST_CHOOSEFILE.
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            startActivityForResult(intent, REQUEST_CHOOSEFILE);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }).request();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, REQUEST_CHOOSEFILE);
                }
                break;
            case R.id.take_pic:
                permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!PermissionUtils.isGranted(permissions)) {
                    PermissionUtils.permission(permissions).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The camera is only launched when the dialog was opened from the face
                            // row.
                            if (buttonType == TYPE_FACE) {
                                takePicture(REQUEST_CAMERE_FACE);
                            }
                        }

                        @Override
                        public void onDenied() {

                        }
                    }).request();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (buttonType == TYPE_FACE) {
                        takePicture(REQUEST_CAMERE_FACE);
                    }
                }
                break;
            case R.id.check_pic:
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (buttonType == TYPE_FACE) {
                    // headImgPath may be a local capture path or an uploaded URL; either is passed
                    // to the preview.
                    if (!TextUtils.isEmpty(headImgPath)) {
                        DialogHelper.showHeadAlert(this, headImgPath);
                    } else {
                        CustomToastUtils.showShort("暂无头像，请先上传");
                    }
                }
                break;
            case R.id.button_save:
                // Hides the keyboard before any validation toast appears.
                hideSoftInput(name);
                save();
                break;
        }
    }

    /**
     * Builds the request step by step; the first missing field shows a toast and returns before
     * any network call, in the order holder type, expiry, name, mobile, then ID card.
     */
    private void save() {
        AuthInfoUpdateReq authInfoUpdateReq = new AuthInfoUpdateReq();
        authInfoUpdateReq.customerType = customerType;
        HouseHolderInfo houseHolderInfo = RoomsData.getInstance().getRoomInfo();

        // Only a RoomDetail holder may add an authorization. Any other holder type, or none, stops
        // here before a request is built.
        if (!(houseHolderInfo instanceof RoomDetail)) {
            CustomToastUtils.showShort("您不是业主，无权限提交，请退出刷新页面重进");
            return;
        }
        // Uses the same holder to fill both the source holder id and the room id.
        authInfoUpdateReq.sourceHouseHoldId = houseHolderInfo.getHouseHolderId();

        RoomDetail roomDetail = (RoomDetail) houseHolderInfo;
        authInfoUpdateReq.roomId = roomDetail.roomId;

        if (TextUtils.isEmpty(expireDate.getText().toString())) {
            CustomToastUtils.showShort("请输入过期日期");
            return;
        }

        authInfoUpdateReq.expireDate = expireDate.getText().toString();

        if (TextUtils.isEmpty(name.getText().toString())) {
            CustomToastUtils.showShort("请输入姓名");
            return;
        }

        authInfoUpdateReq.name = name.getText().toString();
        if (TextUtils.isEmpty(phone.getText().toString())) {
            CustomToastUtils.showShort("请输入手机号码");
            return;
        }
        authInfoUpdateReq.mobile = phone.getText().toString();

        // The ID card is checked and sent only while the server-driven flag is true.
        if (idCardNoNeedFlag) {
            if (TextUtils.isEmpty(card.getText().toString())) {
                CustomToastUtils.showShort("请输入身份证号码");
                return;
            }
            authInfoUpdateReq.identityCode = card.getText().toString();
        }

        // Only a value that StringUtil.isHttpUrl accepts, such as the URL set by a finished
        // upload, is attached; a local capture path is not sent.
        if (headImgPath != null && StringUtil.isHttpUrl(headImgPath)) {
            authInfoUpdateReq.headerPic = headImgPath;
        }

        myProgressDialog.show();
        // The request goes out as a JSON string built by Gson from the request fields.
        doorGuardRepository.addAuth(new Gson().toJson(authInfoUpdateReq), new ResponseCallback<CommonRes>() {
            @Override
            public void onSuccess(CommonRes res) {
                // Code 0 shows the success text and schedules the close; other codes go to the
                // base class's showFailMsg with a fallback text.
                if (res.code == 0) {
                    if (myProgressDialog != null) {
                        myProgressDialog.finish("信息提交成功");
                    }
                    finishSelf();
                } else {
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    showFailMsg(res.code, res.msg, "网络异常");
                }
            }

            @Override
            public void onFail(CommonRes error) {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                CustomToastUtils.showShort("请稍后重试");
            }
        });
    }

    private void finishSelf() {
        // mainHandler comes from the base class; the 1.5 s delay lets the success text show before
        // the screen closes.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    /**
     * 拍照
     */
    public void takePicture(int TAKE_PICTURE) {
        // A fixed file name, so each capture overwrites the previous head.jpg.
        String rootPath = FileUtils.getRootDir(this) + File.separator + "images" + File.separator;
        File fileUri = new File(rootPath, "head.jpg");
        if (!fileUri.getParentFile().exists())
            fileUri.getParentFile().mkdirs();
        // headImgPath must hold the path before the camera starts, because onActivityResult
        // compresses from it.
        if (TAKE_PICTURE == REQUEST_CAMERE_FACE) {
            headImgPath = fileUri.getAbsolutePath();
        }
        Uri imageUri;
        // From Android 7.0 a file Uri cannot be handed to another app, so a content Uri is made
        // through FileProvider, whose authority must match a provider the app declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            imageUri = FileProvider.getUriForFile(this, "com.smart.community.provider", fileUri);
        } else {
            imageUri = Uri.fromFile(fileUri);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The camera writes to imageUri and the result returns with the given request code.
        startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * Shared by camera and gallery uploads; it alone decides when headImgPath becomes a URL.
     */
    private ResponseCallback<UserInfoFileRes> uploadFaceCallback = new ResponseCallback<UserInfoFileRes>() {
        @Override
        public void onSuccess(UserInfoFileRes res) {
            if (res.code == 0) {
                myProgressDialog.finish("请继续其他信息填写");
                // Replacing the local path with the URL is what lets save attach the photo.
                headImgPath = res.url;
                face.setText("已上传");
            } else {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                showFailMsg(res.code, res.msg, "网络异常");
            }
        }

        @Override
        public void onFail(CommonRes error) {
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
            CustomToastUtils.showShort("请稍后重试");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled pick or shot, only shows a retry
        // toast.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CAMERE_FACE:
                        // The compressed file's path replaces the capture path and is the one
                        // uploaded.
                        headImgPath = ImageUtil.compress(headImgPath);
                        Log.i(TAG, "headImgPath：" + headImgPath);
                        myProgressDialog.show();
                        userRepository.uploadFace(headImgPath, uploadFaceCallback);
                        break;
                    case REQUEST_CHOOSEFILE:
                        // The picked content Uri is resolved to a file path before compressing.
                        Uri uri = data.getData();
                        String chooseFilePath = FileChooseUtil.getInstance(this).getChooseFileResultPath(uri);
                        Log.d(TAG, "chooseFilePath：" + chooseFilePath);
                        // Gallery results upload only for the face row; headImgPath is untouched
                        // until the upload callback sets the URL.
                        if(buttonType==TYPE_FACE){
                            String faceImagePath = ImageUtil.compress(chooseFilePath);
                            myProgressDialog.show();
                           userRepository.uploadFace(faceImagePath, uploadFaceCallback);
                        }
                        break;
                }
                break;
            default:
                CustomToastUtils.showShort("请重试");
        }
    }
}
