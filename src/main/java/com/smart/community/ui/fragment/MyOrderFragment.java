/*
 * Shows one tab of the user's orders as a paged list with pull-to-refresh and load-more, filtered
 * by an order status read from the fragment arguments. refresh sets the page back to 1 and calls
 * loadData. The response goes through setData, which replaces or appends rows, advances
 * mNextRequestPage, and uses the page size to decide whether more pages remain. The first load
 * starts from onViewCreated or from the first visibility change, whichever finds both the view and
 * the status ready, and initDataFlag keeps it to once per instance. Later reloads come from swipes
 * or from a MyOrderFragemntRefreshEvent that names this tab's status.
 */
package com.smart.community.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.OrderRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.Order;
import com.smart.community.net.entity.OrderItem;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.activity.MyOrderActivity;
import com.smart.community.ui.activity.OrderDetailActivity;
import com.smart.community.ui.event.MyOrderFragemntRefreshEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.StringUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_general_data)
public class MyOrderFragment extends XUtilsBaseFragment {
    private final static String TAG = "MyOrderFragment";


    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;


    private OrderAdapter adapter;
    private MyOrderActivity activity;
    private OrderRepository orderRepository;

    /**
     * Status filter sent with every list request. It stays -1 until onViewCreated reads the
     * argument, and loads are only started when it is 0 or more.
     */
    private int orderStatus;
    /**
     * One-based page to request next. refresh resets it to 1, and setData increments it after each
     * response with code 0, so load-more always asks for the page after the last one shown.
     */
    private int mNextRequestPage = 1;
    /**
     * Set when the first load starts and never cleared in this class, so the automatic first load
     * runs at most once per fragment instance.
     */
    private boolean initDataFlag = false;

    public MyOrderFragment() {
        // -1 makes a visibility change that arrives before onViewCreated skip loading, because the
        // orderStatus >= 0 checks fail until the real argument is read.
        orderStatus = -1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderRepository = new OrderRepository();
        // The host must be a MyOrderActivity, or this cast throws. The reference is used for token
        // checks and for starting the detail screen.
        activity = (MyOrderActivity) getActivity();
        // Must run before any initData call, because refresh and loadData use the adapter and
        // swipe layout set up here.
        initView();
        // Bundle.getInt returns 0 when the key is absent, so a missing argument loads status 0
        // rather than skipping.
        orderStatus = getArguments().getInt("orderStatus");
        Log.w(TAG, "fragment初始化数据：" + orderStatus);
        // isFirst is set by lazyLoad once the fragment has been shown. If that happened before the
        // view existed, the earlier visibility callback skipped loading because orderStatus was
        // still -1, so the load starts here instead.
        if (isFirst && orderStatus >= 0 && !initDataFlag) {
            initDataFlag = true;
            initData();
        }

        // Registered once per view and paired with the unregister in onDestroyView, so a recreated
        // view does not register twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        Log.w(TAG, "onFragmentVisibleChange " + isVisible + " " + orderStatus);
        if (isVisible) {
            lazyLoad();
            // Covers the case where the view and status are already set when the fragment first
            // becomes visible. The flag stops a second load on later visibility changes.
            if (orderStatus >= 0 && !initDataFlag) {
                initDataFlag = true;
                initData();
            }
        }
    }

    private void initView() {
        adapter = new OrderAdapter();
        data_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        data_rv.setAdapter(adapter);
        // Load-more requests mNextRequestPage, which setData has already moved past the last page
        // shown.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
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

    private void initData() {
        refresh();
    }

    private void loadData(int page) {
        // Page 1 is treated as a refresh. This decides whether rows are replaced or appended, and
        // which UI state is reset afterwards.
        final boolean isRefresh = (page == 1);

        CommonListReq commonListReq = new CommonListReq();
        // Page size 20 must match the size < 20 check in setData, which is how the end of the list
        // is detected.
        commonListReq.limit = "20";
        commonListReq.page = page + "";


        orderRepository.getMyOrderList(orderStatus, commonListReq, new ResponseCallback<PageDataRes<Order>>() {
            @Override
            public void onSuccess(PageDataRes<Order> pageDataRes) {
                if (pageDataRes.code == 0) {
                    // 显示数据
                    setData(isRefresh, pageDataRes.data.getList());
                } else {
                    // On a non-zero code no rows are set and the page counter does not move. The
                    // activity is asked to handle a possible expired token.
                    activity.checkTokenExpire(pageDataRes.code);
                }
                // A refresh disabled load-more and started the spinner, so both are undone here
                // whatever code came back.
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                CustomToastUtils.showShort("网络异常");
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                } else {
                    // The page counter is unchanged on failure, so the retry offered by
                    // loadMoreFail asks for the same page again.
                    adapter.loadMoreFail();
                }

            }
        });


    }

    private void refresh() {
        mNextRequestPage = 1;
        // Disabling load-more while page 1 is loading keeps a load-more request from running
        // alongside the refresh.
        adapter.setEnableLoadMore(false); //重置加载更多
        loadData(mNextRequestPage);
    }

