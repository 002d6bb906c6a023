/*
 * Shows the apply records returned by getApplyList as a paged, pull-to-refresh list. initView
 * builds the adapter on infoList, installs the load-more and refresh listeners, then calls
 * refresh, which clears state and requests page 1. Each response appends its page to infoList and
 * stores it as currentPage. The load-more listener and loadData use currentPage to pick the next
 * page or stop.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.EstateRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.Apply;
import com.smart.community.net.entity.ApplyListPage;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.ApplyListRes;
import com.smart.community.net.res.CommonRes;
import com.smart.community.ui.adapter.ApplyAuthAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_apply_auth)
public class ApplyAuthRecordActivity extends XUtilsBaseActivity {

    private ApplyAuthAdapter applyAuthAdapter;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * The adapter is given this same list and responses append to it, so clearing it on refresh
     * also empties the shown rows.
     */
    private List<Apply> infoList = new ArrayList<>();
    private ApplyListPage currentPage;

    private EstateRepository estateRepository;

    /**
     * Both branches end the refresh or load-more indicator first. On success the page is appended
     * and stored; on a non-zero code the list stays as is and checkTokenExpire gets the code.
     */
    private ResponseCallback<ApplyListRes> responseCallback = new ResponseCallback<ApplyListRes>() {
        @Override
        public void onSuccess(ApplyListRes res) {
            recyclerView.refreshComplete(10);
            if (res.code == 0) {
                if (infoList == null) {
                    infoList = new ArrayList<>();
                }
                currentPage = res.page;
                infoList.addAll(res.page.list);
                applyAuthAdapter.setData(infoList);
                lRecyclerViewAdapter.notifyDataSetChanged();
            } else {
                checkTokenExpire(res.code);
            }
        }

        @Override
        public void onFail(CommonRes res) {
            recyclerView.refreshComplete(10);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("记录");

        initView();
    }

    private void initView() {
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        applyAuthAdapter = new ApplyAuthAdapter(this);
        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayout);
        applyAuthAdapter.setData(infoList);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(applyAuthAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);

        recyclerView.setFooterViewHint("加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Nothing happens until a first page has been stored; after the last page the
                // footer shows its no-more text.
                if (currentPage != null) {
                    if (currentPage.currPage < currentPage.totalPage) {
                        loadData();
                    } else {
                        recyclerView.setNoMore(true);
                    }
                }
            }
        });

        // Created before refresh() below, because that call leads straight into loadData, which
        // uses it.
        estateRepository = new EstateRepository();

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing currentPage makes loadData ask for page 1 again.
                recyclerView.setNoMore(false);
                currentPage = null;
                infoList.clear();
                lRecyclerViewAdapter.notifyDataSetChanged();
                loadData();
            }
        });

        recyclerView.refresh();
    }

    private boolean loadData() {
        CommonListReq req = new CommonListReq();

        // Example: currPage 1 of totalPage 4 requests page 2 with 20 items; currPage 4 of 4 gives
        // page 5, so no request is sent and false is returned.
        int scrollPage = 1;
        if (currentPage != null) {
            scrollPage = currentPage.currPage + 1;
            if (scrollPage > currentPage.totalPage) {
                return false;
            }
        }
        req.page = String.valueOf(scrollPage);
        req.limit = "20";

        estateRepository.getApplyList(req, responseCallback);
        return true;
    }
}
