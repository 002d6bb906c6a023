/*
 * Fetches the door-access key for the currently selected room and shows its six digits and expiry
 * date, then lets the user share it by WeChat text, by the system SMS composer, or by a
 * server-side send to a phone number typed in or picked from contacts. initView must run before
 * initData, because initData uses the repository and intro text that initView sets up. The
 * doorGuardKey field stays null until the key request succeeds, and every share button checks it
 * first. Server results arrive through two ResponseCallback fields, and the WeChat share result
 * arrives as an EventBus event.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.DoorGuardRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.DoorGuardKey;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.req.DoorGuardKeyReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DoorGuardKeyRes;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.ui.event.WXMsgResultEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.DateUtil;
import com.smart.community.utils.PermissionPageUtils;
import com.smart.community.utils.PermissionUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;

/**
 * 门禁钥匙 密码开门  分享密码
 */
@ContentView(R.layout.activity_share_door_password)
public class ShareDoorPasswordActivity extends XUtilsBaseActivity implements View.OnClickListener {
    /**
     * Each numberN view holds one digit of openKey. The validity view holds the formatted expiry
     * date.
     */
    private TextView number1, number2, number3, number4, number5, number6, validity;
    private TextView introText, introText2, introText3;
    private View wechatShare, messageFreeShare, messageShare;
    private DoorGuardRepository doorGuardRepository;
    /**
     * Created in initView and created again on every wxShare call.
     */
    private IWXAPI api;
    /**
     * Null until getKey answers with code 0. checkDoorGuardKey blocks all three share buttons
     * while it is null.
     */
    private DoorGuardKey doorGuardKey;
    /**
     * Set only when the selected room info is a RoomDetail. share needs its position text for the
     * message.
     */
    private RoomDetail roomDetail;

    /**
     * phoneDialog is replaced on each free-message click. phonePermissionDialog is built once and
     * reshown after that.
     */
    private Dialog phoneDialog, phonePermissionDialog;

    /**
     * Flags passed to share to choose between the WeChat and SMS channels.
     */
    private static final int SHARE_WECHAT = 0;
    private static final int SHARE_MESSAGE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("密码开门");
        initView();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        number1 = (TextView) findViewById(R.id.number1);
        number2 = (TextView) findViewById(R.id.number2);
        number3 = (TextView) findViewById(R.id.number3);
        number4 = (TextView) findViewById(R.id.number4);
        number5 = (TextView) findViewById(R.id.number5);
        number6 = (TextView) findViewById(R.id.number6);
        validity = (TextView) findViewById(R.id.validity);
        introText = (TextView) findViewById(R.id.intro_text1);
        introText2 = (TextView) findViewById(R.id.intro_text2);
        introText3 = (TextView) findViewById(R.id.intro_text3);

        wechatShare = findViewById(R.id.share_wechat);
        messageFreeShare = findViewById(R.id.share_free_message);
        messageShare = findViewById(R.id.share_message);
        wechatShare.setOnClickListener(this);
        messageFreeShare.setOnClickListener(this);
        messageShare.setOnClickListener(this);

