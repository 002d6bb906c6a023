/*
 * Shows the key screen: a horizontal list of door devices and a red-packet ad image, with each
 * device marked as reachable when a matching Bluetooth LE advertiser has been seen. A low-latency
 * BLE scan started in onCreate collects devices whose names begin with "ASD_" or "HL_" into a
 * shared list, and each new address triggers a recheck of the device list. Device data comes from
 * RoomsData on first view creation and on every resume. Ads are fetched when updateUI is called,
 * and their display is reported through AdManager. Tapping a device either shows a suspension
 * dialog driven by EstateParam or opens RedPacketActivity with the device and the current ad.
 */
package com.smart.community.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ll1024.blecontroller.core.BLEUtil;
import com.smart.community.R;
import com.smart.community.data.EstateParamData;
import com.smart.community.data.RoomsData;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.manager.AdManager;
import com.smart.community.net.KeyRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.Ad;
import com.smart.community.net.entity.DeviceInfo;
import com.smart.community.net.entity.EstateParam;
import com.smart.community.net.res.AdRes;
import com.smart.community.net.res.CommonRes;
import com.smart.community.ui.activity.MainActivity;
import com.smart.community.ui.activity.PropertyFeeActivity;
import com.smart.community.ui.activity.RedPacketActivity;
import com.smart.community.ui.adapter.DeviceAdapter;
import com.smart.community.ui.adapter.DeviceDivider;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.ui.entity.CheckedData;

import java.util.ArrayList;
import java.util.List;

