/*
 * Binds quiet-time settings rows, each showing an estate name with a role tag, an optional
 * position and the do-not-disturb window. The switch state and the time text come from
 * enableNotice and the start and end times. Handling a tap on the switch is left to the host's
 * child-click listener.
 */
package com.smart.community.ui.adapter;

import android.text.TextUtils;
import android.widget.Switch;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.net.entity.Notice;

public class NoticeAdapter extends BaseQuickAdapter<Notice, BaseViewHolder> {
    public NoticeAdapter() {
        super(R.layout.quite_setting_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Notice item) {
        String customerType = null;
        // customerType 1, 2 and 4 map to owner, family and tenant tags, which are appended after
        // the estate name.
        if (item.customerType.intValue() == 1) {
            customerType = "[业主]";
        } else if (item.customerType.intValue() == 2) {
            customerType = "[家人]";
        } else if (item.customerType.intValue() == 4) {
            customerType = "[租客]";
        }
        helper.setText(R.id.village_name, item.estateName + customerType);
        if (!TextUtils.isEmpty(item.position)) {
            helper.setText(R.id.address, item.position);
            helper.setVisible(R.id.address, true);
        } else {
            helper.setVisible(R.id.address, false);
        }
        Switch switch_button = (Switch) helper.getView(R.id.switch_button);
        // enableNotice 0 turns the switch on and shows the quiet window. Any other value turns the
        // switch off and hides the time.
        if (item.enableNotice.intValue() == 0) {
            switch_button.setChecked(true);
            helper.setVisible(R.id.time, true);
            String time = "免打扰时段";
            // Times are cut to their first five characters, so "22:30:00" and "07:00:00" give
            // "免打扰时段22:30-07:00". A missing or shorter start falls back to 00:00, and a missing or
            // shorter end falls back to 23:59.
            if (!TextUtils.isEmpty(item.unNoticeStartTime) && item.unNoticeStartTime.length() >= 5) {
                time += item.unNoticeStartTime.substring(0, 5);
            } else {
                time += "00:00";
            }
            if (!TextUtils.isEmpty(item.unNoticeEndTime) && item.unNoticeEndTime.length() >= 5) {
                time += "-" + item.unNoticeEndTime.substring(0, 5);
            } else {
                time += "-23:59";
            }
            helper.setText(R.id.time, time);
        } else {
            switch_button.setChecked(false);
            helper.setVisible(R.id.time, false);
        }
        helper.addOnClickListener(R.id.switch_button);
    }
}
