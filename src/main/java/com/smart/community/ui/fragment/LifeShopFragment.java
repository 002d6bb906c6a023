/*
 * Shows a paged, pull-to-refresh list of shops for the estate of the current room, with dialogs
 * for category, nearby radius, sort order and filter. refresh resets paging and calls loadData,
 * which builds a ShopQueryPageReq from the parent's search box and the chosen category and radius,
 * then hands each page to setShopData. Scrolling to the end asks loadData for mNextRequestPage,
 * which setShopData advances after each successful page. Each dialog stores its choice in a
 * selected* field and calls initData to reload from page 1. ShopAdapter draws each row, including
 * its distance from the user's stored position, and opens ShopActivity on tap.
 */
package com.smart.community.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.ShopRepository;
import com.smart.community.net.entity.Shop;
import com.smart.community.net.entity.ShopCategory;
import com.smart.community.net.entity.ShopFilter;
import com.smart.community.net.entity.ShopNearby;
import com.smart.community.net.entity.ShopOrder;
import com.smart.community.net.req.ShopQueryPageReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.activity.ShopActivity;
import com.smart.community.ui.dialog.CommonListDialogHelper;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.LocationUtils;
import com.smart.community.utils.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 店铺
 */
@ContentView(R.layout.fragment_life_shop)
public class LifeShopFragment extends XUtilsBaseFragment {

    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;
    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;

    /**
     * Created in initView on every view creation, so each new view gets a fresh, empty adapter.
     */
    private ShopAdapter adapter;

    @ViewInject(R.id.cate_all_title)
    private TextView cate_all_title;
    @ViewInject(R.id.cate_nearby_title)
    private TextView cate_nearby_title;
    @ViewInject(R.id.cate_sorting_title)
    private TextView cate_sorting_title;
    @ViewInject(R.id.cate_filter_title)
    private TextView cate_filter_title;

    private ShopRepository shopRepository = null;
    /**
     * One-based number of the page the next loadData call should fetch; refresh sets it to 1 and
     * setShopData increments it after every successful response, including short or empty pages.
     */
    private int mNextRequestPage = 1;

    /**
     * Guards loadShopCategory so the category list is fetched at most once per fragment instance.
     */
    private boolean initDataFlag = false;

    /**
     * Set by setFragmentData type 1 and overwritten by loadData whenever the parent search box has
     * non-blank text.
     */
    private String keyword = null;

    private LocationUtils locationUtils = null;

    /**
     * The parent screen's search box, handed in through setFragmentData type 0; loadData reads its
     * text on every request, so typing changes the next page fetched.
     */
    private EditText parentSearchEt;

    /**
     * These hold the current dialog choices; null means the user has not picked anything yet and
     * loadData adds no matching condition.
     */
    private ShopCategory selectedShopCategory = null;
    private ShopNearby selectedShopNearby = null;
    private ShopOrder selectedShopOrder = null;
    private ShopFilter selectedShopFilter = null;

    /**
     * Built lazily: the category dialog only after a successful category fetch, the other three on
     * their first tap in onClickEvent.
     */
    private CommonListDialogHelper<ShopCategory> shopCategoryCLDH;
    private CommonListDialogHelper<ShopNearby> nearbyCLDH;
    private CommonListDialogHelper<ShopOrder> orderCLDH;
    private CommonListDialogHelper<ShopFilter> filterCLDH;

