/*
 * Builds the life tab screen: a two-page ViewPager holding a shop page and a house page under a
 * MagicIndicator tab strip, a search box, and a pop-up menu that opens publishing screens.
 * onCreateView inflates and wires the views, then creates a location client whose callback pushes
 * an update to every child page. updateUI waits until the view exists, asks for location
 * permission if needed and then starts that client, which onDestroyView stops. A search hands the
 * typed keyword to the page currently shown. The inner adapter keeps its fragment list pointed at
 * the instances the fragment manager actually attaches, so these pushes reach live pages.
 */
package com.smart.community.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.ui.activity.AddHouseResourseActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.NeighboarTopicPublishActivity;
import com.smart.community.ui.activity.ShopLocatedActivity;
import com.smart.community.ui.component.TabPagerTitleView;
import com.smart.community.utils.LocationUtils;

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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_life)
public class LifeFragment extends XUtilsBaseFragment {
    /**
     * Used both as the log tag and as the "from" extra sent to the publishing screen, so changing
     * it changes what that screen receives.
     */
    public static final String TAG = "LifeFragment";
    /**
     * Tab titles in page order: index 0 labels the shop page and index 1 the house page built in
     * initView. The array length also sets the ViewPager's offscreen limit.
     */
    private static final String[] CHANNELS = new String[]{"周边商圈", "房屋租售"};
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private View rootView;
    @ViewInject(R.id.mi)
    private MagicIndicator mi;
    @ViewInject(R.id.vp)
    private ViewPager vp;
    @ViewInject(R.id.menu)
    private View menu;
    @ViewInject(R.id.search_content)
    private EditText search_content;
    /**
     * Last searched keyword: set when the search key is pressed and reset to null once the box is
     * emptied; the reset is not pushed to any page.
     */
    private String keyword = null;
    private LocationUtils locationUtils;
    /**
     * Filled in onCreateView; while it is null, setUserVisibleHint leaves the shopping car icon
     * alone.
     */
    private MainActivity mainActivity = null;
    private LifeFragmentPagerAdapter lifeFragmentPagerAdapter = null;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only emptying the box clears the keyword; partial edits leave the last searched
            // value in place until the next search action.
            if (TextUtils.isEmpty(s.toString())) {
                keyword = null;
            }
        }
    };
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The search action is consumed by returning true; other editor actions return false
            // so their default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(search_content);
                String searchContentStr = search_content.getText().toString();
                Log.i(TAG, "search keyword: " + searchContentStr);
                keyword = searchContentStr;
                //刷新fragment
                if (lifeFragmentPagerAdapter != null) {
                    // Only the page at the pager's current index receives the keyword (code 1),
                    // and the other page keeps whatever it had. getItem returns the list entry,
                    // which instantiateItem keeps in step with the attached fragment.
                    XUtilsBaseFragment xUtilsBaseFragment = (XUtilsBaseFragment) lifeFragmentPagerAdapter.getItem(vp.getCurrentItem());
                    xUtilsBaseFragment.setFragmentData(1, keyword);
                }
                return true;
            }
            return false;
        }
    };
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Every page gets code 3 on each location fix, not just the visible one. With the
            // offscreen limit equal to the page count, both pages stay alive to receive it.
            if (lifeFragmentPagerAdapter != null) {
                //更新fragment的位置
                for (int i = 0; i < lifeFragmentPagerAdapter.getCount(); i++) {
                    XUtilsBaseFragment xUtilsBaseFragment = (XUtilsBaseFragment) lifeFragmentPagerAdapter.getItem(i);
                    xUtilsBaseFragment.setFragmentData(3);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs after this call because it works on the annotated views (vp, mi,
        // search_content), which must already be filled when it starts.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initView(rootView);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mainActivity = (MainActivity) activity;
            // The client is only created here with the page-refreshing listener; it is started
            // later through updateData once permission is confirmed.
            locationUtils = LocationUtils.create(mainActivity, locationListener);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view creation makes its own client, so this view's one stops with it.
        if (locationUtils != null) {
            locationUtils.stop();
        }
    }

    private void starLocation() {
        if (locationUtils != null) {
            locationUtils.start();
        }
    }

    @Override
    public void updateUI() {
        // updateUI can arrive before onCreateView has run. In that case it retries itself every
        // 300 ms on the activity's handler until rootView exists, and stops silently if the
        // fragment has no activity.
        if (rootView == null) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                }, 300);
            }
        } else {
            updateData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is hidden on every resume, so coming back from a launched screen does not
        // leave it open over the pages.
        KeyboardUtils.hideSoftInput(search_content);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Shows the shopping car icon only while this tab is visible to the user; calls made
        // before mainActivity is set are ignored.
        if (mainActivity != null && mainActivity.shoppingCarIcon != null) {
            if (isVisibleToUser) {
                mainActivity.shoppingCarIcon.show();
            } else {
                mainActivity.shoppingCarIcon.hide();
            }
        }
    }

    private void updateData() {
        String[] permissionStr = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // If either location permission is missing, both are requested and the client starts only
        // on grant. On denial nothing starts and no retry is made here.
        if (!PermissionUtils.isGranted(permissionStr)) {
            PermissionUtils.permission(permissionStr).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    starLocation();
                }

                @Override
                public void onDenied() {

                }
            }).request();
        } else {
            starLocation();
        }
    }

    private void initView(View view) {
        setTitle(view, "生活");
        // The toggle reads the menu field at click time, so it uses the view assigned just below
        // rather than any earlier value.
        setAddListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu.getVisibility() == View.VISIBLE) {
                    menu.setVisibility(View.GONE);
                } else {
                    menu.setVisibility(View.VISIBLE);
                }
            }
        });
        menu = view.findViewById(R.id.menu);
        search_content.clearFocus();
        //隐藏菜单
        menu.setVisibility(View.GONE);
        //设置搜索按钮
        search_content.setOnEditorActionListener(onEditorActionListener);
        //添加文字变化监听事件
        search_content.addTextChangedListener(textWatcher);
        List<XUtilsBaseFragment> xUtilsBaseFragmentList = new ArrayList<>();
        xUtilsBaseFragmentList.add(new LifeShopFragment());
        LifeHouseFragment lifeHouseFragment = new LifeHouseFragment();
        xUtilsBaseFragmentList.add(lifeHouseFragment);
        for (XUtilsBaseFragment xUtilsBaseFragment : xUtilsBaseFragmentList) {
            // Code 0 hands each page the search EditText; instantiateItem repeats this for any
            // fragment the manager restores in place of these instances.
            xUtilsBaseFragment.setFragmentData(0, search_content);
        }
        // The child fragment manager ties the two pages to this fragment's lifecycle rather than
        // the activity's.
        lifeFragmentPagerAdapter = new LifeFragmentPagerAdapter(getChildFragmentManager(), xUtilsBaseFragmentList);
        vp.setAdapter(lifeFragmentPagerAdapter);
        //viewpager 预先加载 2 个 fragment 页面
        vp.setOffscreenPageLimit(CHANNELS.length);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // mDataList is a fixed-size list view of CHANNELS, so with the shown code this
                // yields the two titles.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                TabPagerTitleView commonPagerTitleView = new TabPagerTitleView(context);
                commonPagerTitleView.setText(mDataList.get(index));
                commonPagerTitleView.setNormalColor(Color.parseColor("#FF444444"));
                commonPagerTitleView.setSelectedColor(Color.BLACK);
                commonPagerTitleView.setTextSize(22f);
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index is captured per title, so each title's click switches the pager to
                        // its own page.
                        vp.setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 39 dp width set below instead of the
                // title's width, 3 dp thick and offset by 2 dp.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(UIUtil.dip2px(context, 2));
                indicator.setColors(Color.parseColor("#000000"));
                indicator.setLineWidth(ConvertUtils.dp2px(39));
                indicator.setLineHeight(ConvertUtils.dp2px(3));
                return indicator;
            }
        });
        mi.setNavigator(commonNavigator);
        // bind makes page swipes move the indicator and selected title, while the title click
        // listeners above drive the pager in the other direction.
        ViewPagerHelper.bind(mi, vp);
    }

    @Event(value = {R.id.add_party, R.id.add_topic, R.id.add_shop, R.id.publish_house})
    private void onClickEvent(View v) {
        // xUtils routes clicks on the four listed ids here. Every branch hides the menu before
        // launching, so it is closed on return. Party and topic open the same publishing screen
        // and differ only in boardSign, 2 versus 1.
        switch (v.getId()) {
            case R.id.add_party:
                menu.setVisibility(View.GONE);
                Intent intentAddPartyBoard = new Intent(getActivity(), NeighboarTopicPublishActivity.class);
                intentAddPartyBoard.putExtra("boardSign", 2);
                intentAddPartyBoard.putExtra("from", LifeFragment.TAG);
                startActivity(intentAddPartyBoard);
                break;
            case R.id.add_topic:
                menu.setVisibility(View.GONE);
                Intent intentAddTopicBoard = new Intent(getActivity(), NeighboarTopicPublishActivity.class);
                intentAddTopicBoard.putExtra("boardSign", 1);
                intentAddTopicBoard.putExtra("from", LifeFragment.TAG);
                startActivity(intentAddTopicBoard);
                break;
            case R.id.add_shop:
                menu.setVisibility(View.GONE);
                Intent intentAddShop = new Intent(getActivity(), ShopLocatedActivity.class);
                startActivity(intentAddShop);
                break;
            case R.id.publish_house:
                menu.setVisibility(View.GONE);
                Intent intentAddHouse = new Intent(getActivity(), AddHouseResourseActivity.class);
                startActivity(intentAddHouse);
                break;
        }
    }

    private class LifeFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<XUtilsBaseFragment> fragmentList = new ArrayList<>();

        public LifeFragmentPagerAdapter(FragmentManager fragmentManager, List<XUtilsBaseFragment> fragmentList) {
            super(fragmentManager);
            // The adapter keeps its own copy of the given list; a null list leaves it with zero
            // pages.
            this.fragmentList.clear();
            if (fragmentList != null) {
                this.fragmentList.addAll(fragmentList);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the tracked instance without creating a new one, which is what lets the
            // search and location code address the live pages through it.
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem may reuse a fragment the manager already holds for this
            // position, for example after state restore, instead of calling getItem. When the
            // returned instance differs from the list entry, it gets the search field (code 0) and
            // replaces the stale entry.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment != fragmentList.get(position) && fragment instanceof XUtilsBaseFragment) {
                XUtilsBaseFragment attached = (XUtilsBaseFragment) fragment;
                attached.setFragmentData(0, search_content);
                fragmentList.set(position, attached);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count follows the list, whose size never changes after construction because
            // instantiateItem only replaces entries in place.
            return fragmentList.size();
        }

    }
}
