/*
 * Shows a pass record list built from default-constructed PassRecord objects made on the device,
 * with no network request. It starts with 16 items, and each load-more appends 15 after a
 * one-second pause on a background thread. Loading continues while mCurrentCounter is below
 * TOTAL_COUNTER (34). Tracing the counts, 16 becomes 31 and then 46, after which the footer
 * switches to no-more. Pull-to-refresh is off, so scrolling to the end is the only way to add
 * items. The back button finishes the screen, and the add button opens ApplyReleasePassActivity.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.smart.community.R;
import com.smart.community.ui.adapter.PassRecordAdapter;
import com.smart.community.ui.entity.PassRecord;

import java.util.ArrayList;
import java.util.List;

public class PassRecordsActivity extends BaseActivity implements View.OnClickListener {
    private View back;
    private ImageView addMenu;
    private LRecyclerView recyclerView;
    private PassRecordAdapter passRecordAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private List<PassRecord> infoList;
    // 总共34条数据
    private static final int TOTAL_COUNTER = 34;
    /**
     * Static, so every instance of the screen shares it. initView resets it from the list size
     * each time the screen is created.
     */
    private static int mCurrentCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_record);
        initView();
    }


    private void initView() {
        back = findViewById(R.id.back);
        addMenu = findViewById(R.id.add_menu);
        recyclerView = findViewById(R.id.recycler_view);

        back.setOnClickListener(this);
        addMenu.setOnClickListener(this);

        passRecordAdapter = new PassRecordAdapter(PassRecordsActivity.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        infoList = new ArrayList<>();
        int i = 0;
        // The first screen holds 16 empty records.
        while (i < 16) {
            infoList.add(new PassRecord());
            i++;
        }

        mCurrentCounter = infoList.size();
        passRecordAdapter.setData(infoList);

        lRecyclerViewAdapter = new LRecyclerViewAdapter(passRecordAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // Only loading at the bottom is enabled, so the list can grow but never reload.
        recyclerView.setPullRefreshEnabled(false);
        //设置底部加载文字提示
        recyclerView.setFooterViewHint("加载中","已经全部为你呈现了","网络不给力啊，点击再试一次吧");
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Compares the count from the last load with 34. With 16 and 31 another batch is
                // loaded, and with 46 the footer shows its no-more text.
                if (mCurrentCounter < TOTAL_COUNTER) {
                    // loading more
                    requestData();
                } else {
                    //the end
                    recyclerView.setNoMore(true);
                }
            }
        });
    }


    private void requestData() {

        // The pause and the 15 appends run on this thread. Updating the count and the adapter is
        // posted back to the UI thread.
        new Thread() {

            @Override
            public void run() {
                super.run();

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int i = 0;
                while (i < 15) {
                    PassRecord data = new PassRecord();
                    infoList.add(data);
                    i++;
                }

                PassRecordsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentCounter = infoList.size();
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        // Ends the footer's loading state after the 15 new rows.
                        recyclerView.refreshComplete(15);
                    }
                });
            }
        }.start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_menu:
                // Opens the application screen without waiting for a result, so this list is not
                // refreshed when it returns.
                startActivity(new Intent(this, ApplyReleasePassActivity.class));
                break;
            case R.id.back:
                this.finish();
                break;
        }
    }
}
