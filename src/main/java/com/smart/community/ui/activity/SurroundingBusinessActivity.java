/*
 * Lists the shops of the current room's estate page by page in a pull-to-refresh list, narrowed by
 * search text, a shop category and a nearby radius picked from pop-up lists. A pull or any pick
 * runs refresh, which resets paging to page 1, pauses load-more until the reply arrives and
 * restarts location when the last fix is stale; reaching the list end fetches mNextRequestPage.
 * loadShopData builds each request from the search box and selected fields, then hands the reply
 * to setShopData, which advances the page counter and decides whether paging ends. Rows show a
 * distance from the stored user position and are redrawn on each location update.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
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
 * [周边商圈]
 *
 */
@ContentView(R.layout.activity_surround_business)
public class SurroundingBusinessActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;
    @ViewInject(R.id.cate_all_title)
    private TextView cate_all_title;
    @ViewInject(R.id.cate_nearby_title)
    private TextView cate_nearby_title;
    @ViewInject(R.id.cate_sorting_title)
    private TextView cate_sorting_title;
    @ViewInject(R.id.cate_filter_title)
    private TextView cate_filter_title;
    @ViewInject(R.id.search_content)
    private EditText search_content;


    /**
     * Pop-up pickers for category, radius, sort order and filter; the category one stays null
     * until the category request succeeds.
     */
    private CommonListDialogHelper<ShopCategory> shopCategoryCLDH;
    private CommonListDialogHelper<ShopNearby> nearbyCLDH;
    private CommonListDialogHelper<ShopOrder> orderCLDH;
    private CommonListDialogHelper<ShopFilter> filterCLDH;
    private ShopAdapter shopAdapter;
    private LocationUtils locationUtils = null;

    /**
     * Page to fetch on the next load-more; set back to 1 by refresh and by search, and advanced by
     * setShopData after each successful page.
     */
    private int mNextRequestPage = 1;

    private ShopRepository shopRepository = null;
    /**
     * Current picks from the four pickers; null means nothing picked, except selectedShopNearby,
     * which initShopNearbyDialog presets to the 3000 m entry before the first query.
     */
    private ShopCategory selectedShopCategory = null;
    private ShopNearby selectedShopNearby = null;
    private ShopOrder selectedShopOrder = null;
    private ShopFilter selectedShopFilter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopRepository = new ShopRepository();
        setTitle("周边商圈");
        locationUtils = LocationUtils.create(this, locationListener);
        // initView must run before initData because refresh uses shopAdapter, and the nearby
        // picker must be set up first so the first query already carries its default radius.
        initView();
        initShopOrderDialog();
        initShopNearbyDialog();
        initShopFilterDialog();
        // The category request and the first page request run side by side; the category picker
        // exists only once its reply arrives.
        loadShopCategory();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates that refresh may have started.
        locationUtils.stop();
    }

    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Rebinds all rows so convert recomputes each distance from the coordinates UserData
            // now holds; the fix passed in is not read here.
            shopAdapter.notifyDataSetChanged();
        }
    };

    private void initView() {

        shopAdapter = new ShopAdapter();
        data_rv.setLayoutManager(new LinearLayoutManager(this));
        data_rv.setAdapter(shopAdapter);
        shopAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests whatever page setShopData last advanced mNextRequestPage to.
                loadShopData(mNextRequestPage);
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
                super.getItemOffsets(outRect, view, parent, state);
                // A 2-pixel gap below every row serves as the divider.
                outRect.set(0, 0, 0, 2);
            }
        });
        //设置刷新控件
        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        search_content.setOnEditorActionListener(onEditorActionListener);
    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action starts a query; returning true consumes it, while
            // other actions return false and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(search_content);
                // A new search starts again at page 1, so its reply replaces the list instead of
                // being appended.
                mNextRequestPage = 1;
                loadShopData(mNextRequestPage);
                return true;
            }
            return false;
        }
    };

    private void initData() {
        refresh();
    }

    // 设置商户数据
    private void setShopData(boolean isRefresh, List data) {
        // Advanced after every successful page, even an empty one; a refresh takes it from 1 to 2,
        // so the next load-more asks for page 2.
        mNextRequestPage = mNextRequestPage + 1;
        // A null list counts as zero rows, so it simply ends paging.
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            // A refresh replaces the rows even when the new page is empty, clearing results from
            // an earlier query.
            shopAdapter.setNewData(data);
        } else {
            if (size > 0) {
                shopAdapter.addData(data);
            }
        }

        // 20 matches the limit sent in loadShopData, so a shorter page means no more data.
        // Example: page 1 brings 20 rows, so loading completes and page 2 may follow; page 2
        // brings 7, so the list ends. isRefresh is passed on so a short first page is ended
        // differently from a short later page.
        if (size < 20) {
            shopAdapter.loadMoreEnd(isRefresh);
        } else {
            shopAdapter.loadMoreComplete();
        }
    }

    private void loadShopData(int page) {

        HouseHolderInfo houseHolderInfo = RoomsData.getInstance().getRoomInfo();
        // Without a room there is no estate to query, so no request is sent.
        if (houseHolderInfo == null) {
            return;
        }
        // The estate ID is narrowed to int first and then widened to long.
        long estateId = houseHolderInfo.getEstateID().intValue();
        ShopQueryPageReq shopQueryPageReq = new ShopQueryPageReq();
        // This page size must stay in step with the size < 20 check in setShopData.
        shopQueryPageReq.limit = "20";
        shopQueryPageReq.page = "" + page;

        String name = search_content.getText().toString();
        // Blank or whitespace-only text is not sent, so no name filter applies.
        if (!StringUtils.isTrimEmpty(name)) {
            shopQueryPageReq.setQueryName(name);
        }

        // Id 0 is the 全部 entry that loadShopCategory puts first, so picking it sends no category.
        if (selectedShopCategory != null && selectedShopCategory.getId() != null && selectedShopCategory.getId() != 0L) {
            shopQueryPageReq.setShopCategoryId(selectedShopCategory.getId());
        }

        // A radius goes out only with a real radius and a known position: Integer.MAX_VALUE marks
        // the 大于5000米 entry, and a latitude or longitude of 0 counts as no fix; in either case
        // neither radius nor coordinates are sent.
        if (selectedShopNearby != null && selectedShopNearby.getRadius() != null && selectedShopNearby.getRadius() != Integer.MAX_VALUE && UserData.getInstance().getLatitude() != 0 && UserData.getInstance().getLongitude() != 0) {
            shopQueryPageReq.setRadius(selectedShopNearby.getRadius());
            shopQueryPageReq.setLatitude(UserData.getInstance().getLatitude() + "");
            shopQueryPageReq.setLongitude(UserData.getInstance().getLongitude() + "");
        }

        // Page 1 means the reply replaces the list; any other page is appended.
        final boolean isRefresh = page == 1 ? true : false;
        shopRepository.getShopListByEstate(estateId, shopQueryPageReq, new ResponseCallback<PageDataRes<Shop>>() {
            @Override
            public void onSuccess(PageDataRes<Shop> res) {
                if (res.code == 0) {
                    setShopData(isRefresh, res.data.getList());
                    CustomToastUtils.showShort("查询成功");
                } else {
                    // On an error code the current rows stay; only a load-more is marked as
                    // failed.
                    checkTokenExpire(res.code);
                    if (!isRefresh) {
                        shopAdapter.loadMoreFail();
                    }
                }

                // For page 1, refresh had turned load-more off and the spinner may be showing, so
                // both are restored whatever the result code.
                if (isRefresh) {
                    shopAdapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }
            }

            @Override
            public void onFail(CommonRes res) {

                CustomToastUtils.showShort("网络错误");

                // A failure leaves mNextRequestPage unchanged, so the next load-more asks for the
                // same page again.
                if (isRefresh) {
                    shopAdapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                } else {
                    shopAdapter.loadMoreFail();
                }
            }
        });
    }

    private void refresh() {
        mNextRequestPage = 1;
        // Load-more stays off until page 1 returns, so scrolling to the end cannot request another
        // page while the list is being replaced.
        shopAdapter.setEnableLoadMore(false);
        loadShopData(mNextRequestPage);
        // Together the two branches restart location unless a fix exists from the last 60000 ms;
        // e.g. a fix 90 s old restarts it, one 30 s old does not.
        if (UserData.getInstance().getLocationTime() > 0 && (System.currentTimeMillis() - UserData.getInstance().getLocationTime()) > 60000) {
            locationUtils.start();
        } else if (UserData.getInstance().getLocationTime() <= 0) {
            locationUtils.start();
        }
    }

    /**
     * 点击事件聚合
     */
    @Event({R.id.cate_all, R.id.cate_nearby, R.id.cate_sorting, R.id.cate_filter, R.id.search_icon})
    private void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.cate_all:
                // The category picker is built only after its list arrives from the server, so
                // taps before then do nothing.
                if (shopCategoryCLDH != null) {
                    shopCategoryCLDH.show();
                }
                break;
            case R.id.cate_nearby:
                if (nearbyCLDH != null) {
                    nearbyCLDH.show();
                }
                break;
            case R.id.cate_sorting:
                if (orderCLDH != null) {
                    orderCLDH.show();
                }
                break;
            case R.id.cate_filter:
                if (filterCLDH != null) {
                    filterCLDH.show();
                }
                break;
            case R.id.search_icon:
                // The search icon does the same as the keyboard's search action.
                mNextRequestPage = 1;
                loadShopData(mNextRequestPage);
                break;
        }
    }


    /**
     * Binds Shop items to shop_item rows and is its own click listener, opening ShopActivity for
     * the tapped shop.
     */
    private class ShopAdapter extends BaseQuickAdapter<Shop, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

        public ShopAdapter() {
            // Starts empty; the first loaded page arrives through setNewData.
            super(R.layout.shop_item, null);
            this.setOnItemClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, Shop item) {

            if (item.getShopMainCover() != null) {
                ImageView imageView = helper.getView(R.id.store_iv);
                ImagManager.loadImg(mContext, ParamsTool.addSuffixCommonHouseItem(item.getShopMainCover()), imageView);
            }
            helper.setText(R.id.store_name_tv, item.getShopName());
            helper.setText(R.id.store_time_tv, "营业时间 " + item.getShopOpeningStart() + "-" + item.getShopOpeningEnd());
            helper.setText(R.id.store_address_tv, item.getShopAddress());
            LinearLayout store_attr_ll = helper.getView(R.id.store_attr_ll);
            // Rows are recycled, so the previous shop's feature chips are removed first, otherwise
            // they would pile up.
            store_attr_ll.removeAllViews();
            if (item.getFeatures() != null) {
                for (int i = 0; i < item.getFeatures().length; i++) {

                    // Each feature string becomes its own chip with a 10 px gap on its right.
                    TextView shopFeatureView = new TextView(mContext);

                    shopFeatureView.setText(item.getFeatures()[i]);
                    shopFeatureView.setTextColor(getResources().getColor(R.color.lifeStoreAttr));
                    shopFeatureView.setBackgroundResource(R.drawable.life_store_attr);
                    shopFeatureView.setTextSize(14);
                    shopFeatureView.setPadding(5, 0, 5, 0);

                    LinearLayout.LayoutParams paramOne = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramOne.setMargins(0, 0, 10, 0);
                    store_attr_ll.addView(shopFeatureView, paramOne);
                }
            }

            LinearLayout shop_flag_ll = helper.getView(R.id.shop_flag_ll);
            shop_flag_ll.removeAllViews();
            if (item.getShopFlagList() != null && item.getShopFlagList().length > 0) {
                for (int i = 0; i < item.getShopFlagList().length; i++) {
                    // Flags that parseShopFlag maps to null get no badge; the rest become 15 dp
                    // square badges with a 5 px gap on the left.
                    String flag = StringUtil.parseShopFlag(item.getShopFlagList()[i]);
                    if (flag != null) {
                        TextView shopFlagView = new TextView(mContext);

                        shopFlagView.setWidth(SizeUtils.dp2px(15));
                        shopFlagView.setHeight(SizeUtils.dp2px(15));
                        shopFlagView.setText(flag);
                        shopFlagView.setTextColor(getResources().getColor(R.color.colorWhite));
                        shopFlagView.setBackgroundResource(R.drawable.life_store_hot);
                        shopFlagView.setTextSize(13);
                        shopFlagView.setPadding(0, 0, 0, 0);
                        shopFlagView.setGravity(Gravity.CENTER);
                        shopFlagView.setIncludeFontPadding(false);

                        LinearLayout.LayoutParams paramOne = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        paramOne.setMargins(5, 0, 0, 0);
                        shop_flag_ll.addView(shopFlagView, paramOne);
                    }
                }
            }

            // Cleared first so a recycled row shows no old distance when either position is
            // missing.
            helper.setText(R.id.store_distance_tv, "");

            // Needs the user's position, where 0 means unknown, and the shop's coordinates as
            // non-empty strings.
            if (UserData.getInstance().getLatitude() != 0 && UserData.getInstance().getLongitude() != 0 && !TextUtils.isEmpty(item.getLatitude()) && !TextUtils.isEmpty(item.getLongitude())) {
                LatLng sourceLatLng = new LatLng((UserData.getInstance().getLatitude()), UserData.getInstance().getLongitude());
                double lat = Double.parseDouble(item.getLatitude());
                double lon = Double.parseDouble(item.getLongitude());

                LatLng destinationLatLng = new LatLng(lat, lon);
                double distance = DistanceUtil.getDistance(sourceLatLng, destinationLatLng);
                int distance1 = (int) distance;
                // Under 1 km the metres are truncated, e.g. 734.9 shows as 734m.
                if (distance1 < 1000) {
                    helper.setText(R.id.store_distance_tv, "距你" + distance1 + "m");
                } else {
                    // From 1 km up it shows kilometres rounded up to one decimal: 1234.5 m gives
                    // 1.2345, which becomes 1.3km.
                    BigDecimal b = new BigDecimal(distance / 1000).setScale(1, BigDecimal.ROUND_UP);
                    double result = b.doubleValue();

                    helper.setText(R.id.store_distance_tv, "距你" + result + "km");
                }
            }
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The tapped Shop is passed whole under the key data for ShopActivity to read.
            Shop shop = (Shop) adapter.getData().get(position);
            Intent intent = new Intent(mContext, ShopActivity.class);
            intent.putExtra("data", shop);
            startActivity(intent);
        }
    }

    private void loadShopCategory() {
        shopRepository.getShopCategory(new ResponseCallback<DataRes<List<ShopCategory>>>() {
            @Override
            public void onSuccess(DataRes<List<ShopCategory>> res) {
                if (res.code == 0) {

                    List<ShopCategory> shopCategories = new ArrayList<>();
                    // A 全部 entry with id 0 goes first; loadShopData treats id 0 as no category
                    // filter.
                    ShopCategory temp = new ShopCategory();
                    temp.setId(0L);
                    temp.setShopCategoryName("全部");
                    shopCategories.add(temp);
                    if (res.data != null) {
                        shopCategories.addAll(res.data);
                    }
                    // The picker is built only here, on success; a pick stores the category, shows
                    // its name in the tab and reloads from page 1.
                    shopCategoryCLDH = new CommonListDialogHelper<>(SurroundingBusinessActivity.this, shopCategories, new CommonListDialogHelper.ListDialogAdapter() {
                        @Override
                        public String getName(Object t) {
                            return ((ShopCategory) t).getShopCategoryName();
                        }

                        @Override
                        public void onItemClick(Object object) {
                            selectedShopCategory = ((ShopCategory) object);
                            cate_all_title.setText(selectedShopCategory.getShopCategoryName());
                            shopCategoryCLDH.close();
                            initData();
                        }
                    });
                } else {
                    // Expired tokens are handled by HeliUtils; any other error shows the server's
                    // message.
                    if (!HeliUtils.checkTokenExpire(res.code)) {
                        CustomToastUtils.showLong(res.msg);
                    }
                }
            }

            @Override
            public void onFail(CommonRes res) {

                CustomToastUtils.showShort("网络错误");
            }
        });
    }

    private void initShopNearbyDialog() {
        List<ShopNearby> shopNearbys = new ArrayList<>();

        // 附近 with a 3000 m radius is listed first and preselected, so the first query filters by
        // 3000 m whenever a position is known.
        ShopNearby shopNearby = new ShopNearby(3000, "附近");

        shopNearbys.add(shopNearby);
        selectedShopNearby = shopNearby;
        shopNearbys.add(new ShopNearby(500, "500米"));
        shopNearbys.add(new ShopNearby(1000, "1000米"));
        shopNearbys.add(new ShopNearby(2000, "2000米"));
        shopNearbys.add(new ShopNearby(5000, "5000米"));
        // Integer.MAX_VALUE is the marker loadShopData checks for, sending no radius at all.
        shopNearbys.add(new ShopNearby(Integer.MAX_VALUE, "大于5000米"));

        nearbyCLDH = new CommonListDialogHelper<>(SurroundingBusinessActivity.this, shopNearbys, new CommonListDialogHelper.ListDialogAdapter() {
            @Override
            public String getName(Object t) {
                return ((ShopNearby) t).getName();
            }

            @Override
            public void onItemClick(Object object) {
                // Like the other pickers, it stores the choice, shows its name in the tab title,
                // closes and reloads from page 1.
                selectedShopNearby = (ShopNearby) object;
                cate_nearby_title.setText(selectedShopNearby.getName());
                nearbyCLDH.close();
                initData();
            }
        });

    }

    private void initShopOrderDialog() {

        List<ShopOrder> shopOrders = new ArrayList<>();

        ShopOrder shopOrder = new ShopOrder(0, "智能排序");

        shopOrders.add(shopOrder);
        shopOrders.add(new ShopOrder(1, "价位"));
        shopOrders.add(new ShopOrder(2, "评分"));
        shopOrders.add(new ShopOrder(3, "订单量"));
        shopOrders.add(new ShopOrder(4, "浏览量"));
        shopOrders.add(new ShopOrder(5, "距离"));

        orderCLDH = new CommonListDialogHelper<>(SurroundingBusinessActivity.this, shopOrders, new CommonListDialogHelper.ListDialogAdapter() {
            @Override
            public String getName(Object t) {
                return ((ShopOrder) t).getName();
            }

            @Override
            public void onItemClick(Object object) {
                // The choice is kept in selectedShopOrder and the list is reloaded from page 1.
                selectedShopOrder = (ShopOrder) object;
                cate_sorting_title.setText(selectedShopOrder.getName());
                orderCLDH.close();
                initData();
            }
        });

    }

    private void initShopFilterDialog() {
        List<ShopFilter> shopOrders = new ArrayList<>();

        ShopFilter shopOrder = new ShopFilter(0, "筛选");

        shopOrders.add(shopOrder);
        shopOrders.add(new ShopFilter(1, "24小时营业"));
        shopOrders.add(new ShopFilter(2, "距离"));
        shopOrders.add(new ShopFilter(3, "评分"));
        shopOrders.add(new ShopFilter(4, "价位"));

        filterCLDH = new CommonListDialogHelper<>(SurroundingBusinessActivity.this, shopOrders, new CommonListDialogHelper.ListDialogAdapter() {
            @Override
            public String getName(Object t) {
                return ((ShopFilter) t).getName();
            }

            @Override
            public void onItemClick(Object object) {
                // The choice is kept in selectedShopFilter and the list is reloaded from page 1.
                selectedShopFilter = (ShopFilter) object;
                cate_filter_title.setText(selectedShopFilter.getName());
                filterCLDH.close();
                initData();
            }
        });

    }

}
