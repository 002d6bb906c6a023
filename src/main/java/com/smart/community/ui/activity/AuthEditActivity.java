/*
 * Edits an existing door-access authorization: the screen loads the grant's details, lets the user
 * change name, phone, ID number, expiry date, grant type and face photo, then submits an update or
 * deletes the grant. onCreate runs view setup first, then a server check on whether an ID number
 * is required, then a detail fetch keyed by the household id passed in the launching Intent; the
 * fetched detail fills the form. Face photos come from the camera or a gallery pick, are
 * compressed and uploaded, and the returned URL is kept in headImgPath for the save request. One
 * onClick handler serves both the form rows and the bottom photo dialog.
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
import android.widget.ImageView;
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
import com.smart.community.net.entity.AccessManagerInfo;
import com.smart.community.net.entity.AccessManagerInfoDetail;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.req.AppNeedInputIdCardNoRequest;
import com.smart.community.net.req.AuthInfoDeleteReq;
import com.smart.community.net.req.AuthInfoUpdateReq;
import com.smart.community.net.res.AuthDetailRes;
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The layout comes from the ContentView annotation; card_view is bound through ViewInject, while
 * every other view is looked up by hand in intiView.
 */
@ContentView(R.layout.activity_edit_auth)
public class AuthEditActivity extends XUtilsBaseActivity implements View.OnClickListener {

    private static final String TAG = "UserInfoActivity";

    /**
     * Bottom photo-action dialog, created when the face row is tapped and kept so each of its
     * actions can dismiss it.
     */
    private Dialog dialog;
    /**
     * Face photo location: a local file path while a capture is in progress, and a URL after a
     * successful upload or when loaded from the detail; save sends it only when it is an http URL.
     */
    private String headImgPath;

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_CHOOSEFILE = 16;
    private static final int REQUEST_CAMERE_FACE = 19;

    private static final int TYPE_FACE = 3;
    /**
     * Which photo target the bottom dialog serves; it stays -1 until the face row is tapped, and
     * the camera, gallery and view actions only act when it equals TYPE_FACE.
     */
    private int buttonType = -1;

    private UserRepository userRepository;
    private DoorGuardRepository doorGuardRepository;

    private ImageView head;
    private EditText name;
    private EditText phone;
    private TextView expireDate;
    private EditText card;
    private TextView render;
    private TextView family;
    private View faceView;
    private View expireDateView;
    private TextView face;
    private Button saveBtn;


    /**
     * Summary passed in through the key_access Intent extra; its houseHoldId drives both the
     * detail fetch and the delete call.
     */
    private AccessManagerInfo accessManagerInfo;
    private MyProgressDialog myProgressDialog;

    /**
     * Detail loaded from the server; null until getAuthDetail succeeds, and save refuses to submit
     * while it is null.
     */
    private AccessManagerInfoDetail accessManagerInfoDetail;

    /**
     * Grant type sent on save, 2 for family and 4 for tenant, following the two radio-style rows;
     * defaults to family.
     */
    private int customerType = 2;

    /**
     * Whether the ID number is required; it starts true, so the field is mandatory unless the
     * needInputIdCardNo check returns false.
     */
    private boolean idCardNoNeedFlag = true;

    @ViewInject(R.id.card_view)
    private RelativeLayout card_view;

