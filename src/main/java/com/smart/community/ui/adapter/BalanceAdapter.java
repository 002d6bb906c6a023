/*
 * Shows Balance records as rows with the estate name, creation date and a signed amount,
 * converting the stored amount from hundredths to units. No sorting or click handling is done.
 * setData keeps the list as given and turns null into an empty list.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.net.entity.Balance;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额
 */
public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.BalanceViewHolder> {

    private Context mContext;
    private int mCurrent = 0;
    private List<Balance> dataList;

    public BalanceAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<Balance> dataList) {

        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        // Stored by reference; the RecyclerView must be notified by the caller.
        this.dataList = dataList;
    }


    @Override
    public int getItemViewType(int position) {
        return R.layout.account_balance_item;
    }

    @Override
    public BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BalanceViewHolder(
                LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(BalanceViewHolder holder, int position) {

        Balance balance = dataList.get(position);
        holder.itemView.setTag(balance);
        holder.type.setText(balance.estateName);
        holder.time.setText(balance.createDate);
        // Float division by 100 turns hundredths into units, for example 1250 gives 12.5. Java's
        // default float text is used, so 1200 shows as "12.0".
        float money = balance.redPacketMoney / 100F;
        String text = "";
        // isWithdraw 0 gets a "+ " prefix and 1 gets "- "; any other value leaves the amount text
        // empty.
        if (balance.isWithdraw == 0) {
            text = "+ " + money;
        } else if (balance.isWithdraw == 1) {
            text = "- " + money;
        }

        holder.money.setText(text);
    }


    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class BalanceViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView type;
        TextView time;
        TextView money;

        BalanceViewHolder(View itemView) {
            super(itemView);
            // Holds the same reference as itemView.
            view = itemView;
            money = (TextView) itemView.findViewById(R.id.money);
            time = (TextView) itemView.findViewById(R.id.time);
            type = (TextView) itemView.findViewById(R.id.type);
        }
    }

}
