/*
 * Shows the alleys of the estate passed in the intent as a paged, pull-to-refresh list with a
 * letter side bar. onCreate sets up the views, side bar, listeners and adapter in that order, and
 * the closing refresh call fires the refresh listener that loads page 1. Each page arrives in
 * responseCallback and is appended to alleyList. filledData then rebuilds the side bar letters
 * over everything loaded so far before the adapter is updated. currentPage is shared by the
 * load-more listener, loadData and the callback to decide which page to request next.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.smart.community.net.entity.AlleyPage;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.req.SearchAlleyReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.SearchAlleyRes;
import com.smart.community.ui.adapter.AlleyAdapter;
import com.smart.community.utils.PinyinUtils;
import com.smart.community.widget.slidebar.EasySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_alley_choose)
public class AlleyChooseActivity extends XUtilsBaseActivity {

    private Estate estate;

    /**
     * Last page returned by the server; null means nothing is loaded yet, so loadData asks for
     * page 1.
     */
    private AlleyPage currentPage;

    private EstateRepository estateRepository;

    private View emptyView;
    private TextView currentChoose;
    private EasySideBar sideBar;
    private LRecyclerView recyclerView;

    private List<Alley> alleyList = new ArrayList<>();
    private AlleyAdapter alleyAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Both success and failure close the refresh or load-more indicator first, so the list does
     * not stay in its loading state.
     */
    private ResponseCallback<SearchAlleyRes> responseCallback = new ResponseCallback<SearchAlleyRes>() {
        @Override
        public void onSuccess(SearchAlleyRes res) {
            recyclerView.refreshComplete(10);
            if (res.code == 0) {
                if (alleyList == null) {
                    alleyList = new ArrayList<>();
                }
                // Stored before the next load-more compares currPage with totalPage.
                currentPage = res.page;
                alleyList.addAll(res.page.list);

                // filledData walks the whole accumulated list, so the side bar letters cover every
                // page loaded, not just this one.
                List<Alley> data = filledData();
                alleyAdapter.setData(data);
                lRecyclerViewAdapter.notifyDataSetChanged();
            } else {
                // A non-zero code leaves the list unchanged and passes the code to
                // checkTokenExpire from the base activity.
                checkTokenExpire(res.code);
            }
        }

        @Override
        public void onFail(CommonRes res) {
            recyclerView.refreshComplete(10);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("街巷");
        intiView();
        // intiView has already called finish() when no estate was passed
        if (estate == null) {
            return;
        }
        // The side bar, listeners and adapter use fields set in intiView, so they run only after
        // it has found an estate.
        initSideBar();
        initEvents();
        setAdapter();
    }

    private void intiView() {
        // The estate is required: its estateId goes into every search request, and its city and
        // name fill the header text.
        estate = getIntent().getParcelableExtra("key_estate");
        if (estate == null) {
            finish();
            return;
        }

        emptyView = findViewById(R.id.empty_view);
        currentChoose = (TextView) findViewById(R.id.current_choose);
        sideBar = (EasySideBar) findViewById(R.id.sidebar);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);

        estateRepository = new EstateRepository();

        currentChoose.setText(estate.city + " " + estate.estateName);
    }

    private void initSideBar() {
        sideBar.setLazyRespond(false);
        sideBar.setTextColor(R.color.colorSlidebar);
        sideBar.setMaxOffset(60);
        // Kept hidden until filledData has index letters to show.
        sideBar.setVisibility(View.INVISIBLE);
    }

    private void initEvents() {
        sideBar.setOnSelectIndexItemListener(new EasySideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(int index, String word) {
                // The code treats -1 as no row for the letter. Example with 10 alleys (half is 5):
                // position 3 scrolls the list to 3, position 6 asks the layout manager for 7, and
                // position 9, the last one, uses scrollToPositionWithOffset with 10.
                int position = alleyAdapter.getPositionForSection(word.charAt(0));
                if (position > alleyList.size() / 2) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null && position != -1) {
                        if (position == alleyList.size() - 1) {
                            layoutManager.scrollToPositionWithOffset(position + 1, Integer.MIN_VALUE);
                        } else {
                            layoutManager.scrollToPosition(position + 1);
                        }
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
        // Starts empty; rows are set later from responseCallback.
        List<Alley> list = new ArrayList<>();
        alleyAdapter = new AlleyAdapter(this);
        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayout);
        alleyAdapter.setData(list);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(alleyAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);

        recyclerView.setFooterViewHint("加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Before the first response currentPage is null and load-more does nothing; once
                // currPage reaches totalPage the footer switches to its no-more state.
                if (currentPage != null) {
                    if (currentPage.currPage < currentPage.totalPage) {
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
                // Resets paging and clears loaded alleys so the following loadData starts again
                // from page 1.
                recyclerView.setNoMore(false);
                currentPage = null;
                alleyList.clear();
                lRecyclerViewAdapter.notifyDataSetChanged();
                loadData();
            }
        });

        // Must come after the listeners are set, since it triggers onRefresh, which sends the
        // first request.
        recyclerView.refresh();
    }

    private boolean loadData() {
        SearchAlleyReq req = new SearchAlleyReq();

        // Page is 1 when nothing is loaded, otherwise currPage + 1. Example: currPage 2 of
        // totalPage 3 requests page 3; currPage 3 of 3 gives 4, so nothing is sent and false is
        // returned.
        int scrollPage = 1;
        if (currentPage != null) {
            scrollPage = currentPage.currPage + 1;
            if (scrollPage > currentPage.totalPage) {
                return false;
            }
        }
        req.page = String.valueOf(scrollPage);
        // Each request asks for 20 alleys.
        req.limit = "20";

        req.estateId = String.valueOf(estate.estateId);

        estateRepository.searchAlley(req, responseCallback);
        return true;
    }

    /**
     * 为RecyclerView填充数据
     *
     */
    private List<Alley> filledData() {
        List<Alley> dataList = new ArrayList<>();
        List<String> letterList = new ArrayList<>();

        boolean hasOther = false;

        String pinyin = "";
        // Items keep the order in which they were loaded; only the index letters are sorted. A
        // name whose pinyin is empty would make substring(0, 1) throw.
        for (int i = 0; i < alleyList.size(); i++) {
            Alley item = alleyList.get(i);
            pinyin = PinyinUtils.getPingYin(alleyList.get(i).alleyName);
            String letter = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (letter.matches("[A-Z]")) {
                // sortLetters holds the uppercase first letter, or "#" for a name whose pinyin
                // does not start with A to Z.
                item.sortLetters = letter.toUpperCase();
                // 判断Letter列表中没有该Letter，才加入list中，存在则不加入
                if (!letterList.contains(letter)) {
                    letterList.add(letter);
                }
            } else {
                item.sortLetters = "#";
                hasOther = true;
            }

            dataList.add(item);
        }

        //排序
        Collections.sort(letterList);
        // Example: pinyin initials b, a, b and 3 give letters [B, A], sorted to [A, B], then "#"
        // is put in front, giving #, A, B.
        if (hasOther) {
            letterList.add(0, "#");
        }

        String[] indexItems = new String[letterList.size()];
        letterList.toArray(indexItems);
        sideBar.setIndexItems(indexItems);
        sideBar.setVisibility(View.VISIBLE);

        return dataList;
    }

}
