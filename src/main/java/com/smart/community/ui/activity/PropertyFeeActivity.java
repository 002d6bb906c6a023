/*
 * Shows one household's property-fee bills as a paged list, with a bottom bar that offers to pay
 * all unpaid bills or, when nothing is unpaid, offers a prepayment plan. onCreate resolves the
 * household id, and initData gets the estate parameters from cache or network before loading the
 * unpaid summary and the first page of bills. A pay tap goes through initCheck's payment-member
 * check, then payBill or prepay creates a server order and opens the payment dialog. Types 1 and 7
 * then request a prepay, show an SMS-code dialog and call confirmQpay. The fields summary,
 * selectedPrepay, orderNo and payTypeUiBean carry state between these asynchronous steps.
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
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ThreadUtils;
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
import com.smart.community.net.entity.EstateParam;
import com.smart.community.net.entity.PropertyFeeBillDetail;
import com.smart.community.net.entity.ReceiveRedPackageEntity;
import com.smart.community.net.itf.PayInfoItf;
import com.smart.community.net.req.AppCreatePropertyFeeBillOrderRequest;
import com.smart.community.net.req.AppCreatePropertyFeeBillPrepayOrderRequest;
import com.smart.community.net.req.AppPagePropertyFeeBillReq;
import com.smart.community.net.req.AppPropertyFeeOrderPrepayRequest;
import com.smart.community.net.req.AppUnpaidPropertyFeeBillSummaryRequest;
import com.smart.community.net.req.PayByBackSMSRequest;
import com.smart.community.net.req.QueryReceiveRedPackageRequest;
import com.smart.community.net.req.ReceiveRedPackageRequest;
import com.smart.community.net.res.AipMemberEntity;
import com.smart.community.net.res.AppUnpaidPropertyFeeBillSummaryResponse;
import com.smart.community.net.res.BankCardEntity;
import com.smart.community.net.res.PrepayResponse;
import com.smart.community.ui.adapter.AccessControlDivider;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.ui.dialog.PayDialogHelper;
import com.smart.community.ui.dialog.PayInputSmsCodeDialogHelper;
import com.smart.community.ui.dialog.PropertyFeePrepayDialogHelper;
import com.smart.community.ui.dialog.QPayRedPackageDialogHelper;
import com.smart.community.ui.entity.ScanPayTypeUiBean;
import com.smart.community.ui.event.WXPayResultEvent;
import com.smart.community.ui.utils.PropertyFeePrepayUtils;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.NumConvertUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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

/**
 * 物业缴费
 */
@ContentView(R.layout.activity_property_fee)
public class PropertyFeeActivity extends XUtilsBaseActivity {
    /**
     * Holds the unpaid count line. initSummaryUi makes it visible only when the summary reports
     * more than zero unpaid months, and hides it in prepay mode.
     */
    @ViewInject(R.id.total_cnt_tv)
    private TextView total_cnt_tv;

    /**
     * Divider above the list. setData hides it together with showing null_tv when a refresh
     * returns an empty first page, and shows it in every other case.
     */
    @ViewInject(R.id.rv_line_v)
    private View rv_line_v;
    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;
    @ViewInject(R.id.null_tv)
    private TextView null_tv;

    /**
     * Created in intiView. Both refresh and load-more feed it through setData, so it must exist
     * before initData runs.
     */
    private PropertyFeeBillAdapter propertyFeeBillAdapter;
    /**
     * Page number the next loadData call requests. refresh resets it to 1, and setData increments
     * it once for every page whose response had code 0, so load-more asks for the page after the
     * last one received.
     */
    private int mNextRequestPage = 1;

    @ViewInject(R.id.pay_tv)
    private TextView pay_tv;
    @ViewInject(R.id.amt_tv)
    private TextView amt_tv;

    /**
     * Prepay selector row. It is visible only in prepay mode, when nothing is unpaid, and tapping
     * it opens the prepay plan dialog.
     */
    @ViewInject(R.id.prepay_ll)
    private LinearLayout prepay_ll;
    /**
     * Tip row shown and hidden together with prepay_ll. It has the same click handling in onClick.
     */
    @ViewInject(R.id.prepay_tip_rl)
    private RelativeLayout prepay_tip_rl;

    /**
     * Retrofit-style service taken from the shared rest client in onCreate. The payment methods
     * fetch their own local copy from the same client instead of using this field.
     */
    private SmartCommunityService smartCommunityService;

    /**
     * Household whose bills and orders are handled. Every request in this activity sends this id.
     */
    private Long houseHoldId;
    /**
     * Last unpaid summary received. It stays null until the first successful summary response.
     * payBill returns early while it is null, and otherwise sends its bill id list and shows its
     * total amount.
     */
    private AppUnpaidPropertyFeeBillSummaryResponse summary = null;

    @ViewInject(R.id.prepay_type_tv)
    private TextView prepay_type_tv;
    @ViewInject(R.id.prepay_economize_tv)
    private TextView prepay_economize_tv;

