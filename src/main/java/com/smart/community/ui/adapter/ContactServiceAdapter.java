/*
 * Lists Person entries as rows showing each title. A caller-supplied click listener is attached to
 * every row, and the row's Person is stored as its tag. setData keeps the list by reference, turns
 * null into an empty list and does not notify the RecyclerView.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.net.entity.Person;

import java.util.ArrayList;
import java.util.List;

public class ContactServiceAdapter extends RecyclerView.Adapter<ContactServiceAdapter.ContactServiceViewHolder> {

    private Context mContext;
    private List<Person> dataList;
    /**
     * One listener serves all rows; it must find the tapped Person by casting view.getTag().
     */
    private View.OnClickListener onItemClickListener;

    public ContactServiceAdapter(Context context, View.OnClickListener onItemClickListener) {
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(List<Person> dat) {
        if (dat == null) {
            dat = new ArrayList();
        }
        dataList = dat;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.contact_service_item;
    }

    @Override
    public ContactServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactServiceViewHolder(
                LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactServiceViewHolder holder, int position) {

        Person it = dataList.get(position);
        holder.name.setText(it.title);

        // The tag is reset on every bind, so a recycled row always reports its current Person.
        holder.itemView.setTag(it);
        holder.itemView.setOnClickListener(onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class ContactServiceViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView tel;


        /**
         * Looks up both child views once per holder.
         */
        ContactServiceViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            tel = (ImageView) itemView.findViewById(R.id.tel);
        }
    }
}
