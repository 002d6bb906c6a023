/*
 * Shows a paged, filterable list of house sale and rental listings for the estate of the current
 * room. Four header tabs each open a list-choice dialog, and a choice sets one filter field (type,
 * sidx, subDay or nearType), clears the list and reloads from page one. loadHouseData builds a
 * query map from those fields, the search keyword and the cached location, then sends it through
 * HouseRepository. A sequence check lets only the newest response reach houseCallback, which
 * appends the page to infoList and refreshes the adapter. Pull-to-refresh, the search icon and the
 * keyboard search action call recyclerView.refresh(), and load-more asks for the next page until
 * currPage reaches totalPage.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.HouseRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.HouseResource;
import com.smart.community.net.entity.HouseResourcePage;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.HouseResourceListRes;
import com.smart.community.ui.adapter.LifeHouseAdapter;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.utils.LocationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_house_list)
public class HouseListActivity extends XUtilsBaseActivity implements View.OnClickListener {

    public static final String TAG = "HouseListActivity";

    private View cateAll, cateSorting, cateFilter, cateNearby;
    private TextView cateAllTitle, cateSortingTitle, cateFilterTitle, cateNearbyTitle;
    private LRecyclerView recyclerView;
    private Dialog itemChooseDialog;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LifeHouseAdapter lifeHouseAdapter;
    private HouseResourcePage currentPage;
    private List<HouseResource> infoList = new ArrayList<>();
    private HouseRepository houseRepository;
    @ViewInject(R.id.search_content)
    private EditText search_content;
    @ViewInject(R.id.search_icon)
    private ImageView search_icon;

    /**
     * Dialog positions map to the query type: position 0 clears the filter, 1 sends type "0", 2
     * sends type "1".
     */
    private static String[] cateData = new String[]{"全部分类", "房屋出售", "房屋租赁"};
    /**
     * The selected position minus one becomes nearType, so "附近" at 0 gives -1 (parameter omitted)
     * and "500米" at 1 gives 0.
     */
    private static String[] nearbyData = new String[]{"附近", "500米", "1000米", "2000米", "5000米", "大于5000米"};
    /**
     * The selected position minus one becomes sidx, so "智能排序" gives -1 (no sort parameters) and
     * the others give 0 to 3.
     */
    private static String[] sortData = new String[]{"智能排序", "价格升序", "价格降序", "发布时间升序", "发布时间降序"};
    /**
     * The selected position itself is sent as subDay, e.g. "3天内" at position 1 sends "1"; position
     * 0 clears it.
     */
    private static String[] filterData = new String[]{"筛选", "3天内", "4天-7天", "8天-14天", "14天以上"};
    /**
     * An empty string or -1 in these filter fields means the parameter is left out of the request.
     */
    private String type = "";
    private int sidx = -1;
    private String subDay = "";
    private int nearType = -1;
    private boolean initData = false;
    // Only the response to the most recently issued request is applied.
    private int requestSeq = 0;
    //定位工具类
    private LocationUtils locationUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("房屋租售");

        // Created once here and started from loadHouseData whenever the cached location is missing
        // or stale.
        locationUtils = LocationUtils.create(this);

        initView();
        // setAdapter needs recyclerView from initView, and it ends by starting the first load, so
        // this order must be kept.
        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        cateAll = findViewById(R.id.cate_all);
        cateSorting = findViewById(R.id.cate_sorting);
        cateFilter = findViewById(R.id.cate_filter);
        cateNearby = findViewById(R.id.cate_nearby);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view_house);

        cateAllTitle = (TextView) findViewById(R.id.cate_all_title);
        cateSortingTitle = (TextView) findViewById(R.id.cate_sorting_title);
        cateFilterTitle = (TextView) findViewById(R.id.cate_filter_title);
        cateNearbyTitle = (TextView) findViewById(R.id.cate_nearby_title);

        cateAll.setOnClickListener(this);
        cateSorting.setOnClickListener(this);
        cateFilter.setOnClickListener(this);
        cateNearby.setOnClickListener(this);

        houseRepository = new HouseRepository();

        //关键字搜索
        search_content.setOnEditorActionListener(onEditorActionListener);
        //搜索按钮
        search_icon.setOnClickListener(this);
    }

    private void setAdapter() {
        lifeHouseAdapter = new LifeHouseAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given infoList; the handlers below clear or append to infoList and then
        // call notifyDataSetChanged.
        lifeHouseAdapter.setData(infoList);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(lifeHouseAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setFooterViewHint("加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null currentPage means no page has arrived since the last reset, so load-more
                // does nothing until the first response.
                if (currentPage != null) {
                    if (currentPage.currPage < currentPage.totalPage) {
                        loadHouseData();
                    } else {
                        recyclerView.setNoMore(true);
                    }
                }
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting currentPage to null makes loadHouseData request page 1, and clearing
                // infoList keeps the new results from being appended to the old ones.
                recyclerView.setNoMore(false);
                currentPage = null;
                infoList.clear();
                lRecyclerViewAdapter.notifyDataSetChanged();
                loadHouseData();
            }
        });

        //马上进行就近查询
        recyclerView.refresh();
    }

    /**
     * Restarts location when no timestamp exists (value at most 0) or the last fix is older than
     * 60 seconds. Returns false only when the next page would exceed totalPage; in every other
     * case it returns true, including when there is no room info and no request is sent.
     */
    private boolean loadHouseData() {

        //没有定位记录或上次定位已超过一分钟时重新定位
        if (UserData.getInstance().getLocationTime() > 0
                && (System.currentTimeMillis() - UserData.getInstance().getLocationTime()) > 60 * 1000) {
            //启动定位
            locationUtils.start();
        } else if (UserData.getInstance().getLocationTime() <= 0) {
            locationUtils.start();
        }

        // Without room info no request is made, so houseCallback never runs and refreshComplete is
        // not called for this load.
        HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
        if (roomInfo != null) {
            String estateId = String.valueOf(roomInfo.getEstateID());
            int page = 1;
            // Example: currPage 2 of totalPage 3 requests page 3; currPage 3 of 3 gives page 4,
            // which exceeds 3, so nothing is sent.
            if (currentPage != null) {
                page = currentPage.currPage + 1;
                if (page > currentPage.totalPage) {
                    return false;
                }
            }
            HashMap options = new HashMap();
            if (!TextUtils.isEmpty(estateId)) {
                options.put("estateId", estateId);
            }
            if (!TextUtils.isEmpty(type)) {
                options.put("type", type);
            }
            if (nearType != -1) {
                options.put("nearType", "" + nearType);
            }
            // sidx 0 and 1 sort by single_price ascending and descending, and sidx 2 and 3 sort by
            // create_time ascending and descending.
            if (sidx != -1) {
                if (sidx == 0) {
                    options.put("sidx", "single_price");
                    options.put("order", "asc");
                } else if (sidx == 1) {
                    options.put("sidx", "single_price");
                    options.put("order", "desc");
                } else if (sidx == 2) {
                    options.put("sidx", "create_time");
                    options.put("order", "asc");
                } else if (sidx == 3) {
                    options.put("sidx", "create_time");
                    options.put("order", "desc");
                }
            }
            if (!TextUtils.isEmpty(subDay)) {
                options.put("subDay", subDay);
            }
            // Each request asks for 20 items per page.
            options.put("limit", "20");
            options.put("page", String.valueOf(page));

            //关键字搜索
            String keyword = search_content.getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                options.put("keyword", keyword);
            }

            //如果定位信息不为空，则带上定位参数
            if (UserData.getInstance().getLatitude() != 0d && UserData.getInstance().getLongitude() != 0d) {
                double longitude = UserData.getInstance().getLongitude();
                double latitude = UserData.getInstance().getLatitude();
                if (latitude != 0d || longitude != 0d) {
                    options.put("lat", String.valueOf(latitude));
                    options.put("lng", String.valueOf(longitude));
                }
            }

            // Each request takes a new number; a response is applied only if no later request has
            // started. Example: a filter change sends request 5 while request 4 is still pending;
            // when 4 returns, 4 != 5, so it is dropped and the list holds only the new filter's
            // results.
            final int seq = ++requestSeq;
            houseRepository.getHotHouseResources(options, new ResponseCallback<HouseResourceListRes>() {
                @Override
                public void onSuccess(HouseResourceListRes response) {
                    if (seq == requestSeq) {
                        houseCallback.onSuccess(response);
                    }
                }

                @Override
                public void onFail(CommonRes response) {
                    if (seq == requestSeq) {
                        houseCallback.onFail(response);
                    }
                }
            });
        }
        return true;
    }

    private ResponseCallback<HouseResourceListRes> houseCallback = new ResponseCallback<HouseResourceListRes>() {
        @Override
        public void onSuccess(HouseResourceListRes response) {
            // Called on success and on failure to end the refresh or load-more state of the list;
            // the library is passed 10.
            recyclerView.refreshComplete(10);
            if (response.code == 0) {
                if (infoList == null) {
                    infoList = new ArrayList<>();
                }
                // Storing the returned page lets the next load-more compute currPage + 1 and
                // compare it with totalPage.
                currentPage = response.page;
                infoList.addAll(response.page.list);
                lifeHouseAdapter.setData(infoList);
                lRecyclerViewAdapter.notifyDataSetChanged();
            } else {
                // A non-zero code leaves the list and paging unchanged and passes the code to
                // checkTokenExpire from the base activity.
                checkTokenExpire(response.code);
            }
        }

        @Override
        public void onFail(CommonRes response) {
            // currentPage is not advanced on failure, so the next load-more requests the same page
            // again.
            recyclerView.refreshComplete(10);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cate_all:
                // Any open choice dialog is dismissed first, so itemChooseDialog always refers to
                // the dialog now on screen, which the item handlers dismiss.
                if (itemChooseDialog != null && itemChooseDialog.isShowing()) {
                    itemChooseDialog.dismiss();
                }
                itemChooseDialog = DialogHelper.showListChooseDialog(this, cateData, cateListOnItemClickListener);
                break;
            case R.id.cate_filter:
                if (itemChooseDialog != null && itemChooseDialog.isShowing()) {
                    itemChooseDialog.dismiss();
                }
                itemChooseDialog = DialogHelper.showListChooseDialog(this, filterData, filterListOnItemClickListener);
                break;
            case R.id.cate_nearby:
                if (itemChooseDialog != null && itemChooseDialog.isShowing()) {
                    itemChooseDialog.dismiss();
                }
                itemChooseDialog = DialogHelper.showListChooseDialog(this, nearbyData, nearbyListOnItemClickListener);
                break;
            case R.id.cate_sorting:
                if (itemChooseDialog != null && itemChooseDialog.isShowing()) {
                    itemChooseDialog.dismiss();
                }
                itemChooseDialog = DialogHelper.showListChooseDialog(this, sortData, sortListOnItemClickListener);
                break;
            case R.id.search_icon:
                // Reloads from page one with whatever keyword is currently in search_content.
                recyclerView.refresh();
                break;
            default:
                break;
        }
    }

    private AdapterView.OnItemClickListener cateListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String itemTxt = cateData[position];
            cateAllTitle.setText(itemTxt);
            // After setting the filter, this handler resets paging the same way onRefresh does but
            // calls loadHouseData directly.
            if (position == 0) {
                type = "";
            } else if (position == 1) {
                type = "0";
            } else if (position == 2) {
                type = "1";
            }

            recyclerView.setNoMore(false);
            currentPage = null;
            infoList.clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
            loadHouseData();

            // Dismissing after the load starts relies on itemChooseDialog being the dialog that
            // delivered this click.
            itemChooseDialog.dismiss();
        }
    };

    private AdapterView.OnItemClickListener nearbyListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String itemTxt = nearbyData[position];
            cateNearbyTitle.setText(itemTxt);
            // Example: "1000米" at position 2 gives nearType 1, sent as "1".
            nearType = position - 1;

            recyclerView.setNoMore(false);
            currentPage = null;
            infoList.clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
            loadHouseData();

            itemChooseDialog.dismiss();
        }
    };

    private AdapterView.OnItemClickListener sortListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String itemTxt = sortData[position];
            cateSortingTitle.setText(itemTxt);
            // Example: "价格升序" at position 1 gives sidx 0, which loadHouseData turns into
            // single_price ascending.
            sidx = position - 1;

            recyclerView.setNoMore(false);
            currentPage = null;
            infoList.clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
            loadHouseData();

            itemChooseDialog.dismiss();
        }
    };

    private AdapterView.OnItemClickListener filterListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String itemTxt = filterData[position];
            cateFilterTitle.setText(itemTxt);
            if (position == 0) {
                subDay = "";
            } else {
                // Example: "8天-14天" at position 3 sends subDay "3".
                subDay = String.valueOf(position);
            }

            recyclerView.setNoMore(false);
            currentPage = null;
            infoList.clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
            loadHouseData();

            itemChooseDialog.dismiss();
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Only the IME search action is consumed by returning true; any other action returns
            // false and gets the default handling.
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                //关闭键盘
                KeyboardUtils.hideSoftInput(search_content);
                //开始查询
                recyclerView.refresh();
                return true;
            }
            return false;
        }
    };
}
