/*
 * Collects a resident's details for one room and submits them as an application for authorization.
 * onCreate reads the room from the intent and binds the views. It then asks the server whether an
 * ID card number is required for that room, and a server error or network failure closes the
 * screen. The face photo is taken or picked, compressed and uploaded first, and the returned URL
 * is kept in faceUrl. The save button checks the form in getApplyInfo, turns it into JSON with
 * Gson and posts it, then opens ApplyAuthTipActivity when the server returns code 0; the chosen
 * role, the ID requirement flag and the photo URL are fields read at that moment.
 */
package com.smart.community.ui.activity;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.EstateRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.UserRepository;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.ApplyInfo;
import com.smart.community.net.entity.Room;
import com.smart.community.net.req.AppNeedInputIdCardNoRequest;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.UserInfoFileRes;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.FileChooseUtil;
import com.smart.community.utils.FileUtils;
import com.smart.community.utils.ImageUtil;
import com.smart.community.widget.MyProgressDialog;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 添加基本信息（完善信息）
 * 提交成功后跳转 {@link ApplyAuthTipActivity}
 */

@ContentView(R.layout.activity_add_info)
public class AddInfoActivity extends XUtilsBaseActivity implements View.OnClickListener {
    private static final String TAG = "AddInfoActivity";

    /**
     * Room passed under the "key_room" extra; every request made here uses its roomId, so intiView
     * closes the screen if the room or its id is null.
     */
    private Room room;
    private EstateRepository estateRepository;
    //业主 1，租客 4，住户 2
    private int customerType = 1;
    private TextView name, card, family, render, owner;
    private ImageView cardPositive;
    private Button saveBtn;
    private UserRepository userRepository;
    @ViewInject(R.id.id_rl)
    private RelativeLayout id_rl;

    /**
     * mediaType starts at -1 and becomes TYPE_PIC only when the photo choice dialog is shown; the
     * album and camera branches act only in that state.
     */
    private static final int TYPE_PIC = 1;
    //上传的媒体类型，1-图片
    private int mediaType = -1;
    //图片
    private static final int REQUEST_CHOOSEFILE = 0x10;
    private static final int REQUEST_CAMERA = 0x11;