        doorGuardRepository = new DoorGuardRepository();
        // The SDK handle must be registered with the app id before sendReq can be used.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Draws a grey dot at the start edge of each of the three intro lines.
        introText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.dot_grey),
                null, null, null);
        introText2.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.dot_grey),
                null, null, null);
        introText3.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.dot_grey),
                null, null, null);
    }

    private Integer houseHolderId;

    private void initData() {
        HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
        // When the room info is not a RoomDetail (null included, since instanceof is false), no
        // key request is made. doorGuardKey then stays null and the share buttons show the tip.
        if (!(roomInfo instanceof RoomDetail)) return;

        roomDetail = (RoomDetail) roomInfo;
        houseHolderId = roomDetail.houseHoldId;
        // For example, a position of "Block 3" gives "can open the door machines linked to 【Block
        // 3】".
        String s = "可开启【" + roomDetail.position + "】关联的门禁机";
        introText.setText(s);

        DoorGuardKeyReq req = new DoorGuardKeyReq();
        req.houseHoldId = houseHolderId;

        // The request carries only houseHoldId, serialized to JSON with Gson. The answer goes to
        // responseCallback.
        doorGuardRepository.getKey(new Gson().toJson(req), responseCallback);
    }

    private ResponseCallback<DoorGuardKeyRes> responseCallback = new ResponseCallback<DoorGuardKeyRes>() {
        @Override
        public void onSuccess(DoorGuardKeyRes res) {
            // Code 0 stores the key and fills the screen. Any other code goes to showFailMsg with
            // "network error" as the fallback text.
            if (res.code == 0) {
                doorGuardKey = res.data;
                updatePassword();
            } else {
                showFailMsg(res.code, res.msg, "网络异常");
            }
        }

        @Override
        public void onFail(CommonRes res) {
            // A transport failure only shows a toast, so doorGuardKey stays null.
            CustomToastUtils.showShort("获取密码失败");
        }
    };

    private void updatePassword() {
        String openKey = doorGuardKey.openKey;
        // The digit boxes are filled only for a key of exactly six characters. For "123456",
        // number1 shows "1" and number6 shows "6". Any other length leaves the boxes as they were.
        if (!TextUtils.isEmpty(openKey) && openKey.length() == 6) {
            number1.setText(String.valueOf(openKey.charAt(0)));
            number2.setText(String.valueOf(openKey.charAt(1)));
            number3.setText(String.valueOf(openKey.charAt(2)));
            number4.setText(String.valueOf(openKey.charAt(3)));
            number5.setText(String.valueOf(openKey.charAt(4)));
            number6.setText(String.valueOf(openKey.charAt(5)));
        }
        // expireTime is a stamp string that DateUtil.stampToDate turns into display text.
        if (!TextUtils.isEmpty(doorGuardKey.expireTime)) {
            String s = "有效期至 " + DateUtil.stampToDate(doorGuardKey.expireTime);
            validity.setText(s);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wechat:
                if (checkDoorGuardKey()) share(SHARE_WECHAT);
                break;
            case R.id.share_free_message:
                if (checkDoorGuardKey()) {
                    // This opens the phone-entry dialog. The actual send happens in
                    // dialogOnClickListener when the user confirms.
                    phoneDialog = DialogHelper.showPhoneChooseAlert(this, dialogOnClickListener);
                }
                break;
            case R.id.share_message:
                if (checkDoorGuardKey()) share(SHARE_MESSAGE);
                break;
            default:
                break;
        }
    }

    private boolean checkDoorGuardKey() {
        if (doorGuardKey == null) {
            DialogHelper.showCommonOneTip(this, "密码暂未获取到，请检查网络后再次进入该界面", "知道了", null);
            return false;
        }else {
            return true;
        }
    }

    /**
     * Shared by the cancel, confirm and contact-pick buttons of phoneDialog.
     */
    private View.OnClickListener dialogOnClickListener = v -> {
        switch (v.getId()) {
            case R.id.button_cancel:
                phoneDialog.dismiss();
                break;
            case R.id.button_confirm:
                String phoneNum = ((EditText) phoneDialog.findViewById(R.id.content)).getText().toString();
                // Only the length is checked. A 10-character entry is rejected, and any
                // 11-character text is accepted.
                if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11) {
                    CustomToastUtils.showShort("请输入正确的手机号码");
                } else {
                    phoneDialog.dismiss();
                    // The server sends the key by its id to the number. The outcome arrives in
                    // sharePasswordCallback.
                    doorGuardRepository.sharePassword(this.doorGuardKey.id, phoneNum,  this.sharePasswordCallback);
                }
                break;
            case R.id.phone_choose:
                // With READ_CONTACTS granted, the contact picker starts with request code 0, which
                // onActivityResult handles. Without it, the phone dialog closes and the permission
                // dialog is shown instead.
                if (PermissionUtil.checkPermission(ShareDoorPasswordActivity.this, Manifest.permission.READ_CONTACTS)) {
                    Uri uri = Uri.parse("content://contacts/people");
                    Intent intent = new Intent(Intent.ACTION_PICK, uri);
                    startActivityForResult(intent, 0);
                } else {
                    phoneDialog.dismiss();
                    if (phonePermissionDialog == null) {
                        phonePermissionDialog = DialogHelper.showPhoneDialog(this, this.phoneOnClickListener);
                    } else {
                        phonePermissionDialog.show();
                    }
                }
                break;
            default:
                break;
        }
    };

    private View.OnClickListener phoneOnClickListener = v -> {
        switch (v.getId()) {
            // Sends the user to this app's settings page so the contacts permission can be granted
            // there.
            case R.id.alert_button:
                phonePermissionDialog.dismiss();
                PermissionPageUtils.goIntentSetting(ShareDoorPasswordActivity.this);
                break;
            case R.id.close:
                phonePermissionDialog.dismiss();
                break;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the contact picker. The picked number is only written into the
        // dialog's input, so the user still has to press confirm.
        if (requestCode == 0) {
            if (data == null) return;
            String phoneNum = getPhoneContacts(data.getData());
            if (TextUtils.isEmpty(phoneNum)) return;
            ((EditText) phoneDialog.findViewById(R.id.content)).setText(phoneNum);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the contact _ID from the first row of the picked URI, then queries the phone table for
     * that CONTACT_ID and takes the first number. It returns null when the first query gives no
     * cursor, and an empty string when the contact has no number.
     */
    private String getPhoneContacts(Uri uri) {
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        String phoneNum = "";
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String id = cursor.getString(columnIndex);//获取联系人ID
            Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
            // a contact without any phone number yields an empty cursor
            if (phones != null && phones.moveToFirst()) {
                int phoneColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                phoneNum = phones.getString(phoneColumn);
            }
            if (phones != null) {
                phones.close();
            }
        } else {
            return null;
        }
        cursor.close();
        // Spaces are removed, so "12 34 5" becomes "12345".
        phoneNum = phoneNum.replaceAll(" ", "");
        // When a '+' is present, the first three characters are dropped, so "+1234" becomes "34".
        if (phoneNum.contains("+")) {
            phoneNum = phoneNum.substring(3, phoneNum.length());
        }
        return phoneNum;
    }

    private ResponseCallback<CommonRes> sharePasswordCallback = new ResponseCallback<CommonRes>() {
        @Override
        public void onSuccess(CommonRes response) {
            // Success shows a toast and the screen stays open. A non-zero code or a transport
            // failure shows a message and closes the activity.
            if (response.code == 0) {
                CustomToastUtils.showShort("分享成功");
            } else {
                showFailMsg(response.code, response.msg, "网络异常");
                finish();
            }
        }

        @Override
        public void onFail(CommonRes response) {
            CustomToastUtils.showShort("网络异常");
            finish();
        }
    };

    private void share(int flag) {
        // A key that exists but has an empty openKey cannot be shared, so the method stops before
        // any message is built.
        if(TextUtils.isEmpty(doorGuardKey.openKey)){
            CustomToastUtils.showShort("暂无可分享密码");
            return;
        }
        if (roomDetail != null) {
            // The text joins the room position, the key and the formatted expiry, and states that
            // the password can be used twice.
            String info = "幸福家园：" + roomDetail.position + "关联的门禁机开门密码为"
                    + doorGuardKey.openKey + ";密码可使用2次，有效期至："
                    + DateUtil.stampToDate(doorGuardKey.expireTime);
            if (flag == SHARE_WECHAT) {
                wxShare(info);
            } else if (flag == SHARE_MESSAGE) {
                messageShare(info);
            }
        } else {
            CustomToastUtils.showShort("当前所选小区无法分享");
        }
    }


    /**
     * @desc 微信分享
     */
    public void wxShare(String message) {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Stops with a toast when the WeChat app is not installed on the device.
        if (api == null || !api.isWXAppInstalled()) {
            CustomToastUtils.showShort("用户未安装微信");
            return;
        }
        if (TextUtils.isEmpty(message)) return;

        WXTextObject textObject = new WXTextObject();
        textObject.text = message;

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.title = getResources().getString(R.string.app_name);
        mediaMessage.mediaObject = textObject;
        mediaMessage.description = message;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction identifier of the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        // WXSceneSession sends the text into a single chat session, not to a public feed.
        req.scene = SendMessageToWX.Req.WXSceneSession; //发送到会话

        api.sendReq(req);
    }


    /**
     * @desc 短信分享
     */
    public void messageShare(String message) {
        // "smsto:" with no recipient opens the SMS composer with the body prefilled, and the user
        // chooses the recipient there.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    /**
     * @desc 分享结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayEvent(WXMsgResultEvent event) {
        // Delivered on the main thread. Only events whose message type is 1 show the success
        // toast, and all other types are ignored.
        if (event.getMsgType() == 1) {
            CustomToastUtils.showShort("分享成功");
        }
    }
}
