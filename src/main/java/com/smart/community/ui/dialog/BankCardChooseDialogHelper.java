/*
 * Shows a centered bank-card payment picker. show() builds the dialog once, rebuilds the rows from
 * the cached card list, then asks the server for the bound cards and redraws when the reply
 * arrives. Rows are ScanPayTypeUiBean wrappers around BankCardEntity, kept in dataList, which the
 * adapter displays directly. A row tap flags only that row, and the pay button hands the flagged
 * row to the PayCallBack. The add row opens the card-binding screen without closing the dialog, so
 * the caller can call reloadBankCardList() afterwards to pick up a new card.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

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

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BankCardChooseDialogHelper {
    private Context context;
    private Dialog dialog;
    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    private PayTypeAdapter payTypeAdapter;
    private String bizType;
    /**
     * Sent with the card request only when bizType is "mall"; it stays zero until setShopId is
     * called.
     */
    private Long shopId=0L;

    /**
     * Last card list received from the server. It survives between show() calls, so a reopened
     * dialog first shows the previous cards until the new reply arrives.
     */
    private List<BankCardEntity> bankcardList=new ArrayList<>();

    /**
     * The pay button refuses to proceed while this is zero or below; only clearCheck sets it to
     * zero.
     */
    private int payType=8;
    private List<ScanPayTypeUiBean> dataList=new ArrayList<>();
    private PayCallBack callBack=null;
    /**
     * Debounce flag for row taps: a tap clears it and it is restored 200 ms later on the UI
     * thread, so taps in between are ignored.
     */
    private volatile boolean itemClickable=true;//条目是否可以点击
    public BankCardChooseDialogHelper(Context context) {
        this.context=context;
    }
    public BankCardChooseDialogHelper(Context context,String bizType) {
        this.context=context;
        this.bizType=bizType;
    }
    @Event(value = {R.id.close_iv,R.id.pay_btn,R.id.add_rl})
    private void onClickEvent(View view){
        switch (view.getId()){
            case R.id.add_rl:
                // The dialog stays open while the binding screen runs; new cards appear only after
                // reloadBankCardList() or the next show().
                ActivityUtils.startActivity(BindBankcardActivity.class);
                break;
            case R.id.close_iv:
                // The close icon reports onCloseDialogWithoutPay, while the pay path reports onPay
                // and dismisses instead.
                this.close();
                if(callBack!=null){
                    callBack.onCloseDialogWithoutPay();
                }
                break;
            case R.id.pay_btn:
                // The row listener keeps at most one row flagged; if more were flagged, the last
                // one wins. With no row flagged the dialog asks for a choice, as onPay needs one.
                ScanPayTypeUiBean  selectBankcard=null;
                for(ScanPayTypeUiBean bean:dataList){
                    if(bean.isSelectedFlag()){
                        selectBankcard=bean;
                    }
                }
                if(payType<=0||selectBankcard==null){
                    CustomToastUtils.showShort("请选择支付方式");
                    return;
                }
                if(callBack!=null){
                    callBack.onPay(selectBankcard);
                }
                // Dismiss follows the callback, so onPay runs while the dialog is still on screen.
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
    private void clearCheck(){
        payType=0;
    }

    /**
     * 设置商铺ID
     * @param shopId
     */
    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    /**
     * 显示弹窗
     */
    public void show(){
        // The dialog, view injection, window and adapter are created only on the first show; later
        // calls reuse them and just refresh the data.
        if(dialog==null){
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bankcard_choose, null);
            // Injection fills data_rv and binds onClickEvent to the close, pay and add views of
            // this layout; data_rv is null before this runs.
            x.view().inject(this,contentView);
            // Not cancelable, so the back key does not close it; only the close icon, pay or
            // close() do.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Fixed width of 480 dp converted to pixels by AutoSizeUtils; the height follows the
            // content.
            attributes.width= AutoSizeUtils.dp2px(context,480);
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            dialog.setContentView(contentView);

            // The adapter wraps dataList itself, so initData and appendBankcard change what it
            // shows by editing that list and calling notifyDataSetChanged.
            payTypeAdapter=new PayTypeAdapter(dataList);
            data_rv.setLayoutManager(new LinearLayoutManager(context));
            data_rv.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));
            data_rv.setAdapter(payTypeAdapter);

            payTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if(!itemClickable){
                        return;
                    }
                    itemClickable=false;
                    ThreadUtils.runOnUiThreadDelayed(()->itemClickable=true,200);
                    // Single-selection pass: any other flagged row is cleared and redrawn, and the
                    // tapped row is flagged and redrawn. For example, tapping row 2 while row 0 is
                    // flagged redraws rows 0 and 2 only.
                    for(int i=0;i<adapter.getData().size();i++){
                        ScanPayTypeUiBean bean = (ScanPayTypeUiBean)adapter.getData().get(i);
                        if(i!=position){
                            if(bean.isSelectedFlag()){
                                bean.setSelectedFlag(false);
                                adapter.notifyItemChanged(i);
                            }
                        }else{
                            bean.setSelectedFlag(true);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            });
        }
        // Rebuilding from the cached list resets every selection before the network refresh
        // starts.
        initData();
        initBankcard();
        dialog.show();
    }
    /**
     * 关闭弹窗
     */
    public void close(){
        if(dialog!=null){
            dialog.cancel();
        }
    }
    /**
     * 重新加载银行卡列表
     */
    public void reloadBankCardList(){
        initBankcard();
    }
    /**
     * 是否展示
     */
    public boolean isShow(){
        if(dialog!=null&&dialog.isShowing()){
            return true;
        }
        return false;
    }
    //============================回调函数================================================================
    public void setCallBack(PayCallBack callBack) {
        this.callBack = callBack;
    }
    public interface PayCallBack {
        void onPay(ScanPayTypeUiBean payType);//支付
        void onCloseDialogWithoutPay();//关闭弹窗
    }

    //============================回调函数================================================================
    //================================================================================================
    /**
     * 初始化银行卡
     */
    private void initData() {
        // Recreates every row from bankcardList with the selection cleared. Each card number needs
        // at least four characters, since the label is the bank name followed by the last four
        // digits; a number ending in 1234 gives the bank name plus "1234".
        dataList.clear();
        if(bankcardList!=null&&bankcardList.size()>0){
            for(BankCardEntity bankCardBean:bankcardList){
                ScanPayTypeUiBean bean=new ScanPayTypeUiBean();
                bean.setPayType(7);
                bean.setName(bankCardBean.getBankName()+bankCardBean.getBankCardNo().substring(bankCardBean.getBankCardNo().length()-4));
                bean.setIconResourceId(R.mipmap.pay_qpay);
                bean.setSelectedFlag(false);
                bean.setBankcard(bankCardBean);
                dataList.add(bean);
            }
        }
        payTypeAdapter.notifyDataSetChanged();
    }
    /**
     * Same row building as initData, but dataList is not cleared first, so existing rows are kept
     * and the new ones go after them.
     */
    private void appendBankcard() {
        if(bankcardList!=null&&bankcardList.size()>0){
            for(BankCardEntity bankCardBean:bankcardList){
                ScanPayTypeUiBean bean=new ScanPayTypeUiBean();
                bean.setPayType(7);
                bean.setName(bankCardBean.getBankName()+bankCardBean.getBankCardNo().substring(bankCardBean.getBankCardNo().length()-4));
                bean.setIconResourceId(R.mipmap.pay_qpay);
                bean.setSelectedFlag(false);
                bean.setBankcard(bankCardBean);
                dataList.add(bean);
            }
        }
        payTypeAdapter.notifyDataSetChanged();

    }
    /**
     * 初始化银行卡
     */
    private void initBankcard(){
        // With no current room the request is not sent and the rows stay as they are.
        if(RoomsData.getInstance().getRoomInfo()==null){
            CustomToastUtils.showShort("请在首页左上角切换到有授权的房号");
            return;
        }
        final ListBindBankCardRequest request=new ListBindBankCardRequest();
        if(!StringUtils.isTrimEmpty(bizType)&&"mall".equals(bizType)){
            request.setShopId(shopId);
        }
        SmartCommunityRestClient.getClient().getSmartCommunityService().listBindBankCard(request).enqueue(new Callback<AppRes<List<BankCardEntity>>>() {
            @Override
            public void onResponse(Call<AppRes<List<BankCardEntity>>> call, Response<AppRes<List<BankCardEntity>>> response) {
                AppRes<List<BankCardEntity>> res=response.body();
                if(res==null){
                    CustomToastUtils.showShort("网络错误，加载银行卡失败");
                    return;
                }
                // Code 0 means success. Any other code is passed to HeliUtils.checkTokenExpire and
                // leaves the card list untouched.
                if(res.getCode()==0){
                    // The size before replacement chooses the redraw. Two cached cards and an
                    // empty reply clear the rows through initData. No cached cards and three
                    // returned append three rows. No cached cards and an empty reply redraw
                    // nothing.
                    int size=bankcardList.size();
                    bankcardList.clear();
                    if(res.getData()==null||res.getData().size()<=0){
                        if(size==0){
                            return;
                        }else{
                            initData();
                            return;
                        }
                    }else{
                        bankcardList.addAll(res.getData());
                        if(size==0){
                            appendBankcard();
                            return;
                        }else{
                            initData();
                            return;
                        }
                    }
                }else{
                    HeliUtils.checkTokenExpire(res.getCode());
                    return;
                }
            }

            @Override
            public void onFailure(Call<AppRes<List<BankCardEntity>>> call, Throwable t) {
                CustomToastUtils.showShort("网络错误，加载银行卡失败");
            }
        });
    }
    //================================================================================================
    private class PayTypeAdapter extends BaseQuickAdapter<ScanPayTypeUiBean,BaseViewHolder>{
        public PayTypeAdapter(List<ScanPayTypeUiBean> data) {
            super(R.layout.paytype_item_small,data);
        }
        @Override
        protected void convert(BaseViewHolder helper, ScanPayTypeUiBean item) {
            helper.setImageResource(R.id.icon_iv,item.getIconResourceId());
            // The check icon mirrors the row's selected flag, which the tap listener maintains.
            if(item.isSelectedFlag()){
                helper.setImageResource(R.id.selected_iv,R.mipmap.address_selected);
            }else{
                helper.setImageResource(R.id.selected_iv,R.mipmap.address_unselected);
            }
            helper.setText(R.id.content_tv,item.getName());
            isShowAppend(helper, item);
        }
        private void isShowAppend(BaseViewHolder helper, ScanPayTypeUiBean item) {
            item.getBankcard();
            // setGone with false hides the append label on every row.
            helper.setGone(R.id.append_tv,false);
        }
    }
}
