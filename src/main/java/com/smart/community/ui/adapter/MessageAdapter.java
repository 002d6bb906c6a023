/*
 * Shows message rows with title, category, estate, time, content and an unread dot, and opens
 * MessageDetailActivity on tap. Binding reads each MessageItem's type and status. A tap marks the
 * item read in place, rebinds its row so the dot disappears, and passes the whole item to the
 * detail screen under key_message.
 */
package com.smart.community.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.ui.activity.MessageDetailActivity;
import com.smart.community.ui.entity.MessageItem;
import com.smart.community.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private int mCurrent = 0;

    private Context mContext;
    private List<MessageItem> messages;

    public MessageAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Stores the list without notifying the RecyclerView. A null list becomes an empty one.
     */
    public void setData(List<MessageItem> messages) {
        this.messages = messages == null ? new ArrayList<>() : messages;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {
        final MessageItem message = messages.get(position);
        holder.itemView.setTag(message);
        holder.title.setText(StringUtil.getHTMLStr(message.title));
        // The top divider is hidden only on the first row, so the list does not start with a line.
        if (position == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        // type 0, 1 and 2 map to community notice, authorization info and system notice labels.
        // Other values set no text.
        if (message.type.intValue() == 0) {
            holder.type.setText("社区公告");
        } else if (message.type.intValue() == 1) {
            holder.type.setText("授权信息");
        } else if (message.type.intValue() == 2) {
            holder.type.setText("系统通知");
        }
        // The estate name is shown after a leading dash.
        String addressStr = "-" + message.estateName;
        holder.address.setText(addressStr);
        holder.time.setText(message.createDate);
        holder.content.setText(StringUtil.getHTMLStr(message.content));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting status to 1 before notifyItemChanged makes the rebind hide the unread
                // dot. The position used is the one captured when the row was bound.
                message.status = 1;
                notifyItemChanged(position);
                Intent intent = new Intent(mContext, MessageDetailActivity.class);
                intent.putExtra("key_message", message);
                mContext.startActivity(intent);
            }
        });

        // status 0 means unread and shows the dot. Any other value hides it but keeps its space.
        if (message.status.intValue() == 0) {
            holder.dotNew.setVisibility(View.VISIBLE);
        } else {
            holder.dotNew.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.message_item;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        View line;
        ImageView dotNew;
        TextView title;
        TextView time;
        TextView type;
        TextView address;
        TextView content;
        View view;

        MessageViewHolder(View view) {
            super(view);
            this.view = view;
            line = view.findViewById(R.id.line_top);
            dotNew = view.findViewById(R.id.new_dot);
            title = view.findViewById(R.id.title);
            time = view.findViewById(R.id.time);
            type = view.findViewById(R.id.type);
            address = view.findViewById(R.id.address);
            content = view.findViewById(R.id.content);
        }
    }
}
