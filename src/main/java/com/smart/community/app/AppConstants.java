/*
 * Holds integer codes: twelve request codes numbered 1001 to 1012 and two result codes, 2000 and
 * 2001, so no request code equals a result code. Each value must stay unique within its group for
 * callers to tell the cases apart.
 */
package com.smart.community.app;

public class AppConstants {

    // 进入购物车窗口
    public final static int REQUEST_CODE_SHOPPING_CAR = 1001;
    // 进入确认订单窗口
    public final static int REQUEST_CODE_CONFIRM_ORDER = 1002;
    // 进入支付结果窗口
    public final static int REQUEST_CODE_PAY_RESULT = 1003;
    // 进入设置支付密码窗口
    public final static int REQUEST_CODE_SET_PAY_PWD = 1004;
    // 进入订单详情
    public final static int REQUEST_CODE_ORDER_DETAIL = 1005;
    // 进入新增地址管理
    public final static int REQUEST_CODE_ADD_ADDRESS = 1006;
    // 进入修改地址管理
    public final static int REQUEST_CODE_MODIFY_ADDRESS = 1007;
    // 邻里论坛发表邻里故事
    public final static int REQUEST_CODE_NEIGHBOAR_TOPICP_UBLISH = 1008;
    // 图片预览
    public final static int REQUEST_CODE_PHOTO_PREVIEW = 1009;
    // 图片选择
    public final static int REQUEST_CODE_PHOTO_CHOOSE = 1010;
    // 添加通行证
    public final static int REQUEST_CODE_ADD_PASS = 1011;
    // 邻居帖子详情
    public final static int REQUEST_CODE_NEIGHBOAR_TOPIC_DETAIL = 1012;
    // 数据携带
    public final static int RESULT_CODE_DATA_OK = 2001;
    // 成功
    public final static int RESULT_CODE_OK = 2000;
}
