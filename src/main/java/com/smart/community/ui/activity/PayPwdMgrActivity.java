/*
 * Shows the payment-password management screen, where each of three rows asks the server for a web
 * page address and, on success, opens that address in H5BrowerActivity under a matching title. The
 * click handler routes by view id to setPayPwd, resetPayPwd or updatePayPwd. All three follow one
 * pattern: show the shared progress dialog, enqueue a Retrofit call, dismiss the dialog in both
 * callbacks, then branch on HTTP success and the body's code. A nonzero code is first passed to
 * checkTokenExpire, and an error toast appears only when that returns false.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.utils.CustomToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The layout is inflated through the xUtils ContentView annotation, which is why onCreate never
 * calls setContentView.
 */
@ContentView(R.layout.activity_pay_pwd_mgr)
public class PayPwdMgrActivity extends XUtilsBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("支付管理");
        intiView();
    }

    private void intiView() {

    }

    /**
     * xUtils binds this method as the click listener for all three rows; the switch picks the
     * request by view id, and any other id does nothing.
     */
    @Event(value = {R.id.modify_pwd_rl, R.id.reset_pwd_rl, R.id.set_pwd_rl}, type = View.OnClickListener.class)
    private void onClickEvent(View view) {

        switch (view.getId()) {
            case R.id.set_pwd_rl:
                setPayPwd();
                break;
            case R.id.reset_pwd_rl:
                resetPayPwd();
                break;
            case R.id.modify_pwd_rl:
                updatePayPwd();
                break;
            default:
                break;
        }
    }

    private void setPayPwd() {
        // The dialog is shown before the call is enqueued and dismissed first in both onResponse
        // and onFailure, so it closes on every outcome of the request.
        commonProgressDialog.show();
        commonProgressDialog.setTitle("请求中...");
        SmartCommunityRestClient.getClient().getSmartCommunityService().setPayPwd().enqueue(new Callback<AppRes<String>>() {
            @Override
            public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                commonProgressDialog.dismiss();
                // There are three outcomes: an HTTP success with code 0 opens the returned
                // address, an HTTP success with another code goes through checkTokenExpire, and a
                // non-2xx status shows a server-error toast.
                if (response.isSuccessful()) {
                    AppRes<String> body = response.body();
                    // Code 0 means the server accepted the request, and data holds the page
                    // address passed to H5BrowerActivity.open together with the title and the
                    // flags true and false.
                    if (body.getCode() == 0) {
                        H5BrowerActivity.open(PayPwdMgrActivity.this, body.getData(), "设置支付密码", true, false);
                    } else if (!checkTokenExpire(body.getCode())) {
                        CustomToastUtils.showShort("业务异常[" + body.getMsg() + "]");
                    }
                } else {
                    CustomToastUtils.showShort("服务器错误");
                }
            }

            @Override
            public void onFailure(Call<AppRes<String>> call, Throwable t) {
                commonProgressDialog.dismiss();
                // Retrofit calls onFailure when no usable HTTP response exists, for example when
                // there is no connection, so the network-error toast is shown here.
                CustomToastUtils.showShort("网络错误");
            }
        });

    }

    /**
     * Same flow as setPayPwd; only the service method and the page title differ.
     */
    private void resetPayPwd() {
        commonProgressDialog.show();
        commonProgressDialog.setTitle("请求中...");
        SmartCommunityRestClient.getClient().getSmartCommunityService().resetPayPwd().enqueue(new Callback<AppRes<String>>() {
            @Override
            public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                commonProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    AppRes<String> body = response.body();
                    if (body.getCode() == 0) {
                        H5BrowerActivity.open(PayPwdMgrActivity.this, body.getData(), "重置支付密码", true, false);
                    } else if (!checkTokenExpire(body.getCode())) {
                        CustomToastUtils.showShort("业务异常[" + body.getMsg() + "]");
                    }
                } else {
                    CustomToastUtils.showShort("服务器错误");
                }
            }

            @Override
            public void onFailure(Call<AppRes<String>> call, Throwable t) {
                commonProgressDialog.dismiss();
                CustomToastUtils.showShort("网络错误");
            }
        });

    }

    /**
     * Same flow as setPayPwd; only the service method and the page title differ.
     */
    private void updatePayPwd() {
        commonProgressDialog.show();
        commonProgressDialog.setTitle("请求中...");
        SmartCommunityRestClient.getClient().getSmartCommunityService().updatePayPwd().enqueue(new Callback<AppRes<String>>() {
            @Override
            public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                commonProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    AppRes<String> body = response.body();
                    if (body.getCode() == 0) {
                        H5BrowerActivity.open(PayPwdMgrActivity.this, body.getData(), "修改支付密码", true, false);
                    } else if (!checkTokenExpire(body.getCode())) {
                        CustomToastUtils.showShort("业务异常[" + body.getMsg() + "]");
                    }
                } else {
                    CustomToastUtils.showShort("服务器错误");
                }
            }

            @Override
            public void onFailure(Call<AppRes<String>> call, Throwable t) {
                commonProgressDialog.dismiss();
                CustomToastUtils.showShort("网络错误");
            }
        });

    }


}
