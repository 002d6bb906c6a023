/*
 * Shows the user's orders in five swipeable pages, one per order status, with a tab strip above
 * them. onCreate attaches a fragment adapter to the pager first, then builds the tab strip and
 * binds it to the same pager, so tab taps and swipes stay in step. Each page is a MyOrderFragment
 * whose only argument is the status code for its position, taken from two parallel arrays of codes
 * and tab names.
 */
package com.smart.community.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.ui.component.TabPagerTitleView;
import com.smart.community.ui.fragment.MyOrderFragment;

import java.util.HashMap;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的订单
 */
@ContentView(R.layout.activity_my_order)
public class MyOrderActivity extends XUtilsBaseActivity {


    @ViewInject(R.id.mi)
    private MagicIndicator mi;
    @ViewInject(R.id.vp)
    private ViewPager vp;

    /**
     * Codes and names are parallel: position i shows name i and loads status i. For example,
     * position 2 shows 待发货 and its fragment gets orderStatus 2. The tab count comes from the name
     * array and the page count from this one, so the two arrays must keep the same length.
     */
    private static final int[] ORDERSTATUS_ARRAY = {0, 1, 2, 3, 4};
    private static final String[] ORDERSTATUS_NAME_ARRAY = {"全部", "待支付", "待发货", "待收货", "已完成",};
    private OrderFragmentPagerAdapter orderFragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的订单");
        initView();
        initTab();
        initData();
    }

    private void initView() {
        orderFragmentPagerAdapter = new OrderFragmentPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(orderFragmentPagerAdapter);
        // With five pages and a limit of ten on each side, every order page stays alive once it is
        // created, so switching tabs does not rebuild a list.
        vp.setOffscreenPageLimit(10);
    }

    private void initTab() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return ORDERSTATUS_NAME_ARRAY.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                TabPagerTitleView simplePagerTitleView = new TabPagerTitleView(context);
                simplePagerTitleView.setText(ORDERSTATUS_NAME_ARRAY[index]);
                simplePagerTitleView.setNormalColor(Color.parseColor("#FF444444"));
                simplePagerTitleView.setSelectedColor(Color.BLACK);
                simplePagerTitleView.setTextSize(22);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab only moves the pager; the binding made at the end of
                        // initTab then moves the indicator to match.
                        vp.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 39dp by 3dp size set below rather
                // than at the title width, lifted 2dp by the Y offset.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(UIUtil.dip2px(context, 2d));
                indicator.setColors(Color.parseColor("#000000"));
                indicator.setLineWidth(ConvertUtils.dp2px(39));
                indicator.setLineHeight(ConvertUtils.dp2px(3));
                return indicator;
            }
        });

        mi.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and page-selected events to the indicator, so
        // swiping also updates the selected tab.
        ViewPagerHelper.bind(mi, vp);
    }


    private void initData() {

    }

    /**
     * Creates one fragment per order status and caches it by position, so repeated getItem calls
     * for a position return the same instance.
     */
    private class OrderFragmentPagerAdapter extends FragmentPagerAdapter {

        private Map<Integer, MyOrderFragment> fragmentMap = new HashMap<>();

        public OrderFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            if (fragmentMap.get(position) != null) {
                return fragmentMap.get(position);
            }

            // Only uncached positions reach this bound; any position at or past the status array
            // gets null rather than a fragment.
            if (position >= ORDERSTATUS_ARRAY.length) {
                return null;
            }

            MyOrderFragment orderFragment = new MyOrderFragment();

            Bundle bundle = new Bundle();
            // The fragment gets its filter from the orderStatus argument, and setArguments lets
            // that value survive the fragment being recreated by the system.
            bundle.putInt("orderStatus", ORDERSTATUS_ARRAY[position]);
            orderFragment.setArguments(bundle);

            fragmentMap.put(position, orderFragment);

            return orderFragment;
        }

        @Override
        public int getCount() {
            return ORDERSTATUS_ARRAY.length;
        }
    }

}