    /**
     * Order matters: the repository and adapter must exist before initData, because refresh uses
     * the adapter and loadData uses the repository.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shopRepository = new ShopRepository();
        locationUtils = LocationUtils.create(this.getContext());
        initView();
        // The flag lives on the fragment instance, so a recreated view (e.g. returning from the
        // back stack) reloads the list but the categories are not fetched again.
        initData();
        if (!initDataFlag) {
            initDataFlag = true;
            loadShopCategory();
        }
    }

    /**
     * Wires paging: the load-more listener fetches mNextRequestPage, and a pull gesture runs
     * refresh from page 1.
     */
    private void initView() {
        adapter = new ShopAdapter();
        data_rv.setLayoutManager(new LinearLayoutManager(this.getActivity()));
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

    /**
     * Shows the refresh spinner before reloading so the list looks busy during the first-page
     * request; does nothing if the layout is not bound.
     */
    private void initData() {
        if (data_srl != null) {
            data_srl.setRefreshing(true);
            refresh();
        }
    }

    /**
     * Adds one page to the list. Example: a refresh that returns 12 shops replaces the data, calls
     * loadMoreEnd(true) so no "no more" footer is shown, and moves mNextRequestPage from 1 to 2. A
     * later page of 20 appends and calls loadMoreComplete so scrolling can request the next one.
     */
    private void setShopData(boolean isRefresh, List<Shop> list) {
        ++mNextRequestPage;
        final int size = list == null ? 0 : list.size();
        if (isRefresh) {
            adapter.setNewData(list);
        } else {
            if (size > 0) {
                adapter.addData(list);
            }
        }
        // 20 is the page size sent in loadData's req.limit; a shorter page is treated as the last
        // one, so the two numbers must change together.
        if (size < 20) {
            //第一页如果不够一页就不显示没有更多数据布局
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }

    }


    /**
     * Fetches categories once and builds the category dialog only when code is 0; on failure the
     * dialog stays null and tapping the category header does nothing.
     */
    private void loadShopCategory() {
        shopRepository.getShopCategory(new ResponseCallback<DataRes<List<ShopCategory>>>() {
            @Override
            public void onSuccess(DataRes<List<ShopCategory>> data) {
                if (data.code == 0) {
                    List<ShopCategory> list = new ArrayList<>();
                    // A synthetic "全部" entry with id 0 is prepended; loadData skips the category
                    // condition for id 0, so choosing it clears the filter.
                    ShopCategory shopCategory = new ShopCategory();
                    shopCategory.setId(0L);
                    shopCategory.setShopCategoryName("全部");
                    list.add(shopCategory);

                    if (data.data != null) list.addAll(data.data);

                    shopCategoryCLDH = new CommonListDialogHelper<ShopCategory>(LifeShopFragment.this.getActivity(), list, new CommonListDialogHelper.ListDialogAdapter<ShopCategory>() {
                        @Override
                        public String getName(ShopCategory category) {
                            return category.getShopCategoryName();
                        }

                        @Override
                        public void onItemClick(ShopCategory category) {
                            selectedShopCategory = category;
                            cate_all_title.setText(selectedShopCategory.getShopCategoryName());
                            shopCategoryCLDH.close();
                            initData();
                        }
                    });
                } else {
                    // When checkTokenExpire returns true for this code, the server message is not
                    // shown.
                    if (!HeliUtils.checkTokenExpire(data.code)) CustomToastUtils.showLong(data.msg);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                CustomToastUtils.showShort("网络错误");
            }
        });
    }

    /**
     * Requests one page of shops for the current room's estate. currentPage 1 means a refresh: the
     * result replaces the list, and afterwards the spinner stops and load-more is turned back on.
     */
    private void loadData(final int currentPage) {


        final HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
        // With no room selected nothing is requested; on page 1 the spinner is still stopped and
        // load-more re-enabled so the screen does not stay busy.
        if (roomInfo == null) {
            if (currentPage == 1) {
                adapter.setEnableLoadMore(true);
                data_srl.setRefreshing(false);
            }
            return;
        }
        long estateId = roomInfo.getEstateID();


        ShopQueryPageReq req = new ShopQueryPageReq();
        req.limit = 20 + "";
        req.page = currentPage + "";

        if (parentSearchEt != null && !StringUtils.isTrimEmpty(parentSearchEt.getText().toString())) {
            keyword = parentSearchEt.getText().toString();
            req.setQueryName(keyword);
        }

        if (selectedShopCategory != null) {
            // A null or zero id (the "全部" entry) sends no category condition.
            if ((selectedShopCategory.getId() != null) && (selectedShopCategory.getId() != 0)) {
                req.setShopCategoryId(selectedShopCategory.getId());
            }
        }

        if (selectedShopNearby != null) {
            // Integer.MAX_VALUE is the "大于5000米" choice and sends no radius. A radius is also sent
            // only when both stored coordinates are non-zero, because latitude and longitude go
            // with it.
            if ((selectedShopNearby.getRadius() != null) && (selectedShopNearby.getRadius() != Integer.MAX_VALUE)) {
                if ((UserData.getInstance().getLatitude() != 0) && (UserData.getInstance().getLongitude() != 0)) {
                    req.setRadius(selectedShopNearby.getRadius());
                    req.setLatitude(UserData.getInstance().getLatitude() + "");
                    req.setLongitude(UserData.getInstance().getLongitude() + "");
                }
            }
        }


        final boolean isRefresh = currentPage == 1;

        shopRepository.getShopListByEstate(estateId, req, new ResponseCallback<PageDataRes<Shop>>() {
            @Override
            public void onSuccess(PageDataRes<Shop> data) {
                if (data.code == 0) {
                    // setShopData also advances mNextRequestPage, so the next load-more asks for
                    // the following page.
                    setShopData(isRefresh, data.data.getList());
                } else {
                    HeliUtils.checkTokenExpire(data.code);
                    // On a non-zero code a refresh keeps the old list, with no toast; a load-more
                    // is marked failed so the user can retry it.
                    if (!isRefresh) adapter.loadMoreFail();
                }
                // This runs after success or error alike, so a first-page request always ends the
                // spinner.
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                CustomToastUtils.showShort("网络错误");
                if (!isRefresh) adapter.loadMoreFail();
                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Load-more is disabled while page 1 loads so a scroll cannot request page 2 at the same time.
     */
    private void refresh() {
        mNextRequestPage = 1;
        adapter.setEnableLoadMore(false);
        loadData(mNextRequestPage);

        // 刷新定位信息
        if ((UserData.getInstance().getLocationTime() > 0) && ((System.currentTimeMillis() - UserData.getInstance().getLocationTime()) > (60 * 1000))) {
            locationUtils.start();
        }
    }

    /**
     * Rows come from the shop_item layout; the list starts empty (null data) and is filled through
     * setNewData and addData.
     */
    private class ShopAdapter extends BaseQuickAdapter<Shop, BaseViewHolder>
            implements BaseQuickAdapter.OnItemClickListener {

        public ShopAdapter() {
            super(R.layout.shop_item, null);

            setOnItemClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, Shop shop) {
            // Without a cover URL the image is not loaded, so a recycled row can still show the
            // previous shop's image.
            if (shop.getShopMainCover() != null) {
                ImageView imageViewv = helper.getView(R.id.store_iv);
                ImagManager.loadImg(mContext, ParamsTool.addSuffixCommonHouseItem(shop.getShopMainCover()), imageViewv);
            }

            helper.setText(R.id.store_name_tv, shop.getShopName());
            helper.setText(R.id.store_time_tv, "营业时间 " + shop.getShopOpeningStart() + "-" + shop.getShopOpeningEnd());
            helper.setText(R.id.store_address_tv, shop.getShopAddress());

            // Rows are recycled, so the feature and flag containers are cleared before tags are
            // added for this shop.
            LinearLayout featuresLl = helper.getView(R.id.store_attr_ll);
            featuresLl.removeAllViews();
            if (shop.getFeatures() != null) {
                for (int i = 0; i < shop.getFeatures().length; i++) {
                    TextView tv = new TextView(mContext);
                    tv.setText(shop.getFeatures()[i]);
                    tv.setTextColor(getResources().getColor(R.color.lifeStoreAttr));
                    tv.setBackgroundResource(R.drawable.life_store_attr);
                    tv.setTextSize(14);
                    tv.setPadding(5, 0, 5, 0);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(0, 0, 10, 0);
                    featuresLl.addView(tv, llp);
                }
            }

            // The discount badge shows only for a value strictly between 0 and 1. Example: 0.85 is
            // shown, while 1, 0 or null hide it.
            if (shop.getCardDiscount() != null && shop.getCardDiscount().compareTo(BigDecimal.ONE) < 0 && shop.getCardDiscount().compareTo(BigDecimal.ZERO) > 0) {
                helper.setText(R.id.discount_tv, StringUtil.betterDiscountStr(shop.getCardDiscount()));
                helper.setVisible(R.id.discount_tv, true);
            } else {
                helper.setVisible(R.id.discount_tv, false);
            }

            LinearLayout hotTagsLl = helper.getView(R.id.shop_flag_ll);
            hotTagsLl.removeAllViews();
            if (shop.getShopFlagList() != null && shop.getShopFlagList().length > 0) {
                for (int i = 0; i < shop.getShopFlagList().length; i++) {
                    // Flags for which parseShopFlag returns null get no badge, so the number of
                    // badges can be smaller than the array.
                    String flagStr = StringUtil.parseShopFlag(shop.getShopFlagList()[i]);
                    if (flagStr != null) {
                        TextView tv = new TextView(mContext);
                        tv.setWidth(SizeUtils.dp2px(15));
                        tv.setHeight(SizeUtils.dp2px(15));
                        tv.setText(flagStr);
                        tv.setTextColor(getResources().getColor(R.color.colorWhite));
                        tv.setBackgroundResource(R.drawable.life_store_hot);
                        tv.setTextSize(13);
                        tv.setPadding(0, 0, 0, 0);
                        tv.setGravity(Gravity.CENTER);
                        tv.setIncludeFontPadding(false);
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        llp.setMargins(5, 0, 0, 0);
                        hotTagsLl.addView(tv, llp);
                    }
                }
            }

            //距离
            helper.setText(R.id.store_distance_tv, "");
            // A user coordinate of 0 counts as "no location"; the shop's coordinates are strings
            // and are parsed only when both are non-empty.
            if ((UserData.getInstance().getLatitude() != 0) && (UserData.getInstance().getLongitude() != 0)) {
                if (!TextUtils.isEmpty(shop.getLatitude()) && !TextUtils.isEmpty(shop.getLongitude())) {
                    LatLng p1 = new LatLng(UserData.getInstance().getLatitude(), UserData.getInstance().getLongitude());
                    LatLng p2 = new LatLng(Double.parseDouble(shop.getLatitude()), Double.parseDouble(shop.getLongitude()));
                    double distance = DistanceUtil.getDistance(p1, p2);
                    // Below 1000 m the fraction is truncated: 999.7 m shows as "999m".
                    int intDistance = (int) distance;
                    if (intDistance < 1000) {
                        helper.setText(R.id.store_distance_tv, "距你" + intDistance + "m");
                    } else {
                        // From 1000 m on, kilometres are rounded up to one decimal: 1234.0 m gives
                        // 1.234, then 1.3, shown as "1.3km".
                        double dsDistance = new BigDecimal(distance / 1000.0).setScale(1, BigDecimal.ROUND_UP).doubleValue();
                        helper.setText(R.id.store_distance_tv, "距你" + dsDistance + "km");
                    }
                }
            }

        }

        /**
         * Passes the tapped shop under the extra key "data" to ShopActivity.
         */
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            Shop shop = (Shop) baseQuickAdapter.getData().get(i);

            Intent intent = new Intent(mContext, ShopActivity.class);
            intent.putExtra("data", shop);
            startActivity(intent);
        }

    }


    /**
     * Building this dialog also makes the 3000 m "附近" entry the current choice, so after the first
     * tap on the nearby header the next load uses a 3000 m radius even if nothing is picked.
     */
    private void initShopNearbyDialog() {
        List<ShopNearby> list = new ArrayList<>();


        ShopNearby nearby0 = new ShopNearby(3000, "附近");
        list.add(nearby0);
        selectedShopNearby = nearby0;

        ShopNearby nearby1 = new ShopNearby(500, "500米");
        list.add(nearby1);

        ShopNearby nearby2 = new ShopNearby(1000, "1000米");
        list.add(nearby2);

        ShopNearby nearby3 = new ShopNearby(2000, "2000米");
        list.add(nearby3);

        ShopNearby nearby4 = new ShopNearby(5000, "5000米");
        list.add(nearby4);

        ShopNearby nearby5 = new ShopNearby(Integer.MAX_VALUE, "大于5000米");
        list.add(nearby5);

        nearbyCLDH = new CommonListDialogHelper<ShopNearby>(this.getActivity(), list, new CommonListDialogHelper.ListDialogAdapter<ShopNearby>() {
            @Override
            public String getName(ShopNearby nearby) {
                return nearby.getName();
            }

            @Override
            public void onItemClick(ShopNearby nearby) {
                selectedShopNearby = nearby;
                cate_nearby_title.setText(selectedShopNearby.getName());
                nearbyCLDH.close();
                initData();
            }
        });
    }

    /**
     * Sort choices are stored in selectedShopOrder and trigger a reload; loadData does not read
     * this field when it builds the request.
     */
    private void initShopOrderDialog() {
        List<ShopOrder> list = new ArrayList<>();

        ShopOrder o0 = new ShopOrder(0, "智能排序");
        list.add(o0);

        ShopOrder o1 = new ShopOrder(1, "价位");
        list.add(o1);

        ShopOrder o2 = new ShopOrder(2, "评分");
        list.add(o2);

        ShopOrder o3 = new ShopOrder(3, "订单量");
        list.add(o3);

        ShopOrder o4 = new ShopOrder(4, "浏览量");
        list.add(o4);

        ShopOrder o5 = new ShopOrder(5, "距离");
        list.add(o5);

        orderCLDH = new CommonListDialogHelper<ShopOrder>(this.getActivity(), list, new CommonListDialogHelper.ListDialogAdapter<ShopOrder>() {
            @Override
            public String getName(ShopOrder order) {
                return order.getName();
            }

            @Override
            public void onItemClick(ShopOrder order) {
                selectedShopOrder = order;
                cate_sorting_title.setText(selectedShopOrder.getName());
                orderCLDH.close();
                initData();
            }
        });
    }

    /**
     * Filter choices are stored in selectedShopFilter and trigger a reload; loadData does not read
     * this field when it builds the request.
     */
    private void initShopFilterDialog() {
        List<ShopFilter> list = new ArrayList<>();

        ShopFilter shopFilter0 = new ShopFilter(0, "筛选");
        list.add(shopFilter0);

        ShopFilter shopFilter1 = new ShopFilter(1, "24小时营业");
        list.add(shopFilter1);

        ShopFilter shopFilter2 = new ShopFilter(2, "距离");
        list.add(shopFilter2);

        ShopFilter shopFilter3 = new ShopFilter(3, "评分");
        list.add(shopFilter3);

        ShopFilter shopFilter4 = new ShopFilter(4, "价位");
        list.add(shopFilter4);

        filterCLDH = new CommonListDialogHelper<ShopFilter>(this.getActivity(), list, new CommonListDialogHelper.ListDialogAdapter<ShopFilter>() {
            @Override
            public String getName(ShopFilter filter) {
                return filter.getName();
            }

            @Override
            public void onItemClick(ShopFilter filter) {
                selectedShopFilter = filter;
                cate_filter_title.setText(selectedShopFilter.getName());
                filterCLDH.close();
                initData();
            }
        });
    }


    @Event({R.id.cate_all, R.id.cate_nearby, R.id.cate_sorting, R.id.cate_filter})
    private void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.cate_all: {

                // Null until loadShopCategory succeeds, so an early or failed fetch makes this tap
                // do nothing.
                if (shopCategoryCLDH != null) shopCategoryCLDH.show();
                break;
            }
            case R.id.cate_nearby: {
                // The dialog is created on first use and reused afterwards, so earlier choices
                // stay highlighted in the same helper.
                if (nearbyCLDH == null) initShopNearbyDialog();
                nearbyCLDH.show();
                break;
            }
            case R.id.cate_sorting: {
                if (orderCLDH == null) initShopOrderDialog();
                orderCLDH.show();
                break;
            }

            case R.id.cate_filter: {
                if (filterCLDH == null) initShopFilterDialog();
                filterCLDH.show();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Messages from the parent: type 0 hands over the search box, type 1 stores a keyword and
     * reloads, type 3 only reloads; other types are ignored. Type 0 must come before searches are
     * expected to filter, since loadData reads the box itself.
     */
    @Override
    public void setFragmentData(int type, Object... args) {
        switch (type) {
            case 0: {
                parentSearchEt = (EditText) (args[0]);
                break;
            }
            case 1: {
                this.keyword = (String) args[0];
                initData();
                break;
            }
            case 3: {
                initData();
                break;
            }
        }
    }
}
