/*
 * Lists Room entries by roomName in alley_item rows, sorted in setData with PinyinComparator, and
 * opens AddInfoActivity for the tapped room. Each bound row stores its Room as its tag and shares
 * one internal click listener. That listener reads the tag back and passes the room in the Intent
 * under "key_room". getPositionForSection finds the first row for an index letter.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.community.R;
import com.smart.community.net.entity.Room;
import com.smart.community.ui.activity.AddInfoActivity;
import com.smart.community.ui.adapter.comparator.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoomAdapter extends RecyclerView.Adapter<SingleTextViewHolder> {

    private Context mContext;
    private int mCurrent = 0;
    private List<Room> dataList;

    public RoomAdapter(Context context) {
        mContext = context;
    }

    /**
     * Sorts the caller's list in place and sends no notification; null becomes an empty list and
     * empty input skips the sort.
     */
    public void setData(List<Room> dataList) {
        this.dataList = dataList == null ? new ArrayList<>() : dataList;
        if(this.dataList.size() == 0) return;
        Collections.sort(this.dataList, new PinyinComparator());
    }

    @Override
    public SingleTextViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new SingleTextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SingleTextViewHolder holder, int position) {
        Room room = dataList.get(position);
        holder.itemView.setTag(room);
        holder.name.setText(room.roomName);

        holder.itemView.setOnClickListener(onClickListener);
    }

    /**
     * A field initializer, so the listener is created with the adapter and is already set when the
     * first row binds.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Room room = (Room) view.getTag();
            Intent intent = new Intent(mContext, AddInfoActivity.class);
            intent.putExtra("key_room", room);
            mContext.startActivity(intent);
        }
    };

    @Override
    public int getItemCount() {
        return (dataList == null ? 0 : dataList.size());
    }

    /**
     * Returns the first index whose uppercased sortLetters starts with section, or -1 if none
     * does; sortLetters must be non-empty.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            if (dataList.get(i).sortLetters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.alley_item;
    }

}
