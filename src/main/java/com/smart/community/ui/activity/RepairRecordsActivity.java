/*
 * Shows the user's repair records in pages of 20 with LRecyclerView's pull-to-refresh and
 * load-more. loadData picks the next page from currentPage. responseCallback appends that page's
 * list and stores its paging info, so each load depends on the previous response. A refresh clears
 * currentPage and the list, which makes loadData start again at page 1. initView ends by starting
 * a refresh, and that refresh performs the first load.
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
import com.smart.community.net.RepairRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.Repair;
import com.smart.community.net.entity.RepairListPage;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.RepairListRes;
import com.smart.community.ui.adapter.RepairRecordAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * 报修记录界面
 */
@ContentView(R.layout.activity_repair_records)
public class RepairRecordsActivity extends XUtilsBaseActivity {
  private RepairRecordAdapter repairRecordAdapter;
  private LRecyclerView recyclerView;

  /**
   * The same instance is handed to the adapter and cleared on refresh. Replacing it elsewhere
   * would leave the adapter showing a stale list.
   */
  private List<Repair> repairList = new ArrayList<>();
  private LRecyclerViewAdapter lRecyclerViewAdapter;

  private RepairRepository repairRepository;
  /**
   * Paging info from the last successful response. Null means nothing has loaded yet, so the next
   * loadData asks for page 1.
   */
  private RepairListPage currentPage;
  private ResponseCallback<RepairListRes> responseCallback = new ResponseCallback<RepairListRes>() {
    @Override
    public void onSuccess(RepairListRes res) {
      recyclerView.refreshComplete(10);
      if (res.code == 0) {
        if (repairList == null) {
          repairList = new ArrayList<>();
        }
        // currentPage only moves forward on success. After a failure the next load asks for the
        // same page again.
        currentPage = res.page;
        // Appends without clearing. The refresh listener empties the list first, so page 1 does
        // not stack on top of old rows.
        repairList.addAll(res.page.list);
        repairRecordAdapter.setData(repairList);
        lRecyclerViewAdapter.notifyDataSetChanged();
      } else {
        checkTokenExpire(res.code);
      }
    }

    @Override
    public void onFail(CommonRes error) {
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
    recyclerView = (LRecyclerView) findViewById(R.id.recycler_view_repair);
    repairRecordAdapter = new RepairRecordAdapter(this);
    LinearLayoutManager layout = new LinearLayoutManager(this);
    layout.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layout);
    repairList = new ArrayList<>();
    repairRecordAdapter.setData(repairList);
    //包装
    lRecyclerViewAdapter = new LRecyclerViewAdapter(repairRecordAdapter);
    recyclerView.setAdapter(lRecyclerViewAdapter);

    repairRepository = new RepairRepository();
    recyclerView.setFooterViewHint("加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
    //加载更多
    recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        // Before the first response this is null and load-more does nothing. Example: with
        // currPage 2 of 3 it loads page 3; with 3 of 3 it marks the footer as having no more.
        if (currentPage != null) {
          //继续加载
          if (currentPage.currPage < currentPage.totalPage) {
            loadData();
          } else {
            //设置为没有数据
            recyclerView.setNoMore(true);
          }
        }
      }
    });
    recyclerView.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Clears the no-more state so that load-more works again after a refresh.
        recyclerView.setNoMore(false);
        currentPage = null;
        repairList.clear();
        lRecyclerViewAdapter.notifyDataSetChanged();
        loadData();
      }
    });
    // Calls the refresh listener above, which resets the state and loads page 1.
    recyclerView.refresh();
  }

  /**
   * 加载数据
   */
  private boolean loadData() {
    CommonListReq req = new CommonListReq();
    int requestPage = 1;
    if (currentPage != null) {
      // Example: with currPage 2 and totalPage 2, requestPage becomes 3, which is past the end, so
      // it returns false and sends no request.
      requestPage = currentPage.currPage +1;
      if (requestPage > currentPage.totalPage) {
        return false;
      }
    }
    req.page = String.valueOf(requestPage);
    // Fixed page size of 20, sent as a string like the page number.
    req.limit = "20";
    repairRepository.getRepairInfos(req, responseCallback);
    return true;
  }

}
