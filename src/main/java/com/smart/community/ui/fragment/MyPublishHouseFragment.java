/*
 * Lists the current user's published house listings as a paged list with pull-to-refresh and
 * load-more. Each row can be opened for editing, listed or unlisted, or deleted. refresh sets the
 * page back to 1, loadData asks for 20 rows, and setData replaces or appends them and advances
 * mNextRequestPage. A long press stores the row in targetHouse and shows a dialog whose choice
 * calls updateHouseResourceStatus or deleteItem, and each of those refreshes the list on success.
 * initDataFlag is cleared in onDestroyView so every new view loads once, while a
 * MyPublishHouseFragemntRefreshEvent reloads at any time.
 */
package com.smart.community.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.HouseRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.HouseResource;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.HouseResourceListRes;
import com.smart.community.net.res.Res;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.activity.EditHouseResourseRentActivity;
import com.smart.community.ui.activity.EditHouseResourseSellActivity;
import com.smart.community.ui.activity.MinePublishActivity;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.event.MyPublishHouseFragemntRefreshEvent;
import com.smart.community.utils.CustomToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_general_data)
public class MyPublishHouseFragment extends XUtilsBaseFragment {

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;


    /**
     * The host must be a MinePublishActivity, or the cast in onViewCreated throws. It is used for
     * token checks and as the dialog's context.
     */
    private MinePublishActivity activity;
    private HouseAdapter adapter;
    private HouseRepository houseRepository;

    /**
     * One-based page to request next. refresh resets it to 1 and setData increments it after each
     * response with code 0.
     */
    private int mNextRequestPage = 1;
    private boolean initDataFlag = false;
    /**
     * The dialog currently open from a long press. It is cleared after any choice is handled.
     */
    private Dialog opDialog = null;

    /**
     * The listing chosen by the last long press, which the dialog's click handler reads. A
     * successful delete clears it.
     */
    volatile private HouseResource targetHouse = null;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        houseRepository = new HouseRepository();
        activity = (MinePublishActivity) getActivity();
        // Must come before initData, because refresh uses the adapter and swipe layout created
        // here.
        initView();
        // The flag is reset when the view is destroyed, so a recreated view loads its new adapter
        // again.
        if (!initDataFlag) {
            initDataFlag = true;
            initData();
        }