public class KeyFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "KeyFragment";

    /**
     * Fifteen seconds expressed in milliseconds; nothing in this class reads it.
     */
    private static final int AD_DISPLAY_TIME = 15 * 1000;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    private ScanCallback scanCallback;
    private ScanSettings scanSettings;
    private ArrayList<ScanFilter> scanFilters;
    /**
     * Bound to the main looper so the one-second Bluetooth retry runs on the UI thread; onDestroy
     * clears all of its pending callbacks.
     */
    private final Handler bleHandler = new Handler(Looper.getMainLooper());

    private View rootView;
    private KeyRepository keyRepository;
    private DeviceAdapter deviceAdapter;
    private RecyclerView recyclerView;
    private TextView adLabel;
    private ImageView adBg;
    private View cover;
    private ImageView close;

    /**
     * Devices already seen by the scan, kept unique by MAC address. Being static, it is shared by
     * every instance and outlives the fragment; this class only ever adds to it.
     */
    public static ArrayList<BluetoothDevice> bluetoothDevices = new ArrayList<>();

    /**
     * 当前展示的广告
     */
    private Ad currentAd;

    /**
     * 已请求新广告时，onResume 不再上报当前广告的展示
     */
    private boolean requestNewAd = false;

    /**
     * Backing list handed to DeviceAdapter, so it is cleared and refilled in place rather than
     * replaced; the adapter keeps the same reference.
     */
    private List<CheckedData<DeviceInfo>> deviceList = new ArrayList<>();

    /**
     * Handles the key-ad response: code 0 with an ad reports its display and loads its content as
     * an image into adBg. The label shows only when content is non-empty. Code 0 without an ad, a
     * non-zero code or a failure all hide the label.
     */
    private ResponseCallback<AdRes> responseCallback = new ResponseCallback<AdRes>() {
        @Override
        public void onSuccess(AdRes data) {
            if (data.code == 0) {
                currentAd = data.ad;
                if (currentAd != null) {
                    AdManager.adShow(currentAd);
                    if (!TextUtils.isEmpty(currentAd.content)) {
                        adLabel.setVisibility(View.VISIBLE);
                    }
                    // CenterInside scales the image down to fit inside the view without cropping;
                    // disk caching is automatic and the memory cache stays on.
                    RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(
                            new CenterInside()));
                    options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(false);
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Glide.with(activity).load(currentAd.content).apply(options).into(adBg);
                    }
                } else {
                    adLabel.setVisibility(View.GONE);
                }
            } else {
                adLabel.setVisibility(View.GONE);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((MainActivity) activity).checkTokenExpire(data.code);
                }
            }
        }

        @Override
        public void onFail(CommonRes res) {
            adLabel.setVisibility(View.GONE);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag here means that after returning from another screen, onResume reports
        // the current ad's display again unless updateUI runs first.
        requestNewAd = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            initBle(activity);
        }
    }

    /**
     * Initialises BLE through BLEUtil, then builds the scanner, settings, one empty filter and the
     * callback only when that initialisation succeeds. While the adapter exists but is switched
     * off, the method reschedules itself every 1000 ms and does not scan; each retry repeats the
     * initialisation. Scanning starts once the adapter is on and a scanner exists. If
     * initialisation fails, the scanner stays null and no scan starts.
     */
    private void initBle(final Activity activity) {
        BLEUtil.BLEError bleError = BLEUtil.INSTANCE.initBLE(activity);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bleError == BLEUtil.BLEError.初始化成功) {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanFilters = new ArrayList<>();
            // A filter with no criteria matches every advertiser, so the name check is done in the
            // callbacks instead.
            ScanFilter scanFilter = new ScanFilter.Builder().build();
            scanFilters.add(scanFilter);

            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice device = result.getDevice();
                    // Devices with no name, or names without one of the two prefixes, are ignored.
                    // Operator precedence groups this as (ASD_ match) || (HL_ match).
                    if ((device != null && device.getName() != null && device.getName().startsWith("ASD_")
                            || (device != null) && (device.getName() != null) && device.getName().startsWith("HL_"))) {
                        boolean hasInCashList = false;
                        // Linear search by address, so a device advertising repeatedly is added
                        // once; only a new address triggers a state refresh.
                        for (int i = 0; i < bluetoothDevices.size(); i++) {
                            if (bluetoothDevices.get(i).getAddress().equals(device.getAddress())) {
                                hasInCashList = true;
                                break;
                            }
                        }
                        if (!hasInCashList) {
                            bluetoothDevices.add(device);
                            refreshDeviceState();
                        }
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    for (ScanResult result : results) {
                        BluetoothDevice device = result.getDevice();
                        if ((device != null) && (device.getName() != null) && device.getName().startsWith("ASD_")
                                || (device != null) && (device.getName() != null) && device.getName().startsWith("HL_")) {
                            boolean hasInCashList = false;
                            for (int i = 0; i < bluetoothDevices.size(); i++) {
                                if (bluetoothDevices.get(i).getAddress().equals(device.getAddress())) {
                                    hasInCashList = true;
                                    break;
                                }
                            }
                            if (!hasInCashList) {
                                bluetoothDevices.add(device);
                                refreshDeviceState();
                            }
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }
            };
        }
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initBle(activity);
                }
            }, 1000);
            return;
        }
        if (bluetoothLeScanner != null) {
            try {
                // Exceptions from startScan, such as a missing permission, are caught and printed
                // so fragment creation continues without a scan.
                bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // The inflated view is cached, so initView and initData run only once per fragment
        // instance, even when the view is requested again.
        if (rootView == null) {
            View view = inflater.inflate(R.layout.activity_key, container, false);
            initView(view);
            initData();
            rootView = view;
        }
        return rootView;
    }

    @Override
    public void updateUI() {
        if (adBg != null) {
            adBg.setImageDrawable(null);
        }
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
            // Set before the request so onResume does not report the old ad as shown while the new
            // one is loading.
            requestNewAd = true;
            getRedPacketAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cover is shown when a device is tapped; hiding it here makes the list usable again
        // after RedPacketActivity returns.
        cover.setVisibility(View.GONE);
        updateDeviceList();
        FragmentActivity activity = getActivity();
        // The ad display is reported only when MainActivity's current tab is index 2.
        if (activity != null && ((MainActivity) activity).getCurrentTab() == 2) {
            if (currentAd != null && !requestNewAd) {
                AdManager.adShow(currentAd);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "KeyFragment onStart ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "KeyFragment onStop ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "KeyFragment onDestroy ");
        // Removes any pending Bluetooth-init retry so it cannot run after the fragment is
        // destroyed.
        bleHandler.removeCallbacksAndMessages(null);
        if (bluetoothLeScanner != null) {
            try {
                // Failures while stopping the scan are ignored.
                bluetoothLeScanner.stopScan(scanCallback);
            } catch (Exception exception) {

            }
        }
    }

    private void initView(View view) {
        close = (ImageView) view.findViewById(R.id.key_close);
        adBg = (ImageView) view.findViewById(R.id.key_main);
        adLabel = (TextView) view.findViewById(R.id.ad_label);
        cover = view.findViewById(R.id.cover);
        close.setOnClickListener(this);
        adBg.setOnClickListener(this);
        // Registering a listener makes the cover clickable, so it absorbs taps while visible;
        // onClick has no case for it, so those taps do nothing.
        cover.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        keyRepository = new KeyRepository();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The adapter shares deviceList, so the refresh methods only need to mutate that list and
        // notify.
        deviceAdapter = new DeviceAdapter(R.layout.device_item, deviceList);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DeviceDivider());
        recyclerView.setAdapter(deviceAdapter);

        deviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                //判断当前户是否停用
                EstateParam estateParam = EstateParamData.getInstance().getEstateParam();
                // A null EstateParam skips the suspension check and asks for the data to be
                // loaded, so this tap proceeds and a later tap can be checked.
                if (null != estateParam) {
                    // The dialog and early return happen only when the punishment status is 1 and
                    // the type is 2 or 4. Any other combination falls through and opens the
                    // device.
                    if (estateParam.getPunishStatus() == 1
                            && (estateParam.getOverduePunishType() == 2 || estateParam.getOverduePunishType() == 4)) {
                        int dialogType = estateParam.getOverduePunishType();
                        String dialogContent = "";
                        switch (dialogType) {
                            case 1:
                                dialogContent = "人脸识别开门已停用";
                                break;
                            case 2:
                                dialogContent = "APP钥匙包开门已停用";
                                break;
                            case 3:
                                dialogContent = "门卡开门已停用";
                                break;
                            case 4:
                                dialogContent = "所有开门方式已停用";
                                break;
                        }
                        // The title is the per-type message, and the body places it after a
                        // property-fee-overdue prefix. Confirm opens PropertyFeeActivity; both
                        // buttons dismiss the dialog.
                        DialogCreater.alertDialog(activity, dialogContent,
                                "物业费逾期导致" + dialogContent + "，缴费后自动启用",
                                "去缴费", "关闭", new DialogCreater.DialogAlertCallBack() {
                                    @Override
                                    public void confirm(Dialog dialog) {
                                        Intent intent = new Intent();
                                        intent.setClass(activity, PropertyFeeActivity.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        return;
                    }
                } else {
                    EstateParamData.getInstance().requestData(null);
                }

                // Covers the list so further taps are blocked until onResume hides it again.
                cover.setVisibility(View.VISIBLE);
                CheckedData<DeviceInfo> checkedData = (CheckedData<DeviceInfo>) baseQuickAdapter.getItem(i);
                DeviceInfo deviceInfo = checkedData.data;
                Intent intent = new Intent(getActivity(), RedPacketActivity.class);
                // DeviceInfo is cast to Parcelable so the Parcelable overload of putExtra is used;
                // the current ad, possibly null, travels with it.
                intent.putExtra("key_device", (Parcelable) deviceInfo);
                intent.putExtra("key_ad", currentAd);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 每次更新deviceList，都会把之前的数据清空
     */
    private void refreshDeviceList(List<DeviceInfo> data) {
        // Rebuilds every row and sets its checked flag from the scan results seen so far. A null
        // or empty input leaves the list empty.
        deviceList.clear();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                CheckedData<DeviceInfo> checkedData = new CheckedData<>();
                checkedData.data = data.get(i);
                checkedData.checked = hasInBLEDevices(checkedData.data);
                deviceList.add(checkedData);
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Called after each new scanned device. It recomputes the checked flag for every row and
     * notifies only the rows whose flag actually changed, not the whole list.
     */
    private void refreshDeviceState() {
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                CheckedData<DeviceInfo> checkedData = deviceList.get(i);
                boolean checked = hasInBLEDevices(checkedData.data);
                if (checkedData.checked != checked) {
                    checkedData.checked = checked;
                    deviceAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Matches a device against the scanned names by door type. Type 6 needs an exact match with
     * "ASD_" plus the uppercased mcuMac. Types 7, 8, 9, 10 and 14 strip colons from deviceUuid, so
     * "ab:cd:ef" becomes "HL_ABCDEF", and compare case-insensitively with the trimmed device name.
     * Any other type never matches. An empty scan list returns false at once.
     */
    private boolean hasInBLEDevices(DeviceInfo deviceInfo) {
        if ((bluetoothDevices == null) || (bluetoothDevices.size() == 0)) {
            return false;
        }
        for (int i = 0; i < bluetoothDevices.size(); i++) {
            BluetoothDevice bluetoothDevice = bluetoothDevices.get(i);
            switch (deviceInfo.doorDeviceType) {
                case 6:
                    String name = "ASD_" + deviceInfo.mcuMac.toUpperCase();
                    if (name.equals(bluetoothDevice.getName())) {
                        return true;
                    }
                    break;
                case 7:
                case 9:
                case 10:
                case 14:
                case 8:
                    String hlStr = "HL_" + deviceInfo.deviceUuid.replaceAll(":", "").toUpperCase();
                    if (bluetoothDevice.getName() != null && bluetoothDevice.getName().trim().equalsIgnoreCase(hlStr)) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    private void initData() {
        // A null device list is treated as empty so the list is still refreshed, which also
        // notifies the adapter.
        List<DeviceInfo> localDevices = RoomsData.getInstance().getDeviceList();
        if (localDevices == null) {
            localDevices = new ArrayList<>();
        }
        //户钥匙过期也要清空设备列表
        if (RoomsData.getInstance().authExpired()) {
            localDevices.clear();
        }
        refreshDeviceList(localDevices);
    }

    /**
     * Does nothing when there is no room info or the view has not been set up yet (keyRepository
     * is created in initView).
     */
    private void getRedPacketAd() {
        HouseHolderInfo houseHolderInfo = RoomsData.getInstance().getRoomInfo();
        if (houseHolderInfo != null && keyRepository != null) {
            keyRepository.getKeyAd(houseHolderInfo.getHouseHolderId(), responseCallback);
        }
    }

    private void updateDeviceList() {
        // Without authorisation an empty list is used, which clears the displayed devices. With
        // authorisation but a null device list, the refresh is skipped and the previous rows
        // remain.
        List<DeviceInfo> deviceInfos = new ArrayList<>();
        if (RoomsData.getInstance().hasAuth()) {
            deviceInfos = RoomsData.getInstance().getDeviceList();
        }
        if (deviceInfos != null) {
            refreshDeviceList(deviceInfos);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.key_close:
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    return;
                }
                // Dropping the ad means a later device tap sends no ad and onResume reports no
                // display until a new ad is loaded.
                currentAd = null;
                adBg.setImageDrawable(null);
                activity.backToLastFragment();
                break;
            case R.id.key_main:
                // Forwards the current ad, possibly null, to AdManager together with the activity.
                AdManager.adClick(currentAd, getActivity());
                break;
            default:
                break;
        }
    }


}
