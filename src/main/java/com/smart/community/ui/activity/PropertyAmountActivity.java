/*
 * Shows the property-fund balance above two tabbed record lists: acquired records and used
 * records. onCreate builds the pager and tab indicator, fills the balance from the cached
 * UserData, and asks CommonTask to refresh user info. It also registers a local broadcast receiver
 * so the balance is redrawn whenever a "com.action.update.userinfo" broadcast arrives, and
 * onDestroy unregisters it. The stored amount is shown divided by 100. A click handler dials a
 * number, and a response callback reports withdrawal outcomes through the inherited progress
 * dialog.
 */
package com.smart.community.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.data.UserData;
import com.smart.community.manager.JumpManager;
import com.smart.community.net.CommonTask;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.UserRepository;
import com.smart.community.net.entity.UserInfo;
import com.smart.community.net.res.CommonRes;
import com.smart.community.ui.component.TabPagerTitleView;
import com.smart.community.ui.fragment.PropertyAmountLogFragment;
import com.smart.community.ui.fragment.PropertyAmountUseLogFragment;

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

@ContentView(R.layout.activity_property_amount)
public class PropertyAmountActivity extends XUtilsBaseActivity {
    private static final String TAG = "PropertyAmountActivity";

    /**
     * Tab titles, filled from CHANNELS in intiView. Index i here must pair with index i in
     * mFragments, because the navigator and the pager are indexed separately.
     */
    private List<String> mDataList = new ArrayList<>();
    private static final String[] CHANNELS = new String[]{"获取记录", "使用记录"};

    /**
     * Pages in tab order: index 0 is the acquired-records list and index 1 is the used-records
     * list.
     */
    private List<XUtilsBaseFragment> mFragments = new ArrayList<>();

    private int mNextRequestPage = 1;

    @ViewInject(R.id.account_num)
    private TextView account;

    @ViewInject(R.id.vp)
    private ViewPager vp;

    @ViewInject(R.id.mi)
    private MagicIndicator mi;

    private PropertyAmountFragmentPagerAdapter propertyAmountFragmentPagerAdapter;

    private UserRepository userRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("物业金");

        userRepository = new UserRepository();

        intiView();
        intiData();

        registerBroadcast();
    }

    private void intiView() {
        mFragments.clear();
        mDataList.addAll(Arrays.asList(CHANNELS));
        PropertyAmountLogFragment propertyAmountLogFragment = new PropertyAmountLogFragment();
        mFragments.add(propertyAmountLogFragment);
        PropertyAmountUseLogFragment propertyAmountUseLogFragment = new PropertyAmountUseLogFragment();
        mFragments.add(propertyAmountUseLogFragment);

        // The adapter copies this list into its own, so later changes to mFragments do not reach
        // the pager.
        propertyAmountFragmentPagerAdapter = new PropertyAmountFragmentPagerAdapter(getSupportFragmentManager(), mFragments);

        vp.setAdapter(propertyAmountFragmentPagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either one.
        vp.setOffscreenPageLimit(2);//保留更多页面

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                TabPagerTitleView tabPagerTitleView = new TabPagerTitleView(context);
                tabPagerTitleView.setText(mDataList.get(index));
                tabPagerTitleView.setNormalColor(Color.parseColor("#FF444444"));
                tabPagerTitleView.setSelectedColor(Color.BLACK);
                tabPagerTitleView.setTextSize(22);
                tabPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vp.setCurrentItem(index);
                    }
                });
                return tabPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // MODE_EXACTLY draws the line at the fixed 39dp width rather than the title width.
                // The line is 3dp thick and offset 2dp.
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
        // Forwards the pager's scroll and selection changes to the indicator. Tab taps go the
        // other way, through each title's click listener.
        ViewPagerHelper.bind(mi, vp);
    }

    private void intiData() {
        // The refresh is not awaited. The balance drawn below comes from whatever UserData holds
        // now, and a later update broadcast redraws it through broadcastReceiver.
        CommonTask.requestUserInfo();
        UserInfo userInfo = UserData.getInstance().getUserInfo();
        if (userInfo != null) {
            // intValue truncates to an int before the float division. For example, 12345 is shown
            // as "123.45" and 500 as "5.0", while the no-user branch shows "0.00".
            float propertyAmount = userInfo.propertyAmount.intValue() / 100f;
            account.setText(String.valueOf(propertyAmount));
        } else {
            account.setText("0.00");
        }
    }

    /**
     * On code 0 it refreshes user info and closes the progress dialog with a success message after
     * 1500 ms. Codes accepted by checkTokenExpire get no further handling here. Any other code
     * shows the server's msg, and a failed call shows a network error.
     */
    private ResponseCallback<CommonRes> responseCallback = new ResponseCallback<CommonRes>() {

        @Override
        public void onSuccess(CommonRes res) {
            if (res.code == 0) {
                CommonTask.requestUserInfo();
                commonProgressDialog.finish("提现成功",1500L);
            } else if (checkTokenExpire(res.code)) {

            } else {
                commonProgressDialog.finish(res.msg);
            }
        }

        @Override
        public void onFail(CommonRes res) {
            commonProgressDialog.finish("网络异常，请稍后重试");
        }
    };

    @Event(value = R.id.call_ll)
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.call_ll:
                JumpManager.jumpToCall(this, "000000000000");
                break;
        }
    }

    /**
     * Serves the prebuilt fragment instances by position. A null list gives zero pages.
     */
    private class PropertyAmountFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<XUtilsBaseFragment> fragmentList = new ArrayList<>();

        public PropertyAmountFragmentPagerAdapter(FragmentManager fm, List<XUtilsBaseFragment> fragmentList) {
            super(fm);
            this.fragmentList.clear();
            if (fragmentList != null) {
                this.fragmentList.addAll(fragmentList);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return this.fragmentList.size();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both null checks come before the switch, because switching on a null String throws
            // NullPointerException.
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case "com.action.update.userinfo":
                        UserInfo userInfo = UserData.getInstance().getUserInfo();
                        // Unlike intiData, a null user here leaves the current balance text
                        // unchanged.
                        if (userInfo != null) {
                            float propertyAmount = userInfo.propertyAmount.intValue() / 100f;
                            account.setText(String.valueOf(propertyAmount));
                        }
                        break;
                }
            }
        }
    };

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.update.userinfo");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // through the same manager reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unregister call is wrapped so a failure cannot escape onDestroy. Appending "" turns
        // a null exception message into the string "null" before logging.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
        }
    }
}
