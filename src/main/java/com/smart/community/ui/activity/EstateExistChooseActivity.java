/*
 * Lists the estates of one area, taken from the ProvinceCityExist passed in the starting intent,
 * and returns the user's choice to the caller as an activity result. Paging follows one rule
 * throughout: loadData asks for the page after currentPage, and responseCallback appends it to
 * estates and rebuilds the letter-indexed rows with filledData. Each exit with a result reuses the
 * starting intent and puts back the province and rent extras. It adds key_estate for a tapped
 * estate or key_estate_all for the choose-all button, and an empty page returns with neither.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.smart.community.R;
import com.smart.community.net.EstateRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.EstatePage;
import com.smart.community.net.entity.ProvinceCityExist;
import com.smart.community.net.req.SearchEstateReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.SearchEstateRes;
import com.smart.community.ui.adapter.EstateExistAdapter;
import com.smart.community.utils.PinyinUtils;
import com.smart.community.widget.slidebar.EasySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EstateExistChooseActivity extends BaseActivity implements View.OnClickListener {

    private View back;
    private TextView chooseAll;
    private View emptyView;
    private LRecyclerView recyclerView;
    private EasySideBar sideBar;

    private EstateRepository estateRepository;

    /**
     * Rows of all pages loaded so far; also the list first handed to the adapter, and cleared on
     * refresh.
     */
    private List<Estate> estates = new ArrayList<>();
    private EstatePage currentPage;

    private EstateExistAdapter estateExistAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    private ProvinceCityExist provinceCityExist;
    /**
     * Area code of the first area in the first city of provinceCityExist; sent as areaCodes in
     * every request.
     */
    private Integer areaCode;
    /**
     * Rent flag read from the key_rent extra, false by default, passed back unchanged in every
     * result.
     */
    private boolean rent;

    private ResponseCallback<SearchEstateRes> responseCallback = new ResponseCallback<SearchEstateRes>() {
        @Override
        public void onSuccess(SearchEstateRes data) {
            recyclerView.refreshComplete(10);
            if (data.code == 0) {
                if (estates == null) {
                    estates = new ArrayList<>();
                }
                // An empty page ends the screen at once with RESULT_OK carrying only province and
                // rent, so the caller gets no estate. The same happens when a later page comes
                // back empty.
                if (data.page.list == null || data.page.list.size() == 0) {
                    Intent intent = getIntent();
                    intent.putExtra("key_province_exist", provinceCityExist);
                    intent.putExtra("key_rent", rent);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                currentPage = data.page;
                estates.addAll(data.page.list);
                List<Estate> es = filledData();
                estateExistAdapter.setData(es);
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
        setContentView(R.layout.activity_estate_exist_choose);
        intiView();
        initSideBar();
        initEvents();
        setAdapter();
    }

    private void intiView() {
        back = findViewById(R.id.back);
        chooseAll = findViewById(R.id.choose_all);
        emptyView = findViewById(R.id.empty_view);
        sideBar = findViewById(R.id.sidebar);
        recyclerView = findViewById(R.id.recycler_view);
        back.setOnClickListener(this);
        chooseAll.setOnClickListener(this);
        estateRepository = new EstateRepository();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Choosing all estates returns key_estate_all set to true and no single estate.
            case R.id.choose_all:
                Intent intent = getIntent();
                intent.putExtra("key_province_exist", provinceCityExist);
                intent.putExtra("key_rent", rent);
                intent.putExtra("key_estate_all", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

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
                // Same jump rule as the keyword search screen: the letter's first row, shifted by
                // one through the layout manager when it lies in the lower half of the list,
                // scrolled to directly otherwise.
                int firstVisiblePosition = estateExistAdapter.getPositionForSection(slectItems.charAt(0));
                if (firstVisiblePosition > estates.size() / 2) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (null != layoutManager && firstVisiblePosition != -1) {
                        if (firstVisiblePosition == estates.size() - 1) {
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

    /**
     * Reads the intent extras before building the list. Without a province, or with a null area
     * code in its first city's first area, the screen finishes before any adapter is set and no
     * request is made.
     */
    private void setAdapter() {
        rent = getIntent().getBooleanExtra("key_rent", false);

        provinceCityExist = getIntent().getParcelableExtra("key_province_exist");
        if (provinceCityExist == null) {
            finish();
            return;
        }
        areaCode = provinceCityExist.cities.get(0).areas.get(0).areaCode;
        if (areaCode == null) {
            finish();
            return;
        }
        estateExistAdapter = new EstateExistAdapter(this, onItemClickListener);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        estateExistAdapter.setData(estates);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(estateExistAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setFooterViewHint("加载中",
                "已经全部为你呈现了",
                "网络不给力啊，点击再试一次吧");
        // Nothing loads before the first page arrives; after the last page the footer switches to
        // no-more.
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
        // Refresh resets paging, empties the rows and asks for page 1 again.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.setNoMore(false);
                currentPage = null;
                estates.clear();
                lRecyclerViewAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        recyclerView.refresh();
    }

    /**
     * Page 1 when currentPage is null, otherwise currPage + 1 unless that passes totalPage, in
     * which case it returns false without a request. Each request filters by areaCode, asks for 20
     * rows and sends no keyword.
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
        searchEstateReq.areaCodes = String.valueOf(areaCode);
        estateRepository.searchEstate(searchEstateReq, responseCallback);
        return true;
    }

    /**
     * The tapped row's tag is its Estate, sent back as a Parcelable under key_estate together with
     * province and rent.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Estate estate = (Estate) v.getTag();
            Intent intent = getIntent();
            intent.putExtra("key_province_exist", provinceCityExist);
            intent.putExtra("key_estate", (Parcelable) estate);
            intent.putExtra("key_rent", rent);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Gives each estate the upper-case first pinyin letter of its name, or # for anything not A to
     * Z. The side bar gets the sorted distinct letters with # first when present, and the returned
     * list keeps the loaded order and the same objects.
     */
    private List<Estate> filledData() {
        List<Estate> estateList = new ArrayList<>();
        boolean isHaveLetters = false;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < estates.size(); i++) {
            Estate estate = estates.get(i);
            String pinyin = PinyinUtils.getPingYin(estates.get(i).estateName);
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
            estateList.add(estate);
        }
        Collections.sort(list);
        if (isHaveLetters) {
            list.add(0, "#");
        }
        String[] indexItems = new String[list.size()];
        list.toArray(indexItems);
        sideBar.setIndexItems(indexItems);
        sideBar.setVisibility(View.VISIBLE);
        return estateList;
    }
}
