/*
 * Shows the buildings of the alley passed under "key_alley", fetched page by page from
 * EstateRepository.searchBuilding, in a pull-to-refresh LRecyclerView with a letter side bar.
 * onCreate reads the alley, then sets up the side bar, its listener and the adapter. setAdapter
 * ends with refresh(), which runs the refresh listener and so the first loadData. Each successful
 * response appends its page to buildingList and stores it in currentPage. filledData then regroups
 * everything loaded so far by first pinyin letter and rebuilds the side bar. Load-more asks for
 * another page only while currentPage says pages remain.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.EstateRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.Alley;
import com.smart.community.net.entity.Building;
import com.smart.community.net.entity.BuildingPage;
import com.smart.community.net.req.SearchBuildingReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.SearchBuildingRes;
import com.smart.community.ui.adapter.BuildingAdapter;
import com.smart.community.utils.PinyinUtils;
import com.smart.community.widget.slidebar.EasySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_building_choose)
public class BuildingChooseActivity extends XUtilsBaseActivity {

    private View emptyView;
    private TextView currentChoose;
    private EasySideBar sideBar;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private BuildingAdapter buildingAdapter;
    private EstateRepository estateRepository;
    private Alley alley;
    /**
     * Collects every page fetched since the last refresh. The same list object is handed to the
     * adapter in setAdapter and is cleared on refresh.
     */
    private List<Building> buildingList = new ArrayList<>();
    /**
     * Paging info from the last successful response. Null means nothing has loaded yet, so
     * loadData asks for page 1.
     */
    private BuildingPage currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("单元");
        intiView();
        // intiView calls finish() when the extra is missing, but finish does not end onCreate.
        // Returning here keeps the rest of the setup away from views that were never looked up.
        if (alley == null) {
            return;
        }
        initSideBar();
        initEvents();
        setAdapter();
    }

    private void intiView() {
        alley = getIntent().getParcelableExtra("key_alley");
        if (alley == null) {
            finish();
            return;
        }
        emptyView = findViewById(R.id.empty_view);
        currentChoose = findViewById(R.id.current_choose);
        sideBar = findViewById(R.id.sidebar);
        recyclerView = findViewById(R.id.recycler_view);
        estateRepository = new EstateRepository();
        currentChoose.setText(alley.alleyName);
    }

    private void initSideBar() {
        sideBar.setLazyRespond(false);
        sideBar.setTextColor(R.color.colorSlidebar);
        sideBar.setMaxOffset(60);
        // Kept invisible until filledData has index letters to show.
        sideBar.setVisibility(View.INVISIBLE);
    }

    private void initEvents() {
        sideBar.setOnSelectIndexItemListener(new EasySideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(int index, String tag) {
                // The position is compared with -1 below, which is treated as no matching item.
                // Example with 20 buildings: position 15 is past 20/2 = 10, so the layout manager
                // scrolls to 16. Position 19 is the last item and uses
                // scrollToPositionWithOffset(20, Integer.MIN_VALUE). Position 4 goes straight to
                // recyclerView.scrollToPosition(4).
                int position = buildingAdapter.getPositionForSection(tag.charAt(0));
                if (position > buildingList.size() / 2) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (mLayoutManager != null && position != -1) {
                        if (position == buildingList.size() - 1) {
                            mLayoutManager.scrollToPositionWithOffset(position + 1, Integer.MIN_VALUE);
                        } else {
                            mLayoutManager.scrollToPosition(position + 1);
                        }
                    }
                } else {
                    if (position != -1)
                        recyclerView.scrollToPosition(position);
                }
                if (position == -1)
                    recyclerView.smoothScrollToPosition(position);
            }
        });
    }

    private void setAdapter() {
        buildingAdapter = new BuildingAdapter(BuildingChooseActivity.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        buildingAdapter.setData(buildingList);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(buildingAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // Footer texts for the loading, all-loaded and network-failure states.
        recyclerView.setFooterViewHint("加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Before the first page arrives, currentPage is null and load-more does nothing.
                // Example: currPage 2 of totalPage 3 fetches page 3; at 3 of 3 the footer is
                // switched to no-more.
                if (currentPage != null) {
                    if (currentPage.currPage.intValue() < currentPage.totalPage.intValue()) {
                        loadData();
                    } else {
                        recyclerView.setNoMore(true);
                    }
                }
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The paging state and the list are reset before loadData. This makes loadData
                // compute page 1, and stops new results from being appended to stale items.
                recyclerView.setNoMore(false);
                currentPage = null;
                buildingList.clear();
                lRecyclerViewAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        // Starts the initial load through the refresh listener above.
        recyclerView.refresh();
    }

    /**
     * Requests the page after currentPage, or page 1 when currentPage is null, at 20 items per
     * page for this alley's id. Returns false without a request when it is past the last page.
     * Example: currPage 3 with totalPage 3 gives 4 > 3. The callers ignore the return value.
     */
    private boolean loadData() {
        SearchBuildingReq searchBuildingReq = new SearchBuildingReq();
        int currentNums = 1;
        if (currentPage != null) {
            currentNums = currentPage.currPage.intValue() + 1;
            if (currentNums > currentPage.totalPage.intValue()) {
                return false;
            }
        }
        searchBuildingReq.page = String.valueOf(currentNums);
        searchBuildingReq.limit = "20";
        searchBuildingReq.alleyId = String.valueOf(alley.alleyId);
        estateRepository.searchBuilding(searchBuildingReq, responseCallback);
        return true;
    }

    private ResponseCallback<SearchBuildingRes> responseCallback = new ResponseCallback<SearchBuildingRes>() {
        @Override
        public void onSuccess(SearchBuildingRes res) {
            // Called on both success and failure so that the header or footer loading state ends.
            recyclerView.refreshComplete(10);
            // Code 0 means success. Any other code is passed to checkTokenExpire, and the list is
            // left unchanged.
            if (res.code == 0) {
                if (buildingList == null) {
                    buildingList = new ArrayList<>();
                }
                currentPage = res.page;
                // The new page is appended, and then filledData re-derives the letters over the
                // whole accumulated list. The side bar therefore covers every item loaded so far,
                // not just the latest page.
                buildingList.addAll(res.page.list);
                List<Building> buildings = filledData();
                buildingAdapter.setData(buildings);
                lRecyclerViewAdapter.notifyDataSetChanged();
            } else {
                checkTokenExpire(res.code);
            }
        }

        @Override
        public void onFail(CommonRes pRes) {
            recyclerView.refreshComplete(10);
        }
    };

    /**
     * Takes the upper-cased first character of each building name's pinyin. An A–Z letter becomes
     * that building's sortLetters and is added once to the index. Anything else gives "#". The
     * index is sorted with "#" placed first when present. Buildings keep their loaded order and
     * are changed in place. Example: pinyin starting "d", "a", "1" gives the index ["#", "A",
     * "D"].
     */
    private List<Building> filledData() {
        List<Building> buildings = new ArrayList<>();
        List<String> indexStrings = new ArrayList<>();
        boolean has = false;
        for (int i = 0; i < buildingList.size(); i++) {
            Building building = buildingList.get(i);
            String indexString = PinyinUtils.getPingYin(buildingList.get(i).buildingName)
                    .substring(0, 1).toUpperCase();
            if (indexString.matches("[A-Z]")) {
                building.sortLetters = indexString.toUpperCase();
                if (!indexStrings.contains(indexString)) {
                    indexStrings.add(indexString);
                }
            } else {
                has = true;
                building.sortLetters = "#";
            }
            buildings.add(building);
        }
        Collections.sort(indexStrings);
        if (has) {
            indexStrings.add(0, "#");
        }
        String[] strings = new String[indexStrings.size()];
        indexStrings.toArray(strings);
        sideBar.setIndexItems(strings);
        sideBar.setVisibility(View.VISIBLE);
        return buildings;
    }
}
