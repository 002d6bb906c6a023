/*
 * Shows a goods detail screen: a header with cover banner, name, price, reward or tiered-price
 * remark, market price, sold count and feature tags, followed by a list of full-width description
 * images. The goods passed in the intent is shown first by id only; requestData fetches the full
 * record, replaces the goods field and fills the header through initData. The cart and buy buttons
 * then read that field. Depending on how many specs the goods has, they either act on the single
 * spec at once or open StoreGoodsPriceDialogHelper, whose callbacks refresh the cart icon or open
 * ConfirmOrderActivity.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ms.banner.Banner;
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
import com.smart.community.net.req.TrolleyAddReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.ListDataRes;
import com.smart.community.ui.adapter.GoodsBannerViewHolder;
import com.smart.community.ui.component.ShoppingCarIcon;
import com.smart.community.ui.dialog.StoreGoodsPriceDialogHelper;
import com.smart.community.ui.event.TrolleyGoodsNumUpdateEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.SmartAppUtils;
import com.smart.community.utils.StringUtil;
import com.smart.community.utils.error.ErrorCodeEnum;
import com.smart.community.vo.SpecialPriceItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is bound through xUtils annotations, so views marked with ViewInject and the clicks
 * in onClickEvent are wired by the base class, not here.
 */
