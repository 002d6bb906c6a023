/*
 * Shows the balance detail records as a paged list with pull-to-refresh and load-more. currentPage
 * holds the page info of the last response and drives both actions: refresh clears it and the list
 * and loads page 1, and load-more asks for currPage + 1 only while currPage is below totalPage.
 * Each successful response replaces currentPage and appends its records to balances, which is
 * handed to the adapter again.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.UserRepository;
import com.smart.community.net.entity.Balance;
import com.smart.community.net.entity.BalancePage;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.BalanceRes;
import com.smart.community.net.res.CommonRes;
import com.smart.community.ui.adapter.BalanceAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_balance_detail)
public class BalanceDetailActivity extends XUtilsBaseActivity {
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private BalanceAdapter balanceAdapter;
    /**
     * Records from every page loaded since the last refresh, in load order.
     */
    private List<Balance> balances = new ArrayList<>();
    private LRecyclerView recyclerView;
    /**
     * Page info from the last successful response; null before the first load and after each
     * refresh, which makes loadData request page 1.
     */
    private BalancePage currentPage;
    private UserRepository userRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("明细");
        intiView();
        setAdapter();
    }

    private void intiView() {
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view_balance);
        userRepository = new UserRepository();
    }

    /**
     * Wires the adapter and both listeners, then calls refresh on the view so that the first page
     * is loaded through the refresh listener.
     */
    private void setAdapter() {
        List<Balance> list = new ArrayList<>();
        balanceAdapter = new BalanceAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        balanceAdapter.setData(list);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(balanceAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setFooterViewHint("加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more does nothing before a first page has arrived, and marks the list as
                // complete once the last page is reached.
                if (currentPage != null) {
                    if (currentPage.currPage < currentPage.totalPage) {
                       loadData();
                    } else {
                        recyclerView.setNoMore(true);
                    }
                }
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the no-more flag and the loaded records before loading page 1, so a
                // refresh never appends to old data.
                recyclerView.setNoMore(false);
                currentPage = null;
                balances.clear();
                lRecyclerViewAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        recyclerView.refresh();

    }

    /**
     * Returns false without a request when the next page would be past totalPage; for example
     * currPage 3 of totalPage 3 gives index 4.
     */
    private boolean loadData(){
        CommonListReq commonListReq = new CommonListReq();
        int  index =1;
        if(currentPage != null){
            index = currentPage.currPage+1;
            if(index > currentPage.totalPage)return false;
        }

        commonListReq.page = String.valueOf(index);
        // Each request asks for up to 20 records.
        commonListReq.limit = "20";
        userRepository.getBalance(commonListReq,responseCallback);
        return true;
    }

    private ResponseCallback<BalanceRes> responseCallback = new ResponseCallback<BalanceRes>() {
        @Override
        public void onSuccess(BalanceRes balanceRes) {
            // The refresh or load indicator is ended on every result, success or failure, so the
            // list does not stay in loading state.
            recyclerView.refreshComplete(10);
            if(balanceRes.code == 0){
                if( balances == null)balances = new ArrayList<>();
                // The page info is replaced before appending, so the next load-more uses this
                // response's currPage and totalPage.
                currentPage = balanceRes.page;
                balances.addAll(balanceRes.page.list);
                balanceAdapter.setData(balances);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }else{
                checkTokenExpire(balanceRes.code);
            }
        }

        @Override
        public void onFail(CommonRes commonRes) {
            recyclerView.refreshComplete(10);
        }
    };
}
