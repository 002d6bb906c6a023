/*
 * Opens a door for the DeviceInfo passed in the "key_device" extra, first with a remote server
 * call and, when the network check or that call fails, with Bluetooth or an on-screen password
 * chosen by doorDeviceType. onCreate runs initView and then initData; initData shows the progress
 * dialog, tests connectivity on an IO thread, and hands off to remoteOpen or remoteOpenFail. A
 * remote response may carry an Ad whose redPacketResourceId and status pick one of the red-packet
 * layouts. Tapping open_redpacket then claims the packet through KeyRepository, and
 * responseCallback switches the layout again. The Bluetooth paths share bleClient or hlBleTools,
 * which every outcome and onDestroy close.
 */
package com.smart.community.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.ll1024.blecontroller.core.BleClient;
import com.ll1024.blecontroller.lnterface.IBleListener;
import com.ll1024.blecontroller.state.BleState;
import com.ll1024.blecontroller.state.BleStateCodeOrder;
import com.ll1024.blecontroller.state.BleStateCodeState;
import com.smart.community.R;
import com.smart.community.app.SmartCommunityApplication;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.manager.AdManager;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.KeyRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.entity.Ad;
import com.smart.community.net.entity.DeviceInfo;
import com.smart.community.net.entity.OpenDoorLog;
import com.smart.community.net.res.AdRes;
import com.smart.community.net.res.CommonRes;
import com.smart.community.tools.HlBleTools;
import com.smart.community.ui.fragment.KeyFragment;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.DeviceUtil;
import com.smart.community.utils.StringUtil;
import com.smart.community.widget.MyProgressDialog;

import fun.keer.accessencryption.DoorKeyHelper;

import java.util.Date;
import java.util.UUID;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_redpacket)
public class RedPacketActivity extends XUtilsBaseActivity {
    @ViewInject(R.id.red_packet_img)
    private ImageView redPacketImg;

    @ViewInject(R.id.open_suc)
    private TextView openSuc;
    @ViewInject(R.id.open_failed)
    private TextView openFailed;
    @ViewInject(R.id.password)
    private View password;
    @ViewInject(R.id.password_tip)
    private TextView passwordTip;
    /**
     * Each password slot holds one digit: openDoorFail fills slots 1 to 5 with a five-digit code
     * and leaves slot 0 as it was, openDoorFailForYf fills slots 0 to 5 with a six-digit code, and
     * passwordTxtOK shows the confirm key.
     */
    @ViewInject(R.id.text0)
    private TextView passwordTxt0;
    @ViewInject(R.id.text1)
    private TextView passwordTxt1;
    @ViewInject(R.id.text2)
    private TextView passwordTxt2;
    @ViewInject(R.id.text3)
    private TextView passwordTxt3;
    @ViewInject(R.id.text4)
    private TextView passwordTxt4;
    @ViewInject(R.id.text5)
    private TextView passwordTxt5;
    @ViewInject(R.id.textOK)
    private TextView passwordTxtOK;

    /**
     * These header views are shown or hidden together by the four red-packet layout methods; only
     * unOpenHasMoney shows top and top1, and the others show top0, top2, top3 and top4 instead.
     */
    @ViewInject(R.id.top0)
    private View top0;
    @ViewInject(R.id.top1)
    private View top1;
    @ViewInject(R.id.top2)
    private View top2;
    @ViewInject(R.id.top)
    private View top;
    @ViewInject(R.id.top3)
    private View top3;
    @ViewInject(R.id.top4)
    private View top4;

    /**
     * Exactly one of these three bottom panels is visible per layout: the unopen panel in
     * unOpenHasMoney, the open panel in openPacketSuc, and the open_ago panel in the other three
     * layouts.
     */
    @ViewInject(R.id.red_packet_open_bottom_rl)
    private RelativeLayout red_packet_open_bottom_rl;
    @ViewInject(R.id.red_packet_open_ago_bottom_rl)
    private RelativeLayout red_packet_open_ago_bottom_rl;
    @ViewInject(R.id.red_packet_unopen_bottom_rl)
    private RelativeLayout red_packet_unopen_bottom_rl;
    @ViewInject(R.id.money)
    private TextView money;
    @ViewInject(R.id.tip1)
    private TextView tip1;
    @ViewInject(R.id.tip_open)
    private TextView tipOpen;
    @ViewInject(R.id.bottom)
    private View bottom;

