/*
 * A bottom-sheet dialog that lets the user pick one value in each of up to five spec rows and a
 * quantity, then either adds the goods to the trolley through TrolleyRepository or hands the
 * chosen combination and count to a buy-now callback. show() builds the dialog once, binds views
 * and click handlers through xUtils injection, and rebuilds the spec rows only when a different
 * Goods instance is passed. Two maps hold the shared state: specSelectedMap records the value
 * chosen per field, and goodsSpecMap holds a selectable item per field value. After every tag tap,
 * updateTagClickable() checks the selections against goods.getSpecs() to decide which tags stay
 * enabled, and updates image, price and stock once exactly one combination matches. show() must
 * run before any click, since it sets goods, the injected views and the repository.
 */
package com.smart.community.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jet.flowtaglayout.FlowTagLayout;
import com.smart.community.R;
import com.smart.community.app.Constants;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.TrolleyRepository;
import com.smart.community.net.entity.Goods;
import com.smart.community.net.entity.GoodsSpec;
import com.smart.community.net.entity.GoodsSpecGroup;
import com.smart.community.net.entity.ShopTrolley;
import com.smart.community.net.req.TrolleyAddReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.ListDataRes;
import com.smart.community.ui.entity.GoodsSpecISelectabletem;
import com.smart.community.ui.utils.UiUtils;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StoreGoodsPriceDialogHelper {

    /**
     * Created on the first show() and reused afterwards; it stays null until then, which close()
     * and isShowing() check for.
     */
    private Dialog dialog;
    private Context context;
    /**
     * Compared by reference in show(), so passing the same instance again keeps the earlier
     * selections and tags.
     */
    private Goods goods;
    /**
     * Chooses the buy-now path instead of the trolley request and sets the button label; it is
     * updated on every show().
     */
    private boolean buyFlag;

    @ViewInject(R.id.group_spec1_tv)
    private TextView group_spec1_tv;
    @ViewInject(R.id.group_spec2_tv)
    private TextView group_spec2_tv;
    @ViewInject(R.id.group_spec3_tv)
    private TextView group_spec3_tv;
    @ViewInject(R.id.group_spec4_tv)
    private TextView group_spec4_tv;
    @ViewInject(R.id.group_spec5_tv)
    private TextView group_spec5_tv;

    @ViewInject(R.id.spec1_ftl)
    private FlowTagLayout spec1_ftl;
    @ViewInject(R.id.spec2_ftl)
    private FlowTagLayout spec2_ftl;
    @ViewInject(R.id.spec3_ftl)
    private FlowTagLayout spec3_ftl;
    @ViewInject(R.id.spec4_ftl)
    private FlowTagLayout spec4_ftl;
    @ViewInject(R.id.spec5_ftl)
    private FlowTagLayout spec5_ftl;

    @ViewInject(R.id.spec1_ll)
    private LinearLayout spec1_ll;
    @ViewInject(R.id.spec2_ll)
    private LinearLayout spec2_ll;
    @ViewInject(R.id.spec3_ll)
    private LinearLayout spec3_ll;
    @ViewInject(R.id.spec4_ll)
    private LinearLayout spec4_ll;
    @ViewInject(R.id.spec5_ll)
    private LinearLayout spec5_ll;
    @ViewInject(R.id.spec_ll)
    private LinearLayout spec_ll;
    @ViewInject(R.id.trolley_add_btn)
    private Button trolley_add_btn;
    @ViewInject(R.id.spec_iv)
    private ImageView spec_iv;

    @ViewInject(R.id.spec_tip_tv)
    private TextView spec_tip_tv;
    @ViewInject(R.id.spec_stock_tv)
    private TextView spec_stock_tv;
    @ViewInject(R.id.spec_price_tv)
    private TextView spec_price_tv;
    @ViewInject(R.id.goods_quantity_tv)
    private TextView goods_quantity_tv;
    @ViewInject(R.id.goods_quantity_minus_iv)
    private ImageView goods_quantity_minus_iv;
    @ViewInject(R.id.goods_quantity_plus_iv)
    private ImageView goods_quantity_plus_iv;

    private TrolleyAddCallBack trolleyAddCallBack = null;
    private BuyNowCallBack buyNowCallBack = null;

    /**
     * Maps a spec field name to its chosen tag text; deselecting stores null under the key rather
     * than removing it, so every reader skips null values.
     */
    private Map<String, String> specSelectedMap = new HashMap<>();
    /**
     * Maps field name to (tag text to selectable item), built by UiUtils.convertSpec2Map;
     * updateItemViewClickable looks items up by the tag's displayed text.
     */
    private Map<String, Map<String, GoodsSpecISelectabletem>> goodsSpecMap = new HashMap<>();

    private TrolleyRepository trolleyRepository;

    /**
     * Only keeps the context; the dialog, views and repository are created lazily in show().
     */
    public StoreGoodsPriceDialogHelper(Context context) {
        this.context = context;

    }

    /**
     * xUtils attaches this handler to the four listed ids during inject in show().
     */
    @Event(type = View.OnClickListener.class, value = {
            R.id.close_iv,
            R.id.goods_quantity_plus_iv,
            R.id.goods_quantity_minus_iv,
            R.id.trolley_add_btn
    })
    private void onClickEvent(View v) {
        int count = 1;
        switch (v.getId()) {
            case R.id.close_iv:
                if (null == dialog) return;
                dialog.dismiss();
                break;
            case R.id.goods_quantity_minus_iv:
                // The quantity is read back from the text view, so the view's text is the only
                // place the count lives.
                count = Integer.parseInt(goods_quantity_tv.getText().toString());
                // Lower bound: at 1 the minus tap does nothing, so the count never drops below 1.
                if (count <= 1) return;
                goods_quantity_tv.setText("" + (count - 1));
                break;
            case R.id.goods_quantity_plus_iv:
                count = Integer.parseInt(goods_quantity_tv.getText().toString());
                // Upper bound: at 99 the plus tap does nothing, keeping the count within 1..99.
                if (count >= 99) return;
                goods_quantity_tv.setText((count + 1) + "");
                break;
            case R.id.trolley_add_btn:
                // Every configured spec row must have a non-null value chosen before anything is
                // bought or added.
                if (!selectedWell()) {
                    CustomToastUtils.showShort("请选择商品属性");
                    return;
                }
                count = Integer.parseInt(goods_quantity_tv.getText().toString());
                // With all rows chosen this yields the combinations matching every selection; an
                // empty list means the chosen values form no existing combination.
                List<GoodsSpecGroup> sGroups = getGoodsSpecGroupList();
                if (sGroups == null || sGroups.size() == 0) {
                    CustomToastUtils.showShort("请选择商品属性");
                    return;
                }
                GoodsSpecGroup specGroup = sGroups.get(0);
                // Stock is taken from the first match; for example stock 2 with count 3 is
                // rejected, as is any stock of 0 or less.
                if (specGroup.getSpecStock() <= 0 || specGroup.getSpecStock() < count) {
                    CustomToastUtils.showShort("当前商品库存不足");
                    return;
                }

                // The buy-now path only invokes the callback; it does not close the dialog or call
                // the repository.
                if (buyFlag) {
                    if (buyNowCallBack != null) {
                        buyNowCallBack.callback(specGroup, count);
                    }
                } else {

                    // The request carries the goods id, quantity and the chosen values ordered by
                    // Constants.GOODS_SPEC.
                    TrolleyAddReq trolleyAddReq = new TrolleyAddReq();
                    trolleyAddReq.setGoodsId(goods.getId());
                    trolleyAddReq.setCount(count);
                    trolleyAddReq.setSpecs(getSpecs());

                    trolleyRepository.trolleyAdd(trolleyAddReq, new ResponseCallback<ListDataRes<ShopTrolley>>() {
                        @Override
                        public void onSuccess(ListDataRes<ShopTrolley> res) {
                            // Only code 0 counts as success: it shows a toast, passes res.data to
                            // the trolley callback and closes; any other code leaves the dialog
                            // open with a failure toast.
                            if (res.code == 0) {
                                CustomToastUtils.showShort("购物车添加成功，商品将在购物车中等待您");
                                if (trolleyAddCallBack != null) trolleyAddCallBack.callback(res.data );
                                close();
                            } else {
                                CustomToastUtils.showShort("购物车添加失败");
                            }
                        }

                        @Override
                        public void onFail(CommonRes res) {
                            // A transport failure only shows a toast; the dialog and selections
                            // stay as they are.
                            CustomToastUtils.showShort("网络错误");
                        }
                    });
                }

                break;
                default:break;
        }
    }

    /**
     * Opens in trolley mode; buyFlag false makes the button add to the trolley.
     */
    public void show(Goods goods) {
        show( goods, false);
    }

    public void show(Goods goods, boolean buyFlag) {
        this.buyFlag = buyFlag;

        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialogStyle);
            View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_goods_price, null);
            // Injection binds the view fields and the click handler; it must run before any view
            // field below is touched.
            x.view().inject(this, rootView);

            // Not cancelable, so back or outside taps do not dismiss it; only close_iv or close()
            // do.
            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            // Zero decor padding plus MATCH_PARENT width lets the bottom sheet span the full
            // screen width.
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            dialog.setContentView(rootView);
        }

        if (trolleyRepository == null) trolleyRepository = new TrolleyRepository();

        if (buyFlag) {
            trolley_add_btn.setText("立即购买");
        } else {
            trolley_add_btn.setText("加入购物车");
        }

        // Rows are rebuilt only when the Goods reference changes; reopening with the same instance
        // keeps the previous selections.
        if (this.goods == null) {
            this.goods = goods;
            updateData(this.goods);
        } else if (this.goods != goods) {
            this.goods = goods;
            updateData(this.goods);
        }

        // Runs on every show, so tag states and the price/stock header reflect the current
        // selections even without a rebuild.
        updateTagClickable();
        dialog.show();
    }

    /**
     * One listener per visible spec row; it toggles a single-choice selection within that row and
     * records it in specSelectedMap.
     */
    private class GoodsSpecTagClickListener implements FlowTagLayout.OnTagClickListener {

        private GoodsSpec goodsSpec;
        private FlowTagLayout tfl;
        private Map<String, GoodsSpecISelectabletem> itemMap;

        public GoodsSpecTagClickListener(GoodsSpec spec, FlowTagLayout fl) {
            goodsSpec = spec;
            tfl = fl;
            itemMap = goodsSpecMap.get(spec.getFiledName());
        }

        @Override
        public void tagClick(int position) {
            // Each tag is expected to be a LinearLayout whose first child is the TextView holding
            // the value text.
            TextView tv = (TextView) ((LinearLayout) tfl.getChildAt(position)).getChildAt(0);
            // Tapping the selected tag deselects it: black text and a null value for the field.
            if (tfl.getChildAt(position).isSelected()) {
                tfl.getChildAt(position).setSelected(false);
                tv.setTextColor(context.getResources().getColor(R.color.colorBlack));
                specSelectedMap.put(goodsSpec.getFiledName(), null);
            } else {
                // Otherwise the tap replaces any earlier choice in this row; the text colours of
                // the other tags are reset just below.
                clearSelected(tfl);
                tfl.getChildAt(position).setSelected(true);
                String textValue = tv.getText().toString();
                tv.setTextColor(context.getResources().getColor(R.color.colorWhite));
                specSelectedMap.put(goodsSpec.getFiledName(), textValue);

                unSelectedItemButOne(tfl, position);
            }

            // Any change in one row can enable or disable tags in the other rows, so clickability
            // is recomputed after each tap.
            updateTagClickable();
        }
    }

    /**
     * Fallback header used while no single combination is chosen: the goods cover, an empty stock
     * line and the price range, e.g. "10 ~ 20" becomes "¥ 10-20".
     */
    private void unSelectedWell() {
        ImagManager.loadImg(context, goods.getGoodsCover(), spec_iv);
        spec_stock_tv.setText("");

        StringBuilder sb = new StringBuilder();
        sb.append("¥ ");
        sb.append( goods.getGoodsPriceRange().replace("~", "-").replaceAll(" ", "") );
        spec_price_tv.setText(sb.toString());
    }

    private void updateData(Goods goods) {
        // Goods without spec config hide the whole spec area and return without resetting the
        // maps.
        if (goods.getSpecConfig() == null || goods.getSpecConfig().size() == 0) {
            spec_ll.setVisibility(View.GONE);
            return;
        }

        // Builds the hint from every group name, e.g. groups Color and Size give "请选择  Color
        // Size".
        StringBuilder sb = new StringBuilder();
        sb.append("请选择 ");
        for (int idx = 0; idx < goods.getSpecConfig().size(); idx++) {
            sb.append(" ");
            sb.append( goods.getSpecConfig().get(idx).getSpecGroupName() );
        }
        spec_tip_tv.setText(sb.toString());

        unSelectedWell();

        // Both maps are reset so no selection or item from the previous goods carries over.
        specSelectedMap.clear();
        goodsSpecMap.clear();
        for (GoodsSpec spec : goods.getSpecConfig()) {
            goodsSpecMap.put(spec.getFiledName(), UiUtils.convertSpec2Map(spec));
        }

        spec_ll.setVisibility(View.VISIBLE);
        // All rows are hidden first; updateSpec then shows only the rows whose field names this
        // goods uses.
        for (int idx = 0; idx < spec_ll.getChildCount(); idx++) {
            LinearLayout ll = (LinearLayout) spec_ll.getChildAt(idx);
            ll.setVisibility(View.GONE);
        }
        if (goods.getSpecConfig().size() > 0) {
            for (int idx = 0; idx < goods.getSpecConfig().size(); idx++) {
                updateSpec(goods.getSpecConfig().get(idx));
            }
        }
    }

    /**
     * Clears only the selected flag; text colours are reset separately by unSelectedItemButOne.
     */
    private void clearSelected(FlowTagLayout tfl) {
        for (int i = 0; i < tfl.getChildCount(); i++) {
            tfl.getChildAt(i).setSelected(false);
        }
    }

    /**
     * A spec field name picks one of five fixed rows; any name other than goodsSpec1..goodsSpec5
     * gets no row and no tags.
     */
    private void updateSpec(GoodsSpec spec) {
        switch (spec.getFiledName()) {
            case "goodsSpec1":
                spec1_ll.setVisibility(View.VISIBLE);
                group_spec1_tv.setText(spec.getSpecGroupName());
                spec1_ftl.addTags(spec.getSpecNames());
                spec1_ftl.setTagClickListener(new GoodsSpecTagClickListener(spec, spec1_ftl));
                break;
            case "goodsSpec2":
                spec2_ll.setVisibility(View.VISIBLE);
                group_spec2_tv.setText(spec.getSpecGroupName());
                spec2_ftl.addTags(spec.getSpecNames());
                spec2_ftl.setTagClickListener(new GoodsSpecTagClickListener(spec, spec2_ftl));
                break;
            case "goodsSpec3":
                spec3_ll.setVisibility(View.VISIBLE);
                group_spec3_tv.setText(spec.getSpecGroupName());
                spec3_ftl.addTags(spec.getSpecNames());
                spec3_ftl.setTagClickListener(new GoodsSpecTagClickListener(spec, spec3_ftl));
                break;
            case "goodsSpec4":
                spec4_ll.setVisibility(View.VISIBLE);
                group_spec4_tv.setText(spec.getSpecGroupName());
                spec4_ftl.addTags(spec.getSpecNames());
                spec4_ftl.setTagClickListener(new GoodsSpecTagClickListener(spec, spec4_ftl));
                break;
            case "goodsSpec5":
                spec5_ll.setVisibility(View.VISIBLE);
                group_spec5_tv.setText(spec.getSpecGroupName());
                spec5_ftl.addTags(spec.getSpecNames());
                spec5_ftl.setTagClickListener(new GoodsSpecTagClickListener(spec, spec5_ftl));
                break;
            default:break;
        }
    }

    /**
     * Does nothing if the dialog was never built.
     */
    public void close() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Reports false until the first show() has built the dialog.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void setTrolleyAddCallBack(TrolleyAddCallBack trolleyAddCallBack) {
        this.trolleyAddCallBack = trolleyAddCallBack;
    }

    public void setBuyNowCallBack(BuyNowCallBack buyNowCallBack) {
        this.buyNowCallBack = buyNowCallBack;
    }

    /**
     * Gives every tag except the tapped one black text and clears its selected flag; the tapped
     * tag keeps the white text set by the listener.
     */
    private void unSelectedItemButOne(FlowTagLayout tfl, int position) {
        for (int idx = 0; idx < tfl.getChildCount(); idx++) {
            if (idx != position) {
                LinearLayout ll = (LinearLayout) tfl.getChildAt(idx);
                TextView tv = (TextView) ll.getChildAt(0);
                tv.setTextColor(context.getResources().getColor(R.color.colorBlack));
                ll.setSelected(false);
            }
        }
    }

    /**
     * True only when the goods' spec config contains a spec with this field name; a null field or
     * null config gives false.
     */
    private boolean hasSpec(String specField) {
        if (specField == null || goods.getSpecConfig() == null)
            return false;
        for (GoodsSpec sp : goods.getSpecConfig()) {
            if (sp.getFiledName().equals(specField)) return true;
        }
        return false;
    }

    // 更新所有标签的可点击以及联动变化
    private void updateTagClickable() {
        // Each field in use gets an SGroup whether or not a value is chosen for it, following
        // Constants.GOODS_SPEC.
        List<GoodsSpecGroup> gsList = goods.getSpecs();
        Map<String, SGroup> sgMap = new HashMap<>();
        for (String field : Constants.GOODS_SPEC) {
            if (!hasSpec(field)) continue;
            if (getValue(field) != null) {
                sgMap.put(field, new SGroup(field, getValue(field), gsList));
            } else {
                sgMap.put(field, new SGroup(field, getValue(field), gsList));
            }
        }
        SGroup sg = null;
        // The SGroups are folded pairwise into one: children shrink to combinations both sides
        // share, brothers keep combinations that differ from one side but agree with every choice
        // of the other. Example: combos A(red,S), B(red,M), C(blue,L), red chosen, size not:
        // children {A,B}, brothers {A,B,C}.
        for (Map.Entry<String, SGroup> entry : sgMap.entrySet()) {
            SGroup sGroup = entry.getValue();
            if (sg == null) {
                sg = sGroup;
                continue;
            }

            // 两组共有的子项
            Set<GoodsSpecGroup> children = new HashSet<>();
            // Intersection is by object identity, which works because both sides draw their
            // combinations from the same goods.getSpecs() list.
            for (int left = 0; left < sg.childrenList.size(); left++) {
                for (int right = 0; right < sGroup.childrenList.size(); right++) {
                    if (sg.childrenList.get(left) == sGroup.childrenList.get(right)) {
                        children.add(sGroup.childrenList.get(right));
                    }
                }
            }

            // 兄弟项中与另一组已选属性值全部一致的项
            Set<GoodsSpecGroup> brothers = new HashSet<>();
            // A brother from the left side is kept only if it matches every non-null choice on the
            // right; unchosen fields on the right impose nothing.
            for (int left = 0; left < sg.brotherList.size(); left++) {
                GoodsSpecGroup sgGroup = sg.brotherList.get(left);
                boolean add = true;
                for (Map.Entry<String, String> ent : sGroup.filedMap.entrySet()) {
                    String f = ent.getKey();
                    String v = ent.getValue();
                    if (v == null) continue;
                    if (add && v.equals(sgGroup.getSpec(f))) {
                        continue;
                    } else {
                        add = false;
                    }
                }
                if (add) brothers.add(sgGroup);
            }
            // The same test runs the other way, so brothers from either side can survive the
            // merge.
            for (int right = 0; right < sGroup.brotherList.size(); right++) {
                GoodsSpecGroup sgGroup = sGroup.brotherList.get(right);
                boolean add = true;
                for (Map.Entry<String, String> ent : sg.filedMap.entrySet()) {
                    String f = ent.getKey();
                    String v = ent.getValue();
                    if (v == null) continue;
                    if (add && v.equals(sgGroup.getSpec(f))) {
                        continue;
                    } else {
                        add = false;
                    }
                }
                if (add) brothers.add(sgGroup);
            }

            // The merged field map carries every field's choice into the next fold step.
            Map<String, String> filedMap = new HashMap<>();
            filedMap.putAll(sg.filedMap);
            filedMap.putAll(sGroup.filedMap);

            sg = new SGroup(filedMap, brothers, children);
        }
        // No fold result means the goods uses none of the five fields, so nothing is updated.
        if (sg == null) return;

        for (GoodsSpecGroup g : sg.childrenList) {
        }
        for (GoodsSpecGroup g : sg.brotherList) {
        }

        List<GoodsSpecGroup> liveList = new ArrayList<>();
        liveList.addAll(sg.childrenList);
        liveList.addAll(sg.brotherList);

        // 默认全部不可点
        for (Map.Entry<String, Map<String, GoodsSpecISelectabletem>> entry : goodsSpecMap.entrySet()) {
            for (GoodsSpecISelectabletem item : entry.getValue().values()) {
                item.setCanSelected(false);
            }
        }

        // 自己的属性是可点击的
        for (GoodsSpecGroup g : sg.childrenList) {
            for (Map.Entry<String, Map<String, GoodsSpecISelectabletem>> entry : goodsSpecMap.entrySet()) {
                String field = entry.getKey();
                Map<String, GoodsSpecISelectabletem> itemMap = entry.getValue();
                // Every value of a child combination stays tappable; in the example red, S and M
                // are enabled.
                if (g.getSpec(field) == null) continue;
                if (itemMap.get(g.getSpec(field)) != null) {
                    itemMap.get(g.getSpec(field)).setCanSelected(true);
                }
            }
        }
        // For each chosen field, a brother with a different value in that field offers an
        // alternative, so that value is enabled; in the example blue is enabled through C.
        for (Map.Entry<String, String> ent : sg.filedMap.entrySet()) {
            String navField = ent.getKey();
            String navValue = ent.getValue();
            // Unchosen fields add nothing here; their values rely on the children pass above, so
            // in the example L stays disabled while red is chosen.
            if (navValue == null) continue;
            // 同胞们值不同的属性是可点击的
            for (GoodsSpecGroup g : sg.brotherList) {
                if (g.getSpec(navField) == null) continue;
                if (g.getSpec(navField).equals(navValue)) continue;
                goodsSpecMap.get(navField).get(g.getSpec(navField)).setCanSelected(true);
            }
        }

        for (Map.Entry<String, Map<String, GoodsSpecISelectabletem>> entry : goodsSpecMap.entrySet()) {
            String field = entry.getKey();
            Map<String, GoodsSpecISelectabletem> itemMap = entry.getValue();
            for (GoodsSpecISelectabletem item : itemMap.values()) {
                item.getFieldValue();
                item.isCanSelected();
            }
        }

        // Rows this goods does not use have no entry in goodsSpecMap and are skipped inside the
        // method.
        updateItemViewClickable("goodsSpec1", spec1_ftl);
        updateItemViewClickable("goodsSpec2", spec2_ftl);
        updateItemViewClickable("goodsSpec3", spec3_ftl);
        updateItemViewClickable("goodsSpec4", spec4_ftl);
        updateItemViewClickable("goodsSpec5", spec5_ftl);

        // Until every row has a choice the header shows the goods-level cover and price range.
        if (!selectedWell()) {
            unSelectedWell();
            return;
        }

        List<GoodsSpecGroup> selectedGroupList = getGoodsSpecGroupList();
        // Exactly one matching combination drives the header; its cover is loaded only when
        // non-null, and zero or several matches fall back to the goods-level header.
        if (selectedGroupList.size() == 1) {
            GoodsSpecGroup sgGroup = selectedGroupList.get(0);
            if (null != sgGroup.getSpecCover()) {
                ImagManager.loadImg(context, sgGroup.getSpecCover(), spec_iv);
            }
            spec_price_tv.setText(StringUtil.priceF2YStr(sgGroup.getSpecPrice()));
            spec_stock_tv.setText("库存" + sgGroup.getSpecStock() + "件");
        } else {
            unSelectedWell();
        }

    }

    /**
     * Matches each tag to its item by the tag's text; tags with no matching item keep their
     * current state.
     */
    private void updateItemViewClickable(String field, FlowTagLayout ftl) {
        Map<String, GoodsSpecISelectabletem> map = goodsSpecMap.get(field);
        if (map == null) return; // a spec row this goods does not use (hidden, still holding an earlier goods' tags)
        for (int idx = 0; idx < ftl.getChildCount(); idx++) {
            LinearLayout ll = ((LinearLayout) ftl.getChildAt(idx));
            TextView tv = (TextView) ll.getChildAt(0);
            GoodsSpecISelectabletem selectabletem = map.get(tv.getText().toString());
            if (null == selectabletem) continue;
            // Disabled tags get a gray background and are neither enabled nor clickable; enabled
            // ones get the goods_spec drawable back.
            if (!selectabletem.isCanSelected()) {
                ll.setEnabled(false);
                ll.setClickable(false);
                ll.setBackgroundColor(context.getResources().getColor(R.color.colorGray));
            } else {
                ll.setEnabled(true);
                ll.setClickable(true);
                ll.setBackground(context.getResources().getDrawable(R.drawable.goods_spec));
            }
        }
    }

    /**
     * Complete when the count of non-null choices equals the number of configured specs, e.g. two
     * groups with one chosen gives false.
     */
    private boolean selectedWell() {
        return goods.getSpecConfig().size() == getSelectedSpecCnt();
    }

    /**
     * Null entries left by deselection are not counted.
     */
    private int getSelectedSpecCnt() {
        int cnt = 0;
        for (String specValue : specSelectedMap.values()) {
            if (specValue != null) cnt++;
        }
        return cnt;
    }

    /**
     * Returns null both for a field never tapped and for one deselected.
     */
    private String getValue(String field) {
        return specSelectedMap.get(field);
    }

    /**
     * A combination is kept when it equals every non-null choice; with no choices at all, every
     * combination is returned.
     */
    private List<GoodsSpecGroup> getGoodsSpecGroupList() {
        List<GoodsSpecGroup> sgList = new ArrayList<>();
        for (GoodsSpecGroup sGroup : goods.getSpecs()) {
            boolean add = true;
            for (Map.Entry<String, String> entry : specSelectedMap.entrySet()) {
                String field = entry.getKey();
                String value = entry.getValue();
                if (value == null) continue;
                // Once add turns false it stays false for the remaining entries, so one mismatch
                // or missing value excludes the combination.
                if (add && sGroup.getSpec(field) != null && sGroup.getSpec(field).equals(value)) {
                    continue;
                } else {
                    add = false;
                }
            }
            if (add) {
                sgList.add(sGroup);
            }
        }

        return sgList;
    }

    /**
     * The array is sized by the non-null count and filled in Constants.GOODS_SPEC order, so the
     * values follow field order, not tap order.
     */
    private String[] getSpecs() {
        String[] specs = new String[getSelectedSpecCnt()];
        int idx = 0;
        for (int i = 0; i < Constants.GOODS_SPEC.length; i++) {
            if (specSelectedMap.get(Constants.GOODS_SPEC[i]) != null) {
                specs[idx] = specSelectedMap.get(Constants.GOODS_SPEC[i]);
                idx++;
            }
        }

        return specs;
    }

    /**
     * A candidate view for one or more fields: filedMap holds the choices, childrenList the
     * combinations matching them and brotherList the ones that differ.
     */
    private class SGroup {
        private Map<String, String> filedMap;
        private List<GoodsSpecGroup> brotherList;
        private List<GoodsSpecGroup> childrenList;

        public SGroup(String field, String value, List<GoodsSpecGroup> gsList) {
            filedMap = new HashMap<>();
            brotherList = new ArrayList<>();
            childrenList = new ArrayList<>();

            filedMap.put(field, value);
            // 按已选择属性划分子与兄弟
            if (gsList != null) {
                // An unchosen field constrains nothing, so every combination is both a child and a
                // brother.
                if (value == null) {
                    childrenList.addAll(gsList);
                    brotherList.addAll(gsList);
                } else {
                    for (int idx = 0; idx < gsList.size(); idx++) {
                        GoodsSpecGroup sgGroup = gsList.get(idx);
                        // equals is called on each combination's value for this field, so every
                        // combination is expected to carry one when a value is chosen.
                        if (sgGroup.getSpec(field).equals(value)) {
                            childrenList.add(sgGroup);
                        } else {
                            brotherList.add(sgGroup);
                        }
                    }
                }
            }
        }

        /**
         * Built by the fold in updateTagClickable; the sets are copied into new lists, in the
         * sets' iteration order.
         */
        public SGroup(Map<String, String> filedMap, Set<GoodsSpecGroup> brotherSet, Set<GoodsSpecGroup> childrenSet) {
            this.filedMap = new HashMap<>();
            brotherList = new ArrayList<>();
            childrenList = new ArrayList<>();

            this.filedMap.putAll(filedMap);
            brotherList.addAll(brotherSet);
            childrenList.addAll(childrenSet);
        }
    }

    /**
     * Receives the response data after a successful trolley add, just before the dialog closes.
     */
    public interface TrolleyAddCallBack {
        void callback(List<ShopTrolley> data);
    }

    /**
     * Receives the first matching combination and the chosen quantity once the stock check passes;
     * the dialog remains open.
     */
    public interface BuyNowCallBack {
        void callback(GoodsSpecGroup gsGroup, int count);
    }
}
