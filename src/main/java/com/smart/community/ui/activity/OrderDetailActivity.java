/*
 * Shows one mall order's details and lets the buyer cancel it, pay for it, confirm receipt, or
 * copy and look up its tracking number. onCreate takes the Order passed in the intent and checks
 * through HeliUtils whether the user may pay. reloadOrder then replaces that order with the
 * server's copy, and initData fills the views according to its status. Paying runs as a chain of
 * callbacks: the payment dialog returns a pay type, pay requests a prepay order, an SMS-code
 * dialog collects the code for confirmQpay, and checkRedPackageAfterQPaySuccess may offer a red
 * package before payOk refreshes the order and the screen closes. The order field is state shared
 * by all of these: the order requests read its order number, and every successful reload
 * overwrites it.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.app.SmartCommunityApplication;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.manager.ImagManager;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.OrderRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.Order;
import com.smart.community.net.entity.OrderItem;
import com.smart.community.net.entity.ReceiveRedPackageEntity;
import com.smart.community.net.itf.PayInfoItf;
import com.smart.community.net.req.CommonOrderReq;
import com.smart.community.net.req.PayByBackSMSRequest;
import com.smart.community.net.req.PrepayOrderReq;
import com.smart.community.net.req.QueryReceiveRedPackageRequest;
import com.smart.community.net.req.ReceiveRedPackageRequest;
import com.smart.community.net.res.AipMemberEntity;
import com.smart.community.net.res.BankCardEntity;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.MallPrepayOrderResponse;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.dialog.PayDialogHelper;
import com.smart.community.ui.dialog.PayInputSmsCodeDialogHelper;
import com.smart.community.ui.dialog.PropertyFeePrepayDialogHelper;
import com.smart.community.ui.dialog.QPayRedPackageDialogHelper;
import com.smart.community.ui.entity.ScanPayTypeUiBean;
import com.smart.community.ui.event.MyOrderFragemntRefreshEvent;
import com.smart.community.ui.event.WXPayResultEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.StringUtil;
import com.smart.community.utils.UIUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The layout comes from the xUtils ContentView annotation and the views from the ViewInject fields
 * below, so the fields are only used after super.onCreate has run in onCreate.
 */
