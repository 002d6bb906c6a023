/*
 * Shows a bottom-sheet dialog that lists payment methods as single-choice rows and reports the
 * chosen row through PayCallBack. show() builds the dialog and its RecyclerView once, then on
 * every call rebuilds dataList (a preselected pay type 5 row plus one pay type 8 row per cached
 * bank card). For bizType "property-fee" it also fetches the bound cards asynchronously, and the
 * response patches dataList in place. dataList, bankcardList and the adapter are shared by the
 * item-click handler, initData, appendBankcard and the network callback, so all of them must run
 * after the first show() has created the adapter.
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

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.Bankcard;
import com.smart.community.net.req.MyAgreeListRequest;
import com.smart.community.ui.entity.PayTypeUiBean;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayTypeChooseDialogHelper {
    @ViewInject(R.id.pay_amount_tv)
    private TextView pay_amount_tv;

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;

    private PayTypeAdapter payTypeAdapter;

    /**
     * Cards from the last successful fetch; kept between show() calls, so initData lists the old
     * cards right away while a new fetch is in flight.
     */
    private List<Bankcard> bankcardList=new ArrayList<>();

    /**
     * Starts at 5, so the positive check on the pay button passes; the row actually paid with is
     * taken from the selected flags in dataList, not from this value.
     */
    private int payType = 5;
    private Dialog dialog;
    private Context context;

    //交易类型
    private String bizType;

    /**
     * Backing list handed to the adapter by reference; initData and appendBankcard mutate it in
     * place and then notify the adapter, so it must never be replaced by a new list.
     */
    private List<PayTypeUiBean> dataList = new ArrayList<>();

    private PayCallBack callBack = null;

    public PayTypeChooseDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the exact value "property-fee" makes show() request bank cards; any other value, or the
     * one-argument constructor, shows just the default row.
     */
    public PayTypeChooseDialogHelper(Context context,String bizType) {
        this.context = context;
        this.bizType=bizType;
    }

    public interface PayCallBack {
        void onPay(PayTypeUiBean bean);

        void onCloseDialogWithoutPay();
    }

    /**
     * Bound by xUtils when show() injects the root view, so clicks only arrive after the first
     * show().
     */
    @Event({R.id.pay_btn, R.id.close_iv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                close();
                if (callBack != null) {
                    callBack.onCloseDialogWithoutPay();
                }
                break;
            case R.id.pay_btn:
                if (payType <= 0) {
                    ToastUtils.showShort("请选择支付方式");
                    return;
                }
                // Takes the last row whose flag is set; the item-click handler keeps at most one
                // row selected, so this is that row, or null when none is selected, and null is
                // passed to onPay as is.
                PayTypeUiBean bean = null;
                for (PayTypeUiBean b : dataList) {
                    if (b.isSelectedFlag()) {
                        bean = b;
                    }
                }
                if (callBack != null) {
                    callBack.onPay(bean);
                }
                // Uses dismiss rather than close(), so paying hides the dialog without calling
                // onCloseDialogWithoutPay.
                dialog.dismiss();
                break;
        }
    }

    private void clearCheck() {
        payType = 0;
    }

    /**
     * Builds the dialog on the first call only; later calls reuse the same views and adapter but
     * reset the rows and amount each time.
     */
    public void show(BigDecimal realyPaymentAmount) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_paytype_choose, null);
            x.view().inject(this, rootView);
            // Back press and outside taps can't dismiss it, so it only closes through the close
            // icon or the pay button, and each of those goes through onClickEvent.
            dialog.setCancelable(false);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.setContentView(rootView);

            payTypeAdapter = new PayTypeAdapter(dataList);
            data_rv.setLayoutManager(new LinearLayoutManager(context));
            data_rv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            data_rv.setAdapter(payTypeAdapter);

            payTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Taps arriving within 200 ms of an accepted tap are dropped; the flag is set
                    // back to true by a delayed task on the UI thread.
                    if (!itemClickable) {
                        return;
                    }
                    itemClickable = false;
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        itemClickable = true;
                    }, 200);

                    // Keeps exactly one row selected: the tapped row is set and redrawn, and
                    // another row is redrawn only if it was selected before, so unchanged rows are
                    // not rebound.
                    for (int i = 0; i < adapter.getData().size(); i++) {
                        PayTypeUiBean bean = (PayTypeUiBean) adapter.getData().get(i);
                        if (i != position) {
                            if (bean.isSelectedFlag()) {
                                bean.setSelectedFlag(false);
                                adapter.notifyItemChanged(i);
                            }
                        } else {
                            bean.setSelectedFlag(true);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            });

        }
        // Reselects the default row on every show and lists cards cached by an earlier fetch; it
        // needs payTypeAdapter, which the block above creates on the first call.
        initData();
        // Cards are fetched only for "property-fee"; the response arrives later and updates the
        // already-visible list.
        if(!StringUtils.isTrimEmpty(bizType) && StringUtils.equals("property-fee",bizType)){
            initBankcard();
        }
        String amountStr = StringUtil.priceBigDecimalFormat(realyPaymentAmount);
        pay_amount_tv.setText("¥" + amountStr);
        dialog.show();
    }

    /**
     * Debounce flag for row taps, written by the click handler and by the delayed reset task.
     */
    private volatile boolean itemClickable = true;

    /**
     * Safe to call before show(); it does nothing when the dialog was never built.
     */
    public void close() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public void setCallBack(PayCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Binds one PayTypeUiBean per row: icon, selected or unselected mark, name, and an optional
     * rebate note for bank-card rows.
     */
    private class PayTypeAdapter extends BaseQuickAdapter<PayTypeUiBean, BaseViewHolder> {

        public PayTypeAdapter(List<PayTypeUiBean> data) {
            super(R.layout.paytype_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PayTypeUiBean item) {
            helper.setImageResource(R.id.icon_iv, item.getIconResourceId());

            if (item.isSelectedFlag()) {
                helper.setImageResource(R.id.selected_iv, R.mipmap.address_selected);
            } else {
                helper.setImageResource(R.id.selected_iv, R.mipmap.address_unselected);
            }
            helper.setText(R.id.content_tv, item.getName());

            /**
             * 设置物业费返利比例，显示在支付列表的item上
             */
            if(item.getBankcard()!=null && item.getBankcard().getQuickPaymentFlag()!=null && item.getBankcard().getQuickPaymentFlag()==1){
                // The rebate ratio is scaled to a percent and truncated, not rounded, to two
                // places, e.g. 0.00356 gives 0.356 and then 0.35, shown as "0.35".
                BigDecimal division = item.getBankcard().getPropertyFeeRebateRatio().multiply(new BigDecimal(100)).setScale(2,RoundingMode.DOWN);
                DecimalFormat format = new DecimalFormat("0.00");
                helper.setText(R.id.append_tv,"(返"+format.format(division)+"%物业金)");
                // With this adapter library, setGone(id, true) makes the view visible; false in
                // the else branch hides it, so rows without an eligible card show no note.
                helper.setGone(R.id.append_tv,true);
            }else{
                helper.setGone(R.id.append_tv,false);
            }
        }
    }

    /**
     * Rebuilds the whole list: the first row is always pay type 5 and preselected, followed by one
     * unselected pay type 8 row per cached card.
     */
    private void initData() {
        dataList.clear();
        PayTypeUiBean payTypeUiBean = new PayTypeUiBean();
        payTypeUiBean.setPayType(5);
        payTypeUiBean.setName("微信小程序支付");
        payTypeUiBean.setIconResourceId(R.mipmap.pay_weixin);
        payTypeUiBean.setSelectedFlag(true);
        dataList.add(payTypeUiBean);

        //添加银行卡
        if(bankcardList!=null && bankcardList.size()>0){
            for(Bankcard b:bankcardList){
                payTypeUiBean = new PayTypeUiBean();
                payTypeUiBean.setPayType(8);
                // The name is the bank name followed by the last four characters of the account
                // number, so every account number must be at least four characters long or
                // substring throws.
                payTypeUiBean.setName(b.getBankname() + b.getAcctno().substring(b.getAcctno().length()-4));
                payTypeUiBean.setIconResourceId(R.mipmap.pay_qpay);
                payTypeUiBean.setSelectedFlag(false);
                payTypeUiBean.setBankcard(b);
                dataList.add(payTypeUiBean);
            }
        }
        // Redraws every row; this is needed because the list was cleared and refilled in place.
        payTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Adds card rows without clearing, so it is only right when dataList holds just the default
     * row, which is the case the fetch callback uses it for.
     */
    private void appendBankcard() {
        //添加银行卡
        if(bankcardList!=null && bankcardList.size()>0){
            for(Bankcard b:bankcardList){
                PayTypeUiBean payTypeUiBean = new PayTypeUiBean();
                payTypeUiBean.setPayType(8);
                payTypeUiBean.setName(b.getBankname() + b.getAcctno().substring(b.getAcctno().length()-4));
                payTypeUiBean.setIconResourceId(R.mipmap.pay_qpay);
                payTypeUiBean.setSelectedFlag(false);
                payTypeUiBean.setBankcard(b);
                dataList.add(payTypeUiBean);
            }
        }
        payTypeAdapter.notifyDataSetChanged();
    }

    /**
     * 请求已绑定的银行卡
     */
    private void initBankcard(){
        // Without a current room there is no estate to query, so the request is skipped after a
        // toast and the list keeps whatever cards were cached.
        HouseHolderInfo holder = RoomsData.getInstance().getRoomInfo();
        if(	holder == null ){
            ToastUtils.showShort("请在首页左上角切换到有授权的房号");
            return;
        }
        MyAgreeListRequest request=new MyAgreeListRequest();
        request.setEstateId((long) holder.getEstateID().intValue());
        // Asynchronous; on Android, Retrofit runs these callbacks on the main thread, so they may
        // touch the adapter directly.
        SmartCommunityRestClient.getClient().getSmartCommunityService().myagreelist(request).enqueue(new Callback<AppRes<List<Bankcard>>>() {
            @Override
            public void onResponse(Call<AppRes<List<Bankcard>>> call, Response<AppRes<List<Bankcard>>> response) {
                AppRes<List<Bankcard>> appRes=response.body();
                if(appRes==null){
                    return;
                }
                if(appRes.getCode()==0){
                    // The card count before the refresh decides how the list is patched: from zero
                    // cards, appending is enough; from a non-zero count, old card rows are already
                    // in dataList and must be rebuilt away.
                    int preAdd = bankcardList.size();
                    bankcardList.clear();
                    if(appRes.getData()!=null && appRes.getData().size()>0){
                        bankcardList.addAll(appRes.getData());
                        if(preAdd==0){
                            appendBankcard();
                        }else{
                            initData();
                        }
                    }else{
                        // An empty result after earlier cards means the stale card rows must be
                        // removed, so the list is rebuilt; from zero to zero nothing changes.
                        if(preAdd!=0) {
                            initData();
                        }
                    }
                }else{
                    // A non-zero code leaves the cached cards and rows untouched; the code is only
                    // passed on for the token-expiry check.
                    HeliUtils.checkTokenExpire(appRes.getCode());
                }
            }

            @Override
            public void onFailure(Call<AppRes<List<Bankcard>>> call, Throwable t) {
                // A failed call leaves bankcardList and dataList as they were and only shows a
                // toast.
                ToastUtils.showShort("网络错误，加载银行卡失败");
            }
        });
    }
}
