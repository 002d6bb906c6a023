/*
 * Lists the user's delivery addresses page by page and, when opened with the "from" extra set to
 * ConfirmOrderActivity, lets the user pick one to return to the caller. A pull-to-refresh or the
 * first load resets paging to page 1; scrolling to the end asks for the page number kept in
 * mNextRequestPage, which advances only after a page arrives with code 0. Adding or editing an
 * address opens another activity for a result, and a returned code 2000 triggers a full reload.
 * The adapter renders each row, marks the default and the currently chosen address, and handles
 * edit and pick clicks.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.AddressRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.Address;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.AddressQueryRes;
import com.smart.community.net.res.CommonRes;
import com.smart.community.utils.CustomToastUtils;

import java.io.Serializable;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_addresses)
public class AddressesActivity extends XUtilsBaseActivity {

    /**
     * In OP_TYPE_NONE rows are only shown and edited; in OP_TYPE_SELECT each row shows a selection
     * icon and a tap returns that address.
     */
    private static final int OP_TYPE_NONE = 0;
    private static final int OP_TYPE_SELECT = 1;
    private int opType = OP_TYPE_NONE;
    public static final int RESULT_CODE_SELECT_OK = 101;

    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;

    /**
     * The 1-based page the next load-more asks for; reset by refresh and advanced in setData.
     */
    private int mNextRequestPage = 1;

    private AddressRepository addressRepository = null;

    private AddressAdapter addressAdapter;

    /**
     * Address already chosen by the caller, used only to draw the selected icon on the row with
     * the same id; null means no row is marked.
     */
    private Address select = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String from = getIntent().getStringExtra("from");
        if (from != null) {
            switch (from) {
                case "ConfirmOrderActivity":
                    opType = OP_TYPE_SELECT;
                    select = (Address) getIntent().getSerializableExtra("select");
                    break;
            }
        }
        addressRepository = new AddressRepository();
        setTitle("收货地址");
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1006 is the add screen and 1007 the edit screen; either one reloads the list
        // from page 1 only when it returns result 2000.
        switch (requestCode) {
            case 1006:
                if (resultCode == 2000) {
                    initData();
                }
                break;
            case 1007:
                if (resultCode == 2000) {
                    initData();
                }
                break;
            default:
                break;
        }
    }

    private void initView() {

        setAddAddressListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), AddAddressActivity.class);
                startActivityForResult(intent, 1006);
            }
        });


        addressAdapter = new AddressAdapter();
        data_rv.setLayoutManager(new LinearLayoutManager(this));
        data_rv.setAdapter(addressAdapter);
        addressAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(mNextRequestPage);
            }
        }, data_rv);

        //item 高度差
        data_rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves a 2-pixel gap under each row and no other offset.
                outRect.set(0, 0, 0, 2);
            }
        });

        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

    }

    /**
     * Shows the refresh spinner itself because a programmatic refresh() does not trigger the swipe
     * gesture's indicator.
     */
    private void initData() {
        //如果是第一后者刷新的时候
        data_srl.setRefreshing(true);
        refresh();
    }


    private void refresh() {
        mNextRequestPage = 1;
        // Load-more is disabled while page 1 is loading, so a load-more and a refresh cannot run
        // at the same time; it is enabled again when the page-1 reply or failure arrives.
        addressAdapter.setEnableLoadMore(false);
        loadData(mNextRequestPage);
    }

    private void loadData(int page) {
        CommonListReq commonListReq = new CommonListReq();
        // The page size of 20 must match the size < 20 test in setData, which decides whether more
        // pages exist.
        commonListReq.limit = "20";
        commonListReq.page = page + "";

        // Only page 1 counts as a refresh, which replaces the list; any later page is appended.
        final boolean isRefresh = (page == 1);
        addressRepository.getAddress(commonListReq, new ResponseCallback<AddressQueryRes>() {
            @Override
            public void onSuccess(AddressQueryRes res) {
                if (res.code == 0) {
                    AddressesActivity.this.setData(isRefresh, res.data.list);
                } else {
                    checkTokenExpire(res.code);
                    // A failed load-more is reported to the adapter so its footer can offer a
                    // retry; a failed refresh keeps the current list.
                    if (!isRefresh) {
                        addressAdapter.loadMoreFail();
                    }
                }
                if (isRefresh) {
                    addressAdapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                CustomToastUtils.showShort("网络错误");
                if (!isRefresh) {
                    addressAdapter.loadMoreFail();
                }
                if (isRefresh) {
                    addressAdapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }
            }
        });

    }

    private void setData(boolean isRefresh, List data) {
        // Runs only for replies with code 0, so a failed request leaves the page number unchanged
        // and the same page is asked for again.
        mNextRequestPage++;

        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            addressAdapter.setNewData(data);
        } else {
            if (size > 0) {
                addressAdapter.addData(data);
            }
        }

        // A page with fewer than 20 items ends paging. For example, 7 items on page 2 call
        // loadMoreEnd, while a full page of 20 calls loadMoreComplete and the next request asks
        // for page 3. The isRefresh flag is handed through to loadMoreEnd.
        if (size < 20) {
            addressAdapter.loadMoreEnd(isRefresh);
        } else {
            addressAdapter.loadMoreComplete();
        }
    }

    private class AddressAdapter extends BaseQuickAdapter<Address, BaseViewHolder> implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

        public AddressAdapter() {
            super(R.layout.address_item, null);
            this.setOnItemChildClickListener(this);
            this.setOnItemClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, Address item) {
            helper.setText(R.id.name_tv, item.getConsignee())
                    .setText(R.id.mobile_tv, item.getConsigneePhone())
                    .setText(R.id.address_tv, item.getAddress());

            // A defaultAddress value of 1 makes the default label visible; any other value hides
            // it.
            if (item.getDefaultAddress() == 1) {
                helper.setGone(R.id.receiving_default_tv, true);
            } else {
                helper.setGone(R.id.receiving_default_tv, false);
            }
            helper.addOnClickListener(R.id.address_modify_tv);
            if (opType == OP_TYPE_SELECT) {
                helper.setGone(R.id.address_select_iv, true);
                // Rows are matched to the caller's choice by id, not by object identity, because
                // the list objects are rebuilt from each reply.
                if (select != null && select.getId() == item.getId()) {
                    helper.setImageResource(R.id.address_select_iv, R.mipmap.address_selected);
                } else {
                    helper.setImageResource(R.id.address_select_iv, R.mipmap.address_unselected);
                }
            } else {
                helper.setGone(R.id.address_select_iv, false);
            }
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int resId = view.getId();
            if (resId == R.id.address_modify_tv) {
                //跳转修改地址页面
                Intent intent = new Intent(AddressesActivity.this, ModifyAddressActivity.class);
                // Passes the tapped Address as the "data" extra and waits on request 1007, whose
                // result 2000 reloads the list.
                intent.putExtra("data", (Address) (adapter.getData().get(position)));
                startActivityForResult(intent, 1007);
            }
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Outside select mode a row tap does nothing; in select mode it returns the Address as
            // the "result" extra with RESULT_CODE_SELECT_OK and closes the screen.
            if (opType == OP_TYPE_SELECT) {
                Intent intent = new Intent();
                intent.putExtra("result", (Serializable)mData.get(position));
                AddressesActivity.this.setResult(RESULT_CODE_SELECT_OK, intent);
                AddressesActivity.this.finish();
            }
        }
    }


}
