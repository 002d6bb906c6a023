/*
 * Holds shared compile-time values: storage and paging settings, string keys, numeric type and
 * status codes, broadcast action strings, two BLE UUIDs and an emoji string. Most are plain
 * literals; LOG_DIR is built from APPS_ROOT_DIR with the platform file separator, and the two
 * UUIDs are parsed once when the class loads. Several groups reuse the same numbers, for example 1
 * for TYPE_OWNER, TYPE_PERSONAL and TYPE_RENT, so a code only has meaning together with the group
 * it belongs to.
 */
package com.smart.community.app;

import java.io.File;
import java.util.UUID;

public class Constants {
    //默认数据库
    public static final int DB_LEVEL = 1;
    /**
     * Base directory name; LOG_DIR appends a log subfolder to it, so renaming this also moves the
     * log path.
     */
    public static final String APPS_ROOT_DIR = "smartCommunity";
    //默认分页每页20条
    public static final int PAGE_SIZE = 20;
    /**
     * Same count as PAGE_SIZE but as a string; the two are separate literals, so changing one
     * leaves the other at 20.
     */
    public static final String PAGE_COUNT = "20";
    /**
     * String page size for refreshes, ten items, half of PAGE_COUNT.
     */
    public static final String PAGE_REFRESH_COUNT = "10";
    /**
     * Built with File.separator, so on Android it resolves to smartCommunity/log; it is a relative
     * path with no leading separator.
     */
    public static final String LOG_DIR = APPS_ROOT_DIR + File.separator + "log";
    public static final int MAX_PAGE_SIZE = 500;
    public static final String KEY_ID = "key_id";
    public static final String SP_KEY_FIRST_START = "first_start";
    public static final String DB_NAME = "main.db";
    public static final String DEFAULT_URL_BASE = "https://api.community-service.example";
    public static final String LOGIN_INFO = "login_info";
    //===============================================address
    public static final String KEY_ACCESS = "key_access";
    public static final String KEY_AREAT_ALL = "key_area_all";
    public static final String KEY_OTHER = "key_other";
    public static final String KEY_CITY_EXIST = "key_city_exist";
    public static final String KEY_CITY_ALL = "key_city_all";
    public static final String KEY_AD = "key_ad";
    public static final String KEY_AREA_EXIST = "key_area_exist";
    public static final String KEY_LOGIN = "key_login";
    public static final String KEY_ALLEY = "key_alley";
    public static final String KEY_ROOM = "key_room";
    public static final String KEY_BUILDING = "key_building";
    public static final String KEY_ESTATE_ALL = "key_estate_all";
    public static final String KEY_ESTATE = "key_estate";
    public static final String KEY_OTHER_HOUSE= "key_other_house";
    public static final String KEY_MESSAGE= "key_message";
    public static final String KEY_RENT = "key_rent";
    public static final String ROOMS_INFO = "rooms_info";
    public static final String KEY_PROVINCE_EXIST = "key_province_exist";
    public static final String KEY_PROVINCE = "key_province";
    public static final String KEY_TOKEN_EXPIRE = "key_token_expire";
    /**
     * The value is just title, without the key_ prefix the neighbouring keys use.
     */
    public static final String KEY_JUMP_TITLE = "title";
    public static final String KEY_JUMP_EXTRA = "key_jump_extra";
    // 跳转tab key
    public static final String KEY_TAB = "key_tab";
    //房屋信息
    public static final String HOUSE_INFO="house_info";
    //用户信息
    public static final String USER_INFO="user_info";
    //公共空间
    public static final int TYPE_PUBLIC=0;
    //业主房屋
    public static final int TYPE_OWNER=1;
    //住户房屋
    public static final int TYPE_NEW=2;
    /**
     * TYPE_RENDER is 4, so the house-type values run 0, 1, 2 and 4, with 3 not used in this group.
     */
    public static final int TYPE_RENDER=4;
    /**
     * These values reuse 1 and 2 from the house types above, so a bare number cannot say which
     * group it belongs to.
     */
    public static final int TYPE_PERSONAL=1;
    public static final int TYPE_FAMILY=2;
    //购买
    public static final int TYPE_SELL=0;
    //租赁
    public static final int TYPE_RENT=1;
    //家庭成员申请状态 0待审核 1已通过 2已拒绝
    public static final int APPLY_STATUS_PENDING=0;
    public static final int APPLY_STATUS_PASS=1;
    public static final int APPLY_STATUS_REFUSE=2;
    /**
     * The stored string equals the constant name in upper case, unlike the lower-case keys above.
     */
    public static final String APP_CONFIG_0 = "APP_CONFIG_0";
    public static final String KEY_DEVICE = "key_device";
    //消息公告板（邻里：1 活动：2）
    public static final int BOARDSIGN_NEIGHBOAR = 1;
    public static final int BOARDSIGN_ACTIVITY = 2;
    /**
     * Repair codes follow progress in numeric order: 0 pending, 1 repairing, 2 repaired.
     */
    public static final int TYPE_REPAIRING = 1;
    public static final int TYPE_REPAIRED = 2;
    public static final int TYPE_PENDING_REPAIR = 0;
    //Token过期专用
    public static final int TOKEN_EXPIRE_CODE_MALL=6200401;
    /**
     * Alongside the general code 401 there is a separate, longer code for the mall, so a check
     * against only one of them misses the other case.
     */
    public static final int TOKEN_EXPIRE_CODE=401;
    public static final String EXPRESS_ZXPS="自行配送";
    public static final String KEY_PUSH_DEVICEINFO="key_push_deviceinfo";
    public static final  String KEY_PUSH_DEVICEINFO_PD="data";
    //==============================broadcast================================
    //====基本数据广播
    @Deprecated
    public static final String BROADCAST_UPDATE_USERINFO="com.action.update.userinfo";
    /**
     * Action strings come in pairs, a base action and a variant that appends .pd to it, once for
     * video and once for hangup.
     */
    public static final String BROADCAST_VIDEO_NEW="com.action.video";
    public static final String BROADCAST_VIDEO_PD ="com.action.video.pd";
    public static final String BROADCAST_HANGUP="com.action.hangup";
    public static final String BROADCAST_HANGUP_PD ="com.action.hangup.pd";

