/*
 * Binds a sectioned room-switching list in which header rows show a title, type 1 rows show a
 * RoomDetail and type 2 rows show an Estate. The layout for each row is picked by its item type,
 * so each item's info object must match its type for the casts in convert to succeed. Both kinds
 * of row ask the RoomsData singleton whether the entry is the current one, and show the selected
 * label only for that entry. Expired rooms also get a renewal status and a renew button, whose
 * clicks go to the adapter's child-click listener.
 */
package com.smart.community.ui.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseSectionMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.utils.DateUtil;
import com.smart.community.vo.SectionMultipleRoomItem;

import java.util.List;

/**
 * 房屋列表适配器
 */

public class RoomChangeAdapter extends BaseSectionMultiItemQuickAdapter<SectionMultipleRoomItem, BaseViewHolder> {

    /**
     * layoutResId is the section header layout, and item types 1 and 2 map to their own row
     * layouts, so getItemType on each item must return exactly 1 or 2.
     */
    public RoomChangeAdapter(int layoutResId, List data) {
        super(layoutResId, data);
        addItemType(1, R.layout.room_valide_item);
        addItemType(2, R.layout.room_other_item);
    }


    @Override
    protected void convertHead(BaseViewHolder helper, SectionMultipleRoomItem item) {
        // Header rows only carry the header string and have no info object.
        helper.setText(R.id.cate_title, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, SectionMultipleRoomItem item) {
        // Built from the estate name, or "" when it is empty, plus a role suffix; an owner of "X"
        // reads "X[业主]", and any customerType other than 1, 2 or 4 adds no suffix.
        String villageName;
        switch (helper.getItemViewType()) {
            case 1:
                RoomDetail room = (RoomDetail)item.getInfo();
                if(!TextUtils.isEmpty(room.estateName)){
                    villageName = room.estateName;

                }else{
                    villageName = "";
                }
                //1 业主，2 家人，4 租客
                if(room.customerType.intValue() == 1){
                    villageName = villageName + "[业主]";
                }else if(room.customerType.intValue() == 2){
                    villageName = villageName + "[家人]";
                }else if(room.customerType.intValue() == 4){
                    villageName = villageName + "[租客]";
                }

                helper.setText(R.id.room_name, villageName);
                helper.setText(R.id.position, room.position);

                // Renewal widgets only appear once DateUtil reports the expire date as passed;
                // every branch sets both views because recycled rows keep their last state.
                if(DateUtil.isExpire(room.expireDate)){
                    // A null renewStatus on an expired room hides both the status text and the
                    // button.
                    if(room.renewStatus != null){
                        //1 待审核，2 不通过，其他 可申请续期
                        if(room.renewStatus.intValue() == 1){
                            helper.setVisible(R.id.renew_status, true);
                            helper.setText(R.id.renew_status,"等待续期审核");
                            helper.setVisible(R.id.renew, false);
                        }else if(room.renewStatus.intValue() == 2){
                            helper.setVisible(R.id.renew_status, true);
                            helper.setText(R.id.renew_status,"续期不通过");
                            helper.setVisible(R.id.renew, false);
                        }else{
                            // Any status other than 1 or 2 (for example 3) lets the user apply,
                            // and only this case shows the renew button and registers its child
                            // click.
                            helper.setVisible(R.id.renew_status, true);
                            helper.setText(R.id.renew_status,"申请续期");
                            helper.setVisible(R.id.renew, true);
                            helper.addOnClickListener(R.id.renew);

                        }
                    }else{
                        helper.setVisible(R.id.renew_status, false);
                        helper.setVisible(R.id.renew, false);
                    }
                }else{
                    // setVisible(false) makes the views invisible but keeps their space, unlike
                    // setGone below.
                    helper.setVisible(R.id.renew_status, false);
                    helper.setVisible(R.id.renew, false);
                }


                // setGone(true) shows the label and setGone(false) removes it from the layout.
                if (RoomsData.getInstance().isCurrent(room)) {
                    helper.setGone(R.id.selected_label, true);
                } else {
                    helper.setGone(R.id.selected_label,false);
                }
                break;
            case 2:
                // Type 2 rows show the estate's name and its province, city and area.
                Estate estate = (Estate)item.getInfo();
                helper.setText(R.id.village_name, estate.estateName);
                helper.setText(R.id.province, estate.province);
                helper.setText(R.id.city, estate.city);
                helper.setText(R.id.region, estate.area);
                if (RoomsData.getInstance().isCurrent(estate)) {
                    helper.setGone(R.id.selected_label, true);
                } else {
                    helper.setGone(R.id.selected_label, false);
                }
                break;
            default:
                break;

        }

    }

}