    private void setData(boolean isRefresh, List data) {
        // Example: a refresh returns 20 orders, so the page becomes 2 and loadMoreComplete allows
        // more. The next page returns 7, so they are appended, the page becomes 3, and
        // loadMoreEnd(false) marks the end.
        mNextRequestPage++;
        // A null list counts as empty, which ends paging.
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            adapter.setNewData(data);
        } else {
            if (size > 0) {
                adapter.addData(data);
            }
        }
        if (size < 20) {
            // On a short first page, isRefresh is passed as the library's gone flag, so the footer
            // is hidden rather than showing an end marker.
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    private void lazyLoad() {
        // Marks that the fragment has been shown, so a later onViewCreated can start the first
        // load itself.
        if (!isFirst) {
            isFirst = true;
        }
    }


    /**
     * Starts with no data, since rows come only from setData. It is also its own item click
     * listener.
     */
    private class OrderAdapter extends BaseQuickAdapter<Order, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {
        public OrderAdapter() {
            super(R.layout.order_item, null);
            setOnItemClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, Order item) {
            // Each bind builds a fresh layout manager and item adapter for the nested goods list,
            // so a recycled row never shows another order's items.
            RecyclerView goodsRv = helper.getView(R.id.goods_rv);
            goodsRv.setLayoutManager(new LinearLayoutManager(mContext));
            OrderItemAdapter itemAdapter = new OrderItemAdapter();
            goodsRv.setAdapter(itemAdapter);
            itemAdapter.setNewData(item.getOrderItems());

            //商铺名
            helper.setText(R.id.shop_name_tv, item.getShopName());

            //状态
            switch (item.getOrderStatus()) {
                case 1:
                    helper.setText(R.id.order_status_tv, "待支付");
                    break;
                case 2:
                    helper.setText(R.id.order_status_tv, "待发货");
                    break;
                case 3:
                    helper.setText(R.id.order_status_tv, "待收货");
                    break;
                case 4:
                    helper.setText(R.id.order_status_tv, "已完成");
                    break;
                case 5:
                    helper.setText(R.id.order_status_tv, "已取消");
                    break;
            }

            //总数量
            int totalSum = 0;
            if (item.getOrderItems() != null && item.getOrderItems().size() > 0) {
                for (int i = 0; i < item.getOrderItems().size(); i++) {
                    totalSum += item.getOrderItems().get(i).getOrderItemCount();
                }
            }

            //时间
            helper.setText(R.id.order_time_tv, TimeUtils.millis2String(item.getCreateAt()));
            helper.setText(R.id.order_num_tv, "共" + totalSum + "件商品 合计");
            helper.setText(R.id.order_total_tv, "¥" + StringUtil.priceF2YStr(item.getPrice()));
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // position indexes mData, the adapter's own list, which setData keeps in step with the
            // server pages.
            Order order = mData.get(position);
            Intent intent = new Intent(activity, OrderDetailActivity.class);
            intent.putExtra("from", "MyOrderActivity");
            // The whole Order is passed as the "data" extra for the detail screen to read.
            intent.putExtra("data", order);
            activity.startActivity(intent);
        }
    }

    /**
     * Binds one goods line inside an order row. It is created per order by OrderAdapter.convert.
     */
    private class OrderItemAdapter extends BaseQuickAdapter<OrderItem, BaseViewHolder> {
        public OrderItemAdapter() {
            super(R.layout.order_goods_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderItem item) {

            ImageView pic_iv = helper.getView(R.id.order_iv);

            // The cover is only loaded when it is non-null and RegexUtils accepts it as a URL.
            // Otherwise the ImageView is left as it was.
            if (item.getOrderItemCover() != null && RegexUtils.isURL(item.getOrderItemCover())) {
                String picUrl = ParamsTool.addSuffixOrderItem(item.getOrderItemCover());
                ImagManager.loadImg(mContext, picUrl, pic_iv);
            }

            //商品名
            helper.setText(R.id.order_name_tv, item.getOrderItemName());

            //商品数量
            helper.setText(R.id.order_num_tv, "x" + item.getOrderItemCount() + "");

            //规格
            StringBuilder builder = new StringBuilder();
            // Joins specs with ";" and no trailing separator. Example: {"red","XL"} gives
            // "red;XL". A null array gives empty text.
            if (item.getSpecList() != null) {
                for (int i = 0; i < item.getSpecList().length; i++) {
                    builder.append(item.getSpecList()[i]);
                    if (i < item.getSpecList().length - 1) {
                        builder.append(";");
                    }
                }
            }
            helper.setText(R.id.order_attr_tv, builder);

            //价格
            helper.setText(R.id.order_price_tv, "¥" + StringUtil.priceF2YStr(item.getOrderItemPrice()));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(MyOrderFragemntRefreshEvent event) {
        // A null event or null status array is ignored.
        if (event == null || event.getRefreshOrderStatusArray() == null) return;

        int[] statusArray = event.getRefreshOrderStatusArray();

        boolean shouldInit = false;
        // Example: an event carrying {2, 3} reloads only the tabs whose orderStatus is 2 or 3.
        for (int pos=0; pos<statusArray.length; pos++ ) {
            if (statusArray[pos] == this.orderStatus) {
                shouldInit = true;
                break;
            }
        }

        if (shouldInit) {
            // Calls initData directly without checking initDataFlag, so a matching event always
            // reloads from page 1.
            initData();
        }

    }
}
