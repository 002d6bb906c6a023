/*
 * Shows one shop's page: a header with cover, name, opening hours, distance, card discount and
 * WeChat contact, over a tabbed pager of goods fragments. onCreate picks the shop from the intent,
 * either as a JSON jump extra that only supplies an id or as a serialized Shop that fills the
 * header at once. loadData then fetches the full shop home, redraws the header and rebuilds the
 * pager's fragments. The pager adapter and tab navigator read the mFragments and mDataList lists,
 * which loadData refills before notifying them. The cart icon reloads on later resumes, on a
 * TrolleyGoodsNumUpdateEvent, and after a quick add.
 */
package com.smart.community.ui.activity;

import android.content.ActivityNotFoundException;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.data.UserData;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.ShopRepository;
import com.smart.community.net.TrolleyRepository;
import com.smart.community.net.entity.Goods;
import com.smart.community.net.entity.Plate;
import com.smart.community.net.entity.Shop;
import com.smart.community.net.entity.ShopJumpExtra;
import com.smart.community.net.entity.ShopTrolley;
import com.smart.community.net.req.TrolleyAddReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.ListDataRes;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.component.ShoppingCarIcon;
import com.smart.community.ui.component.TabPagerTitleView;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.ui.dialog.ImageDialogHelper;
import com.smart.community.ui.dialog.StoreGoodsPriceDialogHelper;
import com.smart.community.ui.event.TrolleyGoodsNumUpdateEvent;
import com.smart.community.ui.fragment.ShopPlateFragment;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.LocationUtils;
import com.smart.community.utils.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shop)
public class ShopActivity extends XUtilsBaseActivity {


    /**
     * Stays true only until the first onResume; every later resume reloads the cart icon.
     */
    private boolean firstInitFlag = true;
    /**
     * Raw JSON from the "key_jump_extra" extra; when it is non-blank it is used instead of the
     * "data" Shop extra.
     */
    private String jumpExtra;
    /**
     * Null when the page is opened by jump extra, until getShopHome succeeds; each successful load
     * replaces it with the response data.
     */
    private Shop shop;
    /**
     * Parsed only when jumpExtra is non-blank; only its id is read, in loadData.
     */
    private ShopJumpExtra shopJumpExtra;

    @ViewInject(R.id.shop_blur_iv)
    private ImageView shop_blur_iv;

    @ViewInject(R.id.shop_icon_iv)
    private ImageView shop_icon_iv;

    @ViewInject(R.id.shop_name_tv)
    private TextView shop_name_tv;

    @ViewInject(R.id.shop_opening_iv)
    private ImageView shop_opening_iv;

    @ViewInject(R.id.open_time_tv)
    private TextView open_time_tv;

    @ViewInject(R.id.shop_distance_tv)
    private TextView shop_distance_tv;

    @ViewInject(R.id.discount_tv)
    private TextView discount_tv;

    @ViewInject(R.id.store_wx_tv)
    private TextView store_wx_tv;

    @ViewInject(R.id.store_wx_iv)
    private ImageView store_wx_iv;

    @ViewInject(R.id.tab_ll)
    private LinearLayout tab_ll;

    @ViewInject(R.id.mi)
    private MagicIndicator mi;

    @ViewInject(R.id.vp)
    private ViewPager vp;

    /**
     * Built in initView over mFragments itself, so loadData's clear and add calls reach the pager
     * after notifyDataSetChanged.
     */
    private ShopPlateFragmentPagerAdapter shopPlateFragmentPagerAdapter;
    private List<XUtilsBaseFragment> mFragments = new ArrayList<>();
    /**
     * Plates backing the tab titles; it stays empty, so no tabs show, until loadData adds plates.
     */
    private List<Plate> mDataList = new ArrayList<>();

    private ShopRepository shopRepository;
    private TrolleyRepository trolleyRepository;

    private ShoppingCarIcon shoppingCarIcon;

