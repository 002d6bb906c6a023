/*
 * Lets the user pick the current room or estate. A swipe-refreshable list is built from the room
 * list response: valid rooms first, then expired rooms and other estates, each under a section
 * header. Below it, a paged list of nearby estates is fetched using the device location. Picking
 * an item stores it in RoomsData and calls jumpToMain, while long-pressing a room opens a confirm
 * dialog whose confirm button sends a delete request and then reloads the list. Location fixes
 * feed coordinates into loadData and restart nearby paging, a successful loadData restarts
 * location, and back navigation is refused until RoomsData holds a room.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.net.DoorGuardRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.RoomRepository;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.net.req.AuthInfoDeleteReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.net.res.RoomsRes;
import com.smart.community.ui.adapter.RoomChangeAdapter;
import com.smart.community.ui.adapter.RoomChangeNearbyAdapter;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.ui.event.RoomChangedEvent;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.utils.DateUtil;
import com.smart.community.utils.LocationUtils;
import com.smart.community.utils.RegionUtils;
import com.smart.community.utils.SmartAppUtils;
import com.smart.community.vo.SectionMultipleRoomItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_room)
public class RoomChangeActivity extends XUtilsBaseActivity implements View.OnClickListener, View.OnLongClickListener {

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    @ViewInject(R.id.nearby_rv)
    private RecyclerView nearby_rv;

    @ViewInject(R.id.data_srl)
    private SwipeRefreshLayout data_srl;

    @ViewInject(R.id.search_view)
    private View searchView;


    /**
     * Backing rows of roomChangeAdapter; updateUI clears and refills this same instance, so the
     * adapter never needs a new list, and filterNearbyList reads it to hide estates already shown
     * here.
     */
    private List<SectionMultipleRoomItem> list = new ArrayList<>();
    private RoomChangeAdapter roomChangeAdapter;
    private RoomChangeNearbyAdapter roomChangeNearbyAdapter;
    private RoomRepository roomRepository;
    private DoorGuardRepository doorGuardRepository;
    private Dialog deleteDialog;


    /**
     * Stay 0 until the first fix, and loadData sends whatever is current, so a request made before
     * a fix or after denied permission carries 0, 0 and a null area code.
     */
    private double latitude = 0;
    private double longitude = 0;
    private View back;
    private String areaCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("切换房号");
        intiView();
        // Each fix updates the coordinates and area code used by the next loadData, keeps the full
        // BDLocation for loadNearby and restarts nearby paging from page 1.
        locationUtils = LocationUtils.create(this, new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                latitude = bdLocation.getLatitude();
                longitude = bdLocation.getLongitude();
                areaCode = bdLocation.getAdCode();
                location = bdLocation;
                refreshNearby();
            }
        });

        // Location starts only when both permissions are held; on denial loadData runs again
        // without coordinates, and the unconditional loadData below means the list is requested
        // before any fix arrives.
        String[] permission = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (!PermissionUtils.isGranted(permission)) {
            PermissionUtils.permission(permission).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    locationUtils.start();
                }

                @Override
                public void onDenied() {
                    loadData();
                }
            }).request();
        } else {
            locationUtils.start();
        }

        // setAdapter must run before loadData because updateUI notifies roomChangeAdapter, which
        // setAdapter creates.
        setAdapter();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The back button is hidden whenever no room is selected, matching onBackPressed, which
        // refuses to leave in that state; it is checked on every resume rather than once in
        // onCreate.
        if (RoomsData.getInstance().getRoomInfo() == null) {
            back.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.VISIBLE);
        }
    }

    private void intiView() {
        back = setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchView.setOnClickListener(this);

        roomRepository = new RoomRepository();
        doorGuardRepository = new DoorGuardRepository();
        roomChangeNearbyAdapter = new RoomChangeNearbyAdapter();
        // Load-more requests the page held in mNextRequestPage, which setData advances after each
        // successful page.
        roomChangeNearbyAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNearby(mNextRequestPage);
            }
        }, nearby_rv);

        roomChangeNearbyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A nearby estate becomes the current room info directly; unlike picking a valid
                // room, no RoomChangedEvent is posted.
                Estate estate = (Estate) adapter.getData().get(position);
                RoomsData.getInstance().setRoomInfo(estate);
                jumpToMain();
            }
        });

        nearby_rv.setLayoutManager(new LinearLayoutManager(this));
        nearby_rv.setAdapter(roomChangeNearbyAdapter);

    }

    private void setAdapter() {
        roomChangeAdapter = new RoomChangeAdapter(R.layout.room_title_item, list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(roomChangeAdapter);
        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // Only the renew child view is handled: a renewal is sent for a type-1 row only when its
        // expire date has passed and renewStatus is neither 1 nor 2, with the result going to
        // responseCallback. Example: an expired room with renewStatus 0 sends renew, one with
        // status 2 sends nothing.
        roomChangeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.renew:
                        if (tryItemClick() == false) return;
                        SectionMultipleRoomItem item = (SectionMultipleRoomItem) adapter.getData().get(position);
                        if (item.isHeader) return;

                        switch (item.getItemType()) {
                            case 1: {
                                RoomDetail roomInfo = (RoomDetail) item.getInfo();
                                if (DateUtil.isExpire(roomInfo.expireDate) &&
                                        roomInfo.renewStatus.intValue() != 1 &&
                                        roomInfo.renewStatus.intValue() != 2) {
                                    roomRepository.renew(roomInfo.houseHoldId, responseCallback);
                                }
                                break;
                            }
                        }
                        break;
                }
            }
        });

        roomChangeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (tryItemClick() == false) return;

                SectionMultipleRoomItem item = (SectionMultipleRoomItem) adapter.getData().get(position);
                if (item.isHeader) return;

                // Type 1 rows hold a RoomDetail (valid or expired room) and type 2 rows hold an
                // Estate from otherList, as built by updateUI; header rows were already skipped
                // above. Only the room pick posts a sticky RoomChangedEvent, after jumpToMain.
                switch (item.getItemType()) {
                    case 1: {
                        RoomDetail roomInfo = (RoomDetail) item.getInfo();
                        RoomsData.getInstance().setRoomInfo(roomInfo);
                        jumpToMain();
                        EventBus.getDefault().postSticky(new RoomChangedEvent());
                        break;
                    }
                    case 2: {
                        Estate estate = (Estate) item.getInfo();
                        RoomsData.getInstance().setRoomInfo(estate);
                        jumpToMain();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Set by the first accepted tap and cleared on the UI thread 100 ms later; the lock makes the
     * test-and-set in tryItemClick a single step.
     */
    private volatile boolean itemDelayClickable = false;
    private Object itemDelayClickableLock = new Object();

    /**
     * 防快速点击
     */
    private boolean tryItemClick() {
        // Returns true only for the first call in each 100 ms window. Example: taps at 0 ms and 60
        // ms give true then false, and a tap at 150 ms is accepted again because the flag was
        // cleared at 100 ms.
        synchronized (itemDelayClickableLock) {
            if (itemDelayClickable == false) {
                itemDelayClickable = true;
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemDelayClickable = false;
                    }
                }, 100);
                return true;
            }
            return false;
        }
    }

    private void loadData() {
        // Requests the room list for the current coordinates and area code. On code 0 the response
        // is cached in RoomsData and rendered. On other codes, unless checkTokenExpire reports
        // them, and on network failure, the cached response is rendered instead.
        data_srl.setRefreshing(true);
        roomRepository.getRoomList(latitude, longitude, areaCode, new ResponseCallback<RoomsRes>() {
            @Override
            public void onSuccess(RoomsRes response) {
                data_srl.setRefreshing(false);
                if (response.code == 0) {
                    RoomsData.getInstance().setRoomsRes(response);
                    updateUI(response);
                } else {
                    if (checkTokenExpire(response.code)) return;
                    loadCache();
                }
                // Reached for code 0 and for error codes not handled as token expiry; each new fix
                // then refreshes the nearby estates through onReceiveLocation.
                locationUtils.start();
            }

            @Override
            public void onFail(CommonRes response) {
                data_srl.setRefreshing(false);
                loadCache();
            }
        });
    }

    private void refreshNearby() {
        // Both nearby loaders do nothing until a fix exists, so with permission denied the nearby
        // list stays empty.
        if (location == null) return;
        mNextRequestPage = 1;
        loadNearby(1);
    }

    private void loadNearby(final int page) {
        if (location == null) return;
        // The city id is looked up from the fix's province and city through RegionUtils;
        // coordinates and page go out as strings with a fixed page size of 20.
        String cityId = RegionUtils.getInstance().getCity(location.getProvince(), location.getCity()).getId();
        String lat = "" + location.getLatitude();
        String lon = "" + location.getLongitude();
        String pageStr = "" + page;
        final boolean isRefresh = page == 1;
        roomRepository.getEstateNearby(cityId, lat, lon, "20", pageStr, new ResponseCallback<PageDataRes<Estate>>() {
            @Override
            public void onSuccess(PageDataRes<Estate> response) {
                // On a non-zero code only a load-more attempt is marked failed; a failing first
                // page leaves the current nearby rows as they were.
                if (response.code == 0) {
                    setData(isRefresh, response.data.getList());
                } else {
                    CustomToastUtils.showShort("登录过期");
                    checkTokenExpire(response.code);
                    if (!isRefresh) {
                        roomChangeNearbyAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onFail(CommonRes response) {
                if (response != null) {
                    CustomToastUtils.showShort(response.msg);
                } else {
                    CustomToastUtils.showShort("网络错误");
                }
                if (!isRefresh) {
                    roomChangeNearbyAdapter.loadMoreFail();
                }
            }
        });
    }

    private void setData(boolean isRefresh, List data) {
        // Advanced even for an empty page. Example: a first page of 20 estates makes it 2 and
        // keeps load-more open; a second page of 7 makes it 3 and ends loading.
        mNextRequestPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            roomChangeNearbyAdapter.setNewData(filterNearbyList(data));
        } else {
            if (size > 0) {
                roomChangeNearbyAdapter.addData(filterNearbyList(data));
            }
        }
        // The size is counted before filtering, so a full page of 20 that filterNearbyList shrinks
        // still keeps paging open.
        if (size < 20) {
            //第一页如果不够一页就不显示没有更多数据布局
            roomChangeNearbyAdapter.loadMoreEnd(isRefresh);
        } else {
            roomChangeNearbyAdapter.loadMoreComplete();
        }
    }

    /**
     * Keeps, in their original order, the nearby estates that SmartAppUtils.checkEstateInList does
     * not find among the room list rows.
     */
    private List<Estate> filterNearbyList(List<Estate> oldList) {
        List<Estate> newList = new ArrayList<>();
        for (int i = 0; i < oldList.size(); i++) {
            Estate estate = oldList.get(i);
            if (SmartAppUtils.checkEstateInList(estate, list) == false) {
                newList.add(estate);
            }
        }
        return newList;
    }

    private boolean loadCache() {
        // Returns false when nothing has been cached, leaving the current rows untouched.
        RoomsRes roomsRes = RoomsData.getInstance().getRoomsRes();
        if (roomsRes == null) return false;
        updateUI(roomsRes);
        return true;
    }

    private ResponseCallback<CommonRes> deleteResponseCallback = new ResponseCallback<CommonRes>() {
        @Override
        public void onSuccess(CommonRes response) {
            // longclickRoom is cleared on every outcome, before the response is inspected.
            longclickRoom = null;
            // A non-empty message on a failure code is shown and ends handling. On code 0 the list
            // is reloaded.
            if (response.code != 0 && !TextUtils.isEmpty(response.msg)) {
                CustomToastUtils.showShort(response.msg);
                checkTokenExpire(response.code);
                return;
            }
            if (response.code == 0) {
                CustomToastUtils.showShort(TextUtils.isEmpty(response.msg) ? "删除成功" : response.msg);
                loadData();
            } else {
                if (TextUtils.isEmpty(response.msg)) {
                    CustomToastUtils.showShort("请重试");
                }
            }
        }

        @Override
        public void onFail(CommonRes response) {
            longclickRoom = null;
            CustomToastUtils.showShort("请重试");
        }
    };

    /**
     * Handles renew results. On code 0 the list reloads only when the server sent a message;
     * without one, a fixed success toast is shown and nothing reloads. Non-zero codes show the
     * server message unless checkTokenExpire handled them.
     */
    private ResponseCallback<CommonRes> responseCallback = new ResponseCallback<CommonRes>() {
        @Override
        public void onSuccess(CommonRes response) {
            if (response.code == 0) {
                if (!TextUtils.isEmpty(response.msg)) {
                    CustomToastUtils.showShort(response.msg);
                    loadData();
                } else {
                    CustomToastUtils.showShort("申请成功");
                }
            } else if (!checkTokenExpire(response.code)) {
                CustomToastUtils.showShort(response.msg);
            }
        }

        @Override
        public void onFail(CommonRes response) {
            CustomToastUtils.showShort("请求超时");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates started in onCreate and after each successful loadData.
        if (locationUtils != null) locationUtils.stop();
    }

    private void updateUI(RoomsRes roomsRes) {
        // Rebuilds the rows in order: valid rooms with no header, then a header and the expired
        // rooms, then a header and the other estates as type 2. A section whose list is null or
        // empty gets no header. Example: 2 valid, 0 invalid and 1 other give 4 rows: room, room,
        // header, estate.
        if (roomsRes == null) return;
        list.clear();
        if (roomsRes.validList != null && roomsRes.validList.size() > 0) {
            for (RoomDetail ri : roomsRes.validList) {
                SectionMultipleRoomItem item = new SectionMultipleRoomItem(1, ri);
                list.add(item);
            }
        }

        if (roomsRes.invalidList != null && roomsRes.invalidList.size() > 0) {
            SectionMultipleRoomItem item = new SectionMultipleRoomItem(true, "授权已过期小区");
            list.add(item);
            for (RoomDetail ri : roomsRes.invalidList) {
                SectionMultipleRoomItem headItem = new SectionMultipleRoomItem(1, ri);
                list.add(headItem);
            }
        }

        if (roomsRes.otherList != null && roomsRes.otherList.size() > 0) {
            SectionMultipleRoomItem item = new SectionMultipleRoomItem(true, "其他小区");
            list.add(item);
            for (Estate ri : roomsRes.otherList) {
                SectionMultipleRoomItem headItem = new SectionMultipleRoomItem(2, ri);
                list.add(headItem);
            }
        }

        roomChangeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel and confirm come from the delete dialog, which receives this activity as its
            // click listener. Confirm sends the long-pressed room's household id both in the JSON
            // body and as a separate argument, with the result going to deleteResponseCallback.
            case R.id.button_cancel:
                deleteDialog.dismiss();
                longclickRoom = null;
                break;
            case R.id.button_confirm: {
                deleteDialog.dismiss();
                AuthInfoDeleteReq req = new AuthInfoDeleteReq();
                req.sourceHouseHoldId = longclickRoom.houseHoldId;
                doorGuardRepository.deleteAuth(new Gson().toJson(req), longclickRoom.houseHoldId, deleteResponseCallback);
                break;
            }
            case R.id.search_view:
                startActivity(new Intent(this, EstateChooseActivity.class));
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Leaving is refused with a toast until RoomsData holds a room, so this screen cannot be
        // exited without a selection.
        if (RoomsData.getInstance().getRoomInfo() == null) {
            CustomToastUtils.showShort("请选择房号");
        } else {
            finish();
        }
    }

    /**
     * Set by onLongClick and read by the dialog's confirm button; cleared on cancel and by both
     * delete callbacks.
     */
    private RoomDetail longclickRoom;
    /**
     * Next nearby page to request; refreshNearby resets it to 1 and setData increments it.
     */
    private int mNextRequestPage = 1;
    /**
     * Latest location fix, null until the first one arrives; loadNearby reads province, city and
     * coordinates from it.
     */
    private BDLocation location;
    private LocationUtils locationUtils = null;

    @Override
    public boolean onLongClick(View view) {
        // Only the valid-room view is handled, and its tag carries the RoomDetail. The current
        // room is refused with a toast; any other room opens the confirm dialog. The long press is
        // consumed in every case.
        switch (view.getId()) {
            case R.id.room_valide_view:
                longclickRoom = (RoomDetail) view.getTag();
                if (RoomsData.getInstance().isCurrent(longclickRoom)) {
                    // 当前选中的，无法删除
                    longclickRoom = null;
                    CustomToastUtils.showShort("无法删除当前设置的房间号");
                    return true;
                }
                if (longclickRoom != null)
                    deleteDialog = DialogHelper.showCommonTip(this, "", this);
                break;
        }
        return true;
    }
}
