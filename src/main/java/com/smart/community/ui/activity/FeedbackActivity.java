/*
 * Collects feedback text plus up to three photos and submits them for the current household. The
 * add tile checks camera and storage permissions, then opens the BGA picker limited to the free
 * slots, and onActivityResult merges what comes back. On save, the text and household are checked
 * and a progress dialog is shown. Each photo is then compressed and uploaded separately, and the
 * callbacks count responses in an AtomicInteger. saveReport sends the JSON feedback only after
 * every upload has answered and all of them succeeded. A text watcher switches the save button
 * background on whether the trimmed text is non-empty.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.UserRepository;
import com.smart.community.net.entity.FeedbackInfo;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.UserInfoFileRes;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.ImageUtil;
import com.smart.community.widget.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 问题反馈
 *
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends XUtilsBaseActivity implements BGASortableNinePhotoLayout.Delegate {

    @ViewInject(R.id.snpl_add_photos)
    private BGASortableNinePhotoLayout bgaSortableNinePhotoLayout;

    @ViewInject(R.id.content)
    private EditText content;
    @ViewInject(R.id.save)
    private Button save;
    /**
     * True when the trimmed content is non-empty; only the watcher writes it and checkEditStatus
     * reads it.
     */
    private boolean editWellFlag;

    /**
     * Request codes that tell onActivityResult whether a result came from the picker or from the
     * preview screen.
     */
    private static final int RC_CHOOSE_PHOTO = 1;

    private static final int RC_PHOTO_PREVIEW = 2;

    private UserRepository userRepository;

    private MyProgressDialog myProgressDialog;

    /**
     * Replaced by a fresh list on every save press; the upload callbacks fill it and saveReport
     * serializes it.
     */
    ArrayList<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        intiView();
    }

    private class InputTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, "   " trims to "", so the flag goes false and the button gets the
            // unavailable background; only the look changes, because the save handler makes its
            // own emptiness check.
            String newString = s.toString().trim();
            if (!StringUtils.isTrimEmpty(newString)) {
                editWellFlag = true;
            } else {
                editWellFlag = false;
            }
            checkEditStatus();
        }
    }

    private void intiView() {
        content.addTextChangedListener(new InputTextWatcher());
        // Plus tile on, drag-sorting off, and at most three photos, which also bounds the picker's
        // choose count.
        bgaSortableNinePhotoLayout.setPlusEnable(true);
        bgaSortableNinePhotoLayout.setSortable(false);
        bgaSortableNinePhotoLayout.setMaxItemCount(3);
        bgaSortableNinePhotoLayout.setDelegate(this);
        userRepository = new UserRepository();
        // Created once and reused by every submission; each exit path below dismisses it or
        // finishes it.
        myProgressDialog = new MyProgressDialog(this, R.style.CustomDialog, "请稍后");
    }

    @Event({R.id.call_ll, R.id.save})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.call_ll:
                JumpManager.jumpToCall(this, "00000000000");
                break;
            case R.id.save:
                // The text is checked before the household, so an empty form is reported first.
                if (TextUtils.isEmpty(content.getText().toString())) {
                    CustomToastUtils.showShort("请输入反馈内容");
                    return;
                }
                ArrayList<String> images = bgaSortableNinePhotoLayout.getData();
                // The household comes from the RoomsData singleton; without a household id the
                // feedback cannot be tied to a household, so submission stops.
                HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
                if (roomInfo == null || roomInfo.getHouseHolderId() == null) {
                    CustomToastUtils.showShort("成为小区用户才能够反馈意见");
                    return;
                }
                final ArrayList<String> urls = new ArrayList<>();
                // The field aliases the local list, so saveReport, which reads the field, sees the
                // URLs the callbacks add.
                imageUrls = urls;
                int size = images.size();
                myProgressDialog.show();
                // With no photos the report is sent at once, and the empty list serializes as
                // "[]".
                if (size == 0) {
                    saveReport(roomInfo.getHouseHolderId());
                    return;
                }
                //因为调用是异步，所以需要保证最后执行
                AtomicInteger resultCount = new AtomicInteger(0);
                for (String image : images) {
                    // Each picked path is compressed by ImageUtil and the compressed file is sent
                    // through the uploadUserHead endpoint.
                    String compress = ImageUtil.compress(image);

                    userRepository.uploadUserHead(compress, new ResponseCallback<UserInfoFileRes>() {
                        @Override
                        public void onSuccess(UserInfoFileRes res) {
                            // An expired token dismisses the dialog and returns before counting,
                            // so this batch never reaches the size and no report is sent.
                            if (checkTokenExpire(res.code)) {
                                if (myProgressDialog != null) {
                                    myProgressDialog.dismiss();
                                }
                                return;
                            }
                            resultCount.incrementAndGet();
                            if (res.code == 0) {
                                urls.add(res.url);
                            }
                            // Only the response that brings the count up to the number of images
                            // goes on to decide the outcome.
                            if (resultCount.get() == size) {
                                if (urls.size() == size) {
                                    saveReport(roomInfo.getHouseHolderId());
                                } else {
                                    if (myProgressDialog != null) {
                                        myProgressDialog.dismiss();
                                    }
                                    CustomToastUtils.showShort("发布失败，请重试");
                                }
                            }
                        }

                        @Override
                        public void onFail(CommonRes res) {
                            // A transport failure closes the dialog without counting, so the batch
                            // stops without a report or toast.
                            if (myProgressDialog != null) {
                                myProgressDialog.dismiss();
                            }
                        }
                    });
                }
                break;
        }
    }

    private void saveReport(Integer houseHoldId) {
        FeedbackInfo info = new FeedbackInfo();
        info.content = content.getText().toString();
        info.houseHoldId = houseHoldId;
        // The URL list is stored as a JSON array string inside the info, and the whole info is
        // serialized again as the request body.
        info.images = new Gson().toJson(imageUrls);

        userRepository.saveFeedback(new Gson().toJson(info), new ResponseCallback<CommonRes>() {
            @Override
            public void onSuccess(CommonRes res) {
                if (res.code == 0) {
                    // On success the dialog shows the message, and the screen closes 1500 ms later
                    // through the inherited mainHandler.
                    myProgressDialog.finish("提交成功");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                } else {
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    // Server-side rejections go through showFailMsg, with "请稍后重试" as the fallback
                    // text.
                    showFailMsg(res.code, res.msg, "请稍后重试");
                }
            }

            @Override
            public void onFail(CommonRes res) {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                CustomToastUtils.showShort("请稍后重试");
            }
        });
    }


    /**
     * 调用BGAPhotoPicker类库使用选择图片功能
     */

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Both camera and storage permission are needed. If granted, the picker opens at once;
        // otherwise it opens only after a grant, and a denial does nothing.
        String permissionName[] = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.isGranted(permissionName)) {
            choicePhotoWrapper();
        } else {
            PermissionUtils.permission(permissionName).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    choicePhotoWrapper();
                }

                @Override
                public void onDenied() {

                }
            }).request();
        }
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removes the tapped photo's tile at its current position.
        bgaSortableNinePhotoLayout.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // The current photos serve as both the preview set and the selection; the returned
        // selection replaces the whole set in onActivityResult.
        startActivityForResult(new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(bgaSortableNinePhotoLayout.getMaxItemCount()) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                .build(), RC_PHOTO_PREVIEW);
    }

    /**
     * Sorting is disabled, so no exchange needs handling.
     */
    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models) {

    }

    private void choicePhotoWrapper() {
        // 拍照后照片的存放目录，改成你自己拍照后要存放照片的目录。如果不传递该参数的话就没有拍照功能
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");

        startActivityForResult(new BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录，改成你自己拍照后要存放照片的目录。如果不传递该参数的话就没有拍照功能
                .maxChooseCount(bgaSortableNinePhotoLayout.getMaxItemCount() - bgaSortableNinePhotoLayout.getItemCount()) // 图片选择张数的最大值
                .selectedPhotos(null) // 当前已选中的图片路径集合
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .build(), RC_CHOOSE_PHOTO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked photos are appended only when the result is OK, while a preview result replaces
        // the set whatever the result code.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            bgaSortableNinePhotoLayout.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data));
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            bgaSortableNinePhotoLayout.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data));
        }
    }


    /**
     * Sets the save button background from the flag and returns the flag.
     */
    private boolean checkEditStatus() {
        if (editWellFlag) {
            save.setBackgroundResource(R.drawable.button_dark_bg);
        } else {
            save.setBackgroundResource(R.drawable.button_unavaliable_bg);
        }
        return editWellFlag;
    }

}
