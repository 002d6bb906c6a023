/*
 * Shows the shipment tracking for one order. onCreate reads the order number and tracking number
 * from the launching Intent, sets up the list, then asks OrderRepository for the tracking record.
 * A successful response fills the list with the detail entries, puts the first entry's text in the
 * summary view and the carrier name in its label. An empty or absent detail list closes the screen
 * with a toast. A click handler copies the tracking number to the clipboard.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.OrderRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.ExpressInfo;
import com.smart.community.net.entity.ExpressInfoItem;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.UIUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_express_info)
public class ExpressInfoActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    @ViewInject(R.id.express_company_tv)
    private TextView express_company_tv;
    @ViewInject(R.id.express_info_tv)
    private TextView express_info_tv;
    @ViewInject(R.id.express_sheet_tv)
    private TextView express_sheet_tv;
    @ViewInject(R.id.express_ll)
    private LinearLayout express_ll;
    private ExpressInfoAdapter expressInfoAdapter;
    private OrderRepository orderRepository;
    private String orderNo;
    /**
     * Tracking number taken from the "data" extra; it is shown in the header and is what the copy
     * button puts on the clipboard.
     */
    private String expressSheet = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderRepository = new OrderRepository();
        orderNo = getIntent().getStringExtra("orderNo");
        expressSheet = getIntent().getStringExtra("data");
        // initView must run first so the adapter exists before the request callback calls
        // setNewData on it.
        initView();
        initData();
    }

    private void initView() {
        expressInfoAdapter = new ExpressInfoAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        data_rv.setLayoutManager(layoutManager);
        data_rv.setAdapter(expressInfoAdapter);
    }

    private void initData() {
        express_sheet_tv.setText("物流单号：" + expressSheet);
        orderRepository.expressInfo(orderNo, new ResponseCallback<DataRes<ExpressInfo>>() {
            @Override
            public void onSuccess(DataRes<ExpressInfo> info) {
                // Code 0 means success; any other code only shows the server's message and leaves
                // the list untouched.
                if (info.code == 0) {
                    ExpressInfo data = info.data;
                    // The adapter is updated before the empty check, so a null or empty list
                    // clears the rows before the screen closes.
                    expressInfoAdapter.setNewData(data.getDetails());
                    // No detail entries means no tracking exists; closing the screen and showing
                    // the toast are posted to the UI thread.
                    if (data.getDetails() == null || data.getDetails().size() == 0) {
                        ExpressInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                CustomToastUtils.showLong("物流信息不存在");
                            }
                        });

                    } else {
                        // Only the newest entry, index 0, is shown as the summary; the check above
                        // guarantees the list has one.
                        express_info_tv.setText(data.getDetails().get(0).getContext());
                        express_company_tv.setText("物流公司：" + data.getExpressName());
                    }
                } else
                    CustomToastUtils.showShort(info.msg);
            }

            @Override
            public void onFail(CommonRes res) {
                CustomToastUtils.showShort("网络错误");
            }
        });
    }

    /**
     * xUtils binds this method to clicks on the copy view; the switch has only that one case.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.express_sheet_copy_tv})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.express_sheet_copy_tv:
                UIUtil.copy2Clipboard(this,expressSheet);
                CustomToastUtils.showShort("成功复制单号："+expressSheet);
                break;
        }
    }

    /**
     * One row per tracking entry, showing its time and description; it starts with no data and is
     * filled by setNewData.
     */
    private class ExpressInfoAdapter extends BaseQuickAdapter<ExpressInfoItem, BaseViewHolder> {

        public ExpressInfoAdapter() {
            super(R.layout.express_info_item, null);
        }

        @Override
        protected void convert(BaseViewHolder holder, ExpressInfoItem info) {
            holder.setText(R.id.express_time_tv, info.getFtime());
            holder.setText(R.id.express_info_desc_tv,info.getContext());
        }
    }
}
