/*
 * Prices a single shop's order, creates it on the server once and then drives payment until a
 * result screen or the order list is shown. onCreate requires the "from" extra and then calls
 * initCheck; only a payable user with a signed agreement reaches initData, which loads addresses
 * and builds one ShopTrolley from the intent. initPrice and computePrice turn that trolley into a
 * total, a postage amount and rebate amounts kept in fields, and createOrderSuccess hands those to
 * PayDialogHelper. submitOrder stores orderNo after creation, so later submits only reopen
 * payment, and pay, confirmQpay, checkRedPackageAfterQPaySuccess and receiveRedPackage then chain
 * through server callbacks.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.UserData;
import com.smart.community.manager.ImagManager;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.AddressRepository;
import com.smart.community.net.OrderRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.Address;
import com.smart.community.net.entity.Goods;
import com.smart.community.net.entity.GoodsSpecGroup;
import com.smart.community.net.entity.OrderCreateItem;
import com.smart.community.net.entity.ReceiveRedPackageEntity;
import com.smart.community.net.entity.Shop;
import com.smart.community.net.entity.ShopTrolley;
import com.smart.community.net.entity.Trolley;
import com.smart.community.net.entity.UserExtInfo;
import com.smart.community.net.itf.PayInfoItf;
import com.smart.community.net.itf.ShopInfoItf;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.req.CreateOrderReq;
import com.smart.community.net.req.PayByBackSMSRequest;
import com.smart.community.net.req.PrepayOrderReq;
import com.smart.community.net.req.QueryReceiveRedPackageRequest;
import com.smart.community.net.req.ReceiveRedPackageRequest;
import com.smart.community.net.res.AddressQueryRes;
import com.smart.community.net.res.AipMemberEntity;
import com.smart.community.net.res.BankCardEntity;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.MallPrepayOrderResponse;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.dialog.PayDialogHelper;
import com.smart.community.ui.dialog.PayInputSmsCodeDialogHelper;
import com.smart.community.ui.dialog.QPayRedPackageDialogHelper;
import com.smart.community.ui.dialog.QuantityDialogHelper;
import com.smart.community.ui.entity.ScanPayTypeUiBean;
import com.smart.community.ui.event.CommonEvent;
import com.smart.community.ui.event.TrolleyGoodsNumUpdateEvent;
import com.smart.community.ui.event.WXPayResultEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.HeliUtils;
import com.smart.community.utils.StringUtil;
import com.smart.community.vo.SpecialPriceItem;

import java.math.BigDecimal;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@ContentView(R.layout.activity_confirm_order)
public class ConfirmOrderActivity extends XUtilsBaseActivity {

    //收货地址
    private static final int ACTIVITY_REQUEST_CODE_ADDRESS_SELECT = 101;
    /**
     * onActivityResult uses the two request codes to tell the address flows apart. A select result
     * counts only with result code 101 and an add result only with 2001, so the started screens
     * must return exactly those codes.
     */
    private static final int ACTIVITY_REQUEST_CODE_ADDRESS_ADD = 102;
    /**
     * Created on the first tap of a quantity and then reused. Its callback is rebound on every tap
     * so that it edits the tapped item.
     */
    private QuantityDialogHelper quantityDialogHelper = null;
    /**
     * Holds the first page that loadAddress returns. Only its first entry is used, as the default
     * selection.
     */
    private List<Address> addressList = null;
    /**
     * The address that will be sent with the order. It stays null until loadAddress finds one or
     * the user picks or adds one, and submitOrder refuses to create an order while it is null.
     */
    private Address address = null;
    //总金额+邮费
    private int totalAmountFen = 0;

    @ViewInject(R.id.order_address_add_ll)
    private LinearLayout order_address_add_ll;
    @ViewInject(R.id.order_address_select_rl)
    private RelativeLayout order_address_select_rl;
    @ViewInject(R.id.address_name_tv)
    private TextView address_name_tv;
    @ViewInject(R.id.address_phone_tv)
    private TextView address_phone_tv;
    @ViewInject(R.id.address_tv)
    private TextView address_tv;
    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;
    /**
     * The outer list. initPrice fills it with exactly one ShopTrolley, and computePrice and
     * submitOrder read their items back through getData.
     */
    private ShopTrolleyAdapter shopTrolleyAdapter;
    @ViewInject(R.id.order_total_num_tv)
    private TextView order_total_num_tv;
    @ViewInject(R.id.order_total_rl)
    private RelativeLayout order_total_rl;
    @ViewInject(R.id.order_total_amount_tv)
    private TextView order_total_amount_tv;
    @ViewInject(R.id.order_remark_tv)
    private TextView order_remark_tv;
    @ViewInject(R.id.submit_order_btn)
    private Button submit_order_btn;
    /**
     * Built only on the first createOrderSuccess call. The total and postage it receives are the
     * ones current at that moment; later calls just show it again. onResume checks whether it is
     * showing.
     */
    private PayDialogHelper paymentDialogHelper = null;
    /**
     * Built on the first successful prepay and reused for later ones. Its callback is set only
     * once, at construction.
     */
    private PayInputSmsCodeDialogHelper quickPayInputSmsCodeDialogHelper = null;
    /**
     * The pay type chosen last in pay. checkRedPackageAfterQPaySuccess reads it to decide whether
     * to query for a red package, so it must be set before confirmQpay succeeds.
     */
    private ScanPayTypeUiBean payTypeUiBean = null;
    /**
     * Replaced by a new helper each time a red package is found. Its callbacks close it and finish
     * the page.
     */
    private QPayRedPackageDialogHelper qPayRedPackageDialogHelper = null;

    /**
     * Threshold for free postage. A goods total at or above it sets postage to 0. It is reassigned
     * from the trolley on every initPrice call.
     */
    private int parcelAmount;//包邮政策
    /**
     * Charged as postage only when the goods total is below parcelAmount.
     */
    private int postageBase;//邮费基准
    /**
     * Result of the last price pass, either 0 or postageBase. It is also handed to the payment
     * dialog.
     */
    private int postage;//邮费结果

    /**
     * Property rebate summed during each price pass and reset to zero at the start of every pass.
     * It only feeds the remark text.
     */
    private int propertyMoney;//商品总物业金
    /**
     * Balance rebate handled the same way as propertyMoney. It is also only used in the remark.
     */
    private int balanceMoney;//商品总余额金

    // 订单创建后记录订单号，之后再次提交不再重复创建订单，直接进入支付流程
    private String from;
    /**
     * Stays null until createOrder answers with code 0. After that, address clicks are ignored and
     * submitOrder skips creation. It is sent with prepay, jumpToPay and the red package query.
     */
    private String orderNo;

    /**
     * Created in onCreate after the "from" check. loadAddress and submitOrder use them, so they
     * must exist before initData runs.
     */
    private AddressRepository addressRepository;
    private OrderRepository orderRepository;

    /**
     * Both this field and shopTrolley are set to the same object in initPrice. This one gives the
     * shop id to the payment dialog; shopTrolley supplies the rebate and balance flags and rates
     * to computePrice and TrolleyAdapter.convert.
     */
    private volatile ShopInfoItf shopInfoItf;
    private volatile ShopTrolley shopTrolley;

    /**
     * A missing "from" extra finishes the page before any view or repository setup. The add row
     * shows and the select row stays hidden until an address arrives. initCheck runs last because
     * its callback may call initData, which needs both the adapter from initView and the
     * repositories.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //前提判断，防止外部跳过来时缺失参数导致的空指针
        from = getIntent().getStringExtra("from");
        if (from == null) {
            finish();
            return;
        }
        order_address_select_rl.setVisibility(View.GONE);
        order_address_add_ll.setVisibility(View.VISIBLE);
        //初始化
        addressRepository = new AddressRepository();
        orderRepository = new OrderRepository();
        setTitle("确认订单");
        initView();
        initCheck();
    }

    /**
     * While the payment dialog is open, returning to the page reloads its bank card list, so the
     * list reflects changes made while the activity was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //支付弹窗显示中时，重新加载银行卡列表
        if (paymentDialogHelper != null && paymentDialogHelper.isShow()) {
            paymentDialogHelper.reloadBankCardList();
        }
    }

    /**
     * Gives the outer list a vertical LinearLayoutManager. This must run before initPrice calls
     * setNewData on the adapter.
     */
    private void initView() {
        shopTrolleyAdapter = new ShopTrolleyAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        data_rv.setLayoutManager(linearLayoutManager);
        data_rv.setAdapter(shopTrolleyAdapter);
    }

    /**
     * Starts the address request, which runs in parallel with pricing, then builds the trolley
     * according to "from". Any other value of "from" builds nothing, leaving the list empty, so
     * submitOrder later shows "无效订单".
     */
    private void initData() {
        loadAddress();
        switch (from) {
            // The cart passes a whole ShopTrolley as the serializable "shopTrolley" extra. A null
            // trolley, a missing list or an empty list shows a toast and closes the page.
            case "TrolleyActivity":
                ShopTrolley shopTrolley = (ShopTrolley) getIntent().getSerializableExtra("shopTrolley");
                if (shopTrolley == null || shopTrolley.getTrolleyList() == null || shopTrolley.getTrolleyList().size() == 0) {
                    CustomToastUtils.showLong("购物车信息错误");
                    finish();
                    return;
                }
                initPrice(shopTrolley);
                break;
            // A single-goods purchase is rebuilt as a one-item ShopTrolley from the "shop",
            // "goods" and "spec" extras. goodsNum defaults to 1 when the extra is absent.
            case "GoodsActivity":
                Shop shop = (Shop) getIntent().getSerializableExtra("shop");
                Goods goods = (Goods) getIntent().getSerializableExtra("goods");
                GoodsSpecGroup goodsSpecGroup = (GoodsSpecGroup) getIntent().getSerializableExtra("spec");
                int goodsNum = getIntent().getIntExtra("goodsNum", 1);

                // Shop-level postage, rebate and balance settings are copied from the goods,
                // because initPrice and the adapters read them from the ShopTrolley, not from the
                // item.
                ShopTrolley preShoptrolley = new ShopTrolley();
                preShoptrolley.setShopName(shop.getShopName());
                preShoptrolley.setShopId(shop.getId());
                preShoptrolley.setPostage(goods.getPostage());
                preShoptrolley.setParcelAmount(goods.getParcelAmount());
                preShoptrolley.setBalanceFlag(goods.getBalanceFlag());
                preShoptrolley.setBalanceRate(goods.getBalanceRate());
                preShoptrolley.setRebateFlag(goods.getRebateFlag());
                preShoptrolley.setRebateRate(goods.getRebateRate());
                preShoptrolley.setCardDiscount(shop.getCardDiscount());
                preShoptrolley.setCardDiscountCardBinPrefix(shop.getCardDiscountCardBinPrefix());

                // One Trolley carries the chosen spec's price and cover. goodsPurchaseCount is
                // copied as well, because the tiered pricing offset depends on it.
                List<Trolley> preTrolleyList = new ArrayList<>(1);
                Trolley preTroller = new Trolley();
                preTroller.setGoodsId(goods.getId());
                preTroller.setGoodsName(goods.getGoodsName());
                preTroller.setGoodsSpecList(goodsSpecGroup.getUsageSpecArray());
                preTroller.setPrice(goodsSpecGroup.getSpecPrice());
                preTroller.setGoodsCover(goodsSpecGroup.getSpecCover());
                preTroller.setGoodsCount(goodsNum);
                preTroller.setSpecialFlag(goods.getSpecialFlag());
                preTroller.setSpecialPrice(goods.getSpecialPrice());
                preTroller.setParcelAmount(goods.getParcelAmount());
                preTroller.setPostage(goods.getPostage());
                preTroller.setGoodsPurchaseCount(goods.getGoodsPurchaseCount());
                preTroller.setPropertyMoney(goods.getBackAmount());
                preTrolleyList.add(preTroller);
                preShoptrolley.setTrolleyList(preTrolleyList);

                // 运费计算所需的包邮金额和邮费基准
                parcelAmount = preShoptrolley.getParcelAmount();
                postageBase = preShoptrolley.getPostage();

                initPrice(preShoptrolley);
                break;
        }
    }

    /**
     * Stores the trolley in both shared fields, shows it as the only outer row and computes the
     * first total. A null argument returns before anything changes. loadMoreEnd(true) closes the
     * adapter's load-more state, since this list never pages.
     */
    private void initPrice(ShopTrolley shopTrolley) {
        if (shopTrolley == null) {
            return;
        }
        shopInfoItf = shopTrolley;
        this.shopTrolley = shopTrolley;
        List<ShopTrolley> shopTrolleyList = new ArrayList<>();
        shopTrolleyList.add(shopTrolley);
        shopTrolleyAdapter.setNewData(shopTrolleyList);
        shopTrolleyAdapter.loadMoreEnd(true);

        // Totals are local, while the rebate fields are reset here, so a repeated call does not
        // add to an earlier result.
        int totalCount = 0;
        int totalAmount = 0;
        propertyMoney = 0;
        balanceMoney = 0;
        // Postage parameters are refreshed from the trolley before the threshold check below uses
        // them.
        if (shopTrolley != null && shopTrolley.getTrolleyList() != null) {
            parcelAmount = shopTrolley.getParcelAmount();
            postageBase = shopTrolley.getPostage();
            for (Trolley trolley : shopTrolley.getTrolleyList()) {
                totalCount += trolley.getGoodsCount();
                // Branch order sets precedence: rebate first, then balance, then tiered pricing.
                // An item qualifies for rebate when the shop's rebateFlag is 1 and it has either a
                // per-item amount above zero or the shop has a rate above zero. Such an item is
                // charged full price even if it also has tiers.
                if (shopTrolley.getRebateFlag() != null && shopTrolley.getRebateFlag() == 1 && (
                        (trolley.getPropertyMoney() != null && trolley.getPropertyMoney() > 0) || (shopTrolley.getRebateRate() != null && shopTrolley.getRebateRate().doubleValue() > 0)
                )) {
                    totalAmount += trolley.getPrice() * trolley.getGoodsCount();
                    //按照物业金计算
                    if (trolley.getPropertyMoney() != null && trolley.getPropertyMoney() > 0) {
                        propertyMoney += trolley.getPropertyMoney() * trolley.getGoodsCount();
                    } else if (shopTrolley.getRebateRate() != null && shopTrolley.getRebateRate().doubleValue() > 0) {
                        //按照货物价格乘商店给出的返现率计算返点（向下取整）
                        BigDecimal big = new BigDecimal(trolley.getPrice() * trolley.getGoodsCount()).multiply(shopTrolley.getRebateRate()).setScale(0, BigDecimal.ROUND_DOWN);
                        int rebateAmount = big.intValue();
                        if (rebateAmount > 0) {
                            propertyMoney += rebateAmount;
                        }
                    }
                } else if (shopTrolley.getBalanceFlag() != null && shopTrolley.getBalanceFlag() == 1 && (
                        (trolley.getPropertyMoney() != null && trolley.getPropertyMoney() > 0) || (shopTrolley.getBalanceRate() != null && shopTrolley.getBalanceRate().doubleValue() > 0)
                )) {
                    // Reached only when the rebate branch did not match. Same shape, but the
                    // amounts go to balanceMoney and use the shop's balance flag and rate.
                    totalAmount += trolley.getPrice() * trolley.getGoodsCount();
                    //按照商品的返还金额计算余额金
                    if (trolley.getPropertyMoney() != null && trolley.getPropertyMoney() > 0) {
                        balanceMoney += trolley.getPropertyMoney() * trolley.getGoodsCount();
                    } else if (shopTrolley.getBalanceRate() != null && shopTrolley.getBalanceRate().doubleValue() > 0) {
                        //按照货物价格乘商店给出的返现率计算返点（向下取整）
                        BigDecimal big = new BigDecimal(trolley.getPrice() * trolley.getGoodsCount()).multiply(shopTrolley.getBalanceRate()).setScale(0, BigDecimal.ROUND_DOWN);
                        int balanceAmount = big.intValue();
                        if (balanceAmount > 0) {
                            balanceMoney += balanceAmount;
                        }
                    }
                } else if (trolley.getSpecialFlag() != null && trolley.getSpecialFlag() == 1 && trolley.getSpecialPrice() != null && trolley.getSpecialPrice().size() > 0) {//阶梯定价
                    List<SpecialPriceItem> specialGoodsLevelList = new ArrayList<>();
                    // The try wraps the whole loop, so the first parse failure stops parsing.
                    // Entries parsed before it are still used, and if none were parsed the item
                    // falls back to full price.
                    try {
                        for (int i = 0; i < trolley.getSpecialPrice().size(); i++) {
                            String json = trolley.getSpecialPrice().get(i);
                            specialGoodsLevelList.add(GsonUtils.fromJson(json, SpecialPriceItem.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //按照key从小到大引用价格
                    if (specialGoodsLevelList.size() > 0) {
                        // Sorts tiers by ascending num. Items with a null num compare equal to
                        // every other item, so their position is left unordered.
                        Collections.sort(specialGoodsLevelList, new Comparator<SpecialPriceItem>() {
                            @Override
                            public int compare(SpecialPriceItem us1, SpecialPriceItem us2) {
                                if (us1.getNum() != null && us2.getNum() != null) {
                                    if (us1.getNum() > us2.getNum()) {
                                        return 1;
                                    } else if (us1.getNum() < us2.getNum()) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }
                                }
                                return 0;
                            }
                        });
                        // Units are numbered from 1 after those already bought. Example:
                        // goodsPurchaseCount 2 and count 3 give fromI 3 and toI 6, covering units
                        // 3, 4 and 5.
                        int fromI = 1 + trolley.getGoodsPurchaseCount();//从第几件开始(与后台对齐1)
                        int toI = fromI + trolley.getGoodsCount();
                        int totalItemCount = 0;
                        for (int i = 0; i < specialGoodsLevelList.size(); i++) {
                            SpecialPriceItem item = specialGoodsLevelList.get(i);
                            // Each tier whose num falls in that range adds its price once. With
                            // tiers at num 3 for 100 and num 5 for 80, the line gets 180 and
                            // totalItemCount becomes 2.
                            if (item.getNum() != null && item.getNum() >= fromI && item.getNum() < toI) {
                                totalAmount += item.getPrice();
                                totalItemCount++;
                            }
                        }
                        // Units without a tier pay list price. Continuing the example with price
                        // 200, 3 minus 2 leaves 1 unit, adding 200 for a line total of 380. When
                        // matches reach the count, nothing is added.
                        if (trolley.getGoodsCount() > totalItemCount) {
                            //超出阶梯价的件数按原价计算
                            totalAmount += trolley.getPrice() * (trolley.getGoodsCount() - totalItemCount);
                        }
                    } else {
                        // No parsed tiers, so the whole count is charged at the list price.
                        totalAmount += trolley.getPrice() * trolley.getGoodsCount();
                    }

                } else {
                    // Items matching none of the special cases are charged price times count.
                    totalAmount += trolley.getPrice() * trolley.getGoodsCount();
                }
            }
        }
        // The count includes every unit of every line, whichever branch priced it.
        order_total_num_tv.setText("共" + totalCount + "件 合计 ");
        // Postage depends only on the goods total; rebates do not lower it. Example: parcelAmount
        // 5000 and a total of 4200 give postage equal to postageBase, while a total of exactly
        // 5000 ships free.
        if (totalAmount >= parcelAmount) {
            postage = 0;
        } else {
            postage = postageBase;
        }
        //计算总金额
        totalAmountFen = totalAmount + postage;
        // The displayed total includes postage. The same value, totalAmountFen, is later passed to
        // the payment dialog.
        order_total_amount_tv.setText(StringUtil.priceF2YStr(totalAmountFen));
        //备注
        StringBuilder remark = new StringBuilder();
        // Remark parts are appended in this order: property rebate, balance rebate, then postage
        // or "包邮".
        if (propertyMoney > 0) {
            remark.append("返" + StringUtil.priceF2YStr(propertyMoney) + "物业金 ");
        }
        if (balanceMoney > 0) {
            remark.append("返" + StringUtil.priceF2YStr(balanceMoney) + "余额金 ");
        }
        // The shortfall is parcelAmount minus the goods total. In the example above, 5000 minus
        // 4200 shows 800 formatted through StringUtil.priceF2YStr.
        if (postage > 0) {
            remark.append("邮费¥" + StringUtil.priceF2YStr(postage) + " ");
            remark.append("差" + StringUtil.priceF2YStr((parcelAmount - totalAmount)) + "元包邮");
        } else {
            remark.append("包邮");
        }
        order_remark_tv.setText(remark.toString());
    }

    /**
     * 重新计算价格
     */
    private void computePrice() {

        // Repeats initPrice's rules after a quantity change, totalling every ShopTrolley in the
        // adapter. Flags and rates come from the shopTrolley field, and parcelAmount and
        // postageBase keep the values initPrice set. A pricing rule changed in one place must also
        // change in initPrice and TrolleyAdapter.convert, or the line remarks and the total will
        // disagree.
        int totalCount = 0;
        int totalAmount = 0;
        propertyMoney = 0;
        balanceMoney = 0;
        // The adapter's rows hold the Trolley objects whose counts onItemChildClick has just
        // changed.
        for (ShopTrolley shop : shopTrolleyAdapter.getData()) {
            if (shop.getTrolleyList() != null) {
                for (Trolley trolley : shop.getTrolleyList()) {
                    totalCount += trolley.getGoodsCount();
                    // Same precedence as initPrice: rebate, then balance, then tiers, then plain
                    // price.
                    if (shopTrolley.getRebateFlag() != null && shopTrolley.getRebateFlag() == 1 && (
                            (trolley.getPropertyMoney() != null && trolley.getPropertyMoney() > 0) || (shopTrolley.getRebateRate() != null && shopTrolley.getRebateRate().doubleValue() > 0)
                    )) {
                        totalAmount += trolley.getPrice() * trolley.getGoodsCount();
                        //按照物业金计算
                        if (trolley.getPropertyMoney() != null && trolley.getPropertyMoney() > 0) {
                            propertyMoney += trolley.getPropertyMoney() * trolley.getGoodsCount();
                        } else if (shopTrolley.getRebateRate() != null && shopTrolley.getRebateRate().doubleValue() > 0) {
                            //按照货物价格乘商店给出的返现率计算返点（向下取整）
                            BigDecimal big = new BigDecimal(trolley.getPrice() * trolley.getGoodsCount()).multiply(shopTrolley.getRebateRate()).setScale(0, BigDecimal.ROUND_DOWN);
                            int rebateAmount = big.intValue();
                            if (rebateAmount > 0) {
                                propertyMoney += rebateAmount;
                            }
                        }
                    } else if (shopTrolley.getBalanceFlag() != null && shopTrolley.getBalanceFlag() == 1 && (
                            (trolley.getPropertyMoney() != null && trolley.getPropertyMoney() > 0) || (shopTrolley.getBalanceRate() != null && shopTrolley.getBalanceRate().doubleValue() > 0)
                    )) {
                        // Balance items are charged full price, and their return goes to
                        // balanceMoney.
                        totalAmount += trolley.getPrice() * trolley.getGoodsCount();
                        //按照商品的返还金额计算余额金
                        if (trolley.getPropertyMoney() != null && trolley.getPropertyMoney() > 0) {
                            balanceMoney += trolley.getPropertyMoney() * trolley.getGoodsCount();
                        } else if (shopTrolley.getBalanceRate() != null && shopTrolley.getBalanceRate().doubleValue() > 0) {
                            //按照货物价格乘商店给出的返现率计算返点（向下取整）
                            BigDecimal big = new BigDecimal(trolley.getPrice() * trolley.getGoodsCount()).multiply(shopTrolley.getBalanceRate()).setScale(0, BigDecimal.ROUND_DOWN);
                            int balanceAmount = big.intValue();
                            if (balanceAmount > 0) {
                                balanceMoney += balanceAmount;
                            }
                        }
                    } else if (trolley.getSpecialFlag() != null && trolley.getSpecialFlag() == 1 && trolley.getSpecialPrice() != null && trolley.getSpecialPrice().size() > 0) {//阶梯定价
                        List<SpecialPriceItem> specialGoodsLevelList = new ArrayList<>();
                        // A failed parse keeps the tiers read before it, as in initPrice.
                        try {
                            for (int i = 0; i < trolley.getSpecialPrice().size(); i++) {
                                String json = trolley.getSpecialPrice().get(i);
                                specialGoodsLevelList.add(GsonUtils.fromJson(json, SpecialPriceItem.class));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //按照key从小到大引用价格
                        if (specialGoodsLevelList.size() > 0) {
                            Collections.sort(specialGoodsLevelList, new Comparator<SpecialPriceItem>() {
                                @Override
                                public int compare(SpecialPriceItem us1, SpecialPriceItem us2) {
                                    if (us1.getNum() != null && us2.getNum() != null) {
                                        if (us1.getNum() > us2.getNum()) {
                                            return 1;
                                        } else if (us1.getNum() < us2.getNum()) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                    return 0;
                                }
                            });
                            // Example: raising the count from 3 to 4 with goodsPurchaseCount 2
                            // moves toI from 6 to 7, so a tier at num 6 would now apply.
                            int fromI = 1 + trolley.getGoodsPurchaseCount();//从第几件开始(与后台对齐1)
                            int toI = fromI + trolley.getGoodsCount();
                            int totalItemCount = 0;
                            for (int i = 0; i < specialGoodsLevelList.size(); i++) {
                                SpecialPriceItem item = specialGoodsLevelList.get(i);
                                if (item.getNum() != null && item.getNum() >= fromI && item.getNum() < toI) {
                                    totalAmount += item.getPrice();
                                    totalItemCount++;
                                }
                            }
                            // Units not covered by a matching tier pay the list price.
                            if (trolley.getGoodsCount() > totalItemCount) {
                                //超出阶梯价的件数按原价计算
                                totalAmount += trolley.getPrice() * (trolley.getGoodsCount() - totalItemCount);
                            }
                        } else {
                            totalAmount += trolley.getPrice() * trolley.getGoodsCount();
                        }
                    } else {
                        totalAmount += trolley.getPrice() * trolley.getGoodsCount();
                    }
                }
            }
        }
        order_total_num_tv.setText("共" + totalCount + "件 合计 ");
        // Postage can switch as quantities change. For example, with a threshold of 5000, a total
        // rising from 4200 to 5200 drops postage to 0.
        if (totalAmount >= parcelAmount) {
            postage = 0;
        } else {
            postage = postageBase;
        }
        //计算总金额
        totalAmountFen = totalAmount + postage;
        // Refreshes the displayed total. The payment dialog keeps the amounts it received when it
        // was first built.
        order_total_amount_tv.setText(StringUtil.priceF2YStr(totalAmountFen));
        //备注
        StringBuilder remark = new StringBuilder();
        if (propertyMoney > 0) {
            remark.append("返" + StringUtil.priceF2YStr(propertyMoney) + "物业金 ");
        }
        if (balanceMoney > 0) {
            remark.append("返" + StringUtil.priceF2YStr(balanceMoney) + "余额金 ");
        }
        if (postage > 0) {
            remark.append("邮费¥" + StringUtil.priceF2YStr(postage) + " ");
            remark.append("差" + StringUtil.priceF2YStr((parcelAmount - totalAmount)) + "元包邮");
        } else {
            remark.append("包邮");
        }
        order_remark_tv.setText(remark.toString());
    }

    /**
     * Handles the three click targets bound through xUtils. Address rows react only while orderNo
     * is empty, so a created order's address cannot be changed from this page.
     */
    @Event(value = {R.id.order_address_add_ll, R.id.order_address_select_rl, R.id.submit_order_btn}, type = View.OnClickListener.class)
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.order_address_add_ll:
                if (StringUtils.isEmpty(orderNo)) {
                    Intent intent = new Intent(this, AddAddressActivity.class);
                    intent.putExtra("from", "ConfirmOrderActivity");
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ADDRESS_ADD);
                }
                break;
            case R.id.order_address_select_rl:
                // The select list opens with the current address passed as "select". Its answer is
                // handled under ACTIVITY_REQUEST_CODE_ADDRESS_SELECT.
                if (StringUtils.isEmpty(orderNo)) {
                    Intent intent = new Intent(this, AddressesActivity.class);
                    intent.putExtra("from", "ConfirmOrderActivity");
                    intent.putExtra("select", address);
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ADDRESS_SELECT);
                }
                break;
            case R.id.submit_order_btn:
                //防连点
                submit_order_btn.setClickable(false);
                // The button is made unclickable for 200 ms to drop rapid repeat taps. This does
                // not wait for the network; a later tap after creation only reopens payment
                // because orderNo is set.
                Handler handler = new Handler(getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submit_order_btn.setClickable(true);
                    }
                }, 200);
                submitOrder();
                break;
        }
    }

    /**
     * Only the three request codes below are handled; any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // For request code 1004, the outcome is read from UserData's cached UserExtInfo
            // instead of from resultCode or data.
            case 1004:
                UserExtInfo userExtInfo = UserData.getInstance().getUserExtInfo();
                // Password status 1 follows the same path as closing the payment dialog: toast,
                // open the order list, post CommonEvent type 1 with four activity names, then
                // finish.
                if (userExtInfo != null && userExtInfo.getPasswordStatus() == 1) {
                    //跳订单
                    CustomToastUtils.showShort("支付密码设置成功，在我的订单中您可以继续支付");
                    JumpManager.jump("mine_order");
                    List<String> exceptClass = new ArrayList<>();
                    exceptClass.add(TrolleyActivity.class.getName());
                    exceptClass.add(ShopActivity.class.getName());
                    exceptClass.add(GoodsActivity.class.getName());
                    exceptClass.add(ShopGoodsQueryActivity.class.getName());
                    String[] args = new String[exceptClass.size()];
                    args = exceptClass.toArray(args);
                    CommonEvent commonEvent = new CommonEvent(1, args, null);
                    EventBus.getDefault().post(commonEvent);
                    finish();
                } else {
                    // Any other status reopens the payment dialog through createOrderSuccess so
                    // that another method can be chosen.
                    CustomToastUtils.showShort("支付密码设置失败，余额支付不可用，请选则其他支付方式");
                    createOrderSuccess();
                }
                break;
            case ACTIVITY_REQUEST_CODE_ADDRESS_SELECT://选择地址
                // The chosen address is read from the "result" extra and shown through
                // initAddressData.
                if (resultCode == 101) {
                    Address address = (Address) data.getSerializableExtra("result");
                    if (address != null) {
                        initAddressData(address);
                    }
                }
                break;
            case ACTIVITY_REQUEST_CODE_ADDRESS_ADD://添加地址
                // The new address is read from the "data" extra and shown with the same view
                // updates that initAddressData makes.
                if (resultCode == 2001) {
                    Address newAddress = (Address) data.getSerializableExtra("data");
                    if (newAddress != null) {
                        this.address = newAddress;
                        order_address_select_rl.setVisibility(View.VISIBLE);
                        order_address_add_ll.setVisibility(View.GONE);
                        address_name_tv.setText(newAddress.getConsignee());
                        address_phone_tv.setText(newAddress.getConsigneePhone());
                        address_tv.setText(newAddress.getAddress());
                    }
                }
                break;
        }

    }

    /**
     * Sets the address field, which submitOrder needs, and shows it; an address added from here
     * sets the field in onActivityResult.
     */
    private void initAddressData(Address address) {
        this.address = address;
        order_address_add_ll.setVisibility(View.GONE);
        order_address_select_rl.setVisibility(View.VISIBLE);
        address_name_tv.setText(address.getConsignee());
        address_phone_tv.setText(address.getConsigneePhone());
        address_tv.setText(address.getAddress());
    }

    /**
     * Requests the first page of up to 20 addresses and selects the first one. The reply is
     * asynchronous, so if it arrives after the user has already picked or added an address, it
     * replaces that choice.
     */
    private void loadAddress() {
        CommonListReq req = new CommonListReq();
        req.limit = "20";
        req.page = "1";
        addressRepository.getAddress(req, new ResponseCallback<AddressQueryRes>() {
            @Override
            public void onSuccess(AddressQueryRes returnData) {
                // Code 0 with a non-empty list selects the first entry. An empty list only shows a
                // toast, leaving address null so that submitOrder asks for one.
                if (returnData.code == 0) {
                    if (returnData.data != null && returnData.data.list != null && returnData.data.list.size() > 0) {
                        CustomToastUtils.showShort("查询地址成功");
                        addressList = returnData.data.list;
                        //默认选中第一个地址
                        initAddressData(addressList.get(0));
                    } else {
                        CustomToastUtils.showShort("您没有设置收货地址");
                    }
                } else {
                    // A non-zero code is first passed to checkTokenExpire, then the failure toast
                    // is shown.
                    checkTokenExpire(returnData.code);
                    CustomToastUtils.showShort("查询地址失败");
                }
            }

            @Override
            public void onFail(CommonRes returnData) {
                // Transport failures leave address unchanged.
                CustomToastUtils.showShort("网络错误");
            }
        });
    }

    /**
     * One row per shop, inflated from confirm_order_item. Each bind builds a fresh TrolleyAdapter
     * for the nested goods_rv and hands it the shop's item list, so quantity edits happen on items
     * that computePrice and submitOrder later read.
     */
    private class ShopTrolleyAdapter extends BaseQuickAdapter<ShopTrolley, BaseViewHolder> {

        public ShopTrolleyAdapter() {
            super(R.layout.confirm_order_item, null);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, ShopTrolley shopTrolley) {
            RecyclerView goods_rv = baseViewHolder.getView(R.id.goods_rv);
            // A new nested adapter on every bind means no state is kept between binds other than
            // the Trolley items themselves.
            TrolleyAdapter trolleyAdapter = new TrolleyAdapter();
            goods_rv.setLayoutManager(new LinearLayoutManager(getApplication()));
            goods_rv.setAdapter(trolleyAdapter);
            trolleyAdapter.setNewData(shopTrolley.getTrolleyList());
            baseViewHolder.setText(R.id.store_name_tv, shopTrolley.getShopName());
        }
    }

    /**
     * Renders one goods line from confirm_order_goods_item and handles its own child clicks for
     * quantity changes.
     */
    private class TrolleyAdapter extends BaseQuickAdapter<Trolley, BaseViewHolder> implements BaseQuickAdapter.OnItemChildClickListener {
        public TrolleyAdapter() {
            super(R.layout.confirm_order_goods_item, null);
            setOnItemChildClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Trolley trolley) {
            // The two "from" cases show opposite members of quantity_rl and
            // goods_quantity_numodify_tv. Any other value leaves both as laid out.
            switch (from) {
                case "TrolleyActivity":
                    //可编辑
                    baseViewHolder.setGone(R.id.quantity_rl, false);
                    baseViewHolder.setGone(R.id.goods_quantity_numodify_tv, true);
                    break;
                case "GoodsActivity":
                    //不可编辑
                    baseViewHolder.setGone(R.id.quantity_rl, true);
                    baseViewHolder.setGone(R.id.goods_quantity_numodify_tv, false);
                    break;
            }

            //首先加载站位图
            if (trolley.getGoodsCover() != null && RegexUtils.isURL(trolley.getGoodsCover())) {
                ImageView goodsIv = baseViewHolder.getView(R.id.goods_iv);
                ImagManager.loadImg(mContext, ParamsTool.addSuffixCommonHouseItem(trolley.getGoodsCover()), goodsIv);
            }

            baseViewHolder.setText(R.id.goods_name_tv, trolley.getGoodsName());
            baseViewHolder.setText(R.id.goods_quantity_tv, trolley.getGoodsCount() + "");
            baseViewHolder.setText(R.id.goods_quantity_numodify_tv, "x" + trolley.getGoodsCount());
            // Spec values are joined with ";" and no trailing separator. For example, ["Red", "L"]
            // shows "Red;L".
            StringBuilder goodsSpec = new StringBuilder();
            if (trolley.getGoodsSpecList() != null) {
                for (int i = 0; i < trolley.getGoodsSpecList().length; i++) {
                    goodsSpec.append(trolley.getGoodsSpecList()[i]);
                    if (i < (trolley.getGoodsSpecList().length - 1)) {
                        goodsSpec.append(";");
                    }
                }
            }
            baseViewHolder.setText(R.id.goods_attr_tv, goodsSpec);
            // This shows the unit list price, even when tiers make the charged amount differ.
            baseViewHolder.setText(R.id.goods_price_tv, StringUtil.priceF2YStr(trolley.getPrice()));

            if (trolley.getGoodsCover() != null && RegexUtils.isURL(trolley.getGoodsCover())) {
                ImageView goodsIv = baseViewHolder.getView(R.id.goods_iv);
                ImagManager.loadImg(mContext, ParamsTool.addSuffixTrolleyItem(trolley.getGoodsCover()), goodsIv);
            }
            // The remark text mirrors the pricing branches and their precedence. Rebate lines are
            // red, balance lines golden, and tier lines red.
            if (shopTrolley.getRebateFlag() != null && shopTrolley.getRebateFlag() == 1 && (
                    (trolley.getPropertyMoney() != null && trolley.getPropertyMoney() > 0) || (shopTrolley.getRebateRate() != null && shopTrolley.getRebateRate().doubleValue() > 0)
            )) {
                baseViewHolder.setTextColor(R.id.goods_remark_tv, ColorUtils.getColor(R.color.colorRed));
                //按照物业金计算
                if (trolley.getPropertyMoney() != null && trolley.getPropertyMoney() > 0) {
                    baseViewHolder.setText(R.id.goods_remark_tv, "返" + StringUtil.priceF2YStr(trolley.getPropertyMoney() * trolley.getGoodsCount()) + "物业金");
                } else if (shopTrolley.getRebateRate() != null && shopTrolley.getRebateRate().doubleValue() > 0) {
                    //按照货物价格乘商店给出的返现率计算返点（向下取整）
                    BigDecimal big = new BigDecimal(trolley.getPrice() * trolley.getGoodsCount()).multiply(shopTrolley.getRebateRate()).setScale(0, BigDecimal.ROUND_DOWN);
                    int rebateAmount = big.intValue();
                    if (rebateAmount > 0) {
                        baseViewHolder.setText(R.id.goods_remark_tv, "返" + StringUtil.priceF2YStr(rebateAmount) + "物业金");
                    }
                } else {
                    baseViewHolder.setText(R.id.goods_remark_tv, "");
                }
            } else if (shopTrolley.getBalanceFlag() != null && shopTrolley.getBalanceFlag() == 1 && (
                    (trolley.getPropertyMoney() != null && trolley.getPropertyMoney() > 0) || (shopTrolley.getBalanceRate() != null && shopTrolley.getBalanceRate().doubleValue() > 0)
            )) {
                // The balance remark uses the per-item amount first and otherwise the shop's
                // balance rate.
                baseViewHolder.setTextColor(R.id.goods_remark_tv, ColorUtils.getColor(R.color.colorGoodsRemarkGolden));
                //按照商品的返还金额计算余额金
                if (trolley.getPropertyMoney() != null && trolley.getPropertyMoney() > 0) {
                    baseViewHolder.setText(R.id.goods_remark_tv, "返" + StringUtil.priceF2YStr(trolley.getPropertyMoney() * trolley.getGoodsCount()) + "余额金");
                } else if (shopTrolley.getBalanceRate() != null && shopTrolley.getBalanceRate().doubleValue() > 0) {
                    //按照货物价格乘商店给出的返现率计算返点（向下取整）
                    BigDecimal big = new BigDecimal(trolley.getPrice() * trolley.getGoodsCount()).multiply(shopTrolley.getBalanceRate()).setScale(0, BigDecimal.ROUND_DOWN);
                    int balanceAmount = big.intValue();
                    if (balanceAmount > 0) {
                        baseViewHolder.setText(R.id.goods_remark_tv, "返" + StringUtil.priceF2YStr(balanceAmount) + "余额金");
                    }
                } else {
                    baseViewHolder.setText(R.id.goods_remark_tv, "");
                }
            } else if (trolley.getSpecialFlag() != null && trolley.getSpecialFlag() == 1 && trolley.getSpecialPrice() != null && trolley.getSpecialPrice().size() > 0) {//阶梯定价
                // Lists each tier unit that falls in this purchase's range. With the earlier
                // example it reads "第3件" and "第5件" with their prices.
                List<SpecialPriceItem> specialGoodsLevelList = new ArrayList<>();
                try {
                    for (int i = 0; i < trolley.getSpecialPrice().size(); i++) {
                        String json = trolley.getSpecialPrice().get(i);
                        specialGoodsLevelList.add(GsonUtils.fromJson(json, SpecialPriceItem.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //按照key从小到大排序，便于比较
                if (specialGoodsLevelList.size() > 0) {
                    Collections.sort(specialGoodsLevelList, new Comparator<SpecialPriceItem>() {
                        @Override
                        public int compare(SpecialPriceItem us1, SpecialPriceItem us2) {
                            if (us1.getNum() != null && us2.getNum() != null) {
                                if (us1.getNum() > us2.getNum()) {
                                    return 1;
                                } else if (us1.getNum() < us2.getNum()) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                            return 0;
                        }
                    });
                    // Same unit offset as the price pass, so the listed units match the ones
                    // charged at tier prices.
                    int fromI = 1 + trolley.getGoodsPurchaseCount();//从第几件开始(与后台对齐1)
                    int toI = fromI + trolley.getGoodsCount();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < specialGoodsLevelList.size(); i++) {
                        SpecialPriceItem item = specialGoodsLevelList.get(i);
                        if (item.getNum() != null && item.getNum() >= fromI && item.getNum() < toI) {
                            stringBuilder.append("第" + item.getNum() + "件" + StringUtil.priceF2YStr(item.getPrice()) + "元 ");
                        }
                    }
                    baseViewHolder.setText(R.id.goods_remark_tv, stringBuilder.toString());
                } else {
                    baseViewHolder.setText(R.id.goods_remark_tv, "");
                }
                baseViewHolder.setTextColor(R.id.goods_remark_tv, ColorUtils.getColor(R.color.colorRed));
            } else {
                baseViewHolder.setText(R.id.goods_remark_tv, "");
            }
            // Registers the child views whose clicks reach onItemChildClick.
            baseViewHolder.addOnClickListener(R.id.goods_quantity_minus_tv,
                    R.id.goods_quantity_plus_tv,
                    R.id.goods_quantity_tv,
                    R.id.goods_select_iv
            );
        }

        /**
         * Every change edits the Trolley item directly and then calls computePrice, so the total
         * follows the count immediately.
         */
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            Trolley currentT = mData.get(position);
            switch (view.getId()) {
                case R.id.goods_quantity_minus_tv:
                    // The count cannot go below 1; at 1 a toast is shown instead.
                    if (currentT.getGoodsCount() <= 1) {
                        CustomToastUtils.showShort("商品一次购买最少1件");
                    } else {
                        currentT.setGoodsCount(currentT.getGoodsCount() - 1);
                        adapter.notifyItemChanged(position);
                        computePrice();
                    }
                    break;
                case R.id.goods_quantity_plus_tv:
                    // The plus button stops at 50.
                    if (currentT.getGoodsCount() >= 50) {
                        CustomToastUtils.showShort("商品一次购买最多" + 50 + "件");
                    } else {
                        currentT.setGoodsCount(currentT.getGoodsCount() + 1);
                        adapter.notifyItemChanged(position);
                        computePrice();
                    }
                    break;
                case R.id.goods_quantity_tv:
                    // The dialog is reused and its callback is rebound to the tapped item. The
                    // button's 1 to 50 checks are not repeated on the quantity it returns.
                    if (quantityDialogHelper == null) {
                        quantityDialogHelper = new QuantityDialogHelper(mContext);
                    }
                    //每次绑定当前点击的商品
                    quantityDialogHelper.setCallBack((quantity, tag) -> {
                        currentT.setGoodsCount(quantity);
                        // The whole nested list is rebound after a dialog change.
                        adapter.notifyDataSetChanged();
                        computePrice();
                    });
                    quantityDialogHelper.show(currentT.getGoodsCount());
                    break;
            }
        }
    }

    /**
     * Creates the order at most once, then hands over to payment.
     */
    private void submitOrder() {
        // With an order already created, this only reopens the payment dialog.
        if (!StringUtils.isEmpty(orderNo)) {
            createOrderSuccess();
            return;
        }
        if (address == null) {
            CustomToastUtils.showShort("请选择收货地址");
            return;
        }
        // An empty adapter means initData built no trolley.
        List<ShopTrolley> shopTrolleys = shopTrolleyAdapter.getData();
        if (shopTrolleys == null || shopTrolleys.size() == 0) {
            CustomToastUtils.showShort("无效订单");
        } else {
            List<OrderCreateItem> orderCreateItemList = new ArrayList<>();
            for (int i = 0; i < shopTrolleys.size(); i++) {
                ShopTrolley shopTrolley = shopTrolleys.get(i);
                // Reads the remark from the shop row's EditText at the same adapter position.
                EditText remark_et_tv = (EditText) shopTrolleyAdapter.getViewByPosition(data_rv, i, R.id.remark_et);
                String remark = remark_et_tv.getText().toString().trim();
                //一个shop，order详情一样
                if (shopTrolley.getTrolleyList() != null) {
                    for (Trolley trolley : shopTrolley.getTrolleyList()) {
                        OrderCreateItem orderCreateItem = new OrderCreateItem();
                        orderCreateItem.setGoodsId(trolley.getGoodsId());
                        orderCreateItem.setCount(trolley.getGoodsCount());
                        orderCreateItem.setSpec(trolley.getGoodsSpecList());
                        orderCreateItem.setTrolleyId(trolley.getTrolleyId());
                        orderCreateItem.setRemark(remark);
                        orderCreateItemList.add(orderCreateItem);
                    }
                }
            }
            // The progress dialog stays up until createOrder answers.
            commonProgressDialog.show();
            CreateOrderReq req = new CreateOrderReq();
            req.setOrderItems(orderCreateItemList);
            req.setUserAddress(address);
            orderRepository.createOrder(req, new ResponseCallback<DataRes<String>>() {
                @Override
                public void onSuccess(DataRes<String> returnData) {
                    // orderNo must be stored before createOrderSuccess, because pay and the red
                    // package query send it.
                    if (returnData.code == 0) {//创建订单成功

                        ConfirmOrderActivity.this.orderNo = returnData.data;
                        commonProgressDialog.finish("订单创建成功");
                        createOrderSuccess();
                    } else if (!checkTokenExpire(returnData.code)) {
                        //普通错误提示
                        commonProgressDialog.finish(returnData.msg);
                    }
                }

                @Override
                public void onFail(CommonRes returnData) {
                    commonProgressDialog.finish("网络错误");
                }
            });
        }
    }

    /**
     * Opens payment for the created order. The sticky TrolleyGoodsNumUpdateEvent is posted on
     * every call, including repeat submits, and stays available to subscribers that register
     * later.
     */
    private void createOrderSuccess() {
        EventBus.getDefault().postSticky(new TrolleyGoodsNumUpdateEvent());
        // Shop id, total and postage are set only here, at first construction.
        if (paymentDialogHelper == null) {
            paymentDialogHelper = new PayDialogHelper(this, "mall");
            paymentDialogHelper.setShopId(shopInfoItf.getShopId());
            paymentDialogHelper.setAllAmountFen(totalAmountFen);
            paymentDialogHelper.setPostageAmountFen(postage);
            paymentDialogHelper.setCallBack(new PayDialogHelper.PayCallBack() {
                @Override
                public void onPay(ScanPayTypeUiBean payTypeUiBean) {
                    pay(payTypeUiBean);
                }

                // Closing without paying opens the order list, posts CommonEvent type 1 with four
                // activity names and finishes. The same sequence appears in onActivityResult and
                // onWxPayEvent.
                @Override
                public void onCloseDialogWithoutPay() {
                    CustomToastUtils.showShort("支付失败，在我的订单中您可以继续支付");
                    JumpManager.jump("mine_order");
                    List<String> exceptClass = new ArrayList<>();
                    exceptClass.add(TrolleyActivity.class.getName());
                    exceptClass.add(ShopActivity.class.getName());
                    exceptClass.add(GoodsActivity.class.getName());
                    exceptClass.add(ShopGoodsQueryActivity.class.getName());
                    String[] args = new String[exceptClass.size()];
                    args = exceptClass.toArray(args);
                    CommonEvent commonEvent = new CommonEvent(1, args, null);
                    EventBus.getDefault().post(commonEvent);
                    finish();
                }
            });
        }
        paymentDialogHelper.show();
    }

    /**
     * 选择支付方式后
     *
     * @param scanPayTypeUiBean
     */
    private void pay(ScanPayTypeUiBean scanPayTypeUiBean) {
        // The chosen type is stored first because checkRedPackageAfterQPaySuccess reads it later.
        // Types other than 8, 1 and 7 do nothing.
        payTypeUiBean = scanPayTypeUiBean;
        switch (scanPayTypeUiBean.getPayType()) {
            // Type 8 is handed to JumpManager.jumpToPay with the application context, 1 and
            // orderNo. No progress dialog is shown for it.
            case 8:
                JumpManager.jumpToPay(ConfirmOrderActivity.this.getApplicationContext(), 1, orderNo);
                break;
            // Types 1 and 7 share a server prepay followed by an SMS code step.
            case 1:
            case 7:
                commonProgressDialog.show();
                commonProgressDialog.setTitle("处理中...");
                BankCardEntity bankCardEntity = scanPayTypeUiBean.getBankcard();
                PrepayOrderReq request = new PrepayOrderReq();
                request.setOrderNo(orderNo);
                request.setPayType(scanPayTypeUiBean.getPayType());
                request.setOrderNoType(1);
                // Only type 7 sends a card number, taken from the bank card in the chosen pay
                // type.
                if (scanPayTypeUiBean.getPayType() == 7) {
                    request.setCardNo(bankCardEntity.getBankCardNo());
                }

                // Retrofit runs these callbacks on the Android main thread, so they can touch
                // dialogs directly.
                SmartCommunityRestClient.getClient().getSmartCommunityService().prepayOrder(request).enqueue(new Callback<AppRes<MallPrepayOrderResponse>>() {
                    @Override
                    public void onResponse(Call<AppRes<MallPrepayOrderResponse>> call, Response<AppRes<MallPrepayOrderResponse>> response) {
                        commonProgressDialog.dismiss();
                        AppRes res = response.body();
                        // A response with no body, such as a non-2xx reply, shows a server error
                        // and leaves the payment dialog as it is.
                        if (res == null) {
                            CustomToastUtils.showShort("服务器错误，请稍后重试");
                            return;
                        }
                        // On code 0, the prepay data is shown in the SMS dialog. Its onInput later
                        // returns a PayInfoItf whose ids build the confirm request.
                        if (res.getCode() == 0) {
                            MallPrepayOrderResponse uniqueBizOrderNo = (MallPrepayOrderResponse) res.getData();
                            if (quickPayInputSmsCodeDialogHelper == null) {
                                quickPayInputSmsCodeDialogHelper = new PayInputSmsCodeDialogHelper(ConfirmOrderActivity.this);
                                quickPayInputSmsCodeDialogHelper.setCallBack(new PayInputSmsCodeDialogHelper.InputSmsCodeCallBack() {
                                    @Override
                                    public void onInput(PayInfoItf payInfoItf, String smsCode) {
                                        // The SMS dialog is closed before the confirm call starts.
                                        if (quickPayInputSmsCodeDialogHelper != null) {
                                            quickPayInputSmsCodeDialogHelper.close();
                                        }
                                        PayByBackSMSRequest request = new PayByBackSMSRequest();
                                        request.setBizUserId(payInfoItf.getUniqueBizUserId());
                                        request.setBizOrderNo(payInfoItf.getUniqueBizOrderNo());
                                        request.setVerificationCode(smsCode);
                                        confirmQpay(request);
                                    }

                                    @Override
                                    public void onCloseDialogWithoutInputSmsCode() {
                                        if (quickPayInputSmsCodeDialogHelper != null) {
                                            quickPayInputSmsCodeDialogHelper.close();
                                        }
                                    }
                                });
                            }
                            quickPayInputSmsCodeDialogHelper.show(uniqueBizOrderNo);
                        } else if (!checkTokenExpire(res.getCode())) {
                            CustomToastUtils.showShort("服务错误：" + res.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<AppRes<MallPrepayOrderResponse>> call, Throwable t) {
                        CustomToastUtils.showShort("网络错误，请稍后重试");
                        commonProgressDialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * 使用短信验证码确认支付
     *
     * @param request
     */
    private void confirmQpay(PayByBackSMSRequest request) {
        // Confirms payment with the SMS code the user entered.
        commonProgressDialog.show();
        commonProgressDialog.setTitle("处理中...");
        SmartCommunityRestClient.getClient().getSmartCommunityService().payByBackSMS(request).enqueue(new Callback<AppRes<String>>() {
            @Override
            public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                // A non-successful HTTP status skips the body and shows a server error.
                if (response.isSuccessful()) {
                    AppRes res = response.body();
                    if (res.getCode() == 0) {
                        // 接口调用成功
                        if (quickPayInputSmsCodeDialogHelper != null) {
                            // On success the progress dialog is left showing through the 2000 ms
                            // delay. Every branch of checkRedPackageAfterQPaySuccess dismisses it.
                            quickPayInputSmsCodeDialogHelper.close();
                        }
                        // 延迟2秒后检查是否有红包可领取
                        ThreadUtils.runOnUiThreadDelayed(() -> checkRedPackageAfterQPaySuccess(), 2000L);
                    } else {
                        // A business error dismisses progress and, unless checkTokenExpire handles
                        // the code, shows the message and closes the SMS dialog.
                        commonProgressDialog.dismiss();
                        if (!checkTokenExpire(res.getCode())) {
                            CustomToastUtils.showShort("业务异常：" + res.getMsg());
                            if (quickPayInputSmsCodeDialogHelper != null) {
                                quickPayInputSmsCodeDialogHelper.close();
                            }
                        }
                    }
                } else {
                    commonProgressDialog.dismiss();
                    CustomToastUtils.showShort("服务器错误，请稍后重试");
                }
            }

            @Override
            public void onFailure(Call<AppRes<String>> call, Throwable t) {
                CustomToastUtils.showShort("网络错误，请稍后重试");
                commonProgressDialog.dismiss();
            }
        });
    }

    /**
     * 快捷支付成功，检查支付成功时是否有红包可领取
     */
    private void checkRedPackageAfterQPaySuccess() {
        //此处仅针对快捷支付有红包
        if (payTypeUiBean.getPayType() != 7) {
            // Only pay type 7 queries for a red package. Other types go straight to the success
            // result and finish.
            CustomToastUtils.showLong("支付成功，请稍后刷新列表查看结果");
            commonProgressDialog.dismiss();
            //关闭当前页
            payResult(true);
            finish();
            return;
        }
        // The query is keyed by orderNo. confirmQpay has already succeeded, so every outcome below
        // counts as paid.
        QueryReceiveRedPackageRequest request = new QueryReceiveRedPackageRequest();
        request.setOrderNo(orderNo);
        SmartCommunityRestClient.getClient().getSmartCommunityService().queryReceiveRedPackage(request).enqueue(new Callback<AppRes<ReceiveRedPackageEntity>>() {
            @Override
            public void onResponse(Call<AppRes<ReceiveRedPackageEntity>> call, Response<AppRes<ReceiveRedPackageEntity>> response) {
                if (response.isSuccessful()) {
                    AppRes<ReceiveRedPackageEntity> res = response.body();
                    if (res.getCode() == 0) {
                        // Only a positive redPackageAmount opens the red package dialog. No data
                        // or a zero amount is treated as plain success.
                        if (res.getData() != null && res.getData().getRedPackageAmount() > 0) {
                            commonProgressDialog.dismiss();
                            if (qPayRedPackageDialogHelper != null) {
                                qPayRedPackageDialogHelper = new QPayRedPackageDialogHelper(ConfirmOrderActivity.this);
                            } else {
                                qPayRedPackageDialogHelper = new QPayRedPackageDialogHelper(ConfirmOrderActivity.this);
                            }
                            qPayRedPackageDialogHelper.setCallBack(new QPayRedPackageDialogHelper.CallBack() {
                                // Closing the red package dialog, in any exit way, opens the
                                // success result and finishes.
                                @Override
                                public void onClose(int exitWay) {
                                    if (qPayRedPackageDialogHelper != null) {
                                        qPayRedPackageDialogHelper.close();
                                    }
                                    payResult(true);
                                    finish();
                                }

                                // Claiming keeps the dialog open. receiveRedPackage only marks it
                                // as received.
                                @Override
                                public void onOpt(ReceiveRedPackageEntity redPackageEntity) {
                                    receiveRedPackage(redPackageEntity);
                                }
                            });
                            qPayRedPackageDialogHelper.show(res.getData());
                        } else {
                            CustomToastUtils.showLong("支付成功，请稍后刷新列表查看结果");
                            commonProgressDialog.dismiss();
                            payResult(true);
                            finish();
                        }
                    } else {
                        // A non-zero query code still reports payment success.
                        CustomToastUtils.showLong("支付成功，请稍后刷新列表查看结果");
                        commonProgressDialog.dismiss();
                        payResult(true);
                        finish();
                    }
                } else {
                    // An HTTP error on the query still reports payment success.
                    CustomToastUtils.showLong("支付成功，请稍后刷新列表查看结果");
                    commonProgressDialog.dismiss();
                    payResult(true);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<AppRes<ReceiveRedPackageEntity>> call, Throwable t) {
                // On a transport failure the page shows the success toast and finishes; this path
                // does not call payResult.
                CustomToastUtils.showLong("支付成功，请稍后刷新列表查看结果");
                commonProgressDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 领取红包
     *
     * @param entity
     */
    private void receiveRedPackage(ReceiveRedPackageEntity entity) {
        // Claims the red package by its detail id. On code 0 the dialog is told through
        // receivedSuccess, and the page finishes later through the dialog's onClose.
        commonProgressDialog.show();
        ReceiveRedPackageRequest request = new ReceiveRedPackageRequest();
        request.setRedPackageDetailsId(entity.getId());
        SmartCommunityRestClient.getClient().getSmartCommunityService().receiveRedPackage(request).enqueue(new Callback<AppRes>() {
            @Override
            public void onResponse(Call<AppRes> call, Response<AppRes> response) {
                commonProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    AppRes res = response.body();
                    if (res.getCode() == 0) {
                        if (qPayRedPackageDialogHelper != null) {
                            qPayRedPackageDialogHelper.receivedSuccess();
                        }
                    } else {
                        // Business errors show the message unless checkTokenExpire handles the
                        // code. The dialog stays open so the claim can be retried.
                        if (!checkTokenExpire(res.getCode())) {
                            CustomToastUtils.showShort("业务异常：" + res.getMsg() + "，请联系客服");
                        }
                    }
                } else {
                    CustomToastUtils.showShort("服务错误，请重试");
                }
            }

            @Override
            public void onFailure(Call<AppRes> call, Throwable t) {
                CustomToastUtils.showShort("网络错误，请重试");
                commonProgressDialog.dismiss();
            }
        });
    }

    /**
     * Gate that runs before any data loads. The progress dialog stays up until HeliUtils.canPay
     * calls back.
     */
    private void initCheck() {
        commonProgressDialog.show();
        commonProgressDialog.setTitle("请求中...");
        HeliUtils.canPay(new HeliUtils.CheckPayMemberItf() {
            @Override
            public void check(int payStatus, String result, boolean isSignAgreement, AipMemberEntity aipMemberEntity) {
                commonProgressDialog.dismiss();
                // Only status 1 with a signed agreement calls initData. The other known statuses
                // show the result text and leave the page without a trolley or an address, and
                // unknown statuses just dismiss progress.
                switch (payStatus) {
                    case 1:
                        if (isSignAgreement) {
                            initData();
                        } else {
                            // Without a signed agreement the page opens an agreement page through
                            // H5BrowerActivity and finishes, so the user must start over
                            // afterwards.
                            CustomToastUtils.showLong("您需要签约支付协议");
                            H5BrowerActivity.open(ConfirmOrderActivity.this, "https://pay-web.example/", "开通支付");
                            finish();
                        }
                        break;
                    case -1:
                        CustomToastUtils.showShort(result);
                        break;
                    case -2:
                        CustomToastUtils.showShort(result);
                        break;
                    case -3:
                        CustomToastUtils.showShort(result);
                        break;
                }
            }
        });
    }

    /**
     * Starts PayResultActivity with orderType 1 and the success flag under "data".
     */
    private void payResult(boolean success) {
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("orderType", 1);
        intent.putExtra("data", success);
        ActivityUtils.startActivity(intent);
    }

    /**
     * Runs on the main thread when a WXPayResultEvent is delivered. Only orderType 1 is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayEvent(WXPayResultEvent wxPayResultEvent) {
        LogUtils.d("微信支付结果：" + wxPayResultEvent.getOrderNo() + " " + wxPayResultEvent.getOrderType() + " " + wxPayResultEvent.getPayStatus());
        if (wxPayResultEvent.getOrderType() == 1) {
            switch (wxPayResultEvent.getPayStatus()) {
                // Status -1 and status 1 both just finish the page.
                case -1:
                    //关闭页面
                    finish();
                    break;
                case 1:
                    finish();
                    break;
                // Status -2 follows the same unpaid path as closing the payment dialog.
                case -2:
                    //跳订单
                    JumpManager.jump("mine_order");
                    CustomToastUtils.showShort("支付失败，在我的订单中您可以继续支付");
                    List<String> exceptClass = new ArrayList<>();
                    exceptClass.add(TrolleyActivity.class.getName());
                    exceptClass.add(ShopActivity.class.getName());
                    exceptClass.add(GoodsActivity.class.getName());
                    exceptClass.add(ShopGoodsQueryActivity.class.getName());
                    String[] args = new String[exceptClass.size()];
                    args = exceptClass.toArray(args);
                    CommonEvent commonEvent = new CommonEvent(1, args, null);
                    EventBus.getDefault().post(commonEvent);
                    finish();
                    break;
            }
        }


    }
}
