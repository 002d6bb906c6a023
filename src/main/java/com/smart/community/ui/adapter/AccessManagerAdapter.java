/*
 * Shows AccessManagerInfo records, one row each, with a name, a relation label taken from
 * customerType, and a "created to expires" date range. Rows whose expiry date counts as expired
 * are grayed out and get an expired label. Tapping a row reads its record back from the view tag
 * and opens AuthEditActivity with it under "key_access". setData only swaps the list, so the
 * caller must notify the RecyclerView afterwards.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.net.entity.AccessManagerInfo;
import com.smart.community.ui.activity.AuthEditActivity;
import com.smart.community.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class AccessManagerAdapter extends RecyclerView.Adapter<AccessManagerAdapter.AccessManagerViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied; it stays null until setData runs, and getItemCount treats
     * null as zero rows.
     */
    private List<AccessManagerInfo> data;

    public AccessManagerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces null with an empty list so binding never meets a null list. No change notification
     * is sent here.
     */
    public void setData(List<AccessManagerInfo> dat) {
        if (dat == null) {
            dat = new ArrayList();
        }
        data = dat;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
        // directly; all rows share this one type.
        return R.layout.access_manager_item;
    }

    @Override
    public AccessManagerAdapter.AccessManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AccessManagerAdapter.AccessManagerViewHolder(
                LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(AccessManagerAdapter.AccessManagerViewHolder holder, int position) {

        AccessManagerInfo it = data.get(position);
        // The tag lets the single shared click listener recover this row's record.
        holder.itemView.setTag(it);

        holder.name.setText(it.name);

        String nick = "";
        // Only customerType 1, 2 and 4 map to labels; any other value, for example 3, leaves the
        // relation text empty.
        if (it.customerType == 1) {
            nick = "业主";
        } else if (it.customerType == 2) {
            nick = "家人";
        } else if (it.customerType == 4) {
            nick = "租客";
        } else {
            nick = "";
        }

        holder.relation.setText(nick);
        // Both dates are shown as received, joined by a fixed separator, with no formatting here.
        String date = it.createDate + " 至 " + it.expireDate;
        holder.date.setText(date);

        boolean isVali = false;
        // A null or empty expireDate skips the check, so that row is drawn as not expired.
        if (!TextUtils.isEmpty(it.expireDate)) {
            isVali = DateUtil.isExpire(it.expireDate);
        }
        setExpired(holder , isVali);


        holder.itemView.setOnClickListener(onClickListener);
    }

    /**
     * Sets all three text colors and the label visibility on every bind, because a recycled holder
     * would otherwise keep the previous row's look.
     */
    private void setExpired(AccessManagerViewHolder holder, boolean isVali) {
        int color = -1;
        if(isVali){
            color = Color.parseColor("#afafaf");
            holder.expiredLabel.setVisibility(View.VISIBLE);
        }else{
            color = Color.parseColor("#444444");
            holder.expiredLabel.setVisibility(View.GONE);
        }

        holder.name.setTextColor(color);
        holder.relation.setTextColor(color);
        holder.date.setTextColor(color);

    }

    /**
     * One listener serves every row and relies on the tag set in onBindViewHolder, so that tag
     * must stay an AccessManagerInfo.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AccessManagerInfo item = (AccessManagerInfo) view.getTag();
            Intent intent = new Intent(mContext, AuthEditActivity.class);
            // Passing the object as an Intent extra requires AccessManagerInfo to be Serializable
            // or Parcelable.
            intent.putExtra("key_access", item);
            mContext.startActivity(intent);
        }
    };

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Finds the four TextViews once per holder, so binding does not search the view tree again.
     */
    class AccessManagerViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView relation;
        TextView date;
        TextView expiredLabel;


        AccessManagerViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            relation = (TextView) itemView.findViewById(R.id.relation);
            date = (TextView) itemView.findViewById(R.id.date);
            expiredLabel = (TextView) itemView.findViewById(R.id.expired);
        }
    }
}
