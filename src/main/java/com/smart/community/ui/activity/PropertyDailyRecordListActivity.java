/*
 * Pull-to-refresh, load-more list of property daily records for the estate of the current room.
 * loadData sends one page request through Retrofit. setData replaces the list for page 1 or
 * appends for later pages, then advances mNextRequestPage and decides whether more pages may
 * follow. For page-1 loads, load-more stays disabled while the request is in flight and is
 * re-enabled, with the spinner stopped, once the request ends by any path. Tapping a record opens
 * the native detail screen for content type 1; any other type passes the content and title to
 * H5BrowerActivity.open.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.PropertyDailyRecordEntity;
import com.smart.community.net.req.AppPropertyDailyRecordPageRequest;
import com.smart.community.net.res.Page;
import com.smart.community.ui.adapter.PropertyDailyRecordAdapter;
import com.smart.community.utils.CustomToastUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_property_daily_record_list)
public class PropertyDailyRecordListActivity extends XUtilsBaseActivity{

    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;

    private PropertyDailyRecordAdapter adapter;

    /**
     * The 1-based page to request next. It is reset to 1 by refresh and initData, and advanced
     * once per successful response in setData.
     */
    private int mNextRequestPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("物业日志");
        initView();
        initData();
    }

    private void initView() {
        adapter = new PropertyDailyRecordAdapter();

        data_rv.setLayoutManager(new LinearLayoutManager(this));
        data_rv.setAdapter(adapter);

        // Each load-more request asks for mNextRequestPage. The listener is bound to data_rv so
        // the adapter can detect the list end.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(mNextRequestPage);
            }
        }, data_rv);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PropertyDailyRecordEntity item = (PropertyDailyRecordEntity) adapter.getItem(position);
                if(item.getContentType().intValue() == 1){
                    Intent intent = new Intent(PropertyDailyRecordListActivity.this,PropertyDailyRecordDetailActivity.class);
                    intent.putExtra("data",item);
                    startActivity(intent);
                }else{
                    H5BrowerActivity.open(PropertyDailyRecordListActivity.this,item.getContent(),item.getTitle());
                }
            }
        });

        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void refresh(){
        mNextRequestPage = 1;
        // Disabling load-more stops the list end from starting a second request while page 1 is in
        // flight.
        adapter.setEnableLoadMore(false);
        loadData(mNextRequestPage);
    }

    private void initData() {
        // The spinner is switched on by hand here because no swipe started this first load.
        data_srl.setRefreshing(true);
        mNextRequestPage = 1;
        loadData(mNextRequestPage);
    }

    private void loadData(int page) {
        //小区
        HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
        // With no room info the method returns without sending a request, so none of the
        // callback's spinner or load-more handling runs.
        if(roomInfo==null){
            return;
        }
        // The estate ID is taken as an int and widened to long.
        long estateId = roomInfo.getEstateID().intValue();

        AppPropertyDailyRecordPageRequest request = new AppPropertyDailyRecordPageRequest();
        request.setEstateId(estateId);
        request.setPage(page);

        // Any request for page 1 is handled as a refresh, whether it came from initData, refresh
        // or the load-more listener.
        final boolean isRefresh = page==1;

        SmartCommunityRestClient.getClient()
                .getSmartCommunityService()
                .queryPropertyDailyRecordList(request)
                .enqueue(new Callback<AppRes<Page<PropertyDailyRecordEntity>>>() {
            @Override
            public void onResponse(Call<AppRes<Page<PropertyDailyRecordEntity>>> call, Response<AppRes<Page<PropertyDailyRecordEntity>>> response) {
                if(response.isSuccessful()){
                    AppRes<Page<PropertyDailyRecordEntity>> res = response.body();
                    if(res.getCode()==0){
                        Page<PropertyDailyRecordEntity> page = res.getData();
                        setData(isRefresh,page.getList());
                    }else{
                        // checkTokenExpire handles expired-token codes. Other codes show the
                        // server message. On a failed later page, loadMoreFail puts the footer
                        // into its failed state.
                        if (checkTokenExpire(res.getCode())){

                        }else{
                            CustomToastUtils.showShort("异常:"+res.getMsg());
                        }
                        if(!isRefresh){
                            adapter.loadMoreFail();
                        }
                    }
                    // Refresh cleanup runs after both success and server-error codes, so load-more
                    // comes back on and the spinner stops in either case.
                    if(isRefresh){
                        adapter.setEnableLoadMore(true);
                        data_srl.setRefreshing(false);
                    }
                }else{
                    CustomToastUtils.showShort("服务异常");
                    if(isRefresh){
                        adapter.setEnableLoadMore(true);
                        data_srl.setRefreshing(false);
                    }else{
                        adapter.loadMoreFail();
                    }
                }
            }
            @Override
            public void onFailure(Call<AppRes<Page<PropertyDailyRecordEntity>>> call, Throwable t) {
                t.printStackTrace();
                CustomToastUtils.showShort("网络异常");
                if(isRefresh){
                    adapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }else{
                    adapter.loadMoreFail();
                }
            }
        });
    }

    private void setData(boolean isRefresh,List list) {
        // The counter advances before the size is checked, so even an empty page moves it on. For
        // example, a first page of 20 records makes the next request page 2.
        mNextRequestPage++;
        final int size = list == null ? 0 : list.size();
        if (isRefresh) {
            adapter.setNewData(list);
        } else {
            if (size > 0) {
                adapter.addData(list);
            }
        }
        // 20 is treated as a full page. A page of 20 calls loadMoreComplete, and a page of 7 ends
        // loading. Passing isRefresh to loadMoreEnd hides the end footer after a short first page
        // but shows it after a short later page.
        if (size < 20) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }
}
