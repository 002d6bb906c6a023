/*
 * Receives the WeChat Open SDK's callbacks when WeChat returns to the app, and routes each kind of
 * response. Message-share results become an event. Mini-program payment results are parsed from
 * extMsg, shown on screen and then handed to the payment result screen. Login authorization codes
 * are forwarded to a screen chosen by a stored auth type. onCreate and onNewIntent both pass the
 * incoming intent to the SDK, which calls onReq or onResp back on this activity. The resp* fields
 * and keyDownLock are shared by onResp, delayed UI tasks, the polling method and onKeyDown, so a
 * payment in progress blocks the back key until an outcome is reached or a timer releases it.
 */
package com.smart.community.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.smart.community.R;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.req.AppPayOkRequest;
import com.smart.community.ui.activity.BalanceActivity;
import com.smart.community.ui.activity.LoginActivity;
import com.smart.community.ui.activity.PayResultActivity;
import com.smart.community.ui.activity.UserInfoActivity;
import com.smart.community.ui.event.WXMsgResultEvent;
import com.smart.community.ui.event.WXPayResultEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing IWXAPIEventHandler lets api.handleIntent dispatch WeChat's requests and responses
 * straight to this activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent depends on onCreate having run
     * first.
     */
    private IWXAPI api;


    private TextView resultTv = null;
    private ProgressBar pb = null;

    /**
     * 微信返回信息
     */
    private int respOrderType = -1;
    /**
     * Together with respOrderType, -1 or null means the value has not been received. onResp resets
     * all three for each mini-program callback and needs all three set before it treats the result
     * as complete.
     */
    private String respOrderNo = null;
    /**
     * onResp treats only 1 as a successful payment; any other parsed value leads to the failure
     * screen.
     */
    private int respPayStatus = -1;

    /**
     * 同步微信支付结果次数
     */
    private volatile int syncPayStatusCnt = 0;
    private static final int SYNC_PAY_STATUS_CNT_MAX = 10;
    /**
     * Volatile because it is written from delayed tasks and network callbacks and read in
     * onKeyDown. While it is true, the back and home keys are swallowed.
     */
    private volatile boolean keyDownLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_wxpay_result);

        resultTv = (TextView)findViewById(R.id.wx_result_tv);
        pb = (ProgressBar)findViewById(R.id.wxpay_pb);

        // Pending text with a visible progress bar stays on screen until a response branch
        // replaces it.
        resultTv.setText("\u7ed3\u679c\u786e\u8ba4\u4e2d");
        pb.setVisibility(View.VISIBLE);

        // The same app id goes to createWXAPI and registerApp before the intent is handed to the
        // SDK.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER",false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        try {
            // handleIntent returns false when the intent carries nothing the SDK recognises; the
            // activity then closes because there is no result to show.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat to the app are not acted on; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Guards the field reads below, which would throw on a null response.
        if (resp == null) {
            Log.d(TAG, "------------onResp null");
            finish();
            return;
        }
        LogUtils.d("\u5fae\u4fe1\u8fd4\u56de\u4fe1\u606f\uff1a" + resp.getType() + " " + resp.errCode + " " + resp.errStr + " " + resp.transaction + " " + resp.openId);
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                // The event carries a fixed 1 whatever resp.errCode is, so listeners learn only
                // that WeChat returned.
                EventBus.getDefault().post(new WXMsgResultEvent(1));
                finish();
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                // The cast holds because the SDK pairs COMMAND_LAUNCH_WX_MINIPROGRAM with
                // WXLaunchMiniProgram.Resp.
                String extMsg = ((WXLaunchMiniProgram.Resp)resp).extMsg;
                LogUtils.d("\u6536\u5230\u5fae\u4fe1\u8df3\u8f6c\u8fd4\u56de\u6570\u636e\uff1a" + resp.getType() + " " + extMsg);
                // Clearing leftovers matters because onNewIntent can deliver a second callback to
                // the same instance, and stale values would pass the completeness check.
                respOrderType = -1;
                respOrderNo = null;
                respPayStatus = -1;
                syncPayStatusCnt = 0;
                //锁定按键，15秒后解除
                keyDownLock = true;
                // Fallback release of the back key after 15 seconds, for paths below that never
                // clear the lock.
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    if (keyDownLock) keyDownLock = false;
                }, 15 * 1000);
                //解析小程序返回的数据
                try {
                    // extMsg is read as key=value pairs joined by '&'. For example,
                    // "_orderType=2&_orderNo=A1&state=1" yields respOrderType 2, respOrderNo "A1"
                    // and respPayStatus 1. Pairs without '=' are skipped, and "k=" splits to one
                    // element and is also skipped. For "k=a=b" the value is "a". Keys are trimmed
                    // but values are not, and unknown keys are ignored.
                    if (!StringUtils.isTrimEmpty(extMsg)) {
                        String[] _split = extMsg.split("&");
                        if (_split != null && _split.length > 0) {
                            for (String _s : _split) {
                                if (_s.indexOf('=') > -1) {
                                    String[] _sArr = _s.split("=");
                                    if (_sArr != null && _sArr.length >= 2) {
                                        String _key = _sArr[0].trim();
                                        String _value = _sArr[1];
                                        if (!StringUtils.isTrimEmpty(_key)) {
                                            switch (_key) {
                                                case "_orderType":
                                                    // A non-numeric value throws NumberFormatException,
                                                    // which ends the whole loop. Later pairs keep their
                                                    // defaults, so the completeness check below fails.
                                                    respOrderType = Integer.parseInt(_value);
                                                    break;
                                                case "_orderNo":
                                                    respOrderNo = _value;
                                                    break;
                                                case "state":
                                                    respPayStatus = Integer.parseInt(_value);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch(NumberFormatException e) {
                    e.printStackTrace();
                }
                // If any of the three values is missing, failure text is shown, and three seconds
                // later the key lock is released and the activity closes.
                if (respOrderType == -1 || StringUtils.isTrimEmpty(respOrderNo) || respPayStatus == -1) {
                    //参数不完整
                    ThreadUtils.runOnUiThread(() -> {
                        resultTv.setText("\u83b7\u53d6\u652f\u4ed8\u7ed3\u679c\u5931\u8d25");
                        pb.setVisibility(View.INVISIBLE);
                    });
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        keyDownLock = false;
                        finish();
                    }, 3 * 1000);
                } else {
                    //参数完整
                    if (resp.errCode == 0) {
                        if (respPayStatus == 1) {
                            resultTv.setText("\u652f\u4ed8\u6210\u529f");
                            pb.setVisibility(View.INVISIBLE);
                            // Posted before navigating, so listeners receive the parsed order
                            // type, number and status even though this activity is about to
                            // finish.
                            EventBus.getDefault().post(new WXPayResultEvent(respOrderType, respOrderNo, respPayStatus));
                            keyDownLock = false;
                            // The 300 ms delay keeps the success text visible briefly. The "data"
                            // extra is always true here because respPayStatus is 1 in this branch.
                            ThreadUtils.runOnUiThreadDelayed(() -> {
                                Intent intent = new Intent(WXEntryActivity.this, PayResultActivity.class);
                                intent.putExtra("orderType", respOrderType);
                                intent.putExtra("data", respPayStatus == 1 ? true : false);
                                startActivity(intent);
                                finish();
                            }, 300);
                        } else {
                            resultTv.setText("\u652f\u4ed8\u5931\u8d25");
                            pb.setVisibility(View.INVISIBLE);
                            EventBus.getDefault().post(new WXPayResultEvent(respOrderType, respOrderNo, respPayStatus));
                            // The failure path opens the result screen at once, with data set to
                            // false.
                            Intent intent = new Intent(WXEntryActivity.this, PayResultActivity.class);
                            intent.putExtra("orderType", respOrderType);
                            intent.putExtra("data", false);
                            startActivity(intent);
                            keyDownLock = false;
                            finish();
                        }
                    }
                }
                break;
            case ConstantsAPI.COMMAND_SENDAUTH:
                switch (resp.errCode) {
                    // A cancel or a refusal just closes the activity without forwarding anything.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        Log.d(TAG, "------------\u53d1\u9001\u53d6\u6d88");
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        Log.d(TAG, "" + "------------\u53d1\u9001\u88ab\u62d2\u7edd");
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        // The instanceof check guards the cast. If it fails, the code is not
                        // forwarded and only finish() runs.
                        if (resp instanceof SendAuth.Resp) {
                            String code = ((SendAuth.Resp) resp).code;
                            Log.d(TAG, "------------" + code);
                            //根据授权类型跳转
                            int wxAuthType = SPUtils.getInstance().getInt("SP_KEY_WX_AUTH_TYPE", 0);
                            Intent intent = null;
                            switch(wxAuthType) {
                                case 1:
                                    intent = new Intent(this, LoginActivity.class);
                                    break;
                                case 2:
                                    intent = new Intent(this, UserInfoActivity.class);
                                    break;
                                case 3:
                                    intent = new Intent(this, BalanceActivity.class);
                                    break;
                            }
                            if (intent != null) {
                                // With CLEAR_TOP and SINGLE_TOP, an existing instance of the
                                // target already in the task is brought forward and gets the code
                                // through onNewIntent, rather than a second copy being stacked.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("wx_code", code);
                                startActivity(intent);
                            }
                        }
                        finish();
                        break;
                    default:
                        Log.d(TAG, "" + "------------\u53d1\u9001\u8fd4\u56de");
                        finish();
                        break;
                }
                break;
            // Other response types are ignored, and the activity stays open.
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; the SDK then dispatches it
        // to onResp again.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * 同步支付状态并显示
     */
    @Deprecated
    private void syncRealPayStatusForSuccess(int orderNoType, String orderNo) {
        // Asks the server to confirm the order with state 1 and reads back the real status.
        // Pending answers make it reschedule itself, and each outcome ends in an event, a result
        // screen or a delayed finish.
        AppPayOkRequest request = new AppPayOkRequest();
        request.setOrderNoType(orderNoType);
        request.setOrderNo(orderNo);
        request.setState(1);
        SmartCommunityRestClient.getClient().getSmartCommunityService().payOk(request)
                .enqueue(new Callback<AppRes<Integer>>() {
            @Override
            public void onResponse(Call<AppRes<Integer>> call, Response<AppRes<Integer>> response) {
                // A non-2xx HTTP status goes to the else branch below, which treats the order as
                // failed.
                if (response.isSuccessful()) {
                    AppRes<Integer> res = response.body();
                    if (res.getCode() == 0) {
                        // 1, -1 and -2 are final states, and 0 means still pending; any other
                        // value updates neither the screen nor the flow.
                        int respPayStatus = res.getData().intValue();
                        // Counts each answer the server accepts. Starting from 0, the tenth
                        // pending answer brings it to 10, which triggers the timeout path below,
                        // so pending polling stops after ten queries.
                        syncPayStatusCnt ++;
                        //显示结果
                        ThreadUtils.runOnUiThread(() -> {
                            switch(respPayStatus) {
                                case 1:
                                    resultTv.setText("\u652f\u4ed8\u6210\u529f");
                                    pb.setVisibility(View.INVISIBLE);
                                    break;
                                case 0:
                                    // The literal 10 matches the value of SYNC_PAY_STATUS_CNT_MAX.
                                    if (syncPayStatusCnt < 10) {
                                        resultTv.setText("\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d.....");
                                        pb.setVisibility(View.VISIBLE);
                                    } else {
                                        resultTv.setText("\u83b7\u53d6\u652f\u4ed8\u7ed3\u679c\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u67e5\u770b\u8ba2\u5355\u72b6\u6001\uff0c\u8bf7\u52ff\u534a\u5c0f\u65f6\u5185\u518d\u6b21\u652f\u4ed8\u8be5\u8ba2\u5355");
                                        pb.setVisibility(View.INVISIBLE);
                                    }
                                    break;
                                case -1:
                                    resultTv.setText("\u652f\u4ed8\u5931\u8d25");
                                    pb.setVisibility(View.INVISIBLE);
                                    break;
                                case -2:
                                    resultTv.setText("\u53d6\u6d88\u4e86\u652f\u4ed8");
                                    pb.setVisibility(View.INVISIBLE);
                                    break;
                            }
                        });
                        //普通提示支付结果
                        if (respPayStatus == 1 || respPayStatus == -1 || respPayStatus == -2) {
                            //发送结果给其它界面
                            EventBus.getDefault().post(new WXPayResultEvent(orderNoType, orderNo, respPayStatus));
                            keyDownLock = false;
                            ThreadUtils.runOnUiThreadDelayed(() -> {
                                Intent intent = new Intent(WXEntryActivity.this, PayResultActivity.class);
                                intent.putExtra("orderType", orderNoType);
                                intent.putExtra("data", respPayStatus == 1 ? true : false);
                                startActivity(intent);
                                finish();
                            }, 300);
                        } else if (respPayStatus == 0) {
                            //未支付，查询是否超时，防止无限接口调用
                            if (syncPayStatusCnt >= 10) {
                                // On timeout, listeners receive -1 even though the server still
                                // reported 0.
                                EventBus.getDefault().post(new WXPayResultEvent(orderNoType, orderNo, -1));
                                keyDownLock = false;
                                ThreadUtils.runOnUiThreadDelayed(() -> {
                                    finish();
                                }, 3000);
                            } else {
                                // Polls again one second later, using the order fields kept on the
                                // activity.
                                ThreadUtils.runOnUiThreadDelayed(() -> {
                                    syncRealPayStatusForSuccess(respOrderType, respOrderNo);
                                }, 1000);
                            }
                        }
                    } else {
                        //防止session过期
                        if (!HeliUtils.checkTokenExpire(res.getCode())) {
                            CustomToastUtils.showShort(res.getMsg());
                        }
                    }
                } else {
                    //显示请求失败
                    ThreadUtils.runOnUiThread(() -> {
                        // A failed HTTP status shows error text, posts -1 so listeners treat the
                        // order as failed, and closes the activity after three seconds.
                        resultTv.setText("\u670d\u52a1\u5668\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u67e5\u770b\u8ba2\u5355\u72b6\u6001\uff0c\u8bf7\u52ff\u534a\u5c0f\u65f6\u5185\u518d\u6b21\u652f\u4ed8\u8be5\u8ba2\u5355");
                        pb.setVisibility(View.INVISIBLE);
                    });
                    //延迟3秒结束
                    EventBus.getDefault().post(new WXPayResultEvent(orderNoType, orderNo, -1));
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        finish();
                    }, 3 * 1000);
                }
            }

            @Override
            public void onFailure(Call<AppRes<Integer>> call, Throwable t) {
                //显示请求超时
                ThreadUtils.runOnUiThread(() -> {
                    // A network failure or timeout is handled like an HTTP error: error text, a -1
                    // event and a delayed finish.
                    resultTv.setText("\u83b7\u53d6\u652f\u4ed8\u7ed3\u679c\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u67e5\u770b\u8ba2\u5355\u72b6\u6001\uff0c\u8bf7\u52ff\u534a\u5c0f\u65f6\u5185\u518d\u6b21\u652f\u4ed8\u8be5\u8ba2\u5355");
                    pb.setVisibility(View.INVISIBLE);
                });
                //延迟3秒结束
                EventBus.getDefault().post(new WXPayResultEvent(orderNoType, orderNo, -1));
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    finish();
                }, 3 * 1000);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key while a payment result is pending, so the default back
        // handling does not close the activity; other keys and the unlocked state go to the
        // default handler.
        if (keyDownLock && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
