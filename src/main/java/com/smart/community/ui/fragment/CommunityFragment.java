/*
 * Builds the community tab. It inflates the layout, lets xUtils bind the menu view and the click
 * handlers, sets the header title, and wires the header add button to toggle a menu that starts
 * hidden. Grid taps open service, topic, rental and more-service screens, some only after
 * UiUtils.checkAuth passes. Menu items hide the menu and open publishing screens. onCreateView
 * must run before any handler, because it sets menu and activity.
 */
package com.smart.community.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.community.R;
import com.smart.community.base.XUtilsBaseFragment;
import com.smart.community.ui.activity.AddHouseResourseActivity;
import com.smart.community.ui.activity.HouseListActivity;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.MoreServiceActivity;
import com.smart.community.ui.activity.NeighboarTopicActivity;
import com.smart.community.ui.activity.NeighboarTopicPublishActivity;
import com.smart.community.ui.activity.PropertyDailyRecordListActivity;
import com.smart.community.ui.activity.PropertyServiceActivity;
import com.smart.community.ui.activity.ShopLocatedActivity;
import com.smart.community.ui.utils.UiUtils;
import com.smart.community.utils.CustomToastUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Note: 社区
 */

public class CommunityFragment extends XUtilsBaseFragment {
    /**
     * The inflated layout, kept after onCreateView and passed to the header helpers.
     */
    private View rootView;
    /**
     * Bound by x.view().inject in onCreateView; it is null until then.
     */
    @ViewInject(R.id.menu)
    private View menu;
    /**
     * The host activity cast to MainActivity and used as the context for checkAuth; the cast
     * throws if another activity hosts the fragment.
     */
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_community, container, false);
        // Injection must come before initView, which reads menu, and it also registers the @Event
        // methods below as click listeners.
        x.view().inject(this, rootView);
        activity = (MainActivity) getActivity();
        setTitle(rootView, "社区");
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // The menu starts hidden, so the first tap on the add button shows it.
        menu.setVisibility(View.GONE);//默认隐藏菜单
        //标题Title下的加号按钮默认事件
        setAddListener(rootView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击切换菜单显示
                if (menu.getVisibility() == View.VISIBLE) {
                    //隐藏
                    menu.setVisibility(View.GONE);
                } else {
                    //显示
                    menu.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A single handler for every grid entry, dispatched on the clicked view's id.
     */
    @Event({R.id.property_daily_record, R.id.property_service, R.id.express_takeout, R.id.neighbor_topic, R.id.activity_party,
            R.id.house_retal, R.id.more_shopping_service,
            R.id.more//更多
    })
    private void onClickEvent(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.property_daily_record:
                //物业日常记录
                intent = new Intent(getActivity(), PropertyDailyRecordListActivity.class);
                startActivity(intent);
                break;
            case R.id.property_service:
                // checkAuth is called with two true flags, and the screen opens only when it
                // returns true.
                if (UiUtils.checkAuth(activity, true, true)) {
                    intent = new Intent(getActivity(), PropertyServiceActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.express_takeout:
                //敬请期待
                CustomToastUtils.showShort("敬请期待");
                break;
            case R.id.neighbor_topic:
                // Topics and parties share one activity; the boardSign extra is 1 for the
                // neighbor_topic entry and 2 for activity_party.
                if (UiUtils.checkAuth(activity, true, true)) {
                    intent = new Intent(getActivity(), NeighboarTopicActivity.class);
                    intent.putExtra("boardSign", 1);
                    startActivity(intent);
                }
                break;
            case R.id.activity_party:
                if (UiUtils.checkAuth(activity, true, true)) {
                    intent = new Intent(getActivity(), NeighboarTopicActivity.class);
                    intent.putExtra("boardSign", 2);
                    startActivity(intent);
                }
                break;
            // The rental list opens without an auth check.
            case R.id.house_retal:
                intent = new Intent(getActivity(), HouseListActivity.class);
                startActivity(intent);
                break;
            // MoreServiceActivity serves two entries told apart by the type extra: 2 here with no
            // auth check, and 1 for the more entry after checkAuth.
            case R.id.more_shopping_service:
                intent = new Intent(getActivity(), MoreServiceActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.more:
                if (UiUtils.checkAuth(activity, true, true)) {
                    intent = new Intent(getActivity(), MoreServiceActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Each case first hides the menu, so it is closed when the user returns to this screen, then
     * opens the matching publishing screen.
     */
    @Event({R.id.add_topic,//添加话题
            R.id.add_party,//添加派对
            R.id.add_shop,//添加商家
            R.id.publish_house//发布房屋
    })
    private void onMenuItemClickEvent(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.add_topic:
                //添加话题
                menu.setVisibility(View.GONE);
                intent = new Intent(getActivity(), NeighboarTopicPublishActivity.class);
                // boardSign matches the grid values (1 for topics, 2 for parties), and "from"
                // passes the fixed string LifeFragment.
                intent.putExtra("boardSign", 1);
                intent.putExtra("from", "LifeFragment");
                startActivity(intent);
                break;
            case R.id.add_party:
                //添加派对
                menu.setVisibility(View.GONE);
                intent = new Intent(getActivity(), NeighboarTopicPublishActivity.class);
                intent.putExtra("boardSign", 2);
                intent.putExtra("from", "LifeFragment");
                startActivity(intent);
                break;
            // Shop and house publishing take no extras.
            case R.id.add_shop:
                //添加商家
                menu.setVisibility(View.GONE);
                intent = new Intent(getActivity(), ShopLocatedActivity.class);
                startActivity(intent);
                break;
            case R.id.publish_house:
                //发布房屋
                menu.setVisibility(View.GONE);
                intent = new Intent(getActivity(), AddHouseResourseActivity.class);
                startActivity(intent);
                break;
        }
    }
}