    /**
     * Records the last layout applied: 0 unopened with money, 1 none left, 2 already claimed, 3
     * claim succeeded, 4 claim failed.
     */
    private int status = 0;
    /**
     * Every open path reads this; when the intent carries none, initView finishes the activity.
     */
    private DeviceInfo deviceInfo;
    /**
     * Created lazily by bluetoothOpen for types 6 and 8, reused on retries, and closed on success,
     * on failure and in onDestroy.
     */
    private BleClient bleClient;
    private MyProgressDialog myProgressDialog;
    private DbManager dbManager;
    private SmartCommunityApplication smartCommunityApplication;
    private KeyRepository keyRepository;
    private Ad ad;
    /**
     * Created by bluetoothOpen7 for types 7, 9 and 10; it is released and set to null after a
     * successful open or in onDestroy, so the next attempt builds a fresh one.
     */
    private HlBleTools hlBleTools;
    private static final String TAG = "RedPacketActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smartCommunityApplication = (SmartCommunityApplication) getApplication();
        // dbManager stays null when the application is missing, which is why bluetoothOpen7 checks
        // it before saving an open-door log.
        if (smartCommunityApplication != null) {
            dbManager = smartCommunityApplication.getDbManager();
        }
        // initView must run first because it reads deviceInfo and creates myProgressDialog, which
        // initData shows straight away.
        initView();
        initData();
    }

    private void initView(){
        deviceInfo = getIntent().getParcelableExtra("key_device");
        if (deviceInfo == null){
            finish();
            return;
        }
        keyRepository = new KeyRepository();
        myProgressDialog = new MyProgressDialog(this, R.style.CustomDialog, "正在远程开门");
    }

    private void initData() {
        myProgressDialog.show();
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {

            @Override
            public Void doInBackground() throws Throwable {
                // Both an active link and a reachable host are required. The ping blocks, which is
                // why this runs on an IO thread through executeByIo. remoteOpen only enqueues a
                // Retrofit call, so this task returns at once.
                if (NetworkUtils.isConnected() && NetworkUtils.isAvailableByPing("api.door.example")){
                    Log.d("RedPacketActivity", "net connected:remote open");
                    remoteOpen();
                }else {
                    // The fallback touches views, dialogs and toasts, so it is posted to the UI
                    // thread.
                    runOnUiThread(() -> remoteOpenFail());
                }
                return null;
            }

            @Override
            public void onSuccess(Void result) {

            }

        });
    }

    private void remoteOpen(){
        // Sends the device uuid and the current householder id. Retrofit on Android delivers
        // enqueue callbacks on the main thread, so the handlers below update views directly.
        SmartCommunityRestClient.getClient().getSmartCommunityService().openDoorNew(deviceInfo.deviceUuid, RoomsData.getInstance().getRoomInfo().getHouseHolderId()).enqueue(new Callback<AdRes>() {
            @Override
            public void onResponse(Call<AdRes> call, Response<AdRes> response) {
                if (response.isSuccessful()) {
                    final AdRes res = response.body();
                    // Code 0 means the server opened the door. A token-expiry code dismisses the
                    // dialog and returns before the ad is read. Any other code falls back through
                    // remoteOpenFail(res), so the server's msg can appear in the toast.
                    if (0 == res.code) {
                        myProgressDialog.finish("开门成功");
                        openDoorSuc(true);
                    }else{
                        if (checkTokenExpire(res.code)){
                            if (myProgressDialog != null){
                                myProgressDialog.dismiss();
                            }
                            return;
                        }
                        remoteOpenFail(res);
                    }

                    // 显示红包
                    if (res.ad != null) {
                        ad = res.ad;
                        if (!TextUtils.isEmpty(ad.content)) {
                            ImagManager.loadImg(RedPacketActivity.this, ad.content, redPacketImg);
                            AdManager.adShow(ad);
                        }

                        // Status 0 with a resource id gives the unopened layout, and status 1
                        // gives the already-claimed layout. Any other status leaves the layout
                        // unchanged. A null resource id gives the no-money layout whatever the
                        // status is, for example resource id null with status 0.
                        if (ad.redPacketResourceId != null && ad.status != null) {
                            if (ad.status == 0) {
                                // 红包未领取
                                unOpenHasMoney();
                            } else if (ad.status == 1) {
                                // 红包已领取
                                openHasMoney();
                            }
                        } else if (ad.redPacketResourceId == null) {
                            unOpenNoMoney();
                        }
                    }
                } else {
                    // A non-2xx HTTP reply and a transport failure both fall back without a server
                    // message, so the toasts use their default text.
                    remoteOpenFail();
                }
            }

            @Override
            public void onFailure(Call<AdRes> call, Throwable t) {
                remoteOpenFail();
            }
        });
    }

    /**
     * Passing null means no server message is available, so each branch below shows its own
     * default toast.
     */
    private void remoteOpenFail(){
        remoteOpenFail(null);
    }

    /**
     * 远程开门失败时，根据门禁类型改用蓝牙开门、密码开门或提示错误
     */
    private void remoteOpenFail(AdRes adRes) {
        // Only door types 6 to 15 have a fallback. Any other type dismisses the dialog, shows the
        // server msg or a generic failure, and closes the activity.
        if (deviceInfo.doorDeviceType != 6 && deviceInfo.doorDeviceType != 8 && deviceInfo.doorDeviceType != 7 && deviceInfo.doorDeviceType != 9 && deviceInfo.doorDeviceType != 10 && deviceInfo.doorDeviceType != 12 && deviceInfo.doorDeviceType != 14 && deviceInfo.doorDeviceType != 15 && deviceInfo.doorDeviceType != 11 && deviceInfo.doorDeviceType != 13)
        {
            if (myProgressDialog!=null && myProgressDialog.isShowing()){
                myProgressDialog.dismiss();
            }
            if (adRes != null && !StringUtils.isTrimEmpty(adRes.msg)) {
                CustomToastUtils.showLong("异常：" + adRes.msg);
            } else {
                CustomToastUtils.showLong("开门失败");
            }
            finish();
            return;
        }

        // Types 6 and 8 try Bluetooth only when DeviceUtil.checkCardKey accepts the device.
        // Otherwise they show a timeout or the server message and close.
        if (deviceInfo.doorDeviceType == 6 || deviceInfo.doorDeviceType == 8 ) {
            Log.d("RedPacketActivity", "net notconnected:bluetoothOpen");
            if (DeviceUtil.checkCardKey(deviceInfo)) {
                bluetoothOpenAll();
            } else {
                if (myProgressDialog!=null && myProgressDialog.isShowing()){
                    myProgressDialog.dismiss();
                }

                if (adRes != null && !StringUtils.isTrimEmpty(adRes.msg)) {
                    CustomToastUtils.showLong("异常：" + adRes.msg);
                } else {
                    CustomToastUtils.showLong("开门超时");
                }

                finish();
            }
        } else if (deviceInfo.doorDeviceType == 7 || deviceInfo.doorDeviceType == 9 || deviceInfo.doorDeviceType == 10) {
            // Types 7, 9 and 10 always go to Bluetooth, with no card-key check.
            bluetoothOpenAll();
        } else if (deviceInfo.doorDeviceType == 12 || deviceInfo.doorDeviceType == 15) {
            if (myProgressDialog!=null && myProgressDialog.isShowing()){
                myProgressDialog.dismiss();
            }

            if (adRes != null && !StringUtils.isTrimEmpty(adRes.msg)) {
                CustomToastUtils.showLong("异常：" + adRes.msg);
            } else {
                CustomToastUtils.showLong("网络错误，请检查您的网络配置");
            }

            finish();
        } else if (deviceInfo.doorDeviceType == 11 || deviceInfo.doorDeviceType == 13) {
            // Types 11 and 13 show the six-digit code derived from the phone number, and type 14
            // shows the five-digit TOTP code from openDoorFail.
            openDoorFailForYf(deviceInfo.doorDeviceType);
        } else if (deviceInfo.doorDeviceType == 14) {
            openDoorFail();
        }
    }

    /**
     * This is the only layout that shows the unopen panel, which holds the open_redpacket button
     * handled in onClickEvent.
     */
    private void unOpenHasMoney() {
        status = 0;
        redPacketImg.setVisibility(View.VISIBLE);
        top.setVisibility(View.VISIBLE);
        top0.setVisibility(View.INVISIBLE);
        top1.setVisibility(View.VISIBLE);
        top3.setVisibility(View.INVISIBLE);
        top4.setVisibility(View.INVISIBLE);
        tipOpen.setVisibility(View.INVISIBLE);
        top2.setVisibility(View.INVISIBLE);
        bottom.setVisibility(View.VISIBLE);
        red_packet_unopen_bottom_rl.setVisibility(View.VISIBLE);
        red_packet_open_bottom_rl.setVisibility(View.INVISIBLE);
        red_packet_open_ago_bottom_rl.setVisibility(View.INVISIBLE);
    }

    /**
     * Same view set as openHasMoney and openPacketFail; only status and the tip1 text differ.
     */
    private void unOpenNoMoney() {
        status = 1;
        redPacketImg.setVisibility(View.VISIBLE);
        top.setVisibility(View.INVISIBLE);
        top1.setVisibility(View.INVISIBLE);
        top0.setVisibility(View.VISIBLE);
        top3.setVisibility(View.VISIBLE);
        top4.setVisibility(View.VISIBLE);
        tipOpen.setVisibility(View.INVISIBLE);
        top2.setVisibility(View.VISIBLE);
        bottom.setVisibility(View.VISIBLE);
        red_packet_unopen_bottom_rl.setVisibility(View.INVISIBLE);
        red_packet_open_bottom_rl.setVisibility(View.INVISIBLE);
        red_packet_open_ago_bottom_rl.setVisibility(View.VISIBLE);

        String str = "开门红包已领完";
        tip1.setText(str);
    }

    private void openHasMoney() {
        status = 2;
        redPacketImg.setVisibility(View.VISIBLE);
        top.setVisibility(View.INVISIBLE);
        top1.setVisibility(View.INVISIBLE);
        top0.setVisibility(View.VISIBLE);
        top3.setVisibility(View.VISIBLE);
        top4.setVisibility(View.VISIBLE);
        tipOpen.setVisibility(View.INVISIBLE);
        top2.setVisibility(View.VISIBLE);
        bottom.setVisibility(View.VISIBLE);
        red_packet_unopen_bottom_rl.setVisibility(View.INVISIBLE);
        red_packet_open_bottom_rl.setVisibility(View.INVISIBLE);
        red_packet_open_ago_bottom_rl.setVisibility(View.VISIBLE);

        String str = "开门红包已领取";
        tip1.setText(str);
    }

    /**
     * The only layout that shows tipOpen and the open panel with the amount. It depends on ad
     * having been set by remoteOpen.
     */
    private void openPacketSuc() {
        status = 3;
        redPacketImg.setVisibility(View.VISIBLE);
        top.setVisibility(View.INVISIBLE);
        top1.setVisibility(View.INVISIBLE);
        top0.setVisibility(View.VISIBLE);
        top3.setVisibility(View.VISIBLE);
        top4.setVisibility(View.VISIBLE);
        tipOpen.setVisibility(View.VISIBLE);
        top2.setVisibility(View.VISIBLE);
        bottom.setVisibility(View.VISIBLE);
        red_packet_unopen_bottom_rl.setVisibility(View.INVISIBLE);
        red_packet_open_bottom_rl.setVisibility(View.VISIBLE);
        red_packet_open_ago_bottom_rl.setVisibility(View.INVISIBLE);

        // redPacketMoney is divided by 100 as a float and printed with Java's float formatting;
        // for example, 150 shows as "1.5" and 100 as "1.0".
        float moneyTmp = ad.redPacketMoney / 100.f;
        String strm = "" + moneyTmp;
        money.setText(strm);
    }

    private void openPacketFail() {
        status = 4;
        redPacketImg.setVisibility(View.VISIBLE);
        top.setVisibility(View.INVISIBLE);
        top1.setVisibility(View.INVISIBLE);
        top0.setVisibility(View.VISIBLE);
        top3.setVisibility(View.VISIBLE);
        top4.setVisibility(View.VISIBLE);
        tipOpen.setVisibility(View.INVISIBLE);
        top2.setVisibility(View.VISIBLE);
        bottom.setVisibility(View.VISIBLE);
        red_packet_unopen_bottom_rl.setVisibility(View.INVISIBLE);
        red_packet_open_bottom_rl.setVisibility(View.INVISIBLE);
        red_packet_open_ago_bottom_rl.setVisibility(View.VISIBLE);

        String str = "领取失败";
        tip1.setText(str);
    }





    /**
     * Handles the reply to getRedPacket. Code 0 shows the claimed amount, and a token-expiry code
     * only dismisses the dialog. Any other code, or onFail, shows the claim-failed layout.
     */
    private ResponseCallback<CommonRes> responseCallback = new ResponseCallback<CommonRes>() {
        @Override
        public void onSuccess(CommonRes res) {
            if (0 == res.code)
            {
                openPacketSuc();
            }else {
                if (checkTokenExpire(res.code)){
                    if (myProgressDialog != null){
                        myProgressDialog.dismiss();
                    }
                    return;
                }
                openPacketFail();
            }
        }

        @Override
        public void onFail(CommonRes res) {
            openPacketFail();
        }
    };

    /**
     * Default success text for both the remote and Bluetooth paths; isRemote only chooses the
     * dialog message.
     */
    private void openDoorSuc(boolean isRemote) {
        openDoorSuc(isRemote, "开门成功");
    }

    /**
     * 开门成功：关闭蓝牙连接并显示开门结果
     */
    private void openDoorSuc(boolean isRemote, String str) {
        // Closes any Bluetooth session before showing the result. Exceptions from close are
        // swallowed so the success view still appears.
        if (null != bleClient) {
            try {
                bleClient.close(true);
            } catch (Exception e) {
            }
        }

        if (isRemote) {
            myProgressDialog.finish("远程开门成功");
        } else {
            myProgressDialog.finish("蓝牙开门成功");
        }

        // Hides the password panel and the failure text, which an earlier fallback may have shown.
        password.setVisibility(View.INVISIBLE);
        passwordTip.setVisibility(View.INVISIBLE);

        openFailed.setVisibility(View.INVISIBLE);
        openSuc.setVisibility(View.VISIBLE);

        openSuc.setText(str);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both Bluetooth helpers so a connection still in progress does not outlive the
        // activity.
        if (bleClient != null) {
            try {
                bleClient.close(true);
            } catch (Exception e) {
            }
        }

        if (hlBleTools != null) {
            hlBleTools.release();
            hlBleTools = null;
        }
    }

    /**
     * Default tip for the five-digit TOTP fallback used by type 6 Bluetooth failures and type 14.
     */
    private void openDoorFail() {
        openDoorFail("连接超时，使用密码开门");
    }

    /**
     * 开门失败时，根据mcuMac、cardKey和keyExpireMinute计算5位密码并显示
     */
    private void openDoorFail(String tip) {
        if (null != bleClient) {
            try {
                bleClient.close(true);
            } catch (Exception e) {
            }
        }

        if(null != myProgressDialog) {
            myProgressDialog.dismiss();
        }

        // The TOTP key is built from the mcuMac hex bytes and the first 12 hex characters of
        // cardKey, which gives 6 bytes. keyExpireMinute is narrowed to a char. cardKey must have
        // at least 12 characters, or substring throws, and keyExpireMinute must be non-null.
        String deviceMac = deviceInfo.mcuMac;
        String authorizationCode = deviceInfo.cardKey.substring(0, 12);
        int result = DoorKeyHelper.totp(ConvertUtils.hexString2Bytes(deviceMac), ConvertUtils.hexString2Bytes(authorizationCode), (char) deviceInfo.keyExpireMinute.intValue());
        // %05d left-pads with zeros, so 42 becomes "00042". The first five characters then fill
        // slots 1 to 5.
        String resultStr = String.format("%05d", result);
        if(resultStr.length() < 5) return;

        passwordTxt1.setText(String.valueOf(resultStr.charAt(0)));
        passwordTxt2.setText(String.valueOf(resultStr.charAt(1)));
        passwordTxt3.setText(String.valueOf(resultStr.charAt(2)));
        passwordTxt4.setText(String.valueOf(resultStr.charAt(3)));
        passwordTxt5.setText(String.valueOf(resultStr.charAt(4)));
        passwordTxtOK.setText("OK");
        password.setVisibility(View.VISIBLE);
        passwordTip.setVisibility(View.VISIBLE);

        openFailed.setVisibility(View.VISIBLE);
        openFailed.setText(tip);
        openSuc.setVisibility(View.INVISIBLE);
    }

    /**
     * 根据手机号和住户id计算6位密码
     */
    private void openDoorFailForYf(final int lockType) {
        // Needs both the login phone and the householder id. If either is missing, the dialog
        // shows a failure and the activity closes 300 ms later.
        String phone = UserData.getInstance().getLoginInfo().phone;
        Integer houseHolderId = RoomsData.getInstance().getRoomInfo().getHouseHolderId();
        if(StringUtils.isTrimEmpty(phone) || houseHolderId == null) {
            if(null != myProgressDialog) {
                myProgressDialog.finish("开门失败", 500);
            }else{
                CustomToastUtils.showShort("开门失败");
            }
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (RedPacketActivity.this!=null){
                        RedPacketActivity.this.finish();
                    }
                }
            },300);

        } else {
            // The phone number is split 3-4-4 and requires at least 11 digit characters. For
            // example, 13800001234 gives a=138, b=0, c=1234. Then a*b + b*c + a*c = 170292, plus
            // a+b+c = 1372, plus householder id 5, gives 171669. Each product stays below about 10
            // million, so the int sum cannot overflow.
            int pHead = Integer.parseInt(phone.substring(0, 3));
            int pMid  = Integer.parseInt(phone.substring(3, 7));
            int pEnd  = Integer.parseInt(phone.substring(7, 11));
            int value = pHead * pMid + pMid * pEnd + pHead * pEnd + pHead + pMid + pEnd + (houseHolderId != null ? houseHolderId : 0);
            value = Math.abs(value);
            // Keeps the last six digits, then left-pads with zeros; for example, 4321 becomes
            // "004321".
            String result = "" + (value % 1000000);
            if(result.length() < 6) {
                for (int i=result.length(); i < 6; i++) {
                    result = "0"+result;
                }
            }

            passwordTxt0.setText(String.valueOf(result.charAt(0)));
            passwordTxt1.setText(String.valueOf(result.charAt(1)));
            passwordTxt2.setText(String.valueOf(result.charAt(2)));
            passwordTxt3.setText(String.valueOf(result.charAt(3)));
            passwordTxt4.setText(String.valueOf(result.charAt(4)));
            passwordTxt5.setText(String.valueOf(result.charAt(5)));
            // Both lock types confirm with "#". For type 11 the tip also asks for the last four
            // digits of the bound phone number before the code.
            if (lockType == 11) {
                passwordTxtOK.setText("#");
                passwordTip.setText("请在门禁机上输入绑定手机号后四位，然后输入以上密码来开门");
            }else{
                passwordTxtOK.setText("#");
                passwordTip.setText("请在门禁机上输入以上6位数字，然后输入#号开门");
            }

            password.setVisibility(View.VISIBLE);
            passwordTip.setVisibility(View.VISIBLE);

            openFailed.setVisibility(View.VISIBLE);
            openFailed.setText("连接超时，使用密码开门");
            openSuc.setVisibility(View.INVISIBLE);

            if(null != myProgressDialog) {
                myProgressDialog.dismiss();
            }
        }

        // Runs after either branch, so any Bluetooth session is closed whether the code was shown
        // or the activity is closing.
        if (null != bleClient) {
            try {
                bleClient.close(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 蓝牙开门失败：提示后延迟关闭界面
     */
    private void openDoorByBLEFail7() {
        // Failure exit for types 7, 9, 10 and 8. It closes the client, reports failure in the
        // dialog and a toast, hides the password and status text, and finishes the activity 550 ms
        // later through a main-thread Handler.
        if (null != bleClient) {
            try {
                bleClient.close(true);
            } catch (Exception e) {
            }
        }

        myProgressDialog.finish("蓝牙开门失败");
        CustomToastUtils.showLong("蓝牙开门失败，请尝试在钥匙包界面，等待门禁图标变成绿色后操作");
        password.setVisibility(View.INVISIBLE);
        passwordTip.setVisibility(View.INVISIBLE);

        openFailed.setVisibility(View.INVISIBLE);
        openSuc.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },550L);

    }

    private void bluetoothOpenAll(){
        // 尝试蓝牙开门
        if(null != myProgressDialog) {
            myProgressDialog.setTitle("正在蓝牙开门");
        }

        // While reconnectBlueTooth returns false, the whole dispatch retries every 2 seconds
        // through mainHandler, with no retry limit.
        if (!UserData.getInstance().reconnectBlueTooth()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothOpenAll();
                }
            }, 2000);

            return;
        }

        if (deviceInfo != null) {
            // Types 6 and 8 use the BleClient protocol in bluetoothOpen, and types 7, 9 and 10 use
            // HlBleTools. Any other type starts nothing.
            switch (deviceInfo.doorDeviceType){
                case 6:
                    bluetoothOpen();
                    break;
                case 7:
                case 9:
                case 10:
                    bluetoothOpen7();
                    break;
                case 8:
                    bluetoothOpen();
                    break;
            }
        }
    }

    private void bluetoothOpen7() {
        // The lock is expected to advertise "HL_" plus its uuid without colons in upper case; for
        // example, "aa:bb:cc" gives "HL_AABBCC". Names are trimmed and compared ignoring case
        // against the shared KeyFragment.bluetoothDevices list.
        final String deviceName = "HL_" + deviceInfo.deviceUuid.replaceAll(":", "").toUpperCase();
        BluetoothDevice bluetoothDevice = null;

        for (BluetoothDevice device : KeyFragment.bluetoothDevices) {
            if (null != device.getName() && device.getName().trim().equalsIgnoreCase(deviceName)) {

                bluetoothDevice = device;
                break;
            }
        }
        if(bluetoothDevice != null) {

            // An existing helper is reused, but its listener is replaced on every call, so only
            // the latest attempt receives state changes.
            if(hlBleTools == null) {
                hlBleTools = new HlBleTools(this, bluetoothDevice, deviceInfo.doorDeviceType);
            }

            hlBleTools.setBleStateListener(new HlBleTools.BleStateListener() {
                @Override
                public void onStateChanged(int state) {
                    // State 1 is success. The helper is released first, and the UI thread then
                    // records the success time, shows success and saves an OpenDoorLog with
                    // openType 16, status 0 and a 32-character lowercase uuid. State 2 is failure.
                    // Other states are ignored.
                    switch (state) {
                        case 1:
                            if(hlBleTools != null) {
                                hlBleTools.release();
                                hlBleTools = null;
                            }

                            RedPacketActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 记录上次蓝牙开门成功的时间
                                    UserData.getInstance().setLastBluetoothSucTime(System.currentTimeMillis());
                                    openDoorSuc(false);
                                    OpenDoorLog log = new OpenDoorLog();
                                    log.setDeviceUuid(deviceInfo.deviceUuid);
                                    Integer houseHolderId = RoomsData.getInstance().getRoomInfo().getHouseHolderId();
                                    if (houseHolderId != null) {
                                        log.setHouseHoldId(houseHolderId.longValue());
                                    }
                                    log.setOpenDoorDate(new Date());
                                    log.setOpenType(16);
                                    log.setStatus(0);
                                    log.setUuid(UUID.randomUUID().toString().replaceAll("-", "").toLowerCase());
                                    // The log is saved only when it has a device uuid and a
                                    // household id and the database exists. A DbException is
                                    // printed and does not affect the success view.
                                    if (log.getDeviceUuid() != null && log.getHouseHoldId() != null && dbManager != null) {
                                        try {
                                            dbManager.save(log);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            break;
                        case 2:
                            RedPacketActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    openDoorByBLEFail7();
                                }
                            });
                            break;
                    }
                }
            });
            hlBleTools.openDoor(3000);
        } else {
            // No scanned device matches the expected name, so this fails at once without
            // connecting.
            openDoorByBLEFail7();
        }
    }

    private void bluetoothOpen(){
        // Same 2-second unbounded retry as bluetoothOpenAll, because this method can also be
        // reached directly through its own retry.
        if (!UserData.getInstance().reconnectBlueTooth()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothOpen();
                }
            }, 2000);

            return;
        }

        final String deviceName;
        // Type 6 matches "ASD_" plus the upper-cased mcuMac, and type 8 matches the HL_ uuid name.
        // Missing fields leave the name null.
        if (null == deviceInfo || null == deviceInfo.doorDeviceType || (deviceInfo.doorDeviceType != 6 && deviceInfo.doorDeviceType != 8) || StringUtils.isTrimEmpty(deviceInfo.deviceUuid) || StringUtils.isTrimEmpty(deviceInfo.mcuMac)) {
            deviceName = null;
        } else if (deviceInfo.doorDeviceType == 6) {
            deviceName = "ASD_" + deviceInfo.mcuMac.toUpperCase();
        } else if (deviceInfo.doorDeviceType == 8) {
            deviceName = "HL_" + deviceInfo.deviceUuid.replaceAll(":", "").toUpperCase();
        } else {
            deviceName = null;
        }

        // Each failure check below sends type 8 to the Bluetooth-failure exit and type 6 to the
        // TOTP password fallback.
        if (TextUtils.isEmpty(deviceName)) {
            if (deviceInfo.doorDeviceType == 8) {
                openDoorByBLEFail7();
            } else {
                openDoorFail();
            }
            return;
        }

        BluetoothDevice bluetoothDevice = null;
        for (BluetoothDevice device : KeyFragment.bluetoothDevices) {
            if (null != device.getName() && device.getName().trim().equalsIgnoreCase(deviceName)) {
                bluetoothDevice = device;
                break;
            }
        }

        if (null == bluetoothDevice) {
            if (deviceInfo.doorDeviceType == 8) {
                openDoorByBLEFail7();
            } else {
                openDoorFail();
            }
            return;
        }

        final String mac = bluetoothDevice.getAddress();
        if (TextUtils.isEmpty(mac)) {
            if (deviceInfo.doorDeviceType == 8) {
                openDoorByBLEFail7();
            } else {
                openDoorFail();
            }
            return;
        }

        // The householder id is sent to the lock, so without it there is nothing to authorize.
        Integer houseHolderId = RoomsData.getInstance().getRoomInfo().getHouseHolderId();
        if (houseHolderId == null) {
            if (deviceInfo.doorDeviceType == 8) {
                openDoorByBLEFail7();
            } else {
                openDoorFail();
            }
            return;
        }
        // Unboxed for the big-endian split below; for example, 300 becomes the bytes {0, 0, 1,
        // 44}.
        int houseHoldId = houseHolderId;

        // 住户id按大端序拆成4字节
        final byte[] id = new byte[]{(byte) (((houseHoldId & 0xff000000) >> 24) & 0xff), (byte) (((houseHoldId & 0xff0000) >> 16) & 0xff)
                , (byte) (((houseHoldId & 0xff00) >> 8) & 0xff), (byte) (houseHoldId & 0xff)};

        if (null == bleClient) {
            bleClient = new BleClient(this);
        }

        final String deviceMac = deviceInfo.mcuMac;
        // cardKey must have at least 12 characters. Those 12 hex characters become the 6-byte
        // authorization code sent with the open command.
        final String authorizationCode = deviceInfo.cardKey.substring(0, 12);

        // The listener must be installed before bleConnect. Its callbacks are moved to the UI
        // thread because they update views and dialogs.
        bleClient.iBleListener = new IBleListener() {

            @Override
            public void onConnectStateChange(final BleState bleState) {
                RedPacketActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A finished connection immediately sends the open command with the id
                        // bytes, an expiry 100 seconds from now, the authorization bytes and
                        // mcuMac. A failed connection takes the per-type failure path. Connecting
                        // and cancel states only log or do nothing.
                        if (bleState.order == BleStateCodeOrder.CS_BLE_CONNECT) {
                            if (bleState.state == BleStateCodeState.ING) {
                                // 正在连接
                                Log.i(TAG, "正在连接");
                            } else if (bleState.state == BleStateCodeState.FAILURE) {
                                // 连接失败
                                if (deviceInfo.doorDeviceType == 8) {
                                    openDoorByBLEFail7();
                                } else {
                                    openDoorFail();
                                }
                            } else if (bleState.state == BleStateCodeState.CANCEL) {
                                // 连接取消

                            } else if (bleState.state == BleStateCodeState.FINISH) {
                                // 连接成功
                                bleClient.bleOpenTheDoor(id, new Date(System.currentTimeMillis() + (long) (100 * 1000)), StringUtil.hexStringToBytes(authorizationCode.toUpperCase()), deviceMac);
                            }
                        } else if (bleState.order == BleStateCodeOrder.WS_开门测试) {
                            // A response to the WS_开门测试 order counts as a successful open and
                            // records the success time. A failure takes the same per-type failure
                            // path as a failed connection.
                            if (bleState.state == BleStateCodeState.RESPONSE) {
                                // 开门成功
                                Log.i(TAG, "开门成功");
                                // 记录上次蓝牙开门成功的时间
                                UserData.getInstance().setLastBluetoothSucTime(System.currentTimeMillis());
                                openDoorSuc(false);

                            } else if (bleState.state == BleStateCodeState.FAILURE) {
                                // 开门失败

                                if (deviceInfo.doorDeviceType == 8) {
                                    openDoorByBLEFail7();
                                } else {
                                    openDoorFail();
                                }
                            }
                        }
                    }
                });
            }
        };
        // Starts the connection to the matched device's address; all further progress arrives
        // through iBleListener above.
        bleClient.bleConnect(mac);
    }


    @Event({R.id.close,
            R.id.red_packet_img,
            R.id.open_redpacket})
    private void onClickEvent(final View view){
        // Disables the tapped view for 200 ms to drop repeated taps.
        view.setClickable(false);
        ThreadUtils.runOnUiThreadDelayed(() -> view.setClickable(true), 200);

        switch (view.getId()){
            case R.id.close:
                finish();
                break;
            case R.id.red_packet_img:
                // Passes whatever ad remoteOpen stored; it stays null until a response with an ad
                // arrives.
                AdManager.adClick(ad, this);
                break;
            case R.id.open_redpacket:
                // Claims only when the ad has a non-empty red-packet resource id. The result
                // arrives in responseCallback, which switches to the success or failure layout.
                if (!TextUtils.isEmpty(ad.redPacketResourceId)){
                    keyRepository.getRedPacket(ad.redPacketResourceId, responseCallback);
                }
                break;
            default:

                break;
        }
    }
}
