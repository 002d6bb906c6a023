/*
 * Lists the devices of the selected room in a three-column grid. A tap requests video connection
 * details for that device and opens the video screen with them. The device list is copied from
 * RoomsData into deviceInfos, which the adapter displays. The tapped device is kept in the
 * deviceInfo field, shared between the click handler and videoConnectInfoCallback. Each request
 * checks on success that its device object is still the latest tap before forwarding, so replies
 * for a device that a later tap replaced are discarded.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.net.KeyRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.DeviceInfo;
import com.smart.community.net.entity.VideoConnectInfo;
import com.smart.community.net.req.VideoConnectInfoReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.VideoConnectInfoRes;
import com.smart.community.ui.adapter.AccessControlDivider;
import com.smart.community.utils.CustomToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_door_guard_video)
public class DoorGuardVideoActivity extends XUtilsBaseActivity {

    private RecyclerView recyclerView;
    private List<DeviceInfo> deviceInfos = new ArrayList<>();
    private DeviceVideoAdapter deviceVideoAdapter;
    /**
     * Performs the connection-info request; created in intiView, so it exists before any tap can
     * happen.
     */
    private KeyRepository keyRepository;
    private DeviceInfo deviceInfo;
    /**
     * deviceInfo is read when the reply arrives, not when the request was sent. Replies to a
     * tap that a later tap has replaced are dropped before they reach this callback.
     */
    private ResponseCallback<VideoConnectInfoRes> videoConnectInfoCallback = new ResponseCallback<VideoConnectInfoRes>() {
        @Override
        public void onSuccess(VideoConnectInfoRes res) {
            // Code 0 is success; any other code is shown through showFailMsg with the server
            // message and a network-error fallback.
            if (res.code == 0) {
                VideoConnectInfo videoConnectInfo = saveVideoConnectInfo(res);
                Intent intent = new Intent(DoorGuardVideoActivity.this, DeviceVideoActivity.class);
                // The cast selects the Parcelable overload of putExtra for the device.
                intent.putExtra("key_device", (Parcelable) deviceInfo);
                intent.putExtra("key_connect_info", videoConnectInfo);
                startActivity(intent);
            } else {
                showFailMsg(res.code, res.msg, "网络异常");
            }
        }

        @Override
        public void onFail(CommonRes res) {
            showFailMsg("网络异常", "网络异常");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("门禁视频");
        intiView();
        initData();
    }

    /**
     * Must run before initData, which notifies the adapter created here.
     */
    private void intiView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        keyRepository = new KeyRepository();
        deviceVideoAdapter = new DeviceVideoAdapter(deviceInfos);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new AccessControlDivider());
        recyclerView.setAdapter(deviceVideoAdapter);
    }

    private void initData() {
        List<DeviceInfo> deviceList = RoomsData.getInstance().getDeviceList();
        // Cleared first so a repeat call does not duplicate devices; a null or empty room list
        // leaves the grid empty.
        deviceInfos.clear();
        if (deviceList != null && deviceList.size() > 0) {
            deviceInfos.addAll(deviceList);
        }
        deviceVideoAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the four connection fields of the reply into a new object that is passed to the video
     * screen as an extra.
     */
    private VideoConnectInfo saveVideoConnectInfo(VideoConnectInfoRes res) {
        VideoConnectInfo videoConnectInfo = new VideoConnectInfo();
        videoConnectInfo.clientQiniuToken = res.clientQiniuToken;
        videoConnectInfo.guid = res.guid;
        videoConnectInfo.mac = res.mac;
        videoConnectInfo.roomNumber = res.roomNumber;
        return videoConnectInfo;
    }

    /**
     * An inner class, so its click handler writes the activity's deviceInfo field; it registers
     * itself as its own item click listener.
     */
    private class DeviceVideoAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener{

        public DeviceVideoAdapter(List<DeviceInfo> data) {
            super(R.layout.access_item, data);
            setOnItemClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceInfo item) {
            helper.setText(R.id.function_title, item.deviceName);
            // Every cell shows the same icon; only the title differs by device.
            helper.setBackgroundRes(R.id.function_img, R.mipmap.menjingongneng_07);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // deviceInfo is set before the room check, so it changes even when no request is sent.
            deviceInfo = (DeviceInfo) adapter.getItem(position);
            Integer houseHolderId = RoomsData.getInstance().getRoomInfo().getHouseHolderId();
            if (houseHolderId == null) {
                CustomToastUtils.showShort("你还未选择房号");
                return;
            }
            VideoConnectInfoReq videoConnectInfoReq = new VideoConnectInfoReq();
            videoConnectInfoReq.deviceUuid = deviceInfo.deviceUuid;
            videoConnectInfoReq.houseHoldId = houseHolderId;
            // The request is serialised to a JSON string with Gson before it is handed to the
            // repository.
            String videoConnectReq = new Gson().toJson(videoConnectInfoReq);
            // Snapshot of the tapped device, kept for comparison when the reply arrives.
            final DeviceInfo requestedDevice = deviceInfo;
            keyRepository.getVideoConnectInfo(videoConnectReq, new ResponseCallback<VideoConnectInfoRes>() {
                @Override
                public void onSuccess(VideoConnectInfoRes res) {
                    // Reference comparison: tapping A then B makes the reply for A see deviceInfo
                    // as B and be dropped, while the reply for B is forwarded.
                    if (requestedDevice != deviceInfo) {
                        return;
                    }
                    videoConnectInfoCallback.onSuccess(res);
                }

                @Override
                public void onFail(CommonRes res) {
                    // Failures are forwarded whichever tap they belong to.
                    videoConnectInfoCallback.onFail(res);
                }
            });
        }
    }
}
