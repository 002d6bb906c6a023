/*
 * Searches one shop's goods by name, shows them in a paged list, and lets the user open a product
 * or add it to the cart. Typing or the search key calls initData, which resets mNextRequestPage to
 * 1 and calls loadData. loadData requests a page of 20, and setData either replaces or appends the
 * rows and moves the page counter forward. Scrolling to the end of the list loads the next page
 * through the same path. Each row either adds the first spec straight to the cart, or opens a
 * price dialog for multi-spec goods.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.ShopRepository;
import com.smart.community.net.TrolleyRepository;
import com.smart.community.net.entity.Goods;
import com.smart.community.net.entity.GoodsSpecGroup;
import com.smart.community.net.entity.Shop;
import com.smart.community.net.entity.ShopTrolley;
import com.smart.community.net.req.ShopGoodsQueryPageReq;
import com.smart.community.net.req.TrolleyAddReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.ListDataRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.dialog.StoreGoodsPriceDialogHelper;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.StatusBarUtil;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 商品查询页面
 *
 */
@ContentView(R.layout.activity_shop_goods_query)
public class ShopGoodsQueryActivity extends XUtilsBaseActivity {
    /**
     * Used by loadData to fetch the shop's goods page by page.
     */
    private ShopRepository shopRepository; // 网络请求
    /**
     * Used only by TrolleyAddImmediate to post single-item cart additions.
     */
    private TrolleyRepository trolleyRepository; // 网络请求
    /**
     * Read from the "shop" intent extra in onCreate. loadData needs it for the shop id, and the
     * detail screen receives it as an extra.
     */
    private Shop shop;

    /**
     * Built once in initView and reused for every multi-spec row, so each tap on the price button
     * shows the same dialog instance with a new item.
     */
    private StoreGoodsPriceDialogHelper storeGoodsPriceDialogHelper; // 加入购物车弹框

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;

    @ViewInject(R.id.delete_iv)
    private ImageView delete_iv;

    @ViewInject(R.id.query_et)
    private EditText query_et;

    /**
     * Starts with no data. It is only filled after the first search, because onCreate never calls
     * loadData.
     */
    private GoodsAdapter goodsAdapter;

