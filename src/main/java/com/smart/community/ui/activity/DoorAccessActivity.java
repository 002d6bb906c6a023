/*
 * Shows the door-access and property-service entries as a three-column grid and routes a tap on
 * each entry to its screen or action. initData fills the shared data list that the adapter built
 * in initView displays. It appends a release-pass entry when the estate parameters allow it, using
 * the cached parameters or, if none are cached, fetching them and adding the entry when they
 * arrive. Each tap first checks authorisation and the selected room through RoomsData. It then
 * switches on the item's title text, so the titles built in initData must match the case labels
 * exactly.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.EstateParamData;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.EstateParam;
import com.smart.community.net.req.PropertyDeviceCallRequest;
import com.smart.community.net.res.PropertyDeviceCallResponse;
import com.smart.community.ui.adapter.AccessControlDivider;
import com.smart.community.ui.adapter.FunctionAdapter;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.entity.PicTextItem;
import com.smart.community.utils.CustomToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @des 门禁.
 */
@ContentView(R.layout.activity_access_control)
public class DoorAccessActivity extends XUtilsBaseActivity {

    /**
     * Injected by xUtils from the layout named in ContentView, so it is only usable after
     * super.onCreate has run.
     */
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    private FunctionAdapter functionAdapter;
    /**
     * Backing list shared with functionAdapter; it is changed in place and the adapter is told
     * through notifyDataSetChanged, so it must not be swapped for a new list object.
     */
    private List<PicTextItem> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("智慧家");
        // initView must come before initData, because initData calls notifyDataSetChanged on the
        // functionAdapter that initView creates.
        initView();
        initData();
    }

    private void initView() {
        functionAdapter = new FunctionAdapter(R.layout.property_item, data);
        functionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, final View view, int position) {
                // Disables the tapped cell for 200 ms so that quick repeated taps do not open the
                // same screen or send the same call twice.
                view.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> view.setClickable(true), 200);
                PicTextItem item = (PicTextItem) adapter.getData().get(position);
                if (item != null) {
                    // Users without room authorisation are sent to the feature introduction screen
                    // instead of any function.
                    if (RoomsData.getInstance().hasNoAuth()) {
                        Intent intent = new Intent(DoorAccessActivity.this, FuncIntroActivity.class);
                        startActivity(intent);
                        return;
                    }
                    HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
                    // Every function needs a selected room with an estate id; without one the user
                    // is only asked to pick a room.
                    if (roomInfo != null && roomInfo.getEstateID() != null) {
                        // Dispatch is by displayed title, so a title changed in initData without
                        // the matching case here falls through to default and the tap does
                        // nothing.
                        switch (item.title) {
                            case "呼叫物业机":
                                PropertyDeviceCallRequest request = new PropertyDeviceCallRequest();
                                request.setHouseHoldId(roomInfo.getHouseHolderId().longValue());
                                SmartCommunityRestClient.getClient().getSmartCommunityService().propertyDeviceCall(request).enqueue(new Callback<AppRes<PropertyDeviceCallResponse>>() {
                                    @Override
                                    public void onResponse(Call<AppRes<PropertyDeviceCallResponse>> call, Response<AppRes<PropertyDeviceCallResponse>> response) {
                                        // Under Retrofit, body() is null for a non-2xx HTTP
                                        // response, so such replies get the same toast as a
                                        // transport failure.
                                        AppRes appRes = response.body();
                                        if (appRes == null) {
                                            CustomToastUtils.showShort("网络异常，请稍后再试");
                                            return;
                                        }
                                        // Code 0 means success: the returned call data goes to the
                                        // video screen as an extra, together with type 1.
                                        if (appRes.getCode() == 0) {
                                            PropertyDeviceCallResponse res = (PropertyDeviceCallResponse) appRes.getData();

                                            Intent intent = new Intent();
                                            intent.setClass(DoorAccessActivity.this, PropertyDeviceVideoActivity.class);
                                            intent.putExtra("type", 1);
                                            intent.putExtra("data", res);
                                            startActivity(intent);
                                        } else if (!checkTokenExpire(appRes.getCode())) {
                                            CustomToastUtils.showShort("业务异常："+appRes.getMsg());
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<AppRes<PropertyDeviceCallResponse>> call, Throwable t) {
                                        CustomToastUtils.showShort("网络异常，请稍后再试");
                                    }
                                });
                                break;
                            case "门禁视频":
                                Intent intent3 = new Intent();
                                intent3.setClass(DoorAccessActivity.this, DoorGuardVideoActivity.class);
                                startActivity(intent3);
                                break;
                            case "开门记录":
                                Intent intent = new Intent();
                                intent.setClass(DoorAccessActivity.this, OpendoorRecordsActivity.class);
                                startActivity(intent);
                                break;
                            case "密码开门":
                                Intent intent1 = new Intent();
                                EstateParam estateParam = EstateParamData.getInstance().getEstateParam();
                                if (estateParam != null) {
                                    // Access is blocked only when punishment is active (status 1)
                                    // and the overdue punishment type is 4; any other combination
                                    // opens the password screen directly.
                                    if (estateParam.getPunishStatus() == 1 && estateParam.getOverduePunishType() == 4) {
                                        int overduePunishType = estateParam.getOverduePunishType();
                                        String openType = "";
                                        // Turns the punishment type into the text used as the
                                        // dialog title and inside the message; coming through the
                                        // check above the type is 4, which selects the
                                        // all-methods-disabled text.
                                        switch (overduePunishType) {
                                            case 1:
                                                openType = "人脸识别开门已停用";
                                                break;
                                            case 2:
                                                openType = "APP钥匙包开门已停用";
                                                break;
                                            case 3:
                                                openType = "门卡开门已停用";
                                                break;
                                            case 4:
                                                openType = "所有开门方式已停用";
                                                break;
                                            default:
                                                break;
                                        }
                                        // With type 4 this reads 物业费逾期导致所有开门方式已停用，缴费后自动启用.
                                        String content = "物业费逾期导致" + openType + "，缴费后自动启用";
                                        DialogCreater.alertDialog(DoorAccessActivity.this, openType, content, "去缴费", "关闭", new DialogCreater.DialogAlertCallBack() {
                                            @Override
                                            public void confirm(Dialog dialog) {
                                                // Confirm opens the property fee screen and then
                                                // closes the dialog; cancel only closes it.
                                                Intent intent = new Intent();
                                                intent.setClass(DoorAccessActivity.this, PropertyFeeActivity.class);
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void cancel(Dialog dialog) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                    } else {
                                        intent1.setClass(DoorAccessActivity.this, ShareDoorPasswordActivity.class);
                                        startActivity(intent1);
                                    }
                                } else {
                                    // With no cached parameters the fetch starts without a
                                    // listener, and the password screen opens at once instead of
                                    // waiting for the result.
                                    EstateParamData.getInstance().requestData(null);
                                    intent1.setClass(DoorAccessActivity.this, ShareDoorPasswordActivity.class);
                                    startActivity(intent1);
                                }
                                break;
                            case "授权管理":
                                Intent intent2 = new Intent();
                                // Only owners may manage authorisations; anyone else gets a toast
                                // and stays on this screen.
                                if (RoomsData.getInstance().isOwner()) {
                                    intent2.setClass(DoorAccessActivity.this, AccessManagerActivity.class);
                                    startActivity(intent2);
                                } else {
                                    CustomToastUtils.showShort("您不是业主，无法进行授权管理");
                                }
                                break;
                            case "放行条":
                                Intent intent4 = new Intent();
                                intent4.setClass(DoorAccessActivity.this, PassActivity.class);
                                startActivity(intent4);
                                break;
                            case "勿扰模式":
                                Intent intent5 = new Intent();
                                intent5.setClass(DoorAccessActivity.this, NoticeActivity.class);
                                startActivity(intent5);
                                break;
                            case "呼叫转接":
                                Intent intent7 = new Intent();
                                intent7.setClass(DoorAccessActivity.this, CallTransferActivity.class);
                                startActivity(intent7);
                                break;
                            case "联系物业":
                                Intent intent6 = new Intent();
                                intent6.setClass(DoorAccessActivity.this, ContactPropertyActivity.class);
                                startActivity(intent6);
                                break;
                            case "在线报修":
                                Intent intent8 = new Intent();
                                intent8.setClass(DoorAccessActivity.this, OnlineReportActivity.class);
                                startActivity(intent8);
                                break;

                            default:
                                break;
                        }

                    } else {
                        CustomToastUtils.showShort("请先选择房间");
                    }
                }
            }
        });
        // Three columns, matching the grid of the device video screen.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        AccessControlDivider spaceDecoration = new AccessControlDivider();
        recyclerView.addItemDecoration(spaceDecoration);
        recyclerView.setAdapter(functionAdapter);

    }

    /**
     * Builds the fixed entries in display order: six door functions, then contact and repair, then
     * the property call, nine in all.
     */
    private void initData() {
        PicTextItem item1 = new PicTextItem(R.mipmap.menjingongneng_01, "门禁视频");
        PicTextItem item2 = new PicTextItem(R.mipmap.menjingongneng_02, "密码开门");
        PicTextItem item3 = new PicTextItem(R.mipmap.menjingongneng_03, "开门记录");
        PicTextItem item4 = new PicTextItem(R.mipmap.menjingongneng_04, "授权管理");
        PicTextItem item5 = new PicTextItem(R.mipmap.menjingongneng_05, "呼叫转接");
        PicTextItem item6 = new PicTextItem(R.mipmap.menjingongneng_06, "勿扰模式");
        data.add(item1);
        data.add(item2);
        data.add(item3);
        data.add(item4);
        data.add(item5);
        data.add(item6);
        PicTextItem item11 = new PicTextItem(R.mipmap.wuyefuwu_lianxiwuye, "联系物业");
        PicTextItem item12 = new PicTextItem(R.mipmap.wuyefuwu_zaixianbaoxiu, "在线报修");
        data.add(item11);
        data.add(item12);
        PicTextItem item13 = new PicTextItem(R.mipmap.wuyefuwu_lianxiwuye, "呼叫物业机");
        data.add(item13);
        // The release-pass entry is appended as the tenth item only when releasePass is 1.
        EstateParam estateParam = EstateParamData.getInstance().getEstateParam();
        if (estateParam != null) {
            if (estateParam.getReleasePass() == 1) {
                PicTextItem item7 = new PicTextItem(R.mipmap.wuyefuwu_fanghangtiao, "放行条");
                data.add(item7);
            }
        }
        functionAdapter.notifyDataSetChanged();
        // This path runs only when no parameters were cached, so the block above added no pass
        // entry and initItems cannot add a second one; a failed fetch leaves the nine fixed
        // entries.
        if (estateParam == null) {
            EstateParamData.getInstance().requestData(new EstateParamData.OnEstateParamGetListener() {
                @Override
                public void onDataGet(EstateParam estateParam) {
                    initItems(estateParam);
                }

                @Override
                public void onFail() {
                }
            });
        }
    }

    /**
     * Called with freshly fetched parameters; it appends the pass entry at the end of the list and
     * refreshes the grid either way.
     */
    private void initItems(EstateParam estateParam) {
        if (estateParam.getReleasePass() == 1) {
            PicTextItem item7 = new PicTextItem(R.mipmap.wuyefuwu_fanghangtiao, "放行条");
            data.add(item7);
        }
        functionAdapter.notifyDataSetChanged();
    }

}