    /**
     * Chosen prepayment plan, set only by updatePrepayUi. When it is non-null, the pay button
     * takes the prepay path instead of paying unpaid bills.
     */
    private volatile PropertyFeePrepayUtils.PropertyFeePerpayDiscount selectedPrepay = null;
    /**
     * Server order number created by payBill or prepay. pay, the redirect for type 8 and the red
     * package query read it. It is cleared whenever the prepay plan changes or the unpaid month
     * count changes.
     */
    private volatile String orderNo = null;

    /**
     * Payment method dialog. prepayDialog creates it once on first use, and onResume reloads its
     * bank card list while it is showing.
     */
    private PayDialogHelper paymentDialogHelper = null;
    /**
     * Prepay plan dialog. initSummaryUi rebuilds it each time prepay mode is entered with estate
     * parameters known, and onClick creates it only if it is still null.
     */
    private PropertyFeePrepayDialogHelper propertyFeePrepayDialogHelper = null;
    /**
     * SMS verification dialog for app payments, created once on the first successful prepay
     * response.
     */
    private PayInputSmsCodeDialogHelper quickPayInputSmsCodeDialogHelper = null;

    /**
     * Payment choice from the last onPay callback. checkRedPackageAfterQPaySuccess reads its pay
     * type to decide whether to query a red package.
     */
    private ScanPayTypeUiBean payTypeUiBean = null;
    /**
     * Red package dialog. It is rebuilt each time a package with a positive amount is found after
     * a type 7 payment.
     */
    private QPayRedPackageDialogHelper qPayRedPackageDialogHelper = null;

    /**
     * Parses a bill's six-digit year-month string. billMonthShowSDF then reformats it as year and
     * month with Chinese unit characters for the list row.
     */
    private SimpleDateFormat billMonthSDF = new SimpleDateFormat("yyyyMM");
    private SimpleDateFormat billMonthShowSDF = new SimpleDateFormat("yyyy年MM月");

    /**
     * Formats amounts with exactly two decimals, so 12.5 becomes "12.50" and 7 becomes "7.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    private SimpleDateFormat payAtSDF = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * Estate parameters of the household, assigned in initData. While it is null, the offline-only
     * checks in onClick are skipped and initSummaryUi does not build the prepay dialog.
     */
    private EstateParam estateParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("物业缴费");

        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
        // The extra uses -1 as its default, so a missing extra falls back to the householder id of
        // the current room from RoomsData.
        houseHoldId = getIntent().getLongExtra("houseHoldId", -1);
        if (houseHoldId == -1) {
            houseHoldId = (long)  RoomsData.getInstance().getRoomInfo().getHouseHolderId().intValue();
        }

