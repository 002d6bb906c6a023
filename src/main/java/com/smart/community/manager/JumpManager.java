/*
 * Maps string router keys from app configuration, scanned codes and direct calls onto screens or
 * custom actions, and applies login-room authorization gates before launching. initRouter fills
 * the static jumpItemRouter map once with JumpItem entries, each holding a prebuilt Intent, two
 * auth flags and an optional CheckCallBack. Every jump overload fills the map lazily when it is
 * empty, looks up the key, sends users without authorization to FuncIntroActivity or with expired
 * authorization to RoomChangeActivity, and then either runs the callback or starts the stored
 * Intent. The stored Intents are shared and get extras written into them in place, so values from
 * one jump stay on them for later jumps. Helpers also dial numbers, open doors through the REST
 * client and launch WeChat mini programs for payment.
 */
package com.smart.community.manager;

import android.content.ActivityNotFoundException;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.smart.community.R;
import com.smart.community.app.SmartCommunityApplication;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.EstateParamData;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.Appconfig;
import com.smart.community.net.entity.DeviceInfo;
import com.smart.community.net.entity.EstateParam;
import com.smart.community.net.entity.Person;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.res.AdRes;
import com.smart.community.net.res.AipMemberEntity;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.ui.activity.AboutActivity;
import com.smart.community.ui.activity.AddHouseResourseActivity;
import com.smart.community.ui.activity.ApplyAuthRecordActivity;
import com.smart.community.ui.activity.BalanceActivity;
import com.smart.community.ui.activity.BalanceDetailActivity;
import com.smart.community.ui.activity.BaseActivity;
import com.smart.community.ui.activity.ContactPropertyActivity;
import com.smart.community.ui.activity.DoorAccessActivity;
import com.smart.community.ui.activity.FeedbackActivity;
import com.smart.community.ui.activity.FuncIntroActivity;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.ui.activity.H5ListActivity;
import com.smart.community.ui.activity.HelpActivity;
import com.smart.community.ui.activity.HouseListActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.MessageActivity;
import com.smart.community.ui.activity.MinePublishActivity;
import com.smart.community.ui.activity.MyOrderActivity;
import com.smart.community.ui.activity.NeighboarTopicActivity;
import com.smart.community.ui.activity.OnlineReportActivity;
import com.smart.community.ui.activity.ParkCardActivity;
import com.smart.community.ui.activity.PropertyFeeActivity;
import com.smart.community.ui.activity.PropertyServiceActivity;
import com.smart.community.ui.activity.RepairRecordsActivity;
import com.smart.community.ui.activity.RoomChangeActivity;
import com.smart.community.ui.activity.SelfHelpAuthActivity;
import com.smart.community.ui.activity.SettingActivity;
import com.smart.community.ui.activity.ShopActivity;
import com.smart.community.ui.activity.ShopListActivity;
import com.smart.community.ui.activity.SurroundingBusinessActivity;
import com.smart.community.ui.activity.UserInfoActivity;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.StringUtil;
import com.smart.community.vo.ScanObj;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 类介绍: 首页功能模块跳转管理类
 */
public class JumpManager {

    private static final String TAG = "JumpManager";

    /**
     * 入口枚举
     */
    private static HashMap<String, Intent> jumpRouter = new HashMap<>();

    /**
     * Keyed by router string, so a later put with the same key replaces the earlier entry. An
     * empty map is the only signal the jump methods use to call initRouter. If initRouter returns
     * early because there is no app context, the map stays empty and the next jump tries again.
     */
    private static HashMap<String, JumpItem> jumpItemRouter = new HashMap<>();

