/*
 * Shows the paged payment history of one monthly parking card, whose id comes in as a long "id"
 * extra on the launching Intent. onCreate checks the id, wires up the list, then starts a refresh.
 * Swipe-refresh and the adapter's load-more listener both go through loadData, which asks the
 * service for 20 rows per page and hands successful results to setData. mNextRequestPage is the
 * shared cursor: refresh resets it to 1, and setData moves it forward only after a successful
 * response. Page 1 controls the swipe spinner and re-enables load-more. Later pages report
 * completion or failure to the adapter.
 */
package com.smart.community.ui.activity;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.SmartCommunityService;
import com.smart.community.net.base.AppPage;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.ParkCardPayLog;
import com.smart.community.net.req.PageParkCardPayLogRequest;
import com.smart.community.utils.CustomToastUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_park_card_pay_log)
public class ParkCardPayLogListActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;

    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;

    @ViewInject(R.id.null_tv)
    private TextView null_tv;

    /**
     * Page the next load-more will request. It is reset only by refresh and advanced only in
     * setData, so after a failed request the same page is asked for again.
     */
    private int mNextRequestPage = 1;

    private SmartCommunityService smartCommunityService;
    private ParkCardPayLogAdapter parkCardPayLogAdapter;

    /**
     * Two fixed decimals for amounts, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * A single instance shared by convert for every row's payment time.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("缴费记录");

        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();

        // -1 is the default when the extra is absent, so the check below also rejects a launch
        // that carries no id.
        id = getIntent().getLongExtra("id", -1);

        // Returning right after finish keeps the list setup and the first request from running for
        // an invalid card.
        if (id < 0) {
            CustomToastUtils.showLong("停车月卡无效");
            finish();
            return;
        }

        intiView();
        initData();
    }

    private void intiView() {
        parkCardPayLogAdapter = new ParkCardPayLogAdapter();
        data_rv.setLayoutManager(new LinearLayoutManager(this));
        data_rv.setAdapter(parkCardPayLogAdapter);

        // Passing data_rv lets the adapter fire this when the list is scrolled near its end. The
        // listener requests whatever page mNextRequestPage holds at that moment.
        parkCardPayLogAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(mNextRequestPage);
            }
        }, data_rv);

        data_rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the bottom offset is set, leaving a 2-pixel gap under each row and none on
                // the other sides.
                super.getItemOffsets(outRect, view, parent, state);
                //设置item间的边距
                outRect.set(0, 0, 0, 2);
            }
        });

        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void initData() {
        // The spinner is turned on by hand because setRefreshing does not call onRefresh, and this
        // first load does not come from a swipe.
        data_srl.setRefreshing(true);
        refresh();
    }

    //刷新数据
    private void refresh() {
        mNextRequestPage = 1;
        // Load-more stays off while page 1 reloads, so a scroll cannot request page 2 of the old
        // list. It is switched back on when page 1's response or failure arrives.
        parkCardPayLogAdapter.setEnableLoadMore(false);
        loadData(mNextRequestPage);
    }

    //加载数据
    private void loadData(final int page) {
        // Page 1 means a full reload that replaces the list and owns the spinner. Any other page
        // appends.
        final boolean isRefresh = (page == 1);
        final PageParkCardPayLogRequest pageParkCardPayLogRequest = new PageParkCardPayLogRequest();
        pageParkCardPayLogRequest.setPage(page);
        pageParkCardPayLogRequest.setLimit(20);
        pageParkCardPayLogRequest.setId(id);
        smartCommunityService.parkCardPayLogList(pageParkCardPayLogRequest).enqueue(new Callback<AppRes<AppPage<ParkCardPayLog>>>() {
            @Override
            public void onResponse(Call<AppRes<AppPage<ParkCardPayLog>>> call, Response<AppRes<AppPage<ParkCardPayLog>>> response) {
                if (response.isSuccessful()) {
                    AppRes<AppPage<ParkCardPayLog>> body = response.body();
                    // checkTokenExpire is called on every code, and only code 0 counts as success.
                    // Any other code shows the server's message, and on a later page it also marks
                    // the load-more as failed.
                    if (!checkTokenExpire(body.getCode()) && body.getCode() == 0) {
                        setData(isRefresh, body.getData().getList());
                    } else {
                        CustomToastUtils.showShort(body.getMsg());
                        if (!isRefresh) {
                            parkCardPayLogAdapter.loadMoreFail();
                        }
                    }

                    // This runs whether the code was 0 or not, so after a server error on page 1
                    // the spinner still stops and load-more comes back.
                    if (isRefresh) {
                        parkCardPayLogAdapter.setEnableLoadMore(true);
                        data_srl.setRefreshing(false);
                    }
                } else {
                    CustomToastUtils.showShort("请求异常");
                    if (isRefresh) {
                        parkCardPayLogAdapter.setEnableLoadMore(true);
                        data_srl.setRefreshing(false);
                    } else {
                        parkCardPayLogAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onFailure(Call<AppRes<AppPage<ParkCardPayLog>>> call, Throwable t) {
                CustomToastUtils.showShort("网络错误");
                if (isRefresh) {
                    parkCardPayLogAdapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                } else {
                    parkCardPayLogAdapter.loadMoreFail();
                }
            }
        });
    }


    //设置数据到adapter
    private void setData(boolean isRefresh, List data) {
        // The cursor moves before the size is checked, so even an empty page counts as loaded.
        mNextRequestPage++;

        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            parkCardPayLogAdapter.setNewData(data);
        } else {
            if (size > 0) {
                parkCardPayLogAdapter.addData(data);
            }
        }

        // A page shorter than the limit of 20 means the data has run out. For example, 7 rows on
        // page 1 give loadMoreEnd(true). A full 20 rows give loadMoreComplete, and the next scroll
        // asks for page 2.
        if (size < 20) {
            //第一页如果不够一页就不显示没有更多数据布局
            parkCardPayLogAdapter.loadMoreEnd(isRefresh);
        } else {
            parkCardPayLogAdapter.loadMoreComplete();
        }

        // The empty text appears only when a refresh returns nothing. An empty later page keeps
        // the existing rows, so the text is hidden.
        if (isRefresh && size == 0) {
            //空页面
            null_tv.setVisibility(View.VISIBLE);
        } else {
            null_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Binds each ParkCardPayLog to a row with its amount, month count and payment time. It starts
     * with no data until setNewData fills it.
     */
    private class ParkCardPayLogAdapter extends BaseQuickAdapter<ParkCardPayLog, BaseViewHolder> {

        public ParkCardPayLogAdapter() {
            super(R.layout.park_card_pay_log_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, ParkCardPayLog parkCardPayLog) {

            helper.setText(R.id.real_amt_tv, decimalFormat.format(parkCardPayLog.getRealAmt()));
            helper.setText(R.id.months_tv, parkCardPayLog.getPayMonths() + "个月");
            helper.setText(R.id.pay_at_tv, simpleDateFormat.format(parkCardPayLog.getPayAt()));

        }
    }
}
