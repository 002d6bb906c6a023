/*
 * Central in-memory store for the signed-in user: login info, profile, extended info, last
 * location, a wx code and two derived identifiers. Login info, the wx code and cc are stored
 * through SPTools. Login info is loaded from storage on first read and written on every set, and
 * profile updates can notify listeners by local broadcast and EventBus. Extended info is fetched
 * on demand through UserExtRepository, and its outcome is kept as a state code next to the data so
 * callers can tell not-yet-fetched, server error and network error apart.
 */
package com.smart.community.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.smart.community.app.SmartCommunityApplication;
import com.smart.community.entity.LoginInfo;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.UserExtRepository;
import com.smart.community.net.entity.UserExtInfo;
import com.smart.community.net.entity.UserInfo;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.tools.SPTools;
import com.smart.community.ui.event.UserInfoUpdateEvent;
import com.tencent.bugly.crashreport.CrashReport;

import java.math.BigInteger;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户相关数据
 */
public class UserData {

    private static final String TAG = "UserData";
    private LoginInfo loginInfo;
    private UserInfo userInfo;
    /**
     * Set after the first load so that a missing stored login is not read again; setLoginInfo
     * replaces the field directly.
     */
    private boolean hasRead = false;
    /**
     * Millisecond timestamp set by setLastBluetoothSucTime; starting at 0 makes reconnectBlueTooth
     * return true until a time is recorded.
     */
    private long lastBluetoothSucTime = 0L;
    public String wxCode;

    private double latitude;
    private double longitude;

    private long locationTime;

    private String cc;
    private String tc;

    /**
     * Shared by getCc and getTc so that their lazy initialization never runs at the same time.
     */
    private Object lock = new Object();


    /**
     * Kept in memory and stored; getWxCode falls back to the stored value only while the field is
     * null.
     */
    public void setWXCode(String code) {
        wxCode = code;
        SPTools.saveValueString("wx_code", code);
    }

    public String getWxCode() {
        if (wxCode == null) {
            wxCode = SPTools.getValueString("wx_code",null);
        }
        return wxCode;
    }

    private static class UserDataHolder {
        private static final UserData INSTANCE = new UserData();
    }

    public static UserData getInstance() {
        return UserData.UserDataHolder.INSTANCE;
    }

    public LoginInfo getLoginInfo() {
        //首次加载数据从sp中获取
        if (loginInfo == null && !hasRead) {
            loginInfo = (LoginInfo) SPTools.readObject("login_info");
            hasRead = true;
        }
        return loginInfo;
    }

