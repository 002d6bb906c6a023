/*
 * Shows the fixed facility list from CheckedData.getHouseFacilities() as toggle labels. The
 * adapter registers itself as the item click listener, each click flips that item's checked flag
 * and redraws the row, and getCheckedList collects the checked names in list order. The checked
 * state lives in the CheckedData items themselves.
 */
package com.smart.community.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.ui.entity.CheckedData;

import java.util.ArrayList;
import java.util.List;

public class HouseFac2Adapter extends BaseQuickAdapter<CheckedData<String>, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {
    private List<CheckedData<String>> dataList = new ArrayList<>();

    public HouseFac2Adapter() {
        super(R.layout.house_fac_item, null);
        setOnItemClickListener(this);
        setNewData(CheckedData.getHouseFacilities());
    }

    public List<String> getCheckedList() {
        List<String> result = new ArrayList<>();

        // Builds a new list on each call, which is empty when nothing is checked.
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).checked) {
                result.add(getData().get(i).data);
            }
        }

        return result;
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckedData<String> item) {

        // Binds the facility name and the background of fac_name.
        helper.setText(R.id.fac_name, item.data);
        if (!item.checked) {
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

            // Redraws only the clicked row, so convert swaps its background to match the new flag.
            notifyItemChanged(position);
        }
    }
}
