/*
 * Hosts the app's main screen: a ViewPager of five fragments (home, life, key, community, mine)
 * that the bottom tab bar switches between. On create, if a login token is present, it starts
 * app-level services and binds the push account to that token. It then builds the views and, only
 * when the launching intent named no tab, loads the room list and uploads any queued ad reports
 * and stored door-open logs. Every tab change goes through setCurrentTab, which onResume, onClick
 * and backToLastFragment all call, and which shares the fields currentTab, lastTab and newIntent.
 * The room-list result and each RoomChangedEvent can trigger a property-fee reminder dialog.
 */
package com.smart.community.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.app.SmartCommunityApplication;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.AdData;
import com.smart.community.data.EstateParamData;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;
import com.smart.community.entity.AdReport;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.DoorGuardRepository;
import com.smart.community.net.ReportRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.RoomRepository;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.EstateParam;
import com.smart.community.net.entity.OpenDoorLog;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.entity.UserExtInfo;
import com.smart.community.net.req.UploadOpenDoorLogReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.ui.adapter.HomeFragmentAdapter;
import com.smart.community.ui.component.ShoppingCarIcon;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.event.RoomChangedEvent;
import com.smart.community.ui.event.TrolleyGoodsNumUpdateEvent;
import com.smart.community.ui.fragment.BaseFragment;
import com.smart.community.ui.fragment.CommunityFragment;
import com.smart.community.ui.fragment.HomeFragment;
import com.smart.community.ui.fragment.KeyFragment;
import com.smart.community.ui.fragment.LifeFragment;
import com.smart.community.ui.fragment.MineFragment;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.StatusBarUtil;
import com.smart.community.widget.TabItem;
import com.smart.community.widget.ViewPagerSlide;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;