    //==============================微信相关========================
    public static final String WX_CODE="wx_code";
    public static final String WX_APP_ID="YOUR_WX_APP_ID";
    public static final String WX_WXA_ORGIN_ID="YOUR_WX_ORIGIN_ID";
    public static final String WX_INFO="wx_info";
    //===========================================购物模块==================
    //订单类型 单商品
    public static final int ORDERNO_TYPE_SINGLE=1;
    //多商品
    public static final int ORDERNO_TYPE_COMB=2;
    /**
     * Five spec names in index order, so index i holds goodsSpec followed by i + 1; index 0 is
     * goodsSpec1 and index 4 is goodsSpec5.
     */
    public static final String[] GOODS_SPEC={"goodsSpec1","goodsSpec2","goodsSpec3","goodsSpec4","goodsSpec5"};

    /**
     * Both phone constants hold the same digit string as separate literals, so changing one does
     * not change the other.
     */
    public static final String SHOP_LOCATED_PHONE="012345678900";
    public static final String FEEDBACK_PHONE="012345678900";

    // ble服务uuid
    public static final UUID BLE_SERVICE_UUID = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    // ble写特征uuid
    public static final UUID BLE_WRITE_NOTIFY_UUID = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    //=====================================emji================================
    public static final String EMOJI_CHAR="\uD83D\uDE00\uD83D\uDE01\uD83D\uDE02\uD83D\uDE05\uD83D\uDE0E\uD83D\uDE0D\uD83D\uDE18\uD83D\uDE07\uD83D\uDE10\uD83D\uDE08\uD83D\uDE0F\uD83D\uDE23\uD83D"+
                                          "\uDE25\uD83D\uDE34\uD83D\uDE0C\uD83D\uDE1C\uD83D\uDE32\uD83D\uDE37\uD83D\uDE16\uD83D\uDE1E\uD83D\uDE24\uD83D\uDE2D\uD83D\uDE26\uD83D\uDE28"+
                                          "\uD83D\uDE2C\uD83D\uDE31\uD83D\uDE35\uD83D\uDE21\uD83D\uDE20\uD83D\uDE45\uD83D\uDE46\uD83D\uDE4B\uD83D\uDC83\uD83D\uDC6B\uD83D\uDCAA"+
                                          "\uD83D\uDC4C\uD83D\uDC4D\uD83D\uDC4E\u270C\uD83D\uDC44\uD83C\uDF93\uD83D\uDC84\uD83D\uDC57\uD83D\uDC58\uD83D\uDC59\uD83D\uDCF1"+
                                          "\u260E\uD83D\uDCDE\uD83D\uDE48\uD83C\uDF38\uD83C\uDF66\uD83C\uDF4D\uD83C\uDF4E\uD83C\uDFC6\u26BD\u26BE\uD83C\uDFC0\uD83C\uDFC8"+
                                          "\uD83C\uDFBE\uD83C\uDFB1\uD83C\uDFE0\uD83D\uDE84\uD83D\uDE83\u2708\uD83D\uDEB2\uD83D\uDC8C\uD83D\uDC8E\uD83D\uDCBB\uD83D\uDD0D"+
                                          "\u23F0\uD83C\uDF88\uD83D\uDCAF\u2660\u2665\u2666\u2663\uD83C\uDC04\uD83D\uDC01\uD83D\uDC02\uD83D\uDC05\uD83D\uDC07\uD83D\uDC09"+
                                          "\uD83D\uDC0D\uD83D\uDC0E\uD83D\uDC10\uD83D\uDC12\uD83D\uDC13\uD83D\uDC15\uD83D\uDC16\u2648\u2649\u264A\u264B\u264C\u264D\u264E"+
                                          "\u264F\u2650\u2651\u2652\u2653\u26CE\uD83D\uDD58\uD83D\uDC94\uD83D\uDC98\uD83C\uDF40\u2197\u2198\u2199\uD83D\uDCC8\uD83D\uDCCA\uD83D\uDCCB\uD83D\uDCCF";
    public static final String AD_REPORT = "ad_report";
    //=================================进程暴力杀灭===========================
    public static final String  EXITACTION = "action.exit";

    //=================================智能门锁蓝牙===========================
    public static final String  KEY_BLUETOOTH_DEVICES = "key_bluetooth_devices";
    public static final String KEY_LOCATION = "key_location";
    public static final String KEY_CAMERA_TYPE="key_camera_type";
    public static final String KEY_CONNECT_INFO = "key_connect_info";


    /**
     * These three keys store their own upper-case constant name as the string, like APP_CONFIG_0.
     */
    public static final String SP_KEY_AGREEMENT_DIALOG_SHOW = "SP_KEY_AGREEMENT_DIALOG_SHOW";
    public static final String SP_KEY_WX_AUTH_TYPE = "SP_KEY_WX_AUTH_TYPE";
    public static final String SP_AGREE_STATE = "SP_AGREE_STATE";
}
