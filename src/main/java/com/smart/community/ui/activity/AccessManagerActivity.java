/*
 * Shows who is authorized to open doors for the current room. A header tip shows the room's
 * eachRoomNumber limit. The list lives in an LRecyclerView whose refresh listener calls initData,
 * which requests getAuthList by roomId; responseCallback then fills the adapter. onResume triggers
 * that refresh, so returning from AuthAddActivity reloads the list. Nothing is requested unless
 * the current room info is a RoomDetail.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.DoorGuardRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.AccessManagerInfo;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.res.AuthListRes;
import com.smart.community.net.res.CommonRes;
import com.smart.community.ui.adapter.AccessManagerAdapter;
import com.smart.community.utils.CustomToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * The layout comes from this annotation rather than a setContentView call in this class.
 */
@ContentView(R.layout.activity_access_manager)
public class AccessManagerActivity extends XUtilsBaseActivity {

    private LRecyclerView recyclerView;
    private TextView manageTip;
    private AccessManagerAdapter adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private DoorGuardRepository doorGuardRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("授权管理");
        intiView();
    }

    private void intiView() {
        setAddListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccessManagerActivity.this, AuthAddActivity.class);
                startActivity(intent);
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        manageTip = findViewById(R.id.manager_tip);
        HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
        // A null or non-RoomDetail room info fails instanceof, and the tip keeps its layout text.
        if(roomInfo instanceof RoomDetail) {
            String tip = "可授权" + ((RoomDetail)roomInfo).eachRoomNumber + "人使用APP开门";
            manageTip.setText(tip);
        }
        this.adapter = new AccessManagerAdapter(this);
        // Starts with an empty list so the adapter has data before the first response.
        this.adapter.setData(new ArrayList<AccessManagerInfo>()); // 初始化空数据
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.lRecyclerViewAdapter = new LRecyclerViewAdapter(this.adapter);
        recyclerView.setAdapter(this.lRecyclerViewAdapter);
        // Load-more is off; each refresh fetches the whole list.
        recyclerView.setLoadMoreEnabled(false);
        this.doorGuardRepository = new DoorGuardRepository();
        // 下拉刷新
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears any "no more" footer state before reloading.
                recyclerView.setNoMore(false);
                initData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after adding an authorization.
        this.recyclerView.refresh();
    }

    private void initData() {
        HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
        if(roomInfo instanceof RoomDetail) {
            Integer id = ((RoomDetail) roomInfo).roomId;
            this.doorGuardRepository.getAuthList(id, this.responseCallback);
        }
    }

    private ResponseCallback<AuthListRes> responseCallback = new ResponseCallback<AuthListRes>() {
        @Override
        public void onSuccess(AuthListRes data) {
            // Ends the refresh indicator first on both paths, passing 10 as the page size.
            recyclerView.refreshComplete(10);
            if(data.code == 0) {
                List<AccessManagerInfo> authList = data.list;
                // A null or empty list leaves the rows shown before unchanged.
                if(authList != null && authList.size() > 0) {
                    adapter.setData(authList);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }
            } else {
               // The token-expiry check runs only when the server sent a message.
               if(TextUtils.isEmpty(data.msg)) {
                   CustomToastUtils.showShort("获取数据失败");
               } else {
                   CustomToastUtils.showShort(data.msg);
                   checkTokenExpire(data.code);
               }
            }
        }

        @Override
        public void onFail(CommonRes data) {
            recyclerView.refreshComplete(10);
            CustomToastUtils.showShort("获取数据失败");
        }
    };
}