        // Views must be wired before initData, because initData's refresh path drives the adapter
        // and the swipe layout.
        intiView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the activity resumes with the payment dialog still open, the bank card list is
        // reloaded so the dialog shows the current cards.
        if (paymentDialogHelper != null && paymentDialogHelper.isShow()) {
            paymentDialogHelper.reloadBankCardList();
        }
    }

    private void intiView() {
        propertyFeeBillAdapter = new PropertyFeeBillAdapter();
        data_rv.setLayoutManager(new LinearLayoutManager(this));
        data_rv.addItemDecoration(new AccessControlDivider());
        data_rv.setAdapter(propertyFeeBillAdapter);
        // Load-more always asks for mNextRequestPage. Passing data_rv binds the adapter's
        // load-more trigger to this RecyclerView.
        propertyFeeBillAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(mNextRequestPage);
            }
        }, this.data_rv);

        // Pull-to-refresh reloads only the bill list from page 1. The unpaid summary is not
        // refetched here.
        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

    }

    private void initData() {
        // Uses cached estate parameters when present, otherwise requests them. In both cases the
        // estate is stored first, then the summary is fetched, the question button is wired and
        // the list is refreshed. onFail leaves the screen without summary or bills.
        EstateParam param = EstateParamData.getInstance().getEstateParam(houseHoldId);
        if (param != null) {
            estateParam = param;
            initSummary(param);
            initQuestion(param);
            refresh();
        } else {
            EstateParamData.getInstance().requestData(houseHoldId, new EstateParamData.OnEstateParamGetListener() {
                @Override
                public void onDataGet(com.smart.community.net.entity.EstateParam estateParam1) {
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


    private void initQuestion(EstateParam param) {
        // The question button opens a confirm dialog. Confirming dismisses it and starts
        // ContactPropertyActivity with this estate's id, and cancelling only dismisses it.
        setQuestionListener(view -> {
            DialogCreater.alertDialog(PropertyFeeActivity.this, "对账单有疑问", "如果对物业账单有任何疑问，请及时联系物业处理", "联系物业", "取消", new DialogCreater.DialogAlertCallBack() {
                @Override
                public void confirm(Dialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(PropertyFeeActivity.this, ContactPropertyActivity.class);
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

    private void refresh() {
        // Shows the spinner, restarts paging at 1 and disables load-more while page 1 is in
        // flight. loadData re-enables load-more when that response or failure arrives.
        data_srl.setRefreshing(true);
        mNextRequestPage = 1;
        propertyFeeBillAdapter.setEnableLoadMore(false);
        loadData(mNextRequestPage);
    }

    private void initSummary(EstateParam param) {
        // Fetches the unpaid-bill summary for the household. The UI updates only on an HTTP
        // success with a non-expired token and code 0. Other server answers are ignored silently,
        // and only a transport failure shows a toast.
        AppUnpaidPropertyFeeBillSummaryRequest appUnpaidPropertyFeeBillSummaryRequest = new AppUnpaidPropertyFeeBillSummaryRequest();
        appUnpaidPropertyFeeBillSummaryRequest.setHouseHoldId(houseHoldId);
        smartCommunityService.unpaidPropertyFeeBillSummary(appUnpaidPropertyFeeBillSummaryRequest).enqueue(new Callback<AppRes<AppUnpaidPropertyFeeBillSummaryResponse>>() {
            @Override
            public void onResponse(Call<AppRes<AppUnpaidPropertyFeeBillSummaryResponse>> call, Response<AppRes<AppUnpaidPropertyFeeBillSummaryResponse>> response) {
                if (response.isSuccessful()) {
                    AppRes<AppUnpaidPropertyFeeBillSummaryResponse> res = response.body();
                    if (!HeliUtils.checkTokenExpire(res.getCode())) {
                        if (res.getCode() == 0) {
                            AppUnpaidPropertyFeeBillSummaryResponse data = res.getData();
                            //页面初始化
                            initSummaryUi(data);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AppRes<AppUnpaidPropertyFeeBillSummaryResponse>> call, Throwable t) {
                CustomToastUtils.showShort("网络异常");
            }
        });
    }

    private void initSummaryUi(AppUnpaidPropertyFeeBillSummaryResponse s) {
        // When a new summary reports a different number of unpaid months than the previous one,
        // the stored order number is dropped so a later payment creates a fresh order.
        if (summary != null && s != null) {
            if (summary.getTotalMonths().intValue() != s.getTotalMonths().intValue()) {
                orderNo = null;
            }
        }
        summary = s;

        // More than zero unpaid months selects pay-bills mode. A null summary or zero months
        // selects prepay mode.
        if (s != null && s.getTotalMonths().intValue() > 0) {
            prepay_ll.setVisibility(View.GONE);
            prepay_tip_rl.setVisibility(View.GONE);
            total_cnt_tv.setVisibility(View.VISIBLE);
            total_cnt_tv.setText("共" + s.getTotalMonths() + "件 合计");

            // The currency sign gets a 20sp span and the digits get a 26sp span. For a total of
            // 350.5 the text is "¥350.50", with spans covering 0..1 and 1..7.
            String txt = "¥" + decimalFormat.format(s.getTotalAmt());
            Spannable spannable = new SpannableString(txt);
            AbsoluteSizeSpan prefixSizeSpan = new AbsoluteSizeSpan(AutoSizeUtils.sp2px(this, 20), false);
            AbsoluteSizeSpan suffixSizeSpan = new AbsoluteSizeSpan(AutoSizeUtils.sp2px(this, 26), false);
            spannable.setSpan(prefixSizeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(suffixSizeSpan, 1, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            amt_tv.setText(spannable);

            pay_tv.setText("去缴费");
        } else {
            total_cnt_tv.setVisibility(View.GONE);
            prepay_ll.setVisibility(View.VISIBLE);
            prepay_tip_rl.setVisibility(View.VISIBLE);

            // In prepay mode, any existing prepay dialog is dismissed and replaced by one built
            // from the current estate parameters. Its selection listener and its initial selection
            // both go through updatePrepayUi, so the bar shows a plan at once.
            if (estateParam != null) {
                if (propertyFeePrepayDialogHelper != null) {
                    propertyFeePrepayDialogHelper.dismiss();
                    propertyFeePrepayDialogHelper = null;
                }
                propertyFeePrepayDialogHelper = new PropertyFeePrepayDialogHelper(PropertyFeeActivity.this, estateParam);
                propertyFeePrepayDialogHelper.setOnSelectedPrepayItemListener(discount -> {
                    updatePrepayUi(discount);
                });

                updatePrepayUi(propertyFeePrepayDialogHelper.getSelected());
            }

            pay_tv.setText("预付");
        }
    }

    private void updatePrepayUi(PropertyFeePrepayUtils.PropertyFeePerpayDiscount discount) {
        // A different plan needs a different order, so the order number is reset before the new
        // selection is stored. A null discount clears selectedPrepay but leaves the previous texts
        // on screen.
        orderNo = null;
        selectedPrepay = discount;
        if (discount != null) {
            prepay_type_tv.setText("预付" + discount.getMonths() + "个月");
            if (discount.isShowDiscount()) {
                prepay_economize_tv.setText("（省" + discount.getEconomizeStr() + "元）");
            } else {
                prepay_economize_tv.setText("");
            }

            // Uses the same two-size currency styling as initSummaryUi, but applied to the plan's
            // real amount string.
            String txt = "¥" + discount.getRealAmtStr();
            Spannable spannable = new SpannableString(txt);
            AbsoluteSizeSpan prefixSizeSpan = new AbsoluteSizeSpan(AutoSizeUtils.sp2px(this, 20), false);
            AbsoluteSizeSpan suffixSizeSpan = new AbsoluteSizeSpan(AutoSizeUtils.sp2px(this, 26), false);
            spannable.setSpan(prefixSizeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(suffixSizeSpan, 1, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            amt_tv.setText(spannable);
        }
    }

    @Event({R.id.pay_rl, R.id.prepay_ll, R.id.prepay_tip_rl})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.prepay_ll:
            case R.id.prepay_tip_rl:
                v.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    v.setClickable(true);
                }, 500L);
                if (estateParam != null && estateParam.getPropertyFeePayType().intValue() == 1) {
                    DialogHelper.showCommonOneTip(this, "所在小区仅支持线下缴费，请前往物业管理处缴费", "知道了", null);
                    return;
                }
                // The prepay dialog may not exist yet if no summary has entered prepay mode. It is
                // then created here, even with estateParam still null.
                if (propertyFeePrepayDialogHelper == null) {
                    propertyFeePrepayDialogHelper = new PropertyFeePrepayDialogHelper(PropertyFeeActivity.this, estateParam);
                }
                propertyFeePrepayDialogHelper.show();
                break;
            case R.id.pay_rl:
                v.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    v.setClickable(true);
                }, 500L);
                // The branch is chosen by selectedPrepay, not by the current summary. A selected
                // plan leads to initCheck(0) to prepay, and no plan leads to initCheck(1) to pay
                // the unpaid bills.
                if (selectedPrepay != null) {
                    if (estateParam != null && estateParam.getPropertyFeePayType().intValue() == 1) {
                        DialogHelper.showCommonOneTip(this, "所在小区仅支持线下缴费，请前往物业管理处缴费", "知道了", null);
                        return;
                    }
                    initCheck(0);
                } else {
                    if (estateParam != null && estateParam.getPropertyFeePayType().intValue() == 1) {
                        DialogHelper.showCommonOneTip(this, "所在小区仅支持线下缴费，请前往物业管理处缴费", "知道了", null);
                        return;
                    }
                    initCheck(1);
                }
                break;
        }
    }

    private void payBill() {
        // Without a summary there are no bill ids to pay, so nothing is sent.
        if (summary == null) {
            return;
        }
        AppCreatePropertyFeeBillOrderRequest request = new AppCreatePropertyFeeBillOrderRequest();
        request.setHouseHoldId(houseHoldId);
        // Sends every unpaid bill id from the summary, so one order covers all unpaid months.
        request.setIdList(summary.getBillIdList());

        smartCommunityService
                .propertyFeeCreateBillOrder(request)
                .enqueue(new Callback<AppRes<String>>() {
                    @Override
                    public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                        if (response.isSuccessful()) {
                            AppRes<String> res = response.body();
                            // An expired token or a non-zero code both fall to the else branch and
                            // show the server message. Only code 0 stores the order number and
                            // opens the payment dialog with the summary total.
                            if (!checkTokenExpire(res.getCode()) && res.getCode() == 0) {
                                orderNo = res.getData();
                                //弹出支付弹窗
                                prepayDialog(summary.getTotalAmt());
                            } else {
                                CustomToastUtils.showShort(res.getMsg());
                            }
                        } else {
                            CustomToastUtils.showShort("请求异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<AppRes<String>> call, Throwable t) {
                        CustomToastUtils.showShort("网络异常，请稍后重试");
                    }
                });
    }

    private void prepay() {
        // Creates a prepayment order for the plan's month count. It relies on selectedPrepay being
        // non-null, which onClick ensures before initCheck(0).
        AppCreatePropertyFeeBillPrepayOrderRequest request = new AppCreatePropertyFeeBillPrepayOrderRequest();
        request.setHouseHoldId(houseHoldId);
        request.setPayMonth(selectedPrepay.getMonths());

        smartCommunityService
                .propertyFeeCreatePrepayOrder(request)
                .enqueue(new Callback<AppRes<String>>() {
                    @Override
                    public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                        if (response.isSuccessful()) {
                            AppRes<String> res = response.body();
                            if (!checkTokenExpire(res.getCode()) && res.getCode() == 0) {
                                orderNo = res.getData();
                                //弹出支付弹窗
                                prepayDialog(selectedPrepay.getRealAmt());
                            } else {
                                CustomToastUtils.showShort(res.getMsg());
                            }
                        } else {
                            CustomToastUtils.showShort("请求异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<AppRes<String>> call, Throwable t) {
                        CustomToastUtils.showShort("网络异常，请稍后重试");
                    }
                });
    }

    private void loadData(int page) {
        // Page 1 is treated as a refresh. It replaces the list and controls the spinner, while
        // later pages append or report a load-more failure.
        boolean isRefresh = page == 1;

        AppPagePropertyFeeBillReq req = new AppPagePropertyFeeBillReq();
        req.setPage(page);
        // Page size is 20. setData compares the returned count with this same 20 to detect the
        // last page.
        req.setLimit(20);
        req.setHouseHoldId(houseHoldId);

        smartCommunityService.propertyFeeBillList(req).enqueue(new Callback<AppRes<AppPage<PropertyFeeBillDetail>>>() {
            @Override
            public void onResponse(Call<AppRes<AppPage<PropertyFeeBillDetail>>> call, Response<AppRes<AppPage<PropertyFeeBillDetail>>> response) {
                if (response.isSuccessful()) {
                    AppRes<AppPage<PropertyFeeBillDetail>> res = response.body();
                    if (!HeliUtils.checkTokenExpire(res.getCode())) {
                        if (res.getCode() == 0) {
                            final AppPage<PropertyFeeBillDetail> data = res.getData();

                            PropertyFeeActivity.this.setData(isRefresh, data.getList());
                        }
                    }
                    // After a refresh response, load-more is re-enabled and the spinner stops
                    // whatever the code was. For later pages only a non-zero code, including an
                    // expired token, marks load-more as failed.
                    if (isRefresh) {
                        propertyFeeBillAdapter.setEnableLoadMore(true);
                        data_srl.setRefreshing(false);
                    } else if (res.getCode() != 0) {
                        propertyFeeBillAdapter.loadMoreFail();
                    }
                } else if (!isRefresh) {
                    propertyFeeBillAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFailure(Call<AppRes<AppPage<PropertyFeeBillDetail>>> call, Throwable t) {
                // A transport failure shows a toast, then ends the spinner on page 1 or marks
                // load-more as failed on later pages.
                CustomToastUtils.showShort("网络错误");
                if (isRefresh) {
                    propertyFeeBillAdapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                } else {
                    propertyFeeBillAdapter.loadMoreFail();
                }
            }
        });
    }


    private void setData(boolean isRefresh, List data) {
        // Counts the page as received, so the next load-more asks for the following page. A null
        // list is treated as zero items.
        mNextRequestPage++;
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            propertyFeeBillAdapter.setNewData(data);
        } else {
            if (size > 0) {
                propertyFeeBillAdapter.addData(data);
            }
        }
        // Fewer than 20 items means no more pages, and the end footer is hidden on page 1. For
        // example, page 1 with 20 items completes normally and page 2 with 7 items is appended and
        // ends paging.
        if (size < 20) {
            propertyFeeBillAdapter.loadMoreEnd(isRefresh);
        } else {
            propertyFeeBillAdapter.loadMoreComplete();
        }
        // Only an empty first page shows the empty text. An empty later page keeps the existing
        // rows and the divider.
        if (isRefresh && size == 0) {
            rv_line_v.setVisibility(View.GONE);
            null_tv.setVisibility(View.VISIBLE);
        } else {
            rv_line_v.setVisibility(View.VISIBLE);
            null_tv.setVisibility(View.GONE);
        }
    }

    private void prepayDialog(BigDecimal totalAmt) {
        // Created once with the "property-fee" tag and reused. Choosing a method calls pay, and
        // closing the dialog leaves orderNo as it is.
        if (paymentDialogHelper == null) {
            paymentDialogHelper = new PayDialogHelper(this, "property-fee");

            paymentDialogHelper.setCallBack(new PayDialogHelper.PayCallBack() {
                @Override
                public void onPay(ScanPayTypeUiBean bean) {
                    pay(bean);
                }

                @Override
                public void onCloseDialogWithoutPay() {
                    // 关闭弹窗，不支付，不做任何操作
                }
            });

        }
        paymentDialogHelper.show(totalAmt);
    }

    private void pay(ScanPayTypeUiBean bean) {
        // Stores the choice for the post-payment red package check. Pay types 1 and 7 go through a
        // server prepay and SMS confirmation, type 8 hands the order to JumpManager, and any other
        // type does nothing.
        payTypeUiBean = bean;
        switch (bean.getPayType()) {
            case 1:
            case 7: {
                //APP操作，如果是快捷支付需要验证短信
                commonProgressDialog.show();
                commonProgressDialog.setTitle("处理中...");
                BankCardEntity bankCardEntity = bean.getBankcard();

                final AppPropertyFeeOrderPrepayRequest appEstateOrderPrepayRequest = new AppPropertyFeeOrderPrepayRequest();
                appEstateOrderPrepayRequest.setOrderNo(orderNo);
                appEstateOrderPrepayRequest.setPayType(bean.getPayType());
                // Only pay type 7 sends the chosen bank card number, and it needs
                // bean.getBankcard() to be non-null.
                if (bean.getPayType() == 7) {
                    appEstateOrderPrepayRequest.setCardNo(bankCardEntity.getBankCardNo());
                }

                SmartCommunityService smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();

                Call<AppRes<PrepayResponse>> call;

                call = smartCommunityService.propertyFeePrepay(appEstateOrderPrepayRequest);


                call.enqueue(new Callback<AppRes<PrepayResponse>>() {
                    @Override
                    public void onResponse(Call<AppRes<PrepayResponse>> call, Response<AppRes<PrepayResponse>> response) {
                        commonProgressDialog.dismiss();
                        // A missing body counts as a request error, which stops the code below
                        // from dereferencing null.
                        if (!response.isSuccessful() || response.body() == null) {
                            CustomToastUtils.showShort("请求异常");
                            return;
                        }
                        AppRes<PrepayResponse> appRes = response.body();
                        if (appRes.getCode() == 0) {
                            PrepayResponse payInfoItf = appRes.getData();

                            // The SMS dialog is built once. On input it closes itself and builds a
                            // confirmation request from the prepay data's user and order ids plus
                            // the typed code, which confirmQpay then sends.
                            if (quickPayInputSmsCodeDialogHelper == null) {
                                quickPayInputSmsCodeDialogHelper = new PayInputSmsCodeDialogHelper(PropertyFeeActivity.this);
                                quickPayInputSmsCodeDialogHelper.setCallBack(new PayInputSmsCodeDialogHelper.InputSmsCodeCallBack() {
                                    @Override
                                    public void onInput(PayInfoItf bean, String smsCode) {
                                        if (quickPayInputSmsCodeDialogHelper != null) {
                                            quickPayInputSmsCodeDialogHelper.close();
                                        }

                                        PayByBackSMSRequest request = new PayByBackSMSRequest();
                                        request.setBizUserId(bean.getUniqueBizUserId());
                                        request.setBizOrderNo(bean.getUniqueBizOrderNo());
                                        request.setVerificationCode(smsCode);

                                        confirmQpay(request);
                                    }

                                    @Override
                                    public void onCloseDialogWithoutInputSmsCode() {
                                        if (quickPayInputSmsCodeDialogHelper != null) {
                                            quickPayInputSmsCodeDialogHelper.close();
                                        }
                                    }
                                });
                            }
                            quickPayInputSmsCodeDialogHelper.show(payInfoItf);
                        } else {
                            // For an expired token checkTokenExpire handles the answer itself. Any
                            // other non-zero code is shown as a service error.
                            if (!checkTokenExpire(appRes.getCode())) {
                                CustomToastUtils.showShort("服务错误：" + appRes.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AppRes<PrepayResponse>> call, Throwable t) {
                        CustomToastUtils.showShort("网络错误，请稍后重试");
                        commonProgressDialog.dismiss();
                    }
                });

                break;
            }
            case 8: {
                // Passes order type 3 and the current order number. 3 is the same order type that
                // orderPayEvent reacts to by reloading.
                JumpManager.jumpToPay(getApplicationContext(), 3, orderNo);
                break;
            }
        }
    }

    private void confirmQpay(PayByBackSMSRequest request) {
        // Submits the SMS code. On code 0 it closes the SMS and prepay dialogs and keeps the
        // progress dialog up for 2 seconds before checking for a red package.
        commonProgressDialog.show();
        commonProgressDialog.setTitle("处理中...");
        SmartCommunityService smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
        Call<AppRes<String>> call = smartCommunityService.payByBackSMS(request);
        call.enqueue(new Callback<AppRes<String>>() {
            @Override
            public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                if (response.isSuccessful()) {
                    AppRes<String> appRes = response.body();
                    if (appRes.getCode() == 0) {
                        if (quickPayInputSmsCodeDialogHelper != null) {
                            quickPayInputSmsCodeDialogHelper.close();
                        }

                        if (propertyFeePrepayDialogHelper != null) {
                            propertyFeePrepayDialogHelper.dismiss();
                        }

                        ThreadUtils.runOnUiThreadDelayed(() -> {
                            checkRedPackageAfterQPaySuccess();
                        }, 2000L);
                    } else {
                        // On a business error the progress dialog is dismissed, and unless the
                        // token expired the message is shown and the SMS dialog closed.
                        commonProgressDialog.dismiss();
                        if (!checkTokenExpire(appRes.getCode())) {
                            CustomToastUtils.showShort("业务异常：" + appRes.getMsg());
                            if (quickPayInputSmsCodeDialogHelper != null) {
                                quickPayInputSmsCodeDialogHelper.close();
                            }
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

    private void checkRedPackageAfterQPaySuccess() {
        // Both branches report success and reload the summary and list. Pay type 7 differs in
        // keeping the progress dialog open while it asks the server whether this order earned a
        // red package.
        if (payTypeUiBean.getPayType() != 7) {
            CustomToastUtils.showLong("支付成功");
            commonProgressDialog.dismiss();
            initSummary(estateParam);
            refresh();
            return;
        }

        CustomToastUtils.showLong("支付成功");
        initSummary(estateParam);
        refresh();

        QueryReceiveRedPackageRequest queryReceiveRedPackageRequest = new QueryReceiveRedPackageRequest();
        queryReceiveRedPackageRequest.setOrderNo(orderNo);

        SmartCommunityService smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
        Call<AppRes<ReceiveRedPackageEntity>> call = smartCommunityService.queryReceiveRedPackage(queryReceiveRedPackageRequest);
        call.enqueue(new Callback<AppRes<ReceiveRedPackageEntity>>() {
            @Override
            public void onResponse(Call<AppRes<ReceiveRedPackageEntity>> call, Response<AppRes<ReceiveRedPackageEntity>> response) {
                if (response.isSuccessful()) {
                    AppRes<ReceiveRedPackageEntity> appRes = response.body();
                    if (appRes.getCode() == 0) {
                        // A dialog appears only for data with a positive amount. Every other
                        // outcome, including HTTP or network failure, just dismisses the progress
                        // dialog.
                        if (appRes.getData() != null && appRes.getData().getRedPackageAmount().intValue() > 0) {
                            commonProgressDialog.dismiss();
                            if (qPayRedPackageDialogHelper != null) {
                                qPayRedPackageDialogHelper = new QPayRedPackageDialogHelper(PropertyFeeActivity.this);
                            } else {
                                qPayRedPackageDialogHelper = new QPayRedPackageDialogHelper(PropertyFeeActivity.this);
                            }
                            // Closing the red package dialog only closes it, and the claim action
                            // forwards the package to receiveRedPackage.
                            qPayRedPackageDialogHelper.setCallBack(new QPayRedPackageDialogHelper.CallBack() {
                                @Override
                                public void onClose(int size) {
                                    if (qPayRedPackageDialogHelper != null) {
                                        qPayRedPackageDialogHelper.close();
                                    }
                                }

                                @Override
                                public void onOpt(ReceiveRedPackageEntity redPackageEntity) {
                                    receiveRedPackage(redPackageEntity);
                                }
                            });

                            qPayRedPackageDialogHelper.show(appRes.getData());
                        } else {
                            commonProgressDialog.dismiss();
                        }
                    } else {
                        commonProgressDialog.dismiss();
                    }
                } else {
                    commonProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<AppRes<ReceiveRedPackageEntity>> call, Throwable t) {
                commonProgressDialog.dismiss();
            }
        });
    }

    private void receiveRedPackage(ReceiveRedPackageEntity redPackageEntity) {
        // Claims the red package by its detail id. On code 0 the red package dialog switches to
        // its received state, and an expired token shows no toast.
        commonProgressDialog.show();

        ReceiveRedPackageRequest receiveRedPackageRequest = new ReceiveRedPackageRequest();
        receiveRedPackageRequest.setRedPackageDetailsId(redPackageEntity.getId());

        SmartCommunityService smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
        Call<AppRes> call = smartCommunityService.receiveRedPackage(receiveRedPackageRequest);
        call.enqueue(new Callback<AppRes>() {
            @Override
            public void onResponse(Call<AppRes> call, Response<AppRes> response) {
                commonProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    AppRes appRes = response.body();
                    if (appRes.getCode() == 0) {
                        if (qPayRedPackageDialogHelper != null) {
                            qPayRedPackageDialogHelper.receivedSuccess();
                        }
                    } else if (!checkTokenExpire(appRes.getCode())) {
                        CustomToastUtils.showShort("业务异常：" + appRes.getMsg() + "，请联系客服");
                    }
                } else {
                    CustomToastUtils.showShort("服务错误，请重试");
                }
            }

            @Override
            public void onFailure(Call<AppRes> call, Throwable t) {
                CustomToastUtils.showShort("网络错误，请重试");
                commonProgressDialog.dismiss();
            }
        });
    }

    //0: 预付 1: 缴费
    private void initCheck(int type) {
        // type 0 prepays the selected plan and type 1 pays the unpaid bills. A progress dialog
        // covers the HeliUtils.canPay check and is dismissed as soon as the result arrives.
        commonProgressDialog.show();
        commonProgressDialog.setTitle("请求中...");
        HeliUtils.canPay(new HeliUtils.CheckPayMemberItf() {
            @Override
            public void check(int errorCode, String errorMsg, boolean isPayMember, AipMemberEntity aipMemberEntity) {
                commonProgressDialog.dismiss();
                switch (errorCode) {
                    // Error code 1 is the only case that can lead to payment, and only for a
                    // payment member. Non-members are offered the membership page in
                    // H5BrowerActivity, and confirming also finishes this activity.
                    case 1:
                        if (isPayMember) {
                            if (type == 0) {
                                prepay();
                            } else {
                                payBill();
                            }
                        } else {
                            DialogCreater.alertDialog(PropertyFeeActivity.this, "提示", R.color.colorBlack, "您需要开通支付会员才可开启该功能", R.color.colorTextDefault, "前往开通", "取消", new DialogCreater.DialogAlertCallBack() {
                                @Override
                                public void confirm(Dialog dialog) {
                                    dialog.dismiss();
                                    H5BrowerActivity.open(PropertyFeeActivity.this, "https://app-web.example/", "开通支付");
                                    PropertyFeeActivity.this.finish();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }

                            }).show();
                        }
                        break;
                    // Codes -1 to -3 show the supplied error message. Code 0 and any unlisted code
                    // do nothing.
                    case -3:
                    case -2:
                    case -1: {
                        CustomToastUtils.showShort(errorMsg);
                        break;
                    }
                    case 0:
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Renders one PropertyFeeBillDetail per row. It starts with no data, and setData supplies
     * every page.
     */
    private class PropertyFeeBillAdapter extends BaseQuickAdapter<PropertyFeeBillDetail, BaseViewHolder> {

        public PropertyFeeBillAdapter() {
            super(R.layout.property_fee_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, PropertyFeeBillDetail item) {
            // An unparseable bill month is shown as an empty month rather than failing the row.
            String billMonth;
            try {
                billMonth = billMonthShowSDF.format(billMonthSDF.parse(item.getBillMonth()));
            } catch (ParseException e) {
                e.printStackTrace();
                billMonth = "";
            }
            helper.setText(R.id.bill_month_tv, "账单月份 " + billMonth);

            // Pay status 0 is unpaid: the status is colored as unpaid and the payment detail block
            // is hidden. Any other status shows payer, time when present, method and amount paid.
            if (item.getPayStatus() == 0) {
                helper.setText(R.id.pay_status_tv, "未缴费");
                helper.setTextColor(R.id.pay_status_tv, ColorUtils.getColor(R.color.propertyFeeBillPayStatusUnpaidColor));
            } else {
                helper.setText(R.id.pay_status_tv, "已缴费");
                helper.setTextColor(R.id.pay_status_tv, ColorUtils.getColor(R.color.propertyFeeBillPayStatusPaidColor));
            }
            helper.setText(R.id.room_position_tv, "小区房号：" + item.getRoomPosition());
            helper.setText(R.id.bill_id_tv, "账单编号：" + item.getId());
            helper.setText(R.id.bill_date_tv, "账单时间：" + item.getBillDate());
            helper.setText(R.id.amt_tv, "物业费金额：" + decimalFormat.format(item.getAmt()) + " 元");

            if (item.getPayStatus() == 0) {
                helper.setGone(R.id.pay_info_ll, false);
            } else {
                helper.setGone(R.id.pay_info_ll, true);
                helper.setText(R.id.name_tv, "缴费人：" + item.getName());
                if (item.getPayAt() != null) {
                    helper.setText(R.id.pay_at_tv, "缴费时间：" + payAtSDF.format(item.getPayAt()));
                }
                helper.setText(R.id.pay_type_tv, "缴费方式：" + parsePayType(item));
                // The paid amount is taken as an integer in hundredths, with any fraction dropped
                // by intValue. It is then divided by 100 rounding half-up, so 12345 becomes
                // "123.45".
                BigDecimal realPayAmt = new BigDecimal(item.getRealAmt().intValue());
                realPayAmt = realPayAmt.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                helper.setText(R.id.real_amt_tv, "实付金额：" + decimalFormat.format(realPayAmt) + " 元");
            }
            // Asks left_rl to measure again after the row's texts and visibility changed.
            helper.getView(R.id.left_rl).requestLayout();
        }

        /**
         * Turns pay types 1 to 4 into a label with the month count converted by NumConvertUtil.
         * Any other type gives an empty label.
         */
        private String parsePayType(PropertyFeeBillDetail item) {
            /**
             * 线下缴费:1
             * APP缴费:2
             * 预付: 3
             * 物业金抵扣:4
             */
            String result = "";
            switch (item.getPayType()) {
                case 1: {
                    result = "线下缴费（" + NumConvertUtil.convert(item.getPayMonth()) + "个月）";
                    break;
                }
                case 2: {
                    result = "APP缴费（" + NumConvertUtil.convert(item.getPayMonth()) + "个月）";
                    break;
                }
                case 3: {
                    result = "APP预付（" + NumConvertUtil.convert(item.getPayMonth()) + "个月）";
                    break;
                }
                case 4: {
                    result = "物业金抵扣（" + NumConvertUtil.convert(item.getPayMonth()) + "个月）";
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Runs on the main thread. A payment result for order type 3 reruns initData, which reloads
     * the estate parameters, summary and bill list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderPayEvent(WXPayResultEvent event) {
        if (event != null && event.getOrderType() == 3) {
            initData();
        }
    }

}
