/*
 * Shows a header with assist totals above a paged list of assist records for one activity.
 * onCreate reads activityId and, if it is valid, builds the list and header in initView, then
 * initData fetches page 1 and the totals. The load-more listener, initData and setData share
 * mNextRequestPage. Only a successful response advances it, through setData, so a failed load-more
 * asks for the same page again. The swipe-to-refresh gesture reruns initData, which resets paging
 * to page 1 and reloads the totals.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppPage;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.req.QueryDirectAssistDetailRequest;
import com.smart.community.net.res.QueryAssistDetailResponse;
import com.smart.community.net.res.QueryDirectAssistDetailResponse;
import com.smart.community.ui.adapter.MoneyShareActivityAssistAdapter;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.StringUtil;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_money_share_assist)
public class MoneyShareAssistActivity extends XUtilsBaseActivity{
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    @ViewInject(R.id.amount_tv)
    private TextView amount_tv;
    @ViewInject(R.id.num_tv)
    private TextView num_tv;

    private MoneyShareActivityAssistAdapter activityAssistAdapter;
    /**
     * Id of the activity whose assist records are requested; it is read once in onCreate, and the
     * screen closes if it is not positive.
     */
    private Long activityId;
    /**
     * The 1-based page to request next. Page 1 means a refresh that replaces the list, and setData
     * adds one after each successful page, e.g. 1 becomes 2 after the first load.
     */
    private int mNextRequestPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("助力详情");
        // A missing extra gives -1, which the check below treats like any other non-positive id.
        activityId = getIntent().getLongExtra("activityId", -1l);
        if(activityId==null||activityId<=0){
            // finish() does not end onCreate, so the return is what keeps initView and initData
            // from running without a valid id.
            finish();
            CustomToastUtils.showShort("活动信息不存在");
            return;
        }
        initView();
        initData();
    }

    private void initView() {
        activityAssistAdapter = new MoneyShareActivityAssistAdapter();

        // Inflated with the content view as parent for layout params but not attached (false); the
        // adapter adds it as a header row above the records.
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_money_share_assist_rv_header, (ViewGroup) findViewById(android.R.id.content), false);
        // The header holds amount_tv and num_tv, which loadStats fills, so initHeadView runs on it
        // here, before initData sends any request.
        initHeadView(headView);
        activityAssistAdapter.addHeaderView(headView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(activityAssistAdapter);

        activityAssistAdapter.setEnableLoadMore(true);
        // Fires when the list is scrolled to its load-more footer; it asks for whatever page the
        // last successful load left in mNextRequestPage.
        activityAssistAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // setData already advances mNextRequestPage after each successful load
                loadData(mNextRequestPage);
            }
        }, recyclerView);

        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }

    private void initHeadView(View headView) {
        x.view().inject(this, headView);
    }

    private void initData(){
        // Set by hand because initData also runs at startup, where no swipe gesture has turned the
        // spinner on.
        data_srl.setRefreshing(true);
        mNextRequestPage = 1;
        loadData(mNextRequestPage);
        loadStats();
    }

    /**
     * Fetches the totals for the header. A failure only shows a toast and leaves the old text in
     * place; the spinner and the list belong to loadData.
     */
    private void loadStats(){
        SmartCommunityRestClient.getClient().getSmartCommunityService()
                .queryAssistDetail()
                .enqueue(new Callback<AppRes<QueryAssistDetailResponse>>() {
                    @Override
                    public void onResponse(Call<AppRes<QueryAssistDetailResponse>> call, Response<AppRes<QueryAssistDetailResponse>> response) {
                        if(response.isSuccessful()){
                            AppRes<QueryAssistDetailResponse> appRes = response.body();
                            // A code of 0 means success. Any other code shows the server message,
                            // unless checkTokenExpire returns true for that code.
                            if(appRes.getCode()==0){
                                QueryAssistDetailResponse queryAssistDetailResponse = (QueryAssistDetailResponse)appRes.getData();

                                // The total is narrowed to int before StringUtil.priceF2YStr
                                // formats it for display.
                                amount_tv.setText(StringUtil.priceF2YStr(queryAssistDetailResponse.getAssistAmountTotal().intValue()));
                                // Appending "" turns the count into a String, so the text overload
                                // of setText is used.
                                num_tv.setText(queryAssistDetailResponse.getAssistPersonTotal()+"");
                            }else{
                                if(!checkTokenExpire(appRes.getCode())){
                                    CustomToastUtils.showShort("异常："+appRes.getMsg());
                                }
                            }
                        }else{
                            CustomToastUtils.showShort("服务异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<AppRes<QueryAssistDetailResponse>> call, Throwable t) {
                        CustomToastUtils.showShort("网络错误");
                    }
                });
    }

    private void loadData(final int page) {
        // Page 1 counts as a refresh: its result replaces the list and its completion stops the
        // spinner. Later pages append and drive the load-more footer instead.
        final boolean isRefresh = page == 1;

        QueryDirectAssistDetailRequest request = new QueryDirectAssistDetailRequest();
        request.setPage(page);
        request.setActivityId(activityId);
        SmartCommunityRestClient.getClient().getSmartCommunityService()
                .queryDirectAssistDetail(request)
                .enqueue(new Callback<AppRes<AppPage<QueryDirectAssistDetailResponse>>>() {
                    @Override
                    public void onResponse(Call<AppRes<AppPage<QueryDirectAssistDetailResponse>>> call, Response<AppRes<AppPage<QueryDirectAssistDetailResponse>>> response) {
                        if(response.isSuccessful()){
                            AppRes<AppPage<QueryDirectAssistDetailResponse>> appRes = response.body();
                            if(appRes.getCode()==0){
                                AppPage<QueryDirectAssistDetailResponse> appPages = appRes.getData();
                                setData(isRefresh, appPages.getList());
                            }else{
                                if(!checkTokenExpire(appRes.getCode())){
                                    CustomToastUtils.showShort("异常："+appRes.getMsg());
                                }
                                // Only a load-more has a pending footer to mark as failed. A
                                // failed refresh keeps the current list and is closed by the block
                                // below.
                                if (!isRefresh) {
                                    activityAssistAdapter.loadMoreFail();
                                }
                            }

                            // Runs for success and for error codes alike, so every answered
                            // refresh stops the spinner and allows loading more again.
                            if (isRefresh) {
                                activityAssistAdapter.setEnableLoadMore(true);
                                data_srl.setRefreshing(false);
                            }
                        }else{
                            CustomToastUtils.showShort("服务异常");

                            // A failed refresh keeps the old rows but must still stop the spinner.
                            // A failed load-more puts the footer into its failed state, and
                            // mNextRequestPage stays unchanged for the retry.
                            if (isRefresh) {
                                activityAssistAdapter.setEnableLoadMore(true);
                                data_srl.setRefreshing(false);
                            } else {
                                activityAssistAdapter.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AppRes<AppPage<QueryDirectAssistDetailResponse>>> call, Throwable t) {
                        CustomToastUtils.showShort("网络错误");

                        if (isRefresh) {
                            activityAssistAdapter.setEnableLoadMore(true);
                            data_srl.setRefreshing(false);
                        } else {
                            activityAssistAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Applies one page and advances paging. A page shorter than 20 rows counts as the last: with 7
     * rows loadMoreEnd stops further requests, while with 20 rows loadMoreComplete lets the next
     * scroll ask for the next page. isRefresh is passed to loadMoreEnd so a short first page hides
     * the end footer.
     */
    private void setData(boolean isRefresh, List data) {
        mNextRequestPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            activityAssistAdapter.setNewData(data);
        } else {
            // An empty later page adds nothing, but it still ends loading below, since 0 is less
            // than 20.
            if (size > 0) {
                activityAssistAdapter.addData(data);
            }
        }
        if (size < 20) {
            activityAssistAdapter.loadMoreEnd(isRefresh);
        } else {
            activityAssistAdapter.loadMoreComplete();
        }
    }
}
