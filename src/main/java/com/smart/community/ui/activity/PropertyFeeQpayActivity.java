/*
 * Shows a household's property-fee bills in a paged, pull-to-refresh list, and lets the user
 * either pay every unpaid bill at once or prepay a chosen number of months when nothing is unpaid.
 * onCreate resolves the household id. initData then obtains the estate parameters, from cache or
 * from the server, and uses them to load the unpaid summary and the first bill page. The summary
 * decides what the bottom bar shows: the unpaid total, or a prepay choice fed by the prepay dialog
 * helper. Pressing pay creates a server order, or reuses the stored orderNo, and opens the
 * payment-type chooser. Types 5 to 7 hand off through JumpManager, and type 8 runs an
 * SMS-confirmed quick pay through payapply and payconfirm. The shared orderNo is cleared whenever
 * the month count changes or a quick pay succeeds, and a payment event of order type 3 reloads
 * everything.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.EstateParamData;
import com.smart.community.data.RoomsData;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.SmartCommunityService;
import com.smart.community.net.base.AppPage;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.Bankcard;
import com.smart.community.net.entity.EstateParam;
import com.smart.community.net.entity.PropertyFeeBillDetail;
import com.smart.community.net.req.AppCreatePropertyFeeBillOrderRequest;
import com.smart.community.net.req.AppCreatePropertyFeeBillPrepayOrderRequest;
import com.smart.community.net.req.AppPagePropertyFeeBillReq;
import com.smart.community.net.req.AppUnpaidPropertyFeeBillSummaryRequest;
import com.smart.community.net.req.PayApplyRequest;
import com.smart.community.net.req.PayConfirmRequest;
import com.smart.community.net.res.AppUnpaidPropertyFeeBillSummaryResponse;
import com.smart.community.net.res.PayConfirmResponse;
import com.smart.community.ui.adapter.AccessControlDivider;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.ui.dialog.PayTypeChooseDialogHelper;
import com.smart.community.ui.dialog.PropertyFeePrepayDialogHelper;
import com.smart.community.ui.dialog.QuickPayInputSmsCodeDialogHelper;
import com.smart.community.ui.entity.PayTypeUiBean;
import com.smart.community.ui.event.WXPayResultEvent;
import com.smart.community.ui.utils.PropertyFeePrepayUtils.PropertyFeePerpayDiscount;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.NumConvertUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_property_fee)
@Deprecated
public class PropertyFeeQpayActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;

    @ViewInject(R.id.rv_line_v)
    private View rv_line_v;

    @ViewInject(R.id.null_tv)
    private TextView null_tv;

    @ViewInject(R.id.total_cnt_tv)
    private TextView total_cnt_tv;

    @ViewInject(R.id.amt_tv)
    private TextView amt_tv;

    @ViewInject(R.id.pay_tv)
    private TextView pay_tv;

    @ViewInject(R.id.prepay_ll)
    private LinearLayout prepay_ll;

    @ViewInject(R.id.prepay_type_tv)
    private TextView prepay_type_tv;

    @ViewInject(R.id.prepay_economize_tv)
    private TextView prepay_economize_tv;

    @ViewInject(R.id.prepay_tip_rl)
    private RelativeLayout prepay_tip_rl;



    /**
     * Household whose bills are listed; it is sent with the summary, bill-list and order-creation
     * requests.
     */
    private Long houseHoldId;
    private PropertyFeeBillAdapter propertyFeeBillAdapter;
    /**
     * Next page to ask the server for. refresh resets it to 1, and setData increments it after
     * each page it receives.
     */
    private int mNextRequestPage = 1;
    /**
     * Stays null until initData obtains the estate parameters. The pay-type checks in onClick and
     * the creation of the prepay dialog depend on it.
     */
    private EstateParam estateParam;
    private SmartCommunityService smartCommunityService;

    /**
     * Last unpaid summary received. A null value or totalMonths of zero or less puts the screen in
     * prepay mode, and payBill does nothing while it is null.
     */
    private AppUnpaidPropertyFeeBillSummaryResponse summary = null;
    /**
     * Current prepay choice. When it is non-null, the pay button goes to prepay instead of
     * payBill.
     */
    private PropertyFeePerpayDiscount selectedPrepay = null;

    private PayTypeChooseDialogHelper paymentDialogHelper = null;
    /**
     * Server order number reused across pay presses. It is cleared when the month count changes or
     * after a successful quick pay, so the next press creates a fresh order.
     */
    private String orderNo = null;

    /**
     * Parses the bill's month in yyyyMM form; billMonthShowSDF then re-renders it as year and
     * month with Chinese units.
     */
    private SimpleDateFormat billMonthSDF = new SimpleDateFormat("yyyyMM");
    private SimpleDateFormat billMonthShowSDF = new SimpleDateFormat("yyyy年MM月");
    /**
     * Always prints two decimals, e.g. 12.5 becomes "12.50" and 150 becomes "150.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private SimpleDateFormat payAtSDF = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    /**
     * Rebuilt by initSummaryUi in prepay mode, and otherwise created lazily the first time the
     * prepay row is tapped.
     */
    private PropertyFeePrepayDialogHelper propertyFeePrepayDialogHelper = null;

    /**
     * Created on the first successful payapply and reused for later quick pays, so its callback is
     * attached only once.
     */
    private QuickPayInputSmsCodeDialogHelper quickPayInputSmsCodeDialogHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("物业缴费");
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
        //获取房屋户主id
        houseHoldId = getIntent().getLongExtra("houseHoldId", -1);
        // -1 is the default returned when the intent carries no household id; in that case the
        // current room's householder id is used.
        if(houseHoldId == -1){
            houseHoldId = Long.valueOf(RoomsData.getInstance().getRoomInfo().getHouseHolderId().intValue());
        }
        // intiView must run before initData, because initData ends in refresh(), which uses the
        // adapter and the refresh layout set up here.
        intiView();
        initData();
    }
    /**
     * Wires the list: a load-more request fetches mNextRequestPage, and a swipe restarts from page
     * 1 through refresh().
     */
    private void intiView() {

        propertyFeeBillAdapter = new PropertyFeeBillAdapter();
        data_rv.setLayoutManager(new LinearLayoutManager(this));
        data_rv.addItemDecoration(new AccessControlDivider());
        data_rv.setAdapter(propertyFeeBillAdapter);
        propertyFeeBillAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(mNextRequestPage);
            }
        }, data_rv);
        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refresh();
            }
        });
    }

    /**
     * Both branches do the same three steps once estate parameters exist: load the summary, bind
     * the question action, and reload the list. If the remote request fails, nothing is loaded and
     * the list stays empty. orderPayEvent also calls this method to reload after a payment.
     */
    private void initData(){
        EstateParam param = EstateParamData.getInstance().getEstateParam(houseHoldId);
        if(param != null){
            estateParam = param;
            initSummary(param);
            initQuestion(param);
            refresh();
        }else {
            //代表没有数据 跟后台刚接口
            EstateParamData.getInstance().requestData(houseHoldId, new EstateParamData.OnEstateParamGetListener() {
                @Override
                public void onDataGet(EstateParam estateParam1) {
                    estateParam = estateParam1;
                    initSummary(estateParam1);
                    initQuestion(estateParam1);
                    refresh();
                }

                @Override
                public void onFail() {

                }
            });
        }
    }

    /**
     * Binds the base activity's question action to an alert. Confirming opens
     * ContactPropertyActivity with this estate's id, and cancelling only closes the alert.
     */
    private void initQuestion(EstateParam param) {
        setQuestionListener(v -> {
            DialogCreater.alertDialog(this, "对账单有疑问", "如果对物业账单有任何疑问，请及时联系物业处理", "联系物业", "取消", new DialogCreater.DialogAlertCallBack() {
                @Override
                public void confirm(Dialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(PropertyFeeQpayActivity.this, ContactPropertyActivity.class);
                    intent.putExtra("estateId", param.getEstateId());
                    startActivity(intent);
                }

                @Override
                public void cancel(Dialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        });
    }

    /**
     * Shows the spinner, restarts at page 1 and turns load-more off, so a load-more cannot run
     * while the first page is in flight. loadData turns load-more back on and stops the spinner
     * when page 1 answers or fails.
     */
    private void refresh() {
        data_srl.setRefreshing(true);
        mNextRequestPage = 1;
        propertyFeeBillAdapter.setEnableLoadMore(false);
        loadData(mNextRequestPage);
    }

    /**
     * Fetches the unpaid-bill summary for the household. Only a successful response whose code is
     * 0 and not flagged by checkTokenExpire updates the bar. Other codes are ignored silently, and
     * a network failure shows a toast.
     */
    private void initSummary(EstateParam param) {
        AppUnpaidPropertyFeeBillSummaryRequest req = new AppUnpaidPropertyFeeBillSummaryRequest();
        req.setHouseHoldId(houseHoldId);
        smartCommunityService.unpaidPropertyFeeBillSummary(req).enqueue(new Callback<AppRes<AppUnpaidPropertyFeeBillSummaryResponse>>() {
            @Override
            public void onResponse(Call<AppRes<AppUnpaidPropertyFeeBillSummaryResponse>> call, Response<AppRes<AppUnpaidPropertyFeeBillSummaryResponse>> response) {
                if (response.isSuccessful()) {
                    AppRes<AppUnpaidPropertyFeeBillSummaryResponse> res = response.body();
                    //Token验证为过期，执行操作
                    if (!HeliUtils.checkTokenExpire(res.getCode()) && res.getCode() == 0) {
                        AppUnpaidPropertyFeeBillSummaryResponse summary = res.getData();
                        initSummaryUi(summary);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppRes<AppUnpaidPropertyFeeBillSummaryResponse>> call, Throwable throwable) {
                ToastUtils.showShort("网络异常");
            }
        });
    }

    /**
     * If the month count differs from the previous summary, the stored order covers a different
     * set of bills, so orderNo is dropped. For example, going from 3 unpaid months to 2 forces a
     * new order on the next pay.
     */
    private void initSummaryUi(AppUnpaidPropertyFeeBillSummaryResponse summary) {

        if(this.summary!=null && summary!=null && this.summary.getTotalMonths().intValue() != summary.getTotalMonths().intValue()){
            this.orderNo = null;
        }

        this.summary = summary;

        // Prepay mode: the unpaid count is hidden and the prepay row and tip are shown. The prepay
        // dialog helper is rebuilt with the current estate parameters, its selection is routed to
        // updatePrepayUi, and the helper's default selection is rendered at once.
        if(this.summary == null || summary.getTotalMonths().intValue() <=0){
                total_cnt_tv.setVisibility(View.GONE);
                prepay_ll.setVisibility(View.VISIBLE);
                prepay_tip_rl.setVisibility(View.VISIBLE);
                if(this.estateParam != null){
                    if(this.propertyFeePrepayDialogHelper != null){
                        this.propertyFeePrepayDialogHelper.dismiss();
                        this.propertyFeePrepayDialogHelper = null;
                    }
                    this.propertyFeePrepayDialogHelper = new PropertyFeePrepayDialogHelper(this, this.estateParam);
                    this.propertyFeePrepayDialogHelper.setOnSelectedPrepayItemListener(selectedPrepay -> updatePrepayUi(selectedPrepay));
                    updatePrepayUi(this.propertyFeePrepayDialogHelper.getSelected());
                }
                pay_tv.setText("预付");
            return;
        }
        total_cnt_tv.setVisibility(View.VISIBLE);
        prepay_ll.setVisibility(View.GONE);
        prepay_tip_rl.setVisibility(View.GONE);

        // With totalMonths 3 the label reads "共3件 合计".
        total_cnt_tv.setText("共" + summary.getTotalMonths() + "件" + " 合计");

        // The yuan sign is drawn at 20sp and the digits at 26sp. For totalAmt 150 the text is
        // "¥150.00": span 0..1 is small and span 1..7 is large.
        String amountStr = "¥" + this.decimalFormat.format(summary.getTotalAmt());
        Spannable spannable = new SpannableString(amountStr);
        int smallTextSize = AutoSizeUtils.sp2px(this, 20);
        int bigTextSize = AutoSizeUtils.sp2px(this, 26);
        spannable.setSpan(new AbsoluteSizeSpan(smallTextSize), 0, "¥".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(bigTextSize), "¥".length(), amountStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        amt_tv.setText(spannable);
        pay_tv.setText("去缴费");
    }

    /**
     * Applies the same orderNo reset as initSummaryUi, keyed on the prepay month count. A null
     * selection stores null, which sends the next pay press to payBill, and leaves the old texts
     * on screen.
     */
    private void updatePrepayUi(PropertyFeePerpayDiscount selectedPrepay){

        if(this.selectedPrepay!=null && selectedPrepay!=null && this.selectedPrepay.getMonths() != selectedPrepay.getMonths()){
            this.orderNo = null;
        }

        this.selectedPrepay = selectedPrepay;

        if(this.selectedPrepay != null){
            String amountStr = "¥" + this.selectedPrepay.getRealAmtStr();
            // The "save N yuan" note is filled only when the selection reports a discount, and
            // cleared otherwise.
            if(selectedPrepay.isShowDiscount()){
                prepay_economize_tv.setText("（省" + this.selectedPrepay.getEconomizeStr() + "元）");
            }else {
                prepay_economize_tv.setText("");
            }
            prepay_type_tv.setText("预付" + selectedPrepay.getMonths() + "个月");

            Spannable spannable = new SpannableString(amountStr);
            int smallTextSize = AutoSizeUtils.sp2px(this, 20);
            int bigTextSize = AutoSizeUtils.sp2px(this, 26);
            spannable.setSpan(new AbsoluteSizeSpan(smallTextSize), 0, "¥".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(bigTextSize), "¥".length(), amountStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            amt_tv.setText(spannable);
        }
    }

    /**
     * xUtils routes clicks on the prepay tip, the prepay row and the pay bar to this method.
     */
    @Event({
            R.id.prepay_tip_rl,
            R.id.prepay_ll,
            R.id.pay_rl

    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.prepay_tip_rl:
            case R.id.prepay_ll:
                // Clicks on the tapped view are disabled for 500 ms, so a quick double tap cannot
                // open the dialog or create an order twice.
                v.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> v.setClickable(true), 500);
                // When the estate's propertyFeePayType is 1, the offline-payment tip is shown
                // instead of the prepay choice.
                if(estateParam != null && estateParam.getPropertyFeePayType().intValue() == 1){
                    DialogHelper.showCommonOneTip(this, "所在小区仅支持线下缴费，请前往物业管理处缴费", "知道了", null);
                }else {
                    // initSummaryUi may not have built the helper yet, for example when the
                    // summary arrived before the estate parameters, so it is created here on
                    // demand.
                    if(propertyFeePrepayDialogHelper == null){
                        propertyFeePrepayDialogHelper = new PropertyFeePrepayDialogHelper(this, this.estateParam);
                    }
                    propertyFeePrepayDialogHelper.show();
                }
                break;
            case R.id.pay_rl:
                v.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> v.setClickable(true), 500);
                // Which flow runs depends only on selectedPrepay, which updatePrepayUi sets in
                // prepay mode. Both flows apply the same offline-only check first.
                if(selectedPrepay != null){
                    if(estateParam != null && estateParam.getPropertyFeePayType().intValue() == 1){
                        DialogHelper.showCommonOneTip(this, "所在小区仅支持线下缴费，请前往物业管理处缴费", "知道了", null);
                    }else {
                        prepay();
                    }
                }else {
                    if(estateParam != null && estateParam.getPropertyFeePayType().intValue() == 1){
                        DialogHelper.showCommonOneTip(this, "所在小区仅支持线下缴费，请前往物业管理处缴费", "知道了", null);
                    }else {
                        payBill();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Without a stored orderNo, this creates one order covering the summary's bill ids, stores the
     * returned number and opens the chooser with the summary total. Otherwise it reopens the
     * chooser for the existing order.
     */
    private void payBill() {
        if (this.summary == null) {
            return;
        }
        if (this.orderNo == null || this.summary==null) {
            AppCreatePropertyFeeBillOrderRequest req = new AppCreatePropertyFeeBillOrderRequest();
            req.setHouseHoldId(houseHoldId);
            req.setIdList(this.summary.getBillIdList());
            smartCommunityService.propertyFeeCreateBillOrder(req).enqueue(new Callback<AppRes<String>>() {
                @Override
                public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                    if (response.isSuccessful()) {
                        AppRes<String> res = response.body();
                        //Token验证为过期，执行操作
                        if (!checkTokenExpire(res.getCode()) && res.getCode() == 0) {
                            orderNo = res.getData();
                            prepayDialog(summary.getTotalAmt());
                        } else {
                            ToastUtils.showShort(res.getMsg());
                        }
                    } else {
                        ToastUtils.showShort("请求异常");
                    }
                }

                @Override
                public void onFailure(Call<AppRes<String>> call, Throwable throwable) {
                    ToastUtils.showShort("网络异常，请稍后重试");
                }
            });
        } else {
            prepayDialog(this.summary.getTotalAmt());
        }
    }

    /**
     * Creates a prepay order for the selected number of months unless one is already stored, then
     * opens the chooser with the selection's real amount.
     */
    private void prepay() {
        if (this.orderNo == null || this.selectedPrepay == null) {
            AppCreatePropertyFeeBillPrepayOrderRequest req = new AppCreatePropertyFeeBillPrepayOrderRequest();
            req.setHouseHoldId(houseHoldId);
            req.setPayMonth(this.selectedPrepay.getMonths());
            smartCommunityService.propertyFeeCreatePrepayOrder(req).enqueue(new Callback<AppRes<String>>() {
                @Override
                public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                    if (response.isSuccessful()) {
                        AppRes<String> res = response.body();
                        //Token验证为过期，执行操作
                        if (!checkTokenExpire(res.getCode()) && res.getCode() == 0) {
                            orderNo = res.getData();
                            prepayDialog(selectedPrepay.getRealAmt());
                        } else {
                            ToastUtils.showShort(res.getMsg());
                        }
                    } else {
                        ToastUtils.showShort("请求异常");
                    }
                }

                @Override
                public void onFailure(Call<AppRes<String>> call, Throwable throwable) {
                    ToastUtils.showShort("网络异常，请稍后重试");
                }
            });
        } else {
            prepayDialog(this.selectedPrepay.getRealAmt());
        }
    }

    /**
     * The chooser is built once, with the business type "property-fee". Its callback reads orderNo
     * when the user taps, so a reused chooser always pays the latest order. Types 1 to 4 only show
     * a toast. Types 5 to 7 open the pay screen with order type 3, which orderPayEvent listens
     * for. Type 8 starts a quick pay.
     */
    private void prepayDialog(BigDecimal amt) {
        if (paymentDialogHelper == null) {
            paymentDialogHelper = new PayTypeChooseDialogHelper(this, "property-fee");
            paymentDialogHelper.setCallBack(new PayTypeChooseDialogHelper.PayCallBack() {
                @Override
                public void onPay(PayTypeUiBean payTypeUiBean) {
                    switch (payTypeUiBean.getPayType()) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            ToastUtils.showShort("暂不支持的支付方式");
                            break;
                        case 5:
                            JumpManager.jumpToPay(getApplicationContext(), 3, PropertyFeeQpayActivity.this.orderNo);
                            break;
                        case 6:
                            JumpManager.jumpToPay(getApplicationContext(), 3, PropertyFeeQpayActivity.this.orderNo, 1);
                            break;
                        case 7:
                            JumpManager.jumpToPay(getApplicationContext(), 3, PropertyFeeQpayActivity.this.orderNo, 2);
                            break;
                        case 8: {
                            // Quick pay: a progress dialog is shown and payapply is sent with the
                            // card's agreement id, the order number, the business type and the
                            // estate id. A code-0 reply opens the SMS code dialog for this order.
                            PropertyFeeQpayActivity.this.commonProgressDialog.show();
                            PropertyFeeQpayActivity.this.commonProgressDialog.setTitle("处理中...");
                            Bankcard bankcard = payTypeUiBean.getBankcard();

                            PayApplyRequest payApplyRequest = new PayApplyRequest();
                            payApplyRequest.setAgreeid(bankcard.getAgreeid());
                            payApplyRequest.setBizOrderNo(PropertyFeeQpayActivity.this.orderNo);
                            payApplyRequest.setBizOrderType("property-fee");
                            payApplyRequest.setEstateID(PropertyFeeQpayActivity.this.estateParam.getEstateId());
                            SmartCommunityRestClient.getClient().getSmartCommunityService().payapply(payApplyRequest).enqueue(new Callback<AppRes>() {
                                @Override
                                public void onResponse(Call<AppRes> call, Response<AppRes> response) {
                                    PropertyFeeQpayActivity.this.commonProgressDialog.dismiss();
                                    AppRes res = response.body();
                                    if (!response.isSuccessful() || res == null) {
                                        ToastUtils.showShort("请求异常");
                                        return;
                                    }
                                    if (res.getCode() == 0) {
                                        // On input, the SMS dialog is closed and the business
                                        // order number and code are passed to confirmQpay. Closing
                                        // without a code only closes the dialog.
                                        if (quickPayInputSmsCodeDialogHelper == null) {
                                            quickPayInputSmsCodeDialogHelper = new QuickPayInputSmsCodeDialogHelper(PropertyFeeQpayActivity.this);
                                            quickPayInputSmsCodeDialogHelper.setCallBack(new QuickPayInputSmsCodeDialogHelper.InputSmsCodeCallBack() {
                                                @Override
                                                public void onInput(String bizOrderNo, String code) {
                                                    if (quickPayInputSmsCodeDialogHelper != null)
                                                        quickPayInputSmsCodeDialogHelper.close();
                                                    PayConfirmRequest payApplyRequest = new PayConfirmRequest();
                                                    payApplyRequest.setBizOrderNo(bizOrderNo);
                                                    payApplyRequest.setSmscode(code);
                                                    confirmQpay(payApplyRequest);
                                                }

                                                @Override
                                                public void onCloseDialogWithoutInputSmsCode() {
                                                    if (quickPayInputSmsCodeDialogHelper != null)
                                                        quickPayInputSmsCodeDialogHelper.close();
                                                }
                                            });
                                        }
                                        quickPayInputSmsCodeDialogHelper.show(PropertyFeeQpayActivity.this.orderNo);
                                    } else {
                                        // The service-error toast appears only for codes that
                                        // checkTokenExpire does not flag.
                                        if (!checkTokenExpire(res.getCode())) {
                                            ToastUtils.showShort("服务错误：" + res.getMsg());
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<AppRes> call, Throwable throwable) {
                                    ToastUtils.showShort("网络错误，请稍后重试");
                                    PropertyFeeQpayActivity.this.commonProgressDialog.dismiss();
                                }
                            });
                        }
                        break;
                    }
                }

                @Override
                public void onCloseDialogWithoutPay() {

                }
            });
        }
        paymentDialogHelper.show(amt);
    }

    /**
     * Requests pages of 20 rows, and page 1 counts as a refresh. Only a code-0 reply that
     * checkTokenExpire does not flag reaches setData. The spinner and load-more are reset only for
     * page 1, and only when the HTTP response was successful or the call failed.
     */
    private void loadData(int requestPage) {
        boolean isRefresh = requestPage == 1;
        AppPagePropertyFeeBillReq req = new AppPagePropertyFeeBillReq();
        req.setPage(requestPage);
        req.setLimit(20);
        req.setHouseHoldId(houseHoldId);
        smartCommunityService.propertyFeeBillList(req).enqueue(new Callback<AppRes<AppPage<PropertyFeeBillDetail>>>() {
            @Override
            public void onResponse(Call<AppRes<AppPage<PropertyFeeBillDetail>>> call, Response<AppRes<AppPage<PropertyFeeBillDetail>>> response) {
                if (response.isSuccessful()) {
                    AppRes<AppPage<PropertyFeeBillDetail>> res = response.body();
                    //Token验证为过期，执行操作
                    if (!HeliUtils.checkTokenExpire(res.getCode()) && res.getCode() == 0) {

                        AppPage<PropertyFeeBillDetail> page = res.getData();
                        setData(isRefresh, page.getList());
                    }
                    if (isRefresh) {
                        propertyFeeBillAdapter.setEnableLoadMore(true);
                        data_srl.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppRes<AppPage<PropertyFeeBillDetail>>> call, Throwable throwable) {
                ToastUtils.showShort("网络错误");
                if (isRefresh) {
                    propertyFeeBillAdapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Advances the page counter after each accepted page. A page shorter than 20 rows ends loading
     * more; for example, 20 rows on page 1 lead to page 2, and 7 rows on page 2 end the list.
     * Passing isRefresh to loadMoreEnd hides the end footer when the very first page is already
     * short.
     */
    private void setData(boolean isRefresh, List data) {
        mNextRequestPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            propertyFeeBillAdapter.setNewData(data);
        } else {
            if (size > 0) {
                propertyFeeBillAdapter.addData(data);
            }
        }
        if (size < 20) {
            propertyFeeBillAdapter.loadMoreEnd(isRefresh);
        } else {
            propertyFeeBillAdapter.loadMoreComplete();
        }
        // An empty first page shows the empty text and hides the divider line, while any rows
        // bring the divider back.
        if (isRefresh && size == 0) {
            rv_line_v.setVisibility(View.GONE);
            null_tv.setVisibility(View.VISIBLE);
        } else {
            rv_line_v.setVisibility(View.VISIBLE);
            null_tv.setVisibility(View.GONE);
        }
    }

    /**
     * One row per bill. Paid bills also show the payer, the pay time, the pay type and the amount
     * actually paid.
     */
    private class PropertyFeeBillAdapter extends BaseQuickAdapter<PropertyFeeBillDetail, BaseViewHolder> {

        public PropertyFeeBillAdapter() {
            // Starts with no data; rows arrive through setNewData and addData in setData.
            super(R.layout.property_fee_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, PropertyFeeBillDetail item) {
            //物业账单月份
            String billMonthStr = "";
            // If the bill month cannot be parsed, billMonthStr stays empty and the row shows only
            // its label.
            try {
                Date billMonth = billMonthSDF.parse(item.getBillMonth());
                billMonthStr = billMonthShowSDF.format(billMonth);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            helper.setText(R.id.bill_month_tv, "账单月份 " + billMonthStr);


            //缴费状态 0 未缴费 1 已缴费
            if (item.getPayStatus() == 0) {
                helper.setText(R.id.pay_status_tv, "未缴费");
                helper.setTextColor(R.id.pay_status_tv, ColorUtils.getColor(R.color.propertyFeeBillPayStatusUnpaidColor));
            } else {
                helper.setText(R.id.pay_status_tv, "已缴费");
                helper.setTextColor(R.id.pay_status_tv, ColorUtils.getColor(R.color.propertyFeeBillPayStatusPaidColor));
            }

            //小区房号
            helper.setText(R.id.room_position_tv, "小区房号：" + item.getRoomPosition());

            //账单编号
            helper.setText(R.id.bill_id_tv, "账单编号：" + item.getId());

            //账单时间
            helper.setText(R.id.bill_date_tv, "账单时间：" + item.getBillDate());

            //物业费金额
            helper.setText(R.id.amt_tv, "物业费金额：" + decimalFormat.format(item.getAmt()) + " 元");


            // In this adapter library, setGone(id, true) makes the view visible and false hides
            // it, so the payment block appears only for paid bills.
            if (item.getPayStatus() == 0) {
                helper.setGone(R.id.pay_info_ll, false);
            } else {
                helper.setGone(R.id.pay_info_ll, true);
                //缴费人姓名
                helper.setText(R.id.name_tv, "缴费人：" + item.getName());

                //缴费时间
                if (item.getPayAt() != null) {
                    helper.setText(R.id.pay_at_tv, "缴费时间：" + payAtSDF.format(item.getPayAt()));
                }

                //缴费方式 1 线下缴费(月数) 2 APP缴费(月数) 3 APP预付(月数) 4 物业金抵扣(月数)
                String payTyeSrt = parsePayType(item);
                helper.setText(R.id.pay_type_tv, "缴费方式：" + payTyeSrt);


                //实付金额（分转元）
                BigDecimal realAmt = new BigDecimal(item.getRealAmt().intValue()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                helper.setText(R.id.real_amt_tv, "实付金额：" + decimalFormat.format(realAmt) + " 元");
            }

            // Forces a new layout pass of the left column after its texts have changed.
            View leftView = helper.getView(R.id.left_rl);
            leftView.requestLayout();
        }

        /**
         * Pay types 1 to 4 map to a label followed by the month count, which NumConvertUtil
         * converts. Any other code gives an empty string.
         */
        private String parsePayType(PropertyFeeBillDetail item) {
            //缴费方式 1 线下缴费(月数) 2 APP缴费(月数) 3 APP预付(月数) 4 物业金抵扣(月数)
            String str = "";
            switch (item.getPayType()) {
                case 1:
                    str = "线下缴费（" + NumConvertUtil.convert(item.getPayMonth()) + "个月）";
                    break;
                case 2:
                    str = "APP缴费（" + NumConvertUtil.convert(item.getPayMonth()) + "个月）";
                    break;
                case 3:
                    str = "APP预付（" + NumConvertUtil.convert(item.getPayMonth()) + "个月）";
                    break;
                case 4:
                    str = "物业金抵扣（" + NumConvertUtil.convert(item.getPayMonth()) + "个月）";
                    break;
            }
            return str;
        }
    }

    /**
     * EventBus delivers this on the main thread. Order type 3 is the type passed to jumpToPay
     * above, so a property-fee payment result re-runs initData, reloading the estate parameters,
     * the summary and the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderPayEvent(WXPayResultEvent event) {
        if (event == null) {
            return;
        }
        if (event.getOrderType() == 3) {
            initData();
        }


    }

    /**
     * Sends the SMS code with payconfirm. Status -1 or 0 is a failure: toast, close the SMS dialog
     * and hide progress. Status 1 is a success, and any other status only hides progress. For a
     * non-zero code, progress is hidden only when checkTokenExpire does not flag the code.
     */
    private void confirmQpay(PayConfirmRequest payApplyRequest) {
        PropertyFeeQpayActivity.this.commonProgressDialog.show();
        PropertyFeeQpayActivity.this.commonProgressDialog.setTitle("处理中...");
        SmartCommunityRestClient.getClient().getSmartCommunityService().payconfirm(payApplyRequest).enqueue(new Callback<AppRes<PayConfirmResponse>>() {
            @Override
            public void onResponse(Call<AppRes<PayConfirmResponse>> call, Response<AppRes<PayConfirmResponse>> response) {
                AppRes res = response.body();
                if (!response.isSuccessful() || res == null) {
                    ToastUtils.showShort("请求异常");
                    PropertyFeeQpayActivity.this.commonProgressDialog.dismiss();
                    return;
                }
                if (res.getCode() == 0) {
                    PayConfirmResponse rlt = (PayConfirmResponse) res.getData();
                    switch (rlt.getStatus()) {
                        case -1:
                        case 0:
                            PropertyFeeQpayActivity.this.commonProgressDialog.dismiss();
                            ToastUtils.showShort("支付失败：" + rlt.getMsg());
                            if (quickPayInputSmsCodeDialogHelper != null) {
                                quickPayInputSmsCodeDialogHelper.close();
                            }
                            break;
                        case 1:
                            if (quickPayInputSmsCodeDialogHelper != null) {
                                quickPayInputSmsCodeDialogHelper.close();
                            }
                            if(propertyFeePrepayDialogHelper != null){
                                propertyFeePrepayDialogHelper.dismiss();
                            }
                            // The paid order is forgotten, so the next payment creates a new
                            // order.
                            orderNo = null;
                            // The progress dialog stays up for 3000 ms; then the success toast is
                            // shown and the list is reloaded from page 1.
                            ThreadUtils.runOnUiThreadDelayed(() -> {
                                ToastUtils.showLong("支付成功，请稍后刷新列表查看结果");
                                PropertyFeeQpayActivity.this.commonProgressDialog.dismiss();
                                refresh();
                            }, 3000);
                            break;
                        default:
                            PropertyFeeQpayActivity.this.commonProgressDialog.dismiss();
                            break;
                    }
                } else {
                    if (!checkTokenExpire(res.getCode())) {
                        ToastUtils.showShort("服务错误：" + res.getMsg());
                        PropertyFeeQpayActivity.this.commonProgressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<AppRes<PayConfirmResponse>> call, Throwable throwable) {
                ToastUtils.showShort("网络错误，请稍后重试");
                PropertyFeeQpayActivity.this.commonProgressDialog.dismiss();
            }
        });
    }
}
