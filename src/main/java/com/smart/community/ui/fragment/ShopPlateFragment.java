/*
 * Shows one shop section as two linked lists: goods groups on the left, and the goods of the
 * selected group on the right. The caller must pass in the groups, and the shop, before the view
 * is created, because onViewCreated reads them at once. Tapping a group moves the single check
 * flag to it and loads its goods into the right list. Each goods row shows the cover, tags, lowest
 * price and a remark line built from rebate, balance or special-price data. Taps on a row go to
 * the host ShopActivity (add to cart, choose a spec) or open GoodsActivity.
 */
package com.smart.community.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.Goods;
import com.smart.community.net.entity.GoodsSpecGroup;
import com.smart.community.net.entity.Group;
import com.smart.community.net.entity.Plate;
import com.smart.community.net.entity.Shop;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.activity.GoodsActivity;
import com.smart.community.ui.activity.ShopActivity;
import com.smart.community.ui.dialog.area.LineAreaItemDecoration;
import com.smart.community.utils.StringUtil;
import com.smart.community.vo.SpecialPriceItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is inflated through the xUtils ContentView annotation, and the ViewInject fields are
 * filled before onViewCreated runs.
 */
@ContentView(R.layout.fragment_shop_plate)
public class ShopPlateFragment extends XUtilsBaseFragment {

    /**
     * Left list of groups; it is bound by LeftAdapter, whose click handler drives what the right
     * list shows.
     */
    @ViewInject(R.id.left_rv)
    private RecyclerView left_rv;//RecyclerView控件
    private LeftAdapter leftAdapter;//适配器
    /**
     * Right list holding the goods of whichever group is currently checked.
     */
    @ViewInject(R.id.right_rv)
    private RecyclerView right_rv;//RecyclerView控件
    private RightAdapter rightAdapter;//适配器
    /**
     * Only read when building the GoodsActivity intent, so it must be set before a goods row is
     * tapped.
     */
    private Shop shop;
    private Plate plate;
    /**
     * Kept as the list the caller handed in; the fragment sets and clears the check flag directly
     * on these Group objects.
     */
    private ArrayList<Group> groups;

