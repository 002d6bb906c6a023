/*
 * Collects a merchant's phone, name and address and submits them as a shop-settlement application.
 * The submit handler checks the inputs in a fixed order and stops at the first failure with a
 * toast. Once all checks pass it shows the progress dialog and calls shopLocated. Success shows a
 * message and closes the screen after one second. Failures dismiss the dialog and report the
 * error. The call row opens the dialer with a fixed number. The file also holds an express-info
 * list adapter and view holder, which bind only the item object as each row's tag.
 */
package com.smart.community.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.smart.community.R;
import com.smart.community.base.ListBaseAdapter;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.ShopRepository;
import com.smart.community.net.entity.ExpressInfo;
import com.smart.community.net.req.ShopLocatedReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.utils.CustomToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商家入驻
 *
 */
@ContentView(R.layout.activity_shop_located)
public class ShopLocatedActivity extends XUtilsBaseActivity {

    /**
     * Created in onCreate. Used only by the submit branch of onClick.
     */
    private ShopRepository shopRepository;

    @ViewInject(R.id.store_phone_et)
    private EditText store_phone_et;

    @ViewInject(R.id.store_name_et)
    private EditText store_name_et;

    @ViewInject(R.id.store_address_et)
    private EditText store_address_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopRepository = new ShopRepository();
        setTitle("商家入驻");
        initView();

        initData();
    }

    private void initView() {

    }

    private void initData() {

    }

    /**
     * One handler covers both the call row and the submit button, and the two are told apart by
     * view id.
     */
    @Event(value = {R.id.call_ll, R.id.submit_btn}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.call_ll: // 电话
                // 跳转到拨打电话
                JumpManager.jumpToCall(ShopLocatedActivity.this, "012345678901");
                break;
            case R.id.submit_btn: // 提交
                // The phone is not trimmed, unlike the name and address, so any spaces count
                // toward its length and must still pass the format checks.
                String storePhone = store_phone_et.getText().toString(); // 商家电话
                String storeName = store_name_et.getText().toString().trim(); // 商家名称
                String storeAddress = store_address_et.getText().toString().trim(); // 商家住址
                // The length check runs before the format check. For example, a 10-digit entry
                // gets the "too few digits" toast and never reaches the regex checks.
                if (storePhone.length() < 11) {
                    CustomToastUtils.showShort("固话或手机号码位数不足");
                    return;
                } else if (!RegexUtils.isTel(storePhone) && !RegexUtils.isMobileSimple(storePhone)) {
                    CustomToastUtils.showShort("固话或手机号码格式不合法");
                    return;
                } else if (storeName.length() == 0) {
                    CustomToastUtils.showShort("请输入商家名称");
                    return;
                } else if (storeAddress.length() == 0) {
                    CustomToastUtils.showShort("请输入商家地址");
                    return;
                }
                ShopLocatedReq shopLocatedReq = new ShopLocatedReq();
                shopLocatedReq.setContentPhone(storePhone);
                shopLocatedReq.setShopName(storeName);
                shopLocatedReq.setShopAddress(storeAddress);

                // The progress dialog comes from the base activity. Each result path below either
                // finishes it with a message or dismisses it.
                commonProgressDialog.show();
                shopRepository.shopLocated(shopLocatedReq, new ResponseCallback<DataRes<Integer>>() {

                    @Override
                    public void onSuccess(DataRes<Integer> data) {
                        int code = data.code;
                        if (code == 0) { // 提交成功
                            // 显示申请成功提示
                            commonProgressDialog.finish("申请成功，请等待相关人员联系您", 1500);

                            // The handler is bound to the main looper, so finish runs on the UI
                            // thread.
                            new Handler(getMainLooper()).postDelayed(new Runnable() {//UI线程的handler.
                                public void run() {
                                    //要执行的操作
                                    finish();
                                }
                            }, 1000);//1秒后执行Runnable.
                        } else {// 提交失败
                            // checkTokenExpire returns true when it has handled the code itself.
                            // Only in the other case is the dialog dismissed here and the server's
                            // msg shown.
                            if (!checkTokenExpire(code)) { // 不是由于Token过期问题
                                commonProgressDialog.dismiss(); // 取消进度框
                                CustomToastUtils.showShort(data.msg);
                            }
                        }
                    }

                    @Override
                    public void onFail(CommonRes data) {
                        commonProgressDialog.dismiss(); // 取消进度框
                        CustomToastUtils.showShort("网络错误，请稍后重试");
                    }
                });
                break;
        }
    }

    /**
     * 内部类适配器
     */
    public class ExpressInfoAdapter extends ListBaseAdapter<ExpressInfo> {
        /**
         * Used only to get a LayoutInflater for new rows.
         */
        private Context mContext;

        public ExpressInfoAdapter(Context context) {
            mContext = context;
        }

        @Override
        public ExpressInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.express_info_item, parent, false);
            return new ExpressInfoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding only stores the ExpressInfo as the row's tag. The view holder's injected
            // image and text views are not filled in.
            ExpressInfo expressInfo = mDataList.get(position);
            holder.itemView.setTag(expressInfo);
        }

        @Override
        public int getItemCount() {
            // A null data list is treated as empty, so the RecyclerView shows no rows instead of
            // failing.
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the one express_info_item layout, so the view type is always 0.
            return 0;
        }
    }

    /**
     * 内部类
     */
    private class ExpressInfoViewHolder extends RecyclerView.ViewHolder {
        // ImageView控件
        @ViewInject(R.id.express_info_iv)
        private ImageView express_info_iv;
        // TextView控件
        @ViewInject(R.id.express_info_desc_tv)
        private TextView express_info_desc_tv;
        // TextView控件
        @ViewInject(R.id.express_time_tv)
        private TextView express_time_tv;

        /**
         * Package-private, so it is only built through the adapter's onCreateViewHolder with a
         * freshly inflated express_info_item view.
         */
        ExpressInfoViewHolder(View itemView) {
            super(itemView);
            // Xutils3框架的注解如果使用在内部类中必须要加下面这句，不然控件无法找到。记得必须在构造方法中加才可以
            x.view().inject(ExpressInfoViewHolder.this, itemView);
        }
    }
}
