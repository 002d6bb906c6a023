/*
 * Shows a paged, pull-to-refresh list of house listings for the current estate, filtered by
 * category, distance, sort order and posting age picked from four list dialogs. Each dialog
 * listener stores its choice in a fragment field, updates its header label and calls initData,
 * which restarts the list from page 1. loadData builds the request from those fields plus the
 * search text and estate id, and a request sequence number lets only the newest response touch the
 * adapter. Tapping a row opens a detail screen chosen by the listing's type, and the host supplies
 * a search box or keyword through setFragmentData.
 */
package com.smart.community.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.HouseRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.HouseResource;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.HouseResourceListRes;
import com.smart.community.ui.activity.HouseDetailActivity;
import com.smart.community.ui.activity.HouseRentDetailActivity;
import com.smart.community.ui.activity.HouseSellDetailActivity;
import com.smart.community.ui.adapter.HouseAdapter;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.LocationUtils;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 便民服务-房屋出售与租赁列表
 */

@ContentView(R.layout.fragment_life_house)
public class LifeHouseFragment extends XUtilsBaseFragment {

    /**
     * Views bound from the fragment_life_house layout; initView and initData rely on them being
     * set before they run.
     */
    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;

    @ViewInject(R.id.cate_nearby_title)
    private TextView cateNearbyTitle;

    @ViewInject(R.id.cate_all_title)
    private TextView cateAllTitle;

    @ViewInject(R.id.cate_sorting_title)
    private TextView cateSortingTitle;

    @ViewInject(R.id.cate_filter_title)
    private TextView cateFilterTitle;

    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;

    private View rootView;

    private HouseAdapter adapter;

    /**
     * Page that load-more asks for next; refresh resets it to 1 and setData adds one after each
     * successful page.
     */
    private int mNextRequestPage = 1;
    // Only the response to the most recently issued request is applied.
    private int requestSeq = 0;

    private HouseRepository houseRepository;

    /**
     * Labels for the four chooser dialogs; index 0 in each is the "no filter" entry, and each
     * listener turns the chosen index into a request value.
     */
    private static String[] cateData = new String[]{"全部分类", "房屋出售", "房屋租赁"};
    private static String[] nearbyData = new String[]{"附近", "500米", "1000米", "2000米", "5000米", "大于5000米"};
    private static String[] sortData = new String[]{"智能排序", "价格升序", "价格降序", "发布时间升序", "发布时间降序"};
    private static String[] filterData = new String[]{"筛选", "3天内", "4天-7天", "8天-14天", "14天以上"};

    private volatile HouseResource targetHouse = null;

    private EditText parentSearchEt;

    /**
     * Category sent as "type": "" means all and is left out of the request, "0" is for sale, "1"
     * is for rent.
     */
    private String type = "";
    /**
     * Sort choice from -1 (none) to 3; loadData turns 0 to 3 into a sidx and order pair.
     */
    private int sidx = -1;
    private String subDay = "";
    /**
     * Distance choice; -1 means no distance filter, otherwise 0 to 4 for the five distance
     * entries.
     */
    private int nearType = -1;
    private String keyword = null;


    private AdapterView.OnItemClickListener nearbyListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String title = nearbyData[i];
            cateNearbyTitle.setText(title);

            // Shifting by one makes "附近" (index 0) give -1, which drops the filter, and "500米"
            // (index 1) give 0.
            nearType = i-1;

            initData();

