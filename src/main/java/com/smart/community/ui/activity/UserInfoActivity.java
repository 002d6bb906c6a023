/*
 * Shows and edits the signed-in user's profile: each row's text comes from the UserInfo object
 * held by the UserData singleton. Each edit (a text dialog, a list choice or the date picker)
 * updates the label, writes the value into that same shared UserInfo, and sends the whole object
 * as Gson JSON through UserRepository.updateUserInfo. Image changes go bottom dialog → camera or
 * gallery → onActivityResult → compress → upload → a second updateUserInfo carrying the returned
 * URL; buttonType, set when the bottom dialog opens, decides whether that is the head portrait or
 * the face picture. A local broadcast and an EventBus event both re-render the screen. WeChat
 * binding sends an auth request and closes the screen; onResume sends the bind request when a
 * "wx_code" extra is present.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.UserData;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.CommonTask;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.UserRepository;
import com.smart.community.net.entity.UserInfo;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.UserInfoFileRes;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.ui.event.UserInfoUpdateEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.FileChooseUtil;
import com.smart.community.utils.FileUtils;
import com.smart.community.utils.ImageUtil;
import com.smart.community.widget.MyProgressDialog;
import com.smart.community.widget.datepicker.CustomDatePicker;
import com.smart.community.widget.datepicker.DateFormatUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;

/**
 * No setContentView call appears in this class; the layout is named by this xUtils annotation, and
 * intiView looks up its views by id.
 */
@ContentView(R.layout.activity_person_info)
public class UserInfoActivity extends XUtilsBaseActivity implements View.OnClickListener {


    /**
     * Log tag used by takePicture and onActivityResult.
     */
    private static final String TAG = "UserInfoActivity";
    /**
     * Clickable row containers; each registers this activity as its listener, and onClick
     * dispatches on their ids.
     */
    private View infoHead;
    private View infoName;
    private View infoPhone;
    private View infoSex;
    private View infoBirthday;
    private View infoConstellation;
    private View infoSign;
    private View infoFace;
    private View infoCarNumber;
    private View infoWechat;

    /**
     * Value labels for each row. onClick reads some of them back: name, phone, sign and carNumber
     * prefill the input dialogs, birthday seeds the date picker, and a non-empty wechat label
     * blocks rebinding.
     */
    private ImageView head;
    private TextView name;
    private TextView phone;
    private TextView sex;
    private TextView birthday;
    private TextView constellation;
    private TextView sign;
    private TextView face;
    private TextView carNumber;
    private TextView wechat;