    private CustomDatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // intiView must run first because it creates doorGuardRepository, which initData uses, and
        // the date picker. initCheck and initData both start network requests whose callbacks may
        // arrive in either order.
        super.onCreate(savedInstanceState);
        setTitle("编辑授权");
        intiView();
        initCheck();
        initData();
    }

    private void initData() {
        // When the extra is missing or has no household id, no detail request is made, so the form
        // stays empty and save stays blocked.
        accessManagerInfo = getIntent().getParcelableExtra("key_access");
        if (accessManagerInfo != null && accessManagerInfo.houseHoldId != null) {
            doorGuardRepository.getAuthDetail(accessManagerInfo.houseHoldId, new ResponseCallback<AuthDetailRes>() {
                @Override
                public void onSuccess(AuthDetailRes infoRes) {
                    // Code 0 means success; any other code goes to checkTokenExpire. A transport
                    // failure is ignored, so the form simply stays unfilled.
                    if (infoRes.code == 0) {
                        accessManagerInfoDetail = infoRes.info;
                        updateAuthInfo();
                    } else {
                        checkTokenExpire(infoRes.code);
                    }
                }

                @Override
                public void onFail(CommonRes commonRes) {

                }
            });
        }
    }

    private void initCheck() {
        // When the current room is a RoomDetail with a roomId, the request carries that id; a
        // RoomDetail without one makes the method return before the dialog or request. Other room
        // types send the request with no room id.
        AppNeedInputIdCardNoRequest request = new AppNeedInputIdCardNoRequest();
        HouseHolderInfo houseHolderInfo = RoomsData.getInstance().getRoomInfo();
        if (houseHolderInfo != null) {
            if (houseHolderInfo instanceof RoomDetail) {
                RoomDetail roomDetail = (RoomDetail) houseHolderInfo;
                if (roomDetail == null || roomDetail.roomId == null) {
                    return;
                }
                request.setRoomId(roomDetail.roomId.longValue());
            }
        }

        commonProgressDialog.show();
        SmartCommunityRestClient.getClient().getSmartCommunityService()
                .needInputIdCardNo(request)
                .enqueue(new Callback<AppRes<Boolean>>() {
                    @Override
                    public void onResponse(Call<AppRes<Boolean>> call, Response<AppRes<Boolean>> response) {
                        if (response.isSuccessful()) {
                            AppRes<Boolean> body = response.body();
                            if (body.getCode() == 0) {
                                commonProgressDialog.dismiss();
                                Boolean idCardNoNeed = body.getData();
                                // Unboxes the server flag; when it is false the ID card row is
                                // hidden and save then accepts an empty ID number.
                                idCardNoNeedFlag = idCardNoNeed;
                                if (!idCardNoNeedFlag) {
                                    // The row is hidden through ThreadUtils.runOnUiThread so the
                                    // view is touched on the main thread.
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            card_view.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } else {
                                // If checkTokenExpire handles the code, only the dialog is closed;
                                // any other error code shows a message and closes the screen, as
                                // do HTTP errors and network failures below.
                                if (checkTokenExpire(body.getCode())) {
                                    commonProgressDialog.dismiss();
                                } else {
                                    commonProgressDialog.finish("服务器错误，请稍后重试");
                                    finish();
                                }
                            }
                        } else {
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

    private void intiView() {
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        card = findViewById(R.id.card);
        family = findViewById(R.id.family);
        render = findViewById(R.id.render);
        expireDateView = findViewById(R.id.auth_expire_date);
        expireDate = findViewById(R.id.date);
        faceView = findViewById(R.id.face_view);
        head = findViewById(R.id.head_img);
        face = findViewById(R.id.head_upload);
        saveBtn = findViewById(R.id.button_save);

        setBackListener();
        setHeaderRightListener("删除", R.color.colorPrimary, view -> delete());

        family.setOnClickListener(this);
        render.setOnClickListener(this);
        expireDateView.setOnClickListener(this);
        faceView.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        // The default picker range runs from now to five 365-day years ahead: 86400 s × 1000 ms ×
        // 365 × 5 = 157,680,000,000 ms. The L suffix keeps this in long arithmetic, since in int
        // it would pass 2,147,483,647 and overflow.
        long beginTime = System.currentTimeMillis();
        long endTime = System.currentTimeMillis() + (86400L * 1000 * 365 * 5);

        HouseHolderInfo houseHolderInfo = RoomsData.getInstance().getRoomInfo();
        if (houseHolderInfo != null) {
            if (houseHolderInfo instanceof RoomDetail) {
                RoomDetail roomDetail = (RoomDetail) houseHolderInfo;
                // When the current room has an expiry date, the grant cannot outlast it, so
                // endTime becomes that date. If that date is already past, beginTime is moved back
                // to it so the range is not inverted. A date that fails to parse keeps the
                // five-year default.
                if (!StringUtils.isTrimEmpty(roomDetail.expireDate)) {
                    try {
                        SimpleDateFormat sdf = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date parse = sdf.parse(roomDetail.expireDate);
                        if (parse != null) {
                            endTime = parse.getTime();
                            if (endTime < beginTime) {
                                beginTime = endTime;
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        datePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The displayed text is what save sends as expireDate and what the picker reopens
                // with.
                expireDate.setText(DateFormatUtils.long2Str(timestamp, false));
            }
        }, beginTime, endTime);
        datePicker.setCancelable(false);
        datePicker.setCanShowPreciseTime(false);// 不显示时和分
        datePicker.setScrollLoop(false);// 不允许循环滚动
        datePicker.setCanShowAnim(false); //不允许动画

        // Repositories are created here, before initData runs, because its detail request uses
        // doorGuardRepository.
        userRepository = new UserRepository();
        doorGuardRepository = new DoorGuardRepository();

        myProgressDialog = new MyProgressDialog(this, R.style.CustomDialog, "请稍后");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the picker created in intiView.
        datePicker.onDestroy();
    }

    /**
     * Only non-empty detail fields overwrite the form. customerType values other than 2 or 4 leave
     * the current selection. A non-empty headerPic becomes headImgPath, so saving without a new
     * photo resubmits the existing picture.
     */
    private void updateAuthInfo() {
        if (!TextUtils.isEmpty(accessManagerInfoDetail.name)) {
            name.setText(accessManagerInfoDetail.name);
        }
        if (!TextUtils.isEmpty(accessManagerInfoDetail.mobile)) {
            phone.setText(accessManagerInfoDetail.mobile);
        }

        if (accessManagerInfoDetail.customerType != null) {

            if ((accessManagerInfoDetail.customerType) == 2) { //家庭授权
                customerType = 2;
                family.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen), null, null, null);
                render.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen_weixuan), null, null, null);
            } else if ((accessManagerInfoDetail.customerType) == 4) { //房客授权
                customerType = 4;
                render.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen), null, null, null);
                family.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen_weixuan), null, null, null);
            }
        }


        if (!TextUtils.isEmpty(accessManagerInfoDetail.expireDate)) {
            expireDate.setText(accessManagerInfoDetail.expireDate);
        }
        if (!TextUtils.isEmpty(accessManagerInfoDetail.identityCode)) {
            card.setText(accessManagerInfoDetail.identityCode);
        }

        if (!TextUtils.isEmpty(accessManagerInfoDetail.headerPic)) {
            headImgPath = accessManagerInfoDetail.headerPic;
            face.setText("已上传");
        }
    }

    @Override
    public void onClick(View view) {

        // Handles both the form rows and the buttons of the bottom photo dialog, because face_view
        // passes this activity as that dialog's listener.
        switch (view.getId()) {
            case R.id.take_pic: //拍照
            {
                // Capture needs camera and storage access; once granted, either already or after
                // the request, the dialog is closed and the camera launched. A denial does nothing
                // and leaves the dialog open.
                final String[] permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!PermissionUtils.isGranted(permission)) {
                    PermissionUtils.permission(permission)
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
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
            }
            break;
            case R.id.select_pic://打开文件选择
            {
                // Opens the system picker for any image once storage access is granted; the result
                // arrives in onActivityResult under REQUEST_CHOOSEFILE.
                final String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!PermissionUtils.isGranted(permission)) {
                    PermissionUtils.permission(permission)
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    Intent in = new Intent(Intent.ACTION_GET_CONTENT);
                                    in.setType("image/*");
                                    in.addCategory(Intent.CATEGORY_OPENABLE);
                                    startActivityForResult(in, REQUEST_CHOOSEFILE);
                                }

                                @Override
                                public void onDenied() {
                                }
                            }).request();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Intent in = new Intent(Intent.ACTION_GET_CONTENT);
                    in.setType("image/*");
                    in.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(in, REQUEST_CHOOSEFILE);
                }
            }
            break;
            case R.id.check_pic://查看照片
            {
                // Shows headImgPath, which may be a local path or the uploaded URL, or a toast
                // when no photo exists yet.
                dialog.dismiss();
                if (buttonType == TYPE_FACE) {
                    if (!TextUtils.isEmpty(headImgPath)) {
                        DialogHelper.showHeadAlert(AuthEditActivity.this, headImgPath);
                    } else {
                        CustomToastUtils.showShort("暂无头像，请先上传");
                    }
                }
            }
            break;
            case R.id.cancel_bt://取消
            {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            break;
            case R.id.family: {
                // The family and tenant rows act as a radio pair: the chosen one gets the checked
                // icon and the other the unchecked one.
                customerType = 2;
                family.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen), null, null, null);
                render.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen_weixuan), null, null, null);
            }
            break;
            case R.id.render: {
                customerType = 4;
                render.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen), null, null, null);
                family.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen_weixuan), null, null, null);
            }
            break;
            case R.id.auth_expire_date:
            {
                // An empty field opens the picker at a fixed 1990-01-01; otherwise the picker
                // reopens at the current value.
                String currentInfo = expireDate.getText().toString();
                if (TextUtils.isEmpty(currentInfo)) {
                    currentInfo = "1990-01-01";
                }
                datePicker.show(currentInfo);
            }break;
            case R.id.face_view: {
                // The dialog's buttons come back into this onClick, and buttonType marks that they
                // act on the face photo.
                dialog = DialogHelper.bottomDialog(this, "拍照", "相册", "查看", this);
                buttonType = TYPE_FACE;
            }
            break;
            case R.id.button_save: {
                hideSoftInput(name); //隐藏软键盘
                save();
            }
            break;
        }
    }

    private void save() {
        // Checks run in the order expiry date, name, ID number, phone, then the loaded detail; the
        // first failure shows a toast and returns without sending. sourceHouseHoldId is the
        // current user's household from RoomsData.
        Integer houseHolderId = RoomsData.getInstance().getRoomInfo().getHouseHolderId();

        AuthInfoUpdateReq req = new AuthInfoUpdateReq();
        req.customerType = customerType;
        req.sourceHouseHoldId = houseHolderId;

        if (TextUtils.isEmpty(expireDate.getText().toString())) {
            CustomToastUtils.showShort("请输入过期日期");
            return;
        } else {
            req.expireDate = expireDate.getText().toString();
        }

        // Only a URL is sent as headerPic, so a local path left by a cancelled capture is dropped
        // and the picture field is omitted.
        if (headImgPath != null && StringUtil.isHttpUrl(headImgPath)) {
            req.headerPic = headImgPath;
        }

        if (TextUtils.isEmpty(name.getText().toString())) {
            CustomToastUtils.showShort("请输入姓名");
            return;
        } else {
            req.name = name.getText().toString();
        }

        // 身份证号码仅在需要填写时为必填项
        if (!TextUtils.isEmpty(card.getText().toString())) {
            // A filled ID number is always sent, even when the row is hidden; an empty one blocks
            // saving only while idCardNoNeedFlag is true.
            req.identityCode = card.getText().toString();
        } else if (idCardNoNeedFlag) {
            CustomToastUtils.showShort("请输入身份证号码");
            return;
        }

        if (TextUtils.isEmpty(phone.getText().toString())) {
            CustomToastUtils.showShort("请输入手机号码");
            return;
        } else {
            req.mobile = phone.getText().toString();
        }

        // The target household id comes from the fetched detail, so save waits until that request
        // has succeeded.
        if (accessManagerInfoDetail == null) {
            CustomToastUtils.showShort("请稍后重试");
            return;
        }
        myProgressDialog.show();
        // The request body is a JSON string built by Gson, with the edited grant's household id
        // passed alongside. On code 0 the screen closes after a delay; a nonzero code goes to
        // showFailMsg with a fallback text.
        doorGuardRepository.updateAuth(new Gson().toJson(req),
                accessManagerInfoDetail.houseHoldId,
                new ResponseCallback<CommonRes>() {
                    @Override
                    public void onSuccess(CommonRes data) {
                        if (data.code == 0) {
                            myProgressDialog.finish("信息提交成功");
                            finishSelf();
                        } else {
                            if (myProgressDialog != null) {
                                myProgressDialog.dismiss();
                            }
                            showFailMsg(data.code, data.msg, "网络异常");
                        }
                    }

                    @Override
                    public void onFail(CommonRes data) {
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                        CustomToastUtils.showShort("请稍后重试");
                    }
                });
    }

    private void finishSelf() {
        // Delays finish by 1500 ms so the message shown just before stays visible.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    /**
     * 删除授权
     */
    private void delete() {
        // Unlike save, delete targets the household id from the launching Intent, so it does not
        // wait for the detail fetch, and it shows no progress dialog.
        AuthInfoDeleteReq req = new AuthInfoDeleteReq();
        req.sourceHouseHoldId = RoomsData.getInstance().getRoomInfo().getHouseHolderId();
        Integer houseHoldId = accessManagerInfo.houseHoldId;
        doorGuardRepository.deleteAuth(new Gson().toJson(req), houseHoldId, new ResponseCallback<CommonRes>() {
            @Override
            public void onSuccess(CommonRes res) {
                if (res.code == 0) {
                    CustomToastUtils.showShort("删除成功");
                    finishSelf();
                } else {
                    showFailMsg(res.code, res.msg, "网络异常");
                }
            }

            @Override
            public void onFail(CommonRes data) {
                CustomToastUtils.showShort("请稍后重试");
            }
        });
    }

    public void takePicture(int requestCode) {
        // Every capture writes to the same images/head.jpg under the app root dir, overwriting the
        // previous shot; the parent directory is created on first use.
        String path = FileUtils.getRootDir(this) + File.separator + "images" + File.separator;
        Log.i(TAG, "path: " + path);

        File file = new File(path, "head.jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (requestCode == REQUEST_CAMERE_FACE) {
            // The path is recorded before launching the camera because the capture result carries
            // no file location; onActivityResult compresses and uploads from it.
            headImgPath = file.getAbsolutePath();
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本是否在7.0以上
            uri = FileProvider.getUriForFile(this, "com.smart.community.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled or failed camera or picker result only shows a
        // retry toast.
        if (resultCode == -1) {
            switch (requestCode) {
                case REQUEST_CAMERE_FACE: { // 拍照
                    // Replaces the capture path with the path ImageUtil.compress returns, and that
                    // file is what gets uploaded.
                    headImgPath = ImageUtil.compress(headImgPath);
                    Log.i(TAG, "headImgPath：" + headImgPath);
                    myProgressDialog.show();
                    userRepository.uploadFace(headImgPath, uploadFaceCallback);
                }
                break;
                case REQUEST_CHOOSEFILE: { // 结果回调　从文件中选
                    Uri uri = data.getData();
                    // The content Uri is resolved to a file path, compressed and uploaded; the
                    // local path is not stored in headImgPath here, only the URL from a successful
                    // upload.
                    String chooseFilePath = FileChooseUtil.getInstance(this).getChooseFileResultPath(uri);
                    Log.d(TAG, "chooseFilePath：" + chooseFilePath);
                    if (buttonType == TYPE_FACE) {
                        String upload = ImageUtil.compress(chooseFilePath);
                        myProgressDialog.show();
                        userRepository.uploadFace(upload, uploadFaceCallback);
                    }
                }
                break;
            }
        } else {
            CustomToastUtils.showShort("请重试");
            return;
        }
    }

    /**
     * Shared by camera and gallery uploads: on code 0 the returned URL replaces headImgPath and
     * the row shows it as uploaded; otherwise headImgPath keeps its previous value.
     */
    private ResponseCallback<UserInfoFileRes> uploadFaceCallback = new ResponseCallback<UserInfoFileRes>() {
        @Override
        public void onSuccess(UserInfoFileRes res) {
            if (res.code == 0) {
                myProgressDialog.finish("请继续其他信息填写");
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
        public void onFail(CommonRes commonRes) {
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
            CustomToastUtils.showShort("请稍后重试");
        }
    };
}