    /**
     * Keeps the most recent phone dialog so its own row handlers can dismiss it.
     */
    private Dialog bottomDialog = null;

    private LocationUtils locationUtils = null;

    /**
     * Its add callback posts a sticky TrolleyGoodsNumUpdateEvent when the returned cart list is
     * non-null.
     */
    public StoreGoodsPriceDialogHelper storeGoodsPriceDialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jumpExtra = getIntent().getStringExtra("key_jump_extra");
        if (!StringUtils.isTrimEmpty(jumpExtra)) {
            // A malformed string throws and is caught here, and a parse can also return null;
            // either case reaches the null check below.
            try {
                shopJumpExtra = GsonUtils.fromJson(jumpExtra, ShopJumpExtra.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == shopJumpExtra) {
                CustomToastUtils.showShort("首页配置错误");
                // finish does not end onCreate, so the return is needed to skip the setup below.
                finish();
                return;
            }
        } else {
            shop = (Shop) getIntent().getSerializableExtra("data");
            if (null == shop) {
                CustomToastUtils.showShort("商店不存在");
                finish();
                return;
            }
        }

        storeGoodsPriceDialogHelper = new StoreGoodsPriceDialogHelper(this);
        storeGoodsPriceDialogHelper.setTrolleyAddCallBack(new StoreGoodsPriceDialogHelper.TrolleyAddCallBack() {
            @Override
            public void callback(List<ShopTrolley> trolleyList) {
                if (trolleyList != null) {
                    // Sticky, so a subscriber that registers after the post still gets the latest
                    // event.
                    EventBus.getDefault().postSticky(new TrolleyGoodsNumUpdateEvent());
                }
            }
        });


        shopRepository = new ShopRepository();
        trolleyRepository = new TrolleyRepository();

        // initView must come before initData because loadData notifies the adapter and navigator.
        // locationUtils must be created before initData, since initBriefData calls starLocation,
        // which does nothing while locationUtils is null.
        initView();
        shoppingCarIcon = new ShoppingCarIcon(this);
        shoppingCarIcon.build();

        locationUtils = LocationUtils.create(this, locationListener);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, which has already loaded the data
        if (firstInitFlag) {
            firstInitFlag = false;
        } else {
            if (shoppingCarIcon != null) {
                shoppingCarIcon.notifyReLoadData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != shop_blur_iv && !isDestroyed()) {
            Glide.with(this).clear(shop_blur_iv);
            shop_blur_iv = null;
        }

        if (null != shop_icon_iv && !isDestroyed()) {
            Glide.with(this).clear(shop_icon_iv);
            shop_icon_iv = null;
        }

        // Stops the location client that starLocation started, so no more positions are delivered
        // to locationListener.
        if (null != locationUtils) {
            locationUtils.stop();
        }
    }

    private void initView() {
        shopPlateFragmentPagerAdapter = new ShopPlateFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        vp.setAdapter(shopPlateFragmentPagerAdapter);
        // Keeps up to 10 pages on each side of the current one alive, so plate fragments are not
        // torn down when swiping between tabs.
        vp.setOffscreenPageLimit(10);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                TabPagerTitleView tabPagerTitleView = new TabPagerTitleView(context);
                // The index is always within mDataList, because getCount reports its size.
                tabPagerTitleView.setText(mDataList.get(index).getGoodsPlateName());
                tabPagerTitleView.setNormalColor(Color.parseColor("#FF444444"));
                tabPagerTitleView.setSelectedColor(Color.BLACK);
                tabPagerTitleView.setTextSize(22);
                tabPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tab index equals page index, since loadData builds one fragment per
                        // plate in the same order as mDataList.
                        vp.setCurrentItem(index);
                    }
                });
                return tabPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 39dp width set below instead of
                // matching the title width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(UIUtil.dip2px(context, 2));
                indicator.setColors(Color.parseColor("#000000"));
                indicator.setLineWidth(ConvertUtils.dp2px(39));
                indicator.setLineHeight(ConvertUtils.dp2px(3));
                return indicator;
            }
        });
        mi.setNavigator(commonNavigator);
        // Keeps the indicator's selection and scroll position in step with the pager.
        ViewPagerHelper.bind(mi, vp);

    }


    private void initData() {
        // With a Shop extra the header is drawn at once from it; with only a jump extra it waits
        // for the network response. The fetch runs in both cases.
        if (null != shop) {
            initBriefData(shop);
        }
        loadData();
    }

    private void initBriefData(Shop shop) {
        // Glide loads start only on the main thread. The cover feeds both the blurred background
        // and the rounded icon, the icon's URL getting a suffix from ParamsTool.
        if (shop.getShopMainCover() != null && Util.isOnMainThread()) {
            ImagManager.loadCenterCropBlurImg(getApplicationContext(), shop.getShopMainCover(), shop_blur_iv, 25);
            ImagManager.loadCenterCropRoundCornersImg(getApplicationContext(),
                    ParamsTool.addSuffixShopIcon(shop.getShopMainCover()),
                    shop_icon_iv, 25);
        }
        shop_name_tv.setText(shop.getShopName());
        if (shop.isOpening()) {
            shop_opening_iv.setVisibility(View.VISIBLE);
        } else {
            shop_opening_iv.setVisibility(View.INVISIBLE);
        }
        open_time_tv.setText("营业时间 " + shop.getShopOpeningStart() + "-" + shop.getShopOpeningEnd());

        // Runs each time the header is drawn, so up to twice per open: once from the intent Shop
        // and once after loadData succeeds.
        starLocation();

        // Shown only for a discount strictly between 0 and 1, e.g. 0.85; null, 0, 1 or more hide
        // it. INVISIBLE keeps its layout space.
        if (null != shop.getCardDiscount() && shop.getCardDiscount().compareTo(BigDecimal.ONE) < 0 &&
                shop.getCardDiscount().compareTo(BigDecimal.ZERO) > 0) {
            discount_tv.setText(StringUtil.betterDiscountStr(shop.getCardDiscount()));
            discount_tv.setVisibility(View.VISIBLE);
        } else {
            discount_tv.setVisibility(View.INVISIBLE);
        }

        if (!StringUtils.isTrimEmpty(shop.getShopWechat())) {
            // The copy hint is appended only when a WeChat id exists, matching the store_wx_tv
            // click branch that copies it.
            store_wx_tv.setText("商家微信号 " + shop.getShopWechat()
                    + "（点击复制）");
        } else {
            store_wx_tv.setText("商家微信号 ");
        }

        // The QR image button appears only when a picture URL exists; GONE also frees its space.
        if (!StringUtils.isTrimEmpty(shop.getShopWechatPic())) {
            store_wx_iv.setVisibility(View.VISIBLE);
        } else {
            store_wx_iv.setVisibility(View.GONE);
        }
    }

    @Event({R.id.query_iv, R.id.contact_store_tv, R.id.store_wx_tv, R.id.store_wx_iv})
    private void onClickEvent(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.query_iv:
                intent = new Intent(this, ShopGoodsQueryActivity.class);
                // Passes the current shop under the "shop" key.
                intent.putExtra("shop", shop);
                startActivity(intent);
                break;

            case R.id.contact_store_tv:
                if (null != shop) {
                    // The dialog opens only when the phone list is non-empty. Each row dials the
                    // phone at its own position: ll1 the first, ll2 the second, ll3 the third.
                    if (shop.getPhoneList() != null && shop.getPhoneList().size() > 0) {
                        bottomDialog = DialogHelper.shopPhoneBottomDialog(this, shop.getPhoneList(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.ll1:
                                        // A row dials only if the list is long enough, e.g. with
                                        // two phones ll3 dials nothing but still closes the
                                        // dialog; a non-null getShopPhone is also required.
                                        if (null != shop && null != shop.getShopPhone() && shop.getPhoneList().size() >= 1) {
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.getPhoneList().get(0).getPhone()));
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Dismissed whether or not a dial intent was started.
                                        if (bottomDialog != null) {
                                            bottomDialog.dismiss();
                                        }
                                        break;

                                    case R.id.ll2:
                                        if (null != shop && null != shop.getShopPhone() && shop.getPhoneList().size() >= 2) {
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.getPhoneList().get(1).getPhone()));
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (bottomDialog != null) {
                                            bottomDialog.dismiss();
                                        }
                                        break;

                                    case R.id.ll3:
                                        if (null != shop && null != shop.getShopPhone() && shop.getPhoneList().size() >= 3) {
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.getPhoneList().get(2).getPhone()));
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (bottomDialog != null) {
                                            bottomDialog.dismiss();
                                        }
                                        break;

                                    case R.id.cancel_bt:
                                        if (bottomDialog != null) {
                                            bottomDialog.dismiss();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }
                break;

            case R.id.store_wx_tv:
                // Copies the id to the clipboard and shows a toast; without an id a different
                // toast says none is provided.
                if (null != shop && !StringUtils.isTrimEmpty(shop.getShopWechat())) {
                    ClipboardUtils.copyText(shop.getShopWechat());
                    CustomToastUtils.showShort("成功复制商家微信号，请前往微信中添加");
                } else {
                    CustomToastUtils.showShort("商家未提供微信号");
                }
                break;

            case R.id.store_wx_iv:
                if (null != shop && !StringUtils.isTrimEmpty(shop.getShopWechatPic())) {
                    // Block repeated taps while the dialog opens
                    view.setClickable(false);
                    // The view becomes clickable again 200 ms later on the UI thread.
                    ThreadUtils.runOnUiThreadDelayed(() -> view.setClickable(true), 200);
                    ImageDialogHelper helper = new ImageDialogHelper(this);
                    helper.setImageUrl(shop.getShopWechatPic());
                    // The dialog shows the QR image with a hint to save it and scan it from the
                    // photo album in WeChat.
                    helper.setInfoStr("保存到本地，然后打开微信扫一扫，选择相册，添加好友。");
                    helper.show();
                }
                break;

            default:
                break;
        }
    }

    private void loadData() {
        // onCreate returns early unless one of shop or shopJumpExtra is set, so the id comes from
        // whichever is present, the Shop taking priority.
        Long id;
        if (null != shop) {
            id = shop.getId();
        } else {
            id = shopJumpExtra.getId();
        }

        shopRepository.getShopHome(id, new ResponseCallback<DataRes<Shop>>() {
            @Override
            public void onSuccess(DataRes<Shop> res) {
                // Code 0 means success; the response shop replaces the current one and the header
                // is redrawn, which also restarts location.
                if (res.code == 0) {
                    if (null == shop) {
                        shop = res.data;
                        initBriefData(shop);
                    } else {
                        shop = res.data;
                        initBriefData(shop);
                    }


                    // With plates, one fragment per plate gets the shop, its plate and its own
                    // copy of that plate's groups, and the tab row becomes visible.
                    if (shop.getPlates() != null && shop.getPlates().size() > 0) {
                        mDataList.clear();
                        mDataList.addAll(shop.getPlates());
                        tab_ll.setVisibility(View.VISIBLE);
                        mFragments.clear();
                        for (int i = 0; i < shop.getPlates().size(); i++) {
                            ShopPlateFragment fragment = new ShopPlateFragment();
                            fragment.setShop(shop);
                            fragment.setPlate(shop.getPlates().get(i));
                            // A new ArrayList is made, so the fragment's list is separate from the
                            // entity's list.
                            fragment.setGroups(new ArrayList<>(shop.getPlates().get(i).getGroups()));
                            mFragments.add(fragment);
                        }
                        // The navigator is refreshed so the tab count and titles match mDataList
                        // before the pager is notified.
                        mi.getNavigator().notifyDataSetChanged();
                        shopPlateFragmentPagerAdapter.notifyDataSetChanged();
                    } else {
                        // No plates: hide the tabs and show all groups in a single page
                        mDataList.clear();
                        tab_ll.setVisibility(View.GONE);
                        mFragments.clear();
                        ShopPlateFragment fragment = new ShopPlateFragment();
                        fragment.setShop(shop);
                        fragment.setPlate(null);
                        // With no plate, the fragment gets a null plate and a copy of the
                        // shop-level groups.
                        fragment.setGroups(new ArrayList<>(shop.getGroups()));
                        mFragments.add(fragment);
                        shopPlateFragmentPagerAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Non-zero codes are handed to checkTokenExpire from the base activity.
                    checkTokenExpire(res.code);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                // A failed request only shows a toast; the header and pages keep what they already
                // show.
                CustomToastUtils.showShort("网络错误");
            }
        });
    }

    /**
     * The received BDLocation is not read; the user's position comes from UserData. Distance is
     * shown only when both user coordinates are non-zero and both shop coordinate strings are
     * non-empty.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (UserData.getInstance().getLatitude() != 0 && UserData.getInstance().getLongitude() != 0 && !TextUtils.isEmpty(shop.getLatitude()) && !TextUtils.isEmpty(shop.getLongitude())) {
                LatLng p1 = new LatLng(UserData.getInstance().getLatitude(), UserData.getInstance().getLongitude());
                // The shop's coordinates are stored as strings and parsed to doubles here.
                double lat = Double.parseDouble(shop.getLatitude());
                double lng = Double.parseDouble(shop.getLongitude());
                LatLng p2 = new LatLng(lat, lng);
                double distance = DistanceUtil.getDistance(p1, p2);

                // Casting truncates: 850.7 m becomes 850, shown as "850m". Values of 1000 m and
                // above are shown in km instead.
                int tmp = (int) distance;
                StringBuilder builder = new StringBuilder();
                if (tmp < 1000) {
                    builder.append("距你" + tmp + "m | " + shop.getShopAddress());
                } else {
                    // Rounds up to one decimal: 1234 m gives 1.234, shown as 1.3km.
                    builder.append("距你" + new BigDecimal(distance / 1000).setScale(1, BigDecimal.ROUND_UP).doubleValue() + "km | " + shop.getShopAddress());
                }

                shop_distance_tv.setText(builder);

            }
        }

    };

    /**
     * Adds one unit of the goods to the cart with the first spec's usage spec array, so the goods
     * needs at least one spec. On success it reloads the cart icon directly, not through an event.
     */
    public void TrolleyAddImmediate(Goods goods) {
        TrolleyAddReq req = new TrolleyAddReq();
        req.setGoodsId(goods.getId());
        req.setCount(1);
        req.setSpecs(goods.getSpecs().get(0).getUsageSpecArray());
        trolleyRepository.trolleyAdd(req, new ResponseCallback<ListDataRes<ShopTrolley>>() {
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

    private void starLocation() {
        // Does nothing when locationUtils is null.
        if (null != locationUtils) {
            locationUtils.start();
        }
    }

    /**
     * Runs on the main thread because it updates the cart icon view; it also receives the sticky
     * event posted from the price dialog callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void trolleyGoodsNumUpdateEvent(TrolleyGoodsNumUpdateEvent event) {
        if (shoppingCarIcon != null) {
            shoppingCarIcon.notifyReLoadData();
        }
    }

    /**
     * Serves pages from the fragment list it was given, which is the activity's mFragments list.
     */
    private class ShopPlateFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<XUtilsBaseFragment> fragmentList;

        public ShopPlateFragmentPagerAdapter(FragmentManager fm,
                                             List<XUtilsBaseFragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // A null list yields no pages and getItem returns null.
            if (fragmentList == null) {
                return null;
            }
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            if (fragmentList == null) {
                return 0;
            }
            return fragmentList.size();
        }
    }


}
