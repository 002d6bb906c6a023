/*
 * Holds the one name TextView of a single-text row, found once when the holder is created.
 */
package com.smart.community.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.smart.community.R;

public class SingleTextViewHolder extends RecyclerView.ViewHolder {

    TextView name;

    SingleTextViewHolder(View itemView) {
        super(itemView);

        name = (TextView) itemView.findViewById(R.id.name);
    }
}
