/*
 * Shows door-open records grouped by day in a list that supports pull-to-refresh and load-more,
 * with a filter by opening method. Paging uses a cursor: topId holds the _id of the last record
 * received, and an empty or null topId means the first page. Each page of up to 20 records is
 * folded into doorOpenRecordDays by mergeDoorOpenRecords. moreDta is cleared after a short or
 * empty page, so later load-more calls only mark the list as finished. Refresh and a filter change
 * both reset topId, moreDta and the list before calling loadData. Tapping a record image shows the
 * picture in an overlay, and tapping the overlay hides it.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.DoorGuardRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.DoorOpenRecord;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.OpenDoorListRes;
import com.smart.community.ui.adapter.DoorOpenDayAdapter;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.ui.entity.DoorOpenRecordDay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;

/**
 * 开门记录页面
 */
@ContentView(R.layout.activity_record_opendoor)
public class OpendoorRecordsActivity extends XUtilsBaseActivity implements View.OnClickListener {
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private DoorOpenDayAdapter doorOpenDayAdapter;
    /**
     * Means no filter: loadData then calls the overloads without openType. Filter position p maps
     * to p + 9, so "全部" at position 0 gives this value.
     */
    private static final int OPEN_TYPE_ALL = 9;


    // 数据的仓库
    private DoorGuardRepository doorGuardRepository;
    private ImageView imageViewBig;
    private View coverView;
    /**
     * Paging cursor; loadData treats both "" and null as a request for the first page.
     */
    private String topId = "";
    /**
     * False once the server returns fewer than 20 records or none at all.
     */
    private boolean moreDta = true;
    private Integer openType = OPEN_TYPE_ALL;
    private TextView choose;
    private Dialog itemChooseDialog;

