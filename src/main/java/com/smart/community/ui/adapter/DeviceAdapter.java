/*
 * Binds a checkable list of devices. Each row shows the device name, an icon chosen by device
 * type, and a background chosen by the wrapper's checked flag.
 */
package com.smart.community.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.net.entity.DeviceInfo;
import com.smart.community.ui.entity.CheckedData;

import java.util.List;

public class DeviceAdapter extends BaseQuickAdapter<CheckedData<DeviceInfo>, BaseViewHolder> {
    public DeviceAdapter(int layoutResId, List<CheckedData<DeviceInfo>> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckedData<DeviceInfo> item) {

        DeviceInfo bean = item.data;
        helper.setText(R.id.device_name, bean.deviceName);
        // Only deviceType 1 gets the danyuan1 icon. Every other value, including unknown ones,
        // falls to the zhengmen icon.
        if (bean.deviceType == 1) {
            helper.setBackgroundRes(R.id.device_type_iv, R.mipmap.yaoshibao_danyuan1);
        } else {
            helper.setBackgroundRes(R.id.device_type_iv, R.mipmap.yaoshibao_zhengmen);
        }
        // Both branches set a background, so a recycled row never keeps the previous item's
        // checked look.
        if (item.checked) {
            helper.setBackgroundRes(R.id.bg_iv, R.mipmap.circle_green);
        } else {
            helper.setBackgroundRes(R.id.bg_iv, R.mipmap.circle_orange);
        }
    }
}
