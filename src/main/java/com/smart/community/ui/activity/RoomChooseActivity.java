/*
 * Lists the rooms of one building, passed in the intent as a Building parcelable, in a paged
 * pull-to-refresh list with a letter side index. A refresh clears the paging state and loads page
 * 1, and each load-more asks for the page after currentPage until totalPage is reached. Each
 * successful page is appended to roomList, then filledData assigns every room a sort letter from
 * the pinyin of its name and rebuilds the side bar letters before the adapter receives the data.
 * Without a building the activity finishes and skips all setup.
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
import com.smart.community.net.entity.Building;
import com.smart.community.net.entity.Room;
import com.smart.community.net.entity.RoomPage;
import com.smart.community.net.req.SearchRoomReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.SearchRoomRes;
import com.smart.community.ui.adapter.RoomAdapter;
import com.smart.community.utils.PinyinUtils;
import com.smart.community.widget.slidebar.EasySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_room_choose)
public class RoomChooseActivity extends XUtilsBaseActivity {
    private TextView currentChoose;

    private View emptyView;

    private EstateRepository estateRepository;
    private LRecyclerView recyclerView;
    private RoomAdapter roomAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private EasySideBar sideBar;
    /**
     * Accumulates rooms across pages; only a refresh clears it.
     */
    private List<Room> roomList = new ArrayList<>();
    private Building building;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("房号");
        intiView();
        // intiView has already called finish when the extra is missing; returning here skips setup
        // that would read the views and building it never assigned.
        if (building == null) {
            return;
        }
        initSideBar();
        initEvents();
        setAdapter();
    }

    private void intiView() {
        building = getIntent().getParcelableExtra("key_building");
        if (building == null) {
            finish();
            return;
        }

        emptyView = findViewById(R.id.empty_view);
        currentChoose = (TextView) findViewById(R.id.current_choose);

        sideBar = (EasySideBar) findViewById(R.id.sidebar);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        estateRepository = new EstateRepository();
        currentChoose.setText(building.buildingName);
    }

    private void initSideBar() {
        // The side bar starts hidden and becomes visible once filledData has given it letters.
        sideBar.setLazyRespond(false);
        sideBar.setTextColor(R.color.colorSlidebar);
        sideBar.setMaxOffset(60);
        sideBar.setVisibility(View.INVISIBLE);
    }

    private void initEvents() {

        sideBar.setOnSelectIndexItemListener(new EasySideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(int index, String letter) {
                // The letter maps to an adapter position through getPositionForSection. Example
                // with 10 rooms: position 7 is past half, so the layout manager scrolls to 8;
                // position 9, the last, scrolls to 10 with an Integer.MIN_VALUE offset; position 3
                // scrolls the list to 3.
                int position = roomAdapter.getPositionForSection(letter.charAt(0));
                if (position > roomList.size() / 2) {
                    LinearLayoutManager manager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    if (manager != null && position != -1) {
                        if (position == roomList.size()-1) {
                            manager.scrollToPositionWithOffset(position + 1, Integer.MIN_VALUE);
                        } else {
                            manager.scrollToPosition(position + 1);
                        }
                    }
                } else {
                    if (position != -1) {
                        recyclerView.scrollToPosition(position);
                    }
                }

                if(position==-1){
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        });
    }

    private void setAdapter() {
        ArrayList<Room> data = new ArrayList<>();
        roomAdapter = new RoomAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        roomAdapter.setData(data);

        lRecyclerViewAdapter = new LRecyclerViewAdapter(roomAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setFooterViewHint("加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

        // Load-more acts only after a page has arrived; once currPage reaches totalPage the footer
        // switches to its no-more state.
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
        // Resets paging so loadData starts at page 1 and the earlier rooms are dropped before the
        // reload.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.setNoMore(false);
                currentPage = null;
                roomList.clear();
                lRecyclerViewAdapter.notifyDataSetChanged();
                loadData();
            }
        });

        recyclerView.refresh();
    }

    private boolean loadData() {
        SearchRoomReq req = new SearchRoomReq();
        // Example: currPage 2 of totalPage 3 requests page 3; at currPage 3 the method returns
        // false and sends nothing. Each request asks for 20 rooms of the intent's building.
        int nextPage = 1;
        if (currentPage != null) {
            nextPage = currentPage.currPage + 1;
            if (nextPage > currentPage.totalPage) {
                return false;
            }
        }
        req.page = String.valueOf(nextPage);
        req.limit = "20";
        req.buildingId = String.valueOf(building.buildingId);
        estateRepository.searchRoom(req, responseCallback);
        return true;
    }

    private ResponseCallback<SearchRoomRes> responseCallback = new ResponseCallback<SearchRoomRes>() {
        @Override
        public void onSuccess(SearchRoomRes response) {
            // Ends the refresh or load-more footer state on both success and failure.
            recyclerView.refreshComplete(Integer.valueOf(PAGE_SIZE));
            if (response.code == 0) {
                if (roomList == null)
                    roomList = new ArrayList<>();
                // Kept so the next loadData and the load-more check use its currPage and
                // totalPage.
                currentPage = response.page;
                roomList.addAll(response.page.list);
                // filledData reprocesses the whole accumulated list, so the side bar letters
                // always cover every loaded page.
                List<Room> data = filledData();
                roomAdapter.setData(data);
                lRecyclerViewAdapter.notifyDataSetChanged();
            } else {
                checkTokenExpire(response.code);
            }
        }

        @Override
        public void onFail(CommonRes response) {
            recyclerView.refreshComplete(Integer.valueOf(PAGE_SIZE));
        }
    };
    private RoomPage currentPage;

    private static final String PAGE_SIZE = "10";

    private List<Room> filledData() {
        List<Room> data = new ArrayList<>();
        List<String> letters = new ArrayList<>();
        boolean hasOther = false;
        // Each room's sortLetters is the first pinyin letter, uppercased, or # when it is not A to
        // Z; letters collects each distinct letter once. Example: names whose pinyin starts with
        // b, A and 1 get B, A and #.
        for (int i = 0; i < roomList.size(); i++) {
            Room room = roomList.get(i);
            String pinyin = PinyinUtils.getPingYin(roomList.get(i).roomName);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                room.sortLetters = sortString.toUpperCase();
                if (letters.contains(sortString) == false) {
                    letters.add(sortString);
                }
            } else {
                room.sortLetters = "#";
                hasOther = true;
            }
            data.add(room);
        }

        // Only the index letters are sorted, with # put first if any room used it, e.g. [#, A, B];
        // the rooms keep their loaded order.
        Collections.sort(letters);
        if (hasOther) {
            letters.add(0, "#");
        }

        String[] arr = new String[letters.size()];
        letters.toArray(arr);
        sideBar.setIndexItems(arr);
        sideBar.setVisibility(View.VISIBLE);

        return data;
    }
}