@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends XUtilsBaseActivity {

    /**
     * Lists the order's items through OrderItemAdapter, which initData refills after every reload.
     */
    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    @ViewInject(R.id.address_name_tv)
    private TextView address_name_tv;
    @ViewInject(R.id.address_phone_tv)
    private TextView address_phone_tv;
    @ViewInject(R.id.address_tv)
    private TextView address_tv;
    @ViewInject(R.id.pay_amount_tv)
    private TextView pay_amount_tv;
    /**
     * Holds the server-supplied auto-close text; initData shows it only for status 1 and hides it
     * for statuses 2 to 5.
     */
    @ViewInject(R.id.order_pay_timeout_tv)
    private TextView order_pay_timeout_tv;
    @ViewInject(R.id.order_state_tv)
    private TextView order_state_tv;
    /**
     * Made visible only for status 3; initData never hides it again, so it keeps whatever
     * visibility the layout or an earlier status 3 gave it.
     */
    @ViewInject(R.id.express_ll)
    private LinearLayout express_ll;
    @ViewInject(R.id.express_company_tv)
    private TextView express_company_tv;
    @ViewInject(R.id.express_info_tv)
    private TextView express_info_tv;
    @ViewInject(R.id.store_name_tv)
    private TextView store_name_tv;
    @ViewInject(R.id.remark_tv)
    private TextView remark_tv;
    @ViewInject(R.id.order_postage_tv)
    private TextView order_postage_tv;
    /**
     * The label and the amount text below it are both rewritten by the rebate branch in initData,
     * as either the property-money wording or the balance wording.
     */
    @ViewInject(R.id.order_remark_label_tv)
    private TextView order_remark_label_tv;
    @ViewInject(R.id.order_remark_tv)
    private TextView order_remark_tv;
    @ViewInject(R.id.order_goods_tv)
    private TextView order_goods_tv;
    @ViewInject(R.id.order_total_tv)
    private TextView order_total_tv;
    @ViewInject(R.id.order_postage_rl)
    private RelativeLayout order_postage_rl;
    /**
     * Row for the rebate amount, hidden when the applicable flag is set but propertyMoney is null
     * or not positive.
     */
    @ViewInject(R.id.order_remark_rl)
    private RelativeLayout order_remark_rl;
    @ViewInject(R.id.order_no_tv)
    private TextView order_no_tv;
    @ViewInject(R.id.pay_channel_tv)
    private TextView pay_channel_tv;
    @ViewInject(R.id.pay_channel_amount_tv)
    private TextView pay_channel_amount_tv;
    @ViewInject(R.id.order_time_tv)
    private TextView order_time_tv;
    @ViewInject(R.id.pay_time_tv)
    private TextView pay_time_tv;
    /**
     * Bottom action bar, shown for statuses 1 and 3; unpay_bottom_rl inside it holds the pay and
     * cancel actions and is shown only for status 1.
     */
    @ViewInject(R.id.bottom_rl)
    private RelativeLayout bottom_rl;
    @ViewInject(R.id.unpay_bottom_rl)
    private RelativeLayout unpay_bottom_rl;
    /**
     * Confirm-receipt button, visible only for status 3 and disabled for 200 ms after each tap.
     */
    @ViewInject(R.id.receive_order_tv)
    private TextView receive_order_tv;
    @ViewInject(R.id.cancel_order_tv)
    private TextView cancel_order_tv;

    /**
     * Starts as the copy passed in the intent and is replaced by every successful reloadOrder;
     * initData, the click handlers and the request builders all read from it.
     */
    private Order order;

    private OrderItemAdapter orderItemAdapter;
    private OrderRepository orderRepository;
    private SmartCommunityApplication application;
    /**
     * Fetched from the application in onCreate and left null if the application context cannot be
     * obtained.
     */
    private IWXAPI api;

    /**
     * Built on the first cancel tap and reused for later taps, so its callbacks are created only
     * once.
     */
    private Dialog cancelPayDialog = null;

    @ViewInject(R.id.express_track_tv)
    private TextView express_track_tv;
    @ViewInject(R.id.express_sheet_tv)
    private TextView express_sheet_tv;
    /**
     * Copy button for the tracking number, visible only when a non-blank number exists and the
     * carrier is not self-delivery.
     */
    @ViewInject(R.id.express_sheet_copy_tv)
    private TextView express_sheet_copy_tv;

    /**
     * Reads the order, checks whether paying is allowed, then fetches the fresh order; the views
     * are filled only when that fetch succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a Serializable Order under the key "data"; without it the extra is
        // null and the screen closes straight away.
        order = (Order) getIntent().getSerializableExtra("data");
        orderRepository = new OrderRepository();
        setTitle("订单详情");

        // The return matters because everything after this line dereferences order.
        if (order == null) {
            finish();
            return;
        }

        application = (SmartCommunityApplication) SmartCommunityApplication.getAppContext();
        if (application != null) {
            api = application.getWXapi();
        }

        // The adapter must exist before reloadOrder can complete, because initData hands the item
        // list to it.
        initView();
        // initCheck and reloadOrder both show the inherited progress dialog and run at the same
        // time, so whichever callback arrives first dismisses it.
        initCheck();
        reloadOrder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume comes right after onCreate, which has already called reloadOrder, so
        // the flag skips that call; later resumes, for example after returning from the pay page
        // started for pay type 8, fetch the order again.
        if (firstRunFlag) {
            firstRunFlag = false;
        } else {
            reloadOrder();
        }

        // While the payment dialog is still open, its bank card list is reloaded so cards added on
        // another screen show up.
        if (paymentDialogHelper!=null && paymentDialogHelper.isShow()) {
            paymentDialogHelper.reloadBankCardList();
        }
    }

    /**
     * Sets up the item list with a vertical LinearLayoutManager; it holds no data until initData
     * runs.
     */
    private void initView() {
        orderItemAdapter = new OrderItemAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        data_rv.setLayoutManager(linearLayoutManager);
        data_rv.setAdapter(orderItemAdapter);
    }

    /**
     * Maps the current order onto every view; it is called only from a successful reloadOrder and
     * can run many times, so each branch sets visibility explicitly rather than relying on the
     * layout.
     */
    private void initData() {

        if (order == null) {
            return;
        }

        order_no_tv.setText("订单编号：" + order.getOrderNo());

        //运费
        int postage = 0;
        // Postage counts only when postageFlag is exactly 1; a null flag or any other value leaves
        // it at 0 even if getPostage returns a number, and the goods subtotal is then the full
        // price.
        if (order.getPostageFlag() != null && order.getPostageFlag() == 1) {
            postage = order.getPostage();
        }

        //总的支付金额
        int price = order.getPrice();
        //商品总价
        int totalPrice = price - postage;

        // Stays null for a status outside 1 to 5, and setText(null) then shows an empty status
        // text.
        String orderState = null;
        // Status codes map to labels: 1 awaiting payment, 2 awaiting shipment, 3 awaiting receipt,
        // 4 completed, 5 cancelled.
        switch (order.getOrderStatus()) {
            case 1:
                bottom_rl.setVisibility(View.VISIBLE);
                unpay_bottom_rl.setVisibility(View.VISIBLE);
                // Shows the full price, postage included, passed through StringUtil.priceF2YStr
                // for display.
                pay_amount_tv.setText("待支付 ¥" + StringUtil.priceF2YStr(price));
                order_pay_timeout_tv.setVisibility(View.VISIBLE);
                order_pay_timeout_tv.setText(order.getAutoCloseTimeStr());
                receive_order_tv.setVisibility(View.GONE);
                orderState = "待支付";
                break;
            case 2:
                bottom_rl.setVisibility(View.GONE);
                unpay_bottom_rl.setVisibility(View.GONE);
                order_pay_timeout_tv.setVisibility(View.GONE);
                receive_order_tv.setVisibility(View.GONE);
                orderState = "待发货";
                break;
            // Shipped orders show the carrier and tracking block and swap the pay actions for the
            // confirm-receipt button.
            case 3:
                express_ll.setVisibility(View.VISIBLE);
                express_company_tv.setText("物流公司：" + order.getExpressName());

                express_info_tv.setText("");

                // The blank check runs first so equals is never called on a null name; "自行配送" is
                // the self-delivery carrier name, which has no tracking number to show or copy.
                if (!StringUtils.isTrimEmpty(order.getExpressName()) && (order.getExpressName().equals("自行配送"))) {
                    express_sheet_tv.setText("");
                    express_sheet_copy_tv.setVisibility(View.GONE);
                } else {
                    // A blank or whitespace-only tracking number is treated the same as a missing
                    // one, so the copy button is hidden.
                    if (!StringUtils.isTrimEmpty(order.getExpressNo())) {
                        express_sheet_tv.setText(order.getExpressNo() == null ? "" : order.getExpressNo());
                        express_sheet_copy_tv.setVisibility(View.VISIBLE);
                    } else {
                        express_sheet_tv.setText("");
                        express_sheet_copy_tv.setVisibility(View.GONE);
                    }
                }

                bottom_rl.setVisibility(View.VISIBLE);
                unpay_bottom_rl.setVisibility(View.GONE);
                order_pay_timeout_tv.setVisibility(View.GONE);
                receive_order_tv.setVisibility(View.VISIBLE);
                orderState = "待收货";
                break;
            // Completed and cancelled orders only hide the timeout text and the receive button;
            // the bottom bar visibility is not changed here.
            case 4:
                order_pay_timeout_tv.setVisibility(View.GONE);
                receive_order_tv.setVisibility(View.GONE);
                orderState = "已完成";
                break;
            case 5:
                order_pay_timeout_tv.setVisibility(View.GONE);
                receive_order_tv.setVisibility(View.GONE);
                orderState = "已取消";
                break;

        }
        order_state_tv.setText(orderState);

        store_name_tv.setText(order.getShopName());
        remark_tv.setText("买家备注：" + order.getRemark());

        address_name_tv.setText(order.getConsignee());
        address_phone_tv.setText(order.getConsigneePhone());
        address_tv.setText(order.getConsigneeAddress());

        //运费
        if (postage == 0) {
            // Zero postage, whether from a missing flag or a real 0, is shown as the free-shipping
            // text rather than as an amount.
            order_postage_tv.setText("包邮");
        } else {
            order_postage_tv.setText("¥" + StringUtil.priceF2YStr(postage));
        }

        //返物业金或余额金
        if (order.getRebateFlag() != null && order.getRebateFlag() == 1) {
            // The rebate flag has priority: when it equals 1 the amount is labelled as property
            // money, and the balance flag is not looked at.
            if (order.getPropertyMoney() != null && order.getPropertyMoney() > 0) {
               order_remark_rl.setVisibility(View.VISIBLE);
               order_remark_tv.setText("返" + StringUtil.priceF2YStr(order.getPropertyMoney()) + "物业金");
                order_remark_label_tv.setText("返物业金");
           }else {
               order_remark_rl.setVisibility(View.GONE);
           }
        }else {
            // Used only when the rebate flag is not 1, and it labels the same propertyMoney value
            // as balance money; when neither flag equals 1, order_remark_rl keeps its previous
            // visibility.
            if (order.getBalanceFlag() != null && order.getBalanceFlag() == 1) {
                if (order.getPropertyMoney() != null && order.getPropertyMoney()> 0) {
                    order_remark_rl.setVisibility(View.VISIBLE);
                    order_remark_tv.setText("返" + StringUtil.priceF2YStr(order.getPropertyMoney()) + "余额金");
                    order_remark_label_tv.setText("返余额金");
                }else {
                    order_remark_rl.setVisibility(View.GONE);
                }
            }
        }

        // Goods subtotal is price minus counted postage; for example price 1500 with postageFlag 1
        // and postage 200 gives 1300 for goods and 1500 for the total.
        order_goods_tv.setText(StringUtil.priceF2YStr(totalPrice));
        order_total_tv.setText(StringUtil.priceF2YStr(price));

        // A createAt of 0 or less leaves only the label, so an unset timestamp is never formatted
        // as the epoch.
        if (order.getCreateAt() > 0) {
            order_time_tv.setText("下单时间：" + TimeUtils.millis2String(order.getCreateAt()));
        } else {
            order_time_tv.setText("下单时间：");
        }

        // An unpaid order has no positive payAt and shows only the label.
        if (order.getPayAt() > 0) {
            pay_time_tv.setText("付款时间：" + TimeUtils.millis2String(order.getPayAt()));
        } else {
            pay_time_tv.setText("付款时间：");
        }

        // setNewData replaces the adapter's whole list, so repeated reloads do not duplicate
        // items.
        orderItemAdapter.setNewData(order.getOrderItems());
        // Passing true hides the load-more footer, since the full item list arrives in one
        // response.
        orderItemAdapter.loadMoreEnd(true);
    }

    /**
     * xUtils routes clicks on these view ids to this method; R.id.pay_order_tv has no field of its
     * own but still has to be listed here to be handled.
     */
    @Event({
            R.id.cancel_order_tv,
            R.id.express_track_tv,
            R.id.express_info_tv,
            R.id.express_sheet_copy_tv,
            R.id.pay_order_tv,
            R.id.receive_order_tv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.cancel_order_tv:
                // Disables the button for 300 ms to absorb double taps; the Handler is created on
                // the main thread, so the re-enable also runs there.
                cancel_order_tv.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancel_order_tv.setClickable(true);
                    }
                }, 300);

                if (cancelPayDialog == null) {
                    cancelPayDialog = DialogCreater.alertDialog(this,
                            "确定取消订单",
                            "未支付订单取消后不可恢复，请谨慎操作",
                            "取消订单",
                            "再想想",
                            new DialogCreater.DialogAlertCallBack() {
                                @Override
                                public void confirm(Dialog dialog) {
                                    // The dialog is dismissed right away, and the outcome of the
                                    // cancel request arrives later as a toast.
                                    cancelOrder();
                                    cancelPayDialog.dismiss();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    cancelPayDialog.dismiss();
                                }
                            });
                }
                cancelPayDialog.show();

                break;
            case R.id.express_info_tv:
            case R.id.express_track_tv:
                // Nothing happens when the tracking number is null and the carrier is not
                // self-delivery; a self-delivered order only gets a toast telling the buyer to
                // contact the merchant.
                if (order.getExpressNo() == null || "自行配送".equals(order.getExpressName())) {
                    if ("自行配送".equals(order.getExpressName())) {
                        CustomToastUtils.showLong("您的订单由商家亲自送货，请联系商家获取相关信息");
                    }
                } else {
                    // Copies the tracking number first so the buyer can paste it into the fixed
                    // web page opened next through ACTION_VIEW.
                    UIUtil.copy2Clipboard(this, order.getExpressNo());
                    CustomToastUtils.showLong("成功复制单号：" + order.getExpressNo());

                    Intent intent = new Intent();
                    intent.setData(Uri.parse("https://m.baidu.com/s?word=%E5%BF%AB%E9%80%92%E6%9F%A5%E8%AF%A2"));
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                }
                break;

            case R.id.express_sheet_copy_tv:
                // Same checks as tracking, but this button only copies; for a null tracking number
                // from a normal carrier it says the logistics information cannot be queried.
                if (order.getExpressNo() == null || "自行配送".equals(order.getExpressName())) {
                    if ("自行配送".equals(order.getExpressName())) {
                        CustomToastUtils.showLong("您的订单由商家亲自送货，请联系商家获取相关信息");
                    } else {
                        CustomToastUtils.showShort("物流信息不可查询");
                    }
                } else {
                    String expressNo = order.getExpressNo();
                    UIUtil.copy2Clipboard(this, expressNo);
                    CustomToastUtils.showShort("成功复制单号：" + expressNo);
                }
                break;
            case R.id.pay_order_tv: //去支付
                prepayDialog();
                break;
            case R.id.receive_order_tv: //确认收货
                // Same debounce as cancel but 200 ms, using a Handler bound to the main looper
                // explicitly.
                receive_order_tv.setClickable(false);
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        receive_order_tv.setClickable(true);
                    }
                }, 200);


                confirmReceipt();

                break;
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // Sends the cancel request without a progress dialog; the result is shown only as a toast.
        CommonOrderReq commonOrderReq = new CommonOrderReq();
        commonOrderReq.setOrderNo(order.getOrderNo());
        orderRepository.cancelOrder(commonOrderReq, new ResponseCallback<DataRes<Boolean>>() {
            @Override
            public void onSuccess(DataRes<Boolean> data) {
                // Success needs both code 0 and a true data flag; code 0 with false shows the
                // failure toast, and any other code shows the server message.
                if (data.code == 0) {
                    if (data.data) {
                        CustomToastUtils.showShort("取消订单成功");
                        //发送订单刷新事件
                        EventBus.getDefault().postSticky(new MyOrderFragemntRefreshEvent(order, new int[]{0, 1}));
                        finish();
                    } else {
                        CustomToastUtils.showShort("取消订单失败");
                    }
                } else {
                    CustomToastUtils.showShort(data.msg);
                }
            }

            @Override
            public void onFail(CommonRes commonRes) {
                CustomToastUtils.showShort("网络错误");
            }
        });
    }

    /**
     * 确认收货
     */
    private void confirmReceipt() {
        // Unlike cancel, this shows the progress dialog and ends it through finish(message) on
        // every path except an expired token.
        CommonOrderReq commonOrderReq = new CommonOrderReq();
        commonOrderReq.setOrderNo(order.getOrderNo());
        commonProgressDialog.show();
        orderRepository.confirmReceipt(commonOrderReq, new ResponseCallback<DataRes<Boolean>>() {
            @Override
            public void onSuccess(DataRes<Boolean> data) {
                if (data.code == 0) {
                    if (data.data) {
                        commonProgressDialog.finish("确认收货成功");
                        //发送订单刷新事件
                        EventBus.getDefault().postSticky(new MyOrderFragemntRefreshEvent(order, new int[]{0, 3, 4}));
                        finish();
                    } else {
                        commonProgressDialog.finish("确认收货失败");
                    }
                } else {
                    // The server message is shown only when checkTokenExpire returns false for
                    // this code.
                    if (!checkTokenExpire(data.code)) {
                        commonProgressDialog.finish(data.msg);
                    }
                }
            }

            @Override
            public void onFail(CommonRes commonRes) {
                commonProgressDialog.finish("网络错误");
            }
        });
    }


    /**
     * Fetches the order by the current order number; on success with non-null data it replaces
     * order and redraws through initData, otherwise the old order and views stay as they are.
     */
    private void reloadOrder() {
        String orderNo = order.getOrderNo();
        commonProgressDialog.show();
        orderRepository.orderDetail(orderNo, new ResponseCallback<DataRes<Order>>() {
            @Override
            public void onSuccess(DataRes<Order> data) {
                commonProgressDialog.dismiss();
                if (data.code == 0) {
                    // A code-0 response with null data is silently ignored, so the views keep the
                    // previous order.
                    final Order d = data.data;
                    if (OrderDetailActivity.this != null && d != null) {
                        order = d;
                        initData();
                    }
                } else if (!checkTokenExpire(data.code)) {
                    CustomToastUtils.showShort(data.msg);
                }
            }

            @Override
            public void onFail(CommonRes commonRes) {
                commonProgressDialog.dismiss();
                CustomToastUtils.showShort("网络错误");
            }
        });
    }



    /**
     * Created on the first pay tap and kept for the life of the screen; onResume asks it to reload
     * bank cards while it is showing.
     */
    private PayDialogHelper paymentDialogHelper = null;
    private PropertyFeePrepayDialogHelper propertyFeePrepayDialogHelper = null;//物业费支付dialog
    private PayInputSmsCodeDialogHelper quickPayInputSmsCodeDialogHelper = null;//输入短信验证码

    /**
     * 弹出支付dialog
     */
    private void prepayDialog() {
        // The amounts, postage and shop id are copied from order only when the helper is first
        // built, so a later reloadOrder does not update a dialog that already exists.
        if (paymentDialogHelper == null) {
            paymentDialogHelper = new PayDialogHelper(this, "mall");
            paymentDialogHelper.setAllAmountFen(order.getPrice());
            paymentDialogHelper.setPostageAmountFen(order.getPostage());
            paymentDialogHelper.setShopId(order.getShopId());
            // Closing the dialog without paying needs no action; choosing a pay type hands it to
            // pay.
            paymentDialogHelper.setCallBack(new PayDialogHelper.PayCallBack() {
                @Override
                public void onCloseDialogWithoutPay() {

                }

                @Override
                public void onPay(ScanPayTypeUiBean scanPayTypeUiBean) {
                    pay(scanPayTypeUiBean);
                }
            });
        }

        paymentDialogHelper.show();
    }

    /**
     * Remembers the chosen pay type because checkRedPackageAfterQPaySuccess reads it after the
     * asynchronous prepay and SMS steps have finished.
     */
    private ScanPayTypeUiBean payTypeUiBean = null;

    /**
     * 支付
     *
     * @param scanPayTypeUiBean
     */
    private void pay(ScanPayTypeUiBean scanPayTypeUiBean) {
        // Any pay type other than 8, 1 or 7 only records the choice and does nothing else.
        this.payTypeUiBean = scanPayTypeUiBean;
        switch (scanPayTypeUiBean.getPayType()) {
            // Pay type 8 hands the order number to another screen through JumpManager; the
            // returning onResume reloads the order.
            case 8:
                JumpManager.jumpToPay(this.getApplicationContext(), 1, order.getOrderNo());
                break;
            // Types 1 and 7 share the prepay request; only type 7 reads the bank card and adds its
            // number, so the card is not needed for type 1.
            case 1:
            case 7:
                commonProgressDialog.show();
                commonProgressDialog.setTitle("处理中...");
                BankCardEntity bankCardEntity = scanPayTypeUiBean.getBankcard();//银行卡对象
                PrepayOrderReq prepayOrderReq = new PrepayOrderReq();
                prepayOrderReq.setOrderNo(order.getOrderNo());
                prepayOrderReq.setPayType(scanPayTypeUiBean.getPayType());
                // Order number type is fixed at 1 for this mall-order flow.
                prepayOrderReq.setOrderNoType(1);
                if (scanPayTypeUiBean.getPayType() == 7) {
                    prepayOrderReq.setCardNo(bankCardEntity.getBankCardNo());
                }

                Call<AppRes<MallPrepayOrderResponse>> call = SmartCommunityRestClient.getClient().getSmartCommunityService()
                        .prepayOrder(prepayOrderReq);
                call.enqueue(new retrofit2.Callback<AppRes< MallPrepayOrderResponse>>() {
                    @Override
                    public void onResponse(Call<AppRes< MallPrepayOrderResponse>> call, Response<AppRes< MallPrepayOrderResponse>> response) {
                        commonProgressDialog.dismiss();
                        AppRes<MallPrepayOrderResponse> res = response.body();
                        // A null body, as retrofit returns for a non-2xx response, is reported as
                        // a server error after the progress dialog has been dismissed.
                        if (res == null) {
                            CustomToastUtils.showShort("服务器错误，请稍后重试");
                            return;
                        }
                        if (res.getCode() == 0) {
                            MallPrepayOrderResponse data = res.getData();

                            //显示短信输入对话框
                            if (quickPayInputSmsCodeDialogHelper == null) {
                                quickPayInputSmsCodeDialogHelper = new PayInputSmsCodeDialogHelper(OrderDetailActivity.this);
                                quickPayInputSmsCodeDialogHelper.setCallBack(new PayInputSmsCodeDialogHelper.InputSmsCodeCallBack() {
                                    @Override
                                    public void onInput(PayInfoItf payInfoItf, String sms) {
                                        if (quickPayInputSmsCodeDialogHelper != null) {
                                            // The SMS dialog is closed before the confirm request
                                            // is sent, and confirmQpay then shows the progress
                                            // dialog in its place.
                                            quickPayInputSmsCodeDialogHelper.close();
                                        }
                                        PayByBackSMSRequest request = new PayByBackSMSRequest();
                                        // The user id and order number for the SMS confirmation
                                        // come from the PayInfoItf the dialog hands back, not from
                                        // order.
                                        request.setBizUserId(payInfoItf.getUniqueBizUserId());
                                        request.setBizOrderNo(payInfoItf.getUniqueBizOrderNo());
                                        request.setVerificationCode(sms);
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
                            // The prepay response is passed to the dialog each time it opens.
                            quickPayInputSmsCodeDialogHelper.show(data);
                        } else {
                            // Error text is shown only when checkTokenExpire returns false.
                            if (!checkTokenExpire(res.getCode())) {
                                CustomToastUtils.showShort("服务错误：" + res.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AppRes< MallPrepayOrderResponse>> call, Throwable t) {
                        CustomToastUtils.showShort("网络错误，请稍后重试");
                        commonProgressDialog.dismiss();
                    }
                });
                break;
            default:
        }
    }


    /**
     * Confirms a quick payment with the SMS code; on success the progress dialog stays up through
     * the delay below and is dismissed later in checkRedPackageAfterQPaySuccess.
     */
    private void confirmQpay(PayByBackSMSRequest request) {
        commonProgressDialog.show();
        commonProgressDialog.setTitle("处理中...");
        Call<AppRes<String>> call = SmartCommunityRestClient.getClient().getSmartCommunityService().payByBackSMS(request);
        call.enqueue(new retrofit2.Callback<AppRes<String>>() {
            @Override
            public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                if (response.isSuccessful()) {
                    AppRes<String> res = response.body();
                    if (res.getCode() == 0) {
                        //支付成功后操作
                        if (quickPayInputSmsCodeDialogHelper != null) {
                            quickPayInputSmsCodeDialogHelper.close();
                        }

                        // Dismissed only if it was ever set; it is a separate dialog helper from
                        // the payment dialog.
                        if (propertyFeePrepayDialogHelper != null) {
                            propertyFeePrepayDialogHelper.dismiss();
                        }

                        // Waits 2000 ms on the UI thread before looking for a red package, so the
                        // progress dialog covers that pause.
                        ThreadUtils.runOnUiThreadDelayed(() -> {
                            checkRedPackageAfterQPaySuccess();
                        },2000);
                    } else {
                        // A non-zero code ends the flow here; the SMS dialog is closed only when
                        // the token has not expired.
                        commonProgressDialog.dismiss();
                        if (!checkTokenExpire(res.getCode())) {
                            CustomToastUtils.showShort("业务异常：" + res.getMsg());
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

    //首次 onResume 时不重新加载订单
    private boolean firstRunFlag = true;

    /**
     * Runs after a confirmed quick payment; all of its paths close this screen, and only pay type
     * 7 queries for a red package.
     */
    private void checkRedPackageAfterQPaySuccess() {
        // Pay types other than 7 skip the query: toast, refresh through payOk, then close.
        if (payTypeUiBean.getPayType() != 7) {
            CustomToastUtils.showLong("支付成功，请稍后刷新列表查看结果");
            commonProgressDialog.dismiss();
            payOk();
            finish();
            return;
        }

        QueryReceiveRedPackageRequest request = new QueryReceiveRedPackageRequest();
        request.setOrderNo(order.getOrderNo());
        SmartCommunityRestClient.getClient().getSmartCommunityService()
                .queryReceiveRedPackage(request)
                .enqueue(new retrofit2.Callback<AppRes<ReceiveRedPackageEntity>>() {
                    @Override
                    public void onResponse(Call<AppRes<ReceiveRedPackageEntity>> call, Response<AppRes<ReceiveRedPackageEntity>> response) {
                        if (response.isSuccessful()) {
                            AppRes<ReceiveRedPackageEntity> data = response.body();
                            if (data.getCode() == 0) {
                                // A red package is offered only when data is present and its
                                // amount is greater than 0; the screen then stays open until the
                                // dialog closes.
                                if (data.getData() != null && data.getData().getRedPackageAmount() > 0) {

                                    commonProgressDialog.dismiss();

                                    // A new helper is created here every time, replacing any
                                    // earlier one.
                                    if (qPayRedPackageDialogHelper != null) {
                                        qPayRedPackageDialogHelper = new QPayRedPackageDialogHelper(OrderDetailActivity.this);
                                    } else {
                                        qPayRedPackageDialogHelper = new QPayRedPackageDialogHelper(OrderDetailActivity.this);
                                    }
                                    qPayRedPackageDialogHelper.setCallBack(new QPayRedPackageDialogHelper.CallBack() {
                                        @Override
                                        public void onClose(int money) {
                                            if (qPayRedPackageDialogHelper != null) {
                                                qPayRedPackageDialogHelper.close();
                                            }
                                            payOk();
                                            finish();
                                        }

                                        @Override
                                        public void onOpt(ReceiveRedPackageEntity redPackageDetailsId) {
                                            receiveRedPackage(redPackageDetailsId);
                                        }
                                    });
                                    qPayRedPackageDialogHelper.show(data.getData());
                                } else {
                                    // Every other response, and network failure too, still counts
                                    // as paid, because confirmQpay already succeeded; only the
                                    // red-package offer is dropped.
                                    CustomToastUtils.showLong("支付成功，请稍后刷新列表查看结果");
                                    commonProgressDialog.dismiss();
                                    payOk();
                                    finish();
                                }
                            } else {
                                CustomToastUtils.showLong("支付成功，请稍后刷新列表查看结果");
                                commonProgressDialog.dismiss();
                                payOk();
                                finish();
                            }
                        } else {
                            CustomToastUtils.showLong("支付成功，请稍后刷新列表查看结果");
                            commonProgressDialog.dismiss();
                            payOk();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<AppRes<ReceiveRedPackageEntity>> call, Throwable t) {
                        CustomToastUtils.showLong("支付成功，请稍后刷新列表查看结果");
                        commonProgressDialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * 领取
     *
     * @param redPackageDetailsId
     */
    private void receiveRedPackage(ReceiveRedPackageEntity redPackageDetailsId) {
        // Claims the red package using the id from the entity the dialog passed back.
        commonProgressDialog.show();
        ReceiveRedPackageRequest request = new ReceiveRedPackageRequest();
        request.setRedPackageDetailsId(redPackageDetailsId.getId());
        SmartCommunityRestClient.getClient().getSmartCommunityService()
                .receiveRedPackage(request)
                .enqueue(new retrofit2.Callback<AppRes>() {
                    @Override
                    public void onResponse(Call<AppRes> call, Response<AppRes> response) {
                        commonProgressDialog.dismiss();
                        if (response.isSuccessful()) {
                            AppRes res = response.body();
                            // On code 0 the dialog is told the package was received; closing it
                            // afterwards goes through onClose, which refreshes and finishes.
                            if (res.getCode() == 0) {
                                if (qPayRedPackageDialogHelper != null) {
                                    qPayRedPackageDialogHelper.receivedSuccess();
                                }
                            } else {
                                // The error message asks the user to contact support and is shown
                                // only when checkTokenExpire returns false.
                                if (!checkTokenExpire(res.getCode())) {
                                    CustomToastUtils.showShort("业务异常：" + res.getMsg() + "，请联系客服");
                                }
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

    /**
     * Refreshes this screen's order and posts a plain, non-sticky refresh event, so only
     * subscribers registered at that moment receive it.
     */
    private void payOk() {
        reloadOrder();
        //发送订单刷新事件
        EventBus.getDefault().post(new MyOrderFragemntRefreshEvent(order, new int[]{0, 1, 2}));
    }



    private QPayRedPackageDialogHelper qPayRedPackageDialogHelper = null;

    /**
     * Asks HeliUtils whether the user may pay, with the progress dialog shown until the result
     * arrives.
     */
    private void initCheck() {

        commonProgressDialog.show();
        commonProgressDialog.setTitle("请求中...");
        HeliUtils.canPay(new HeliUtils.CheckPayMemberItf() {
            @Override
            public void check(int resultCode, String msg, boolean alreadyMember, AipMemberEntity data) {
                commonProgressDialog.dismiss();
                // Codes -3 to -1 only show the message; code 1 without an existing membership
                // sends the user to an in-app web page to sign the payment agreement and closes
                // this screen; 0 and any other code do nothing.
                switch (resultCode) {
                    case -3:
                    case -2:
                    case -1:
                        CustomToastUtils.showShort(msg);
                        break;
                    case 1:
                        if (!alreadyMember) {
                            CustomToastUtils.showLong("您需要签约支付协议");
                            H5BrowerActivity.open(OrderDetailActivity.this, "https://app-web.example/", "开通支付");
                            finish();
                        }
                        break;
                    case 0:
                    default:
                }
            }
        });
    }

    /**
     * Binds each OrderItem to the order_goods_item layout: cover image, name, count, joined spec
     * list and unit price.
     */
    private class OrderItemAdapter extends BaseQuickAdapter<OrderItem, BaseViewHolder> {

        public OrderItemAdapter() {
            // Starts with no data; initData supplies the list after each reload.
            super(R.layout.order_goods_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderItem item) {
            ImageView order_iv = helper.getView(R.id.order_iv);
            // The image is loaded only when the cover is a non-null string that RegexUtils accepts
            // as a URL; ParamsTool adds a suffix to it first.
            if (item.getOrderItemCover() != null && RegexUtils.isURL(item.getOrderItemCover())) {
                ImagManager.loadImg(mContext, ParamsTool.addSuffixOrderItem(item.getOrderItemCover()), order_iv);
            }
            helper.setText(R.id.order_name_tv, item.getOrderItemName());
            helper.setText(R.id.order_num_tv, "x" + item.getOrderItemCount());
            //属性
            StringBuilder attrBuilder = new StringBuilder();
            // A null spec list gives an empty attribute line; otherwise entries are joined with
            // ";" and none is added after the last, so ["Red", "XL"] becomes "Red;XL".
            if (item.getSpecList() != null) {
                for (int i = 0; i < item.getSpecList().length; i++) {
                    attrBuilder.append(item.getSpecList()[i]);
                    if (i < item.getSpecList().length - 1) {
                        attrBuilder.append(";");
                    }
                }
            }
            helper.setText(R.id.order_attr_tv, attrBuilder);

            // The item price goes through the same StringUtil.priceF2YStr formatting as the order
            // totals.
            helper.setText(R.id.order_price_tv, "¥" + StringUtil.priceF2YStr(item.getOrderItemPrice()));
        }
    }

    /**
     * EventBus calls this on the main thread; only orderType 1 with payStatus 1 triggers payOk,
     * and it does not close the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayEvent(WXPayResultEvent evnet) {
        if (evnet.getOrderType() == 1) {
            if (evnet.getPayStatus() == 1) {
                payOk();
            }
        }
    }
}
