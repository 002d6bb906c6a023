/*
 * Lets the user search estates by keyword, shows the paged results in a pull-to-refresh list
 * indexed by the pinyin initial of each name, and makes the tapped estate the current one. Search
 * clicks, pull-to-refresh and load-more all reset or advance currentPage and then go through
 * loadData. Its one shared callback appends each returned page to estateList and rebuilds the
 * adapter rows and side bar through filledData. A tapped row carries its Estate as the view tag.
 * That selection is sent to the server, stored in RoomsData as either a matching owned room or the
 * bare estate, and the screen then returns to MainActivity.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.EstateRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.EstatePage;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.req.SearchEstateReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.net.res.SearchEstateRes;
import com.smart.community.ui.adapter.EstateChooseAdapter;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.PinyinUtils;
import com.smart.community.utils.SmartAppUtils;
import com.smart.community.widget.slidebar.EasySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EstateChooseActivity extends BaseActivity implements View.OnClickListener{

    private View back;
    private TextView search;
    private EditText searchContent;
    private View emptyView;
    private LRecyclerView recyclerView;
    private EasySideBar sideBar;

    private EstateRepository estateRepository;

    /**
     * Every page loaded for the current search is appended here. It is emptied on refresh and on
     * the first page of a keyword search, and filledData reads it to build the rows the adapter
     * shows.
     */
    private List<Estate> estateList = new ArrayList<>();
    /**
     * Paging state from the last successful response; null means the next loadData asks for page
     * 1.
     */
    private EstatePage currentPage;

    private EstateChooseAdapter estateChooseAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Shared by every searchEstate call. On code 0 the new page is appended rather than replacing
     * earlier ones, so page 2 adds its rows after page 1's; any other code goes to
     * checkTokenExpire. refreshComplete runs on success and failure alike so the header or footer
     * stops its loading state.
     */
    private ResponseCallback<SearchEstateRes> responseCallback = new ResponseCallback<SearchEstateRes>() {
        @Override
        public void onSuccess(SearchEstateRes data) {
            recyclerView.refreshComplete(10);
            if (data.code == 0) {
                if (estateList == null) {
                    estateList = new ArrayList<>();
                }
                // Stored before appending so the load-more listener can compare the new currPage
                // with totalPage.
                currentPage = data.page;
                estateList.addAll(data.page.list);
                List<Estate> estates = filledData();
                estateChooseAdapter.setData(estates);
                lRecyclerViewAdapter.notifyDataSetChanged();
            } else {
                checkTokenExpire(data.code);
            }
        }

        @Override
        public void onFail(CommonRes commonRes) {
            recyclerView.refreshComplete(10);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estate_choose);
        intiView();
        initSideBar();
        initEvents();
        setAdapter();
    }

    private void intiView() {
        back = findViewById(R.id.back);
        emptyView = findViewById(R.id.empty_view);
        View searchView = findViewById(R.id.search_view);
        searchView.setFocusable(true);
        searchView.setFocusableInTouchMode(true);
        searchContent = findViewById(R.id.search_content);
        search = findViewById(R.id.search);
        sideBar = findViewById(R.id.sidebar);
        recyclerView = findViewById(R.id.recycler_view);
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        estateRepository = new EstateRepository();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // An empty keyword only shows a prompt. Otherwise paging is reset and page 1 is
            // requested, and loadData clears the old results because a keyword is set and the page
            // is 1.
            case R.id.search:
                if (TextUtils.isEmpty(searchContent.getText().toString())) {
                    CustomToastUtils.showShort(StringUtils.getString(R.string.prompt_input_estate));
                    return;
                } else {
                    recyclerView.setNoMore(false);
                    currentPage = null;
                    loadData();
                }
                break;
        }
    }

    /**
     * The index bar stays invisible until filledData supplies letters from the first results.
     */
    private void initSideBar() {
        sideBar.setLazyRespond(false);
        sideBar.setTextColor(R.color.colorSlidebar);
        sideBar.setMaxOffset(60);
        sideBar.setVisibility(View.INVISIBLE);
    }

    private void initEvents() {
        sideBar.setOnSelectIndexItemListener(new EasySideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(int position, String slectItems) {
                // Maps the touched index letter to the first adapter row of that section, -1 when
                // none. Rows in the lower half are reached through the layout manager one position
                // further on. For example, with 30 estates, row 20 scrolls to 21, and the last row
                // 29 uses scrollToPositionWithOffset(30, Integer.MIN_VALUE). Rows in the upper
                // half, such as 10, are scrolled to directly.
                int firstVisiblePosition = estateChooseAdapter.getPositionForSection(slectItems.charAt(0));
                if (firstVisiblePosition > estateList.size() / 2) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (null != layoutManager && firstVisiblePosition != -1) {
                        if (firstVisiblePosition == estateList.size() - 1) {
                            layoutManager.scrollToPositionWithOffset(firstVisiblePosition+1, Integer.MIN_VALUE);
                        } else {
                            layoutManager.scrollToPosition(firstVisiblePosition+1);
                        }
                    }
                } else {
                    if (firstVisiblePosition != -1) {
                        recyclerView.scrollToPosition(firstVisiblePosition);
                    }
                }
                if (firstVisiblePosition == -1) {
                    recyclerView.smoothScrollToPosition(firstVisiblePosition);
                }
            }
        });
    }

    private void setAdapter() {
        // The adapter starts with an empty list; real rows arrive through setData in the search
        // callback.
        List<Estate> list = new ArrayList<>();
        estateChooseAdapter = new EstateChooseAdapter(this, onItemClickListener);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        estateChooseAdapter.setData(list);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(estateChooseAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // Footer texts for loading, for the end of the list and for a network failure with
        // tap-to-retry.
        recyclerView.setFooterViewHint("加载中",
                "已经全部为你呈现了",
                "网络不给力啊，点击再试一次吧");
        // Load-more does nothing until a first page has arrived. Once currPage reaches totalPage,
        // the footer switches to the no-more state instead of sending a request.
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (currentPage != null) {
                    if (currentPage.currPage < currentPage.totalPage) {
                        loadData();
                    } else {
                        recyclerView.setNoMore(true);
                    }
                }
            }
        });
        // A pull-to-refresh starts over: paging is reset, the old rows are dropped, and page 1 is
        // requested again.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.setNoMore(false);
                currentPage = null;
                estateList.clear();
                lRecyclerViewAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        // Starts an initial refresh so the list loads as the screen opens.
        recyclerView.refresh();
    }

    /**
     * Builds the request for the page after currentPage, or page 1 when currentPage is null, with
     * 20 rows per page. It returns false without a request once that page would pass totalPage;
     * for example, currPage 3 of totalPage 3 gives page 4 and stops. Results arrive in
     * responseCallback.
     */
    private boolean loadData() {
        SearchEstateReq searchEstateReq = new SearchEstateReq();
        int pageNum = 1;
        if(currentPage != null) {
            // 根据返回的 分页信息 是否还有下一页需要加载。
            pageNum = currentPage.currPage + 1;
            if (pageNum <= currentPage.totalPage) {
                // 有下一页需要加载。可以联网自动加载并展示。
            } else {
                // 全部加载完毕，不需要再加载了,不需要在进行下一页的接口调用。
                return false;
            }
        }
        searchEstateReq.page = String.valueOf(pageNum);
        searchEstateReq.limit = "20";
        // The keyword is sent only when the search box has text; an empty box searches without one
        // and leaves estateList as it is.
        if (!TextUtils.isEmpty(searchContent.getText().toString())) {
            searchEstateReq.keyword = searchContent.getText().toString();
            // 仅在新搜索的第一页时清空已有结果
            if (pageNum == 1) {
                estateList.clear();
            }
        }
        estateRepository.searchEstate(searchEstateReq, responseCallback);
        return true;
    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Estate estate = (Estate) v.getTag();
            // The selection is confirmed with the server first; local room info changes only on
            // code 0.
            estateRepository.selectEstate(estate.estateId, new ResponseCallback<CommonRes>() {
                @Override
                public void onSuccess(CommonRes data) {
                    if (data.code == 0) {
                        RoomsRes roomsRes = RoomsData.getInstance().getRoomsRes();
                        // When the user's valid room list holds a room in this estate, that room
                        // becomes the current one. Otherwise the estate alone is stored.
                        if (roomsRes == null || roomsRes.validList == null || SmartAppUtils.getRoomeDetailInList(estate.getEstateID(), roomsRes.validList) == null) {
                            RoomsData.getInstance().setRoomInfo(estate);
                            CustomToastUtils.showShort("小区设定成功");
                        } else {
                            // 此时为小区业主
                            RoomDetail roomDetail = SmartAppUtils.getRoomeDetailInList(estate.getEstateID(), roomsRes.validList);
                            if (roomDetail != null) {
                                RoomsData.getInstance().setRoomInfo(roomDetail);
                                CustomToastUtils.showLong("您已是小区的住户，默认为您选定房屋<" + roomDetail.position + ">，主页面左上角可切换房屋");
                            } else {
                                RoomsData.getInstance().setRoomInfo(estate);
                                CustomToastUtils.showShort("小区设定成功");
                            }
                        }
                        // Half a second later MainActivity is started with
                        // FLAG_ACTIVITY_CLEAR_TOP, which clears screens above an existing
                        // MainActivity, and this screen finishes.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(EstateChooseActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }, 500);
                    } else {
                        // A server error code shows a retry prompt and then goes through the
                        // token-expiry check.
                        CustomToastUtils.showShort("请稍后重试");
                        checkTokenExpire(data.code);
                    }

                }

                @Override
                public void onFail(CommonRes commonRes) {
                    CustomToastUtils.showShort("请稍后重试");
                }
            });
        }
    };

    /**
     * Tags each loaded estate with the upper-case first letter of its name's pinyin, or # when
     * that character is not A to Z. The sorted distinct letters go to the side bar, with # first
     * when present; names starting with B, A and a digit give #, A, B. The returned list holds the
     * same Estate objects in load order, and only their sortLetters change.
     */
    private List<Estate> filledData() {
        List<Estate> estates = new ArrayList<>();
        boolean isHaveLetters = false;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < estateList.size(); i++) {
            Estate estate = estateList.get(i);
            String pinyin = PinyinUtils.getPingYin(estateList.get(i).estateName);
            String firstLating = pinyin.substring(0, 1).toUpperCase();
            if (firstLating.matches("[A-Z]")) {
                estate.sortLetters = firstLating.toUpperCase();
                if (!list.contains(firstLating)) {
                    list.add(firstLating);
                }
            } else {
                estate.sortLetters = "#";
                isHaveLetters = true;
            }
            estates.add(estate);
        }
        Collections.sort(list);
        if (isHaveLetters) {
            list.add(0, "#");
        }
        String[] indexItems = new String[list.size()];
        list.toArray(indexItems);
        // The side bar becomes visible once it has been given letters.
        sideBar.setIndexItems(indexItems);
        sideBar.setVisibility(View.VISIBLE);
        return estates;
    }
}
