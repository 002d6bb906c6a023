/*
 * Lists the user's release passes page by page and lets them apply for a new one. The add button
 * opens AddPassActivity with request code 1011, and a result code of 2000 for that request reloads
 * the list. Refresh, swipe and load-more all go through loadData, which asks PassRepository for 20
 * passes per page and passes the list to setData. mNextRequestPage is reset to 1 by refresh and
 * advanced only after a successful response. PassAdapter renders each Pass, and its status decides
 * the colours, the mask views and whether the reply section is shown.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.PassRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.Pass;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.utils.CustomToastUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pass)
public class PassActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;

    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;

    /**
     * Page cursor shared by refresh, the load-more listener and setData. It moves forward only on
     * success, so a failed page is retried as the same page.
     */
    private int mNextRequestPage = 1;
    private PassRepository passRepository;
    private PassAdapter passAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passRepository = new PassRepository();
        setTitle("放行条");
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add screen's request 1011 returning result 2000 triggers a reload. Any other
        // result leaves the list as it is.
        if (requestCode == 1011 && resultCode == 2000) {
            refresh();
        }
    }

    private void initView() {
        setAddListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PassActivity.this.getApplication(), AddPassActivity.class);
                PassActivity.this.startActivityForResult(intent, 1011);
            }
        });
        passAdapter = new PassAdapter();
        data_rv.setLayoutManager(new LinearLayoutManager(this));
        data_rv.setAdapter(passAdapter);

        // Fired when the list is scrolled near its end, and requests the page held in the field at
        // that time.
        passAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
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
                // Only the bottom offset is set, giving a 2-pixel gap under each row.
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
        // The spinner is not turned on here, so the first load runs without it. Setting refreshing
        // to false when it arrives does no harm.
        refresh();
    }

    //刷新数据
    private void refresh() {
        mNextRequestPage = 1;
        // Load-more is disabled during a reload so a scroll cannot request a later page meanwhile.
        // Page 1's callback turns it back on.
        passAdapter.setEnableLoadMore(false);
        loadData(mNextRequestPage);
    }

    //加载数据
    private void loadData(int mNextRequestPage) {
        CommonListReq commonListReq = new CommonListReq();
        // Limit and page are sent as strings, e.g. "20" and "3".
        commonListReq.limit = "" + 20;
        commonListReq.page = "" + mNextRequestPage;
        // The parameter hides the field of the same name, so this tests the page being requested,
        // not the current cursor.
        final boolean isRefresh = (mNextRequestPage == 1);
        passRepository.getPass(commonListReq, new ResponseCallback<PageDataRes<Pass>>() {
            @Override
            public void onSuccess(PageDataRes<Pass> response) {
                // For a non-zero code no toast is shown.
                if (response.code == 0) {
                    // Code 0 is the only success, and its list goes straight to setData.
                    setData(isRefresh, response.data.getList());
                } else {
                    // The return value of checkTokenExpire is ignored here, and a failed later
                    // page is still reported to the adapter.
                    checkTokenExpire(response.code);
                    if (!isRefresh) {
                        passAdapter.loadMoreFail();
                    }
                }

                // Runs for any code, so page 1 always stops the spinner and re-enables load-more
                // once a response is in.
                if (isRefresh) {
                    passAdapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }
            }

            @Override
            public void onFail(CommonRes response) {
                CustomToastUtils.showShort("网络错误");
                // On a failed later page the adapter shows its retry state. Page 1 instead
                // restores load-more and stops the spinner.
                if (!isRefresh) {
                    passAdapter.loadMoreFail();
                }
                if (isRefresh) {
                    passAdapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }
            }
        });
    }

    //设置数据到adapter
    private void setData(boolean isRefresh, List data) {
        // Advanced before the size check, so an empty page still counts as loaded. No empty-state
        // view is handled here.
        mNextRequestPage++;

        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            passAdapter.setNewData(data);
        } else {
            if (size > 0) {
                passAdapter.addData(data);
            }
        }

        // Fewer than 20 passes ends paging. For example, 20 passes on page 2 keep paging open,
        // while 5 on page 2 end it.
        if (size < 20) {
            //第一页如果不够一页就不显示没有更多数据布局
            passAdapter.loadMoreEnd(isRefresh);
        } else {
            passAdapter.loadMoreComplete();
        }
    }

    /**
     * Binds each Pass to a row and resets every status-dependent view on each bind, because rows
     * are recycled.
     */
    private class PassAdapter extends BaseQuickAdapter<Pass, BaseViewHolder> {

        public PassAdapter() {
            super(R.layout.pass_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, Pass pass) {
            String passTime = TimeUtils.millis2String(pass.getPassTime());
            //放行日期
            helper.setText(R.id.time_tv, "放行日期 " + TimeUtils.millis2String(pass.getPassTime(), new SimpleDateFormat("yyyy.MM.dd")));

            //申请时间
            helper.setText(R.id.apply_time_tv, "申请于" + TimeUtils.millis2String(pass.getApplyTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm")));

            //申请事由
            helper.setText(R.id.apply_reason_tv, pass.getApplyEvent());

            //物品
            helper.setText(R.id.effects_tv, pass.getPassGoods());

            // 是否显示审核结果
            boolean showResult = false;

            // setGone with false makes the view GONE, so the expired icon starts hidden on every
            // bind. Cases 0 to 2 then switch it to INVISIBLE, and only case 3 shows it.
            helper.setGone(R.id.outtime_iv, false);

            // Status 0 is pending, 1 approved, 2 rejected and 3 expired. Any other value leaves
            // the status text, colours and masks as the recycled row had them, and the reply
            // section hidden.
            switch (pass.getPassStatus()) {
                case 0:
                    //    审核中
                    helper.setText(R.id.state_tv, "审核中");

                    helper.setTextColor(R.id.state_tv, getResources().getColor(R.color.colorPassVerify));
                    helper.setTextColor(R.id.pass_result_tv, getResources().getColor(R.color.colorPassVerify));
                    helper.setVisible(R.id.mask1_v, false);
                    helper.setVisible(R.id.mask2_v, false);
                    helper.setVisible(R.id.mask3_v, false);
                    helper.setVisible(R.id.outtime_iv, false);
                    break;
                case 1:
                    //    已通过
                    helper.setText(R.id.state_tv, "已通过");
                    showResult = true;

                    helper.setTextColor(R.id.state_tv, getResources().getColor(R.color.colorPassAdopt));
                    helper.setTextColor(R.id.pass_result_tv, getResources().getColor(R.color.colorPassAdopt));
                    helper.setVisible(R.id.mask1_v, false);
                    helper.setVisible(R.id.mask2_v, false);
                    helper.setVisible(R.id.mask3_v, false);
                    helper.setVisible(R.id.outtime_iv, false);
                    break;
                case 2:
                    //    未通过
                    helper.setText(R.id.state_tv, "未通过");
                    showResult = true;
                    helper.setTextColor(R.id.state_tv, getResources().getColor(R.color.colorPassUnAdopt));
                    helper.setTextColor(R.id.pass_result_tv, getResources().getColor(R.color.colorPassUnAdopt));
                    helper.setVisible(R.id.mask1_v, false);
                    helper.setVisible(R.id.mask2_v, false);
                    helper.setVisible(R.id.mask3_v, false);
                    helper.setVisible(R.id.outtime_iv, false);
                    break;
                case 3:
                    //    已过期
                    helper.setText(R.id.state_tv, "已过期");
                    // An expired pass shows the reply section only when the reply has non-blank
                    // text. Approved and rejected passes always show it.
                    showResult = !StringUtils.isTrimEmpty(pass.getReplyContent());
                    helper.setTextColor(R.id.state_tv, getResources().getColor(R.color.colorPassOutTime));
                    helper.setTextColor(R.id.pass_result_tv, getResources().getColor(R.color.colorPassOutTime));
                    helper.setGone(R.id.outtime_iv, true);

                    // The three mask views are made visible only for expired passes. Every other
                    // known status hides them.
                    helper.setVisible(R.id.mask1_v, true);
                    helper.setVisible(R.id.mask2_v, true);
                    helper.setVisible(R.id.mask3_v, true);
                    helper.setVisible(R.id.outtime_iv, true);
                    break;
            }

            // True makes the reply block VISIBLE and false makes it GONE, taking no space.
            helper.setGone(R.id.pass_result_ll, showResult);

            // Joins address, applicant and customer name, skipping any that is null, with a space
            // after the first two and the name wrapped in 「」. For example, address "A", no
            // applicant and customer "B" give "A 「B」".
            StringBuilder peopleStr = new StringBuilder();

            if (pass.getApplyAddress() != null) {
                peopleStr.append(pass.getApplyAddress());
                peopleStr.append(" ");
            }

            if (pass.getApplyPeople() != null) {
                peopleStr.append(pass.getApplyPeople());
                peopleStr.append(" ");
            }

            if (pass.getCustomerName() != null) {
                peopleStr.append("「" + pass.getCustomerName() + "」");
            }

            helper.setText(R.id.apply_people_tv, peopleStr.toString());


            // A null reply clears the text the recycled view already holds.
            if (pass.getReplyContent() != null) {
                helper.setText(R.id.pass_result_tv, pass.getReplyContent());
            } else {
                helper.setText(R.id.pass_result_tv, "");
            }


        }
    }
}
