/*
 * Builds and refreshes the home tab: a fixed shortcut row, a paged grid of configured functions,
 * horizontal share-activity and special-offer strips, and a two-column shop list, all tied to the
 * selected room's estate. The host activity calls updateUI, which either runs the first full load
 * through requestHomeData or, on later calls, restarts the single-ad display timer. refresh fires
 * the shop, room, config, share and offer requests together, and each response lands in its own
 * set method on the main thread. The three lists keep separate next-page counters, which refresh
 * resets to 1 so that every handler treats page 1 as a refresh. The function grid is drawn first
 * from the config cached under "APP_CONFIG_0", then again when loadConfig stores a fresh copy.
 */
package com.smart.community.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.smart.community.R;
import com.smart.community.data.AdData;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.entity.AdReport;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.manager.AdManager;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.CommonTask;
import com.smart.community.net.HomeRepository;
import com.smart.community.net.HouseRepository;
import com.smart.community.net.MessageRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.RoomRepository;
import com.smart.community.net.ShopRepository;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppPage;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.Ad;
import com.smart.community.net.entity.Appconfig;
import com.smart.community.net.entity.Goods;
import com.smart.community.net.entity.HouseResource;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.entity.Shop;
import com.smart.community.net.req.AppFunConfigRequest;
import com.smart.community.net.req.QuerySpecialOfferPageRequest;
import com.smart.community.net.req.ShareActivityListRequest;
import com.smart.community.net.req.ShopQueryPageReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.Page;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.net.res.QueryActivityShareDetailResponse;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.tools.SPTools;
import com.smart.community.ui.activity.GoodsActivity;
import com.smart.community.ui.activity.HouseDetailActivity;
import com.smart.community.ui.activity.HouseRentDetailActivity;
import com.smart.community.ui.activity.HouseSellDetailActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.MoneyShareActivity;
import com.smart.community.ui.activity.RoomChangeActivity;
import com.smart.community.ui.activity.ShopActivity;
import com.smart.community.ui.adapter.HomeAdapter;
import com.smart.community.ui.adapter.HomeHeaderAdapter;
import com.smart.community.ui.adapter.HomeMiddleRecycleViewAdapter;
import com.smart.community.ui.adapter.HomeMiddleViewPagerAdapter;
import com.smart.community.ui.adapter.HomeShareAdapter;
import com.smart.community.ui.adapter.HomeSpecialOfferAdapter;
import com.smart.community.ui.entity.HomeMultiItemEntity;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.MapUtils;
import com.smart.community.widget.HomeShareLoadMoreView;
import com.smart.community.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Backs the main two-column list; it holds dataList, carries the header view built by
     * initHeadView, and drives shop paging through its load-more listener.
     */
    private HomeAdapter homeAdapter;
    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;
    /**
     * Page number the next shop request will ask for. refresh sets it to 1, and setData adds one
     * after each reply that carries data.
     */
    private int mNextRequestPage = 1;
    private HomeRepository homeRepository;
    private MessageRepository messageRepository;
    private ShopRepository shopRepository;
    private HouseRepository houseRepository;
    private RoomRepository roomRepository;
    private View locationView;
    private TextView location;
    private View rootView;


    /**
     * Set after the first requestHomeData, so later updateUI calls only handle ads unless
     * RoomsData reports a data update.
     */
    private boolean init = false;

    private HomeHeaderAdapter homeHeaderAdapter;
    private RecyclerView header_rv;

    private ViewPager middle_vp;
    private LinearLayout middle_points_ll;

    private HomeMiddleViewPagerAdapter homeMiddleViewPagerAdapter;

    private RelativeLayout share_rl;
    private RecyclerView share_rv;

    private HomeShareAdapter homeShareAdapter;

    private RelativeLayout special_offer_rl;
    private RecyclerView special_offer_rv;

    private HomeSpecialOfferAdapter homeSpecialOfferAdapter;
    private final int dataType = 1;
    /**
     * The same list object is handed to homeAdapter in initView and starts empty.
     */
    private List<HomeMultiItemEntity> dataList = new ArrayList<>();


    private ImageView[] ivPoints;    //小圆点图片的集合
    /**
     * Pages shown by middle_vp; updateHomeMiddleData clears and refills this list in place, so the
     * pager adapter built in initHeadView keeps seeing current pages.
     */
    private List<View> homeMiddleRVList = new ArrayList<>();
    private List<Ad> ads;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the inflation and initView wiring run only
        // once per fragment instance, while the progress dialog below is rebuilt on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            initView(rootView);
        }
        commonProgressDialog = new MyProgressDialog(getContext(), R.style.CustomDialog,"加载中...");
        return rootView;
    }

    @Override
    public void updateUI() {
        // Called before onCreateView has produced a view, the method re-posts itself on the
        // activity handler every 300 ms until rootView exists, provided the fragment is still
        // attached to a MainActivity.
        if (rootView == null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                }, 300);
            }
            return;
        }

        //显示广告，只有一个广告时每4s上报一次展示，仅在首页tab时执行

        if (init && !RoomsData.getInstance().dataUpdate()) {
            // This branch runs once init is set and RoomsData reports no data update. Any other
            // call, the first one included, takes the else branch and reloads the whole page.
            if (ads != null) {
                if (ads.size() > 0) {//调接口，切换广告展示
                    AdManager.adShow(ads.get(0));
                }
                if (ads.size() == 1) {//只有一个广告不需要轮播，多个不做处理

                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        MainActivity mainActivity = (MainActivity) activity;
                        // Removing any pending adDisplay first keeps repeated updateUI calls from
                        // stacking several 4-second loops on the same handler.
                        mainActivity.mainHandler.removeCallbacks(adDisplay);

                        if (mainActivity.getCurrentTab() == 0) {//首页
                            mainActivity.mainHandler.postDelayed(adDisplay, AD_DISPLAY_TIME);
                        }
                    }
                }
            }
        } else {
            // Setting init only after requestHomeData means the next updateUI call takes the ad
            // branch unless RoomsData flags new data.
            requestHomeData();
            init = true;
        }

    }

    /**
     * Self-rescheduling task that adds one AdReport for the single ad every AD_DISPLAY_TIME while
     * the home tab (index 0) is current. When another tab is showing it does not re-post, so the
     * loop stops until updateUI or a later post starts it again.
     */
    private Runnable adDisplay = new Runnable() {

        @Override
        public void run() {
            //只有一个广告不需要轮播，多个不做处理
            if (ads == null || ads.size() != 1) {
                return;
            }


            FragmentActivity activity = getActivity();
            if (activity != null) {
                MainActivity mainActivity = (MainActivity) activity;
                if (mainActivity.getCurrentTab() == 0) {//首页
                    Ad ad = ads.get(0);
                    AdReport adReport = new AdReport(ad.id, 1, 0);
                    AdData.getInstance().addAdReport(adReport);
                    mainActivity.mainHandler.postDelayed(adDisplay, AD_DISPLAY_TIME); //每隔4s循环执行run方法
                }
            }

        }
    };

    /**
     * 4 * 1000 = 4000 ms between display reports for a single ad.
     */
    private final static int AD_DISPLAY_TIME = 4 * 1000;

    @Override
    public void onPause() {
        super.onPause();
        //关闭广告自动轮播
        FragmentActivity activity = getActivity();
        if (activity != null) {
            MainActivity mainActivity = (MainActivity) activity;
            // The ad loop lives on the activity handler rather than this fragment, so it has to be
            // cancelled here, or it would keep adding reports while the fragment is paused.
            mainActivity.mainHandler.removeCallbacks(adDisplay);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The cached function grid is drawn before the refresh starts, so it shows at once while the
     * network config is still loading. The spinner is turned on by hand because refresh itself
     * does not show it.
     */
    private void initData() {
        updateHomeMiddleData();
        data_srl.setRefreshing(true);
        refresh();

    }


    private void refresh() {
        mNextRequestPage = 1;
        homeAdapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时还可以上拉加载
        loadData(mNextRequestPage);
        CommonTask.requestUserInfo();
        loadRooms();
        loadConfig();
        // Each strip's counter is reset to 1 just before its request, so its set method receives
        // isRefresh = true and replaces rather than appends.
        mNextShareRequestPage = 1;
        loadShareData(mNextShareRequestPage);

        mNextSpecialOfferRequestPage = 1;
        loadSpecialOfferData(mNextSpecialOfferRequestPage);
    }


    /**
     * Next page for the special-offer strip; setSpecialOfferData increments it after each
     * successful reply.
     */
    private int mNextSpecialOfferRequestPage = 1;
    /**
     * Next page for the share strip; setShareData increments it after each successful reply.
     */
    private int mNextShareRequestPage = 1;

    /**
     * Loads one page of shops for the selected room's estate. With no room selected, nothing is
     * requested, and a refresh only clears its indicator.
     */
    private void loadData(int page) {
        final HouseHolderInfo houseHolderInfo = RoomsData.getInstance().getRoomInfo();//选中的房号信息
        if (houseHolderInfo != null) {
            // Page 1 is always treated as a pull-to-refresh: it replaces the list and must restore
            // load-more and stop the spinner when it finishes.
            final boolean isRefresh = page == 1;
            long eid = houseHolderInfo.getEstateID();
            ShopQueryPageReq shopQueryPageReq = new ShopQueryPageReq();
            // Page size 20 matches the size < 20 test in setData that decides whether more pages
            // exist.
            shopQueryPageReq.limit = "20";
            shopQueryPageReq.page = page + "";

            shopRepository.getShopListByEstate(eid, shopQueryPageReq, new ResponseCallback<PageDataRes<Shop>>() {
                @Override
                public void onSuccess(PageDataRes<Shop> response) {
                    // Only code 0 is treated as success. Other codes go to checkTokenExpire, and
                    // on a later page the adapter is told the load failed so the user can retry
                    // it.
                    if (response.code == 0) {
                        setData(isRefresh, HomeMultiItemEntity.shopToList(response.data.getList()));
                    } else {
                        HeliUtils.checkTokenExpire(response.code);
                        if (!isRefresh) {
                            homeAdapter.loadMoreFail();
                        }
                    }

                    // Load-more was disabled in refresh; it is switched back on only after the
                    // page-1 reply, success or error, so scrolling to the bottom cannot fire a
                    // second request during a refresh.
                    if (isRefresh) {
                        homeAdapter.setEnableLoadMore(true);
                        data_srl.setRefreshing(false);
                    }
                }

                @Override
                public void onFail(CommonRes response) {
                    CustomToastUtils.showShort("网络错误");
                    if (isRefresh) {
                        homeAdapter.setEnableLoadMore(true);
                        data_srl.setRefreshing(false);
                    } else {
                        homeAdapter.loadMoreFail();
                    }
                }
            });

        } else if (page == 1) {
            // With no selected room and page 1, the spinner set on by initData or the swipe
            // gesture would otherwise never stop.
            data_srl.setRefreshing(false);
        }
    }

    /**
     * Creates the repositories and wires the shop list: a 2-column grid, load-more that requests
     * mNextRequestPage, swipe-to-refresh that calls refresh, the header built by initHeadView, and
     * a footer view.
     */
    private void initView(View rootView) {
        data_rv = rootView.findViewById(R.id.data_rv);
        data_srl = rootView.findViewById(R.id.data_srl);
        locationView = rootView.findViewById(R.id.location);
        location = rootView.findViewById(R.id.location_title);
        locationView.setOnClickListener(this);
        homeRepository = new HomeRepository();
        messageRepository = new MessageRepository();
        houseRepository = new HouseRepository();
        roomRepository = new RoomRepository();
        shopRepository = new ShopRepository();
        homeAdapter = new HomeAdapter(dataList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        data_rv.setLayoutManager(gridLayoutManager);
        data_rv.setAdapter(homeAdapter);
        // 加载更多
        homeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Uses the counter setData has already advanced, so after a full first page this
                // asks for page 2.
                loadData(mNextRequestPage);
            }
        }, data_rv);
        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // The content view is passed only so the header gets proper layout params; attachToRoot is
        // false, so addHeaderView below is what actually places it.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.home_header, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        initHeadView(headView);
        homeAdapter.addHeaderView(headView);


        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.rv_footer, null);
        homeAdapter.setFooterView(emptyView);

        // Item type 1 holds a Shop and type 2 a HouseResource; any other type is ignored.
        homeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeMultiItemEntity item = (HomeMultiItemEntity) adapter.getData().get(position);
                switch (item.getItemType()) {
                    case 1:
                        Shop shop = (Shop) item.getData();
                        Intent intent = new Intent(getActivity(), ShopActivity.class);
                        intent.putExtra("data", shop);
                        startActivity(intent);
                        break;
                    case 2:
                        HouseResource houseResource = (HouseResource) item.getData();
                        // A house resource with a null type opens nothing. Types 0, 1 and 2 choose
                        // the sell, rent and general detail screens, and any other value leaves
                        // intentHouse null, so nothing opens either.
                        if (houseResource.type == null) {
                            break;
                        }
                        Intent intentHouse = null;
                        if (houseResource.type == 0) {//二手房
                            intentHouse = new Intent(getContext(), HouseSellDetailActivity.class);
                        } else if (houseResource.type == 1) {//租房
                            intentHouse = new Intent(getContext(), HouseRentDetailActivity.class);
                        } else if (houseResource.type == 2) {

                            intentHouse = new Intent(getContext(), HouseDetailActivity.class);
                        }
                        if (intentHouse == null) {
                            break;
                        }
                        intentHouse.putExtra("key_id", houseResource.id);
                        getContext().startActivity(intentHouse);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Sets up the header's four parts: the fixed shortcut row, the function pager (left empty
     * until updateHomeMiddleData fills homeMiddleRVList), the share strip and the special-offer
     * strip. Both strips page horizontally through their own load-more listeners.
     */
    private void initHeadView(View rootView) {
        header_rv = rootView.findViewById(R.id.header_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        header_rv.setLayoutManager(linearLayoutManager);

        homeHeaderAdapter = new HomeHeaderAdapter();
        homeHeaderAdapter.setEnableLoadMore(false);
        // Shortcut taps and function-grid taps both go through JumpManager.jump with the tapped
        // Appconfig, which routes on its fields such as url.
        homeHeaderAdapter.setOnItemClickListener((adapter, view, position) -> {
            Appconfig appconfig = (Appconfig) adapter.getData().get(position);
            JumpManager.jump(appconfig, getActivity());
        });

        // Three built-in shortcuts with local icons; they do not depend on the server config.
        List<Appconfig> appconfigList = new ArrayList<>();
        Appconfig appconfig = new Appconfig();
        appconfig.defaultIcon = R.mipmap.scan;
        appconfig.title = "扫一扫";
        appconfig.url = "home_scan";
        appconfigList.add(appconfig);
        Appconfig appconfig2 = new Appconfig();
        appconfig2.defaultIcon = R.mipmap.wallet;
        appconfig2.title = "钱包";
        appconfig2.url = "mine_money";
        appconfigList.add(appconfig2);
        Appconfig appconfig3 = new Appconfig();
        appconfig3.defaultIcon = R.mipmap.property_fee;
        appconfig3.title = "物业缴费";
        appconfig3.url = "property_fee";
        appconfigList.add(appconfig3);
        homeHeaderAdapter.setNewData(appconfigList);
        header_rv.setAdapter(homeHeaderAdapter);


        middle_vp = rootView.findViewById(R.id.middle_vp);
        middle_points_ll = rootView.findViewById(R.id.middle_points_ll);

        homeMiddleViewPagerAdapter = new HomeMiddleViewPagerAdapter(homeMiddleRVList);
        middle_vp.setAdapter(homeMiddleViewPagerAdapter);


        share_rl = rootView.findViewById(R.id.share_rl);
        share_rl.setOnClickListener(this);//调到金额分享详情
        share_rv = rootView.findViewById(R.id.share_rv);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        share_rv.setLayoutManager(linearLayoutManager2);
        homeShareAdapter = new HomeShareAdapter();
        share_rv.setAdapter(homeShareAdapter);
        // Reads mNextShareRequestPage when the strip reaches its end, so the page asked for is the
        // one setShareData last advanced to.
        homeShareAdapter.setOnLoadMoreListener(() -> loadShareData(mNextShareRequestPage), share_rv);
        homeShareAdapter.setEnableLoadMore(true);
        homeShareAdapter.setLoadMoreView(new HomeShareLoadMoreView());
        homeShareAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Routing item taps through share_rl's click makes them share its 200 ms
                // double-click guard in onClick.
                share_rl.callOnClick();
            }
        });

        special_offer_rl = rootView.findViewById(R.id.special_offer_rl);
        special_offer_rv = rootView.findViewById(R.id.special_offer_rv);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        special_offer_rv.setLayoutManager(linearLayoutManager3);
        homeSpecialOfferAdapter = new HomeSpecialOfferAdapter();
        special_offer_rv.setAdapter(homeSpecialOfferAdapter);
        // Same paging scheme as the share strip, using mNextSpecialOfferRequestPage.
        homeSpecialOfferAdapter.setOnLoadMoreListener(() -> loadSpecialOfferData(mNextSpecialOfferRequestPage), special_offer_rv);
        homeSpecialOfferAdapter.setEnableLoadMore(true);
        homeSpecialOfferAdapter.setLoadMoreView(new HomeShareLoadMoreView());
        homeSpecialOfferAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {//特价item的点击进入这家店
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Goods goods = (Goods) adapter.getItem(position);
                if (commonProgressDialog != null) {
                    commonProgressDialog.show();
                }

                // The goods item carries only a shop id, so the full Shop is fetched first and
                // passed to GoodsActivity together with the tapped goods.
                shopRepository.getShopHome(goods.getShopId(), new ResponseCallback<DataRes<Shop>>() {
                    @Override
                    public void onSuccess(DataRes<Shop> response) {
                        // The dialog is dismissed before the isAdded check so it never stays up,
                        // even when the screen is no longer shown.
                        commonProgressDialog.dismiss();
                        // The user may have left home before the shop arrived; then nothing opens.
                        if (!isAdded()) {
                            return;
                        }
                        if (response.code == 0) {
                            Intent intent = new Intent(getContext(), GoodsActivity.class);
                            intent.putExtra("shop", response.data);
                            intent.putExtra("goods", goods);
                            startActivity(intent);
                        } else if (!HeliUtils.checkTokenExpire(response.code)) {
                            CustomToastUtils.showShort("异常：" + response.msg);
                        }
                    }

                    @Override
                    public void onFail(CommonRes response) {
                        commonProgressDialog.dismiss();
                        CustomToastUtils.showShort("网络错误");
                    }
                });
            }
        });

    }


    /**
     * Draws the grid from the list loadConfig last cached under "APP_CONFIG_0". With no cache or
     * an empty list the pager is left as it was.
     */
    private void updateHomeMiddleData() {
        List<Appconfig> appconfigs = (List<Appconfig>) SPTools.readObject("APP_CONFIG_0");
        if (appconfigs != null && appconfigs.size() > 0) {
            updateHomeMiddleData(appconfigs);
        }
    }

    /**
     * Created in onCreateView; the special-offer tap shows it and both callbacks dismiss it.
     */
    private MyProgressDialog commonProgressDialog;

    /**
     * Splits the function list into pages of up to 10 icons (2 rows of 5), one RecyclerView per
     * page, then rebuilds the dot indicator with one dot per page.
     */
    private void updateHomeMiddleData(List<Appconfig> appconfigs) {
        int size = 10;//一个中转应用recycleView放10个应用（2行X5列）

        // Page count rounds up: 23 items give 23 / 10 = 2 and 23 % 10 = 3 > 0, so 3 pages.
        int pageSize = appconfigs.size() / size;
        if (appconfigs.size() % size > 0) {
            pageSize += 1;
        }
        homeMiddleRVList.clear();
        for (int i = 0; i < pageSize; i++) {
            RecyclerView recyclerView = (RecyclerView) View.inflate(getActivity(), R.layout.home_middle_vp_item, null);
            List<Appconfig> middleList = new ArrayList<Appconfig>();
            // With 23 items the pages cover indexes 0–9, 10–19 and 20–22; the last end index is
            // capped at 23.
            int startIndex = i * size;
            int endIndex = (i + 1) * size;
            if (endIndex > appconfigs.size()) {
                endIndex = appconfigs.size();
            }
            for (int j = startIndex; j < endIndex; j++) {
                middleList.add(appconfigs.get(j));
            }
            HomeMiddleRecycleViewAdapter adapter = new HomeMiddleRecycleViewAdapter();
            adapter.setEnableLoadMore(false);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Appconfig appconfig = (Appconfig) adapter.getData().get(position);
                    JumpManager.jump(appconfig, getActivity());
                }
            });
            adapter.setNewData(middleList);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));//每行放5个图标
            recyclerView.setAdapter(adapter);
            homeMiddleRVList.add(recyclerView);
        }
        // The pager adapter holds homeMiddleRVList itself, so a notify call is enough once the
        // list has been refilled.
        homeMiddleViewPagerAdapter.notifyDataSetChanged();

        ///显示圆点
        middle_points_ll.removeAllViews();
        // Dot size and side margins are converted from dp so they scale with the screen.
        int dp9 = AutoSizeUtils.dp2px(getActivity(), 9f);
        int dp6 = AutoSizeUtils.dp2px(getActivity(), 6f);
        //设置圆点的大小
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(dp9, dp9);
        // The dot array is sized to match the page count, which the page listener below relies on
        // when it indexes ivPoints by page position.
        ivPoints = new ImageView[pageSize];
        for (int i = 0; i < pageSize; i++) {
            ivPoints[i] = new ImageView(getActivity());

            if (i == 0) {
                layoutparams.setMargins(dp6, 0, dp6, 0);//4个参数按顺序分别是左上右下

                //默认选中第一张图片
                ivPoints[i].setLayoutParams(layoutparams);
                ivPoints[i].setImageResource(R.mipmap.slide);
            } else {
                layoutparams.setMargins(dp6, 0, dp6, 0);//4个参数按顺序分别是左上右下

                ivPoints[i].setLayoutParams(layoutparams);
                ivPoints[i].setImageResource(R.mipmap.slide_no);
            }
            middle_points_ll.addView(ivPoints[i]);
        }
        //设置ViewPager的滑动监听，主要是设置点点的变化
        middle_vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {//设置页面的改变，改变图片
                // getCount follows homeMiddleRVList, whose size equals pageSize, so the loop stays
                // inside ivPoints and lights only the dot of the selected page.
                for (int i = 0; i < homeMiddleViewPagerAdapter.getCount(); i++) {
                    if (i == position) {
                        //选中状态
                        ivPoints[i].setImageResource(R.mipmap.slide);
                    } else {
                        //未选中状态
                        ivPoints[i].setImageResource(R.mipmap.slide_no);
                    }
                }
            }
        });


    }


    /**
     * Fetches the category-0 function config for the selected estate. Without a login or a
     * selected room it returns at once and the cached grid stays.
     */
    private void loadConfig() {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        if (RoomsData.getInstance().getRoomInfo() == null) {
            return;
        }

        //调接口
        final AppFunConfigRequest request = new AppFunConfigRequest();
        request.setEstateId(RoomsData.getInstance().getRoomInfo().getEstateID().longValue());
        request.setCategory(0);
        Call<AppRes<List<Appconfig>>> call = SmartCommunityRestClient.getClient().getSmartCommunityService().appConfig(request);
        call.enqueue(new Callback<AppRes<List<Appconfig>>>() {
            @Override
            public void onResponse(Call<AppRes<List<Appconfig>>> call, Response<AppRes<List<Appconfig>>> response) {
                if (response.isSuccessful()) {
                    AppRes<List<Appconfig>> res = response.body();
                    if (res.getCode() == 0) {
                        List<Appconfig> appconfigs = res.getData();
                        // The list is cached before the grid is rebuilt, so the next initData can
                        // draw it without waiting for the network.
                        SPTools.writeObject("APP_CONFIG_0", new ArrayList(appconfigs));
                        updateHomeMiddleData(appconfigs);
                    } else if (!HeliUtils.checkTokenExpire(res.getCode())) {//筛选非过期异常
                        CustomToastUtils.showShort("错误：" + res.getMsg());
                    }
                } else {
                    CustomToastUtils.showShort("网络错误，请稍后重试");
                }
            }

            @Override
            public void onFailure(Call<AppRes<List<Appconfig>>> call, Throwable t) {
                CustomToastUtils.showShort("网络错误，请稍后重试");
            }
        });

    }


    /**
     * Loads one page of share activities for the selected estate. It does nothing without a login
     * or a room, and on error it only shows a toast.
     */
    private void loadShareData(int page) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        if (RoomsData.getInstance().getRoomInfo() == null) {
            return;
        }

        //调接口
        final ShareActivityListRequest request = new ShareActivityListRequest();
        request.setEstateId(RoomsData.getInstance().getRoomInfo().getEstateID().longValue());
        request.setPage(page);
        // Page 1 replaces the strip and decides its visibility in setShareData; later pages
        // append.
        final boolean isRefresh = page == 1;
        Call<AppRes<AppPage<QueryActivityShareDetailResponse>>> call = SmartCommunityRestClient.getClient().getSmartCommunityService().shareActivityDetail(request);
        call.enqueue(new Callback<AppRes<AppPage<QueryActivityShareDetailResponse>>>() {
            @Override
            public void onResponse(Call<AppRes<AppPage<QueryActivityShareDetailResponse>>> call, Response<AppRes<AppPage<QueryActivityShareDetailResponse>>> response) {
                if (response.isSuccessful()) {
                    AppRes<AppPage<QueryActivityShareDetailResponse>> res = response.body();
                    if (res.getCode() == 0) {
                        AppPage<QueryActivityShareDetailResponse> appPage = res.getData();
                        setShareData(isRefresh, appPage.getList());
                    } else if (!HeliUtils.checkTokenExpire(res.getCode())) {//筛选非过期异常
                        CustomToastUtils.showShort("错误：" + res.getMsg());
                    }
                } else {
                    CustomToastUtils.showShort("网络错误，请稍后重试");
                }
            }

            @Override
            public void onFailure(Call<AppRes<AppPage<QueryActivityShareDetailResponse>>> call, Throwable t) {
                CustomToastUtils.showShort("网络错误，请稍后重试");
            }
        });


    }

    /**
     * Loads one page of special-offer goods for the selected estate. The request object is sent as
     * a map of its fields, which is how querySpecialOffer takes it.
     */
    private void loadSpecialOfferData(int page) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        if (RoomsData.getInstance().getRoomInfo() == null) {
            return;
        }

        //调接口
        final QuerySpecialOfferPageRequest querySpecialOfferPageRequest = new QuerySpecialOfferPageRequest();
        querySpecialOfferPageRequest.setEstateId(RoomsData.getInstance().getRoomInfo().getEstateID().longValue());
        querySpecialOfferPageRequest.setPage(page);
        // If MapUtils throws, the stack trace is printed and the call below is made with
        // requestMap still null.
        Map<String, Object> requestMap = null;
        try {
            requestMap = MapUtils.objectToMap(querySpecialOfferPageRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Page 1 replaces the strip and decides its visibility in setSpecialOfferData.
        final boolean isRefresh = page == 1;
        Call<AppRes<Page<Goods>>> call = SmartCommunityRestClient.getClient().getSmartCommunityService().querySpecialOffer(requestMap);
        call.enqueue(new Callback<AppRes<Page<Goods>>>() {
            @Override
            public void onResponse(Call<AppRes<Page<Goods>>> call, Response<AppRes<Page<Goods>>> response) {
                if (response.isSuccessful()) {
                    AppRes<Page<Goods>> res = response.body();
                    if (res.getCode() == 0) {
                        Page<Goods> page = res.getData();
                        setSpecialOfferData(isRefresh, page.getList());
                    } else if (!HeliUtils.checkTokenExpire(res.getCode())) {//筛选非过期异常
                        CustomToastUtils.showShort("错误：" + res.getMsg());
                    }
                } else {
                    CustomToastUtils.showShort("网络错误，请稍后重试");
                }
            }

            @Override
            public void onFailure(Call<AppRes<Page<Goods>>> call, Throwable t) {
                CustomToastUtils.showShort("网络错误，请稍后重试");
            }
        });


    }

    /**
     * Full reload run by updateUI: it clears the last room info, redraws the room title, then
     * starts initData's cached grid and network refresh.
     */
    private void requestHomeData() {
        //清空最后一次的房间信息
        RoomsData.getInstance().setLastRoomInfo(null);
        // homeAdapter is null only if initView has not yet run.
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
        updateData();
        initData();
    }

    /**
     * 当前选中房号的授权状态发生变化时跳转到房号切换页面
     */
    private void loadRooms() {
        roomRepository.getRoomList(new ResponseCallback<RoomsRes>() {
            @Override
            public void onSuccess(RoomsRes response) {
                if (response.code == 0) {
                    // Both auth flags are read before setRoomsRes(response) stores the new list,
                    // so they describe the selected room as it was before this response.
                    boolean hasAuth = RoomsData.getInstance().hasAuth();
                    boolean authExpired = RoomsData.getInstance().authExpired();
                    RoomsData.getInstance().setRoomsRes(response);
                    boolean idUpdate = false;
                    HouseHolderInfo info = RoomsData.getInstance().getRoomInfo();
                    // Only a RoomDetail selection is compared, by houseHoldId, against the new
                    // lists.
                    if (info instanceof RoomDetail) {
                        RoomDetail detail = (RoomDetail) info;
                        // A room that was authorized counts as changed if it now appears in
                        // invalidList; a room whose authorization had expired counts as changed if
                        // it now appears in validList.
                        if (hasAuth) {
                            List<RoomDetail> list = response.invalidList;
                            for (RoomDetail d : list) {
                                if (d.houseHoldId.intValue() == detail.houseHoldId.intValue()) {
                                    idUpdate = true;
                                    break;
                                }
                            }

                        } else if (authExpired) {
                            List<RoomDetail> list = response.validList;
                            for (RoomDetail d : list) {
                                if (d.houseHoldId.intValue() == detail.houseHoldId.intValue()) {
                                    idUpdate = true;
                                    break;
                                }
                            }
                        }
                    }


                    // The activity is read at reply time, since the fragment may have been
                    // detached while the request was in flight.
                    final FragmentActivity activity = getActivity();
                    if (idUpdate && activity != null) {
                        MainActivity mainActivity = (MainActivity) activity;
                        CustomToastUtils.showShort("当前设定房号授权发生变化");
                        // The 500 ms delay lets the toast appear before RoomChangeActivity opens.
                        mainActivity.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //设置房间号
                                Intent intent = new Intent(getActivity(), RoomChangeActivity.class);
                                startActivity(intent);
                            }
                        }, 500);
                    }

                }
            }

            // A failed room request changes nothing on screen.
            @Override
            public void onFail(CommonRes response) {

            }
        });
    }

    /**
     * Shows only the estate name of the selected room, or a prompt to choose a room when none is
     * selected or its estate name is empty.
     */
    private void updateRoom() {
        HouseHolderInfo houseHolderInfo = RoomsData.getInstance().getRoomInfo();//选中的房号信息

        String roomName;
        if (houseHolderInfo == null || TextUtils.isEmpty(houseHolderInfo.getEstateName())) {
            roomName = "请选择房号";
        } else {
            roomName = houseHolderInfo.getEstateName();//只展示名称，不要详细信息
        }

        location.setText("" + roomName);
    }


    private void updateData() {
        updateRoom();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.location:
                ActivityUtils.startActivity(RoomChangeActivity.class);
                break;
            case R.id.share_rl://跳转到金额分享页面，200ms内重复点击忽略
                // The time is stored only when a click is accepted: clicks at 1000 and 1150 ms
                // open once (150 < 200), and a click at 1250 opens again because 1250 - 1000 =
                // 250.
                final long currentTime = System.currentTimeMillis();
                if (currentTime - clickMoneyShareTime < 200) {
                    return;
                }
                clickMoneyShareTime = currentTime;
                ActivityUtils.startActivity(MoneyShareActivity.class);
                break;
        }
    }

    /**
     * Time of the last accepted click on the share section; 0 lets the first click through.
     */
    private long clickMoneyShareTime = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Applies one page of special offers. The counter is advanced first, whatever the list holds,
     * so an empty page still moves the next request forward.
     */
    private void setSpecialOfferData(final boolean isRefresh, List data) {

        mNextSpecialOfferRequestPage++;//加载下一页
        final int size = data == null ? 0 : data.size();


        // Visibility is decided only on page 1: an empty first page hides the whole special-offer
        // section, and later pages never hide it.
        if (isRefresh) {
            if (size > 0) {
                special_offer_rl.setVisibility(View.VISIBLE);
            } else {
                special_offer_rl.setVisibility(View.GONE);
            }
        }


        if (isRefresh) {
            homeSpecialOfferAdapter.setNewData(data);
        } else {
            if (size > 0) {
                homeSpecialOfferAdapter.addData(data);
            }
        }
        // A page shorter than 20 marks the end of the list, with isRefresh passed as the adapter's
        // flag; a full page of 20 allows another load.
        if (size < 20) {
            homeSpecialOfferAdapter.loadMoreEnd(isRefresh);
        } else {
            homeSpecialOfferAdapter.loadMoreComplete();
        }

    }


    /**
     * Same flow as setSpecialOfferData for the share strip: advance mNextShareRequestPage, set
     * share_rl visible only when page 1 has items, then replace or append and end paging below 20
     * items.
     */
    private void setShareData(final boolean isRefresh, List data) {
        mNextShareRequestPage++;//加载下一页
        final int size = data == null ? 0 : data.size();


        if (isRefresh) {
            if (size > 0) {
                share_rl.setVisibility(View.VISIBLE);
            } else {
                share_rl.setVisibility(View.GONE);
            }
        }


        if (isRefresh) {
            homeShareAdapter.setNewData(data);
        } else {
            if (size > 0) {
                homeShareAdapter.addData(data);
            }
        }
        if (size < 20) {
            homeShareAdapter.loadMoreEnd(isRefresh);
        } else {
            homeShareAdapter.loadMoreComplete();
        }

    }


    /**
     * Applies one page of shops to homeAdapter. After refresh, page 1 moves the counter to 2, and
     * each later reply with data moves it on by one.
     */
    private void setData(final boolean isRefresh, List data) {
        mNextRequestPage++;//加载下一页
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            homeAdapter.setNewData(data);
        } else {
            if (size > 0) {
                homeAdapter.addData(data);
            }
        }
        // Example: a first page of 20 calls loadMoreComplete and allows page 2; if page 2 returns
        // 7, loadMoreEnd(false) stops further loads.
        if (size < 20) {
            homeAdapter.loadMoreEnd(isRefresh);
        } else {
            homeAdapter.loadMoreComplete();
        }

    }
}
