/*
 * Lists the bank cards bound for quick payment and lets the user unbind one or go on to bind a new
 * one. initData fetches the list with listBindBankCard and fills BankcardAdapter. It runs on
 * create, on pull-to-refresh, after a successful unbind and on each BindBankCardEvent. Tapping a
 * card opens a confirmation dialog, and its confirm button sends unbindBankCard with that card's
 * number. Both actions need a room selected in RoomsData; the add button checks this more strictly
 * than the list load does.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.req.CardNoRequest;
import com.smart.community.net.req.ListBindBankCardRequest;
import com.smart.community.net.res.BankCardEntity;
import com.smart.community.ui.adapter.BankcardAdapter;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.event.BindBankCardEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.activity_mine_bankcard)
public class MineBankcardActivity extends XUtilsBaseActivity {
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;
    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    private BankcardAdapter bankcardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("银行卡");
        initView();
        // The spinner is started by hand because setRefreshing does not call the refresh listener.
        // The request callbacks in initData turn it off again.
        data_srl.setRefreshing(true);
        initData();
    }

    private void initView() {
        // Binding a card needs both room info and a householder id. Otherwise a toast asks the
        // user to switch, from the top left of the home screen, to a room they are authorised for.
        setAddListener(view -> {
            HouseHolderInfo info = RoomsData.getInstance().getRoomInfo();
            if (info == null || info.getHouseHolderId() == null) {
                CustomToastUtils.showShort("请在首页左上角切换到有授权的房号");
            } else {
                ActivityUtils.startActivity(BindBankcardActivity.class);
            }
        });
        bankcardAdapter = new BankcardAdapter();
        // Load-more is off; initData replaces the whole list each time through setNewData.
        bankcardAdapter.setEnableLoadMore(false);
        data_rv.setLayoutManager(new LinearLayoutManager(this));
        data_rv.setAdapter(bankcardAdapter);
        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        bankcardAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row stays unclickable for 200 ms, so a quick double tap cannot open
                // two dialogs.
                view.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> view.setClickable(true), 200L);
                BankCardEntity item = (BankCardEntity) adapter.getData().get(position);
                if (item == null) {
                    return;
                }
                // The dialog names the card by HeliUtils.tailBankCardNo of its number plus the
                // bank name. It warns that after unbinding, the card can no longer be used to pay
                // property fees.
                DialogCreater.alertDialog(MineBankcardActivity.this, "解除快捷支付", R.color.colorBlack,
                        "请求确认是否解除银行卡【" + HeliUtils.tailBankCardNo(item.getBankCardNo()) + "("+item.getBankName()+")】的快捷支付功能，解除快捷支付后将无法使用该银行卡支付物业费。"
                        , R.color.colorDarkGray, "解除", "再想想", new DialogCreater.DialogAlertCallBack() {
                            @Override
                            public void confirm(Dialog dialog) {
                                // The progress dialog is shown before the request and dismissed in
                                // both onResponse and onFailure.
                                commonProgressDialog.show();
                                commonProgressDialog.setTitle("请求中...");
                                CardNoRequest unbindBankCard = new CardNoRequest();
                                unbindBankCard.setCardNo(item.getBankCardNo());
                                SmartCommunityRestClient.getClient().getSmartCommunityService().unbindBankCard(unbindBankCard).enqueue(new retrofit2.Callback<AppRes>() {
                                    @Override
                                    public void onResponse(Call<AppRes> call, Response<AppRes> response) {
                                        commonProgressDialog.dismiss();
                                        AppRes body = response.body();
                                        // A response with no body, such as an HTTP error status,
                                        // gets a generic server-error toast.
                                        if (body == null) {
                                            CustomToastUtils.showShort("服务器错误");
                                            return;
                                        }
                                        // On code 0 the list is reloaded with the spinner showing,
                                        // so it reflects the unbind.
                                        if (body.getCode() == 0) {
                                            data_srl.setRefreshing(true);
                                            initData();
                                            CustomToastUtils.showShort("操作成功");
                                        } else {
                                            // A true result from checkTokenExpire suppresses the
                                            // toast; otherwise the server's message is shown.
                                            if (!checkTokenExpire(body.getCode())) {
                                                CustomToastUtils.showShort("服务错误：" + body.getMsg());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<AppRes> call, Throwable t) {
                                        commonProgressDialog.dismiss();
                                        CustomToastUtils.showShort("网络错误");
                                    }
                                });
                                // Closes the confirmation dialog right after queueing the request,
                                // without waiting for the response.
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    private void initData() {
        // Only a null room stops the load here. Unlike the add button, a room without a
        // householder id still loads the list.
        if (RoomsData.getInstance().getRoomInfo() == null) {
            CustomToastUtils.showShort("请在首页左上角切换到有授权的房号");
            return;
        }
        ListBindBankCardRequest listBindBankCard = new ListBindBankCardRequest();
        listBindBankCard.setShopId(0L);
        SmartCommunityRestClient.getClient().getSmartCommunityService().listBindBankCard(listBindBankCard).enqueue(new retrofit2.Callback<AppRes<List<BankCardEntity>>>() {
            @Override
            public void onResponse(Call<AppRes<List<BankCardEntity>>> call, Response<AppRes<List<BankCardEntity>>> response) {
                // On HTTP success with code 0, the adapter data is replaced. A non-zero code shows
                // the business error unless HeliUtils.checkTokenExpire returns true.
                if (response.isSuccessful()) {
                    AppRes<List<BankCardEntity>> res = response.body();
                    if (res.getCode() == 0) {
                        bankcardAdapter.setNewData(res.getData());
                    } else {
                        if (!HeliUtils.checkTokenExpire(res.getCode())) {
                            CustomToastUtils.showShort("业务错误[" + res.getMsg() + "]");
                        }
                    }
                    data_srl.setRefreshing(false);
                } else {
                    CustomToastUtils.showShort("服务器错误");
                    data_srl.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<AppRes<List<BankCardEntity>>> call, Throwable t) {
                CustomToastUtils.showShort("网络错误");
                data_srl.setRefreshing(false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindBankCardEvent(BindBankCardEvent event) {
        data_srl.setRefreshing(true);
        initData();
    }
}
