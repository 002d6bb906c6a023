/*
 * Second step of binding a bank card. It takes the SMS code the user received and sends it with
 * the application's trace number and the card number and phone passed from BindBankcardActivity.
 * On a zero result code it posts BindBankCardEvent, which closes the first screen, and then
 * finishes itself, so both screens leave the stack together.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.req.BindBankCardRequest;
import com.smart.community.net.res.BindBankCardApplyResponse;
import com.smart.community.ui.event.BindBankCardEvent;
import com.smart.community.utils.CustomToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 功能描述：绑定银行卡（输入短信验证码）
 */
@ContentView(R.layout.activity_bind_bankcard_inputsmscode)
public class BindBankcardInputSmscodeActivity extends XUtilsBaseActivity {


    @ViewInject(R.id.smscode_et)
    private EditText smscode_et;

    /**
     * Values from the launching intent; initData() fills them in during onCreate, before any click
     * can use them.
     */
    private BindBankCardApplyResponse data = null;
    private String cardNo = null;
    private String phone = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("绑定银行卡");
        initView();
        initData();
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
    }

    /**
     * 初始化数据
     */
    private void initData() {
        data = (BindBankCardApplyResponse) getIntent().getSerializableExtra("data");
        cardNo = getIntent().getStringExtra("cardNo");
        phone = getIntent().getStringExtra("phone");
        // Without the application response or a card number there is nothing to confirm, so the
        // screen closes at once. The phone is not checked.
        if (data == null || StringUtils.isTrimEmpty(cardNo)) {
            CustomToastUtils.showShort("参数错误");
            finish();
            return;
        }

    }

    @Event(R.id.save_btn)
    private void onClickEvent(View v) {
        // The same 200 ms tap guard as on the first screen.
        v.setClickable(false);
        ThreadUtils.runOnUiThreadDelayed(() -> v.setClickable(true), 200);
        if (v.getId() == R.id.save_btn) {
            String smscode = smscode_et.getText().toString();
            commonProgressDialog.show();
            commonProgressDialog.setTitle("请求中...");
            BindBankCardRequest request = new BindBankCardRequest();
            // The trace number from the application response ties this confirmation to that
            // application.
            request.setTranceNum(data.getTranceNum());
            // The bank-reserved phone entered with the card on the previous screen.
            request.setPhone(phone);
            request.setVerificationCode(smscode);
            request.setCardNo(cardNo);

            Call<AppRes> call = SmartCommunityRestClient.getClient().getSmartCommunityService().bindbankcard(request);
            call.enqueue(new Callback<AppRes>() {
                @Override
                public void onResponse(Call<AppRes> call, Response<AppRes> response) {
                    // Every outcome dismisses the progress dialog first.
                    commonProgressDialog.dismiss();
                    if (response.isSuccessful()) {
                        AppRes appRes = response.body();
                        // Code 0 means the card is bound: the event closes BindBankcardActivity
                        // and finish() closes this screen. Code 401 goes to login; any other code
                        // shows the server message.
                        if (appRes.getCode() == 0) {
                            CustomToastUtils.showShort("添加成功");
                            EventBus.getDefault().post(new BindBankCardEvent());
                            finish();
                        } else {
                            if (!checkTokenExpire(appRes.getCode()))
                                CustomToastUtils.showShort("业务错误：" + appRes.getMsg());
                        }
                    } else {
                        // Non-2xx responses and network failures leave this screen open, so the
                        // user can send the code again.
                        CustomToastUtils.showShort("服务器错误，请稍后重试");
                    }
                }

                @Override
                public void onFailure(Call<AppRes> call, Throwable t) {
                    commonProgressDialog.dismiss();
                    CustomToastUtils.showShort("网络错误");
                }
            });
        }
    }

}