    //人脸照片
    private String facePositivePath;
    /**
     * URL returned by the face upload, copied into headerPic at save time; a later failed upload
     * leaves any earlier value in place.
     */
    private String faceUrl;
    private Dialog dialog;
    /**
     * Starts as true, so until initCheck gets an answer an ID number is required for every role.
     */
    private boolean idCardNoNeedFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加信息");
        intiView();
        // intiView closes the screen when the room is missing, and then nothing is asked.
        if (!isFinishing()) {
            initCheck();
        }
    }

    private void intiView() {
        room = getIntent().getParcelableExtra("key_room");
        if (room == null || room.roomId == null) {
            finish();
            return;
        }
        name = findViewById(R.id.name);
        card = findViewById(R.id.card);
        family = findViewById(R.id.family);
        render = findViewById(R.id.render);
        owner = findViewById(R.id.owner);
        cardPositive = findViewById(R.id.card_positive);
        saveBtn = findViewById(R.id.button_save);


        family.setOnClickListener(this);
        render.setOnClickListener(this);
        owner.setOnClickListener(this);
        cardPositive.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        estateRepository = new EstateRepository();
        userRepository = new UserRepository();

        // Created here because initCheck, which runs right after, shows it at once.
        commonProgressDialog = new MyProgressDialog(this, R.style.CustomDialog, "请稍后");

    }

    /**
     * 校验是否需要填写身份证号
     */
    private void initCheck() {
        AppNeedInputIdCardNoRequest request = new AppNeedInputIdCardNoRequest();
        // The ID card rule is asked per room, sending the room id as a long.
        request.setRoomId(room.roomId.longValue());
        commonProgressDialog.show();
        SmartCommunityRestClient.getClient().getSmartCommunityService().needInputIdCardNo(request).enqueue(new retrofit2.Callback<AppRes<Boolean>>() {
            @Override
            public void onResponse(Call<AppRes<Boolean>> call, Response<AppRes<Boolean>> response) {
                if (response.isSuccessful()) {
                    AppRes<Boolean> res = response.body();
                    Integer code = res.getCode();
                    // Code 0 stores the server's answer. For any other code, when checkTokenExpire
                    // returns true only the dialog is closed and the screen stays open; otherwise
                    // the message is shown and the screen closes.
                    if (code == 0) {
                        commonProgressDialog.dismiss();
                        Boolean data = res.getData();
                        idCardNoNeedFlag = data;
                    } else {
                        if (checkTokenExpire(res.getCode())) {
                            commonProgressDialog.dismiss();
                        } else {
                            commonProgressDialog.dismiss();
                            CustomToastUtils.showShort("错误：" + res.getMsg());
                            finish();
                        }
                    }
                } else {
                    // A non-2xx HTTP response or a transport failure also closes the screen, so
                    // the form is not left open in these cases.
                    commonProgressDialog.dismiss();
                    CustomToastUtils.showShort("请求出错，请稍后重试");
                    finish();
                }
            }

            @Override
            public void onFailure(Call<AppRes<Boolean>> call, Throwable t) {
                commonProgressDialog.dismiss();
                CustomToastUtils.showShort("网络异常，请稍后重试");
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Handles the face upload result: code 0 stores the URL and loads the uploaded image into the
     * photo slot. Any other code puts the add-image placeholder back and reports through
     * showFailMsg, leaving faceUrl unchanged.
     */
    private ResponseCallback<UserInfoFileRes> uploadHeadCallback = new ResponseCallback<UserInfoFileRes>() {
        @Override
        public void onSuccess(UserInfoFileRes response) {
            if (response.code == 0) {
                commonProgressDialog.finish("上传开门人脸照片完成");
                faceUrl = response.url;
                ImagManager.loadImg(AddInfoActivity.this, response.url, cardPositive);
            } else {
                if (commonProgressDialog != null)
                    commonProgressDialog.dismiss();
                cardPositive.setImageDrawable(getResources().getDrawable(R.mipmap.add_img));
                showFailMsg(response.code, response.msg, null);
            }
        }

        @Override
        public void onFail(CommonRes err) {
            if (commonProgressDialog != null)
                commonProgressDialog.dismiss();
            CustomToastUtils.showShort("请稍后重试");
        }
    };


    @Override
    public void onClick(View v) {
        // Serves both the form views and the photo choice dialog, since the activity is passed as
        // that dialog's listener and the select_pic, take_pic and cancel_bt cases dismiss it.
        switch (v.getId()) {
            case R.id.family://住户
                // Each role case stores its code (2, 4 or 1) and gives the selected icon only to
                // the tapped view, so after any tap exactly that view shows as selected.
                customerType = 2;
                family.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().
                        getDrawable(R.mipmap.shopping_car_selected), null, null, null);
                render.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().
                        getDrawable(R.mipmap.shopping_car_unselected), null, null, null);
                owner.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().
                        getDrawable(R.mipmap.shopping_car_unselected), null, null, null);
                break;
            case R.id.render: //租客
                customerType = 4;
                family.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().
                        getDrawable(R.mipmap.shopping_car_unselected), null, null, null);
                render.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().
                        getDrawable(R.mipmap.shopping_car_selected), null, null, null);
                owner.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().
                        getDrawable(R.mipmap.shopping_car_unselected), null, null, null);
                break;
            case R.id.owner://业主
                customerType = 1;
                owner.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().
                        getDrawable(R.mipmap.shopping_car_selected), null, null, null);
                render.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().
                        getDrawable(R.mipmap.shopping_car_unselected), null, null, null);
                family.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().
                        getDrawable(R.mipmap.shopping_car_unselected), null, null, null);
                break;
            case R.id.card_positive://开门人脸，相册和拍照
                String[] strings = {android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Camera and storage permissions must both be granted before the choice dialog
                // opens; when they are missing they are requested, and the dialog then appears
                // from onGranted.
                if (!PermissionUtils.isGranted(strings)) {
                    PermissionUtils.permission(strings)
                            .callback(new PermissionUtils.FullCallback() {
                                @Override
                                public void onGranted(List<String> permissionsGranted) {
                                    dialog = DialogHelper.bottomDialog(AddInfoActivity.this, "拍照",
                                            "相册", null, AddInfoActivity.this);
                                    mediaType = TYPE_PIC;

                                }

                                @Override
                                public void onDenied(List<String> permissionsDeniedForever,
                                                     List<String> permissionsDenied) {
                                    // Only a permanent denial brings up the camera dialog; an
                                    // ordinary denial leaves the screen as it was.
                                    if (!permissionsDeniedForever.isEmpty()) {
                                        cameraDialog = DialogHelper.showCameraDialog(AddInfoActivity.this,
                                                cameraOnClickListener);
                                    }
                                }
                            }).request();
                } else {
                    dialog = DialogHelper.bottomDialog(AddInfoActivity.this, "拍照",
                            "相册", null, AddInfoActivity.this);
                    mediaType = TYPE_PIC;
                }
                break;
            case R.id.select_pic://打开相册
                // The choice dialog is closed before the picker starts; the picked file comes back
                // in onActivityResult under REQUEST_CHOOSEFILE.
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                if (mediaType == TYPE_PIC)
                    intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_CHOOSEFILE);
                break;
            case R.id.take_pic://拍照
                dialog.dismiss();
                if (mediaType == TYPE_PIC) {
                    takePicture();
                }
                break;
            case R.id.button_save:
                // getApplyInfo has already shown a toast when it returns null, so nothing more
                // happens here.
                ApplyInfo applyInfo = getApplyInfo();
                if (applyInfo == null)
                    return;
                // A missing face URL does not block submission: the user is warned and may
                // continue, and then the same JSON request as in the normal path is sent.
                if (StringUtils.isTrimEmpty(applyInfo.headerPic)) {
                    DialogCreater.alertDialog(AddInfoActivity.this, "警告",
                            R.color.colorBlack, "您没有成功上传人脸照片，" +
                                    "物业审核通过后可能影响您使用人脸开门功能，其他开门功能不受影响。",
                            R.color.colorTextDefault, "继续提交", "返回修改",
                            new DialogCreater.DialogAlertCallBack() {
                                @Override
                                public void confirm(Dialog dialog) {
                                    dialog.dismiss();
                                    commonProgressDialog.show();
                                    String json = new Gson().toJson(applyInfo);
                                    estateRepository.applyAuth(json, saveCallback);
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }

                            }).show();
                } else {
                    commonProgressDialog.show();
                    String json = new Gson().toJson(applyInfo);
                    estateRepository.applyAuth(json, saveCallback);
                }
                break;
            case R.id.cancel_bt:
                if (dialog != null)
                    dialog.dismiss();
                break;

        }

    }

    /**
     * On code 0 the progress dialog reports success and ApplyAuthTipActivity is started. Other
     * codes go to showFailMsg, and a failed call shows a retry toast.
     */
    private ResponseCallback<CommonRes> saveCallback = new ResponseCallback<CommonRes>() {
        @Override
        public void onSuccess(CommonRes response) {
            if (response.code == 0) {
                commonProgressDialog.finish("信息提交成功");
                Intent intent = new Intent(AddInfoActivity.this, ApplyAuthTipActivity.class);
                startActivity(intent);
            } else {
                if (commonProgressDialog != null)
                    commonProgressDialog.dismiss();
                showFailMsg(response.code, response.msg, null);
            }
        }

        @Override
        public void onFail(CommonRes err) {
            if (commonProgressDialog != null)
                commonProgressDialog.dismiss();
            CustomToastUtils.showShort("请稍后重试");
        }
    };

    //检查输入信息
    private ApplyInfo getApplyInfo() {
        ApplyInfo applyInfo = new ApplyInfo();
        // Example: with the server flag false, a renter (4) with an empty ID field passes and is
        // sent with an empty identityCode, while an owner (1) is stopped by the third check.
        if (TextUtils.isEmpty(name.getText().toString())) {
            CustomToastUtils.showShort("请输入姓名");
            return null;
        }
        //需要填写身份证号时必须输入，否则仅业主必须输入
        if (idCardNoNeedFlag && TextUtils.isEmpty(card.getText().toString())) {
            CustomToastUtils.showShort("请输入身份证");
            return null;
        }
        if (!idCardNoNeedFlag && customerType == 1 && TextUtils.isEmpty(card.getText().toString())) {
            CustomToastUtils.showShort("业主身份必须输入身份证");
            return null;
        }
        // Values are read only after all checks pass; headerPic may be null when no upload
        // succeeded, and the save click checks for that.
        applyInfo.roomId = room.roomId;
        applyInfo.customerType = customerType;
        applyInfo.headerPic = faceUrl;
        applyInfo.identityCode = card.getText().toString();
        applyInfo.name = name.getText().toString();
        return applyInfo;
    }


    //拍照按钮处理
    public void takePicture() {
        // Every capture writes to the same images/head.jpg under the app root directory, replacing
        // the previous shot.
        String path = FileUtils.getRootDir(this) + File.separator + "images" + File.separator;
        Log.i(TAG, "path: " + path);
        File cameraFile = new File(path, "head.jpg");
        if (!cameraFile.getParentFile().exists())
            cameraFile.getParentFile().mkdirs();
        // The path is saved before the camera starts because the camera result carries no path;
        // onActivityResult compresses and uploads the file from this field.
        facePositivePath = cameraFile.getAbsolutePath();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.smart.community.provider", cameraFile);
        } else {
            uri = Uri.fromFile(cameraFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK, including the user backing out, only shows a retry
        // toast.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSEFILE:
                    if (mediaType == TYPE_PIC) {
                        // The picked content URI is resolved to a file path and compressed, and
                        // the compressed path replaces facePositivePath before the upload.
                        Uri chooseFileUri = intent.getData();
                        String chooseFilePath = FileChooseUtil.getInstance(this).getChooseFileResultPath(chooseFileUri);
                        facePositivePath = ImageUtil.compress(chooseFilePath);
                        Log.d(TAG, "chooseFilePath：" + facePositivePath);
                        commonProgressDialog.show();
                        userRepository.uploadFace(facePositivePath, uploadHeadCallback);
                    }
                    break;
                case REQUEST_CAMERA:
                    Log.i(TAG, "facePositivePath：" + facePositivePath);
                    // The camera case compresses and uploads whatever path takePicture stored.
                    facePositivePath = ImageUtil.compress(facePositivePath);
                    commonProgressDialog.show();
                    userRepository.uploadFace(facePositivePath, uploadHeadCallback);
                    break;
            }
        } else {
            CustomToastUtils.showShort("请重试");
        }
    }

}
