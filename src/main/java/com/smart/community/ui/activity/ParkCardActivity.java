/*
 * Lists the household's cars as swipeable pages and walks the user through buying a monthly
 * parking card for the car on the current page. onCreate resolves the household id, then initData
 * loads the car list and the estate parameters used to build the prepay dialog. A payment runs
 * through initCheck, beginPay, the prepay dialog, prepay (which creates the server order and
 * stores orderNo), the payment dialog, pay and, for SMS-confirmed types, confirmQpay.
 * selectedPrepay and orderNo carry state between these asynchronous steps. parkCardList is shared
 * with the pager adapter, so refreshing the list and notifying the adapter redraws the pages.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.EstateParamData;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.ParkCard;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.SmartCommunityService;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.EstateParam;
import com.smart.community.net.itf.PayInfoItf;
import com.smart.community.net.req.AppCreateParkCardOrderRequest;
import com.smart.community.net.req.AppParkCardOrderPrepayRequest;
import com.smart.community.net.req.AppParkCardRequest;
import com.smart.community.net.req.PayByBackSMSRequest;
import com.smart.community.net.res.AipMemberEntity;
import com.smart.community.net.res.BankCardEntity;
import com.smart.community.net.res.PrepayResponse;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.dialog.ParkCardPrepayDialogHelper;
import com.smart.community.ui.dialog.PayDialogHelper;
import com.smart.community.ui.dialog.PayInputSmsCodeDialogHelper;
import com.smart.community.ui.dialog.PropertyFeePrepayDialogHelper;
import com.smart.community.ui.entity.ScanPayTypeUiBean;
import com.smart.community.ui.event.AddParkCardSuccessEvent;
import com.smart.community.ui.event.WXPayResultEvent;
import com.smart.community.ui.utils.ParkCardPrepayUtils;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 停车办卡
 */
@ContentView(R.layout.activity_park_card)
public class ParkCardActivity extends XUtilsBaseActivity {

    /**
     * Fetched once in onCreate and used for listing, creating orders and deleting; pay and
     * confirmQpay obtain the service from the client again instead of using this field.
     */
    private SmartCommunityService smartCommunityService;

    /**
     * 日期格式
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Intent extra that picks where the household id comes from: blank means the current room,
     * "push" or "message" mean the "houseHoldId" extra.
     */
    private String from;
    /**
     * 当前房间id
     */
    private Long houseHoldId;

    /**
     * Filled either from the EstateParamData cache or from its network callback, and passed to
     * each new ParkCardPrepayDialogHelper.
     */
    private EstateParam estateParam;
    /**
     * Set when the user confirms an option in the prepay dialog; prepay reads its months for the
     * order and its real amount for the payment dialog.
     */
    private ParkCardPrepayUtils.ParkCardPerpayDiscount selectedPrepay = null;
    /**
     * 车辆列表
     */
    private List<ParkCard> parkCardList = new ArrayList<>();
    /**
     * Holds the same list instance as parkCardList, so clearing and refilling that list followed
     * by notifyDataSetChanged updates the pages.
     */
    private ParkCardPagerAdapter parkCardPagerAdapter;
    /**
     * Server order number returned by createParkCardOrder; pay sends it, and prepayDialog is only
     * reached after it is stored.
     */
    private String orderNo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("停车月卡");
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();

        from = getIntent().getStringExtra("from");

        if (StringUtils.isTrimEmpty(from)) {
            // Takes the current room's householder id, narrowed to int and widened back to long.
            houseHoldId = (long) RoomsData.getInstance().getRoomInfo().getHouseHolderId().intValue();
        } else {
            if (from.equals("push")) {
                // A missing extra yields -1, which the check below turns into an error toast and
                // finish.
                houseHoldId = getIntent().getLongExtra("houseHoldId", -1);
            } else if (from.equals("message")) {
                houseHoldId = getIntent().getLongExtra("houseHoldId", -1);
            }
        }

        if (houseHoldId == -1) {
            CustomToastUtils.showShort("数据错误");
            finish();
            return;
        }