    /**
     * 初始化路由表
     */
    public static void initRouter() {
        // Every routed Intent is built against the application context, not an Activity, so it can
        // be started from any caller.
        Context context = SmartCommunityApplication.getAppContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, RoomChangeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because jump(String) starts these Intents from the
        // application context, and Android refuses a non-Activity start without it. CLEAR_TOP
        // brings an existing instance forward instead of stacking a duplicate.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both auth flags default to false, so this entry opens without any authorization check.
        JumpItem jumpItem = new JumpItem("home_change", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, MessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("home_message", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, DoorAccessActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("home_access", intent);
        // This entry needs both checks. jump sends a user with no authorization to
        // FuncIntroActivity and a user whose authorization has expired to RoomChangeActivity
        // before the door screen can open.
        jumpItem.setAuthFlag(true);
        jumpItem.setAuthExpiredFlag(true);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, ShopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("app_shop", intent);
        // These explicit false values match the JumpItem defaults and leave the entry ungated.
        jumpItem.setAuthFlag(false);
        jumpItem.setAuthExpiredFlag(false);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, ShopListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("app_shop_category", intent);
        jumpItem.setAuthFlag(false);
        jumpItem.setAuthExpiredFlag(false);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, HouseListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("home_rent", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Three routers share MainActivity and differ only in key_tab: living_home uses 1,
        // key_home uses 2 and community_home uses 3.
        intent.putExtra("key_tab", 1);
        jumpItem = new JumpItem("living_home", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, AddHouseResourseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("living_source", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_tab", 2);
        jumpItem = new JumpItem("key_home", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_tab", 3);
        jumpItem = new JumpItem("community_home", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, PropertyServiceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("community_property", intent);
        // Like the shop entries, this false only restates the default. Only the routers given true
        // below are gated on authorization.
        jumpItem.setAuthFlag(false);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, ContactPropertyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("community_contact", intent);
        jumpItem.setAuthFlag(true);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, OnlineReportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("community_repair", intent);
        jumpItem.setAuthFlag(true);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, RepairRecordsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("community_repair_record", intent);
        jumpItem.setAuthFlag(true);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, UserInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("mine_info", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        // This entry has no Intent, so every jump path reaches it only through its callback, and
        // the title and extra writes in jump are skipped by their null checks.
        jumpItem = new JumpItem();
        jumpItem.setRouter("mine_money");
        jumpItem.setCheckCallBack((context1, extra) -> {
            // The screen that opens depends on the result of HeliUtils.canPay. Code 1 with
            // isMember true opens the balance screen, and code 1 with isMember false offers the
            // membership dialog.
            HeliUtils.canPay(new HeliUtils.CheckPayMemberItf() {
                @Override
                public void check(int resultCode, String msg, boolean isMember, AipMemberEntity aipMemberEntity) {
                    switch (resultCode) {
                        case 1:
                            if (isMember) {
                                // A fresh Intent is built on each check, so nothing accumulates on
                                // a shared stored Intent for this router.
                                Intent intent = new Intent();
                                intent.setClass(context, BalanceActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityUtils.startActivity(intent);
                            } else {
                                // The dialog is shown on context1, the caller passed into the
                                // check, because showing a dialog needs a window from that caller.
                                DialogCreater.alertDialog(context1, "提示", R.color.colorBlack,
                                        "您需要开通支付会员才可开启该功能", R.color.colorTextDefault,
                                        "前往开通", "取消", new DialogCreater.DialogAlertCallBack() {
                                            @Override
                                            public void confirm(Dialog dialog) {
                                                dialog.dismiss();
                                                // Confirm closes the dialog first and then opens the
                                                // H5 page with the fixed title.
                                                H5BrowerActivity.open(context1, "https://app-web.example/", "开通支付");
                                            }

                                            @Override
                                            public void cancel(Dialog dialog) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                            break;
                        // Codes -3, -2 and -1 show the message returned by the check. Any other
                        // code leaves the screen unchanged and shows nothing.
                        case -3:
                        case -2:
                        case -1:
                            CustomToastUtils.showShort(msg);
                            break;
                    }
                }
            });
        });
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, BalanceDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("mine_money_list", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, MinePublishActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("mine_publish", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, SelfHelpAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("mine_auto_auth", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, ApplyAuthRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("mine_auth_record", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("mine_help", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("mine_feedback", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("mine_setting", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("mine_about", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, SurroundingBusinessActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("living_business", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, NeighboarTopicActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The same topic screen serves two routers: boardSign 1 for community_neighboar and 2 for
        // community_party.
        intent.putExtra("boardSign", 1);
        jumpItem = new JumpItem("community_neighboar", intent);
        jumpItem.setAuthFlag(true);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, NeighboarTopicActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("boardSign", 2);
        jumpItem = new JumpItem("community_party", intent);
        jumpItem.setAuthFlag(true);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, MyOrderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        jumpItem = new JumpItem("mine_order", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, PropertyFeeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The item is kept in its own variable so the callback can read its Intent. The lambda
        // cannot capture jumpItem because that variable is reassigned throughout this method.
        JumpItem propertyFeeItem = new JumpItem("property_fee", intent);
        propertyFeeItem.setAuthFlag(true);
        propertyFeeItem.setCheckCallBack((context1, extra) -> {
            // Estate settings are fetched on each open. The callback either reports failure with a
            // toast, shows a one-button tip when the feature is off, or starts the stored Intent.
            EstateParamData.getInstance().requestData(new EstateParamData.OnEstateParamGetListener() {
                @Override
                public void onDataGet(EstateParam estateParam) {
                    if (estateParam == null) {
                        CustomToastUtils.showShort("获取配置失败");
                        return;
                    }
                    // A null enable value is treated like 0. For example, propertyFeeEnable null
                    // shows the tip and does not navigate.
                    if (estateParam.getPropertyFeeEnable() == null || estateParam.getPropertyFeeEnable() == 0) {
                        if (context1 != null) {
                            DialogHelper.showCommonOneTip(context1, "所在小区未开启物业缴费", "知道了", null);
                        }
                        return;
                    }
                    if (context1 != null) {
                        // Starting is skipped when the caller context is null. The Intent already
                        // carries any title or extra that jump wrote before calling the check.
                        context1.startActivity(propertyFeeItem.getIntent());
                    }
                }

                @Override
                public void onFail() {
                    CustomToastUtils.showShort("获取配置失败");
                }
            });
        });
        jumpItemRouter.put(propertyFeeItem.getRouter(), propertyFeeItem);

        intent = new Intent();
        intent.setClass(context, ParkCardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same flow as property_fee: authorization is needed, then the estate setting
        // parkCardEnable must be non-null and non-zero.
        JumpItem parkCardItem = new JumpItem("park_card", intent);
        parkCardItem.setAuthFlag(true);
        parkCardItem.setCheckCallBack((context1, extra) -> {
            EstateParamData.getInstance().requestData(new EstateParamData.OnEstateParamGetListener() {
                @Override
                public void onDataGet(EstateParam estateParam) {
                    if (estateParam == null) {
                        CustomToastUtils.showShort("获取配置失败");
                        return;
                    }
                    if (estateParam.getParkCardEnable() == null || estateParam.getParkCardEnable() == 0) {
                        if (context1 != null) {
                            DialogHelper.showCommonOneTip(context1, "所在小区未开启停车月卡", "知道了", null);
                        }
                        return;
                    }
                    context.startActivity(parkCardItem.getIntent());
                }

                @Override
                public void onFail() {
                    CustomToastUtils.showShort("获取配置失败");
                }
            });
        });
        jumpItemRouter.put(parkCardItem.getRouter(), parkCardItem);

        {
            // The braces scope zhongcaopuItem to this registration. The title is fixed here, and
            // the page address is fetched from the server on every open.
            intent = new Intent();
            intent.setClass(context, H5BrowerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("title", "种草铺");
            JumpItem zhongcaopuItem = new JumpItem("zhongcaopu", intent);
            zhongcaopuItem.setAuthFlag(false);
            zhongcaopuItem.setCheckCallBack((context1, extra) -> {
                // Retrofit enqueue runs the request off the main thread and delivers onResponse
                // and onFailure on the Android main thread, so the toasts and the start below run
                // there.
                SmartCommunityRestClient.getClient().getSmartCommunityService().zhongcaopu().enqueue(new Callback<AppRes<String>>() {
                    @Override
                    public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                        if (response.isSuccessful()) {
                            AppRes<String> res = response.body();
                            // A body code of 0 means the address in data can be used. Any other
                            // code shows a request error toast.
                            if (res.getCode() == 0) {
                                String url = res.getData();
                                // This overwrites the webUrl left on the shared Intent by the
                                // previous open, so each launch uses the latest server value.
                                zhongcaopuItem.getIntent().putExtra("webUrl", url);
                                context.startActivity(zhongcaopuItem.getIntent());
                            } else {
                                CustomToastUtils.showShort("请求错误");
                            }
                        } else {
                            CustomToastUtils.showShort("网络异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<AppRes<String>> call, Throwable t) {
                        CustomToastUtils.showShort("网络异常");
                    }
                });
            });
            jumpItemRouter.put(zhongcaopuItem.getRouter(), zhongcaopuItem);
        }

        {
            intent = new Intent();
            intent.setClass(context, H5BrowerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("title", "邻里商城");
            // The callback takes precedence in every jump overload, so the jump methods never
            // start this Intent. The title extra written by jump still lands on it.
            jumpItem = new JumpItem("helichaoshi", intent);
            jumpItem.setAuthFlag(false);
            jumpItem.setCheckCallBack((context1, extra) -> {
                // 通过WXAPIFactory工厂，获取IWXAPI的实例
                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                // Opens the release build of a fixed mini program at a fixed path, with no
                // per-call parameters.
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID"; // 填小程序原始id
                req.path = "?_platform_num=100102";////拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
            });
            jumpItemRouter.put(jumpItem.getRouter(), jumpItem);
        }

        // targetType 1 marks this entry as not launchable as a plain Intent, and it has none. All
        // of its work happens in the callback, driven by the JSON text passed as extra.
        jumpItem = new JumpItem();
        jumpItem.setRouter("scan_act_open");
        jumpItem.setTargetType(1);
        jumpItem.setCheckCallBack((context1, extra) -> {
            try {
                // Gson reads a JSON object into a Map, and JSON numbers become Double values. So
                // estateId must arrive as a JSON string: {"estateId":"12","deviceUuid":"d1"}
                // works, while a bare number fails the String cast and ends in the catch below.
                Map map = GsonUtils.fromJson(extra, Map.class);
                if (map == null || !map.containsKey("estateId") || !map.containsKey("deviceUuid")) {
                    // Toasts from this callback are posted to the main thread rather than shown
                    // directly.
                    ThreadUtils.runOnUiThread(() -> {
                        CustomToastUtils.showShort("二维码异常");
                    });
                    return;
                }

                // A non-numeric estateId throws NumberFormatException here, which the catch turns
                // into the generic failure toast.
                Long estateId = Long.parseLong((String) map.get("estateId"));
                String deviceUuid = (String) map.get("deviceUuid");

                // The current room is tried first, and only while authorization exists and has not
                // expired. A door opens only when both the device uuid and the estate id match the
                // same room.
                if (RoomsData.getInstance().hasAuth() && !RoomsData.getInstance().authExpired()) {
                    HouseHolderInfo mainRoom = RoomsData.getInstance().getRoomInfo();
                    // getRoomInfo returns the broader HouseHolderInfo type, and only a RoomDetail
                    // carries a device list and estate id.
                    if (mainRoom != null && mainRoom instanceof RoomDetail) {
                        RoomDetail roomDetail = (RoomDetail) mainRoom;
                        if (roomDetail.deviceList != null && roomDetail.deviceList.size() > 0) {
                            for (DeviceInfo deviceInfo : roomDetail.deviceList) {
                                if (StringUtils.equals(deviceInfo.deviceUuid, deviceUuid)) {
                                    if (estateId.longValue() == roomDetail.estateId.longValue()) {
                                        //开门
                                        remoteOpenDoor(deviceUuid, roomDetail.houseHoldId);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                // Fallback search: valid rooms can still open the door, while a match in invalid
                // rooms only reports expiry. For example, if d1 is listed only under an invalid
                // room of estate 12, the user sees the expiry toast. If no room matches at all,
                // nothing is shown. The no-authorization toast appears only when there is no rooms
                // result.
                RoomsRes roomsRes = RoomsData.getInstance().getRoomsRes();
                if (roomsRes != null) {
                    if (roomsRes.validList != null && roomsRes.validList.size() > 0) {
                        for (RoomDetail roomDetail : roomsRes.validList) {
                            if (roomDetail.deviceList != null && roomDetail.deviceList != null && roomDetail.deviceList.size() > 0) {
                                for (DeviceInfo deviceInfo : roomDetail.deviceList) {
                                    if (StringUtils.equals(deviceInfo.deviceUuid, deviceUuid)) {
                                        if (estateId.longValue() == roomDetail.estateId.longValue()) {
                                            //开门
                                            remoteOpenDoor(deviceUuid, roomDetail.houseHoldId);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Reached only when no valid room matched. A match here is reported, and no
                    // door request is sent.
                    if (roomsRes.invalidList != null && roomsRes.invalidList.size() > 0) {
                        for (RoomDetail roomDetail : roomsRes.invalidList) {
                            if (roomDetail.deviceList != null && roomDetail.deviceList != null && roomDetail.deviceList.size() > 0) {
                                for (DeviceInfo deviceInfo : roomDetail.deviceList) {
                                    if (StringUtils.equals(deviceInfo.deviceUuid, deviceUuid)) {
                                        if (estateId.longValue() == roomDetail.estateId.longValue()) {
                                            ThreadUtils.runOnUiThread(() -> {
                                                CustomToastUtils.showShort("授权已过期");
                                            });
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // No rooms result has been loaded, so the scan is rejected as unauthorized.
                    ThreadUtils.runOnUiThread(() -> {
                        CustomToastUtils.showShort("无授权");
                    });
                }
            } catch (Exception e) {
                // Parse errors, failed casts, bad numbers and null room fields all end here, with
                // the stack trace logged and a single generic toast.
                e.printStackTrace();
                ThreadUtils.runOnUiThread(() -> {
                    CustomToastUtils.showShort("操作异常");
                });
            }
        });
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        jumpItem = new JumpItem();
        // Scanning starts only when the caller is one of the two base activity types. Any other or
        // null context makes this a no-op.
        jumpItem.setRouter("home_scan");
        jumpItem.setAuthFlag(false);
        jumpItem.setCheckCallBack((context1, extra) -> {
            if (context1 != null) {
                if (context1 instanceof BaseActivity) {
                    ((BaseActivity) context1).startScan();
                } else if (context1 instanceof XUtilsBaseActivity) {
                    ((XUtilsBaseActivity) context1).startScan();
                }
            }
        });
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        jumpItem = new JumpItem();
        // The extra must be JSON carrying originalUsername and path, which map onto MiniAppParam
        // below.
        jumpItem.setRouter("mini_app");
        jumpItem.setAuthFlag(false);
        jumpItem.setCheckCallBack((context1, extra) -> {
            // isTrimEmpty treats null as empty. jump(String) always passes a null extra, so
            // opening mini_app that way only shows this toast.
            if (StringUtils.isTrimEmpty(extra)) {
                CustomToastUtils.showShort("跳转参数异常");
                return;
            }
            // JSON keys that are missing leave the matching fields null, and they are passed
            // through to the request as they are.
            MiniAppParam miniAppParam = GsonUtils.fromJson(extra, MiniAppParam.class);
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = miniAppParam.getOriginalUsername(); // 填小程序原始id
            req.path = miniAppParam.getPath();////拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        });
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

        intent = new Intent();
        intent.setClass(context, H5ListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A plain entry: the jump methods that handle extras add key_jump_extra and title to this
        // Intent before starting it.
        jumpItem = new JumpItem("h5_array", intent);
        jumpItemRouter.put(jumpItem.getRouter(), jumpItem);

    }

    /**
     * Sends an asynchronous open request for one device on behalf of one household and reports the
     * result only through toasts. Code 0 is success. A non-2xx status gives a server error toast,
     * and a transport failure gives a network error toast.
     */
    private static void remoteOpenDoor(String deviceUuid, Integer houseHoldId) {
        SmartCommunityRestClient.getClient().getSmartCommunityService().openDoorNew(deviceUuid, houseHoldId)
                .enqueue(new Callback<AdRes>() {
                    @Override
                    public void onResponse(Call<AdRes> call, Response<AdRes> response) {
                        if(response.isSuccessful()) {
                            AdRes res = response.body();
                            if(res.code == 0) {
                                CustomToastUtils.showShort("开门成功");
                            } else {
                                // checkTokenExpire returns true when it has taken care of the code
                                // itself, and then the business error toast is suppressed.
                                boolean ret = HeliUtils.checkTokenExpire(res.code);
                                if (!ret) {
                                    CustomToastUtils.showShort("业务异常：" + res.msg);
                                }
                            }
                        } else {
                            CustomToastUtils.showShort("服务器异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<AdRes> call, Throwable t) {
                        CustomToastUtils.showShort("网络异常：请检查网络");
                    }
                });
    }

    /**
     * Dials the person's mobile number. The person must not be null, because its field is read
     * before any check.
     */
    public static void jumpToCall(Context context, Person person) {
        jumpToCall(context, person.mobile);
    }

    /**
     * 拨打电话
     *
     * @param context
     * @param phoneNum
     */
    public static void jumpToCall(Context context, String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call, so no
        // call permission is needed. On a device with no dialer, the ActivityNotFoundException is
        // caught and only logged.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Config type 1 opens url as a web page. Any other type treats url as a router key. The checks
     * run in a fixed order: authorization, then expiry, then extras are written, then the callback
     * runs or the Intent starts.
     */
    public static void jump(Appconfig appconfig, Activity activity) {
        if (appconfig.type == 1) {
            H5BrowerActivity.open(activity, appconfig.url, appconfig.title);
        } else {
            String router = appconfig.url;
            if (activity != null) {
                // The map is filled on first use, so callers need not call initRouter beforehand.
                if (jumpItemRouter.size() == 0) {
                    initRouter();
                }
                JumpItem jumpItem = jumpItemRouter.get(router);
                if (jumpItem != null) {
                    // hasNoAuth is checked before authExpired, so a user with no authorization
                    // always sees the intro screen, even for entries that also check expiry.
                    if (jumpItem.isAuthFlag() && RoomsData.getInstance().hasNoAuth()) {
                        Intent intent = new Intent(activity, FuncIntroActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        return;
                    }
                    if (jumpItem.isAuthExpiredFlag() && RoomsData.getInstance().authExpired()) {
                        Intent intent = new Intent(activity, RoomChangeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        return;
                    }
                    // Blank values are skipped rather than cleared. A key_jump_extra or title
                    // written by an earlier jump stays on the shared Intent and travels with the
                    // next start.
                    if (!StringUtils.isTrimEmpty(appconfig.extra)) {
                        if (jumpItem.getIntent() != null) {
                            jumpItem.getIntent().putExtra("key_jump_extra", appconfig.extra);
                        }
                    }
                    if (!StringUtils.isTrimEmpty(appconfig.title)) {
                        if (jumpItem.getIntent() != null) {
                            jumpItem.getIntent().putExtra("title", appconfig.title);
                        }
                    }
                    // The callback gets the raw extra, which may be null. Unlike the four-argument
                    // jump, the extra is also written to the Intent here when one exists.
                    if (jumpItem.getCheckCallBack() != null) {
                        jumpItem.getCheckCallBack().onCheck(activity, appconfig.extra);
                    } else {
                        if (jumpItem.getIntent() != null) {
                            activity.startActivity(jumpItem.getIntent());
                        }
                    }
                } else {
                    // Router keys with no entry show a coming-soon dialog instead of failing
                    // silently.
                    DialogHelper.showCommonOneTip(activity, "功能开发中，敬请期待", "关闭", null).show();
                }
            }
        }
    }

    /**
     * Uses the application context and passes no extra or title. Unknown routers are ignored with
     * no feedback, unlike the other overloads, which show the coming-soon dialog.
     */
    public static void jump(String router) {
        Context context = SmartCommunityApplication.getAppContext();
        if (context != null) {
            if (jumpItemRouter.size() == 0) {
                initRouter();
            }
            JumpItem jumpItem = jumpItemRouter.get(router);
            if (jumpItem != null) {
                if (jumpItem.isAuthFlag() && RoomsData.getInstance().hasNoAuth()) {
                    Intent intent = new Intent(context, FuncIntroActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return;
                }
                if (jumpItem.isAuthExpiredFlag() && RoomsData.getInstance().authExpired()) {
                    Intent intent = new Intent(context, RoomChangeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return;
                }
                if (jumpItem.getCheckCallBack() != null) {
                    // The callback gets the top activity so that it can show dialogs or start
                    // scanning, with a null extra.
                    jumpItem.getCheckCallBack().onCheck(ActivityUtils.getTopActivity(), null);
                } else {
                    // This works from the application context only because every stored Intent
                    // carries FLAG_ACTIVITY_NEW_TASK.
                    context.startActivity(jumpItem.getIntent());
                }
            }
        }
    }

    /**
     * Scan type 0 treats scanUrl as a router key with extra and title. Type 1 opens it as a web
     * page with the title trimmed, and a null title becomes an empty string. A null or any other
     * type does nothing.
     */
    public static void jump(ScanObj scanObj, Context context) {
        if (scanObj.getScanType() != null) {
            if (scanObj.getScanType() == 0) {
                jump(scanObj.getScanUrl(), scanObj.getScanExtra(), scanObj.getScanTitle(), context);
            } else if (scanObj.getScanType() == 1) {
                H5BrowerActivity.open(context, scanObj.getScanUrl(), (scanObj.getScanTitle() != null ? scanObj.getScanTitle().trim() : ""));
            }
        }
    }

    /**
     * Differs from the Appconfig version in three ways: the extra is written to the Intent only
     * when there is no callback, the callback receives the extra directly, and a plain Intent
     * starts only when targetType is 0.
     */
    public static void jump(String router, String extra, String title, Context context) {
        if (context != null) {
            if (jumpItemRouter.size() == 0) {
                initRouter();
            }
            JumpItem jumpItem = jumpItemRouter.get(router);
            if (jumpItem != null) {
                if (jumpItem.isAuthFlag() && RoomsData.getInstance().hasNoAuth()) {
                    Intent intent = new Intent(context, FuncIntroActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return;
                }
                if (jumpItem.isAuthExpiredFlag() && RoomsData.getInstance().authExpired()) {
                    Intent intent = new Intent(context, RoomChangeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return;
                }
                // Only the title is written before the callback branch. A blank title leaves any
                // earlier title on the shared Intent.
                if (!StringUtils.isTrimEmpty(title)) {
                    if (jumpItem.getIntent() != null) {
                        jumpItem.getIntent().putExtra("title", title);
                    }
                }
                if (jumpItem.getCheckCallBack() != null) {
                    jumpItem.getCheckCallBack().onCheck(context, extra);
                } else {
                    if (!StringUtils.isTrimEmpty(extra)) {
                        if (jumpItem.getIntent() != null) {
                            jumpItem.getIntent().putExtra("key_jump_extra", extra);
                        }
                    }
                    // Entries with a non-zero targetType are never started as a plain Intent here.
                    if (jumpItem.getTargetType() == 0) {
                        context.startActivity(jumpItem.getIntent());
                    }
                }
            } else {
                DialogHelper.showCommonOneTip(context, "功能开发中，敬请期待", "关闭", null).show();
            }
        }
    }

    /**
     * 根据应用url打开应用
     * @param appconfig
     */
    public static void startAppItem(Appconfig appconfig) {
        // Returns with nothing done for a null config or an empty url. Type 1 opens a web page
        // only when url passes isHttpUrl, so type 1 with url "home_scan" does nothing, and types
        // other than 0 and 1 also do nothing.
        Application application = Utils.getApp();
        if (appconfig == null || TextUtils.isEmpty(appconfig.url)) {
            return;
        }

        if (StringUtil.isHttpUrl(appconfig.url) && appconfig.type == 1) {
            H5BrowerActivity.open(application, appconfig.url, appconfig.title);
        } else if (appconfig.type == 0) {
            Activity topActivity = ActivityUtils.getTopActivity();
            // home_scan is handled here directly when the top activity is a BaseActivity.
            // Otherwise it falls through to jump(String), whose callback receives that same top
            // activity.
            if (TextUtils.equals(appconfig.url, "home_scan") && topActivity instanceof BaseActivity) {
                ((BaseActivity) topActivity).startScan();
            } else {
                JumpManager.jump(appconfig.url);
            }
        }
    }

    /**
     * Runs in place of starting the stored Intent. context is the caller or the top activity, and
     * extra is the raw extra string, which may be null.
     */
    public interface CheckCallBack {
        void onCheck(Context context, String extra);
    }

    /**
     * 跳转支付
     * @param context
     * @param orderType
     * @param orderNo
     */
    public static void jumpToPay(Context context, int orderType, String orderNo) {
        // Always targets the release build of the payment mini program.
        jumpToPay(context, orderType, orderNo, 0);
    }

    /**
     * 跳转支付
     * @param context
     * @param orderType
     * @param orderNo
     * @param type 0：正式版，1：开发版，2：体验版
     */
    public static void jumpToPay(Context context, int orderType, String orderNo, int type) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_PAY_MINI_PROGRAM_ORIGINAL_ID"; // 填小程序原始id
        // The order values are joined in as they are, without URL encoding. For example, orderType
        // 2 and orderNo "A1" give "?_orderType=2&_orderNo=A1".
        req.path = "?_orderType="+orderType+"&_orderNo="+orderNo;////拉起小程序页面的可带参路径，不填默认拉起小程序首页
        // type 0 selects the release build, while 1 and 2 are passed straight through as the
        // development and trial types. Any other type leaves miniprogramType as the Req object set
        // it.
        switch (type) {
            case 0:
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                break;
            case 1:
                req.miniprogramType = 1;
                break;
            case 2:
                req.miniprogramType = 2;
                break;
        }

        // The request is only handed to the WeChat SDK. This method receives no result and does
        // not report one.
        api.sendReq(req);

    }

    @Data
    public static class JumpItem {
        /**
         * In jump(router, extra, title, context) an entry without a callback is started only when
         * this value is 0.
         */
        private int targetType = 0; //为0时直接启动intent
        private String router;
        private Intent intent;
        private boolean authFlag = false; //是否需要授权
        private boolean authExpiredFlag = false; //是否判断授权过期
        private CheckCallBack checkCallBack;

        /**
         * Auth flags, targetType and the callback keep their defaults until set after
         * construction, as initRouter does.
         */
        public JumpItem(String router, Intent intent) {
            this.router = router;
            this.intent = intent;
        }

        public JumpItem() {
        }
    }

    /**
     * Gson target for the mini_app extra. The field names must match the JSON keys exactly, or the
     * fields stay null.
     */
    @Data
    public static class MiniAppParam {
        private String originalUsername;
        private String path;
    }
}
