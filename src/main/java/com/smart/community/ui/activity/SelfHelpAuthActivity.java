/*
 * Lists estates for self-service authorization and lets the user jump through them by pinyin
 * initial on a side bar. Estates are fetched page by page from EstateRepository, with an optional
 * name keyword. currentPage holds the last page the server returned; when it is null, the next
 * loadData asks for page 1, which pull-to-refresh and a search both arrange. Each successful page
 * is appended to estateList. filledData then tags every estate with a sort letter and rebuilds the
 * side-bar index before the adapter is refreshed. A header button opens the authorization record
 * screen.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.EstateRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.EstatePage;
import com.smart.community.net.req.SearchEstateReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.SearchEstateRes;
import com.smart.community.ui.adapter.SelfHelpAuthAdapter;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.PinyinUtils;
import com.smart.community.widget.slidebar.EasySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_self_help_auth)
public class SelfHelpAuthActivity extends XUtilsBaseActivity implements View.OnClickListener{
    private SelfHelpAuthAdapter selfHelpAuthAdapter;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Shared list: the response callback appends to it, while refresh and a keyword search on page
     * 1 clear it. The side-bar handler reads its size.
     */
    private List<Estate>  estateList = new ArrayList<>();
    private EasySideBar sideBar;
    private View emptyView;
    private EditText searchContent;
    private ImageView search;
    private EstateRepository estateRepository;
    private EstatePage currentPage;
    /**
     * Read from the search field only when page 1 is requested, then reused for every later page
     * of the same search.
     */
    private String searchKeyword;

    /**
     * One callback serves every searchEstate call, first pages and later pages alike.
     */
    private ResponseCallback<SearchEstateRes> responseCallback = new ResponseCallback<SearchEstateRes>() {

        @Override
        public void onSuccess(SearchEstateRes data) {
            // 结束刷新
            recyclerView.refreshComplete(10);
            if (data.code==0) {
                if (estateList==null) {
                    estateList = new ArrayList<>();
                }
                currentPage = data.page;
                // Pages are appended, not replaced, so page 1 relies on refresh or the keyword
                // search having cleared the list first.
                estateList.addAll(data.page.list);
                // filledData returns a new list holding the same Estate objects in server order,
                // and the adapter gets that list.
                List<Estate> Lists = filledData();
                selfHelpAuthAdapter.setData(Lists);
                lRecyclerViewAdapter.notifyDataSetChanged();


            }else{
                // A non-zero code leaves the list and currentPage untouched. The list is still
                // made visible just below.
                checkTokenExpire(data.code);
            }
            recyclerView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onFail(CommonRes data) {
            // A failed call only stops the refresh indicator; the list and currentPage stay as
            // they were, so a retry continues from the same page.
            recyclerView.refreshComplete(10);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("自助授权");
        intiView();
        initSideBar();
        initEvents();
        setAdapter();

    }

    private void intiView(){
        setHeaderRightListener("记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), ApplyAuthRecordActivity.class);
                startActivity(intent);
            }
        });
        emptyView = findViewById(R.id.empty_view);
        View searchView =  findViewById(R.id.search_view);
        searchView.setFocusable(true);
        searchView.setFocusableInTouchMode(true);
        searchContent = (EditText) findViewById(R.id.search_content);
        search = (ImageView) findViewById(R.id.search_button);
        sideBar = (EasySideBar) findViewById(R.id.sidebar);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        search.setOnClickListener(this);
        estateRepository = new EstateRepository();
        // Handles the keyboard search action the same way as the search button. Returning true
        // consumes the action; other actions go on to the default handling.
        searchContent.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId==EditorInfo.IME_ACTION_SEARCH){
                if (TextUtils.isEmpty(searchContent.getText().toString())){
                    CustomToastUtils.showShort(StringUtils.getString(R.string.prompt_input_estate));
                }else{
                    // Clearing noMore and currentPage makes loadData ask for page 1 with the new
                    // keyword.
                    recyclerView.setNoMore(false);
                    currentPage = null;
                    loadData();
                }
                return true;
            }else {
                return false;
            }        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 搜索按钮事件
            case R.id.search_button:
                if (TextUtils.isEmpty(searchContent.getText().toString())){
                    CustomToastUtils.showShort(StringUtils.getString(R.string.prompt_input_estate));
                }else{
                    recyclerView.setNoMore(false);
                    currentPage = null;
                    loadData();
                }
                break;
        }
    }

    private void initSideBar() {
        // The bar stays invisible until filledData first gives it index letters and shows it.
        sideBar.setLazyRespond(false);
        sideBar.setTextColor(R.color.colorSlidebar);
        sideBar.setMaxOffset(60);
        sideBar.setVisibility(View.INVISIBLE);
    }

    private void initEvents() {
        // 设置右侧触摸监听
        sideBar.setOnSelectIndexItemListener((index, indexItemStr) -> {
            // 通过首字母查找列表中的位置
            int position = selfHelpAuthAdapter.getPositionForSection(indexItemStr.charAt(0));
            if (position > (estateList.size() / 2)) {
                LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearManager != null && position != -1) {
                    if (position == estateList.size() - 1) {
                        linearManager.scrollToPositionWithOffset(position + 1, Integer.MIN_VALUE);
                    } else {
                        linearManager.scrollToPosition(position + 1);
                    }
                }
            } else if (position != -1) {
                recyclerView.scrollToPosition(position);
            }
            if (position == -1) {
                recyclerView.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        selfHelpAuthAdapter = new SelfHelpAuthAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        selfHelpAuthAdapter.setData(estateList);
        /**setAdapter*/
        lRecyclerViewAdapter = new LRecyclerViewAdapter(selfHelpAuthAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setFooterViewHint("加载中","已经全部为你呈现了","网络不给力啊，点击再试一次吧");
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 异步获取数据 刷新adapter
                if (currentPage!=null){
                    if (currentPage.currPage < currentPage.totalPage){
                        loadData();
                    }else{
                        recyclerView.setNoMore(true);
                    }
                }
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 在此进行刷新操作
                recyclerView.setNoMore(false);
                currentPage = null;
                estateList.clear();
                lRecyclerViewAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        //自动触发刷新
        recyclerView.refresh();
    }

    /**
     * 加载下一页数据
     */
    private boolean loadData() {
        SearchEstateReq req = new SearchEstateReq();
        // The next page follows the last one returned. With currPage 2 of 3, page 3 is requested.
        // With currPage 3 of 3, pageNum 4 exceeds totalPage and the method returns false without a
        // request.
        int pageNum = 1;
        if (currentPage!=null){
            pageNum = currentPage.currPage + 1;
            if (pageNum > currentPage.totalPage)
                return false;
        }
        req.page = String.valueOf(pageNum);
        // Page size sent to the server is 20.
        req.limit = "20";
        // A keyword clears the list on page 1 so results replace it, and is kept for later pages.
        // The field is emptied after its text is copied into the request.
        if (pageNum == 1) {
            searchKeyword = searchContent.getText().toString();
        }
        if (!TextUtils.isEmpty(searchKeyword)) {
            req.keyword = searchKeyword;
            if (pageNum == 1) {
                estateList.clear();
                searchContent.setText("");
            }
        }
        estateRepository.searchEstate(req, responseCallback);
        return true;
    }


    /**
     * 为RecyclerView填充数据
     */
    private List<Estate> filledData() {
        List<Estate> mSortList = new ArrayList<>();
        ArrayList<String> indexString = new ArrayList<>();
        boolean isHasJing = false;
        // Each estate's sort letter is the upper-cased first character of its name's pinyin.
        for (int i = 0; i < estateList.size(); i++) {
            Estate sortModel = estateList.get(i);
            // 汉字转换成拼音
            String pinyin = PinyinUtils.getPingYin(estateList.get(i).estateName);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.sortLetters = sortString.toUpperCase();
                if (!indexString.contains(sortString)) {
                    indexString.add(sortString);
                }
            } else {
                sortModel.sortLetters = "#";
                isHasJing = true;
            }
            mSortList.add(sortModel);
        }
        // The index is sorted, then "#" is put first if any estate was tagged with it. For
        // example, initials B, A and a non-letter give the index "#", "A", "B", while the entries
        // themselves keep their server order.
        Collections.sort(indexString);
        if (isHasJing)
            indexString.add(0, "#");
        String[] indexArrays = new String[indexString.size()];
        indexString.toArray(indexArrays);
        // The side bar is rebuilt from scratch on every successful page, so letters that vanish
        // after a refresh disappear from it too.
        sideBar.setIndexItems(indexArrays);
        sideBar.setVisibility(View.VISIBLE);
        return mSortList;
    }
}
