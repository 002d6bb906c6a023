/*
 * Shows a four-page message list in which a row of four TabCateItem views and a ViewPager stay in
 * step. A tab click or a swipe both go through setCurrentTab, which marks one tab selected and
 * moves the pager. Each page is a MessageFragment that the inner adapter creates lazily, with a
 * type string from MESSAGETYPE_ARRAY. A MessageNewRefreshEvent turns the "new" marker on or off
 * for the tab whose type string matches. On every resume the notification permission is checked,
 * and the back view is hidden while notifications are off.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.ui.event.MessageNewRefreshEvent;
import com.smart.community.ui.fragment.MessageFragment;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.widget.TabCateItem;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message)
public class MessageActivity extends XUtilsBaseActivity implements View.OnClickListener {
    /**
     * Page type by pager position: 0 gets "ALL", 1 gets "0", 2 gets "1" and 3 gets "2". setTabNew
     * maps the same strings back to tabs, and the array length also fixes the page count.
     */
    private static final String[] MESSAGETYPE_ARRAY = new String[]{"ALL", "0", "1", "2"};

    private TabCateItem tabAll;
    private TabCateItem tabCommunityNotice;
    private TabCateItem tabAuthMessage;
    private TabCateItem tabSystemNotice;

    private MessageFragmentPagerAdapter messageFragmentPagerAdapter;
    @ViewInject(R.id.vp)
    private ViewPager vp;
    private View back;
    /**
     * Starts at -1 so that the equality guard in setCurrentTab does not skip the first call,
     * setCurrentTab(0), from onCreate.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("消息");
        intiView();
        setCurrentTab(0);
    }

    /**
     * While notifications are disabled, the view returned by setBackListener is made invisible and
     * a toast asks the user to turn notifications on from the top right. Once they are enabled,
     * the view is shown again.
     */
    private void checkNotifyPermission() {
        boolean isNotificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!isNotificationEnabled) {
            back.setVisibility(View.INVISIBLE);
            CustomToastUtils.showShort("请点击右上角开启通知权限");
        } else {
            back.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentTab == 0) {

        }
        // Runs on each resume, so coming back from system settings after enabling notifications
        // restores the back view at once.
        checkNotifyPermission();
    }

    private void setCurrentTab(int tab) {
        // Stops a loop between tab and pager. A tab click sets currentTab, then vp.setCurrentItem
        // fires onPageSelected, and its call back into this method returns here because the index
        // already matches.
        if (tab == currentTab) {
            return;
        }
        currentTab = tab;
        if (tab == 0) {
            tabAll.setSelected(true);
            tabCommunityNotice.setSelected(false);
            tabAuthMessage.setSelected(false);
            tabSystemNotice.setSelected(false);
        } else if (tab == 1) {
            tabAll.setSelected(false);
            tabCommunityNotice.setSelected(true);
            tabAuthMessage.setSelected(false);
            tabSystemNotice.setSelected(false);
        } else if (tab == 2) {
            tabAll.setSelected(false);
            tabCommunityNotice.setSelected(false);
            tabAuthMessage.setSelected(true);
            tabSystemNotice.setSelected(false);
        } else if (tab == 3) {
            tabAll.setSelected(false);
            tabCommunityNotice.setSelected(false);
            tabAuthMessage.setSelected(false);
            tabSystemNotice.setSelected(true);
        }
        // An index outside 0 to 3 leaves the tab selection unchanged but is still passed to the
        // pager.
        vp.setCurrentItem(tab);
    }

    private void intiView() {
        back = setBackListener();
        // The right-hand header action, labelled as reminder settings, opens the system settings
        // through jumpToSystemSetting.
        setHeaderRightListener("提醒设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToSystemSetting();
            }
        });
        tabAll = findViewById(R.id.all);
        tabCommunityNotice = findViewById(R.id.community_notice);
        tabAuthMessage = findViewById(R.id.auth_message);
        tabSystemNotice = findViewById(R.id.system_notice);
        tabAll.setOnClickListener(this);
        tabCommunityNotice.setOnClickListener(this);
        tabAuthMessage.setOnClickListener(this);
        tabSystemNotice.setOnClickListener(this);

        messageFragmentPagerAdapter = new MessageFragmentPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(messageFragmentPagerAdapter);
        // A limit of 10 is above the four pages, so every created page stays attached while
        // swiping instead of being destroyed and rebuilt.
        vp.setOffscreenPageLimit(10);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A type other than the four listed strings matches no case and changes no tab.
     */
    private void setTabNew(String type, boolean newFlag) {
        switch (type) {
            case "ALL":
                tabAll.setNew(newFlag);
                break;
            case "0":
                tabCommunityNotice.setNew(newFlag);
                break;
            case "1":
                tabAuthMessage.setNew(newFlag);
                break;
            case "2":
                tabSystemNotice.setNew(newFlag);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all:
                setCurrentTab(0);
                break;
            case R.id.community_notice:
                setCurrentTab(1);
                break;
            case R.id.auth_message:
                setCurrentTab(2);
                break;
            case R.id.system_notice:
                setCurrentTab(3);
                break;
        }
    }

    private class MessageFragmentPagerAdapter extends FragmentPagerAdapter {
        private Map<Integer, MessageFragment> fragmentMap = new HashMap<>();

        public MessageFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the cached fragment for a position if one exists, so repeated calls for one
         * position give the same instance. Otherwise it builds a MessageFragment whose "type"
         * argument comes from MESSAGETYPE_ARRAY and caches it. A position at or past the array
         * length returns null; getCount keeps the pager within 0 to 3.
         */
        @Override
        public Fragment getItem(int position) {
            if (fragmentMap.get(position) != null) {
                return fragmentMap.get(position);
            }

            if (position >= MESSAGETYPE_ARRAY.length) {
                return null;
            }
            MessageFragment fragment = new MessageFragment();
            Bundle b = new Bundle();
            b.putString("type", MESSAGETYPE_ARRAY[position]);
            fragment.setArguments(b);
            fragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return MESSAGETYPE_ARRAY.length;
        }
    }

    /**
     * Delivered on the main thread, so the tab views can be updated here directly whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNewEvent(MessageNewRefreshEvent event) {
        setTabNew(event.getType(), event.isNewFlag());
    }
}
