/*
 * Shows a paged list of shops in one shop category for the current resident's estate, with
 * pull-to-refresh and load-more. onCreate reads the category from a JSON intent extra and closes
 * the screen if it cannot be parsed. The initial load, pull-to-refresh and scrolling to the end
 * all go through loadData. loadData asks for 20 shops per page, and setData replaces or appends
 * them and moves mNextRequestPage forward. Tapping a shop opens its page.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.ShopRepository;
import com.smart.community.net.entity.Shop;
import com.smart.community.net.entity.ShopCategoryJumpExtra;
import com.smart.community.net.req.ShopQueryPageReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.ui.adapter.ShopAdapter;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 商家列表
 *
 */
@ContentView(R.layout.activity_shop_list)
public class ShopListActivity extends XUtilsBaseActivity {

    // 下次请求的页码，第一页为1
    private int mNextRequestPage = 1;
    /**
     * Created in onCreate before the jump extra is checked. loadData uses it to fetch shops for an
     * estate.
     */
    private ShopRepository shopRepository = null;

    // 下拉刷新控件
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;

    // 数据展示
    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    /**
     * Filled only by setData. Its load-more and item-click listeners are set in initView.
     */
    private ShopAdapter shopAdapter;

    // 跳转参数
    private String jumpExtra; // 跳转参数字符串：Gson
    /**
     * Stays null when the extra is missing, blank or not valid JSON for ShopCategoryJumpExtra. In
     * that case onCreate closes the activity before any view or data setup.
     */
    private ShopCategoryJumpExtra shopJumpExtra; // 跳转参数实体类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopRepository = new ShopRepository();
        // 获取跳转参数
        jumpExtra = getIntent().getStringExtra("key_jump_extra");

        // 跳转参数非空时解析
        if (!StringUtils.isTrimEmpty(jumpExtra)) {
            // Parse errors are caught and only printed, so a malformed extra falls through to the
            // null check below instead of crashing.
            try {
                shopJumpExtra = GsonUtils.fromJson(jumpExtra, ShopCategoryJumpExtra.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == shopJumpExtra) { // 跳转参数错误
            CustomToastUtils.showShort("参数错误");
            finish();
            // Returning here skips initView and initData, which would otherwise read the null
            // shopJumpExtra.
            return;
        }

        // 动态改变标题
        setTitle(shopJumpExtra.getShopCategoryName());

        initView();
        initData();
    }

    private void initView() {
        shopAdapter = new ShopAdapter();
        // 创建布局管理
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        data_rv.setLayoutManager(linearLayoutManager);
        data_rv.setAdapter(shopAdapter);
        // 设置加载更多监听
        shopAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // 加载下一页
                loadData(mNextRequestPage);
            }
        }, data_rv);
        // Item点击监听
        shopAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The shop object itself is passed to ShopActivity under the "data" key.
                Shop shops = (Shop) adapter.getItem(position);
                Intent intent = new Intent(ShopListActivity.this, ShopActivity.class);
                intent.putExtra("data",shops);
                startActivity(intent);
            }
        });

        // 设置下拉刷新监听
        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * 刷新
     */
    private void refresh() {
        mNextRequestPage = 1;
        // Turning off load-more while page 1 reloads keeps a scroll to the end from asking for
        // page 2 against data that is about to be replaced. The callback turns it back on.
        shopAdapter.setEnableLoadMore(false); // 设置不能加载更多
        loadData(mNextRequestPage);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 手动调用一次刷新
        data_srl.setRefreshing(true);
        mNextRequestPage = 1;
        loadData(1);
    }

    /**
     * 加载数据
     */
    private void loadData(int page) {
        // 获取小区信息
        HouseHolderInfo houseHolderInfo = RoomsData.getInstance().getRoomInfo();
        // With no room info, no request is made and the method returns without touching the
        // spinner or the adapter.
        if (null == houseHolderInfo) {
            return;
        }
        // The estate id is narrowed to int and then widened back to long for the request.
        long estateId = houseHolderInfo.getEstateID().intValue();
        ShopQueryPageReq shopQueryPageReq = new ShopQueryPageReq();
        shopQueryPageReq.limit = "20";
        shopQueryPageReq.page = "" + page;
        shopQueryPageReq.setShopCategoryId(shopJumpExtra.getId()); // 商家分类Id

        // Page 1 marks both the first load and a pull-to-refresh. It decides whether rows are
        // replaced and whether the spinner is stopped.
        final boolean loadTime = page == 1; // 表示是下拉刷新

        shopRepository.getShopListByEstate(estateId, shopQueryPageReq, new ResponseCallback<PageDataRes<Shop>>() {

            @Override
            public void onSuccess(PageDataRes<Shop> res) {
                int code = res.code;
                if (code == 0) {
                    List<Shop> shops = res.data.getList();
                    setData(loadTime, shops);

                } else {
                    // On a non-zero code the list is left unchanged. The code goes to
                    // HeliUtils.checkTokenExpire, and only a failed load-more marks the adapter as
                    // failed.
                    HeliUtils.checkTokenExpire(code);
                    if (!loadTime) {
                        shopAdapter.loadMoreFail();
                    }
                }
                // 设置刷新按钮停止转动，刷新完毕
                if (loadTime) {
                    shopAdapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                CustomToastUtils.showShort("网络错误");
                if (loadTime) {
                    shopAdapter.setEnableLoadMore(true);
                    data_srl.setRefreshing(false);
                } else {
                    shopAdapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * 设置数据
     *
     * @param loadType 加载类型
     * @param list     数据列表
     */
    private void setData(boolean loadType, List list) {
        // 下次请求的页码 + 1
        mNextRequestPage++;
        int size;
        if (null == list) {
            size = 0;
        } else {
            size = list.size();
        }
        if (loadType) {
            shopAdapter.setNewData(list);
        } else {
            if (size > 0) {
                shopAdapter.addData(list);
            }
        }
        // The threshold of 20 matches the requested limit. For example, a load-more that returns
        // 20 shops keeps paging, and one that returns 3 ends it and shows the end footer. A
        // refresh that ends paging hides that footer.
        if (size < 20) { // 结束加载更多，因为当前的集合不足每页商品的个数表示没有数据了
            shopAdapter.loadMoreEnd(loadType);
        } else { // 完成加载更多
            shopAdapter.loadMoreComplete();
        }
    }

}