        // Opens AddParkCardActivity for this household; the button is disabled for 200 ms so a
        // double tap cannot start two screens. New cars come back through refreshDataEvent.
        setHeaderRightListener("添加车辆", R.color.colorHeaderRightAddCar, view -> {
            view.setClickable(false);
            ThreadUtils.runOnUiThreadDelayed(() -> {
                        view.setClickable(true);
                    },
                    200);
            Intent intent = new Intent();
            intent.setClass(ParkCardActivity.this, AddParkCardActivity.class);
            intent.putExtra("houseHoldId", houseHoldId);
            startActivity(intent);
        });

        intiView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the activity comes back to the front while the payment dialog is still open, the
        // bank card list is fetched again so it reflects changes made on another screen.
        if (paymentDialogHelper != null && paymentDialogHelper.isShow()) {
            paymentDialogHelper.reloadBankCardList();
        }
    }

    @ViewInject(R.id.card_vp)
    private ViewPager card_vp;

    private void intiView() {
        // The adapter is attached once; later data changes only go through notifyDataSetChanged.
        parkCardPagerAdapter = new ParkCardPagerAdapter(parkCardList);
        card_vp.setAdapter(parkCardPagerAdapter);
    }

    private void initData() {
        // Also called after a successful payment and after a matching WXPayResultEvent, which
        // reloads the cars and silently rebuilds the prepay dialog with fresh parameters.
        loadParkCardData();
        initEstateParamData(false);
    }

    /**
     * showFlag true comes from beginPay and means the user is waiting: a progress dialog is shown,
     * the prepay dialog opens once parameters arrive, and failure is toasted. With false, failure
     * is silent, parkCardPrepayDialogHelper stays null, and the next beginPay retries with true.
     */
    private void initEstateParamData(boolean showFlag) {
        EstateParam estateParam = EstateParamData.getInstance().getEstateParam(houseHoldId);
        if (estateParam != null) {
            this.estateParam = estateParam;
            initPrepayDialog(showFlag);
        } else {
            if (showFlag) {
                commonProgressDialog.show();
                commonProgressDialog.setTitle("获取小区配置参数...");
            }
            EstateParamData.getInstance().requestData(houseHoldId,
                    new EstateParamData.OnEstateParamGetListener() {
                        @Override
                        public void onDataGet(EstateParam param) {
                            ParkCardActivity.this.estateParam = param;
                            if (showFlag) {
                                commonProgressDialog.dismiss();
                            }
                            initPrepayDialog(showFlag);
                        }

                        @Override
                        public void onFail() {
                            if (showFlag) {
                                commonProgressDialog.dismiss();
                                CustomToastUtils.showShort("获取小区配置参数失败，请稍后重试");
                            }
                        }
                    });
        }
    }

    private ParkCardPrepayDialogHelper parkCardPrepayDialogHelper = null;

    private void initPrepayDialog(boolean showDialog) {
        // Any previous helper is dismissed and dropped so only one prepay dialog exists, built
        // with the latest estateParam.
        if (parkCardPrepayDialogHelper != null) {
            parkCardPrepayDialogHelper.dismiss();
            parkCardPrepayDialogHelper = null;
        }
        parkCardPrepayDialogHelper = new ParkCardPrepayDialogHelper(this, estateParam);
        // The chosen discount must be stored before prepay runs, because prepay reads
        // selectedPrepay both when sending and when the order response arrives.
        parkCardPrepayDialogHelper.setOnPayClickListener(prepayDiscount -> {
            selectedPrepay = prepayDiscount;
            parkCardPrepayDialogHelper.dismiss();
            prepay();
        });
        if (showDialog) {
            parkCardPrepayDialogHelper.show();
        }
    }

    /**
     * Replaces the list contents with the server's cars for this household. A null data field
     * leaves the list empty, and an empty result prompts the user to add a car. A non-zero code,
     * or a true result from checkTokenExpire, shows the server message instead.
     */
    private void loadParkCardData() {
        if (houseHoldId == null) {
            return;
        }
        AppParkCardRequest appParkCardRequest = new AppParkCardRequest();
        appParkCardRequest.setHouseHoldId(houseHoldId);

        smartCommunityService.listParkCard(appParkCardRequest).enqueue(new Callback<AppRes<List<ParkCard>>>() {
            @Override
            public void onResponse(Call<AppRes<List<ParkCard>>> call, Response<AppRes<List<ParkCard>>> response) {
                if (response.isSuccessful()) {
                    AppRes<List<ParkCard>> appRes = response.body();
                    if (!checkTokenExpire(appRes.getCode()) && appRes.getCode() == 0) {
                        parkCardList.clear();
                        List<ParkCard> data = appRes.getData();
                        if (data != null) {
                            parkCardList.addAll(data);
                        }
                        // The adapter is notified on the UI thread, and the empty check runs after
                        // the list has been refilled.
                        ThreadUtils.runOnUiThread(() -> {
                            parkCardPagerAdapter.notifyDataSetChanged();
                            if (parkCardList.size() == 0) {
                                CustomToastUtils.showShort("您还没有添加车辆，请先添加车辆");
                            }
                        });
                    } else {
                        CustomToastUtils.showShort(appRes.getMsg());
                    }
                } else {
                    CustomToastUtils.showShort("请求错误");
                }
            }

            @Override
            public void onFailure(Call<AppRes<List<ParkCard>>> call, Throwable t) {
                CustomToastUtils.showShort("网络异常，请检查网络设置");
            }
        });
    }

    private void beginPay() {
        // The ViewPager reports item 0 even when it has no pages, so the list size check is what
        // actually detects that there are no cars.
        if (card_vp.getCurrentItem() < 0 || parkCardList.size() <= 0) {
            CustomToastUtils.showShort("您还没有添加车辆，请先添加车辆");
            return;
        }
        // A null helper means the estate parameters were not available yet, so they are fetched
        // now and the dialog is shown when they arrive.
        if (parkCardPrepayDialogHelper == null) {
            initEstateParamData(true);
        } else {
            parkCardPrepayDialogHelper.show();
        }
    }

    @Event(value = {R.id.pay_tv, R.id.pay_log_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_tv:
                // The pay button is disabled for 100 ms to absorb double taps before the
                // membership check starts.
                view.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 100);
                initCheck();
                break;
            case R.id.pay_log_tv:
                int currentItem = card_vp.getCurrentItem();
                if (currentItem < 0 || parkCardList.size() <= 0) {
                    CustomToastUtils.showShort("您还没有添加车辆，请先添加车辆");
                    return;
                }
                // The payment log is opened for the car on the current page, identified by its id.
                ParkCard parkCard = parkCardList.get(currentItem);
                Intent intent = new Intent();
                intent.setClass(ParkCardActivity.this, ParkCardPayLogListActivity.class);
                intent.putExtra("id", parkCard.getId());
                startActivity(intent);
                break;
        }
    }

    /**
     * Creates a server order for the car on the current page and the months from selectedPrepay.
     * For example, picking a 3-month option sends payMonths 3; on code 0 the returned string
     * becomes orderNo and the option's real amount is shown in the payment dialog.
     */
    private void prepay() {
        ParkCard parkCard = parkCardList.get(card_vp.getCurrentItem());
        AppCreateParkCardOrderRequest request = new AppCreateParkCardOrderRequest();
        request.setParkCardId(parkCard.getId());
        request.setPayMonths(selectedPrepay.getMonths());
        smartCommunityService.createParkCardOrder(request).enqueue(new Callback<AppRes<String>>() {
            @Override
            public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                if (response.isSuccessful()) {
                    AppRes<String> appRes = response.body();
                    if (!checkTokenExpire(appRes.getCode()) && appRes.getCode() == 0) {
                        orderNo = appRes.getData();
                        prepayDialog(selectedPrepay.getRealAmt());
                    } else {
                        CustomToastUtils.showShort(appRes.getMsg());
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

    /**
     * Shows progress while the delete runs. On success the list is reloaded, and because
     * getItemPosition returns POSITION_NONE every page is rebuilt, so the deleted car's page
     * disappears. Every failure path dismisses the progress dialog.
     */
    private void deleteParkCard(ParkCard parkCard) {
        commonProgressDialog.show();
        smartCommunityService.deleteParkCard(parkCard.getId()).enqueue(new Callback<AppRes>() {
            @Override
            public void onResponse(Call<AppRes> call, Response<AppRes> response) {
                if (response.isSuccessful()) {
                    AppRes appRes = response.body();
                    if (!checkTokenExpire(appRes.getCode()) && appRes.getCode() == 0) {
                        commonProgressDialog.finish("删除成功");
                        loadParkCardData();
                    } else {
                        commonProgressDialog.dismiss();
                        CustomToastUtils.showShort(appRes.getMsg());
                    }
                } else {
                    commonProgressDialog.dismiss();
                    CustomToastUtils.showShort("请求错误");
                }
            }

            @Override
            public void onFailure(Call<AppRes> call, Throwable t) {
                commonProgressDialog.dismiss();
                CustomToastUtils.showShort("网络异常，请检查网络配置");
            }
        });
    }

    private PayDialogHelper paymentDialogHelper = null;

    /**
     * The payment dialog is created lazily with the "park-card" tag and then reused, so later
     * orders only pass a new amount. Closing it without paying does nothing; orderNo keeps its
     * last value.
     */
    private void prepayDialog(BigDecimal amt) {
        if (paymentDialogHelper == null) {
            paymentDialogHelper = new PayDialogHelper(this, "park-card");
            paymentDialogHelper.setCallBack(new PayDialogHelper.PayCallBack() {
                @Override
                public void onPay(ScanPayTypeUiBean scanPayTypeUiBean) {
                    pay(scanPayTypeUiBean);
                }

                @Override
                public void onCloseDialogWithoutPay() {

                }
            });
        }
        paymentDialogHelper.show(amt);
    }

    private void pay(ScanPayTypeUiBean scanPayTypeUiBean) {
        // Type 8 hands orderNo to JumpManager with code 4. Types 1 and 7 request a server prepay
        // followed by SMS confirmation, and type 7 also sends the selected bank card number. Any
        // other type does nothing.
        int payType = scanPayTypeUiBean.getPayType();
        if (payType == 8) {
            JumpManager.jumpToPay(getApplicationContext(), 4, orderNo);
        } else if (payType == 1 || payType == 7) {
            commonProgressDialog.show();
            commonProgressDialog.setTitle("处理中...");

            BankCardEntity bankcard = scanPayTypeUiBean.getBankcard();

            AppParkCardOrderPrepayRequest appParkCardOrderPrepayRequest = new AppParkCardOrderPrepayRequest();
            appParkCardOrderPrepayRequest.setOrderNo(orderNo);
            appParkCardOrderPrepayRequest.setPayType(scanPayTypeUiBean.getPayType());
            if (scanPayTypeUiBean.getPayType() == 7) {
                appParkCardOrderPrepayRequest.setCardNo(bankcard.getBankCardNo());
            }
            SmartCommunityRestClient.getClient().getSmartCommunityService().prepayParkCardOrder(
                    appParkCardOrderPrepayRequest).enqueue(new Callback<AppRes<PrepayResponse>>() {
                @Override
                public void onResponse(Call<AppRes<PrepayResponse>> call, Response<AppRes<PrepayResponse>> response) {
                    commonProgressDialog.dismiss();
                    // Retrofit leaves the body null for non-2xx responses, so this check also
                    // covers HTTP errors.
                    AppRes<PrepayResponse> appRes = response.body();
                    if (appRes == null) {
                        CustomToastUtils.showShort("服务器错误，请稍后重试");
                        return;
                    }
                    if (appRes.getCode() == 0) {
                        PrepayResponse prepayResponse = appRes.getData();
                        // The SMS dialog is created once and reused for later payments. Its
                        // callback closes the dialog and builds the confirmation request from the
                        // biz user id and order number that the prepay response exposes through
                        // PayInfoItf.
                        if (quickPayInputSmsCodeDialogHelper == null) {
                            quickPayInputSmsCodeDialogHelper = new PayInputSmsCodeDialogHelper(
                                    ParkCardActivity.this);
                            quickPayInputSmsCodeDialogHelper.setCallBack(new PayInputSmsCodeDialogHelper.InputSmsCodeCallBack() {
                                @Override
                                public void onInput(PayInfoItf itf, String smsCode) {
                                    if (quickPayInputSmsCodeDialogHelper != null) {
                                        quickPayInputSmsCodeDialogHelper.close();
                                    }
                                    PayByBackSMSRequest payByBackSMSRequest = new PayByBackSMSRequest();
                                    payByBackSMSRequest.setBizUserId(itf.getUniqueBizUserId());
                                    payByBackSMSRequest.setBizOrderNo(itf.getUniqueBizOrderNo());
                                    payByBackSMSRequest.setVerificationCode(smsCode);
                                    confirmQpay(payByBackSMSRequest);
                                }

                                @Override
                                public void onCloseDialogWithoutInputSmsCode() {
                                    if (quickPayInputSmsCodeDialogHelper != null) {
                                        quickPayInputSmsCodeDialogHelper.close();
                                    }
                                }
                            });
                        }
                        quickPayInputSmsCodeDialogHelper.show(prepayResponse);
                    } else if (!checkTokenExpire(appRes.getCode())) {
                        CustomToastUtils.showShort("服务错误：" + appRes.getMsg());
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

    private PropertyFeePrepayDialogHelper propertyFeePrepayDialogHelper = null;
    /**
     * Created on the first successful prepay and reused afterwards; confirmQpay also closes it.
     */
    private PayInputSmsCodeDialogHelper quickPayInputSmsCodeDialogHelper = null;

    /**
     * Submits the SMS code. On code 0 the dialogs are closed and the progress dialog stays up for
     * 3000 ms before the success toast and initData, so the reload happens only after that delay.
     * On a business error the progress is dismissed and, unless checkTokenExpire handles the code,
     * the message is toasted and the SMS dialog closed.
     */
    private void confirmQpay(PayByBackSMSRequest request) {
        commonProgressDialog.show();
        commonProgressDialog.setTitle("处理中...");
        SmartCommunityRestClient.getClient().getSmartCommunityService().payByBackSMS(request).enqueue(new Callback<AppRes<String>>() {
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
                        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CustomToastUtils.showLong("支付成功");
                                commonProgressDialog.dismiss();
                                initData();
                            }
                        }, 3000);
                    } else {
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

    /**
     * Checks through HeliUtils.canPay whether the user can pay. Codes -3, -2 and -1 show the
     * returned message. Code 1 goes on to beginPay for members, and otherwise offers to open the
     * membership page in H5BrowerActivity. Any other code only dismisses the progress dialog.
     */
    private void initCheck() {
        commonProgressDialog.show();
        commonProgressDialog.setTitle("请求中...");
        HeliUtils.canPay(new HeliUtils.CheckPayMemberItf() {
            @Override
            public void check(int code, String msg, boolean isMember, final AipMemberEntity member) {
                commonProgressDialog.dismiss();
                switch (code) {
                    case -3:
                        CustomToastUtils.showShort(msg);
                        break;
                    case -2:
                        CustomToastUtils.showShort(msg);
                        break;

                    case -1:
                        CustomToastUtils.showShort(msg);
                        break;

                    case 1:
                        if (isMember) {
                            beginPay();
                        } else {
                            DialogCreater.alertDialog(ParkCardActivity.this, "提示", R.color.colorBlack,
                                    "您需要开通支付会员才可使用该功能", R.color.colorTextDefault, "前往开通", "取消",
                                    new DialogCreater.DialogAlertCallBack() {
                                        @Override
                                        public void confirm(Dialog dialog) {
                                            dialog.dismiss();
                                            H5BrowerActivity.open(ParkCardActivity.this, "https://app-web.example/",
                                                    "开通支付");
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDataEvent(AddParkCardSuccessEvent event) {
        loadParkCardData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderPayEvent(WXPayResultEvent event) {
        if (event == null) {
            return;
        }
        // Order type 4 matches the code that pay passes to JumpManager.jumpToPay; other order
        // types are ignored.
        if (event.getOrderType() == 4) {
            initData();
        }
    }

    /**
     * Builds one page per car from the shared list. Each page is a freshly inflated view, because
     * instantiateItem always passes null to getView.
     */
    private class ParkCardPagerAdapter extends PagerAdapter {

        private List<ParkCard> parkCardList = null;

        public ParkCardPagerAdapter(List<ParkCard> parkCardList) {
            this.parkCardList = parkCardList;
        }

        @Override
        public int getCount() {
            // A null list is treated as zero pages.
            return this.parkCardList == null ? 0 : this.parkCardList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by their own views, which instantiateItem returns.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = getView(position, null, container);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and rebuild every page on
            // notifyDataSetChanged; otherwise pages would keep showing cars from the old list
            // after a reload or delete.
            return POSITION_NONE;
        }

        private View getView(int index, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                // xUtils injects the views and the delete click handler into the holder, and the
                // holder is stored as the view's tag.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vp_park_card_item, null);
                x.view().inject(viewHolder, view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The holder takes the car at this page's index from the shared list.
            if (viewHolder != null && parkCardList != null && parkCardList.size() > 0) {
                viewHolder.data = parkCardList.get(index);
            }
            if (viewHolder.data != null) {
                viewHolder.car_no_tv.setText(viewHolder.data.getCarNo());
                // Card state 0 shows the no-card layout. The expiry text is hidden with INVISIBLE,
                // so it still keeps its space in the layout.
                if (viewHolder.data.getCardState() == 0) {
                    // 未办月卡
                    viewHolder.card_state_card_rl.setVisibility(View.GONE);
                    viewHolder.card_state_uncard_rl.setVisibility(View.VISIBLE);
                    viewHolder.expire_date_tv.setVisibility(View.INVISIBLE);
                } else {
                    // 办理月卡
                    viewHolder.card_state_card_rl.setVisibility(View.VISIBLE);
                    viewHolder.card_state_uncard_rl.setVisibility(View.GONE);
                    if (viewHolder.data.getExpireDate() != null) {
                        // The expiry date is shown as 效期至 followed by the date formatted
                        // yyyy-MM-dd.
                        String expireDate = "效期至" + simpleDateFormat.format(viewHolder.data.getExpireDate());
                        viewHolder.expire_date_tv.setText(expireDate);
                        viewHolder.expire_date_tv.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.expire_date_tv.setVisibility(View.INVISIBLE);
                    }
                }
            }

            return view;
        }

        /**
         * Holds one page's injected views and the car it shows; that car is what the delete button
         * acts on.
         */
        private class ViewHolder {
            @ViewInject(R.id.car_no_tv)
            private TextView car_no_tv;
            @ViewInject(R.id.card_state_card_rl)
            private RelativeLayout card_state_card_rl;
            @ViewInject(R.id.card_state_uncard_rl)
            private RelativeLayout card_state_uncard_rl;
            @ViewInject(R.id.expire_date_tv)
            private TextView expire_date_tv;

            private ParkCard data;

            @Event(value = {R.id.delete_iv})
            private void onClick(View view) {
                switch (view.getId()) {
                    case R.id.delete_iv:
                        if (data == null) {
                            return;
                        }
                        String dialogTips = "";
                        if (data.getCardState() == 1) {
                            dialogTips = "车辆删除后已缴费用无法退回，请谨慎操作";
                        } else {
                            dialogTips = "车辆删除后需重新添加，请谨慎操作";
                        }
                        DialogCreater.alertDialog(ParkCardActivity.this, "确定删除车辆", dialogTips,
                                "确定删除", "取消", new DialogCreater.DialogAlertCallBack() {
                            @Override
                            public void confirm(Dialog dialog) {
                                dialog.dismiss();
                                deleteParkCard(ViewHolder.this.data);
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                        break;
                }
            }
        }
    }
}
