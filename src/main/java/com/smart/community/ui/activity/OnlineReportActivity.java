/*
 * Collects a repair request made of free text, a public or personal type and up to nine photos,
 * and submits it. On save it checks that there is a household and that the text is not empty. It
 * then uploads each selected photo through userRepository.uploadUserHead and gathers the returned
 * URLs into imageUrls. Only after every upload has answered, and all of them succeeded, does it
 * call saveReport, which turns a RepairInfo into JSON with Gson and posts it. Photos are added
 * through the nine-photo layout's delegate methods, and picker and preview results return in
 * onActivityResult under RC_CHOOSE_PHOTO or RC_PHOTO_PREVIEW. One progress dialog covers the whole
 * upload-and-save sequence.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.RepairRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.UserRepository;
import com.smart.community.net.entity.RepairInfo;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.UserInfoFileRes;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.widget.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.xutils.view.annotation.ContentView;

/**
 * xUtils inflates activity_online_report from this annotation, so the findViewById calls in
 * intiView can find their views.
 */
@ContentView(R.layout.activity_online_report)
public class OnlineReportActivity extends XUtilsBaseActivity implements View.OnClickListener, BGASortableNinePhotoLayout.Delegate {
    private EditText content;
    private TextView typePublic;
    private TextView typePersonal;
    private Button save;
    // 0:公共区域，1：个人
    private int chooseType;
    private RepairRepository repairRepository;
    private UserRepository userRepository;
    private MyProgressDialog myProgressDialog;
    /**
     * Set on each save to the same list the upload callbacks fill; saveReport reads it as the
     * report's images.
     */
    ArrayList<String> imageUrls;
    private BGASortableNinePhotoLayout bgaSortableNinePhotoLayout;
    /**
     * Request codes that onActivityResult uses to tell picker results from preview results.
     */
    private static final int RC_CHOOSE_PHOTO = 1;
    private static final int RC_PHOTO_PREVIEW = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("在线报修");
        intiView();
    }

    private void intiView() {
        setHeaderRightListener("记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent reportIntent = new Intent(OnlineReportActivity.this, RepairRecordsActivity.class);
                startActivity(reportIntent);
            }
        });
        content = findViewById(R.id.add_content);
        typePublic = findViewById(R.id.type_public);
        typePersonal = findViewById(R.id.type_personal);
        save = findViewById(R.id.save);
        bgaSortableNinePhotoLayout = findViewById(R.id.snpl_add_photos);

        // The plus tile stays enabled, dragging is off, and the cap of 9 also bounds how many
        // photos the picker and the preview may choose.
        bgaSortableNinePhotoLayout.setPlusEnable(true);
        bgaSortableNinePhotoLayout.setSortable(false);
        bgaSortableNinePhotoLayout.setMaxItemCount(9);

        typePublic.setOnClickListener(this);
        typePersonal.setOnClickListener(this);
        save.setOnClickListener(this);
        bgaSortableNinePhotoLayout.setDelegate(this);

        repairRepository = new RepairRepository();
        userRepository = new UserRepository();
        // Created once and reused for every submit; each failure branch below dismisses it.
        myProgressDialog = new MyProgressDialog(this, R.style.CustomDialog, "请稍后");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // saveReport reads getRoomInfo().getHouseHolderId() again without a null check, so
                // this guard has to pass before anything is uploaded.
                HouseHolderInfo houseHolderInfo = RoomsData.getInstance().getRoomInfo();
                if (houseHolderInfo == null || houseHolderInfo.getHouseHolderId() == null) {
                    CustomToastUtils.showShort("成为小区用户才能够报修");
                    return;
                }
                // 判断内容是否为空
                if (TextUtils.isEmpty(content.getText().toString())) {
                    CustomToastUtils.showShort("请输入报修内容");
                    return;
                }
                // Local paths of the photos currently in the grid; each one is uploaded
                // separately.
                final ArrayList<String> filenames = bgaSortableNinePhotoLayout.getData();
                final ArrayList<String> urls = new ArrayList<>();
                // imageUrls and urls are one list, so URLs added by the callbacks are what
                // saveReport later sends, in the order the callbacks arrive.
                imageUrls = urls;
                final int size = filenames.size();
                myProgressDialog.show();
                // With no photos the report is sent at once with an empty images list.
                if (size == 0) {
                    saveReport();
                    return;
                }
                // Shared by all upload callbacks: each answered success callback adds one, and the
                // report goes out only when it equals size.
                final AtomicInteger count = new AtomicInteger(0);
                // 逐个上传图片
                for (final String filename : filenames) {
                    userRepository.uploadUserHead(filename, new ResponseCallback<UserInfoFileRes>() {
                        @Override
                        public void onSuccess(UserInfoFileRes commonRes) {
                            // On an expired token the dialog closes and count is not raised, so
                            // count never reaches size and this round never calls saveReport.
                            if (checkTokenExpire(commonRes.code)) {
                                if (myProgressDialog != null) {
                                    myProgressDialog.dismiss();
                                }
                                return;
                            }
                            count.incrementAndGet();
                            // A non-zero code still counts as answered but adds no URL. For
                            // example, with 3 photos and one non-zero reply, count reaches 3 while
                            // urls holds 2, so the failure toast shows instead of saving.
                            if (commonRes.code == 0) {
                                urls.add(commonRes.url);
                            }
                            // 全部上传完成后提交报修
                            if (count.get() == size) {
                                if (urls.size() == size) {
                                    saveReport();
                                } else {
                                    if (myProgressDialog != null) {
                                        myProgressDialog.dismiss();
                                    }
                                    CustomToastUtils.showShort("发布失败，请重试");
                                }
                            }
                        }

                        @Override
                        public void onFail(CommonRes commonRes) {
                            if (myProgressDialog != null) {
                                myProgressDialog.dismiss();
                            }
                        }
                    });
                }
                break;
            case R.id.type_public:
                // chooseType keeps its default 0 (public) until a type is tapped, and each tap
                // swaps the two icons so only the chosen one is marked.
                chooseType = 0;
                typePublic.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen), null, null, null);
                typePersonal.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen_weixuan), null, null, null);
                break;
            case R.id.type_personal:
                chooseType = 1;
                typePersonal.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen), null, null, null);
                typePublic.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.xuanzeshenfen_weixuan), null, null, null);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request from the current text, the household id, the uploaded URLs and the chosen
     * type, then posts it as JSON.
     */
    private void saveReport() {
        RepairInfo repairInfo = new RepairInfo();
        repairInfo.content = content.getText().toString();
        repairInfo.houseHoldId = RoomsData.getInstance().getRoomInfo().getHouseHolderId();
        repairInfo.images = imageUrls;
        repairInfo.type = chooseType;
        // 保存到服务器
        repairRepository.saveRepaieInfo(new Gson().toJson(repairInfo), new ResponseCallback<CommonRes>() {
            @Override
            public void onSuccess(CommonRes commonRes) {
                if (commonRes.code == 0) {
                    // On success the dialog shows a finish message, and the jump to the tip screen
                    // waits 1500 ms on mainHandler so the message can be read before this screen
                    // closes.
                    myProgressDialog.finish("提交成功");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 提交成功，跳转页面
                            Intent reportIntent = new Intent(OnlineReportActivity.this, OnlineReportTipActivity.class);
                            startActivity(reportIntent);
                            finish();
                        }
                    }, 1500);

                } else {
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    // A non-zero code is shown through showFailMsg with the server code and
                    // message, using the fallback text when needed.
                    showFailMsg(commonRes.code, commonRes.msg, "请稍后重试");
                }
            }

            @Override
            public void onFail(CommonRes commonRes) {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                CustomToastUtils.showShort("请稍后重试");
            }
        });

    }

    /**
     * Camera and storage permissions are requested first if missing; the picker opens only after
     * they are granted, and a denial does nothing.
     */
    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionUtils.isGranted(permissions)) {
            PermissionUtils.permission(permissions)
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            choicePhotoWrapper();
                        }

                        @Override
                        public void onDenied() {

                        }
                    })
                    .request();
        } else {
            choicePhotoWrapper();
        }

    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removes the tapped photo by its position in the grid.
        bgaSortableNinePhotoLayout.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview with the current photos as both the preview set and the selection; its
        // result replaces the grid in onActivityResult.
        startActivityForResult(new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(bgaSortableNinePhotoLayout.getMaxItemCount()) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                .build(), RC_PHOTO_PREVIEW);
    }

    /**
     * Left empty, since sorting is switched off in intiView.
     */
    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models) {

    }

    /**
     * Opens the picker with camera shots stored under the external storage root.
     */
    private void choicePhotoWrapper() {
        // 拍照后照片的存放目录
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");

        // Only the remaining slots may be chosen: with 4 photos already in the grid, 9 - 4 = 5.
        startActivityForResult(new BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(bgaSortableNinePhotoLayout.getMaxItemCount() - bgaSortableNinePhotoLayout.getItemCount())
                .selectedPhotos(null)
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .build(), RC_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended to the grid only when the picker returned RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            ArrayList<String> selectedPhotos = BGAPhotoPickerActivity.getSelectedPhotos(data);
            bgaSortableNinePhotoLayout.addMoreData(selectedPhotos);

        } else if (requestCode == RC_PHOTO_PREVIEW) {
            bgaSortableNinePhotoLayout.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data));
        }
    }
}
