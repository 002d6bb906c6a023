/*
 * Takes a payment from the current user to the payee whose id arrives in the bizUserId intent
 * extra. On startup, HeliUtils.canPay checks whether the user may pay and has signed the payment
 * agreement. Only then is the payee record loaded, which sets the "pay to" text and the member
 * discount. The pay button turns the typed yuan amount into fen and shows any discount in
 * PayDialogHelper. Pay type 1 or 7 then runs consumeApply, an SMS-code dialog and payByBackSMS in
 * that order. The activity closes after a confirmed payment or when a BindBankCardEvent arrives.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.itf.PayInfoItf;
import com.smart.community.net.req.ConsumeApplyPayRequest;
import com.smart.community.net.req.PayByBackSMSRequest;
import com.smart.community.net.res.AipMemberEntity;
import com.smart.community.net.res.BankCardEntity;
import com.smart.community.net.res.PrepayResponse;
import com.smart.community.net.res.QueryAipMemberResponse;
import com.smart.community.ui.dialog.PayDialogHelper;
import com.smart.community.ui.dialog.PayInputSmsCodeDialogHelper;
import com.smart.community.ui.entity.ScanPayTypeUiBean;
import com.smart.community.ui.event.BindBankCardEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.MoneyTextWatcher;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_scan_qr_pay)
public class ScanQrPayActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.amount_et)
    private EditText amount_et;
    @ViewInject(R.id.tip_tv)
    private TextView tip_tv;


    /**
     * Payee id read once in onCreate. It is the query key for queryAipMember and the payee in
     * every consumeApply request.
     */
    private String bizUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("付款");

        bizUserId = getIntent().getStringExtra("bizUserId");
        // A blank or missing payee id ends the screen at once, and the return keeps initView and
        // initCheck from running.
        if (StringUtils.isTrimEmpty(bizUserId)) {
            CustomToastUtils.showShort("参数错误");
            finish();
            return;
        }
        initView();
        initCheck();
    }

    /**
     * payDialogHelper is built in initView and reused for every order. The SMS helper stays null
     * until the first successful consumeApply.
     */
    private PayDialogHelper payDialogHelper = null;
    private PayInputSmsCodeDialogHelper quickPayInputSmsCodeDialogHelper = null;

    private void initView() {

        amount_et.addTextChangedListener(new MoneyTextWatcher(amount_et));

        payDialogHelper = new PayDialogHelper(this, "scan-qr");
    }

    private void initCheck() {
        commonProgressDialog.show();
        commonProgressDialog.setTitle("请求中...");

        // The progress dialog shown above stays up until canPay answers, whatever the result.
        HeliUtils.canPay(new HeliUtils.CheckPayMemberItf() {
            @Override
            public void check(int result, String errInfo, boolean signed, AipMemberEntity bankcard) {
                commonProgressDialog.dismiss();
                // Result 1 means the check passed. An unsigned user is sent to the agreement web
                // page and this screen closes. Codes -1 to -3 only show errInfo and leave the
                // screen open. Any other result does nothing.
                switch (result) {
                    case 1:
                        if (signed) {
                            initData();
                        } else {
                            CustomToastUtils.showLong("您需要签约支付协议");
                            H5BrowerActivity.open(ScanQrPayActivity.this, "https://app-web.example/", "开通支付");
                            finish();
                        }
                        break;
                    case -1:
                    case -2:
                    case -3:
                        CustomToastUtils.showShort(errInfo);
                        break;
                }
            }
        });
    }

    private void initData() {
        commonProgressDialog.show();
        commonProgressDialog.setTitle("请求中...");
        // Fetches the payee; only a code of 0 fills receiverInfo. Other codes go first to
        // checkTokenExpire, and the business-error toast shows only when that returns false.
        SmartCommunityRestClient.getClient().getSmartCommunityService().queryAipMember(bizUserId).enqueue(new Callback<AppRes<QueryAipMemberResponse>>() {
            @Override
            public void onResponse(Call<AppRes<QueryAipMemberResponse>> call, Response<AppRes<QueryAipMemberResponse>> response) {
                commonProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    AppRes<QueryAipMemberResponse> res = response.body();
                    if (res.getCode() == 0) {
                        receiverInfo = res.getData();
                        tip_tv.setText("付款给" + receiverInfo.getName());
                    } else {
                        if (!checkTokenExpire(res.getCode())) {
                            CustomToastUtils.showShort("业务异常[" + res.getMsg() + "]");
                        }
                    }
                } else {
                    CustomToastUtils.showShort("服务器错误");
                }
            }

            @Override
            public void onFailure(Call<AppRes<QueryAipMemberResponse>> call, Throwable t) {
                commonProgressDialog.dismiss();
                LogUtils.w("QueryAipMemberResponse 网络错误");
                CustomToastUtils.showShort("网络错误");
            }
        });
    }

    /**
     * Stays null until queryAipMember succeeds, so an order placed before then gets no discount.
     */
    private QueryAipMemberResponse receiverInfo = null;

    // 防止快速点击按钮导致连续触发多次点击事件
    @Event(value={
            R.id.save_btn,
    })
    private void onClickEvent(View v) {
        v.setClickable(false);
        ThreadUtils.runOnUiThreadDelayed(() -> v.setClickable(true), 200);
        switch (v.getId()) {
            case R.id.save_btn:
                String amount = amount_et.getText().toString();
                if (StringUtils.isTrimEmpty(amount)) {
                    CustomToastUtils.showShort("请输入金额");
                    return;
                }
                BigDecimal bigDecimal = new BigDecimal(amount);
                // Zero and negative amounts get the same prompt as an empty field.
                if (bigDecimal.compareTo(BigDecimal.ZERO) <= 0) {
                    CustomToastUtils.showShort("请输入金额");
                    return;
                }

                createOrder(bigDecimal);
                break;
        }
    }

    private void createOrder(BigDecimal amount) {
        // Yuan to whole fen, truncating extra decimals: 12.345 gives 1234.5, rounded down to 1234.
        int amountFen = amount.multiply(new BigDecimal(100)).setScale(0, RoundingMode.DOWN).intValue();

        int fixedDiscountFen = 0;
        int allAmountFen = amountFen;
        // A discount applies only when memberDiscount is below 1. A value of 1 or more, or a
        // missing payee, leaves no discount and the full amount to pay.
        if (receiverInfo != null && receiverInfo.getMemberDiscount() != null && receiverInfo.getMemberDiscount().compareTo(BigDecimal.ONE)<0) {
            // Discount in fen is (1 - memberDiscount) × amount × 100, truncated. For example,
            // 12.34 yuan at 0.9 gives 0.1 × 12.34 × 100 = 123.40, so fixedDiscountFen is 123 and
            // allAmountFen is 1234 - 123 = 1111.
            BigDecimal bigDecimal = BigDecimal.ONE.subtract(receiverInfo.getMemberDiscount()).multiply(amount).multiply(new BigDecimal(100)).setScale(2, RoundingMode.DOWN);
            fixedDiscountFen = bigDecimal.intValue();
            // allAmountFen stays the full amount when the discount rounds down to 0 fen.
            if (fixedDiscountFen > 0)
                allAmountFen = amountFen - fixedDiscountFen;
        }

        // The dialog gets the discount and the amount due for display. The onPay callback below
        // passes amountFen, the amount before discount, to pay.
        payDialogHelper.setFixedDiscountAmountFen(fixedDiscountFen);
        payDialogHelper.setAllAmountFen(allAmountFen);
        // The callback is replaced on every order, so onPay always uses the amount of the latest
        // order. Closing the dialog without paying has no effect here.
        payDialogHelper.setCallBack(new PayDialogHelper.PayCallBack() {
            @Override
            public void onCloseDialogWithoutPay() {

            }

            @Override
            public void onPay(ScanPayTypeUiBean scanPayType) {
                pay(scanPayType, amountFen);
            }
        });

        payDialogHelper.show();
    }

    private void pay(ScanPayTypeUiBean scanPayType, long amountFen) {
        // Any pay type other than 1 or 7 falls through this method, and no request is sent.
        final int payType = scanPayType.getPayType();

        // 只有这两种支付方式走申请支付 + 短信验证码确认的流程
        if (payType == 7 || payType == 1) {
            commonProgressDialog.show();
            commonProgressDialog.setTitle("处理中...");

            BankCardEntity bankcard = scanPayType.getBankcard();

            ConsumeApplyPayRequest mRequest = new ConsumeApplyPayRequest();
            mRequest.setPayType(scanPayType.getPayType());
            mRequest.setPayeeBizUserId(bizUserId);
            mRequest.setAmount(amountFen);
            // A card number is sent only for type 7, so a type-7 choice must carry a bank card.
            if (scanPayType.getPayType() == 7)
                mRequest.setCardNo(bankcard.getBankCardNo());

            SmartCommunityRestClient.getClient().getSmartCommunityService().consumeApply(mRequest).enqueue(new Callback<AppRes<PrepayResponse>>() {
                @Override
                public void onResponse(Call<AppRes<PrepayResponse>> call, Response<AppRes<PrepayResponse>> response) {
                    commonProgressDialog.dismiss();
                    if (!response.isSuccessful()) {
                        CustomToastUtils.showShort("服务器错误，请稍后重试");
                        return;
                    }
                    AppRes<PrepayResponse> res = response.body();
                    if (res.getCode() == 0) {
                        PrepayResponse data = res.getData();
                        // Created once and kept; later orders reuse the same dialog and callback.
                        if (quickPayInputSmsCodeDialogHelper == null) {
                            quickPayInputSmsCodeDialogHelper = new PayInputSmsCodeDialogHelper(ScanQrPayActivity.this);
                            quickPayInputSmsCodeDialogHelper.setCallBack(new PayInputSmsCodeDialogHelper.InputSmsCodeCallBack() {
                                @Override
                                public void onCloseDialogWithoutInputSmsCode() {
                                    if (quickPayInputSmsCodeDialogHelper != null) quickPayInputSmsCodeDialogHelper.close();
                                }

                                @Override
                                public void onInput(PayInfoItf payInfoItf, String smsCode) {
                                    if (quickPayInputSmsCodeDialogHelper != null) quickPayInputSmsCodeDialogHelper.close();

                                    // The user and order ids come from the PayInfoItf the dialog
                                    // hands back, together with the typed code.
                                    final PayByBackSMSRequest mRequest = new PayByBackSMSRequest();
                                    mRequest.setBizUserId(payInfoItf.getUniqueBizUserId());
                                    mRequest.setBizOrderNo(payInfoItf.getUniqueBizOrderNo());
                                    mRequest.setVerificationCode(smsCode);

                                    confirmQpay(mRequest);
                                }
                            });
                        }

                        // Shown again with each new prepay response.
                        quickPayInputSmsCodeDialogHelper.show(data);

                    } else {
                        if (!checkTokenExpire(res.getCode())) {
                            CustomToastUtils.showShort("服务错误：" + res.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(Call<AppRes<PrepayResponse>> call, Throwable t) {
                    CustomToastUtils.showShort("网络错误，请稍后重试");
                    commonProgressDialog.dismiss();
                }
            });
        }
    }

    private void confirmQpay(PayByBackSMSRequest mRequest) {
        commonProgressDialog.show();
        commonProgressDialog.setTitle("处理中...");
        SmartCommunityRestClient.getClient().getSmartCommunityService().payByBackSMS(mRequest).enqueue(new Callback<AppRes<String>>() {
            @Override
            public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                if (response.isSuccessful()) {
                    AppRes<String> res = response.body();
                    // On success the progress dialog stays up for 3000 ms. The delayed task then
                    // shows the success toast, dismisses the dialog and finishes the activity.
                    if (res.getCode() == 0) {
                        if (quickPayInputSmsCodeDialogHelper != null) quickPayInputSmsCodeDialogHelper.close();
                        ThreadUtils.runOnUiThreadDelayed(() -> {
                            CustomToastUtils.showLong("支付成功");
                            commonProgressDialog.dismiss();
                            finish();
                        }, 3000);

                    } else {
                        // On a business error the SMS dialog is closed only when checkTokenExpire
                        // returns false, the same case in which the error toast shows.
                        commonProgressDialog.dismiss();
                        if (!checkTokenExpire(res.getCode())) {
                            CustomToastUtils.showShort("业务异常：" + res.getMsg());

                            if (quickPayInputSmsCodeDialogHelper != null) quickPayInputSmsCodeDialogHelper.close();
                        }
                    }
                } else {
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
     * EventBus delivers this on the main thread; it closes the payment screen whenever a
     * BindBankCardEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindBankCardEvent(BindBankCardEvent e) {
        finish();
    }

}
