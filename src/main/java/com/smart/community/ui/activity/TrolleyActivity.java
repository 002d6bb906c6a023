/*
 * Shows the user's cart grouped by shop, lets them change quantities, select goods, delete them,
 * and send one shop's selection to ConfirmOrderActivity. Each server reply from TrolleyRepository
 * carries the whole cart as ShopTrolley objects. setData flattens these into TrolleySection rows
 * in dataList, one header per shop followed by its goods; the adapter renders that same list.
 * Selection lives only on those rows, so every reload wipes it. Click handlers flip row flags, the
 * header checkmark is then synced, and refreshTotalAmt recomputes the bottom total. editFlag
 * switches the bottom button between checkout and delete and decides which rows may be selected.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.TrolleyRepository;
import com.smart.community.net.entity.ShopTrolley;
import com.smart.community.net.entity.Trolley;
import com.smart.community.net.req.TrolleyAddReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.ListDataRes;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.dialog.QuantityDialogHelper;
import com.smart.community.ui.event.TrolleyGoodsNumUpdateEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.StringUtil;
import com.smart.community.vo.SpecialPriceItem;
import com.smart.community.vo.TrolleySection;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Fields marked ViewInject and the handler marked Event are bound by xUtils to this layout.
 */
@ContentView(R.layout.activity_trolley)
public class TrolleyActivity extends XUtilsBaseActivity {
    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;
    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    /**
     * Not injected: it is the header button returned by setHeaderRightListener in initView, and
     * checkDataStatus shows or hides it.
     */
    private TextView right_tv;
    @ViewInject(R.id.none_data_tv)
    private TextView none_data_tv;
    @ViewInject(R.id.bottom_rl)
    private RelativeLayout bottom_rl;
    @ViewInject(R.id.clear_selected_tv)
    private TextView clear_selected_tv;
    @ViewInject(R.id.settle_tv)
    private TextView settle_tv;
    @ViewInject(R.id.total_tv)
    private TextView total_tv;

    /**
     * Built on the first tap on a quantity and reused afterwards. Its callback is replaced on
     * every opening, so it always acts on the row just tapped.
     */
    private QuantityDialogHelper quantityDialogHelper = null;

    private TrolleySectionAdapter trolleySectionAdapter;

    /**
     * True while the cart is in delete mode. It decides whether the bottom button deletes or
     * checks out, whether off-shelf goods can be selected, and whether refreshTotalAmt shows a
     * total.
     */
    private boolean editFlag = false;

    /**
     * Each shop header row is followed by that shop's goods rows. The adapter holds this same
     * instance, so it must only be changed in place.
     */
    private List<TrolleySection> dataList = new ArrayList<>();

    /**
     * Last sum computed by refreshTotalAmt; it is read back there only to decide whether the total
     * is shown.
     */
    private BigDecimal total = BigDecimal.ZERO;

    private TrolleyRepository trolleyRepository;

