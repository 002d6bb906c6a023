/*
 * Shows the wallet balance and runs a two-step withdrawal to a chosen bank card. initData fetches
 * the total and frozen amounts into allAmount and freezenAmount; the cash-out handler checks the
 * typed amount against total minus frozen, pay sends a withdraw request, and an SMS code dialog
 * then passes the entered code to confirmQpay, which confirms the payment and reloads the balance.
 * A card must first be picked through the bank card dialog opened from card_bind_tv, which fills
 * selectedBankCard. onResume also binds a WeChat code found in the intent's "wx_code" extra
 * through the user repository.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.CommonTask;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.UserRepository;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.itf.PayInfoItf;
import com.smart.community.net.req.PayByBackSMSRequest;
import com.smart.community.net.req.WithdrawRequest;
import com.smart.community.net.res.BalanceResponse;
import com.smart.community.net.res.BankCardEntity;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.WithdrawResponse;
import com.smart.community.ui.dialog.BankCardChooseDialogHelper;
import com.smart.community.ui.dialog.PayInputSmsCodeDialogHelper;
import com.smart.community.ui.entity.ScanPayTypeUiBean;
import com.smart.community.ui.event.UserInfoUpdateEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.MoneyTextWatcher;
import com.smart.community.utils.StringUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_wallet)
public class BalanceActivity extends XUtilsBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.account_num)
    private TextView account;
    /**
     * Total balance from the last successful query, or null until initData succeeds; it is in the
     * same unit as the typed amount multiplied by 100.
     */
    private Long allAmount;
    /**
     * Frozen part of the balance, in the same unit; may be null, and cash-out subtracts it from
     * allAmount when present.
     */
    private Long freezenAmount;

    @ViewInject(R.id.cash_out_all)
    private TextView cashoutAll;

    @ViewInject(R.id.cash_num)
    private EditText cashoutNum;

    @ViewInject(R.id.call_ll)
    private LinearLayout call_ll;

    @ViewInject(R.id.card_bind_tv)
    private TextView card_bind_tv;

    @ViewInject(R.id.freezen_num)
    private TextView freezen_num;

    private IWXAPI api;

    private UserRepository userRepository;
    private BankCardChooseDialogHelper paymentDialogHelper = null;
    private PayInputSmsCodeDialogHelper quickPayInputSmsCodeDialogHelper = null;
    /**
     * Card picked in the bank card dialog; stays null until the user picks one, and cash-out is
     * refused while it is null.
     */
    private ScanPayTypeUiBean selectedBankCard;
    /**
     * Last WeChat code sent for binding, kept so that later onResume calls with the same extra do
     * not bind again.
     */
    private String wxCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("钱包余额");

        intiView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the card chooser is still open as the screen comes back, its list is reloaded so
        // that cards changed elsewhere, for example through the card management screen, appear.
        if (paymentDialogHelper != null && paymentDialogHelper.isShow()){
            paymentDialogHelper.reloadBankCardList();
        }
        String  wxCodeTemp=getIntent().getStringExtra("wx_code");

        // Binds only when the extra is non-blank and differs from the code already handled, so
        // each code is sent once even though onResume runs many times.
        if(!StringUtils.isTrimEmpty(wxCodeTemp) && !StringUtils.equals(wxCodeTemp,wxCode)){
            wxCode=wxCodeTemp;
            if(!TextUtils.isEmpty(wxCode)){
                commonProgressDialog.show();
                userRepository.wxBind(wxCode,wxBindCallback);
            }
        }

    }

    /**
     * Handles the bind result: code 0 closes the progress dialog with a success message and
     * requests fresh user info, and any other code or a failure dismisses the dialog and shows the
     * error.
     */
    ResponseCallback<CommonRes> wxBindCallback = new ResponseCallback<CommonRes>() {
        @Override
        public void onSuccess(CommonRes res) {
                if (res.code == 0) {
                    commonProgressDialog.finish("绑定成功");
                    CommonTask.requestUserInfo();
                } else {
                    if (commonProgressDialog != null) commonProgressDialog.dismiss();
                    showFailMsg(res.code, res.msg, "绑定失败");
                }
        }


        @Override
        public void onFail(CommonRes res) {
            if (commonProgressDialog != null) commonProgressDialog.dismiss();
            showFailMsg("", "绑定失败");
        }
    };

    private void intiView(){
        findViewById(R.id.cash_detail).setOnClickListener(this);
        findViewById(R.id.button_cash_out).setOnClickListener(this);
        cashoutAll.setOnClickListener(this);
        call_ll.setOnClickListener(this);
        card_bind_tv.setOnClickListener(this);
        findViewById(R.id.card_mgr_btn).setOnClickListener(this);
        cashoutNum.addTextChangedListener(new MoneyTextWatcher(cashoutNum));

        userRepository = new UserRepository();

        // Header button that opens payment password management.
        setHeaderRightListener("支付管理", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(PayPwdMgrActivity.class);
            }
        });
    }

    /**
     * Queries the balance asynchronously through Retrofit; on code 0 it stores both amounts and
     * updates the total and frozen views, so the cash-out checks see the new values only after
     * this returns.
     */
    private void initData() {
        SmartCommunityRestClient
            .getClient()
            .getSmartCommunityService()
            .queryBalance()
            .enqueue(new Callback<AppRes<BalanceResponse>>() {
                @Override
                public void onResponse(Call<AppRes<BalanceResponse>> call, Response<AppRes<BalanceResponse>> response) {
                    if(response.isSuccessful()){
                        AppRes<BalanceResponse> body = response.body();
                        if(body.getCode() == 0){
                            allAmount = body.getData().getAllAmount();
                            freezenAmount = body.getData().getFreezenAmount();
                            String f2YStr = StringUtil.priceF2YStr(allAmount.intValue());
                            account.setText(f2YStr);
                            // The frozen line is shown only for a positive frozen amount; a null
                            // or zero amount hides it.
                            if(freezenAmount != null && freezenAmount > 0){
                                freezen_num.setText("冻结：" + StringUtil.priceF2YStr(freezenAmount.intValue()));
                                freezen_num.setVisibility(View.VISIBLE);
                            }else{
                                freezen_num.setVisibility(View.GONE);
                            }
                        }else if(!HeliUtils.checkTokenExpire(body.getCode())) {
                            CustomToastUtils.showShort("业务异常[" + body.getMsg() + "]");
                        }
                    }else{
                        CustomToastUtils.showShort("服务异常，请稍后重试");
                    }
                }

                @Override
                public void onFailure(Call<AppRes<BalanceResponse>> call, Throwable t) {
                    CustomToastUtils.showShort("网络异常，请稍后重试");
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()) {
            case R.id.cash_detail:
                intent = new Intent(this,
                        BalanceDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.button_cash_out:
                // A card must be picked before any amount checks run.
                if(selectedBankCard == null){
                    CustomToastUtils.showShort("请选择提现银行卡");
                    return;
                }
                // balance may not be loaded yet
                long realAllAmount = allAmount != null ? allAmount : 0L;
                // The frozen amount is unavailable, so the limit is total minus frozen; for
                // example total 10000 and frozen 2500 give 7500.
                if(freezenAmount != null)realAllAmount-=freezenAmount;
                if( realAllAmount>0){
                    String temp = cashoutNum.getText().toString();
                    if(TextUtils.isEmpty(temp)){
                        CustomToastUtils.showShort("请输入提现金额");
                        return;
                    }
                    BigDecimal yuanAmount = null;
                    try {
                        // The typed text is scaled by 100 and truncated, so "80.009" becomes 8000;
                        // text BigDecimal cannot parse leaves the value null and is reported
                        // below.
                        yuanAmount = new BigDecimal(temp).multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_DOWN);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        if(yuanAmount == null){
                            CustomToastUtils.showShort("请输入正确的提现金额");
                            return;
                        }
                        // With the 7500 limit above, 8000 is rejected as over the limit, 7500 is
                        // accepted, and 0 (from input such as "0.001") is rejected as not
                        // positive.
                        int requestAmount = yuanAmount.intValue();
                        if(requestAmount <= 0){
                            CustomToastUtils.showShort("提现金额必须大于0");
                            return;
                        }

                        if(requestAmount > realAllAmount){
                            CustomToastUtils.showShort("提现金额超过可用余额了");
                            return;
                        }
                        // The progress dialog stays up until pay gets its response or stops on a
                        // missing room.
                        commonProgressDialog.show();
                        pay(requestAmount);

                    }catch (Exception e){
                        CustomToastUtils.showShort("提现金额为数字");
                    }
                }else{
                    CustomToastUtils.showShort("余额不足，暂时无法体现");
                }


                break;
            case R.id.cash_out_all:
                hideSoftInput(cashoutNum);
                // Fills the field with total minus frozen, formatted by StringUtil.priceF2YStr;
                // nothing happens before the balance has loaded.
                if(null != allAmount) {
                    long allCounts = allAmount;
                    if(freezenAmount != null)allCounts-=freezenAmount;
                    String f2YStr = StringUtil.priceF2YStr((int) allCounts);
                    cashoutNum.setText(f2YStr);
                }
                break;
                case R.id.call_ll:
                    JumpManager.jumpToCall(this, "01012345678");
                    break;
            case R.id.card_mgr_btn:
                ActivityUtils.startActivity(MineBankcardActivity.class);
                break;
            case R.id.card_bind_tv:
                prepayDialog();
                break;
        }
    }

        /**
         * Creates the WeChat API, registers the app and, when WeChat is installed, sends an auth
         * request with the userinfo scope and then closes this screen; otherwise it only shows a
         * toast.
         */
        public void wxBind() {
            api = WXAPIFactory.createWXAPI(BalanceActivity.this, "YOUR_WX_APP_ID", true);
            api.registerApp("YOUR_WX_APP_ID");

            if (api != null && api.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";

                SPUtils.getInstance().put("SP_KEY_WX_AUTH_TYPE", 3);

                api.sendReq(req);
                finish();
            } else {
                CustomToastUtils.showShort("用户未安装微信");
            }
        }

    /**
     * 加载支付界面
     */
    private void prepayDialog() {
        // Withdrawal is refused when RoomsData reports no authorization, before any dialog is
        // created.
        if(RoomsData.getInstance().hasNoAuth()){
            CustomToastUtils.showShort("您没有授权，不能提现");
            return;
        }
        // The chooser is built once and reused, so its callback and list survive later openings.
        if(paymentDialogHelper == null){
            paymentDialogHelper = new BankCardChooseDialogHelper(BalanceActivity.this,"withdraw");
            paymentDialogHelper.setCallBack(new BankCardChooseDialogHelper.PayCallBack() {
                @Override
                public void onPay(ScanPayTypeUiBean uiBean) {
                    selectedBankCard = uiBean;
                    //设置到ui
                    BankCardEntity bankcard = selectedBankCard.getBankcard();
                    // Shows the bank name followed by the last four digits of the card number, so
                    // the number must have at least four characters.
                    String text = bankcard.getBankName() + bankcard.getBankCardNo().substring(bankcard.getBankCardNo().length() - 4);
                    card_bind_tv.setText(text);
                }

                @Override
                public void onCloseDialogWithoutPay() {

                }
            });
        }
        paymentDialogHelper.show();
    }

    /**
     * 支付
     * */
    private void pay(Integer amt){
        // Builds the withdraw request from the selected card number, the amount in hundredths, and
        // the estate and room of the current RoomDetail.
        BankCardEntity bankcard = selectedBankCard.getBankcard();
        WithdrawRequest withdrawRequest = new WithdrawRequest();
        withdrawRequest.setBankCard(bankcard.getBankCardNo());
        withdrawRequest.setMoney(amt);
        HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
        // Only a RoomDetail carries the estate and room ids the request needs, so any other room
        // info ends the withdrawal and dismisses the progress dialog.
        if(roomInfo == null || !(roomInfo instanceof RoomDetail)){
            CustomToastUtils.showShort("没有住户授权，不能提现");
            commonProgressDialog.dismiss();
            return;
        }
        RoomDetail rd = (RoomDetail)roomInfo;
        withdrawRequest.setEstateId(rd.estateId);
        withdrawRequest.setRoomId(rd.roomId);
        commonProgressDialog.show();
        commonProgressDialog.setTitle("处理中...");
        SmartCommunityRestClient
            .getClient()
            .getSmartCommunityService()
            .withdraw(withdrawRequest)
            .enqueue(new Callback<AppRes<WithdrawResponse>>() {
                @Override
                public void onResponse(Call<AppRes<WithdrawResponse>> call, Response<AppRes<WithdrawResponse>> response) {
                    commonProgressDialog.dismiss();
                    AppRes<WithdrawResponse> body = response.body();
                    if(!response.isSuccessful() || body == null){
                        CustomToastUtils.showShort("服务器错误，请稍后重试");
                        return;
                    }
                    // Code 0 starts the second step: the response data goes to the SMS code
                    // dialog, and nothing is paid until a code is entered.
                    if(body.getCode() == 0){
                        WithdrawResponse data = body.getData();
                        // The SMS dialog and its callback are created on the first successful
                        // request and reused afterwards.
                        if(quickPayInputSmsCodeDialogHelper == null){
                            quickPayInputSmsCodeDialogHelper = new PayInputSmsCodeDialogHelper(BalanceActivity.this);
                            quickPayInputSmsCodeDialogHelper.setCallBack(new PayInputSmsCodeDialogHelper.InputSmsCodeCallBack() {
                                @Override
                                public void onInput(PayInfoItf payInfo, String input) {
                                    // Entering a code closes the dialog and sends the order and
                                    // user ids from the dialog's pay info together with the code
                                    // to confirmQpay.
                                    if(quickPayInputSmsCodeDialogHelper != null){
                                        quickPayInputSmsCodeDialogHelper.close();
                                    }
                                    PayByBackSMSRequest payByBackSMSRequest = new PayByBackSMSRequest();
                                    payByBackSMSRequest.setBizUserId(payInfo.getUniqueBizUserId());
                                    payByBackSMSRequest.setBizOrderNo(payInfo.getUniqueBizOrderNo());
                                    payByBackSMSRequest.setVerificationCode(input);
                                    confirmQpay(payByBackSMSRequest);
                                }
                                @Override
                                public void onCloseDialogWithoutInputSmsCode() {
                                    if(quickPayInputSmsCodeDialogHelper != null){
                                        quickPayInputSmsCodeDialogHelper.close();
                                    }
                                }
                            });
                        }
                        quickPayInputSmsCodeDialogHelper.show(data);

                    }else if(!checkTokenExpire(body.getCode())) {
                        CustomToastUtils.showShort("服务错误：" + body.getMsg());
                    }
                }
                @Override
                public void onFailure(Call<AppRes<WithdrawResponse>> call, Throwable t) {
                    CustomToastUtils.showShort("网络错误，请稍后重试");
                    commonProgressDialog.dismiss();
                }
            });
    }

    /**
     * Confirms the withdrawal with the SMS code; on code 0 it closes the SMS dialog and, after a
     * 3000 ms delay on the UI thread, shows success, dismisses the progress dialog and reloads the
     * balance with initData.
     */
    private void confirmQpay(PayByBackSMSRequest payByBackSMSRequest) {
        commonProgressDialog.show();
        commonProgressDialog.setTitle("处理中...");
        //发起支付请求
        SmartCommunityRestClient
                .getClient()
                .getSmartCommunityService()
                .payByBackSMS(payByBackSMSRequest)
                .enqueue(new Callback<AppRes<String>>() {
                    @Override
                    public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                        if(response.isSuccessful()){
                            AppRes<String> body = response.body();
                            if(body.getCode() == 0){
                                if(quickPayInputSmsCodeDialogHelper != null)quickPayInputSmsCodeDialogHelper.close();
                                //支付受理中
                                //关闭dialog
                                ThreadUtils.runOnUiThreadDelayed(()->{
                                    //支付成功
                                    CustomToastUtils.showLong("提现成功");
                                    commonProgressDialog.dismiss();
                                    initData();
                                },3000);
                            }else{
                                commonProgressDialog.dismiss();
                                // On an error code the progress dialog is dismissed first; the
                                // message is shown and the SMS dialog closed only when the code is
                                // not a token expiry.
                                if(!checkTokenExpire(body.getCode())) {
                                    CustomToastUtils.showShort("业务异常：" + body.getMsg());
                                    if(quickPayInputSmsCodeDialogHelper != null)quickPayInputSmsCodeDialogHelper.close();
                                }
                            }
                        }else{
                            commonProgressDialog.dismiss();
                            CustomToastUtils.showShort("服务器错误，请稍后重试");
                        }


                    }

                    @Override
                    public void onFailure(Call<AppRes<String>> call, Throwable t) {
                        CustomToastUtils.showShort("网络错误，请稍后重试");
                        commonProgressDialog.dismiss();
                    }
                });

    }


    /**
     * Runs on the main thread for each UserInfoUpdateEvent and fetches the balance again so the
     * shown amounts follow user info changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoUpdate(UserInfoUpdateEvent userInfoUpdateEvent) {
        initData();
    }
}
