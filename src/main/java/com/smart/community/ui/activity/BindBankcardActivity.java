/*
 * First step of binding a bank card. It collects the holder name, card number, ID number and
 * bank-reserved phone, checks that each is filled in, and sends a bind application. On a zero
 * result code it opens BindBankcardInputSmscodeActivity with the application response, card number
 * and phone, and stays in the back stack. It closes when a BindBankCardEvent arrives, which the
 * code-entry screen posts after the bind succeeds.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.req.BindBankCardApplyRequest;
import com.smart.community.net.res.BindBankCardApplyResponse;
import com.smart.community.ui.event.BindBankCardEvent;
import com.smart.community.utils.CustomToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 功能描述：添加银行卡
 */
@ContentView(R.layout.activity_bind_bankcard)
public class BindBankcardActivity extends XUtilsBaseActivity {


    @ViewInject(R.id.acctname_et)
    private EditText acctname_et;
    @ViewInject(R.id.acctno_et)
    private EditText acctno_et;
    @ViewInject(R.id.idno_et)
    private EditText idno_et;
    @ViewInject(R.id.mobile_et)
    private EditText mobile_et;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加银行卡");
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
    }

    /**
     * Disabling the button and re-enabling it 200 ms later drops repeat taps in that window, so a
     * fast double tap sends one request.
     */
    @Event(R.id.next_btn)
    private void onClickEvent(View v) {
        v.setClickable(false);
        ThreadUtils.runOnUiThreadDelayed(() -> v.setClickable(true), 200);
        if (v.getId() == R.id.next_btn) {
            // The trimmed values are the ones that get sent.
            String acctname = acctname_et.getText().toString().trim();
            String acctno = acctno_et.getText().toString().trim();
            String idno = idno_et.getText().toString().trim();
            String mobile = mobile_et.getText().toString().trim();
            // Fields are checked in screen order. The first empty one gets a toast and the
            // keyboard, and no request is made.
            if (StringUtils.isTrimEmpty(acctname)) {
                CustomToastUtils.showShort("请输入持卡人姓名");
                KeyboardUtils.showSoftInput(acctname_et);
                return;
            }
            if (StringUtils.isTrimEmpty(acctno)) {
                CustomToastUtils.showShort("请输入卡号");
                KeyboardUtils.showSoftInput(acctno_et);
                return;
            }
            if (StringUtils.isTrimEmpty(idno)) {
                CustomToastUtils.showShort("请输入身份证号");
                KeyboardUtils.showSoftInput(idno_et);
                return;
            }
            // Upper-cases the ID number, so a trailing x becomes X, and writes it back so the
            // field shows exactly what is sent.
            idno = idno.toUpperCase();
            idno_et.setText(idno);
            if (StringUtils.isTrimEmpty(mobile)) {
                CustomToastUtils.showShort("请输入预留手机号");
                KeyboardUtils.showSoftInput(mobile_et);
                return;
            }

            // The progress dialog stays up until onResponse or onFailure dismisses it.
            commonProgressDialog.show();
            commonProgressDialog.setTitle("请求中...");
            BindBankCardApplyRequest request = new BindBankCardApplyRequest();
            request.setCardNo(acctno);
            request.setName(acctname);
            request.setPhone(mobile);
            request.setIdentityNo(idno);

            Call<AppRes<BindBankCardApplyResponse>> call = SmartCommunityRestClient.getClient()
                    .getSmartCommunityService().applybindbankcard(request);
            call.enqueue(new Callback<AppRes<BindBankCardApplyResponse>>() {
                @Override
                public void onResponse(Call<AppRes<BindBankCardApplyResponse>> call, Response<AppRes<BindBankCardApplyResponse>> response) {
                    commonProgressDialog.dismiss();
                    // An HTTP success still needs result code 0 to count; non-2xx responses show a
                    // server error.
                    if (response.isSuccessful()) {
                        AppRes<BindBankCardApplyResponse> appResBindBankCardApplyResponse = response.body();
                        if (appResBindBankCardApplyResponse.getCode() == 0) {
                            BindBankCardApplyResponse data = appResBindBankCardApplyResponse.getData();
                            LogUtils.d("返回结果：" + GsonUtils.toJson(data));
                            CustomToastUtils.showShort("业务处理成功");
                            Intent intent = new Intent();
                            intent.setClass(BindBankcardActivity.this, BindBankcardInputSmscodeActivity.class);
                            intent.putExtra("data", data);
                            // The card number and phone go to the next screen because the SMS
                            // confirmation request needs them again.
                            intent.putExtra("cardNo", request.getCardNo());
                            intent.putExtra("phone", request.getPhone());
                            ActivityUtils.startActivity(intent);
                        } else {
                            // Code 401 goes to login through checkTokenExpire() instead of showing
                            // the server message.
                            if (!checkTokenExpire(appResBindBankCardApplyResponse.getCode()))
                                CustomToastUtils.showShort("业务异常[" + appResBindBankCardApplyResponse.getMsg() + "]");
                        }
                    } else {
                        CustomToastUtils.showShort("服务器错误");
                    }
                }

                @Override
                public void onFailure(Call<AppRes<BindBankCardApplyResponse>> call, Throwable t) {
                    commonProgressDialog.dismiss();
                    CustomToastUtils.showShort("网络错误");
                }
            });


        }
    }

    /**
     * Closes this form on the main thread once the code-entry screen reports a completed bind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindBankCardEvent(BindBankCardEvent event) {
        finish();
    }
}
