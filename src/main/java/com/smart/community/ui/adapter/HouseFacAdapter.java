/*
 * Shows the fixed facility list from CheckedData.getHouseFacilities() as labels whose background
 * reflects each item's checked flag. With needCheck true, clicks toggle items. setCheckedData
 * preselects items by name, and getCheckedList reads the selection back in list order.
 */
package com.smart.community.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.ui.entity.CheckedData;

import java.util.ArrayList;
import java.util.List;

public class HouseFacAdapter extends BaseQuickAdapter<CheckedData<String>, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

    public HouseFacAdapter(boolean needCheck) {
        super(R.layout.house_fac_item, null);
        // Without needCheck no listener is set, and the labels are for display only.
        if(needCheck) {
            setOnItemClickListener(this);
        }
        setNewData(CheckedData.getHouseFacilities());
    }

    public List<String> getCheckedList() {
        List<String> result = new ArrayList<>();

        for(int i = 0; i < getData().size(); i++) {
            if (getData().get(i).checked) {
                result.add(getData().get(i).data);
            }
        }

        return result;
    }

    public void setCheckedData(List<String> facList) {
        // A null or empty list returns early and leaves the current flags untouched, so this
        // method cannot clear every selection.
        if(facList == null || facList.size() == 0) {
            return;
        }

        for(int i = 0; i < getData().size(); i++) {

            // Matching uses List.contains, so names must equal the facility strings exactly. Names
            // not in the facility list are ignored.
            if(facList.contains(getData().get(i).data)) {
                getData().get(i).checked = true;
            } else {
                getData().get(i).checked = false;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckedData<String> item) {
        helper.setText(R.id.fac_name, item.data);

        if(!item.checked) {
            helper.setBackgroundRes(R.id.fac_name, R.drawable.life_fac_label_bg);
        } else {
            helper.setBackgroundRes(R.id.fac_name, R.drawable.life_shop_label_bg);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CheckedData<String> data = mData.get(position);
        if (data != null) {
            data.checked = !data.checked;

            notifyItemChanged(position);
        }
    }
}
