/*
 * Lists participation records with swipe-to-refresh and paging, and lets each row open its assist
 * details or share the activity. loadData requests a page through AppPageReq, and setData merges
 * it into the adapter, advancing mNextRequestPage only on success. A tap on record_info_tv starts
 * MoneyShareAssistActivity with the row's activityId. A tap on earn_tv goes through prepareShare,
 * which waits for HeliUtils.canPay and then opens either a share dialog or a prompt to open a
 * payment membership.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppPage;
import com.smart.community.net.base.AppPageReq;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.res.AipMemberEntity;
import com.smart.community.net.res.QueryParticipationRecordResponse;
import com.smart.community.ui.adapter.MoneyShareActivityRecordAdapter;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.dialog.ShareDialogHelper;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.WxShareUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_money_share_record)
public class MoneyShareRecordActivity extends XUtilsBaseActivity{
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    private MoneyShareActivityRecordAdapter moneyShareActivityAdapter;
    /**
     * The 1-based page to request next. Page 1 means a refresh, and setData adds one after each
     * successful page, so a failed load-more asks for the same page again.
     */
    private int mNextRequestPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("参与记录");
        initView();
        initData();
    }

    private void initView() {
        moneyShareActivityAdapter = new MoneyShareActivityRecordAdapter();

        moneyShareActivityAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Disables the tapped view for 200 ms, so a fast double tap cannot start two
                // screens or two share flows.
                view.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() ->{view.setClickable(true);}, 200);

                // position is the data index passed in by the click listener, so getItem returns
                // the record bound to this row.
                QueryParticipationRecordResponse queryParticipationRecordResponse = (QueryParticipationRecordResponse)adapter.getItem(position);
                switch (view.getId()){
                    case R.id.record_info_tv:
                        Intent intent = new Intent(MoneyShareRecordActivity.this, MoneyShareAssistActivity.class);
                        // MoneyShareAssistActivity reads this with getLongExtra and closes itself
                        // when the id is missing or not positive.
                        intent.putExtra("activityId", queryParticipationRecordResponse.getActivityId());
                        ActivityUtils.startActivity(intent);
                        break;
                    case R.id.earn_tv:
                        prepareShare(queryParticipationRecordResponse);
                        break;
                }
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(moneyShareActivityAdapter);

        moneyShareActivityAdapter.setEnableLoadMore(true);
        // Fires when the list is scrolled to its footer; it asks for the page left in
        // mNextRequestPage by the last successful setData.
        moneyShareActivityAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // setData already advances mNextRequestPage after each successful load
                loadData(mNextRequestPage);
            }
        }, recyclerView);

        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture already shows the spinner, so unlike initData this only resets
                // paging and loads page 1.
                mNextRequestPage = 1;
                loadData(mNextRequestPage);
            }
        });
    }

    private void initData(){
        // Set by hand because the first load at startup has no swipe gesture to show the spinner.
        data_srl.setRefreshing(true);
        mNextRequestPage = 1;
        loadData(mNextRequestPage);
    }

    private void loadData(final int page) {
        // Page 1 counts as a refresh: its result replaces the list and its completion stops the
        // spinner. Later pages append and drive the load-more footer.
        final boolean isRefresh = page == 1;

        AppPageReq request = new AppPageReq();
        request.setPage(page);
        SmartCommunityRestClient.getClient().getSmartCommunityService()
                .shareActivityRecord(request)
                .enqueue(new Callback<AppRes<AppPage<QueryParticipationRecordResponse>>>() {
                    @Override
                    public void onResponse(Call<AppRes<AppPage<QueryParticipationRecordResponse>>> call, Response<AppRes<AppPage<QueryParticipationRecordResponse>>> response) {
                        if(response.isSuccessful()){
                            AppRes<AppPage<QueryParticipationRecordResponse>> appRes = response.body();
                            // A code of 0 means success. Otherwise the server message is shown,
                            // unless checkTokenExpire returns true for that code.
                            if(appRes.getCode()==0){
                                AppPage<QueryParticipationRecordResponse> appPages = appRes.getData();
                                setData(isRefresh, appPages.getList());
                            }else{
                                if(!checkTokenExpire(appRes.getCode())){
                                    CustomToastUtils.showShort("异常："+appRes.getMsg());
                                }
                                // Only a load-more has a footer to mark as failed. A failed
                                // refresh keeps the current rows and is closed below.
                                if (!isRefresh) {
                                    moneyShareActivityAdapter.loadMoreFail();
                                }
                            }

                            // Runs for success and for error codes alike, so every answered
                            // refresh stops the spinner and allows loading more again.
                            if (isRefresh) {
                                moneyShareActivityAdapter.setEnableLoadMore(true);
                                data_srl.setRefreshing(false);
                            }
                        }else{
                            CustomToastUtils.showShort("服务异常");
                            // For a failed HTTP status, and in onFailure too, a load-more marks
                            // its footer failed, while a refresh just stops the spinner and keeps
                            // the old rows.
                            if (!isRefresh) {
                                moneyShareActivityAdapter.loadMoreFail();
                            }

                            if (isRefresh) {
                                moneyShareActivityAdapter.setEnableLoadMore(true);
                                data_srl.setRefreshing(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AppRes<AppPage<QueryParticipationRecordResponse>>> call, Throwable t) {
                        CustomToastUtils.showShort("网络错误");
                        if (!isRefresh) {
                            moneyShareActivityAdapter.loadMoreFail();
                        }

                        if (isRefresh) {
                            moneyShareActivityAdapter.setEnableLoadMore(true);
                            data_srl.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Applies one page and advances paging. A page shorter than 20 rows counts as the last: with
     * 20 rows loadMoreComplete lets the next scroll ask for the next page, while with 3 rows
     * loadMoreEnd stops further requests. isRefresh is passed to loadMoreEnd so a short first page
     * hides the end footer.
     */
    private void setData(boolean isRefresh, List data) {
        mNextRequestPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            moneyShareActivityAdapter.setNewData(data);
        } else {
            // An empty later page adds nothing, but it still ends loading below, since 0 is less
            // than 20.
            if (size > 0) {
                moneyShareActivityAdapter.addData(data);
            }
        }
        if (size < 20) {
            moneyShareActivityAdapter.loadMoreEnd(isRefresh);
        } else {
            moneyShareActivityAdapter.loadMoreComplete();
        }
    }

    /**
     * Runs the payment-membership check and acts on the status it reports. -1, -2 and -3 show the
     * message from the check, 1 continues, and any other status does nothing. With status 1, a
     * member gets the share dialog and a non-member gets a dialog that offers to open the
     * membership page.
     */
    private void prepareShare(QueryParticipationRecordResponse item){
        HeliUtils.canPay(new HeliUtils.CheckPayMemberItf() {
            @Override
            public void check(int statu, String msg, boolean isMember, AipMemberEntity aipMemberEntity) {
                switch (statu) {
                    case -3:
                    case -2:
                    case -1:
                        CustomToastUtils.showShort(msg);
                        break;
                    case 1:
                        if(isMember){
                            // The share link and picture come from the tapped record and are
                            // captured by the callbacks below.
                            String url = item.getShareLink();
                            String logoUrl = item.getActivityPic();
                            new ShareDialogHelper(MoneyShareRecordActivity.this, new ShareDialogHelper.ShareCallBack() {
                                @Override
                                public void onShare(int shareType) {
                                    // A shareType of 0 is ignored; any other value is passed on to
                                    // WxShareUtils.shareWeb as its share type.
                                    if(shareType!=0){
                                        // The thumbnail comes from the activity picture when its
                                        // URL is not blank, and from the bundled logo otherwise.
                                        if (!StringUtils.isTrimEmpty(logoUrl)) {
                                            // preload() loads the bitmap without a view target, so
                                            // the listener is where the result is used. Both
                                            // callbacks return true, which tells Glide the result
                                            // is handled.
                                            Glide.with(MoneyShareRecordActivity.this).asBitmap().load(logoUrl).listener(new RequestListener<Bitmap>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                    // The toast is posted with runOnUiThread, so it does
                                                    // not depend on which thread reports the failure.
                                                    runOnUiThread(() ->{CustomToastUtils.showShort("获取资源失败，请稍后重试");});

                                                    return true;
                                                }

                                                @Override
                                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                    // Shares the record's link with the activity name as
                                                    // title and the downloaded picture as thumbnail.
                                                    WxShareUtils.shareWeb(MoneyShareRecordActivity.this, "YOUR_WX_APP_ID", url, item.getActivityName(), "", resource, shareType);

                                                    return true;
                                                }
                                            }).preload();
                                        } else {
                                            // With no picture URL, the share can go out at once
                                            // with the app logo as thumbnail.
                                            Bitmap logoBm = ImageUtils.getBitmap(R.mipmap.logo);
                                            WxShareUtils.shareWeb(MoneyShareRecordActivity.this, "YOUR_WX_APP_ID", url, item.getActivityName(), "", logoBm, shareType);
                                        }
                                    }
                                }
                            }).show();
                        }else{
                            // Non-members cannot share. Confirming closes the dialog and opens the
                            // payment-membership page in H5BrowerActivity; cancelling only closes
                            // it.
                            DialogCreater.alertDialog(MoneyShareRecordActivity.this, "提示",
                                    R.color.colorBlack,
                                    "您需要开通支付会员才可参与活动", R.color.colorTextDefault,
                                    "前往开通", "取消", new DialogCreater.DialogAlertCallBack() {
                                        @Override
                                        public void confirm(Dialog dlg) {
                                            dlg.dismiss();
                                            H5BrowerActivity.open(MoneyShareRecordActivity.this, "https://app-web.example/", "开通支付");
                                        }

                                        @Override
                                        public void cancel(Dialog dlg) {
                                            dlg.dismiss();
                                        }
                                    }).show();
                        }
                        break;
                }
            }
        });
    }
}