            if (itemChooseDialog != null)
                itemChooseDialog.dismiss();
        }
    };

    private AdapterView.OnItemClickListener cateListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String title = cateData[i];
            cateAllTitle.setText(title);

            // Maps the dialog row to the type value: "房屋出售" (index 1) sends "0", "房屋租赁" (index 2)
            // sends "1".
            if (i == 0){
                type = "";
            }else if (i == 1){
                type = "0";
            }else if (i == 2){
                type = "1";
            }

            initData();

            itemChooseDialog.dismiss();
        }
    };

    private AdapterView.OnItemClickListener sortListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String title = sortData[i];
            cateSortingTitle.setText(title);

            // For example, "价格降序" at index 2 gives sidx 1, which loadData sends as single_price
            // with order desc.
            sidx = i-1;

            initData();

            if (itemChooseDialog != null) {
                itemChooseDialog.dismiss();
            }
        }
    };

    private AdapterView.OnItemClickListener filterListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String title = filterData[i];
            cateFilterTitle.setText(title);

            // The row index itself is sent, so "4天-7天" at index 2 sends subDay "2"; index 0 clears
            // the filter.
            if(i == 0){
                subDay = "";
            }else{
                subDay = String.valueOf(i);
            }

            initData();

            itemChooseDialog.dismiss();
        }
    };

    private Dialog itemChooseDialog;

    private LocationUtils locationUtils = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView needs data_rv and data_srl to be set, so it runs only after this call.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // refresh, which runs from initData below, uses both the repository and the location
        // helper, so they are created first.
        houseRepository = new HouseRepository();

        locationUtils = LocationUtils.create(getContext());

        initView();

        // initView gives every view a new, empty adapter, so each view creation loads the list
        // with the filters kept on the fragment.
        initData();

        return rootView;
    }

    private void initView() {
        adapter = new HouseAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HouseResource item = (HouseResource) adapter.getItem(position);
                // Type 0 opens the sale detail, 1 the rent detail and 2 the general detail; a null
                // or any other type opens nothing.
                if (item.type == null) {
                    return;

                }
                Intent openIntent = null;
                if (item.type == 0) {
                    //买房
                    openIntent = new Intent(getContext(), HouseSellDetailActivity.class);

                } else if (item.type == 1) {
                    //租房
                    openIntent = new Intent(getContext(), HouseRentDetailActivity.class);

                }else if(item.type == 2){
                    openIntent = new Intent(getContext(), HouseDetailActivity.class);
                }

                if(openIntent == null){
                    return;
                }
                // The detail screen gets only the listing id, under "key_id".
                openIntent.putExtra("key_id", item.id);
                getContext().startActivity(openIntent);
            }
        });
        data_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        data_rv.setAdapter(adapter);

        // Scrolling to the end fetches mNextRequestPage with the current filters.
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

    /**
     * data_srl is null until the views are bound, so calls before that do nothing. setRefreshing
     * does not invoke the refresh listener, so refresh is called directly.
     */
    private void initData() {
        if (data_srl != null) {
            data_srl.setRefreshing(true);
            refresh();
        }
    }

    @Event({R.id.cate_nearby, R.id.cate_all, R.id.cate_filter, R.id.cate_sorting})
    private void onClick(View view) {
        // Each case first dismisses any open chooser, so only one is ever shown. The new dialog is
        // kept so that the listener can close it after a pick.
        switch (view.getId()) {
            case R.id.cate_all:
                if (itemChooseDialog != null && itemChooseDialog.isShowing())
                    itemChooseDialog.dismiss();

                itemChooseDialog = DialogHelper.showListChooseDialog(getActivity(), cateData, cateListOnItemClickListener);

                break;
            case R.id.cate_nearby:
                if (itemChooseDialog != null && itemChooseDialog.isShowing())
                    itemChooseDialog.dismiss();

                itemChooseDialog = DialogHelper.showListChooseDialog(getActivity(), nearbyData, nearbyListOnItemClickListener);

                break;
            case R.id.cate_sorting:
                if (itemChooseDialog != null && itemChooseDialog.isShowing())
                    itemChooseDialog.dismiss();

                itemChooseDialog = DialogHelper.showListChooseDialog(getActivity(), sortData, sortListOnItemClickListener);

                break;
            case R.id.cate_filter:
                if (itemChooseDialog != null && itemChooseDialog.isShowing())
                    itemChooseDialog.dismiss();

                itemChooseDialog = DialogHelper.showListChooseDialog(getActivity(), filterData, filterListOnItemClickListener);

                break;
        }
    }

    private void loadData(final int page) {
        // Page 1 replaces the list, and its completion also stops the spinner and re-enables
        // load-more.
        final boolean isRefresh = (page == 1);

        String area = "";
        final HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
        // Without a selected room, no request is sent.
        if (roomInfo == null) {
            return;
        }
        area = String.valueOf(roomInfo.getEstateID());

        // When the host gave a search box, its current text replaces any keyword passed in through
        // setFragmentData.
        if(parentSearchEt != null){
            keyword = parentSearchEt.getText().toString();
        }

        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(area)) {
            params.put("estateId", area);
        }

        if(!TextUtils.isEmpty(type))
            params.put("type", type);
        // Coordinates are added only if at least one is non-zero, so a 0,0 position sends the
        // distance type without a location.
        if(nearType != -1){
            params.put("nearType", ""+nearType);
            double lng = UserData.getInstance().getLongitude();
            double lat = UserData.getInstance().getLatitude();
            if(lat != 0 || lng != 0){
                params.put("lat", String.valueOf(lat));
                params.put("lng", String.valueOf(lng));
            }

        }

        // sidx 0 to 3 gives, in order, price ascending, price descending, creation time ascending
        // and creation time descending.
        if(sidx != -1){
            if(sidx == 0) {
                params.put("sidx", "single_price");
                params.put("order", "asc");
            }else if(sidx == 1){
                params.put("sidx", "single_price");
                params.put("order", "desc");
            }else if(sidx == 2){
                params.put("sidx", "create_time");
                params.put("order", "asc");
            }else if(sidx == 3){
                params.put("sidx", "create_time");
                params.put("order", "desc");
            }
        }

        if(!TextUtils.isEmpty(subDay)){
            params.put("subDay", subDay);
        }

        // The page size of 20 must match the size < 20 end-of-list check in setData.
        params.put("limit", "20");
        params.put("page", String.valueOf(page));
        // Each request takes a new number. A callback whose number is no longer the latest returns
        // early, so a slow reply for old filters or an old page cannot overwrite a newer list.
        final int seq = ++requestSeq;
        houseRepository.getHotHouseResources(params, new ResponseCallback<HouseResourceListRes>() {
            @Override
            public void onSuccess(HouseResourceListRes res) {
                if (seq != requestSeq) {
                    return;
                }
                // Code 0 is success. Any other code goes through the token-expiry check, and a
                // failed load-more page is marked so it can be retried.
                if (res.code == 0) {
                    setData(isRefresh, res.page.list);
                } else {
                    HeliUtils.checkTokenExpire(res.code);
                    if (!isRefresh) {
                        adapter.loadMoreFail();
                    }
                }
                // Only a refresh turns the spinner off and re-enables load-more, which refresh had
                // disabled.
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                if (seq != requestSeq) {
                    return;
                }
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
        // Load-more stays off while page 1 loads, so scrolling cannot request page 2 against a
        // list that is about to be replaced.
        mNextRequestPage = 1;
        adapter.setEnableLoadMore(false);
        loadData(mNextRequestPage);

        // A location time of 0 skips relocation. A new fix only affects later requests, because
        // this request's parameters are already built.
        if (UserData.getInstance().getLocationTime() > 0) {
            //大于一分钟以上，重新定位当前的位置
            if (System.currentTimeMillis() - UserData.getInstance().getLocationTime() > 60 * 1000) {
                locationUtils.start();
            }
        }
    }

    private void setData(final boolean isRefresh, final List data) {
        // After page 1 succeeds, the next load-more requests page 2; failed pages leave the
        // counter unchanged.
        mNextRequestPage = mNextRequestPage + 1;
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            adapter.setNewData(data);
        } else {
            if (size > 0) {
                adapter.addData(data);
            }
        }
        // A page shorter than 20 ends paging. Passing isRefresh hides the end footer when the
        // first page itself is short.
        if (size < 20) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void setFragmentData(int type, Object... obj) {
        // Code 0 hands over the host's search EditText, 1 sets the keyword and reloads, and 3
        // reloads with the current filters; other codes are ignored.
        if (type == 0) {
            parentSearchEt = (EditText) obj[0];
        }else if(type == 1){
            keyword = (String) obj[0];
            initData();
        }else if(type == 3){
            initData();
        }
    }
}
