/*
 * Shows the user's own posts as three swipeable pages (rental and sale listings, neighbourhood
 * topics and gatherings) with a MagicIndicator tab strip above them. initView builds the title
 * list and the fragment list in matching order and hands the fragments to the pager adapter. It
 * also wires a CommonNavigator whose titles and underline are bound to the pager by
 * ViewPagerHelper. initData then opens the first page.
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
import com.blankj.utilcode.util.StringUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.data.UserData;
import com.smart.community.ui.component.TabPagerTitleView;
import com.smart.community.ui.fragment.MyPublishActivityDinnerFragment;
import com.smart.community.ui.fragment.MyPublishHouseFragment;
import com.smart.community.ui.fragment.MyPublishNeighboarFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

@ContentView(R.layout.activity_mine_publish)
public class MinePublishActivity extends XUtilsBaseActivity {
    private static final String[] CHANNELS_HUAWEI = new String[]{"租售房源"};
    private static final String[] CHANNELS_OTHERS = new String[]{"租售房源", "邻里话题", "活动聚会"};
    private List<String> mDataList = new ArrayList<>();
    @ViewInject(R.id.mi)
    private MagicIndicator mi;
    private List<XUtilsBaseFragment> mFragments = new ArrayList<XUtilsBaseFragment>();
    @ViewInject(R.id.vp)
    private ViewPager vp;
    private MinePublishFragmentPagerAdapter minePublishFragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的发布");
        initView();
        initData();
    }

    private void initView() {
        // mDataList and mFragments must stay in the same order, because the title at index i
        // labels the fragment at pager position i.
        mFragments.clear();
        mDataList.addAll(Arrays.asList(CHANNELS_OTHERS));
        mFragments.add(new MyPublishHouseFragment());
        mFragments.add(new MyPublishNeighboarFragment());
        mFragments.add(new MyPublishActivityDinnerFragment());

        minePublishFragmentPagerAdapter = new MinePublishFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        vp.setAdapter(minePublishFragmentPagerAdapter);
        // When the logged-in phone number equals this literal, only one page is kept alive on each
        // side of the current one. For any other user, or when nobody is logged in, the limit is
        // the channel count of 3, so all pages stay loaded.
        if (UserData.getInstance().getLoginInfo() != null && !StringUtils.isTrimEmpty(UserData.getInstance().getLoginInfo().phone) && "13900000000".equals(UserData.getInstance().getLoginInfo().phone)) {
            vp.setOffscreenPageLimit(1);
        } else {
            vp.setOffscreenPageLimit(CHANNELS_OTHERS.length);
        }
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 when mDataList is null, so the navigator shows no tabs.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title is dark grey when idle and black when selected, with text size 22.
                // Tapping a title moves the pager to that index.
                TabPagerTitleView tabPagerTitleView = new TabPagerTitleView(context);
                tabPagerTitleView.setText(mDataList.get(index));
                tabPagerTitleView.setNormalColor(Color.parseColor("#FF444444"));
                tabPagerTitleView.setSelectedColor(Color.parseColor("#FF000000"));
                tabPagerTitleView.setTextSize(22f);
                tabPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vp.setCurrentItem(index);
                    }
                });
                return tabPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // MODE_EXACTLY draws the underline at the fixed width of 39 dp rather than at the
                // title's width. The line is 3 dp tall and offset 2 dp.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(UIUtil.dip2px(context, 2));
                indicator.setColors(Color.parseColor("#000000"));
                indicator.setLineWidth(ConvertUtils.dp2px(39));
                indicator.setLineHeight(ConvertUtils.dp2px(3));
                return indicator;
            }
        });
        mi.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection to the indicator, so the underline
        // follows swipes.
        ViewPagerHelper.bind(mi, vp);
    }

    private void initData() {
        vp.setCurrentItem(0);
    }

    private class MinePublishFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * The adapter keeps its own copy of the fragment list. A null argument leaves it empty,
         * which gives a pager with no pages.
         */
        private List<XUtilsBaseFragment> fragmentList = new ArrayList<>();

        public MinePublishFragmentPagerAdapter(FragmentManager fm, List<XUtilsBaseFragment> fragments) {
            super(fm);
            fragmentList.clear();
            if (fragments != null) {
                fragmentList.addAll(fragments);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance at that position; no new fragment is created here.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