@ContentView(R.layout.activity_goods)
public class GoodsActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.goods_desc_rv)
    private RecyclerView goods_desc_rv;

    private ShopRepository shopRepository;
    private TrolleyRepository trolleyRepository;
    private GoodsImageAdapter goodsImageAdapter;
    private StoreGoodsPriceDialogHelper storeGoodsPriceDialogHelper;
    /**
     * Created at the end of onCreate, after the detail request starts, so callbacks that touch it
     * guard against null.
     */
    private ShoppingCarIcon shoppingCarIcon;

    private Shop shop;
    /**
     * Starts as the intent's copy and is replaced by the server copy on a successful detail
     * request; the button handlers read whichever is current.
     */
    private Goods goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are expected as Serializable; goods must be present because its id is read a
        // few lines below.
        shop = (Shop) getIntent().getSerializableExtra("shop");
        goods = (Goods) getIntent().getSerializableExtra("goods");

        shopRepository = new ShopRepository();
        trolleyRepository = new TrolleyRepository();

        // Must run before requestData, since initData writes into the adapter and the header views
        // that initView creates and injects.
        initView();
        requestData(goods.getId());

        shoppingCarIcon = new ShoppingCarIcon(this);
        shoppingCarIcon.build();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the spec dialog is still open on return, such as after ConfirmOrderActivity, it is
        // closed and a sticky event is posted. That event type is handled by
        // trolleyGoodsNumUpdateEvent below, which reloads the cart icon.
        if (storeGoodsPriceDialogHelper != null && storeGoodsPriceDialogHelper.isShowing()) {
            storeGoodsPriceDialogHelper.close();
            EventBus.getDefault().postSticky(new TrolleyGoodsNumUpdateEvent());
        }
    }

    /**
     * Holds the header row's views. Its fields stay null until x.view().inject binds them in
     * initView.
     */
    private class HeaderViewHolder {
        @ViewInject(R.id.top_banner)
        private Banner top_banner;
        @ViewInject(R.id.goods_name_tv)
        private TextView goods_name_tv;
        @ViewInject(R.id.goods_price_tv)
        private TextView goods_price_tv;
        @ViewInject(R.id.goods_market_price_tv)
        private TextView goods_market_price_tv;
        @ViewInject(R.id.goods_remark_tv)
        private TextView goods_remark_tv;
        @ViewInject(R.id.goods_sold_tv)
        private TextView goods_sold_tv;
        @ViewInject(R.id.goods_features_ll)
        private LinearLayout goods_features_ll;
    }
    private HeaderViewHolder headerViewHolder = new HeaderViewHolder();

    /**
     * Adapter for the description images: each item is an image URL or path string, and a null
     * item leaves its ImageView untouched.
     */
    private class GoodsImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public GoodsImageAdapter() {
            super(R.layout.goods_image_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView iv = helper.getView(R.id.iv);
            if (item != null) {
                // Scales the image to the full item width and sizes the height to match the image.
                ImagManager.loadImgWithFullWidthAutoHeight(GoodsActivity.this, item, iv);
            }
        }

    }

    /**
     * Builds the list with header and footer rows and sets up the spec dialog. The dialog's
     * add-to-cart callback reloads the cart icon, and its buy-now callback starts
     * ConfirmOrderActivity with the chosen spec and quantity.
     */
    private void initView() {
        goodsImageAdapter = new GoodsImageAdapter();
        goods_desc_rv.setLayoutManager(new LinearLayoutManager(this));
        goodsImageAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        goods_desc_rv.setAdapter(goodsImageAdapter);
        View headerView = LayoutInflater.from(this).inflate(R.layout.rv_goods_header, null);
        x.view().inject(headerViewHolder, headerView);
        goodsImageAdapter.setHeaderView(headerView);

        View footer_view = LayoutInflater.from(this).inflate(R.layout.rv_footer, null);
        goodsImageAdapter.setFooterView(footer_view);

        storeGoodsPriceDialogHelper = new StoreGoodsPriceDialogHelper(this);
        storeGoodsPriceDialogHelper.setTrolleyAddCallBack(new StoreGoodsPriceDialogHelper.TrolleyAddCallBack() {
            @Override
            public void callback(List<ShopTrolley> list) {
                if (shoppingCarIcon != null) {
                    shoppingCarIcon.notifyReLoadData();
                }
            }
        });
        storeGoodsPriceDialogHelper.setBuyNowCallBack(new StoreGoodsPriceDialogHelper.BuyNowCallBack() {
            @Override
            public void callback(GoodsSpecGroup specGroup, int goodsNum) {
                Intent intent = new Intent(GoodsActivity.this, ConfirmOrderActivity.class);
                intent.putExtra("shop", shop);
                intent.putExtra("goods", goods);
                intent.putExtra("spec", specGroup);
                intent.putExtra("goodsNum", goodsNum);
                intent.putExtra("from", "GoodsActivity");
                // Uses the same extras and request code 1002 as the direct buy path in
                // onClickEvent.
                startActivityForResult(intent, 1002);
            }
        });
    }

    /**
     * On code 0 with data, the activity's goods is replaced and the screen is filled. Any other
     * success shows a toast and leaves the screen as it was.
     */
    private void requestData(long goodsId) {
        shopRepository.getGoodsDetail(goodsId, new ResponseCallback<DataRes<Goods>>() {
            @Override
            public void onSuccess(DataRes<Goods> res) {
                if (res.code == 0 && res.data != null) {
                    goods = res.data;
                    initData(res.data);
                } else {
                    CustomToastUtils.showShort("数据返回错误，请稍后重试");
                }
            }

            @Override
            public void onFail(CommonRes res) {
                if (res != null) {
                    CustomToastUtils.showShort(res.msg);
                    // Maps the server code to ErrorCodeEnum; only E6001404 closes the screen, and
                    // other codes just show the server message.
                    ErrorCodeEnum error = SmartAppUtils.getErrorCodeEnumByCode(res.code);
                    switch (error) {
                        case E6001404:
                            finish();
                            break;
                    }
                } else {
                    // A null response on failure is treated as a network error.
                    CustomToastUtils.showShort("网络错误");
                }
            }
        });
    }

    /**
     * Fills the header from the fetched goods; the description images are set only when the image
     * list is present.
     */
    private void initData(Goods mGoods) {
        if (mGoods == null) {
            return;
        }

        List<String> bannerList = new ArrayList<>();
        if (mGoods != null && mGoods.getGoodsCoversList() != null) {
            bannerList.addAll(mGoods.getGoodsCoversList());
        }
        // Autoplay is off, so the user swipes the cover pages by hand; an empty cover list still
        // starts the banner with no pages.
        headerViewHolder.top_banner.updateBannerStyle(2);
        headerViewHolder.top_banner.setAutoPlay(false);
        headerViewHolder.top_banner.setPages(bannerList, new GoodsBannerViewHolder(R.mipmap.default_rectangle));
        headerViewHolder.top_banner.start();
        headerViewHolder.goods_name_tv.setText(mGoods.getGoodsName());
        if (mGoods != null && mGoods.getGoodsImagesList() != null) {
            goodsImageAdapter.setNewData(mGoods.getGoodsImagesList());
            goodsImageAdapter.loadMoreEnd(true);
        }
        // The server range uses "~" between its bounds, and it is shown with "-" instead.
        headerViewHolder.goods_price_tv.setText(mGoods.getGoodsPriceRange().replaceAll("~","-"));

        // The remark has a fixed order of priority: rebate flag, then balance flag, then special
        // tiered price, and otherwise it is hidden. In the first two, a positive fixed back amount
        // wins over a rate.
        if (mGoods.getRebateFlag() != null && mGoods.getRebateFlag() == 1 && ((mGoods.getBackAmount() != null && mGoods.getBackAmount() > 0) || (mGoods.getRebateRate() != null && mGoods.getRebateRate().doubleValue() > 0D))) {
            if (mGoods.getBackAmount() != null && mGoods.getBackAmount() > 0) {
                headerViewHolder.goods_remark_tv.setText("返" + StringUtil.priceF2YStr(mGoods.getBackAmount()) + "物业金");
                headerViewHolder.goods_remark_tv.setVisibility(View.VISIBLE);
            } else if (mGoods.getRebateRate() != null && mGoods.getRebateRate().doubleValue() > 0D) {
                if (mGoods.getSpecs() != null && mGoods.getSpecs().size() > 0) {
                    if (mGoods.getSpecs().size() == 1) {
                        // With one spec, the reward is the spec price times the rate, truncated
                        // toward zero. For example, price 1999 and rate 0.05 give 99.95, so 99. It
                        // is shown only when the result is above zero.
                        int backAmount = new BigDecimal(mGoods.getSpecs().get(0).getSpecPrice()).multiply(mGoods.getRebateRate()).setScale(0, RoundingMode.DOWN).intValue();
                        if (backAmount > 0) {
                            headerViewHolder.goods_remark_tv.setText("返" + StringUtil.priceF2YStr(backAmount) + "物业金");
                            headerViewHolder.goods_remark_tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Sorts the goods' own spec list in place by price ascending, so the first
                        // entry yields the lowest reward and the last the highest. This order
                        // stays on the shared goods object after this call.
                        Collections.sort(mGoods.getSpecs(), new Comparator<GoodsSpecGroup>() {
                            @Override
                            public int compare(GoodsSpecGroup o1, GoodsSpecGroup o2) {
                                if (o1.getSpecPrice() > o2.getSpecPrice()) {
                                    return 1;
                                } else if (o1.getSpecPrice() < o2.getSpecPrice()) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        // For example, prices 1000 and 3000 with rate 0.1 give 100 and 300, shown
                        // as a range. The range appears when the top value is positive, even if
                        // the bottom one truncates to 0.
                        int minAmount = new BigDecimal(mGoods.getSpecs().get(0).getSpecPrice()).multiply(mGoods.getRebateRate()).setScale(0, RoundingMode.DOWN).intValue();
                        int maxAmount = new BigDecimal(mGoods.getSpecs().get(mGoods.getSpecs().size() - 1).getSpecPrice()).multiply(mGoods.getRebateRate()).setScale(0, RoundingMode.DOWN).intValue();
                        if (maxAmount > 0) {
                            headerViewHolder.goods_remark_tv.setText("返" + StringUtil.priceF2YStr(minAmount) + "~" + StringUtil.priceF2YStr(maxAmount) + "物业金");
                            headerViewHolder.goods_remark_tv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if (mGoods.getBalanceFlag() != null && mGoods.getBalanceFlag() == 1 && ((mGoods.getBackAmount() != null && mGoods.getBackAmount() > 0) || (mGoods.getBalanceRate() != null && mGoods.getBalanceRate().doubleValue() > 0D))) {
            if (mGoods.getBackAmount() != null && mGoods.getBackAmount() > 0) {
                headerViewHolder.goods_remark_tv.setText("返" + StringUtil.priceF2YStr(mGoods.getBackAmount()) + "余额金");
                headerViewHolder.goods_remark_tv.setVisibility(View.VISIBLE);
            } else if (mGoods.getBalanceRate() != null && mGoods.getBalanceRate().doubleValue() > 0D) {
                if (mGoods.getSpecs() != null && mGoods.getSpecs().size() > 0) {
                    if (mGoods.getSpecs().size() == 1) {
                        // Truncation works as in the single-spec rebate case: 500 times 0.03 is
                        // 15, while 20 times 0.03 is 0.6 and rounds down to 0, which hides the
                        // remark.
                        int backAmount = new BigDecimal(mGoods.getSpecs().get(0).getSpecPrice()).multiply(mGoods.getBalanceRate()).setScale(0, RoundingMode.DOWN).intValue();
                        if (backAmount > 0) {
                            headerViewHolder.goods_remark_tv.setText("返" + StringUtil.priceF2YStr(backAmount) + "余额金");
                            headerViewHolder.goods_remark_tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Also sorts the goods' spec list in place, ascending by price, for the
                        // min and max below.
                        Collections.sort(mGoods.getSpecs(), new Comparator<GoodsSpecGroup>() {
                            @Override
                            public int compare(GoodsSpecGroup o1, GoodsSpecGroup o2) {
                                if (o1.getSpecPrice() > o2.getSpecPrice()) {
                                    return 1;
                                } else if (o1.getSpecPrice() < o2.getSpecPrice()) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        int minAmount = new BigDecimal(mGoods.getSpecs().get(0).getSpecPrice()).multiply(mGoods.getBalanceRate()).setScale(0, RoundingMode.DOWN).intValue();
                        int maxAmount = new BigDecimal(mGoods.getSpecs().get(mGoods.getSpecs().size() - 1).getSpecPrice()).multiply(mGoods.getBalanceRate()).setScale(0, RoundingMode.DOWN).intValue();
                        if (maxAmount > 0) {
                            headerViewHolder.goods_remark_tv.setText("返" + StringUtil.priceF2YStr(minAmount) + "~" + StringUtil.priceF2YStr(maxAmount) + "余额金");
                            headerViewHolder.goods_remark_tv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if (mGoods.getSpecialFlag() != null && mGoods.getSpecialFlag() == 1 && mGoods.getSpecialPrice() != null && mGoods.getSpecialPrice().size() > 0) {
            // Each special price entry is a JSON string parsed into a SpecialPriceItem. A parse
            // failure ends the loop, but entries parsed before it are kept.
            List<SpecialPriceItem> itemList = new ArrayList<>();
            try {
                for (int i = 0; i < mGoods.getSpecialPrice().size(); i++) {
                    itemList.add((SpecialPriceItem) GsonUtils.fromJson(mGoods.getSpecialPrice().get(i), SpecialPriceItem.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (itemList.size() > 0) {
                // Sorts tiers by piece number ascending. A tier with a null number compares as
                // equal to any other, so its position is not fixed.
                Collections.sort(itemList, new Comparator<SpecialPriceItem>() {
                    @Override
                    public int compare(SpecialPriceItem o1, SpecialPriceItem o2) {
                        if (o1.getNum() != null && o2.getNum() != null) {
                            if (o1.getNum() > o2.getNum()) {
                                return 1;
                            } else if (o1.getNum() < o2.getNum()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        } else {
                            return 0;
                        }
                    }
                });
                // The next piece this user would buy is one past the pieces already bought. For
                // example, with 1 bought and tiers for pieces 1, 2 and 3, count is 2, so only the
                // tiers for pieces 2 and 3 are listed.
                int count = mGoods.getGoodsPurchaseCount() + 1;//第几件
                StringBuilder special_price_sb = new StringBuilder();
                for (int i = 0; i < itemList.size(); i++) {
                    SpecialPriceItem item = itemList.get(i);
                    if (item.getNum() != null && item.getNum() >= count) {
                        special_price_sb.append("第" + item.getNum() + "件" + StringUtil.priceF2YStr(item.getPrice()) + "元 ");
                    }
                }
                // If every tier is below count, the remark is still made visible but with empty
                // text.
                headerViewHolder.goods_remark_tv.setText(special_price_sb.toString());
                headerViewHolder.goods_remark_tv.setVisibility(View.VISIBLE);
            } else {
                headerViewHolder.goods_remark_tv.setVisibility(View.GONE);
            }
        } else {
            headerViewHolder.goods_remark_tv.setVisibility(View.GONE);
        }

        // A market price is shown only for goods with a spec config and exactly one spec, whose
        // market price is positive and above its selling price.
        if (mGoods.getSpecConfig() != null && mGoods.getSpecs().size() == 1 && mGoods.getSpecs().get(0).getSpecMarketPrice() > 0 && mGoods.getSpecs().get(0).getSpecMarketPrice() > mGoods.getSpecs().get(0).getSpecPrice()) {
            headerViewHolder.goods_market_price_tv.setText("市场价 " + StringUtil.priceF2YStr(mGoods.getSpecs().get(0).getSpecMarketPrice()));
            headerViewHolder.goods_market_price_tv.setVisibility(View.VISIBLE);
        }
        // The strike-through is applied to any non-blank market price text already in the view.
        if (headerViewHolder.goods_market_price_tv.getText().toString().trim().length() > 0) {
            headerViewHolder.goods_market_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Taken together with the next check, the sold count ends up visible only when it is at
        // least 50. Counts from 1 to 49 get their text set but are hidden again.
        if (mGoods.getGoodsSoldCount() > 0) {
            headerViewHolder.goods_sold_tv.setText("已售" + mGoods.getGoodsSoldCount());
            headerViewHolder.goods_sold_tv.setVisibility(View.VISIBLE);
        } else {
            headerViewHolder.goods_sold_tv.setVisibility(View.GONE);
        }
        if (mGoods.getGoodsSoldCount() < 50) {
            headerViewHolder.goods_sold_tv.setVisibility(View.GONE);
        } else {
            headerViewHolder.goods_sold_tv.setVisibility(View.VISIBLE);
        }

        // Clearing first keeps features from being added twice if initData runs more than once.
        headerViewHolder.goods_features_ll.removeAllViews();
        if (mGoods.getGoodsFeaturesList() != null) {
            for (int i = 0; i < mGoods.getGoodsFeaturesList().length; i++) {
                // Each feature becomes a white, centered tag with a 13sp size and a 7-pixel right
                // margin, laid out in a row.
                TextView goods_type_tv = new TextView(getApplication());
                goods_type_tv.setText(mGoods.getGoodsFeaturesList()[i]);
                goods_type_tv.setTextColor(getResources().getColor(R.color.colorWhite));
                goods_type_tv.setBackgroundResource(R.drawable.goods_attr_bg);
                goods_type_tv.setTextSize(13);
                goods_type_tv.setGravity(Gravity.CENTER);
                goods_type_tv.setPadding(10,1,10,1);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 7, 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                headerViewHolder.goods_features_ll.addView(goods_type_tv, params);
            }
        }
    }

    /**
     * One handler serves the back, add-to-cart and buy buttons.
     */
    @Event(value = {R.id.back_iv,
            R.id.add_shopping_cart_btn,
            R.id.buy_btn}, type = View.OnClickListener.class)
    private void onClickEvent(final View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.add_shopping_cart_btn:
                // The flag is true when there is at most one spec. In that case, one piece is
                // added directly with the first spec's usage array, or with null when there are no
                // specs.
                boolean flag = (goods.getSpecs() != null && goods.getSpecs().size() > 1) ? false:true;
                if(flag){
                    addTrolley(1,(goods.getSpecs() != null && goods.getSpecs().size() > 0) ? goods.getSpecs().get(0).getUsageSpecArray() : null);
                }else{
                    // With several specs, the user picks one in the dialog. The button is disabled
                    // for 100 ms on mainHandler so a quick second tap does not act again.
                    storeGoodsPriceDialogHelper.show(goods);
                    view.setClickable(false);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setClickable(true);
                        }
                    },100);
                }
                break;
            case R.id.buy_btn:
                // Same rule as adding to the cart. The direct path orders one piece of the first
                // spec, using the same extras and request code 1002 as the dialog's buy-now
                // callback. Without a spec there is no price to order at.
                boolean flag2 = (goods.getSpecs() != null && goods.getSpecs().size() > 1) ? false:true;
                if (flag2 && (goods.getSpecs() == null || goods.getSpecs().isEmpty())) {
                    CustomToastUtils.showShort("商品信息错误");
                } else if(flag2){
                    Intent intent = new Intent(this, ConfirmOrderActivity.class);
                    intent.putExtra("shop",shop);
                    intent.putExtra("goods",goods);
                    intent.putExtra("spec",goods.getSpecs().get(0));
                    intent.putExtra("goodsNum",1);
                    intent.putExtra("from","GoodsActivity");
                    startActivityForResult(intent,1002);
                }else{
                    // The second argument sets this dialog apart from the cart path's one-argument
                    // call. The same 100 ms click guard follows.
                    storeGoodsPriceDialogHelper.show(goods,true);
                    view.setClickable(false);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setClickable(true);
                        }
                    },100);
                }

                break;
        }
    }

    /**
     * Adds goodsNum pieces of the current goods with the given spec values. Only code 0 counts as
     * success and reloads the cart icon. Any transport failure shows the network error toast
     * whatever the response holds.
     */
    private void addTrolley(final int goodsNum, String[] usageSpecArray) {
        TrolleyAddReq addReq = new TrolleyAddReq();
        addReq.setGoodsId(goods.getId());
        addReq.setCount(goodsNum);
        addReq.setSpecs(usageSpecArray);

        trolleyRepository.trolleyAdd(addReq, new ResponseCallback<ListDataRes<ShopTrolley>>() {
            @Override
            public void onSuccess(ListDataRes<ShopTrolley> res) {
                if (res.code == 0) {
                    CustomToastUtils.showShort("购物车添加成功，商品将在购物车中等待您");
                    shoppingCarIcon.notifyReLoadData();
                } else {
                    CustomToastUtils.showShort("购物车添加失败");
                }
            }

            @Override
            public void onFail(CommonRes res) {
                CustomToastUtils.showShort("网络错误");
            }
        });
    }

    /**
     * Handles the event posted in onResume, and any other event of this type, on the main thread
     * by reloading the cart icon when it exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void trolleyGoodsNumUpdateEvent(TrolleyGoodsNumUpdateEvent event) {
        if (shoppingCarIcon != null) {
            shoppingCarIcon.notifyReLoadData();
        }
    }

}