    // 空布局
    @ViewInject(R.id.none_data_tv)
    private TextView none_data_tv;
    // 当前请求页码，第一页默认为1
    private int mNextRequestPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initView, because the row click handlers and loadData read shop
        // later.
        shop = (Shop) getIntent().getSerializableExtra("shop");
        shopRepository = new ShopRepository();
        trolleyRepository = new TrolleyRepository();
        initView();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorWhite), 0, true);
    }

    private void initView() {
        storeGoodsPriceDialogHelper = new StoreGoodsPriceDialogHelper(this);
        // The watcher only toggles the clear icon. Searching is driven by the editor action and
        // the query button, not by each keystroke.
        query_et.addTextChangedListener(new TextWatcher() {
            /**
             * 编辑框内容改变时
             * @param s 表示通知你输入框中的内容有变化了
             * @param start  表示变化的地方的开始位置
             * @param before  表示被替换的旧字符的数量
             * @param count  表示新的字符的数量
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            /**
             *  在s这段字符串中，从start的位置开始，长度为count的字符被另一段长度为after的字符串代替
             * @param s 改变前的字符串
             * @param start 改变的位置
             * @param count 改变的长度
             * @param after 表示改变后的长度
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) { // 改变后
                if (null != s && s.toString().length() > 0) { // 表示有内容
                    delete_iv.setVisibility(View.VISIBLE);
                } else { // 表示没有内容
                    // INVISIBLE rather than GONE keeps the icon's space, so the input field does
                    // not change width as text appears and disappears.
                    delete_iv.setVisibility(View.INVISIBLE);
                }
            }
        });
        query_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // This accepts the keyboard's search action, and also a hardware or soft Enter key
                // on IMEs that send a key event instead of an action id.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { // 判断是否是“SEARCH”键，或者KeyEvent.KEYCODE_ENTER
                    // 点击搜索后
                    initData();
                    // Returning true consumes the action, so the IME does not also run its default
                    // handling.
                    return true;
                }
                return false;
            }
        });

        goodsAdapter = new GoodsAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        data_rv.setLayoutManager(linearLayoutManager); // 创建布局管理
        data_rv.setAdapter(goodsAdapter);
        // Passing data_rv ties the listener to that RecyclerView. The adapter calls it with the
        // current mNextRequestPage when the list scrolls to its end and loading more is enabled.
        goodsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(mNextRequestPage);
            }
        }, data_rv);
    }

    /**
     * A new search always starts from page 1, so setData will replace the whole list instead of
     * appending to the previous query's results.
     */
    private void initData() {
        resetNextRequestPage();
        loadData(mNextRequestPage);
    }

    /**
     * 重置下次请求页码
     */
    private void resetNextRequestPage() {
        mNextRequestPage = 1;
    }

    /**
     * 事件处理
     *
     * @param view
     */
    @Event(value = {R.id.delete_iv, R.id.query_tv}, type = View.OnClickListener.class)
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.delete_iv:
                // Clearing the text fires afterTextChanged with an empty Editable, which hides the
                // clear icon again. The current list is left as it is.
                query_et.setText("");
                break;
            case R.id.query_tv:
                initData();
                break;
        }
    }


    /**
     * 加载数据
     */
    private void loadData(int page) {
        // 是否是刷新
        final boolean isRefresh = page == 1;
        // 获取店铺Id
        Long shopId = shop.getId();
        // 商品分页请求对象
        ShopGoodsQueryPageReq shopGoodsQueryPageReq = new ShopGoodsQueryPageReq();
        // The page size of 20 must match the size < 20 test in setData. That test is how the end
        // of the data is detected.
        shopGoodsQueryPageReq.limit = "20";
        shopGoodsQueryPageReq.page = "" + page;

        // 获取查询名称
        String shopName = query_et.getText().toString();
        // A blank or whitespace-only query sends no name filter, so the request returns all of the
        // shop's goods.
        if (!StringUtils.isTrimEmpty(shopName)) {
            shopGoodsQueryPageReq.setQueryName(shopName);
        }

        shopRepository.getShopGoods(shopId,shopGoodsQueryPageReq, new ResponseCallback<PageDataRes<Goods>>() {

            @Override
            public void onSuccess(PageDataRes<Goods> data) {
                int code = data.code;
                // Only code 0 counts as success. Any other code goes through checkTokenExpire, and
                // a failed load-more also tells the adapter so it can offer a retry.
                if (code == 0) {
                    List<Goods> shops = data.data.getList();
                    setData(isRefresh, shops);

                    if (isRefresh) {
                        // The empty-state text is driven by the server's total count, and only on
                        // page 1. A later page that comes back empty leaves the earlier rows on
                        // screen and keeps the text hidden.
                        if (null != data.data && data.data.getCount() == 0) {
                            none_data_tv.setVisibility(View.VISIBLE); // 显示空布局
                        } else {
                            none_data_tv.setVisibility(View.GONE); // 隐藏空布局
                        }
                    } else {
                        none_data_tv.setVisibility(View.GONE); // 隐藏空布局
                    }
                } else {
                    checkTokenExpire(code);
                    if (!isRefresh) {
                        goodsAdapter.loadMoreFail();
                    }
                }
                // Re-enabling load-more after a first-page response, whether it succeeded or not,
                // lets scrolling request page 2 again.
                if (isRefresh) {
                    goodsAdapter.setEnableLoadMore(true);
                }
            }

            @Override
            public void onFail(CommonRes data) {
                CustomToastUtils.showShort("网络异常");
                if (isRefresh) {
                    goodsAdapter.setEnableLoadMore(true);
                } else {
                    goodsAdapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * 设置数据
     *
     * @param isRefresh 是否刷新
     * @param list      数据列表
     */
    private void setData(boolean isRefresh, List list) {

        // 下次请求的页码 + 1
        mNextRequestPage++;
        // The counter goes up even when the page is empty. For example, after a refresh it moves
        // from 1 to 2, whatever the result size was.
        int size;
        if (null == list) {
            size = 0;
        } else {
            size = list.size();
        }
        // A refresh swaps in the new list even when it is null or empty, which clears old results.
        // A later page only appends when it actually has rows.
        if (isRefresh) {
            goodsAdapter.setNewData(list);
        } else {
            if (size > 0) {
                goodsAdapter.addData(list);
            }
        }
        // A short page means there is no more data. For example, a refresh that returns 7 rows
        // calls loadMoreEnd(true), which ends loading and hides the end footer. A load-more that
        // returns 0 rows calls loadMoreEnd(false), which shows it. Exactly 20 rows calls
        // loadMoreComplete, so another page can be requested.
        if (size < 20) { // 结束加载更多，因为当前的集合不足每页商品的个数表示没有数据了
            goodsAdapter.loadMoreEnd(isRefresh);
        } else { // 完成加载更多
            goodsAdapter.loadMoreComplete();
        }
    }

    /**
     * The row adapter also acts as its own child-click listener, so each tappable area inside a
     * row is told apart by view id in onItemChildClick.
     */
    private class GoodsAdapter extends BaseQuickAdapter<Goods, BaseViewHolder> implements BaseQuickAdapter.OnItemChildClickListener {

        public GoodsAdapter() {
            super(R.layout.shop_goods_item, null);
            //注意!!!，此时如果要设置点击事件，一定要设置 adapter.setOnItemChildClickListener()，而不是设置 adapter.setOnItemClickListener();
            setOnItemChildClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Goods item) {

            // The cover is loaded only when the goods has one. The path is passed through
            // ParamsTool.addSuffixCommonHouseItem before loading, with a corner radius of 10.
            if (null != item.getGoodsCover()) {
                ImageView goods_iv = helper.getView(R.id.goods_iv); // 商品图片
                // 加载商品图片
                ImagManager.loadCenterCropRoundCornersImg(mContext, ParamsTool.addSuffixCommonHouseItem(item.getGoodsCover()), goods_iv, 10);
            }

            helper.setText(R.id.goods_name_tv, item.getGoodsName());
            helper.setText(R.id.goods_sold_tv, "已售" + item.getGoodsSoldCount());

            LinearLayout goods_attr_ll = helper.getView(R.id.goods_attr_ll);// 商品属性
            // Rows are recycled, so tags added for an earlier item must be removed before this
            // item's tags are added.
            goods_attr_ll.removeAllViews();
            // 商品属性标签
            if (null != item.getGoodsFeaturesList()) {
                for (int i = 0; i < item.getGoodsFeaturesList().length; i++) {
                    TextView tv = new TextView(getApplication());
                    tv.setText(item.getGoodsFeaturesList()[i]);
                    tv.setTextColor(getResources().getColor(R.color.colorShopGoodsAttr));
                    tv.setBackgroundResource(R.drawable.shop_goods_attr);
                    tv.setTextSize(13);
                    tv.setPadding(10, 1, 9, 1);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Only the first tag has no left margin, so the tags sit flush at the start
                    // and are spaced 10 apart after that.
                    if (i == 0) { // 第一个
                        params.setMargins(0, 0, 0, 0);
                    } else {
                        params.setMargins(10, 0, 0, 0);
                    }
                    goods_attr_ll.addView(tv, params);
                }
            }

            // For a price range only the lower bound is shown. For example, "12.5 ~ 30" is cut at
            // "~" and trimmed to "12.5". A value without "~", or a null value, is passed through
            // unchanged.
            String priceStr = item.getGoodsPriceRange();
            if (null != priceStr && priceStr.contains("~")) {
                priceStr = priceStr.substring(0, priceStr.indexOf("~")).trim();
            }
            helper.setText(R.id.goods_price_tv, priceStr); // 商品价格

            // In BaseViewHolder.setGone the boolean means visible. A specFlag of 0 shows the round
            // plus icon and hides the multi-price button and its flag, and any other value does
            // the reverse.
            boolean isSingleSpec = item.getSpecFlag() == 0; // 是否是单规格
            // 设置单个规格按钮（右侧圆形加号）
            if (isSingleSpec) { // 单规格商品
                helper.setGone(R.id.goods_add_iv, true);
                helper.setGone(R.id.goods_multiple_price_add_tv, false);
                helper.setGone(R.id.goods_multiple_price_flag_tv, false);
            } else { // 多规格商品
                helper.setGone(R.id.goods_add_iv, false);
                helper.setGone(R.id.goods_multiple_price_add_tv, true);
                helper.setGone(R.id.goods_multiple_price_flag_tv, true);
            }

            // Only these three child views report clicks to onItemChildClick. A tap elsewhere in
            // the row does nothing.
            helper.addOnClickListener(R.id.goods_multiple_price_add_tv,R.id.goods_add_iv,R.id.goods_desc_rl);
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The item is looked up in the adapter's current data by position, so it reflects
            // whatever list setData last installed.
            Goods item = (Goods) adapter.getData().get(position);
            switch (view.getId()) {
                case R.id.goods_desc_rl:
                    // 跳转到商品明细
                    Intent intent = new Intent(getApplication(), GoodsActivity.class);
                    intent.putExtra("shop", shop);
                    intent.putExtra("goods", item);
                    startActivity(intent);
                    break;
                case R.id.goods_add_iv:
                    // 向购物车添加
                    TrolleyAddImmediate(item);
                    break;
                case R.id.goods_multiple_price_add_tv:
                    // 弹出弹框
                    storeGoodsPriceDialogHelper.show(item);
                    // The tapped view is made unclickable for 100 ms after the dialog is shown.
                    // This stops a quick double tap from opening a second dialog. The view is
                    // restored through the base activity's mainHandler.
                    final View v = view;
                    // 避免点击时快速点击多次造成弹出多次弹框，做此限制
                    v.setClickable(false);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setClickable(true);
                        }
                    }, 100);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 商品立即加入购物车
     */
    private void TrolleyAddImmediate(Goods item) {
        // The cart always gets a count of 1, sent with the spec selection of the first spec group.
        // This path is wired only to single-spec rows, so that group is taken to be the goods'
        // only one.
        TrolleyAddReq trolleyAddReq = new TrolleyAddReq();
        trolleyAddReq.setGoodsId(item.getId());
        trolleyAddReq.setCount(1);

        // This expects getSpecs to have at least one entry. An empty list would throw before any
        // request is sent.
        GoodsSpecGroup goodsSpecGroup = (GoodsSpecGroup) item.getSpecs().get(0);
        trolleyAddReq.setSpecs(goodsSpecGroup.getUsageSpecArray());

        trolleyRepository.trolleyAdd(trolleyAddReq, new ResponseCallback<ListDataRes<ShopTrolley>>() {

            @Override
            public void onSuccess(ListDataRes<ShopTrolley> data) {
                int code = data.code;
                // The result is reported only by a toast. The goods list is not refreshed.
                if (code == 0) { // 添加成功
                    CustomToastUtils.showShort("购物车添加成功，商品将在购物车中等待您");
                } else {// 添加失败
                    CustomToastUtils.showShort("购物车添加失败");
                }
            }

            @Override
            public void onFail(CommonRes data) {
                CustomToastUtils.showShort("网络错误");
            }
        });
    }
}