/**
 * 主页
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends XUtilsBaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    /**
     * tab 1 首页
     * tab 2 生活
     * tab 3 钥匙
     * tab 4 社区
     * tab 5 我的
     */
    private int lastTab = 0;
    /**
     * Index of the shown page, or -1 before any tab is chosen; setCurrentTab treats -1 as 0. The
     * selection loop in setCurrentTab compares it with tabView child positions, so the layout's
     * child order must match the fragment order built in initView.
     */
    private int currentTab = -1;
    /**
     * Bottom tab bar. It is hidden while the key page is shown and made visible again only in
     * backToLastFragment.
     */
    private LinearLayout tabView;
    private TabItem tabHome;
    private TabItem tabLife;
    private TabItem tabCommunity;
    private RelativeLayout tabKey;
    private TabItem tabMine;
    private ViewPagerSlide viewPager;
    private View keyView;
    private HomeFragmentAdapter homeFragmentAdapter;
    private RoomRepository roomRepository;
    private ReportRepository reportRepository;
    private DoorGuardRepository doorGuardRepository;

    /**
     * Time of the previous back press in milliseconds, with 0 meaning no press has been recorded
     * yet. Used for the double-press exit in onBackPressed.
     */
    private long lastBackTime = 0;

    /**
     * 用于判断是否从新Intent中打开的
     */
    private boolean newIntent = false;

    /**
     * Created and hidden at the end of onCreate. It reloads its data on every onResume and on each
     * TrolleyGoodsNumUpdateEvent.
     */
    public ShoppingCarIcon shoppingCarIcon;
    private SmartCommunityApplication smartCommunityApplication;

    /**
     * Set only on the logged-in path of onCreate. When it is null, report() skips the door-log
     * upload.
     */
    private DbManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        smartCommunityApplication = (SmartCommunityApplication) getApplication();
        // All three checks must pass. Otherwise initInMain and the push binding are skipped and
        // dbManager stays null.
        if (smartCommunityApplication != null && UserData.getInstance().getLoginInfo() != null && !StringUtils.isTrimEmpty(UserData.getInstance().getLoginInfo().token)) {
            smartCommunityApplication.initInMain();
            dbManager = smartCommunityApplication.getDbManager();

            //绑定登录用户的推送账号
            PushServiceFactory.getCloudPushService().bindAccount(UserData.getInstance().getLoginInfo().token, new CommonCallback() {
                // The account is bound under the login token. Both outcomes are only logged, so a
                // failed bind does not block startup.
                @Override
                public void onSuccess(String s) {
                    Log.i(TAG, "绑定登录用户的推送账号成功：" + s);
                }

                @Override
                public void onFailed(String s, String s1) {
                    Log.i(TAG, "绑定登录用户的推送账号失败：" + s + " " + s1);
                }
            });
            Log.i(TAG, "初始化移动通知等工作");
        } else {
            Log.i(TAG, "smartCommunityApplication为空，不初始化移动通知等工作");
        }


        //初始化控件
        initView();

        //未指定 tab 时，currentTab 等于 -1
        if (currentTab == -1) {
            // initView must run first because it creates the repositories these two calls use.
            // When the intent carried a tab, both calls are skipped for this launch.
            loadRooms();
            report();
        }

        Log.d(TAG, "登录信息：" + String.valueOf(UserData.getInstance().getLoginInfo()));

        // All three callback bodies are empty, so this activity takes no action on the result or
        // on either error.
        UserData.getInstance().requestUserExtInfo(new UserData.UserExtInfoCallBack() {
            @Override
            public void callBack(UserExtInfo userExtInfo) {

            }

            @Override
            public void networkError() {

            }

            @Override
            public void serviceError() {

            }
        });

        //购物车图标
        shoppingCarIcon = new ShoppingCarIcon(this);
        // The icon is built but hidden immediately; other screens decide when it appears.
        shoppingCarIcon.build();
        shoppingCarIcon.hide();
    }

    /**
     * Returns -1 only before the first successful tab switch when no tab was passed in the intent.
     */
    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void jumpToSystemSetting() {
        super.jumpToSystemSetting();
    }

    /**
     * Sole path for changing tabs. Tabs 0 and 1 are re-applied on every call, which refreshes
     * their UI. Tabs 2 to 4 return early when they are already current, unless newIntent is set.
     * Example: tapping the community tab (3) twice does nothing on the second tap, while tapping
     * home twice calls updateUI again.
     */
    private void setCurrentTab(int current) {
        if (current == -1) {
            current = 0;
        }
        if (current > 1 && current == currentTab && !newIntent) {
            return;
        }
        // Cleared once the guard has passed, so only one call per new intent or delayed retry can
        // bypass it.
        newIntent = false;
        //提前判断钥匙权限，避免显示钥匙后再跳转
        if (current == 2 && RoomsData.getInstance().hasNoAuth()) {
            Intent intent = new Intent(this, FuncIntroActivity.class);
            startActivity(intent);
            return;
        }

        viewPager.setCurrentItem(current, false);
        // The adapter can report no current fragment while the pages are still being attached. In
        // that case the switch is retried after 200 ms. The retry sets newIntent so the guard
        // cannot swallow it when currentTab already equals the target, for example when initView
        // set currentTab from the intent and onResume passes that same value in.
        final BaseFragment fragment = (BaseFragment) homeFragmentAdapter.getCurrentFragment();
        if (fragment == null) {
            final int tabIndex = current;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    newIntent = true;
                    setCurrentTab(tabIndex);
                }
            }, 200);
        } else {
            // lastTab records the page being left, except when leaving the key page. Example:
            // home, then community, then key sets lastTab to 3, and backing out of key returns to
            // community.
            if (currentTab != 2) {
                lastTab = currentTab;
            }
            currentTab = current;
            // The key page hides the tab bar and leaves the tab highlight and status bar
            // untouched. The status-bar branch for 2 below is reached only when the key is not
            // supported.
            if (current == 2 && RoomsData.getInstance().supportKey()) {
                fragment.updateUI();
                tabView.setVisibility(View.GONE);
            } else {
                int count = tabView.getChildCount();
                View child;
                for (int i = 0; i < count; i++) {
                    child = tabView.getChildAt(i);
                    // The key tab is a RelativeLayout, not a TabItem, so the instanceof check
                    // skips it and it is never marked selected here.
                    if (child instanceof TabItem) {
                        TabItem tabItem = (TabItem) child;
                        if (i == currentTab) {
                            tabItem.setSelected(true);
                        } else {
                            tabItem.setSelected(false);
                        }
                    }
                }
                fragment.updateUI();
                //设置状态栏颜色
                if (current == 0) {
                    StatusBarUtil.setColor(MainActivity.this, getResources().getColor(R.color.colorStatusBarHome), 0, false);
                } else if (current == 2) {
                    StatusBarUtil.setColor(MainActivity.this, getResources().getColor(R.color.colorTransparent), 0, false);
                } else if (current == 4) {
                    StatusBarUtil.setColor(MainActivity.this, getResources().getColor(R.color.colorPrimary), 0, false);
                } else {
                    StatusBarUtil.setColor(MainActivity.this, getResources().getColor(R.color.colorStatusBarDefault), 0, true);
                }
            }
        }
    }

    private void loadRooms() {
        // On success the stored room selection is checked against the fresh list. The room-change
        // screen opens unless the stored selection is a household room that still appears in the
        // list.
        roomRepository.getRoomList(new ResponseCallback<RoomsRes>() {
            @Override
            public void onSuccess(RoomsRes data) {
                // A null response shows a toast and changes nothing stored, and no room-change
                // screen opens.
                if (data == null) {
                    CustomToastUtils.showShort("获取住房信息失败");
                    return;
                }
                // A non-zero code keeps the previously stored room list, but the current selection
                // is still checked against this response below.
                if (data.code == 0) {
                    RoomsData.getInstance().setRoomsRes(data);
                }
                //小区切换或房间切换都需要重新获取缴费提示信息
                boolean showChangeRoom = true;
                HouseHolderInfo currentInfo = RoomsData.getInstance().getRoomInfo();
                if (currentInfo != null && !TextUtils.isEmpty(currentInfo.getEstateName())) {
                    boolean found = false;
                    //找到小区时仍显示切换房间页面
                    boolean showAfterFound = false;
                    // An estate-only selection matches otherList by estateId. showAfterFound is
                    // set whether or not a match is found, so the room-change screen still opens
                    // and the user must pick a room. A null otherList counts as not found and
                    // clears the selection.
                    if (currentInfo instanceof Estate && data.otherList != null) {
                        Estate currentEstate = (Estate) currentInfo;
                        for (Estate test : data.otherList) {
                            if (currentEstate.estateId != null && test != null && test.estateId.intValue() == currentEstate.estateId.intValue()) {
                                found = true;
                                break;
                            }
                        }
                        showAfterFound = true;
                    } else if (currentInfo instanceof RoomDetail) {
                        RoomDetail currentDetail = (RoomDetail) currentInfo;
                        if (data.validList != null) {
                            for (RoomDetail test : data.validList) {
                                if (test.houseHoldId.intValue() == currentDetail.houseHoldId.intValue()) {
                                    found = true;
                                    RoomsData.getInstance().setRoomInfo(test);
                                    break;
                                }
                            }
                        }
                        if (data.invalidList != null && !found) {
                            for (RoomDetail test : data.invalidList) {
                                if (test.houseHoldId.intValue() == currentDetail.houseHoldId.intValue()) {
                                    found = true;
                                    RoomsData.getInstance().setRoomInfo(test);
                                    break;
                                }
                            }
                        }
                    }
                    if (!found) {
                        RoomsData.getInstance().setRoomInfo(null);
                    } else {
                        // This reads the room info that was just stored above. An estate alone has
                        // no household, so it has no fee prompt to fetch.
                        if (currentInfo instanceof RoomDetail) requestEstateParam();
                        // This is false for a matched household room and true for a matched
                        // estate.
                        showChangeRoom = showAfterFound;
                    }
                }
                if (showChangeRoom) {
                    //Show the change room page
                    Intent intent = new Intent(MainActivity.this, RoomChangeActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFail(CommonRes res) {
                HouseHolderInfo roomInfo = RoomsData.getInstance().getRoomInfo();
                if (roomInfo == null || TextUtils.isEmpty(roomInfo.getEstateName())) {
                    Intent intent = new Intent(MainActivity.this, RoomChangeActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs two independent uploads, so a failure in one does not stop the other. Data is cleared
     * only after the server answers with code 0; otherwise it stays queued for the next launch.
     */
    private void report() {
        List<AdReport> adReportList = AdData.getInstance().getAdReportList();
        if (adReportList != null && adReportList.size() > 0) {
            // Queued ad reports are sent as a single JSON array. On failure they stay in AdData.
            String body = new Gson().toJson(adReportList);
            reportRepository.adReport(body, new ResponseCallback<CommonRes>() {
                @Override
                public void onSuccess(CommonRes data) {
                    if (data.code == 0) {
                        AdData.getInstance().clearAdReports();
                    }
                }

                @Override
                public void onFail(CommonRes res) {

                }
            });
        }
        if (dbManager != null) {
            try {
                // All stored door-open logs are read and sent in one request. A DbException here
                // is only printed, and the upload is skipped.
                List<OpenDoorLog> logList = dbManager.findAll(OpenDoorLog.class);
                if (logList != null && logList.size() > 0) {
                    UploadOpenDoorLogReq uploadOpenDoorLogReq = new UploadOpenDoorLogReq();
                    uploadOpenDoorLogReq.setLogList(logList);
                    doorGuardRepository.uploadOpenDoorLog(uploadOpenDoorLogReq, new ResponseCallback<DataRes<String>>() {
                        @Override
                        public void onSuccess(DataRes<String> data) {
                            try {
                                // Once the server accepts the batch (code 0), every stored
                                // OpenDoorLog row is removed. Otherwise the rows stay for a later upload.
                                if (data.code == 0) {
                                    dbManager.delete(OpenDoorLog.class);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(CommonRes res) {

                        }
                    });
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the current tab on every resume. After onNewIntent this switches to the tab
        // that intent requested; otherwise tabs 2 to 4 hit the early return and tabs 0 and 1
        // refresh.
        setCurrentTab(currentTab);
        if (shoppingCarIcon != null) {
            shoppingCarIcon.notifyReLoadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // A missing "key_tab" extra gives -1, which later maps to home. newIntent is set so the
        // first setCurrentTab from onResume passes the same-tab guard.
        currentTab = getIntent().getIntExtra("key_tab", -1);
        newIntent = true;
        viewPager = findViewById(R.id.pager);
        tabView = findViewById(R.id.tab_view);
        tabHome = findViewById(R.id.tab_home);
        tabLife = findViewById(R.id.tab_life);
        tabCommunity = findViewById(R.id.tab_community);
        tabKey = findViewById(R.id.tab_key);
        keyView = findViewById(R.id.icon_key_view);
        tabMine = findViewById(R.id.tab_me);

        // The order of this list defines the page indices 0 to 4 that onClick and the status-bar
        // colours rely on.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new LifeFragment());
        fragmentList.add(new KeyFragment());
        fragmentList.add(new CommunityFragment());
        fragmentList.add(new MineFragment());
        homeFragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(homeFragmentAdapter);
        // A limit of 5 with five pages keeps every fragment alive rather than recreating pages on
        // each switch.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setSlide(false);
        tabHome.setOnClickListener(this);
        tabLife.setOnClickListener(this);
        tabCommunity.setOnClickListener(this);
        tabKey.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        // The repositories are created here, which is why loadRooms and report must run after
        // initView.
        roomRepository = new RoomRepository();
        reportRepository = new ReportRepository();
        doorGuardRepository = new DoorGuardRepository();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the requested tab is recorded here, and lastTab is reset to home. The actual switch
        // happens in the onResume that follows.
        this.newIntent = true;

        currentTab = intent.getIntExtra("key_tab", -1);
        lastTab = 0;
    }

    @Override
    public void onClick(View v) {
        // An id not listed below leaves current at 0, so such a click shows home.
        int current = 0;
        Log.d(TAG, "Main click" + v.getId() + " ");
        switch (v.getId()) {
            case R.id.tab_home:
                current = 0;
                break;
            case R.id.tab_life:
                current = 1;
                break;
            case R.id.tab_key:
            case R.id.icon_key_view:
                current = 2;
                break;
            case R.id.tab_community:
                current = 3;
                break;
            case R.id.tab_me:
                current = 4;
                break;
        }
        setCurrentTab(current);
    }

    /**
     * 返回到上一个Fragment
     */
    public void backToLastFragment() {
        // Called while the key page is current. Because of that, setCurrentTab does not overwrite
        // lastTab and the same-tab guard cannot stop the switch. The tab bar hidden for the key
        // page is shown again here.
        viewPager.setCurrentItem(lastTab, false);
        setCurrentTab(lastTab);
        tabView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // On the key page, back returns to the previous tab. Elsewhere the activity exits only on
        // a second press within 1000 ms. Example: presses at 5000 and 5600 exit; presses at 5000
        // and 6500 only move the baseline to 6500, so a press at 7000 then exits.
        if (currentTab == 2) {
            backToLastFragment();
        } else {
            if (lastBackTime == 0) {
                lastBackTime = System.currentTimeMillis();
            } else {
                long currentBackTime = System.currentTimeMillis();
                if (currentBackTime - lastBackTime < 1000) {
                    lastBackTime = currentBackTime;
                    super.onBackPressed();
                } else {
                    lastBackTime = currentBackTime;
                }
            }
        }
    }

    private void requestEstateParam() {
        // Needs a stored room info, so callers must run only after a room has been selected.
        requestEstateParam(Long.valueOf(RoomsData.getInstance().getRoomInfo().getHouseHolderId().longValue()));
    }

    private void requestEstateParam(Long houseHolderId) {
        //缴费消息提醒
        EstateParamData.getInstance().requestData(houseHolderId, new EstateParamData.OnEstateParamGetListener() {
            @Override
            public void onDataGet(EstateParam estateParam) {
                if (estateParam == null) {
                    return;
                }
                String promptTitle = null;
                String promptDescription = null;
                // Prompts are chosen by priority: a door-access penalty first, then overdue bills,
                // then unpaid bills. Example: penalty type 3 uses the door-card title and builds
                // the description around it. A penalty type outside 1 to 4 leaves the title null,
                // so no dialog is shown.
                if (estateParam.getPunishStatus() == 1 && estateParam.getOverduePunishType() > 0) {
                    switch (estateParam.getOverduePunishType()) {
                        case 1:
                            promptTitle = "人脸识别开门已停用";
                            break;
                        case 2:
                            promptTitle = "APP钥匙包开门已停用";
                            break;
                        case 3:
                            promptTitle = "门卡开门已停用";
                            break;
                        case 4:
                            promptTitle = "所有开门方式已停用";
                            break;
                    }
                    promptDescription = "物业费逾期导致" + promptTitle + "，缴费后自动启用";
                } else if (estateParam.getOverdueStatus() == 1) {
                    promptTitle = "存在逾期的物业费账单";
                    promptDescription = "存在逾期的物业费账单，是否前往缴费";
                } else if (estateParam.getUnpaidStatus() == 1) {
                    promptTitle = "存在未缴费的物业费账单";
                    promptDescription = "存在未缴费的物业费账单，是否前往缴费";
                }
                // The dialog appears only when a title was chosen. Confirming opens the
                // property-fee screen, and either button dismisses the dialog.
                if (!StringUtils.isTrimEmpty(promptTitle)) {
                    DialogCreater.alertDialog(MainActivity.this, promptTitle, promptDescription, "去缴费", "关闭", new DialogCreater.DialogAlertCallBack() {
                        @Override
                        public void confirm(Dialog dialog) {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, PropertyFeeActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();

                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Delivered on the main thread, so the icon can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void trolleyGoodsNumUpdateEvent(TrolleyGoodsNumUpdateEvent event) {
        if (shoppingCarIcon != null) {
            shoppingCarIcon.notifyReLoadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void roomChangedEvent(RoomChangedEvent roomChangedEvent) {
        // Nothing is done for a finishing activity, so no reminder dialog is raised over it.
        // Otherwise the fee reminder is requested again for the newly stored room.
        if (isFinishing()) {
            return;
        }
        //房间修改成功
        //请求缴费规则
        requestEstateParam();
    }
}
