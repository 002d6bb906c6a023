/*
 * Builds and drives a payment-method picker dialog. It lists a balance entry, a mini-program entry
 * unless bizType is "scan-qr", and one entry per bound bank card fetched from the server, then
 * hands the chosen entry to a PayCallBack when pay is pressed. Callers set the shop id, postage
 * and discount before show(), which inflates the view once, refreshes the list and starts the card
 * request. Selection lives in selectObj and in each bean's selected flag, and for "mall" a
 * discount-flagged card recomputes the shown amount. Amounts are kept as integers in fen and shown
 * through StringUtil.priceF2YStr.
 */
package com.smart.community.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.req.ListBindBankCardRequest;
import com.smart.community.net.res.BankCardEntity;
import com.smart.community.ui.activity.BindBankcardActivity;
import com.smart.community.ui.entity.ScanPayTypeUiBean;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayDialogHelper {

    private Context context;

    private Long shopId;
    private BigDecimal originalAmount;
    /**
     * Postage in fen; it is taken out of the base before a card discount is computed and added
     * back afterwards, so postage itself is never discounted.
     */
    private int postageAmountFen = 0;//邮费
    /**
     * Order total in fen including postage, set directly or by show(BigDecimal); it is the amount
     * shown whenever no card discount applies.
     */
    private int allAmountFen;
    /**
     * Written only by selectItem in "mall" mode; equals allAmountFen unless a discounted card is
     * selected.
     */
    private int realPayAmountFen;
    /**
     * Discount already taken off, in fen; it is only displayed, in "scan-qr" mode and only when
     * greater than zero, and is not subtracted from allAmountFen here.
     */
    private int fixedDiscountAmountFen;
    /**
     * Mode key: "mall" and "scan-qr" change the listed options, the shop id sent and the hint
     * lines, and any other value takes the default branches.
     */
    private String bizType;

    /**
     * Last card list from the server; its size before each reload decides whether card rows are
     * appended or the whole list is rebuilt.
     */
    private List<BankCardEntity> bankcardList = new ArrayList<>();

    private Dialog dialog;
    private PayTypeAdapter payTypeAdapter;
    /**
     * Backing list handed to payTypeAdapter; initData clears and refills it in place, so the
     * adapter keeps the same list instance.
     */
    private List<ScanPayTypeUiBean> dataList = new ArrayList<>();
    /**
     * These views stay null until the first show() injects them, so any code that touches them
     * depends on show() having run once.
     */
    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    @ViewInject(R.id.pay_amount_tv)
    private TextView pay_amount_tv;
    @ViewInject(R.id.pay_discount_tv)
    private TextView pay_discount_tv;
    @ViewInject(R.id.tip_tv)
    private TextView tip_tv;
    /**
     * Currently chosen entry, or null; the pay button refuses to proceed while it is null.
     */
    private ScanPayTypeUiBean selectObj;

    private PayCallBack callBack = null;
    /**
     * Debounce flag for row taps: it is cleared on a tap and set back 200 ms later on the UI
     * thread.
     */
    private volatile boolean itemClickable = true;

    public PayDialogHelper(Context context, String bizType) {
        this.context = context;
        this.bizType = bizType;
    }

    /**
     * Wired by the xUtils injection in show(). Close cancels and reports a close without pay, add
     * opens the card-binding screen and leaves the dialog open, and pay reports the selection and
     * then dismisses.
     */
    @Event(value = {R.id.pay_btn, R.id.add_rl, R.id.close_iv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.close_iv://关闭
                close();
                if (callBack != null) {
                    callBack.onCloseDialogWithoutPay();
                }
                break;
            case R.id.add_rl://绑定银行卡
                ActivityUtils.startActivity(BindBankcardActivity.class);
                break;
            case R.id.pay_btn://支付
                if (selectObj == null) {
                    CustomToastUtils.showShort("请选择支付方式");
                    return;
                } else {
                    if (callBack != null) {
                        callBack.onPay(selectObj);
                    }
                }
                // Reached only with a selection, because the null case returns right after the
                // toast.
                dialog.dismiss();

                break;
        }
    }

    public interface PayCallBack {
        void onPay(ScanPayTypeUiBean checkObj);

        void onCloseDialogWithoutPay();
    }


    /**
     * Drops the selection and every selected flag; in "mall" mode selectItem(null) also resets the
     * shown amount to the full total.
     */
    private void clearCheck() {
        selectItem(null);
        for (ScanPayTypeUiBean uiBean : dataList) {
            uiBean.setSelectedFlag(false);
        }
        if (payTypeAdapter != null) {
            payTypeAdapter.notifyDataSetChanged();
        }
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public void setAllAmountFen(int allAmountFen) {
        this.allAmountFen = allAmountFen;
    }

    public void setPostageAmountFen(int postageAmountFen) {
        this.postageAmountFen = postageAmountFen;
    }

    public void setFixedDiscountAmountFen(int fixedDiscountAmountFen) {
        this.fixedDiscountAmountFen = fixedDiscountAmountFen;
    }

    /**
     * Converts yuan to fen by multiplying by 100 and truncating (12.345 becomes 1234), overwriting
     * any value set earlier through setAllAmountFen.
     */
    public void show(BigDecimal originalAmount) {
        this.originalAmount = originalAmount;
        this.allAmountFen = originalAmount.multiply(new BigDecimal(100)).intValue();
        show();
    }


    public void show() {
        // Inflation, injection and list wiring happen once; later calls reuse the same dialog and
        // only refresh its content.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View bottomView = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
            //绑定到x
            x.view().inject(this, bottomView);
            // Back press does not cancel, so the close icon is the only way out without paying.
            dialog.setCancelable(false);
            //设置内容宽度
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            //设置边距为0
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Fixed width of 480 dp, converted through AutoSize, with the dialog centred and its
            // height wrapping the content.
            lp.width = AutoSizeUtils.dp2px(context, 480);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(bottomView);
            payTypeAdapter = new PayTypeAdapter(dataList);
            data_rv.setLayoutManager(new LinearLayoutManager(context));
            data_rv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            data_rv.setAdapter(payTypeAdapter);
            payTypeAdapter.setOnItemClickListener((adapter, view, position) -> {
                // A second tap within the 200 ms window is ignored, so a quick double tap cannot
                // flip the selection twice.
                if (!itemClickable) {
                    return;
                }
                itemClickable = false;
                ThreadUtils.runOnUiThreadDelayed(() -> itemClickable = true, 200);

                // Single select: flags the tapped row, clears any other flagged row, and refreshes
                // only the rows whose flag changed; selectItem then recomputes the amount for the
                // tapped entry.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    ScanPayTypeUiBean uiBean = (ScanPayTypeUiBean) adapter.getData().get(i);
                    if (i == position) {
                        uiBean.setSelectedFlag(true);
                        adapter.notifyItemChanged(i);
                        selectItem(uiBean);
                    } else {
                        if (uiBean.isSelectedFlag()) {
                            uiBean.setSelectedFlag(false);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            });
        }

        // Sets the hint lines for each mode; a blank bizType leaves both hint views as they were.
        if (!StringUtils.isTrimEmpty(bizType)) {
            switch (bizType) {
                case "mall":
                    tip_tv.setVisibility(View.VISIBLE);
                    break;
                case "scan-qr":
                    tip_tv.setVisibility(View.INVISIBLE);
                    // The line showing the fixed discount appears only for a positive amount; zero
                    // or less hides it.
                    if (fixedDiscountAmountFen > 0) {
                        pay_discount_tv.setText("本次支付已减" + "¥" + StringUtil.priceF2YStr(fixedDiscountAmountFen));
                        pay_discount_tv.setVisibility(View.VISIBLE);
                    } else {
                        pay_discount_tv.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    tip_tv.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        // The list is first rebuilt from the cards already cached, and the server answer may then
        // append or rebuild the card rows.
        initData();
        initBankcard();

        // Runs after initData, so it overwrites any amount text that selectItem(null) wrote.
        String amountStr = StringUtil.priceF2YStr(allAmountFen);
        pay_amount_tv.setText("¥" + amountStr);

        dialog.show();
    }

    public void close() {
        if (dialog != null) {
            // Uses cancel, while the pay path uses dismiss directly.
            dialog.cancel();
        }
    }

    /**
     * Picks up newly bound cards. A selected card is cleared first, because the card rows may be
     * rebuilt and the old bean would then no longer be in the list.
     */
    public void reloadBankCardList() {
        if (selectObj != null && selectObj.getPayType() == 7) {
            //选中的是银行卡，需要重置数据
            clearCheck();
        }
        initBankcard();
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }


    public void setCallBack(PayCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Stores the selection and, only in "mall" mode, recomputes the payable amount; other modes
     * keep whatever show() displayed.
     */
    private void selectItem(ScanPayTypeUiBean uiBean) {
        this.selectObj = uiBean;
        switch (bizType == null ? "" : bizType) {
            case "mall":
                //处理银行卡优惠
                if (selectObj != null && selectObj.getPayType() == 7
                        && selectObj.getBankcard().getCardDiscountFlag() != null && selectObj.getBankcard().getCardDiscountFlag() == 1) {

                    // Example: total 10500, postage 500, card discount 0.95 gives a base of 10000,
                    // a discount of (1 - 0.95) * 10000 = 500 rounded down, and a payable amount of
                    // 10000 - 500 + 500 = 10000.
                    int eligibleAmountFen = allAmountFen - postageAmountFen;
                    int discountedAmountFen = (BigDecimal.ONE.subtract(selectObj.getBankcard().getCardDiscount())).multiply(new BigDecimal(eligibleAmountFen)).setScale(0, RoundingMode.DOWN).intValue();
                    realPayAmountFen = eligibleAmountFen - discountedAmountFen + postageAmountFen;
                    String amountStr = StringUtil.priceF2YStr(realPayAmountFen);
                    pay_amount_tv.setText("¥" + amountStr);
                    // When the rounded-down discount is zero, the discount line is hidden and the
                    // amount is unchanged.
                    if (discountedAmountFen > 0) {
                        pay_discount_tv.setText("指定银行卡支付立减¥" + StringUtil.priceF2YStr(discountedAmountFen));
                        pay_discount_tv.setVisibility(View.VISIBLE);
                    } else {
                        pay_discount_tv.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // A null selection or any entry without a discount shows the undiscounted
                    // total.
                    realPayAmountFen = allAmountFen;
                    String amountStr = StringUtil.priceF2YStr(realPayAmountFen);
                    pay_amount_tv.setText("¥" + amountStr);
                    pay_discount_tv.setVisibility(View.INVISIBLE);
                }
                break;
            case "scan-qr":
                break;
        }
    }


    /**
     * Renders each row's icon, selection mark and name. For "mall" discount cards it uses the same
     * formula as selectItem, so the row hint matches the amount shown once the card is picked.
     */
    private class PayTypeAdapter extends BaseQuickAdapter<ScanPayTypeUiBean, BaseViewHolder> {


        public PayTypeAdapter(List<ScanPayTypeUiBean> data) {
            super(R.layout.paytype_item_small, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, ScanPayTypeUiBean item) {
            helper.setImageResource(R.id.icon_iv, item.getIconResourceId());
            if (item.isSelectedFlag()) {
                helper.setImageResource(R.id.selected_iv, R.mipmap.address_selected);
            } else {
                helper.setImageResource(R.id.selected_iv, R.mipmap.address_unselected);
            }
            helper.setText(R.id.content_tv, item.getName());
            //处理银行卡优惠
            if (item.getPayType() == 7 && !StringUtils.isTrimEmpty(bizType) && "mall".equals(bizType) && item.getBankcard().getCardDiscountFlag() != null && item.getBankcard().getCardDiscountFlag() == 1) {
                int eligibleAmountFen = allAmountFen - postageAmountFen;
                int discountedAmountFen = (BigDecimal.ONE.subtract(item.getBankcard().getCardDiscount())).multiply(new BigDecimal(eligibleAmountFen)).setScale(0, RoundingMode.DOWN).intValue();
                if (discountedAmountFen > 0) {
                    helper.setText(R.id.append_tv, "(优惠¥" + StringUtil.priceF2YStr(discountedAmountFen) + ")");
                    // In this adapter library, setGone(id, true) makes the view visible and false
                    // sets it to gone.
                    helper.setGone(R.id.append_tv, true);
                } else {
                    helper.setGone(R.id.append_tv, false);
                }
            } else {
                helper.setGone(R.id.append_tv, false);
            }
        }

    }

    /**
     * Rebuilds the entries in a fixed order: balance, then the mini-program option unless bizType
     * is "scan-qr", then one row per cached card. It also clears the selection.
     */
    private void initData() {
        dataList.clear();
        selectItem(null);
        //添加余额支付
        ScanPayTypeUiBean balanceUiBean = new ScanPayTypeUiBean();
        balanceUiBean.setPayType(1);
        balanceUiBean.setName("余额");
        balanceUiBean.setIconResourceId(R.mipmap.pay_balance);
        balanceUiBean.setSelectedFlag(false);
        dataList.add(balanceUiBean);

        //扫码支付不提供微信小程序支付
        if (StringUtils.isTrimEmpty(bizType) || !"scan-qr".equals(bizType)) {
            ScanPayTypeUiBean weixinminiUiBean = new ScanPayTypeUiBean();
            weixinminiUiBean.setPayType(8);
            weixinminiUiBean.setName("微信小程序支付");
            weixinminiUiBean.setIconResourceId(R.mipmap.pay_weixin);
            weixinminiUiBean.setSelectedFlag(false);
            dataList.add(weixinminiUiBean);
        }

        if (bankcardList != null && bankcardList.size() > 0) {
            for (BankCardEntity bankCardEntity : bankcardList) {
                ScanPayTypeUiBean cardUiBean = new ScanPayTypeUiBean();
                cardUiBean.setPayType(7);
                // The row label is the bank name followed by the last four characters of the card
                // number.
                cardUiBean.setName(bankCardEntity.getBankName() + bankCardEntity.getBankCardNo().substring(bankCardEntity.getBankCardNo().length() - 4));
                cardUiBean.setIconResourceId(R.mipmap.pay_qpay);
                cardUiBean.setSelectedFlag(false);
                cardUiBean.setBankcard(bankCardEntity);
                dataList.add(cardUiBean);
            }
        }
        payTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Adds card rows after the existing entries without rebuilding them, so a selection among the
     * non-card rows survives.
     */
    private void appendBankcard() {
        if (bankcardList != null && bankcardList.size() > 0) {
            for (BankCardEntity bankCardEntity : bankcardList) {
                ScanPayTypeUiBean cardUiBean = new ScanPayTypeUiBean();
                cardUiBean.setPayType(7);
                cardUiBean.setName(bankCardEntity.getBankName() + bankCardEntity.getBankCardNo().substring(bankCardEntity.getBankCardNo().length() - 4));
                cardUiBean.setIconResourceId(R.mipmap.pay_qpay);
                cardUiBean.setSelectedFlag(false);
                cardUiBean.setBankcard(bankCardEntity);
                dataList.add(cardUiBean);
            }
        }
        payTypeAdapter.notifyDataSetChanged();
    }

    private void initBankcard() {
        // With no current room it shows a toast and skips the request, leaving the cached cards
        // and rows unchanged.
        if (RoomsData.getInstance().getRoomInfo() == null) {
            CustomToastUtils.showShort("请在首页左上角切换到有授权的房号");
            return;
        }
        ListBindBankCardRequest listBindBankCardReq = new ListBindBankCardRequest();
        // The shop id is sent only for "mall" when a shop id is known; otherwise 0 is sent.
        if (!StringUtils.isTrimEmpty(bizType) && "mall".equals(bizType) && shopId != null) {
            listBindBankCardReq.setShopId(shopId);
        } else {
            listBindBankCardReq.setShopId(0L);
        }
        Call<AppRes<List<BankCardEntity>>> call = SmartCommunityRestClient.getClient()
                .getSmartCommunityService()
                .listBindBankCard(listBindBankCardReq);
        // The answer arrives later through Retrofit's callback, after show() has finished.
        call.enqueue(new Callback<AppRes<List<BankCardEntity>>>() {
            @Override
            public void onResponse(Call<AppRes<List<BankCardEntity>>> call, Response<AppRes<List<BankCardEntity>>> response) {
                AppRes<List<BankCardEntity>> resPonse = response.body();
                if (resPonse == null) {
                    CustomToastUtils.showShort("网络错误，加载银行卡失败");
                    return;
                }
                if (resPonse.getCode() == 0) {
                    // oldSize picks the update: no cards before and cards now appends rows; cards
                    // before rebuilds everything and clears the selection, whether or not cards
                    // came back; no cards both times changes nothing.
                    int oldSize = bankcardList.size();
                    bankcardList.clear();
                    if (resPonse.getData() != null && resPonse.getData().size() > 0) {
                        bankcardList.addAll(resPonse.getData());
                        if (oldSize == 0) {
                            appendBankcard();
                        } else {
                            initData();
                        }
                    } else {
                        if (oldSize != 0) {
                            initData();
                        }
                    }

                } else {
                    // Non-zero codes are passed to HeliUtils.checkTokenExpire and the list is left
                    // as it was.
                    HeliUtils.checkTokenExpire(resPonse.getCode());
                }
            }

            @Override
            public void onFailure(Call<AppRes<List<BankCardEntity>>> call, Throwable t) {
                // On failure the cached cards and rows stay as they were.
                CustomToastUtils.showShort("网络错误，加载银行卡失败");
            }
        });
    }

}