    /**
     * Order matters: the index plus 9 becomes openType in cateListOnItemClickListener.
     */
    private static String[] filterData = new String[]{"全部", "网络开门", "密码开门", "刷卡开门", "人脸开门"};
    private List<DoorOpenRecordDay> doorOpenRecordDays = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("开门记录");
        initView();
    }

    /**
     * init View
     */
    private void initView() {
        choose = setHeaderRightChooseListener("筛选", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any open filter dialog is closed first, so that only one is showing.
                if (itemChooseDialog != null && itemChooseDialog.isShowing()) {
                    itemChooseDialog.dismiss();
                }
                itemChooseDialog = DialogHelper.showListChooseDialog(OpendoorRecordsActivity.this, filterData, cateListOnItemClickListener);
            }
        });
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        imageViewBig = (ImageView) findViewById(R.id.head_big);
        coverView = findViewById(R.id.cover_view);
        coverView.setOnClickListener(this);

        doorOpenDayAdapter = new DoorOpenDayAdapter(this, imageClick);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // This list is handed to the adapter and is rebuilt in place by mergeDoorOpenRecords and
        // cleared on refresh.
        doorOpenRecordDays = new ArrayList<>();
        doorOpenDayAdapter.setData(doorOpenRecordDays);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(doorOpenDayAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);


        doorGuardRepository = new DoorGuardRepository();
        recyclerView.setFooterViewHint("加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once moreDta is false, no request is made and the footer shows its all-loaded
                // hint.
                if (moreDta) {
                    loadData();
                } else {
                    recyclerView.setNoMore(true);
                }
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the cursor and the shown days so the next request starts again from the
                // first page under the current filter.
                recyclerView.setNoMore(false);
                moreDta = true;
                topId = null;
                doorOpenRecordDays.clear();
                lRecyclerViewAdapter.notifyDataSetChanged();
                loadData();
            }
        });

        // Starts the first load through the refresh path, which also applies the resets above.
        recyclerView.refresh();
    }

    /**
     * 加载数据
     *
     * @return 总是返回 true
     */
    private boolean loadData() {
        // Four cases, chosen by cursor and filter: the first page or a later page, and each with
        // or without openType; every request asks for 20 records.
        if (TextUtils.isEmpty(topId)) {
            if (openType == OPEN_TYPE_ALL) {
                doorGuardRepository.getOpendoorRecords(20, responseCallback);
            } else {
                doorGuardRepository.getOpendoorRecords(20, openType, responseCallback);
            }
        } else {
            if (openType == OPEN_TYPE_ALL) {
                doorGuardRepository.getOpendoorRecordsByid(20, topId, responseCallback);
            } else {
                doorGuardRepository.getOpendoorRecordsByid(20, openType, topId, responseCallback);
            }
        }
        return true;
    }

    /**
     * 网络接口返回结果
     */
    private ResponseCallback<OpenDoorListRes> responseCallback = new ResponseCallback<OpenDoorListRes>() {
        @Override
        public void onSuccess(OpenDoorListRes response) {
            // Called on success and on failure alike so that the refresh or load-more indicator
            // stops.
            recyclerView.refreshComplete(10);
            if (response.code == 0) {
                final List<DoorOpenRecord> records = response.list;
                // An empty page ends paging and returns before the list is touched.
                if (records == null || records.size() == 0) {
                    moreDta = false;
                    return;
                }
                // The next page starts after this id. For example, a full page of 20 keeps paging
                // open, while a page of 12 also sets moreDta to false.
                topId = records.get(records.size() - 1)._id;
                if (records.size() < 20) {
                    moreDta = false;
                }
                boolean needScroll = false;
                // True only for the first page after a reset; that case scrolls to the top after a
                // 300 ms delay, once the list has been laid out.
                if (doorOpenRecordDays == null || doorOpenRecordDays.size() == 0) {
                    needScroll = true;
                }
                mergeDoorOpenRecords(records);
                doorOpenDayAdapter.setData(doorOpenRecordDays);
                lRecyclerViewAdapter.notifyDataSetChanged();
                if (needScroll) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    }, 300);
                }
            } else {
                // A non-zero code leaves the list and cursor unchanged; the code is only checked
                // for token expiry.
                checkTokenExpire(response.code);
            }
        }

        @Override
        public void onFail(CommonRes commonRes) {
            recyclerView.refreshComplete(10);
        }
    };

    /**
     * 把新访问的数据跟旧的进行一次聚合
     *
     * @param newRecord new data apped in
     */
    private void mergeDoorOpenRecords(List<DoorOpenRecord> newRecord) {
        // LinkedHashMap keeps insertion order, and that order becomes the order of the day groups.
        Map<String, List<DoorOpenRecord>> map = new LinkedHashMap<>();
        // Days already shown keep their place ahead of days that only the new page brings.
        for (DoorOpenRecordDay doorOpenRecordDayOld : doorOpenRecordDays) {
            map.put(doorOpenRecordDayOld.time, new ArrayList<DoorOpenRecord>());
        }

        // first deal with the new data
        for (DoorOpenRecord doorOpenRecord : newRecord) {
            // Records without a date are dropped, because they cannot be placed in a day.
            if (doorOpenRecord.openDoorDate == null) {
                continue;
            }
            // The day key is the text before the first space, so a value "day time" groups under
            // "day".
            String day = doorOpenRecord.openDoorDate.split(" ")[0];
            List<DoorOpenRecord> thisDayRecords = map.get(day);
            if (thisDayRecords == null) {
                thisDayRecords = new ArrayList<>();
            }
            thisDayRecords.add(doorOpenRecord);
            map.put(day, thisDayRecords);
        }

        //传进来新数据后，再操作原来数据
        for (DoorOpenRecordDay doorOpenRecordDayOld : doorOpenRecordDays) {
            String day = doorOpenRecordDayOld.time;
            List<DoorOpenRecord> thisDayRecords = map.get(day);
            if (thisDayRecords == null) {
                thisDayRecords = new ArrayList<>();
            }
            // Old records are appended after the new ones of the same day. For example, old day A
            // [a1, a2] plus new [a3 on A, b1 on B] gives A [a3, a1, a2], then B [b1].
            thisDayRecords.addAll(doorOpenRecordDayOld.list);
            map.put(day, thisDayRecords);
        }
        // 清空原来的，再重新组装数据
        doorOpenRecordDays.clear();
        // Rebuilds the day list in the map's key order: old days first, then days that only the
        // new page added.
        for (Map.Entry<String, List<DoorOpenRecord>> entry : map.entrySet()) {
            DoorOpenRecordDay doorOpenRecordDay = new DoorOpenRecordDay();
            doorOpenRecordDay.time = entry.getKey();
            doorOpenRecordDay.list = entry.getValue();
            doorOpenRecordDays.add(doorOpenRecordDay);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the overlay hides the enlarged picture again.
        if (v.getId() == R.id.cover_view) {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * 点击事件 点击加载大图
     */
    private View.OnClickListener imageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the record as the view's tag under R.id.glideIndexTag. completePicUrl is
            // preferred and pic is the fallback; if both are blank, the overlay stays hidden.
            DoorOpenRecord record = (DoorOpenRecord) v.getTag(R.id.glideIndexTag);
            if (record != null) {
                if (!StringUtils.isTrimEmpty(record.completePicUrl)) {
                    ImagManager.loadImg(OpendoorRecordsActivity.this, record.completePicUrl, imageViewBig);
                    coverView.setVisibility(View.VISIBLE);
                } else if (!StringUtils.isTrimEmpty(record.pic)) {
                    ImagManager.loadImg(OpendoorRecordsActivity.this, record.pic, imageViewBig);
                    coverView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener cateListOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Shows the chosen label in the header.
            String selectStr = filterData[position];
            choose.setText(selectStr);
            // 重新加载数据
            openType = position + 9;
            // Resets the cursor and the list so the filtered data loads from its first page.
            topId = "";
            moreDta = true;
            recyclerView.setNoMore(false);
            doorOpenRecordDays.clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
            loadData();
            // The dialog is closed only after the new request has been started.
            itemChooseDialog.dismiss();
        }
    };
}