    /**
     * 从SP中获取设备的唯一id
     * @return
     */
    public  String getCc(){
        // Loads the stored value once. If there is none, it creates a 32-character lowercase hex
        // UUID without dashes and stores it, so later runs get the same value.
        synchronized (lock) {
            if (cc == null) {
                cc = SPTools.getValueString("cc", null);
                if (cc == null) {
                    try {
                        cc = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase().trim();
                        SPTools.saveValueString("cc", cc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        return cc;

    }

    public String getTc(){
        synchronized (lock) {
            // Computed once as phone × 3 + 91123456789, turned into the BigInteger's big-endian
            // two's-complement bytes and then lowercase hex; phone "10" gives the sum 91123456819.
            // It stays null, and is retried on the next call, when there is no login, no phone, or
            // the phone is not a decimal integer.
            if (tc == null && getLoginInfo()!=null ) {
                //取用户手机号
                if (getLoginInfo().phone != null) {
                    try {
                        tc = ConvertUtils.bytes2HexString(new BigInteger(getLoginInfo().phone).multiply(new BigInteger("3"))
                                .add(new BigInteger("91123456789"))
                                .toByteArray()).toLowerCase();
                    } catch (Exception e) {
                        Log.e(TAG, "getTc error", e);
                    }
                }
            }
        }
        return tc;
    }

    /**
     * Passing null clears the stored login as well. The crash reporter gets the phone as its user
     * id, read back through getInstance(), which returns this same object after the assignment
     * above.
     */
    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
        SPTools.writeObject("login_info", loginInfo);
        //如果登录用户不为空，则需要收集这个用户id，用于收集crash日志
        if (loginInfo != null) {
            try {
                CrashReport.setUserId(UserData.getInstance().getLoginInfo().phone);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires a non-empty token, not just stored login info.
     */
    public boolean isLogin() {
        return getLoginInfo() != null && !TextUtils.isEmpty(getLoginInfo().token);
    }


    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Notifies only when notifyUpdate is true and the application context exists, and then sends
     * both the local broadcast and the EventBus event.
     */
    public void setUserInfo(UserInfo userInfo, boolean notifyUpdate) {
        this.userInfo = userInfo;

        if (notifyUpdate) {
            Context context = SmartCommunityApplication.getAppContext();
            if (context != null) {
                Intent intent = new Intent("com.action.update.userinfo");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                EventBus.getDefault().post(new UserInfoUpdateEvent());
            }
        }
    }

    public void setLastBluetoothSucTime(long lastBluetoothSucTime) {
        this.lastBluetoothSucTime = lastBluetoothSucTime;
    }

    /**
     * True when more than 3000 ms have passed since the last success. The absolute value also
     * covers a clock set backwards: a success at 10000 with now at 12000 gives 2000, so false.
     */
    public boolean reconnectBlueTooth() {
        return Math.abs(System.currentTimeMillis() - lastBluetoothSucTime) > 3000L;
    }

    /**
     * 扩展信息
     */
    private volatile UserExtInfo userExtInfo;

    /**
     * 扩展信息获取状态
     * 0 未获取
     * -1 网络异常
     * -2 返回服务器错误
     * 1 成功获取
     */
    private volatile int userExtInfoState;

    /**
     * Private, so only requestUserExtInfo's callbacks change the extended info and its state.
     */
    private void setUserExtInfo(UserExtInfo userExtInfo) {
        this.userExtInfo = userExtInfo;
    }

    public int getUserExtInfoState() {
        return userExtInfoState;
    }

    private void setUserExtInfoState(int userExtInfoState) {
        this.userExtInfoState = userExtInfoState;
    }

    public UserExtInfo getUserExtInfo() {
        return userExtInfo;
    }

    public interface  UserExtInfoCallBack{
        void callBack(UserExtInfo userExtInfo);

        void serviceError();

        void networkError();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    /**
     * Without login info, the callback gets null at once and the state is left unchanged. Code 0
     * with data stores both and sets state 1. Code 0 without data, or any other code, sets -2 and
     * calls serviceError, keeping the earlier info. onFail sets -1 and calls networkError.
     */
    public void requestUserExtInfo(final UserExtInfoCallBack callBack) {
        if (UserData.getInstance().getLoginInfo() == null) {
            if (callBack != null) {
                callBack.callBack(null);
            }
            return;
        }

        UserExtRepository repository = new UserExtRepository();
        repository.getUserExtInfo(new ResponseCallback<DataRes<UserExtInfo>>() {
            @Override
            public void onSuccess(DataRes<UserExtInfo> data) {
                if(data.code == 0){
                    if (data.data != null) {
                        UserData.getInstance().setUserExtInfo(data.data);
                        UserData.getInstance().setUserExtInfoState(1);

                        if(callBack != null){
                            callBack.callBack(data.data);
                        }
                    } else {
                        UserData.getInstance().setUserExtInfoState(-2);
                        if(callBack != null){
                            callBack.serviceError();
                        }
                    }
                }else{
                    UserData.getInstance().setUserExtInfoState(-2);
                    if(callBack != null){
                        callBack.serviceError();
                    }
                }


            }

            @Override
            public void onFail(CommonRes data) {
                UserData.getInstance().setUserExtInfoState(-1);
                if(callBack != null){
                    callBack.networkError();
                }
            }
        });
    }
}