    /**
     * Only builds the screen; loading is left to onResume, which runs right after.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trolleyRepository = new TrolleyRepository();
        setTitle("购物车");
        initView();
    }

    /**
     * Reloads the cart each time the screen returns, for example after ConfirmOrderActivity, so
     * server changes are picked up; a reload also drops any selection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * With data the edit button is shown. With none it is made invisible, keeping its space, and
     * the empty-cart text appears.
     */
    private void checkDataStatus(boolean dataStatus) {
        if (dataStatus) {
            right_tv.setVisibility(View.VISIBLE);
            none_data_tv.setVisibility(View.GONE);
        } else {
            right_tv.setVisibility(View.INVISIBLE);
            none_data_tv.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        // Toggles edit mode. Both directions clear every selection, so rows picked for checkout
        // never carry into delete mode or back. Leaving edit mode does not show total_tv itself;
        // it reappears once refreshTotalAmt next finds a positive total.
        right_tv = setHeaderRightListener("编辑", v -> {
            if (editFlag) {
                editFlag = false;
                right_tv.setText("编辑");
                settle_tv.setText("去结算");
                settle_tv.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                clearAllSelected();
                trolleySectionAdapter.notifyDataSetChanged();
            } else {
                editFlag = true;
                right_tv.setText("完成");
                settle_tv.setText("删除");
                total_tv.setVisibility(View.GONE);
                settle_tv.setBackgroundColor(getResources().getColor(R.color.colorRed));
                clearAllSelected();
                trolleySectionAdapter.notifyDataSetChanged();
            }
        });

        // Goods rows use trolley_goods_item and headers use trolley_item_header. The adapter reads
        // and writes dataList directly.
        trolleySectionAdapter = new TrolleySectionAdapter(R.layout.trolley_goods_item, R.layout.trolley_item_header, dataList);
        trolleySectionAdapter.setEnableLoadMore(false);
        View footer = getLayoutInflater().inflate(R.layout.rv_footer, null);
        trolleySectionAdapter.addFooterView(footer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        data_rv.setLayoutManager(layoutManager);
        data_rv.setAdapter(trolleySectionAdapter);
        trolleySectionAdapter.setOnItemChildClickListener(onItemChildClickListener);
        // Pull to refresh reloads the whole cart; initData turns the spinner off again on both
        // success and failure.
        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                data_srl.setRefreshing(true);
                initData();
            }
        });
    }

    private void setData(List<ShopTrolley> shopTrolleyList) {
        // dataList is the same list the adapter was built with, so it is refilled in place and
        // never replaced. Every rebuild creates fresh sections, which resets all selection and the total.
        dataList.clear();
        for (int i = 0; i < shopTrolleyList.size(); i++) {
            ShopTrolley shopTrolley = shopTrolleyList.get(i);
            // Headers keep a reference to their ShopTrolley, so a header click can find the shop
            // id and name.
            TrolleySection trolleySectionHeader = new TrolleySection(true, shopTrolley.getShopName(), shopTrolley);
            dataList.add(trolleySectionHeader);
            for (int j = 0; j < shopTrolley.getTrolleyList().size(); j++) {
                Trolley t = shopTrolley.getTrolleyList().get(j);
                TrolleySection trolleySectionItem = new TrolleySection(t, shopTrolley);
                // The last goods row of each shop is flagged, so convert gives it
                // trolley_item_bottom_bg instead of plain white. A shop with an empty goods list
                // produces a header with no rows under it.
                if (j == shopTrolley.getTrolleyList().size() - 1) {
                    trolleySectionItem.setEndFlag(true);
                }
                dataList.add(trolleySectionItem);
            }
        }
        // The rows are fresh and unselected. Outside edit mode the recomputed total is therefore
        // zero and total_tv is hidden.
        trolleySectionAdapter.notifyDataSetChanged();
        refreshTotalAmt();
    }

    private void initData() {
        // Fetches the full cart. A null list on success is treated as empty, so the empty-cart
        // text shows.
        trolleyRepository.getTrolleyGoods(new ResponseCallback<ListDataRes<ShopTrolley>>() {
            @Override
            public void onSuccess(ListDataRes<ShopTrolley> res) {
                data_srl.setRefreshing(false);
                if (res.code == 0) {
                    setData(res.data != null ? res.data : new ArrayList<ShopTrolley>());
                    boolean statusFlag = res.data != null && res.data.size() > 0;
                    checkDataStatus(statusFlag);
                } else {
                    // When checkTokenExpire returns true it has dealt with the code, so no toast
                    // is shown here.
                    if (!checkTokenExpire(res.code)) {
                        trolleySectionAdapter.loadMoreFail();
                        CustomToastUtils.showShort(res.msg);
                    }
                }
            }

            @Override
            public void onFail(CommonRes res) {
                data_srl.setRefreshing(false);
                trolleySectionAdapter.loadMoreFail();
                CustomToastUtils.showShort("网络错误");
            }
        });
    }

    /**
     * Handles the two bottom buttons, which are bound by the xUtils Event annotation.
     */
    @Event({R.id.clear_selected_tv, R.id.settle_tv})
    private void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.clear_selected_tv:
                // Clicks are blocked for 300 ms to absorb a quick double tap.
                v.setClickable(false);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    v.setClickable(true);
                }, 300);
                clearAllSelected();
                trolleySectionAdapter.notifyDataSetChanged();
                refreshTotalAmt();
                break;
            case R.id.settle_tv:
                // In edit mode the bottom button deletes every selected goods row, across any
                // number of shops. Headers are skipped because only goods carry a trolley id.
                if (editFlag) {
                    //编辑删除
                    List<Long> trolleyIds = new ArrayList<>();
                    for (TrolleySection trolleySection : trolleySectionAdapter.getData()) {
                        if (!trolleySection.isHeader && trolleySection.isSelectedFlag()) {
                            Trolley t = trolleySection.t;
                            trolleyIds.add(t.getTrolleyId());
                        }
                    }
                    // With nothing selected, a toast is shown and no request is sent.
                    if (trolleyIds.size() == 0) {
                        CustomToastUtils.showShort("请选择要删除的条目");
                        return;
                    }
                    commonProgressDialog.show();
                    // The reply is the cart that remains after the delete, and it replaces all
                    // rows, which also clears the selection.
                    trolleyRepository.deleteTrolleyGoods(trolleyIds, new ResponseCallback<ListDataRes<ShopTrolley>>() {
                        @Override
                        public void onSuccess(ListDataRes<ShopTrolley> res) {
                            if (res.code == 0) {
                                setData(res.data != null ? res.data : new ArrayList<ShopTrolley>());
                                commonProgressDialog.finish("删除成功");
                            } else {
                                if (!checkTokenExpire(res.code)) {
                                    commonProgressDialog.dismiss();
                                    CustomToastUtils.showShort(res.msg);
                                }
                            }
                        }

                        @Override
                        public void onFail(CommonRes res) {
                            commonProgressDialog.dismiss();
                            CustomToastUtils.showShort("网络错误");
                        }
                    });
                } else {
                    //下单
                    ShopTrolley shopTrolley = null;
                    for (TrolleySection trolleySection : trolleySectionAdapter.getData()) {
                        if (!trolleySection.isHeader && trolleySection.isSelectedFlag()) {
                            if (shopTrolley == null) {
                                shopTrolley = new ShopTrolley();
                                shopTrolley.setShopId(trolleySection.getShopTrolley().getShopId());
                                shopTrolley.setShopName(trolleySection.getShopTrolley().getShopName());
                                shopTrolley.setPostage(trolleySection.getShopTrolley().getPostage());
                                shopTrolley.setParcelAmount(trolleySection.getShopTrolley().getParcelAmount());
                                shopTrolley.setBalanceFlag(trolleySection.getShopTrolley().getBalanceFlag());
                                shopTrolley.setBalanceRate(trolleySection.getShopTrolley().getBalanceRate());
                                shopTrolley.setRebateFlag(trolleySection.getShopTrolley().getRebateFlag());
                                shopTrolley.setRebateRate(trolleySection.getShopTrolley().getRebateRate());
                                List<Trolley> trolleyList = new ArrayList<>();
                                trolleyList.add(trolleySection.t);
                                shopTrolley.setTrolleyList(trolleyList);
                            } else {
                                shopTrolley.getTrolleyList().add(trolleySection.t);
                            }
                        }
                    }
                    // With nothing selected, no screen opens and no message is shown. On return,
                    // onResume reloads the cart regardless of the result.
                    if (shopTrolley != null) {
                        Intent intent = new Intent(this, ConfirmOrderActivity.class);
                        intent.putExtra("shopTrolley", shopTrolley);
                        intent.putExtra("from", "TrolleyActivity");
                        startActivityForResult(intent, 1002);
                    }
                }
                break;
        }
    }

    /**
     * 清空所有选中
     */
    private void clearAllSelected() {
        // Clears headers and goods alike. Callers must notify the adapter and refresh the total
        // themselves.
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).setSelectedFlag(false);
        }
    }

    /**
     * 商品数量加减
     */
    private void opTrolleyNum(Trolley t, int opType) {
        // The progress dialog stays up until the reply; every outcome ends it through finish with
        // a 300 ms delay.
        commonProgressDialog.show();

        TrolleyAddReq trolleyAddReq = new TrolleyAddReq();
        trolleyAddReq.setGoodsId(t.getGoodsId());
        // The count is sent as given: -1 or 1 from the buttons, or the change picked in the dialog.
        // The server answers with the whole cart, which replaces the list.
        trolleyAddReq.setCount(opType);
        trolleyAddReq.setSpecs(t.getGoodsSpecList());
        trolleyRepository.trolleyAdd(trolleyAddReq, new ResponseCallback<ListDataRes<ShopTrolley>>() {
            @Override
            public void onSuccess(ListDataRes<ShopTrolley> res) {
                if (res.code == 0) {
                    setData(res.data != null ? res.data : new ArrayList<ShopTrolley>());
                    commonProgressDialog.finish("操作成功", 300);
                    // The event is posted as sticky, so subscribers that register later still
                    // receive the latest one.
                    EventBus.getDefault().postSticky(new TrolleyGoodsNumUpdateEvent());
                } else {
                    // On failure the rows are left as they were, so the shown count is unchanged.
                    trolleySectionAdapter.loadMoreFail();
                    commonProgressDialog.finish("操作失败", 300);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                trolleySectionAdapter.loadMoreFail();
                commonProgressDialog.finish("网络错误，请稍后重试", 300);
            }
        });
    }

    /**
     * Handles clicks on the child views registered in convert and convertHead. position indexes
     * the adapter data, so the row may be a header. t is read for every row but is only used in
     * the goods-row cases.
     */
    private BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            TrolleySection trolleySection = (TrolleySection) adapter.getData().get(position);
            Trolley t = trolleySection.t;
            switch (view.getId()) {
                case R.id.goods_quantity_minus_tv:
                    //数量减
                    if (t.getGoodsStatus() != 1) {
                        CustomToastUtils.showShort("不能操作下架商品");
                        return;
                    }
                    // The client keeps quantities between 1 and 50 before asking the server. Minus
                    // stops at a count of 1 and plus at 50, so a row at 50 only gets a toast.
                    if (t.getGoodsCount() <= 1) {
                        CustomToastUtils.showShort("商品一次购买最少1件");
                        return;
                    }
                    opTrolleyNum(t, -1);
                    break;
                case R.id.goods_quantity_plus_tv:
                    //数量加
                    if (t.getGoodsStatus() != 1) {
                        CustomToastUtils.showShort("不能操作下架商品");
                        return;
                    }
                    if (t.getGoodsCount() >= 50) {
                        CustomToastUtils.showShort("商品一次购买最多50件");
                        return;
                    }
                    opTrolleyNum(t, 1);
                    break;
                case R.id.goods_quantity_tv:
                    if (t.getGoodsStatus() != 1) {
                        CustomToastUtils.showShort("不能操作下架商品");
                        return;
                    }
                    //数量 修改数量
                    if (quantityDialogHelper == null) {
                        quantityDialogHelper = new QuantityDialogHelper(TrolleyActivity.this);
                    }
                    // Of the two values the dialog reports, only diff is forwarded as the count
                    // sent to the server.
                    quantityDialogHelper.setCallBack(new QuantityDialogHelper.QuantitySelectedCallBack() {
                        @Override
                        public void onQuantitySelected(int cnt, int diff) {
                            opTrolleyNum(t, diff);
                        }
                    });
                    // The dialog opens with the row's current count.
                    quantityDialogHelper.show(t.getGoodsCount());
                    break;
                case R.id.goods_select_iv:
                    // The 300 ms block stops a double tap from flipping the selection twice.
                    view.setClickable(false);
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        view.setClickable(true);
                    }, 300);
                    // The new state is computed first and applied only if the checks below pass.
                    boolean changedGoodsSelectFlag = !trolleySection.isSelectedFlag();
                    // In checkout mode off-shelf goods can't be toggled, and goods from a second
                    // shop are refused while another shop has selections. In edit mode any row
                    // toggles freely, since a delete may span shops.
                    if (!editFlag) {
                        if (t.getGoodsStatus() != 1) {
                            CustomToastUtils.showShort("不能操作下架商品");
                            return;
                        }
                        //判断多店铺
                        if (canSelectTrolley(t)) {
                            trolleySection.setSelectedFlag(changedGoodsSelectFlag);
                            //条目选中
                            checkItemAllSelected(t.getShopId());
                        } else {
                            CustomToastUtils.showLong("只能同时支付一个店铺的商品");
                        }
                    } else {
                        trolleySection.setSelectedFlag(changedGoodsSelectFlag);
                        //条目选中
                        checkItemAllSelected(t.getShopId());
                    }
                    break;
                case R.id.store_select_iv:
                    view.setClickable(false);
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        view.setClickable(true);
                    }, 300);
                    //点击的是店铺全选 判断是不是一家店铺，是不是可购
                    boolean changedShopSelectFlag = !trolleySection.isSelectedFlag();
                    if (changedShopSelectFlag) {
                        clearAllSelected();
                    }
                    // This shop's rows take the new state: the header always, and all goods in
                    // edit mode. In checkout mode only status 1 goods take it, so off-shelf goods
                    // keep their previous flag.
                    for (TrolleySection rvItemTrolley : dataList) {
                        if (rvItemTrolley.isHeader && rvItemTrolley.getShopTrolley().getShopId() == trolleySection.getShopTrolley().getShopId()) {
                            //店铺
                            rvItemTrolley.setSelectedFlag(changedShopSelectFlag);
                        } else if (!rvItemTrolley.isHeader && rvItemTrolley.t.getShopId() == trolleySection.getShopTrolley().getShopId().longValue() && !editFlag && rvItemTrolley.t.getGoodsStatus() == 1) {
                            //条目
                            rvItemTrolley.setSelectedFlag(changedShopSelectFlag);
                        } else if (!rvItemTrolley.isHeader && rvItemTrolley.t.getShopId() == trolleySection.getShopTrolley().getShopId().longValue() && editFlag) {
                            //编辑店铺全选
                            rvItemTrolley.setSelectedFlag(changedShopSelectFlag);
                        }
                    }
                    // Unlike the goods case, checkItemAllSelected is not called, so this branch
                    // notifies the adapter and refreshes the total itself.
                    trolleySectionAdapter.notifyDataSetChanged();
                    refreshTotalAmt();
                    break;
            }
        }
    };

    /**
     * 多商家选择情况
     */
    private boolean canSelectTrolley(Trolley trolley) {
        // Returns false as soon as any selected row, header or goods, belongs to a shop other than
        // the given goods' shop. Otherwise, including when nothing is selected, it returns true.
        // Example: with goods of shop 7 selected, tapping goods of shop 9 gives false.
        for (TrolleySection rvItemTrolley : dataList) {
            if ((rvItemTrolley.isHeader && rvItemTrolley.isSelectedFlag() && rvItemTrolley.getShopTrolley().getShopId() != trolley.getShopId())
                    || (!rvItemTrolley.isHeader && rvItemTrolley.isSelectedFlag() && rvItemTrolley.t.getShopId() != trolley.getShopId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查某个店铺条目的状态
     */
    private void checkItemAllSelected(long shopId) {
        // Sets the shop header's checkmark from its goods rows. allCount counts selected goods,
        // and noSelCount counts goods still unselected that could be selected; in checkout mode
        // only status 1 goods count. The header turns on when at least one is selected and none
        // remain. Example: goods with statuses 1, 1 and 0, the first two selected. Checkout mode
        // gives allCount 2 and noSelCount 0, so the header is on; in edit mode the third counts,
        // so noSelCount is 1 and the header is off.
        int allCount = 0;
        int noSelCount = 0;
        for (TrolleySection rvItemTrolley : dataList) {
            //店铺的id相等 就算是同店铺的
            if ((rvItemTrolley.isHeader && rvItemTrolley.getShopTrolley().getShopId() == shopId)
                    || (!rvItemTrolley.isHeader && rvItemTrolley.t.getShopId() == shopId)) {
                //选中的数量
                if (!rvItemTrolley.isHeader && rvItemTrolley.isSelectedFlag()) {
                    allCount = allCount + 1;
                }
                if (!editFlag) {
                    if (!rvItemTrolley.isHeader && rvItemTrolley.t.getGoodsStatus() == 1 && !rvItemTrolley.isSelectedFlag()) {
                        noSelCount += 1;
                    }
                } else {
                    if (!rvItemTrolley.isHeader && !rvItemTrolley.isSelectedFlag()) {
                        noSelCount += 1;
                    }
                }
            }
        }
        //判断该商家的rvitem是不是全选
        boolean selectAllFlag = false;
        if ((allCount > 0 && noSelCount == 0)) {
            selectAllFlag = true;
        }
        for (TrolleySection rvItemTrolley : dataList) {
            //切换店铺商品全选
            if (rvItemTrolley.isHeader && rvItemTrolley.getShopTrolley().getShopId() == shopId) {
                rvItemTrolley.setSelectedFlag(selectAllFlag);
            }
        }
        // Notifies the adapter and refreshes the total, so the goods select handler needs to do
        // neither.
        trolleySectionAdapter.notifyDataSetChanged();

        refreshTotalAmt();
    }

    /**
     * 更新金额
     */
    private void refreshTotalAmt() {
        // In edit mode the total is hidden and not recomputed, so total keeps its last value.
        if (editFlag) {
            total_tv.setVisibility(View.GONE);
            return;
        }
        // Sums every selected goods row. goodsNum counts rows, not units, so two selected rows of
        // 3 units each show as 2.
        BigDecimal totalAmt = BigDecimal.ZERO;
        int goodsNum = 0;
        for (TrolleySection rvItemTrolley : dataList) {
            if (!rvItemTrolley.isHeader && rvItemTrolley.isSelectedFlag()) {
                goodsNum = goodsNum + 1;
                Trolley t = rvItemTrolley.t;
                // Special pricing applies only when the flag is 1 and price entries exist. Each
                // entry is a JSON string parsed into SpecialPriceItem. If parsing throws, the
                // entries parsed before the failure are still used. If none parse, the row falls
                // back to the regular price.
                if (t.getSpecialFlag() != null && t.getSpecialFlag() == 1 && t.getSpecialPrice() != null && t.getSpecialPrice().size() > 0) {
                    //特价
                    List<SpecialPriceItem> data = new ArrayList<>();
                    try {
                        for (int i = 0; i < t.getSpecialPrice().size(); i++) {
                            SpecialPriceItem specialPriceItem = (SpecialPriceItem) GsonUtils.fromJson(t.getSpecialPrice().get(i), SpecialPriceItem.class);
                            data.add(specialPriceItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data != null && data.size() > 0) {
                        Collections.sort(data, new Comparator<SpecialPriceItem>() {
                            @Override
                            public int compare(SpecialPriceItem o1, SpecialPriceItem o2) {
                                if (o1.getNum() != null && o2.getNum() != null) {
                                    if (o1.getNum() > o2.getNum()) {
                                        return 1;
                                    }
                                    if (o1.getNum() < o2.getNum()) {
                                        return -1;
                                    }
                                }
                                return 0;
                            }
                        });
                        // Tier numbers are unit positions. This row's units occupy positions start
                        // to limit - 1, after getGoodsPurchaseCount() units. Example: a purchase
                        // count of 2 and a goods count of 3 give start 3 and limit 6, so tiers 3,
                        // 4 and 5 apply and tier 6 does not.
                        int start = t.getGoodsPurchaseCount() + 1;
                        int limit = t.getGoodsCount() + start;
                        int cal = 0;
                        for (int i = 0; i < data.size(); i++) {
                            SpecialPriceItem specialPriceItem = data.get(i);
                            // Each matching tier adds its price once, passed through
                            // StringUtil.priceF2Y, and counts one unit in cal.
                            if (specialPriceItem.getNum() != null && specialPriceItem.getNum() >= start && specialPriceItem.getNum() < limit) {
                                //满足特价需求
                                totalAmt = totalAmt.add(StringUtil.priceF2Y(specialPriceItem.getPrice()));
                                cal = cal + 1;
                            }
                        }
                        //原价计算
                        if (t.getGoodsCount() > cal) {
                            // The price is multiplied by the unit count before priceF2Y converts
                            // it, so the conversion runs once per row rather than once per unit.
                            BigDecimal totalGoods = StringUtil.priceF2Y((rvItemTrolley.t.getPrice() * (t.getGoodsCount() - cal)));
                            totalAmt = totalAmt.add(totalGoods);
                        }
                    } else {
                        //原价计算
                        BigDecimal totalGoods = StringUtil.priceF2Y((rvItemTrolley.t.getPrice() * rvItemTrolley.t.getGoodsCount()));
                        totalAmt = totalAmt.add(totalGoods);
                    }
                } else {
                    //原价计算
                    BigDecimal totalGoods = StringUtil.priceF2Y((rvItemTrolley.t.getPrice() * rvItemTrolley.t.getGoodsCount()));
                    totalAmt = totalAmt.add(totalGoods);
                }
            }
        }
        total = totalAmt;
        // A zero total hides total_tv, which also covers an empty selection.
        if (total.compareTo(BigDecimal.ZERO) > 0) {
            String totalPriceStr = StringUtil.priceBigDecimalFormat(total);
            // The label reads as the row count followed by the formatted total, separated by a
            // space.
            String c = "共" + goodsNum + "件";
            String p = "合计¥" + totalPriceStr;
            total_tv.setText(c + " " + p);
            total_tv.setVisibility(View.VISIBLE);
        } else {
            total_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Binds goods rows in convert and shop headers in convertHead. Both read the selection flags
     * stored on the TrolleySection rows and register the child clicks that
     * onItemChildClickListener handles.
     */
    private class TrolleySectionAdapter extends BaseSectionQuickAdapter<TrolleySection, BaseViewHolder> {

        public TrolleySectionAdapter(int layoutResId, int sectionHeadResId, List data) {
            super(layoutResId, sectionHeadResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TrolleySection item) {
            Trolley t = item.t;
            // Status 1 is buyable. Statuses 0, 2, 3 and 4 are disabled and show the withdrawn_rl
            // overlay in checkout mode. In edit mode they are enabled without the overlay, so they
            // can be picked for deletion.
            switch (t.getGoodsStatus()) {
                case 0://下架
                case 2:
                case 3:
                case 4:
                    //不可购
                    if (editFlag) {
                        helper.itemView.setEnabled(true);
                        helper.setEnabled(R.id.goods_select_iv, true);
                        if (item.isSelectedFlag()) {
                            helper.setImageResource(R.id.goods_select_iv, R.mipmap.shopping_car_selected);
                        } else {
                            helper.setImageResource(R.id.goods_select_iv, R.mipmap.shopping_car_unselected);
                        }
                        helper.setGone(R.id.withdrawn_rl, false);
                    } else {
                        helper.itemView.setEnabled(false);
                        helper.setEnabled(R.id.goods_select_iv, false);
                        if (item.isSelectedFlag()) {
                            helper.setImageResource(R.id.goods_select_iv, R.mipmap.shopping_car_selected);
                        } else {
                            helper.setImageResource(R.id.goods_select_iv, R.mipmap.shopping_car_unselected);
                        }
                        helper.setGone(R.id.withdrawn_rl, true);
                    }
                    break;
                case 1://上架
                    helper.setGone(R.id.withdrawn_rl, false);
                    helper.setEnabled(R.id.goods_select_iv, true);
                    if (item.isSelectedFlag()) {
                        helper.setImageResource(R.id.goods_select_iv, R.mipmap.shopping_car_selected);
                    } else {
                        helper.setImageResource(R.id.goods_select_iv, R.mipmap.shopping_car_unselected);
                    }
                    break;
            }
            helper.setText(R.id.goods_name_tv, t.getGoodsName());
            // The count is appended to an empty string so that the text overload of setText is
            // used.
            helper.setText(R.id.goods_quantity_tv, t.getGoodsCount() + "");
            StringBuilder ls = new StringBuilder();
            // Specs are joined with ';', so [red, XL] becomes red;XL. A null spec list gives empty
            // text.
            if (t.getGoodsSpecList() != null) {
                for (int i = 0; i < t.getGoodsSpecList().length; i++) {
                    ls.append(t.getGoodsSpecList()[i]);
                    if (i < t.getGoodsSpecList().length - 1) {
                        ls.append(";");
                    }
                }
            }
            helper.setText(R.id.goods_attr_tv, ls);
            helper.setText(R.id.goods_price_tv, StringUtil.priceF2YStr(t.getPrice()));
            // The cover is loaded only when RegexUtils accepts it as a URL, after
            // ParamsTool.addSuffixTrolleyItem adjusts it.
            if (t.getGoodsCover() != null && RegexUtils.isURL(t.getGoodsCover())) {
                ImageView iv = helper.getView(R.id.goods_iv);
                ImagManager.loadImg(mContext, ParamsTool.addSuffixTrolleyItem(t.getGoodsCover()), iv);
            }
            // The last row of a shop gets the bottom background; every other row is reset to
            // white.
            if (item.isEndFlag()) {
                helper.setBackgroundRes(R.id.main_rl, R.drawable.trolley_item_bottom_bg);
            } else {
                helper.setBackgroundRes(R.id.main_rl, R.color.colorWhite);
            }

            // The remark line shows one promotion, checked in order: rebate in red with 物业金,
            // balance in golden with 余额金, then special price in red. If none applies, the remark
            // is emptied.
            ShopTrolley shopTrolley = item.getShopTrolley();
            //物业金币赠送
            if (shopTrolley.getRebateFlag() != null && shopTrolley.getRebateFlag() == 1
                    && (t.getPropertyMoney() != null && t.getPropertyMoney() > 0
                    || (shopTrolley.getRebateRate() != null && shopTrolley.getRebateRate().doubleValue() > 0))) {
                helper.setTextColor(R.id.goods_remark_tv, ColorUtils.getColor(R.color.colorRed));
                // A per-item getPropertyMoney() amount times the count takes precedence over the
                // shop rate. With a rate, the amount is price × count × rate rounded down, and
                // only a positive result is written. Example: price 1999, count 3 and rate 0.05
                // give 5997 × 0.05 = 299.85, shown from 299.
                if (t.getPropertyMoney() != null && t.getPropertyMoney() > 0) {
                    helper.setText(R.id.goods_remark_tv, "返" + StringUtil.priceF2YStr((t.getPropertyMoney() * t.getGoodsCount())) + "物业金");
                } else if (shopTrolley.getRebateRate() != null && shopTrolley.getRebateRate().doubleValue() > 0) {
                    int a2 = new BigDecimal(t.getPrice() * t.getGoodsCount()).multiply(shopTrolley.getRebateRate()).setScale(0, BigDecimal.ROUND_DOWN).intValue();
                    if (a2 > 0) {
                        helper.setText(R.id.goods_remark_tv, "返" + StringUtil.priceF2YStr(a2) + "物业金");
                    }
                } else {
                    helper.setText(R.id.goods_remark_tv, "");
                }
            }
            //折扣金赠送
            else if (shopTrolley.getBalanceFlag() != null && shopTrolley.getBalanceFlag() == 1
                    && (t.getPropertyMoney() != null && t.getPropertyMoney() > 0
                    || (shopTrolley.getBalanceRate() != null && shopTrolley.getBalanceRate().doubleValue() > 0))) {
                helper.setTextColor(R.id.goods_remark_tv, ColorUtils.getColor(R.color.colorGoodsRemarkGolden));
                // Same rules as the rebate branch, but using getBalanceRate() and golden text.
                if (t.getPropertyMoney() != null && t.getPropertyMoney() > 0) {
                    helper.setText(R.id.goods_remark_tv, "返" + StringUtil.priceF2YStr((t.getPropertyMoney() * t.getGoodsCount())) + "余额金");
                } else if (shopTrolley.getBalanceRate() != null && shopTrolley.getBalanceRate().doubleValue() > 0) {
                    int a2 = new BigDecimal(t.getPrice() * t.getGoodsCount()).multiply(shopTrolley.getBalanceRate()).setScale(0, BigDecimal.ROUND_DOWN).intValue();
                    if (a2 > 0) {
                        helper.setText(R.id.goods_remark_tv, "返" + StringUtil.priceF2YStr(a2) + "余额金");
                    }
                } else {
                    helper.setText(R.id.goods_remark_tv, "");
                }
            }
            //特价
            else if (t.getSpecialFlag() != null && t.getSpecialFlag() == 1 && t.getSpecialPrice() != null && t.getSpecialPrice().size() > 0) {
                List<SpecialPriceItem> data = new ArrayList<>();
                try {
                    for (int i = 0; i < t.getSpecialPrice().size(); i++) {
                        SpecialPriceItem specialPriceItem = (SpecialPriceItem) GsonUtils.fromJson(t.getSpecialPrice().get(i), SpecialPriceItem.class);
                        data.add(specialPriceItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data != null && data.size() > 0) {
                    Collections.sort(data, new Comparator<SpecialPriceItem>() {
                        @Override
                        public int compare(SpecialPriceItem o1, SpecialPriceItem o2) {
                            if (o1.getNum() != null && o2.getNum() != null) {
                                if (o1.getNum() > o2.getNum()) {
                                    return 1;
                                }
                                if (o1.getNum() < o2.getNum()) {
                                    return -1;
                                }
                            }
                            return 0;
                        }
                    });
                    // Same unit window as refreshTotalAmt. Each tier numbered from start to limit
                    // - 1 is listed in ascending order after the sort, as 第n件 and its price with
                    // 元, followed by a space.
                    int start = t.getGoodsPurchaseCount() + 1;
                    int limit = t.getGoodsCount() + start;
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < data.size(); i++) {
                        SpecialPriceItem specialPriceItem = data.get(i);
                        if (specialPriceItem.getNum() != null && specialPriceItem.getNum() >= start && specialPriceItem.getNum() < limit) {
                            //满足特价需求
                            sb.append("第" + specialPriceItem.getNum() + "件" + StringUtil.priceF2YStr(specialPriceItem.getPrice()) + "元").append(" ");
                        }
                    }
                    helper.setText(R.id.goods_remark_tv, sb.toString());
                } else {
                    helper.setText(R.id.goods_remark_tv, "");
                }
                helper.setTextColor(R.id.goods_remark_tv, ColorUtils.getColor(R.color.colorRed));
            } else {
                helper.setText(R.id.goods_remark_tv, "");
            }
            // These are the views onItemChildClickListener switches on; a child not registered
            // here never reaches it.
            helper.addOnClickListener(R.id.goods_quantity_minus_tv)
                    .addOnClickListener(R.id.goods_quantity_plus_tv)
                    .addOnClickListener(R.id.goods_quantity_tv)
                    .addOnClickListener(R.id.goods_select_iv);
        }

        @Override
        protected void convertHead(BaseViewHolder helper, TrolleySection item) {
            // The header shows the shop name given to the section. The checkmark reflects the flag
            // set by the shop select handler or by checkItemAllSelected.
            helper.setText(R.id.store_name_tv, item.header);
            if (item.isSelectedFlag()) {
                helper.setImageResource(R.id.store_select_iv, R.mipmap.shopping_car_selected);
            } else {
                helper.setImageResource(R.id.store_select_iv, R.mipmap.shopping_car_unselected);
            }
            helper.addOnClickListener(R.id.store_select_iv);
        }
    }

}