    /**
     * Host activity, used for cart adds and the multi-spec price dialog.
     */
    private ShopActivity activity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the fragment is attached to any activity other than
        // ShopActivity.
        activity = (ShopActivity) getActivity();
        // Must run before initData, because initData pushes data into the adapters created here.
        initView();
        initData();
    }

    private void initView() {
        leftAdapter = new LeftAdapter();
        left_rv.setLayoutManager(new LinearLayoutManager(getContext()));
        left_rv.addItemDecoration(new LineAreaItemDecoration(getContext(), 1));
        left_rv.setAdapter(leftAdapter);
        rightAdapter = new RightAdapter();
        right_rv.setLayoutManager(new LinearLayoutManager(getContext()));
        right_rv.setAdapter(rightAdapter);
    }



    /**
     * Checks the first group so the left highlight matches the goods that setLeftData puts on the
     * right. With null or empty groups nothing is checked, and the left list is given that null or
     * empty data.
     */
    private void initData() {
        if (groups != null && groups.size() > 0)
            groups.get(0).check.set(true);
        setLeftData(groups);
    }

    /**
     * All groups arrive in one call, so load-more is ended at once with its footer hidden. The
     * right list always starts with the first group's goods, which is the group initData checked.
     */
    private void setLeftData(List<Group> data) {
        leftAdapter.setNewData(data);
        leftAdapter.loadMoreEnd(true);
        if (data != null && data.size() > 0)
            rightAdapter.setNewData(data.get(0).getGoodsList());
    }

    @Deprecated
    private void setRightData(List data) {
        rightAdapter.setNewData(data);
        rightAdapter.loadMoreEnd(true);
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public void setPlate(Plate plate) {
        this.plate = plate;
    }

    /**
     * Stores the reference without copying it, so the caller's Group objects are the ones whose
     * check flag changes.
     */
    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }

    private class LeftAdapter extends BaseQuickAdapter<Group, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

        public LeftAdapter() {
            // Starts with no data; setLeftData supplies it later, and the adapter handles its own
            // row clicks.
            super(R.layout.group_item, null);
            setOnItemClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Group s) {
            baseViewHolder.setText(R.id.name_tv, s.getGoodsGroupName());
            // The check flag is the only selection state. It decides both the indicator icon and
            // the text colour, and both are reset on every bind because rows are recycled.
            if (s.check.get()) {
                baseViewHolder.setVisible(R.id.select_iv, true);
                baseViewHolder.setTextColor(R.id.name_tv,getResources().getColor(R.color.colorShopGroupTextSelected));
            } else {
                baseViewHolder.setVisible(R.id.select_iv, false);
                baseViewHolder.setTextColor(R.id.name_tv,getResources().getColor(R.color.colorShopGroupTextNormal));
            }
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Groups are matched by reference, not equals. Only the tapped row and the rows that
            // lose the flag are rebound. Example: with row 0 checked, tapping row 2 rebinds rows 0
            // and 2. Tapping the already-checked row rebinds it and reloads the same goods.
            Group group = (Group) adapter.getData().get(position);
            for (int i = 0; i < getData().size(); i++) {
                Group data = getData().get(i);
                if (data == group) {
                    data.check.set(true);
                    notifyItemChanged(i);
                } else {
                    if (data.check.get()) {
                        data.check.set(false);
                        notifyItemChanged(i);
                    }
                }
            }
            rightAdapter.setNewData(group.getGoodsList());
        }
    }

    private class RightAdapter extends BaseQuickAdapter<Goods, BaseViewHolder> implements BaseQuickAdapter.OnItemChildClickListener {

        public RightAdapter() {
            super(R.layout.shop_goods_item, null);
            setOnItemChildClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Goods s) {
            if (s.getGoodsCover() != null)
                ImagManager.loadCenterCropRoundCornersImg(mContext, ParamsTool.addSuffixGoodsItem(s.getGoodsCover()), (ImageView) baseViewHolder.getView(R.id.goods_iv), 4);
            baseViewHolder.setText(R.id.goods_name_tv, s.getGoodsName());
            baseViewHolder.setText(R.id.goods_sold_tv, "已售" + s.getGoodsSoldCount());
            //商品tag标签
            LinearLayout ll = (LinearLayout) baseViewHolder.getView(R.id.goods_attr_ll);
            // Holders are recycled, so the tags of the previous goods must be removed first or
            // they would pile up.
            ll.removeAllViews();
            if (s.getGoodsFeaturesList() != null) {
                for (int i = 0; i < s.getGoodsFeaturesList().length; i++) {
                    TextView tv = new TextView(getContext());
                    tv.setText(s.getGoodsFeaturesList()[i]);
                    tv.setTextColor(getResources().getColor(R.color.colorShopGoodsAttr));
                    tv.setBackgroundResource(R.drawable.shop_goods_attr);
                    tv.setTextSize(13);
                    tv.setPadding(10, 1, 9, 1);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only the first tag has no left margin; each later tag gets a 10px gap before
                    // it.
                    if (i == 0) {
                        layoutParams.setMargins(0, 0, 0, 0);
                    } else {
                        layoutParams.setMargins(10, 0, 0, 0);
                    }
                    ll.addView(tv, layoutParams);
                }
            }

            String goodsPriceRange = s.getGoodsPriceRange();
            // Only the lower bound of a range is shown. Example: "12.00 ~ 15.00" becomes "12.00".
            // A value without "~" is shown unchanged.
            if (goodsPriceRange != null && goodsPriceRange.contains("~"))
                goodsPriceRange = goodsPriceRange.substring(0, goodsPriceRange.indexOf("~")).trim();
            //价格区间只显示最低价
            baseViewHolder.setText(R.id.goods_price_tv, goodsPriceRange);

            // A goods counts as single-spec when it has no spec list or at most one entry. This
            // flag later decides which add control is visible.
            boolean isSingleSpec = false;
            if(s.getSpecs() == null || (s.getSpecs() != null && s.getSpecs().size() <=1 )){
                isSingleSpec = true;
            }

            // Cleared first because the branches below may set no text at all. The branches are
            // tried in order: rebate flag, then balance flag, then special-price flag.
            baseViewHolder.setText(R.id.goods_remark_tv,"");
            //送物业金
            //送余额金
            //特价
            if(s.getRebateFlag()!= null && s.getRebateFlag() == 1 && ((s.getBackAmount() != null && s.getBackAmount() > 0)||(s.getRebateRate() != null && s.getRebateRate().doubleValue() > 0))){
                // A fixed back amount wins over a rate. The rate path needs at least one spec, so
                // inside it isSingleSpec means exactly one.
                if(s.getBackAmount() != null && s.getBackAmount() > 0){
                    baseViewHolder.setText(R.id.goods_remark_tv,"返" + StringUtil.priceF2YStr(s.getBackAmount()) + "物业金");
                    baseViewHolder.setTextColor(R.id.goods_remark_tv,ColorUtils.getColor(R.color.colorGoodsRemarkGolden));
                }else if(s.getRebateRate() != null && s.getRebateRate().doubleValue() > 0 && s.getSpecs() != null && s.getSpecs().size() > 0){
                    if(isSingleSpec){
                        // Rebate is the spec price times the rate, floored. Example: price 1999 at
                        // rate 0.05 gives 99.95, which floors to 99. A result of 0 leaves the
                        // remark empty.
                        BigDecimal bigDecimal = new BigDecimal(s.getSpecs().get(0).getSpecPrice());
                        int val = bigDecimal.multiply(s.getRebateRate()).setScale(0, RoundingMode.DOWN).intValue();
                        if(val > 0) {
                            baseViewHolder.setText(R.id.goods_remark_tv,"返" + StringUtil.priceF2YStr(val) + "物业金");
                            baseViewHolder.setTextColor(R.id.goods_remark_tv,ColorUtils.getColor(R.color.colorGoodsRemarkGolden));
                        }
                    }else{
                        // Sorts the goods' own spec list in place, ascending by price, so the
                        // first entry gives the minimum rebate and the last gives the maximum.
                        // Example: prices 1000 and 3000 at rate 0.1 give 100~300.
                        Collections.sort(s.getSpecs(), new Comparator<GoodsSpecGroup>() {
                            @Override
                            public int compare(GoodsSpecGroup o1, GoodsSpecGroup o2) {
                                if(o1.getSpecPrice() > o2.getSpecPrice()){
                                    return 1;
                                }else if(o1.getSpecPrice() < o2.getSpecPrice()){
                                    return -1;
                                }
                                return 0;
                            }
                        });
                        BigDecimal bigMinDecimal = new BigDecimal(s.getSpecs().get(0).getSpecPrice());
                        int min = bigMinDecimal.multiply(s.getRebateRate()).setScale(0, RoundingMode.DOWN).intValue();

                        BigDecimal bigMaxDecimal = new BigDecimal(s.getSpecs().get(s.getSpecs().size() - 1).getSpecPrice());
                        int max = bigMaxDecimal.multiply(s.getRebateRate()).setScale(0, RoundingMode.DOWN).intValue();
                        // Only max is checked, so a range such as 0~300 can still be shown.
                        if(max > 0){
                            baseViewHolder.setText(R.id.goods_remark_tv,"返" + StringUtil.priceF2YStr(min) + "~" + StringUtil.priceF2YStr(max) +  "物业金");
                            baseViewHolder.setTextColor(R.id.goods_remark_tv,ColorUtils.getColor(R.color.colorGoodsRemarkGolden));
                        }
                    }
                }


            } else if(s.getBalanceFlag()!= null && s.getBalanceFlag() == 1 && ((s.getBackAmount() != null && s.getBackAmount() > 0)||(s.getBalanceRate() != null && s.getBalanceRate().doubleValue() > 0))){
                // Same logic as the rebate branch, but uses the balance rate and the balance
                // wording. Here size()==1 plays the role of isSingleSpec.
                if(s.getBackAmount() != null && s.getBackAmount() > 0){
                    baseViewHolder.setText(R.id.goods_remark_tv,"返" + StringUtil.priceF2YStr(s.getBackAmount()) + "余额金");
                    baseViewHolder.setTextColor(R.id.goods_remark_tv,ColorUtils.getColor(R.color.colorGoodsRemarkGolden));
                }else if(s.getBalanceRate() != null && s.getBalanceRate().doubleValue() > 0 && s.getSpecs() != null && s.getSpecs().size() > 0){
                    if(s.getSpecs().size() == 1){
                        BigDecimal bigDecimal = new BigDecimal(s.getSpecs().get(0).getSpecPrice());
                        int val = bigDecimal.multiply(s.getBalanceRate()).setScale(0, RoundingMode.DOWN).intValue();
                        if(val > 0) {
                            baseViewHolder.setText(R.id.goods_remark_tv,"返" + StringUtil.priceF2YStr(val) + "余额金");
                            baseViewHolder.setTextColor(R.id.goods_remark_tv,ColorUtils.getColor(R.color.colorGoodsRemarkGolden));
                        }

                    }else{
                        // This sort also reorders the shared spec list in place, ascending by
                        // price, before min and max are taken.
                        Collections.sort(s.getSpecs(), new Comparator<GoodsSpecGroup>() {
                            @Override
                            public int compare(GoodsSpecGroup o1, GoodsSpecGroup o2) {
                                if(o1.getSpecPrice() > o2.getSpecPrice()){
                                    return 1;
                                }else if(o1.getSpecPrice() < o2.getSpecPrice()){
                                    return -1;
                                }
                                return 0;
                            }
                        });
                        BigDecimal bigMinDecimal = new BigDecimal(s.getSpecs().get(0).getSpecPrice());
                        int min = bigMinDecimal.multiply(s.getBalanceRate()).setScale(0, RoundingMode.DOWN).intValue();

                        BigDecimal bigMaxDecimal = new BigDecimal(s.getSpecs().get(s.getSpecs().size() - 1).getSpecPrice());
                        int max = bigMaxDecimal.multiply(s.getBalanceRate()).setScale(0, RoundingMode.DOWN).intValue();
                        if(max > 0){
                            baseViewHolder.setText(R.id.goods_remark_tv,"返" + StringUtil.priceF2YStr(min) + "~" + StringUtil.priceF2YStr(max) + "余额金");
                            baseViewHolder.setTextColor(R.id.goods_remark_tv,ColorUtils.getColor(R.color.colorGoodsRemarkGolden));
                        }
                    }

                }
            }else if(s.getSpecialFlag()!= null && s.getSpecialFlag() == 1 && s.getSpecialPrice() != null && s.getSpecialPrice().size() > 0){
                // Entries are stored as JSON strings and each one is parsed into a
                // SpecialPriceItem. A parse failure ends the loop at that entry, keeping the items
                // parsed before it.
                List<SpecialPriceItem> specialPriceItemList = new ArrayList<>();

                try{
                    for(int i=0;i<s.getSpecialPrice().size();i++){
                        SpecialPriceItem item = GsonUtils.fromJson(s.getSpecialPrice().get(i),SpecialPriceItem.class);
                        specialPriceItemList.add(item);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                if(specialPriceItemList.size() > 0){
                    // Orders tiers by num, ascending. When either num is null the pair compares as
                    // equal.
                    Collections.sort(specialPriceItemList, new Comparator<SpecialPriceItem>() {
                        @Override
                        public int compare(SpecialPriceItem o1, SpecialPriceItem o2) {

                            if(o1.getNum() != null && o2.getNum() != null){
                                if(o1.getNum() > o2.getNum()){
                                    return 1;
                                }else if(o1.getNum() < o2.getNum()){
                                    return -1;
                                }else {
                                    return 0;
                                }
                            }else {
                                return 0;
                            }
                        }
                    });

                    // Only tiers at or beyond the buyer's next unit are listed. Example: purchase
                    // count 1 gives next = 2, so tiers num 2 and num 3 are shown and tier 1 is
                    // skipped. Each tier ends with a space.
                    int next = s.getGoodsPurchaseCount() + 1;
                    StringBuilder sb = new StringBuilder();
                    for(int i=0;i<specialPriceItemList.size();i++){

                        SpecialPriceItem curItem = specialPriceItemList.get(i);
                        if(curItem.getNum() != null && curItem.getNum() >= next ){
                            sb.append("第").append(curItem.getNum()).append("件").append(StringUtil.priceF2YStr(curItem.getPrice())).append("元 ");
                        }

                    }

                    baseViewHolder.setText(R.id.goods_remark_tv,sb.toString());
                }else{
                    baseViewHolder.setText(R.id.goods_remark_tv,"");
                }
                // The special-price remark is red even when the built text is empty.
                baseViewHolder.setTextColor(R.id.goods_remark_tv,ColorUtils.getColor(R.color.colorRed));
            } else {
                baseViewHolder.setText(R.id.goods_remark_tv,"");
            }
            // In this adapter's setGone the boolean means visible. Single-spec goods show the
            // direct add icon; multi-spec goods show the spec-add text and its flag instead.
            if (isSingleSpec) {
                baseViewHolder.setGone(R.id.goods_add_iv, true);
                baseViewHolder.setGone(R.id.goods_multiple_price_add_tv, false);
                baseViewHolder.setGone(R.id.goods_multiple_price_flag_tv, false);
            } else {
                baseViewHolder.setGone(R.id.goods_add_iv, false);
                baseViewHolder.setGone(R.id.goods_multiple_price_add_tv, true);
                baseViewHolder.setGone(R.id.goods_multiple_price_flag_tv, true);
            }
            // Registers these three child views so their taps reach onItemChildClick with the row
            // position.
            baseViewHolder.addOnClickListener(R.id.goods_multiple_price_add_tv, R.id.goods_add_iv, R.id.goods_desc_rl);
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The tapped view is disabled for 100 ms so rapid repeat taps don't fire the same
            // action twice.
            view.setClickable(false);
            ThreadUtils.runOnUiThreadDelayed(()->view.setClickable(true),100);
            Goods item = (Goods) adapter.getData().get(position);
            switch (view.getId()) {
                case R.id.goods_add_iv://加
                    // Single-spec add, handed straight to the host activity.
                    activity.TrolleyAddImmediate(item);
                    break;
                case R.id.goods_desc_rl://查看商品
                    Intent intent = new Intent(getContext(), GoodsActivity.class);
                    // The shop field and the tapped goods go into the intent as extras for
                    // GoodsActivity.
                    intent.putExtra("shop", shop);
                    intent.putExtra("goods", item);
                    startActivity(intent);
                    break;
                case R.id.goods_multiple_price_add_tv://操作多规格
                    // Multi-spec goods open the host's price dialog so a spec can be chosen before
                    // adding.
                    activity.storeGoodsPriceDialogHelper.show(item);
                    break;
            }
        }
    }

}