    /**
     * Bottom sheet for the head or face picture. It receives this activity as its listener, so its
     * buttons (take_pic, select_pic, check_pic, cancel_bt) arrive in the same onClick as the rows.
     */
    private Dialog dialog;
    /**
     * Starts at -1 and becomes TYPE_HEAD or TYPE_FACE each time a bottom sheet opens. check_pic,
     * onActivityResult and uploadHeadCallback all read it. Any value other than TYPE_FACE takes
     * the head-portrait upload path.
     */
    private int buttonType = -1;
    /**
     * Request codes that onActivityResult switches on to tell a gallery pick from a camera shot.
     */
    private final static int REQUEST_CHOOSEFILE = 16;
    private final static int REQUEST_CAMERA = 17;
    private CustomDatePicker datePicker;
    /**
     * Created at the end of intiView, so it exists before initData, onResume or any dialog
     * listener uses it.
     */
    private UserRepository userRepository;
    /**
     * The chosen index plus one is stored as UserInfo.sex. Index 0 becomes 1 and index 1 becomes
     * 2, and updateUserInfo maps 1 and 2 back to these labels.
     */
    private static String[] sexData = {"男", "女"};//性别列表
    /**
     * Unlike sex, the chosen constellation is stored in UserInfo as the label string itself.
     */
    private static String[] constellationData = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};//星座列表
    /**
     * Holds one list dialog at a time; onClick dismisses a showing one before replacing it, and
     * the item listeners dismiss it after a choice.
     */
    private Dialog itemChooseDialog;    //单选列表对话框
    /**
     * Shared by the nickname, phone, signature and car-plate dialogs. Each confirm listener finds
     * its EditText through this field, so it must point to the dialog that is currently open.
     */
    private Dialog singlInputDialog;    //单输入对话框
    private String wxCode;  //微信授权码
    /**
     * Used only for the WeChat bind flow; image uploads use the inherited commonProgressDialog
     * instead.
     */
    private MyProgressDialog myProgressDialog;  //等待中对话框
    private IWXAPI api;

    /**
     * 调用微信绑定返回的结果回调
     */
    ResponseCallback<CommonRes> wxBindCallback = new ResponseCallback<CommonRes>() {
        @Override
        public void onSuccess(CommonRes result) {
            // A code of 0 means the bind succeeded: the dialog closes with a success message and
            // the user info is requested again. Any other code closes the dialog and passes the
            // code and server message to showFailMsg.
            if (result.code == 0) {
                myProgressDialog.finish("绑定成功");
                CommonTask.requestUserInfo(); //更新用户信息
            } else {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                showFailMsg(result.code, result.msg, "绑定失败");
            }
        }

        // Transport-level failure, with no server code to report, so only the generic failure
        // message is shown.
        @Override
        public void onFail(CommonRes errorResult) {
            //绑定失败
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
            showFailMsg("", "绑定失败");
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // intiView must run before initData, because updateUserInfo writes into the views it looks
        // up. It also creates userRepository, which later steps need.
        super.onCreate(savedInstanceState);
        setTitle("个人信息");
        intiView();
        registerBroadcast();
        initData();
    }

    private void intiView() {
        infoHead = findViewById(R.id.info_head);
        infoName = findViewById(R.id.info_name);
        infoPhone = findViewById(R.id.info_phone);
        infoSex = findViewById(R.id.info_sex);
        infoBirthday = findViewById(R.id.info_birthday);
        infoConstellation = findViewById(R.id.info_constellation);
        infoSign = findViewById(R.id.info_sign);
        infoFace = findViewById(R.id.info_face);
        infoCarNumber = findViewById(R.id.info_car_number);
        infoWechat = findViewById(R.id.info_wechat);

        head = (ImageView)findViewById(R.id.head_img);
        name = (TextView)findViewById(R.id.name);
        phone = (TextView)findViewById(R.id.phone);
        sex = (TextView)findViewById(R.id.sex);
        birthday = (TextView)findViewById(R.id.birthday);
        constellation = (TextView)findViewById(R.id.constellation);
        sign = (TextView)findViewById(R.id.sign);
        face = (TextView)findViewById(R.id.face);
        carNumber = (TextView)findViewById(R.id.car_number);
        wechat = (TextView)findViewById(R.id.wechat);

        infoHead.setOnClickListener(this);
        infoName.setOnClickListener(this);
        infoPhone.setOnClickListener(this);
        infoSex.setOnClickListener(this);
        infoBirthday.setOnClickListener(this);
        infoConstellation.setOnClickListener(this);
        infoSign.setOnClickListener(this);
        infoFace.setOnClickListener(this);
        infoCarNumber.setOnClickListener(this);
        infoWechat.setOnClickListener(this);

        // The picker covers 1970-01-02 up to the present moment, so a future birthday cannot be
        // picked.
        long beginTimestamp = DateFormatUtils.str2Long("1970-01-02", false);
        long endTimestamp = System.currentTimeMillis();
        datePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The chosen date is formatted without time and put in the label. That label text
                // is then stored as the birthday and sent with a null callback, so a failed save
                // is not reported.
                birthday.setText(DateFormatUtils.long2Str(timestamp, false));
                //生日选中后，更新到后台
                UserInfo userInfo = UserData.getInstance().getUserInfo();
                // If no user info is cached, the label still changes but nothing is sent. The same
                // pattern holds in every edit listener below.
                if (userInfo != null) {
                    userInfo.birthday = birthday.getText().toString();
                    userRepository.updateUserInfo(new Gson().toJson(userInfo), null);
                }
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        datePicker.setCancelable(false);
        // 不显示时和分
        datePicker.setCanShowPreciseTime(false);
        // 不允许循环滚动
        datePicker.setScrollLoop(false);
        // 不允许滚动动画
        datePicker.setCanShowAnim(false);
        userRepository = new UserRepository();
        // Created once here and reused for every bind attempt in onResume.
        myProgressDialog = new MyProgressDialog(this, R.style.CustomDialog, "请稍后");
    }

    /**
     * 注册更新个人信息广播
     */
    private void registerBroadcast() {
        //动态注册广播
        IntentFilter intentFilter= new IntentFilter("com.action.update.userinfo");
        //注册接收广播
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * With no cached user info, this only starts a request and leaves the labels as they are. With
     * cached info it renders straight away without fetching anything.
     */
    private void initData() {
        if (UserData.getInstance().getUserInfo() == null) {
            CommonTask.requestUserInfo();
        } else {
            updateUserInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //读取微信授权码，调用微信绑定接口
        wxCode = getIntent().getStringExtra("wx_code");
        // Runs on every resume, so the bind request is sent whenever the current Intent still
        // carries a non-empty wx_code extra.
        if (!TextUtils.isEmpty(wxCode)) {
            myProgressDialog.show();
            userRepository.wxBind(wxCode, wxBindCallback);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the picker built in intiView.
        datePicker.onDestroy();
        // Exceptions from unregistering are swallowed, so teardown continues even if the receiver
        // is not registered.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * 个人信息更新广播接收器，个人信息更新后，刷新页面数据
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this one action, but it is checked again here; intents
            // with a null action are ignored.
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case "com.action.update.userinfo":
                        //更新用户信息
                        updateUserInfo();
                        break;
                }
            }
        }
    };

    /**
     * Portrait, nickname, WeChat nickname, mobile and car number are skipped when empty, so those
     * labels keep their previous text. Sex, birthday, constellation, signature and face show
     * placeholder text instead.
     */
    private void updateUserInfo() {
        UserInfo userInfo = UserData.getInstance().getUserInfo();
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.portraitUrl)) {
                // Loads a small-size variant of the portrait URL as a circle, with default_head as
                // the placeholder.
                ImagManager.loadCircleImg(this, ParamsTool.addSuffixHeadSmall(userInfo.portraitUrl), head, R.mipmap.default_head);
            }
            if (!TextUtils.isEmpty(userInfo.nickname)) {
                name.setText(userInfo.nickname);
            }
            if (!TextUtils.isEmpty(userInfo.wxNickname)) {
                wechat.setText(userInfo.wxNickname);
            }
            if (!TextUtils.isEmpty(userInfo.mobile)) {
                phone.setText(userInfo.mobile);
            }
            // A null or 0 value shows "not chosen". Only 1 and 2 have labels; any other value
            // leaves the text unchanged.
            if (userInfo.sex == null || userInfo.sex == 0) {
                sex.setText("未选择");
            } else if (userInfo.sex == 1) {
                sex.setText("男");
            } else if (userInfo.sex == 2) {
                sex.setText("女");
            }

            // Only the first 10 characters are shown. For example, "1990-05-20 00:00:00" displays
            // as "1990-05-20", and anything shorter than 10 characters shows the placeholder.
            if (!TextUtils.isEmpty(userInfo.birthday) && userInfo.birthday.length() >= 10) {
                try {
                    String showBirthday = userInfo.birthday.substring(0, 10);
                    birthday.setText(showBirthday);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                birthday.setText("未选择");
            }


            if (!TextUtils.isEmpty(userInfo.constellation)) {
                constellation.setText(userInfo.constellation);
            } else {
                constellation.setText("未选择");
            }
            if (!TextUtils.isEmpty(userInfo.signature)) {
                sign.setText(userInfo.signature);
            } else {
                sign.setText("无");
            }
            // headPic holds the uploaded face picture URL (the face branch of uploadHeadCallback
            // sets it), so this row only reports whether one exists.
            if (TextUtils.isEmpty(userInfo.headPic)) {
                face.setText("未上传");
            } else {
                face.setText("已上传");
            }
            if (!TextUtils.isEmpty(userInfo.carNo)) {
                carNumber.setText(userInfo.carNo);
            }

        }
    }

    /**
     * Handles both the profile rows and the bottom sheet buttons, because the bottom sheet is
     * given this activity as its listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.info_head:    //头像更改
                dialog = DialogHelper.bottomDialog(this, "拍照", "相册", "查看", this);
                // Set after the sheet is created; the later sheet button click reads it to know
                // which picture is meant.
                buttonType = TYPE_HEAD;
                break;
            case R.id.info_name:    //昵称更改
                // Any input dialog still showing is closed before the field is replaced, so the
                // confirm listener reads the EditText of the new dialog.
                if (singlInputDialog != null && singlInputDialog.isShowing()) {
                    singlInputDialog.dismiss();
                }
                singlInputDialog = DialogHelper.showCommonAlert(this, "昵称", name.getText().toString(), "请输入昵称", nameOnClickListener);
                break;
            case R.id.info_phone:   //手机号码更改
                if (singlInputDialog != null && singlInputDialog.isShowing()) {
                    singlInputDialog.dismiss();
                }
                singlInputDialog = DialogHelper.showCommonAlert(this, "手机号码", phone.getText().toString(), "请输入手机号码", phoneOnClickListener);
                break;
            case R.id.info_sex:     //性别更改
                if (itemChooseDialog != null && itemChooseDialog.isShowing()) {
                    itemChooseDialog.dismiss();
                }
                itemChooseDialog = DialogHelper.showListChooseDialog(this, sexData, sexListOnItemClickListener);
                break;
            case R.id.info_birthday:    //生日更改
                // When no birthday is set, the picker opens on 1990-01-01; otherwise it opens on
                // the date shown in the label.
                String s = birthday.getText().toString();
                if (TextUtils.isEmpty(s) || TextUtils.equals("未选择", s)) {
                    s = "1990-01-01";
                }
                datePicker.show(s); //显示日期选择控件
                break;
            case R.id.info_constellation:   //星座更改
                if (itemChooseDialog != null && itemChooseDialog.isShowing()) {
                    itemChooseDialog.dismiss();
                }
                itemChooseDialog = DialogHelper.showListChooseDialog(this, constellationData, constellationListOnItemClickListener);
                break;
            case R.id.info_sign:        //个性签名更改
                if (singlInputDialog != null && singlInputDialog.isShowing()) {
                    singlInputDialog.dismiss();
                }
                singlInputDialog = DialogHelper.showCommonAlert(this, "签名", sign.getText().toString(), "请输入签名", signOnClickListener);
                break;
            case R.id.info_face:    //人脸更改
                dialog = DialogHelper.bottomDialog(this, "拍照", "相册", "查看", this);
                buttonType = TYPE_FACE;
                break;
            case R.id.info_car_number:  //更改车牌
                if (singlInputDialog != null && singlInputDialog.isShowing()) {
                    singlInputDialog.dismiss();
                }
                singlInputDialog = DialogHelper.showCommonAlert(this, "车牌", carNumber.getText().toString(), "请输入车牌", carNumnClickListener);
                break;
            case R.id.info_wechat:  //绑定微信
                //已经绑定，不能重复绑定
                if (!TextUtils.isEmpty(wechat.getText().toString())) {
                    CustomToastUtils.showShort("请勿重复绑定");
                    return;
                }
                wxBind();   //绑定
                break;


            // Shows the stored picture that buttonType selects: headPic for the face, portraitUrl
            // for the head. If that URL is empty, a toast is shown instead.
            case R.id.check_pic: // 查看 图片
                if (dialog != null) {
                    dialog.dismiss();
                }
                UserInfo userInfo = UserData.getInstance().getUserInfo();
                if (userInfo != null) {
                    if (buttonType == TYPE_FACE) {
                        if (!TextUtils.isEmpty(userInfo.headPic)) {
                            DialogHelper.showHeadAlert(this, userInfo.headPic);
                        } else {
                            CustomToastUtils.showShort("暂无头像，请先上传");
                        }
                    } else if (buttonType == TYPE_HEAD) {
                        if (!TextUtils.isEmpty(userInfo.portraitUrl)) {
                            DialogHelper.showHeadAlert(this, userInfo.portraitUrl);
                        } else {
                            CustomToastUtils.showShort("暂无头像，请先上传");
                        }
                    }
                }
                break;

            case R.id.select_pic: // 相册 选择图片
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Opening the gallery first checks storage permission. If it is granted, the
                // picker launches at once; otherwise it launches from onGranted, and a denial does
                // nothing.
                String[] permis = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (PermissionUtils.isGranted(permis)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, REQUEST_CHOOSEFILE);
                } else {
                    PermissionUtils
                            .permission(permis)
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("image/*");
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    startActivityForResult(intent, REQUEST_CHOOSEFILE);
                                }

                                @Override
                                public void onDenied() {
                                }
                            })
                            .request();
                }
                break;

            case R.id.take_pic: //调用照相机，拍摄照片
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The camera path needs both the camera and storage permissions, since takePicture
                // writes the photo to a file.
                String[] permissons = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (PermissionUtils.isGranted(permissons)) {
                    takePicture();
                } else {
                    PermissionUtils
                            .permission(permissons)
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    takePicture();
                                }

                                @Override
                                public void onDenied() {

                                }
                            })
                            .request();
                }
                break;
            // Only closes the bottom sheet; buttonType keeps its value until another sheet opens.
            case R.id.cancel_bt:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * 单选对话框选中条目后，调用的监听回调
     */
    private AdapterView.OnItemClickListener sexListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes sexData directly, so the list order must stay male, then female, to
            // match the stored values 1 and 2.
            String s = sexData[position];   //当前选中的性别名称
            sex.setText(s);
            UserInfo userInfo = UserData.getInstance().getUserInfo();
            if (userInfo != null) {
                userInfo.sex = position + 1;    //1表示男，2表示女
                //性别更改后，更新到后台
                userRepository.updateUserInfo(new Gson().toJson(userInfo), null);
            }
            // The listener closes itself through the shared field, which onClick set just before
            // showing this list.
            itemChooseDialog.dismiss();   //消除显示的列表对话框
        }
    };

    /**
     * 单选对话框选中条目后，调用的监听回调
     */
    private AdapterView.OnItemClickListener constellationListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The stored value is the label itself, so updateUserInfo can show it again without
            // any mapping.
            String s = constellationData[position];   //当前选中的星座名称
            constellation.setText(s);
            UserInfo userInfo = UserData.getInstance().getUserInfo();
            if (userInfo != null) {
                userInfo.constellation = s;
                //星座更改后，更新到后台
                userRepository.updateUserInfo(new Gson().toJson(userInfo), null);
            }
            itemChooseDialog.dismiss();   //消除显示的列表对话框
        }
    };

    /**
     * 个性签名更改后的点击按钮响应
     */
    private View.OnClickListener signOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_cancel:    //点击取消按钮
                    singlInputDialog.dismiss();
                    break;
                case R.id.button_confirm:   //个性签名修改后，点击完成按钮
                    // The EditText is looked up on the dialog under id content. If it is missing
                    // or empty, the signature is left unchanged, so this dialog cannot clear it.
                    EditText s = (EditText) singlInputDialog.findViewById(R.id.content);
                    if (s != null && !TextUtils.isEmpty(s.getText().toString())) {
                        String signature = s.getText().toString();  //拿到输入的个性签名
                        sign.setText(signature);
                        UserInfo userInfo = UserData.getInstance().getUserInfo();
                        if (userInfo != null) {
                            userInfo.signature = signature;
                            //个性签名修改后，更新到后台
                            userRepository.updateUserInfo(new Gson().toJson(userInfo), null);
                        }
                    } else {
                        CustomToastUtils.showShort("请输入签名");
                    }
                    // Confirm closes the dialog whether or not input was accepted; an empty input
                    // only adds a toast.
                    singlInputDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 车牌修改后的点击按钮响应
     */
    private View.OnClickListener carNumnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_cancel:    //点击取消按钮
                    singlInputDialog.dismiss();
                    break;
                case R.id.button_confirm:   //车牌修改后，点击完成按钮
                    // Same flow as the signature dialog: only non-empty input is shown and saved,
                    // and the dialog closes either way.
                    EditText s = (EditText) singlInputDialog.findViewById(R.id.content);
                    if (s != null && !TextUtils.isEmpty(s.getText().toString())) {
                        String car = s.getText().toString();  //拿到输入的车牌号
                        carNumber.setText(car);
                        UserInfo userInfo = UserData.getInstance().getUserInfo();
                        if (userInfo != null) {
                            userInfo.carNo = car;
                            //车牌修改后，更新到后台
                            userRepository.updateUserInfo(new Gson().toJson(userInfo), null);
                        }
                    } else {
                        CustomToastUtils.showShort("请输入车牌");
                    }
                    singlInputDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 昵称修改后的点击按钮响应
     */
    private View.OnClickListener nameOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_cancel:    //点击取消按钮
                    singlInputDialog.dismiss();
                    break;
                case R.id.button_confirm:   //昵称修改后，点击完成按钮
                    // Same flow for the nickname: empty input leaves the saved nickname as it was.
                    EditText s = (EditText) singlInputDialog.findViewById(R.id.content);
                    if (s != null && !TextUtils.isEmpty(s.getText().toString())) {
                        String nick = s.getText().toString();  //拿到输入的昵称
                        name.setText(nick);
                        UserInfo userInfo = UserData.getInstance().getUserInfo();
                        if (userInfo != null) {
                            userInfo.nickname = nick;
                            //昵称修改后，更新到后台
                            userRepository.updateUserInfo(new Gson().toJson(userInfo), null);
                        }
                    } else {
                        CustomToastUtils.showShort("请输入昵称");
                    }
                    singlInputDialog.dismiss();
                    break;
            }
        }
    };


    /**
     * 手机号修改后的按钮点击响应
     */
    private View.OnClickListener phoneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_cancel:    //点击取消按钮
                    singlInputDialog.dismiss();
                    break;
                case R.id.button_confirm:   //手机号修改后，点击完成按钮
                    // The new mobile number is shown and sent as typed; nothing here checks its
                    // format.
                    EditText s = (EditText) singlInputDialog.findViewById(R.id.content);
                    if (s != null && !TextUtils.isEmpty(s.getText().toString())) {
                        String mobile = s.getText().toString();  //拿到输入的手机号
                        phone.setText(mobile);
                        //手机号修改后，更新到后台
                        UserInfo userInfo = UserData.getInstance().getUserInfo();
                        if (userInfo != null) {
                            userInfo.mobile = mobile;
                            userRepository.updateUserInfo(new Gson().toJson(userInfo), null);
                        }
                    } else {
                        CustomToastUtils.showShort("请输入手机号码");
                    }
                    singlInputDialog.dismiss();
                    break;
            }
        }
    };


    /**
     *  绑定微信
     */
    public void wxBind() {
        // 通过WXAPIFactory工厂获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        // The auth request is sent only if the WeChat app is installed; otherwise a toast tells
        // the user to install it.
        if (api != null && api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope asks for profile access, and the state string is sent
            // along with the request.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            // Stores 2 in SharedPreferences under this key, marked in the existing comment as a
            // binding authorization, so whatever handles the auth response can tell it apart from
            // other auth types.
            SPUtils.getInstance().put("SP_KEY_WX_AUTH_TYPE", 2);    //2表示绑定的授权
            api.sendReq(req);
            // The activity closes right after sending. The code comes back through the wx_code
            // extra, which onResume reads when this screen is started again.
            finish();
        } else {
            CustomToastUtils.showShort("用户未安装微信");
        }

    }

    /**
     * 调用摄像头，拍摄图像
     */
    public void takePicture() {
        // The photo always goes to images/head.jpg under the app root directory, so each shot
        // overwrites the previous one. Missing parent folders are created first.
        String path = FileUtils.getRootDir(this) + File.separator + "images" + File.separator;
        Log.i(TAG, "path: " + path);
        File file = new File(path, "head.jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Kept in a field because a capture that uses EXTRA_OUTPUT usually returns no path in its
        // result; onActivityResult compresses and uploads from this path.
        headImgPath = file.getAbsolutePath();
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(this, "com.smart.community.provider", file);
        } else {
            photoUri = Uri.fromFile(file);
        }
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(openCameraIntent,  REQUEST_CAMERA);
    }

    private String headImgPath;

    /**
     * Non-OK results, such as a cancelled pick or shot, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 从系统相册获取的路径
            String path = null;

            switch (requestCode) {
                case REQUEST_CHOOSEFILE: //选择相册文件返回
                    // The chosen content URI is resolved to a file path, and the compressed copy's
                    // path is what gets uploaded.
                    Uri uri = data.getData();
                    path = FileChooseUtil.getInstance(this).getChooseFileResultPath(uri);
                    path = ImageUtil.compress(path);
                    Log.d(TAG, "chooseFilePath：" + path);
                    // The progress dialog shows before the upload starts; uploadHeadCallback
                    // closes it on every outcome.
                    commonProgressDialog.show();
                    // 获取到相册图片路径，执行上传
                    if (buttonType == TYPE_FACE) {      //人脸更改，即上传人脸
                        userRepository.uploadFace(path, uploadHeadCallback);
                    } else {        //头像更改
                        userRepository.uploadUserHead(path, uploadHeadCallback);
                    }
                    break;
                case REQUEST_CAMERA:    //摄像头拍照返回
                    // The field now holds the compressed file's path, not the original capture.
                    headImgPath = ImageUtil.compress(headImgPath);
                    Log.d(TAG, "headImgPath：" + headImgPath);
                    commonProgressDialog.show();
                    // 获取到拍照图片路径，执行上传
                    if (buttonType == TYPE_FACE) {      //人脸更改，即上传人脸
                        userRepository.uploadFace(headImgPath, uploadHeadCallback);
                    } else {        //头像更改
                        userRepository.uploadUserHead(headImgPath, uploadHeadCallback);
                    }
                    break;
            }
        }
    }

    private static final int REQUEST_CAMERA_FACE = 18;
    /**
     * The bottom sheet sets buttonType to one of these constants, and check_pic, onActivityResult
     * and uploadHeadCallback compare against them.
     */
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_FACE = 2;

    /**
     * Two-stage save. The upload returns a URL; on success that URL is written into the cached
     * UserInfo and saved with a second updateUserInfo call, whose result the inner callback
     * reports.
     */
    private ResponseCallback<UserInfoFileRes> uploadHeadCallback = new ResponseCallback<UserInfoFileRes>() {
        @Override
        public void onSuccess(UserInfoFileRes result) {
            // Upload succeeded: the first progress dialog closes and a success toast is shown,
            // then the dialog reopens below for the save stage.
            if (result.code == 0) {
                if (commonProgressDialog.isShowing()) {
                    commonProgressDialog.dismiss();     //消失上传对话框
                }
                CustomToastUtils.showShort("已上传成功");     //上传头像成功提示
                // One inner callback serves both the head and face branches. A code of 0 finishes
                // the dialog with a "saved" message.
                ResponseCallback callback = new ResponseCallback<CommonRes>() {
                    @Override
                    public void onSuccess(CommonRes result) {
                        if (result.code == 0) {
                            commonProgressDialog.finish("保存成功");
                        } else {
                            commonProgressDialog.dismiss();
                            // For a non-zero save code, the user info is re-requested and the
                            // server message shown only if checkTokenExpire returns false.
                            if (!checkTokenExpire(result.code)) {
                                CommonTask.requestUserInfo();
                                CustomToastUtils.showShort(result.msg);
                            }
                        }
                    }

                    @Override
                    public void onFail(CommonRes errorResult) {
                        commonProgressDialog.dismiss();
                        CustomToastUtils.showShort("网络错误");
                    }
                };

                if (buttonType == TYPE_HEAD) {
                    commonProgressDialog.show();
                    // The new portrait is shown immediately from the returned URL, before the save
                    // completes.
                    ImagManager.loadCircleImg(UserInfoActivity.this, result.url, head, R.mipmap.default_head);
                    //图片更新后，将图片链接更新到后台
                    UserInfo info = UserData.getInstance().getUserInfo();
                    if (info != null) {
                        // The cached object is changed even if the save later fails, so the local
                        // data can differ from the server until the next refresh.
                        info.portraitUrl = result.url;
                        userRepository.updateUserInfo(new Gson().toJson(info), callback);
                    } else {
                        // With no cached user info there is nothing to save, so the dialog
                        // reopened above is closed.
                        commonProgressDialog.dismiss();
                    }
                } else {
                    commonProgressDialog.show();
                    // The face row only shows upload status; the URL itself goes into headPic.
                    face.setText("已上传");
                    UserInfo info = UserData.getInstance().getUserInfo();
                    if (info != null) {
                        info.headPic = result.url;
                        userRepository.updateUserInfo(new Gson().toJson(info), callback);
                    } else {
                        commonProgressDialog.dismiss();
                    }
                }
            } else {
                // A non-zero upload code closes the dialog, shows a retry toast and passes the
                // code to checkTokenExpire; nothing is saved.
                if (commonProgressDialog.isShowing()) {
                    commonProgressDialog.dismiss();     //消失上传对话框
                }
                CustomToastUtils.showShort("请稍后重试");
                checkTokenExpire(result.code);
            }
        }

        // A transport failure during upload only closes the dialog and asks the user to retry.
        @Override
        public void onFail(CommonRes errorResult) {
            if (commonProgressDialog.isShowing()) {
                commonProgressDialog.dismiss();     //消失上传对话框
            }
            CustomToastUtils.showShort("请稍后重试");
        }
    };


    /**
     * Runs on the main thread, so it can update views. It goes through initData, so without cached
     * info it starts a new request instead of rendering.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoUpdate(UserInfoUpdateEvent event) {
        initData();
    }

}