        // Paired with the unregister in onDestroyView, so each view holds one registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Clearing the flag makes the next onViewCreated load data into its new adapter.
        initDataFlag = false;
        super.onDestroyView();
    }

    private void initView() {
        adapter = new HouseAdapter();
        data_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        data_rv.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(mNextRequestPage);
            }
        }, data_rv);

        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

    }

    private void initData() {
        refresh();
    }

    private void loadData(int page) {
        final boolean isRefresh = (page == 1);

        CommonListReq commonListReq = new CommonListReq();
        commonListReq.limit = "20";
        commonListReq.page = page + "";

        // Passes the limit and page strings out of the request object rather than the object
        // itself.
        houseRepository.getMineHotHouseResources(commonListReq.limit, commonListReq.page, new ResponseCallback<HouseResourceListRes>() {
            @Override
            public void onSuccess(HouseResourceListRes houseResourceListRes) {
                if (houseResourceListRes.code == 0) {
                    // 显示数据
                    setData(isRefresh, houseResourceListRes.page.list);
                } else {
                    activity.checkTokenExpire(houseResourceListRes.code);
                    // On a failed load-more page the footer is switched to its failed state, so
                    // the user can retry the same page, since the counter did not move.
                    if (!isRefresh) {
                        adapter.loadMoreFail();
                    }
                }
                // Undoes the disabled load-more and the spinner from refresh, whatever code came
                // back.
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                CustomToastUtils.showShort("网络异常");
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                } else {
                    adapter.loadMoreFail();
                }
            }
        });

    }

    private void refresh() {
        mNextRequestPage = 1;
        // Keeps load-more from firing while page 1 is loading.
        adapter.setEnableLoadMore(false); //重置加载更多
        loadData(mNextRequestPage);
    }

    private void setData(boolean isRefresh, List data) {
        // Example: a refresh with 20 rows makes the page 2 and keeps load-more open. A following
        // page of 5 rows is appended, makes the page 3, and ends paging with loadMoreEnd(false).
        mNextRequestPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            adapter.setNewData(data);
        } else {
            if (size > 0) {
                adapter.addData(data);
            }
        }
        // 20 matches the limit sent in loadData. A short page, or a null list counted as 0, means
        // no further pages.
        if (size < 20) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }


    /**
     * Handles taps for editing and long presses for the action dialog, as well as binding rows.
     */
    private class HouseAdapter extends BaseQuickAdapter<HouseResource, BaseViewHolder>
            implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {

        public HouseAdapter() {
            super(R.layout.house_item, null);
            setOnItemClickListener(this);
            setOnItemLongClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, HouseResource item) {
            //1、图片
            if (!TextUtils.isEmpty(item.images)) {
                // images holds a JSON array of picture addresses, and only the first one is shown.
                // Example: ["a.jpg","b.jpg"] shows a.jpg.
                Gson gson = new Gson();
                List<String> picList = gson.fromJson(item.images, List.class);
                if (picList != null && picList.size() > 0) {
                    String firstPicSrc = picList.get(0);
                    ImageView view = helper.getView(R.id.house_pic);
                    ImagManager.loadImg(mContext, ParamsTool.addSuffixCommonHouseItem(firstPicSrc), view);
                }
            }
            //2、标题
            if (!TextUtils.isEmpty(item.title)) {
                helper.setText(R.id.house_name, item.title);
            } else if (!TextUtils.isEmpty(item.estateName)) {
                helper.setText(R.id.house_name, item.estateName);
            } else {
                helper.setText(R.id.house_name, "--");
            }

            //3、房源类型
            if (item.type != null) {
                if (item.type.intValue() == 0) {
                    helper.setText(R.id.house_type, "出售");
                } else if (item.type.intValue() == 1) {
                    helper.setText(R.id.house_type, "租赁");
                } else if (item.type.intValue() == 2) {
                    helper.setText(R.id.house_type, "新房");
                }
            } else {
                helper.setGone(R.id.house_type, false);
            }

            //4、房源描述标签
            if (!TextUtils.isEmpty(item.feature)) {
                // Shows up to three comma-separated features and drops any beyond that. Example:
                // "a,b" fills label1 and label2 and hides label3.
                String[] featureList = item.feature.split(",");
                int featureCount = featureList == null ? 0 : featureList.length;
                if (featureCount > 0) {
                    helper.setVisible(R.id.house_label1, true);
                    helper.setText(R.id.house_label1, featureList[0]);
                    if (featureCount > 1) {
                        helper.setVisible(R.id.house_label2, true);
                        helper.setText(R.id.house_label2, featureList[1]);
                        if (featureCount > 2) {
                            helper.setVisible(R.id.house_label3, true);
                            helper.setText(R.id.house_label3, featureList[2]);
                        } else {
                            helper.setVisible(R.id.house_label3, false);
                        }
                    } else {
                        helper.setVisible(R.id.house_label2, false);
                        helper.setVisible(R.id.house_label3, false);
                    }
                } else {
                    helper.setVisible(R.id.house_label1, false);
                    helper.setVisible(R.id.house_label2, false);
                    helper.setVisible(R.id.house_label3, false);
                }
            } else {
                helper.setVisible(R.id.house_label1, false);
                helper.setVisible(R.id.house_label2, false);
                helper.setVisible(R.id.house_label3, false);
            }

            //5、租赁或售价
            if (item.singlePrice != null && item.singlePrice.intValue() > 0) {
                if (item.type != null && item.type.intValue() == 1) {
                    helper.setText(R.id.house_time, item.singlePrice.intValue() / 100.0F + "元/月");
                } else {
                    helper.setText(R.id.house_time, item.singlePrice.intValue() / 100.0F + "元/m²");
                }
                helper.setVisible(R.id.house_time, true);
            } else if (item.sellPrice != null && item.sellPrice > 0) {
                float wanDan = item.sellPrice.longValue() / 1000000F;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                String decimalFormatStr = decimalFormat.format(wanDan);//format 返回的是字符串
                helper.setText(R.id.house_time, decimalFormatStr + "万");
                helper.setVisible(R.id.house_time, true);
            } else {
                helper.setVisible(R.id.house_time, false);
            }

            //6、房源描述
            String content = "";
            if (item.acreage != null && item.acreage.intValue() > 0) {
                content += item.acreage + "m² ";
            }
            if (item.bedroomCounts != null) {
                content += item.bedroomCounts + "室";
            }
            if (item.hallCounts != null) {
                content += item.hallCounts + "厅";
            }
            if (item.toiletCounts != null) {
                content += item.toiletCounts + "卫";
            }

            if (!TextUtils.isEmpty(content)) {
                helper.setText(R.id.house_address, content);
                helper.setVisible(R.id.house_address, true);
            } else {
                helper.setVisible(R.id.house_address, false);
            }

            //7、状态
            if (item.status.intValue() == 0) {//已下架
                helper.setGone(R.id.house_status_iv, true);
                helper.setGone(R.id.mask_v, true);
            } else {
                helper.setGone(R.id.house_status_iv, false);
                helper.setGone(R.id.mask_v, false);
            }
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Type 0 opens the sale editor and type 1 the rent editor, each given the listing id
            // as "key_id". Type 2 and any other value do nothing.
            HouseResource house = mData.get(position);

            Intent intent = null;
            if (house.type.intValue() == 0) { // 出售
                intent = new Intent(mContext, EditHouseResourseSellActivity.class);
                intent.putExtra("from", "MyPublishHouseFragment");
            } else if (house.type.intValue() == 1) { //出租
                intent = new Intent(mContext, EditHouseResourseRentActivity.class);
                intent.putExtra("from", "MyPublishHouseFragment");
            } else if (house.type.intValue() == 2) { //新房
                return;
            } else {
                return;
            }

            intent.putExtra("key_id", house.id);
            mContext.startActivity(intent);
        }

        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            HouseResource house = mData.get(position);
            longClickItem(house);
            // Returning true marks the long press as handled.
            return true;
        }
    }

    private void deleteItem(HouseResource house) {
        // Returns early if the repository has not been created yet, since it is only set in
        // onViewCreated.
        if (houseRepository == null) {
            return;
        }

        commonProgressDialog.show();
        houseRepository.deleteMineHouseResources(house.id.intValue(), new ResponseCallback<DataRes<String>>() {
            @Override
            public void onSuccess(DataRes<String> res) {
                // On success it clears targetHouse and reloads from page 1. On another code, the
                // server message is shown only when checkTokenExpire returns false.
                if (res.code == 0) {
                    commonProgressDialog.finish("删除成功");
                    targetHouse = null;
                    refresh();
                } else if (!activity.checkTokenExpire(res.code)) {
                    commonProgressDialog.finish(res.msg);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                commonProgressDialog.dismiss();
                CustomToastUtils.showShort("网络错误");
            }
        });

    }

    /**
     * status is the value to store, 1 to list or 0 to unlist, as chosen in longClickItem. A
     * successful change reloads the list from page 1.
     */
    private void updateHouseResourceStatus(long id, int status) {

        commonProgressDialog.show();
        houseRepository.updateHouseResourcesStatus(id, status, new ResponseCallback<Res>() {
            @Override
            public void onSuccess(Res res) {
                if (res.code == 0) {
                    commonProgressDialog.finish("操作成功");
                    refresh();
                } else if (!activity.checkTokenExpire(res.code)) {
                    commonProgressDialog.dismiss();
                    CustomToastUtils.showShort(res.msg);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                commonProgressDialog.finish("网络错误");
            }
        });

    }


    private void longClickItem(HouseResource house) {
        // Builds two entries whose positions match the switch below. Position 0 is list for status
        // 0 or unlist otherwise, and position 1 is delete.
        List<String> itemList = new ArrayList<>();

        // 上下架
        if (house.status.intValue() == 0) {
            itemList.add("上架");
        } else {
            itemList.add("下架");
        }

        // 删除
        itemList.add("删除");

        String[] dialogItemList = itemList.toArray(new String[0]);
        // Stored before the dialog opens, so the click handler acts on the row that was
        // long-pressed.
        targetHouse = house;

        opDialog = DialogCreater.listDialog(activity, dialogItemList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: // 上下架
                        // Toggles the status: 0 becomes 1, and any other value becomes 0.
                        if (targetHouse.status.intValue() == 0) {
                            updateHouseResourceStatus(targetHouse.id.intValue(), 1);
                        } else {
                            updateHouseResourceStatus(targetHouse.id.intValue(), 0);
                        }
                        break;
                    case 1: // 删除
                        CustomToastUtils.showShort("执行删除任务");
                        deleteItem(targetHouse);
                        break;
                    default:
                        break;
                }

                // Closes the dialog after any choice, including an unmatched position.
                if (opDialog != null) {
                    opDialog.dismiss();
                    opDialog = null;
                }

            }
        });

        // The dialog is only shown if DialogCreater returned one.
        if (opDialog != null) {
            opDialog.show();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(MyPublishHouseFragemntRefreshEvent event) {
        // Ignores the event's contents and always reloads from page 1.
        initData();
    }
}
