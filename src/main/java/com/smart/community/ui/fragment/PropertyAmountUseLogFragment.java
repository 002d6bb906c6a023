/*
 * Shows a paged list of PropertyAmountUseLog records fetched with listIntegral through the
 * Retrofit service, 20 per page. Pull-to-refresh and the adapter's load-more listener both call
 * loadData, whose callbacks pass successful pages to setData and reset the spinner and load-more
 * state. The adapter and initDataFlag outlive a rebuilt view, so the first load happens once per
 * fragment instance and a recreated view shows the rows already loaded. The host must be
 * PropertyAmountActivity for token-expiry checks.
 */
package com.smart.community.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppPage;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.PropertyAmountUseLog;
import com.smart.community.net.req.PropertyAmountPageRequest;
import com.smart.community.ui.activity.PropertyAmountActivity;
import com.smart.community.ui.adapter.PropertyAmountUseLogAdapter;
import com.smart.community.utils.CustomToastUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.fragment_general_data)
public class PropertyAmountUseLogFragment extends XUtilsBaseFragment {

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;
    private PropertyAmountUseLogAdapter adapter;
    /**
     * Next page to request. refresh sets it to 1 and setData adds one per successful page.
     */
    private int mNextRequestPage = 1;
    /**
     * Set on the first view creation, so a recreated view reuses the kept adapter instead of
     * loading again.
     */
    private boolean initDataFlag = false;
    private PropertyAmountActivity activity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (PropertyAmountActivity) getActivity();
        initView();
        if (!initDataFlag) {
            initDataFlag = true;
            initData();
        }
    }

    private void initView() {
        // The adapter is kept across view rebuilds, while the layout manager and both listeners
        // are attached again to the new views.
        if (adapter == null) {
            adapter = new PropertyAmountUseLogAdapter();
        }
        data_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        data_rv.setAdapter(adapter);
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

    private void loadData(final int pageIndex) {
        // Page 1 is the refresh case: its rows replace the list and the spinner is stopped. Later
        // pages append.
        final boolean isRefresh = pageIndex == 1;
        PropertyAmountPageRequest req = new PropertyAmountPageRequest();
        req.setPage(pageIndex);
        req.setLimit(20);
        SmartCommunityRestClient.getClient().getSmartCommunityService().listIntegral(req).enqueue(new Callback<AppRes<AppPage<PropertyAmountUseLog>>>() {
            @Override
            public void onResponse(Call<AppRes<AppPage<PropertyAmountUseLog>>> call, Response<AppRes<AppPage<PropertyAmountUseLog>>> response) {
                AppRes<AppPage<PropertyAmountUseLog>> res = response.body();
                // A null body, which Retrofit returns for a non-2xx response, is handled the same
                // way as a transport failure.
                if (res == null) {
                    CustomToastUtils.showShort("网络异常，请稍后重试");
                    if (isRefresh) {
                        adapter.setEnableLoadMore(true);
                        data_srl.setRefreshing(false);
                    } else {
                        adapter.loadMoreFail();
                    }
                    return;
                }
                if (res.getCode() == 0) {
                    List<PropertyAmountUseLog> list = res.getData().getList();
                    setData(isRefresh, list);
                } else {
                    // On an error code the message is toasted only when checkTokenExpire returns
                    // false.
                    if (!activity.checkTokenExpire(res.getCode())) {
                        CustomToastUtils.showLong("失败：" + res.getMsg());
                    }
                }
                // Success and error codes end a refresh the same way. For a later page, setData
                // has already reported success, so only an error code marks the load-more as
                // failed.
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                } else if (res.getCode() != 0) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFailure(Call<AppRes<AppPage<PropertyAmountUseLog>>> call, Throwable t) {
                CustomToastUtils.showShort("网络异常，请稍后重试");
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                } else {
                    adapter.loadMoreFail();
                }
            }
        });
    }

    private void refresh() {
        mNextRequestPage = 1;
        adapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        loadData(mNextRequestPage);
    }

    /**
     * Fewer than 20 rows, the request limit, marks the last page. For example, page 1 with 7 rows
     * sets the list to those 7, moves the next page to 2 and ends load-more with its footer
     * hidden. Page 2 with 20 rows appends them and keeps load-more open for page 3.
     */
    private void setData(boolean isRefresh, List dataList) {
        mNextRequestPage++;
        final int size = dataList == null ? 0 : dataList.size();
        if (isRefresh) {
            adapter.setNewData(dataList);
        } else {
            if (size > 0) {
                adapter.addData(dataList);
            }
        }
        if (size < 20) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }


}
