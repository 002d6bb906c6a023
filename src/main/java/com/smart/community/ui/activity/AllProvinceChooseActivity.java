/*
 * Shows a pull-to-refresh, paged list of provinces and cities with an alphabetic side index, and
 * returns the tapped entry to the caller. Each reply is appended to provinceCities, and
 * currentPage stores the paging state that load-more and loadData use to decide whether another
 * page exists. After each page, filledData gives every entry a sort letter and rebuilds the
 * side-bar letters, so the index always covers every entry loaded so far. A refresh clears the
 * list and paging state, then loads page 1; the initial refresh() call in setAdapter starts the
 * first load.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.smart.community.R;
import com.smart.community.net.HouseRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.ProvinceCity;
import com.smart.community.net.entity.ProvinceCityPage;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.ProvinceCityRes;
import com.smart.community.ui.adapter.ProvinceAdapter;
import com.smart.community.widget.slidebar.EasySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllProvinceChooseActivity extends BaseActivity implements View.OnClickListener {


    private View back;
    private View emptyView;
    private EasySideBar sideBar;
    private LRecyclerView recyclerView;

    private HouseRepository houseRepository;

    /**
     * Null before the first reply and after a refresh; load-more does nothing while it is null.
     */
    private ProvinceCityPage currentPage;
    private List<ProvinceCity> provinceCities = new ArrayList<>();

    /**
     * Shared by every page request: it ends the refresh or load-more indicator whether the request
     * succeeds or fails, and on code 0 it appends the page and rebuilds the adapter data.
     */
    private ResponseCallback<ProvinceCityRes> responseCallback = new ResponseCallback<ProvinceCityRes>() {
        @Override
        public void onSuccess(ProvinceCityRes res) {
            recyclerView.refreshComplete(10);
            if (res.code == 0) {
                if (provinceCities == null) {
                    provinceCities = new ArrayList<>();
                }
                currentPage = res.page;
                // Entries are appended, so a page fetched twice would appear twice; refresh is the
                // only path that clears the list.
                provinceCities.addAll(res.page.list);
                List<ProvinceCity> newData = filledData();
                provinceAdapter.setData(newData);
                lRecyclerViewAdapter.notifyDataSetChanged();
            } else {
                checkTokenExpire(res.code);
            }
        }

        @Override
        public void onFail(CommonRes res) {
            recyclerView.refreshComplete(10);
        }
    };


    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private ProvinceAdapter provinceAdapter;

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row's view tag holds its ProvinceCity; it is returned as "key_province" with
            // RESULT_OK on the launching intent.
            ProvinceCity data = (ProvinceCity) v.getTag();
            Intent it = getIntent();
            it.putExtra("key_province", data);
            setResult(RESULT_OK, it);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_choose);
        intiView();
        initSideBar();
        initEvents();
        setAdapter();
    }

    private void intiView() {
        back = findViewById(R.id.back);
        emptyView = findViewById(R.id.empty_view);
        sideBar = (EasySideBar) findViewById(R.id.sidebar);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        back.setOnClickListener(this);
        houseRepository = new HouseRepository();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void initSideBar() {
        sideBar.setLazyRespond(false);
        sideBar.setTextColor(R.color.colorSlidebar);
        sideBar.setMaxOffset(60);
        // Hidden until filledData has supplied index letters, so an empty index is never shown.
        sideBar.setVisibility(View.INVISIBLE);
    }

    private void initEvents() {
        sideBar.setOnSelectIndexItemListener(new EasySideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(int touchPosition, String letter) {
                // A position of -1 means no row has that letter; every branch below checks for -1
                // before scrolling by adapter position.
                int position = provinceAdapter.getPositionForSection(letter.charAt(0));

                // Letters in the lower half of the list scroll through the layout manager to
                // position + 1. The last row uses scrollToPositionWithOffset with
                // Integer.MIN_VALUE as the offset, while the upper half scrolls the view directly
                // to the unshifted position.
                if (position > provinceCities.size() / 2) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager == null || position == -1) {
                        return;
                    }
                    if (position == provinceCities.size() - 1) {
                        layoutManager.scrollToPositionWithOffset(position + 1, Integer.MIN_VALUE);
                    } else {
                        layoutManager.scrollToPosition(position + 1);
                    }
                } else {
                    if (position != -1) {
                        recyclerView.scrollToPosition(position);
                    }
                }
                if (position == -1) {
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        });
    }

    private void setAdapter() {
        provinceAdapter = new ProvinceAdapter(this, onItemClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        provinceAdapter.setData(provinceCities);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(provinceAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setFooterViewHint("加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (currentPage == null) {
                    return;
                }
                // For example, with currPage 2 of totalPage 5 the next page is fetched; at 5 of 5
                // the footer switches to its no-more state.
                if (currentPage.currPage < currentPage.totalPage) {
                    loadData();
                } else {
                    recyclerView.setNoMore(true);
                }
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the no-more footer and paging so the reload starts from page 1 with an
                // empty list.
                recyclerView.setNoMore(false);
                currentPage = null;
                provinceCities.clear();
                lRecyclerViewAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        recyclerView.refresh();

    }

    /**
     * Returns false without sending a request when the next page would pass totalPage; otherwise
     * it requests page currPage + 1, or page 1 when nothing has been loaded yet.
     */
    private boolean loadData() {
        CommonListReq commonListReq = new CommonListReq();
        int currPage = 1;
        if (currentPage != null) {
            currPage = currentPage.currPage + 1;
            if (currPage > currentPage.totalPage) {
                return false;
            }
        }
        commonListReq.page = String.valueOf(currPage);
        commonListReq.limit = "20";

        houseRepository.getAllProvinceCity(commonListReq, responseCallback);
        return true;
    }

    /**
     * Returns the entries in the order they were loaded; only the index letters are sorted.
     */
    private List<ProvinceCity> filledData() {
        List<ProvinceCity> filterDateList = new ArrayList<>();
        List<String> letters = new ArrayList<>();
        boolean containsOther = false;

        for (int i = 0; i < provinceCities.size(); i++) {
            ProvinceCity sortCity = provinceCities.get(i);
            String firstChar = sortCity.firstChar;
            // Only a single uppercase letter A–Z counts as a letter; anything else, including
            // lowercase, goes to "#".
            if (firstChar.matches("[A-Z]")) {
                sortCity.sortLetters = firstChar.toUpperCase();
                if (!letters.contains(firstChar)) {
                    letters.add(firstChar);
                }
            } else {
                sortCity.sortLetters = "#";
                containsOther = true;
            }
            filterDateList.add(sortCity);
        }
        Collections.sort(letters);
        // "#" is placed first after the letters are sorted, so the index reads #, A, B, and so on.
        if (containsOther) letters.add(0, "#");
        String[] indexText = new String[letters.size()];
        letters.toArray(indexText);
        sideBar.setIndexItems(indexText);
        sideBar.setVisibility(View.VISIBLE);
        return filterDateList;
    }


}
