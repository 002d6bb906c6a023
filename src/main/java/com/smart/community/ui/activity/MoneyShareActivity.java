/*
 * Shows a pull-to-refresh, paged list of share activities for the estate of the current room and
 * lets a payment member share one to WeChat. initData resets paging to page 1, loadData fetches a
 * page through the Retrofit service, and setData advances the shared page counter and fills the
 * adapter; the adapter's load-more callback then asks for the next page. Tapping an item's earn
 * view checks payment membership first. Members get a share dialog whose choice sends a web share
 * with a thumbnail, and non-members are offered a browser page to enable payment.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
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
import com.smart.community.data.RoomsData;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppPage;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.req.ShareActivityListRequest;
import com.smart.community.net.res.AipMemberEntity;
import com.smart.community.net.res.QueryActivityShareDetailResponse;
import com.smart.community.ui.adapter.MoneyShareActivityAdapter;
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

@ContentView(R.layout.activity_money_share)
public class MoneyShareActivity extends XUtilsBaseActivity {


    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;
    private MoneyShareActivityAdapter moneyShareActivityAdapter;

    /**
     * Holds the next page to fetch. Only initData resets it to 1 and only setData increments it,
     * and a value of 1 makes loadData treat the load as a refresh.
     */
    private int mNextRequestPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("有钱分享");
        initView();
        // The inherited payment check runs with this message before the first list load starts.
        initCheckPay("您需要开通支付会员才可参与活动");
        initData();


    }

    private void initView() {
        // The header's right button opens the participation record screen.
        setHeaderRightListener("参与记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(MoneyShareRecordActivity.class);
            }
        });
        moneyShareActivityAdapter = new MoneyShareActivityAdapter();
        moneyShareActivityAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Every child click disables the tapped view for 200 ms, whatever child it is, and
                // the delayed task re-enables it on the UI thread. Only the earn view then goes on
                // to sharing.
                view.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> view.setClickable(true),200);//防止重复点击
                QueryActivityShareDetailResponse itemData = (QueryActivityShareDetailResponse) adapter.getItem(position);
                if (view.getId() == R.id.earn_tv){
                    prepareShare(itemData);
                }
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(moneyShareActivityAdapter);


        // Load-more is bound to the RecyclerView, so scrolling to the end of the list fires the
        // listener below.
        moneyShareActivityAdapter.setEnableLoadMore(true);
        moneyShareActivityAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // setData 已将页码加一
                loadData(mNextRequestPage);
            }
        },recyclerView);

        // A pull-to-refresh restarts from page 1 and replaces the whole list.
        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

    }

    /**
     * 校验支付会员后弹出分享
     * @param itemData
     */
    private void prepareShare(QueryActivityShareDetailResponse itemData) {
        // The callback's codes -3, -2 and -1 all show errorDetail. Code 1 branches on membership,
        // and any other code does nothing.
        HeliUtils.canPay(new HeliUtils.CheckPayMemberItf() {
            @Override
            public void check(int errorCode, String errorDetail, boolean isMember, AipMemberEntity entity) {

                switch (errorCode){
                    case -3:
                        CustomToastUtils.showShort(errorDetail);
                        break;
                    case -2:
                        CustomToastUtils.showShort(errorDetail);
                        break;
                    case -1:
                        CustomToastUtils.showShort(errorDetail);
                        break;
                    case 1:
                        if (isMember){
                            String url = itemData.getShareLink();
                            String logoUrl = itemData.getActivityPic();
                            ShareDialogHelper.ShareCallBack shareCallBack = new ShareDialogHelper.ShareCallBack() {
                                @Override
                                public void onShare(int type) {
                                    // Type 0 does nothing. Any other type is passed on to shareWeb
                                    // as the share target.
                                    if (type != 0){
                                        if (!StringUtils.isTrimEmpty(logoUrl)){
                                            // The image is loaded as a bitmap with preload and no
                                            // view target. Both listener methods return true, so
                                            // Glide treats each outcome as handled; a load failure
                                            // posts a toast on the UI thread and nothing is
                                            // shared.
                                            Glide.with(MoneyShareActivity.this).asBitmap().load(logoUrl).listener(new RequestListener<Bitmap>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                    MoneyShareActivity.this.runOnUiThread(() -> CustomToastUtils.showShort("获取资源失败，请稍后重试"));

                                                    return true;
                                                }
                                                @Override
                                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                    WxShareUtils.shareWeb(MoneyShareActivity.this,"WX_APP_ID_PLACEHOLDER",url,itemData.getActivityName(),"",resource,type);
                                                    return true;
                                                }
                                            }).preload();
                                        }else {
                                            // With no activity picture, the bundled app logo is
                                            // used as the thumbnail instead.
                                            Bitmap bitmap = ImageUtils.getBitmap(R.mipmap.logo);
                                            WxShareUtils.shareWeb(MoneyShareActivity.this,"WX_APP_ID_PLACEHOLDER",url,itemData.getActivityName(),"",bitmap,type);
                                        }
                                    }
                                }
                            };
                            ShareDialogHelper shareDialogHelper = new ShareDialogHelper(MoneyShareActivity.this, shareCallBack);
                            shareDialogHelper.show();
                        }else{
                            // Non-members get an alert whose confirm button closes it and opens
                            // the payment page in the in-app browser.
                            DialogCreater.alertDialog(MoneyShareActivity.this, "提示", R.color.colorBlack, "您需要开通支付会员才可参与活动", R.color.colorTextDefault, "前往开通", "取消", new DialogCreater.DialogAlertCallBack() {
                                @Override
                                public void confirm(Dialog dialog) {
                                    dialog.dismiss();
                                    H5BrowerActivity.open(MoneyShareActivity.this, "https://app-web.example/", "开通支付");
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                        break;
                }

            }
        });
    }


    private void initData() {
        // The refresh spinner shows at once, and resetting the page to 1 makes loadData treat this
        // load as a refresh.
        data_srl.setRefreshing(true);
        mNextRequestPage = 1;
        loadData(mNextRequestPage);
    }

    /**
     * The parameter shadows the field. For example, after page 1 succeeds setData moves the field
     * to 2, so the next load-more calls loadData(2), isRefresh is false, and the rows are
     * appended.
     */
    private void loadData(int mNextRequestPage) {

        boolean isRefresh = mNextRequestPage == 1;
        ShareActivityListRequest shareActivityListRequest = new ShareActivityListRequest();
        // The estate id comes from the current room held by RoomsData.
        shareActivityListRequest.setEstateId(RoomsData.getInstance().getRoomInfo().getEstateID().longValue());
        shareActivityListRequest.setPage(mNextRequestPage);

        SmartCommunityRestClient.getClient().getSmartCommunityService().shareActivityDetail(shareActivityListRequest).enqueue(new Callback<AppRes<AppPage<QueryActivityShareDetailResponse> >>(){
            @Override
            public void onResponse(Call<AppRes<AppPage<QueryActivityShareDetailResponse> >> call, Response<AppRes<AppPage<QueryActivityShareDetailResponse> >> response) {
                if (response.isSuccessful()){
                    AppRes<AppPage<QueryActivityShareDetailResponse> > result = response.body();
                    // Code 0 passes the page's list to setData. For any other code the token check
                    // runs first, and the error toast shows only when checkTokenExpire returns
                    // false.
                    if (result.getCode() == 0){
                        AppPage<QueryActivityShareDetailResponse> data= result.getData();

                        setData(isRefresh, data.getList());
                    }else{
                        if (!checkTokenExpire(result.getCode())){
                            CustomToastUtils.showShort("异常："+result.getMsg());
                        }
                        if (!isRefresh) {
                            moneyShareActivityAdapter.loadMoreFail();
                        }
                    }
                    // On every response path a refresh stops the spinner and re-enables load-more,
                    // while a failed load-more calls loadMoreFail so the user can retry.
                    if (isRefresh) {
                        moneyShareActivityAdapter.setEnableLoadMore(true);
                        data_srl.setRefreshing(false);
                    }
                }else {
                    CustomToastUtils.showShort("服务异常");
                    if (isRefresh) {
                        moneyShareActivityAdapter.setEnableLoadMore(true);
                        data_srl.setRefreshing(false);
                    } else {
                        moneyShareActivityAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onFailure(Call<AppRes<AppPage<QueryActivityShareDetailResponse> >> call, Throwable t) {
                CustomToastUtils.showShort("网络错误");
                if (isRefresh) {
                    moneyShareActivityAdapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                } else {
                    moneyShareActivityAdapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * The page counter advances even when the returned page is empty.
     */
    private void setData(boolean isRefresh, List data) {
        mNextRequestPage++;
        // A null list counts as size 0.
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            // A refresh replaces the rows. A load-more appends only when the page has rows.
            moneyShareActivityAdapter.setNewData(data);
        } else {
            if (size > 0) {
                moneyShareActivityAdapter.addData(data);
            }
        }
        // A page of fewer than 20 rows is taken as the last one. For example, 12 rows on refresh
        // give loadMoreEnd(true), which hides the end footer; 12 rows on load-more give
        // loadMoreEnd(false); 20 rows give loadMoreComplete, which allows another load.
        if (size < 20) {
            moneyShareActivityAdapter.loadMoreEnd(isRefresh);//第一页如果不够一页就不显示没有更多数据布局
        } else {
            moneyShareActivityAdapter.loadMoreComplete();
        }
    }



}
