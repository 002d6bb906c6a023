/*
 * Shows HouseResource listings as cards and opens a detail screen when one is tapped. setData
 * stores the list. getItemViewType hands the layout id to onCreateViewHolder for inflation.
 * onBindViewHolder fills the picture, title, type badge, up to three feature labels, price and
 * size line for each row, then tags the row view with its listing. The shared click listener reads
 * that tag back to choose which detail activity to start.
 */
package com.smart.community.ui.adapter;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.manager.ImagManager;
import com.smart.community.net.entity.HouseResource;
import com.smart.community.tools.ParamsTool;
import com.smart.community.ui.activity.HouseDetailActivity;
import com.smart.community.ui.activity.HouseRentDetailActivity;
import com.smart.community.ui.activity.HouseSellDetailActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LifeHouseAdapter extends RecyclerView.Adapter<LifeHouseAdapter.LifeShopViewHolder> {

    private int mCurrent = 0;

    private Context mContext;
    private List<HouseResource> shopInfos;

    public LifeHouseAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller has to trigger a refresh
     * afterwards. A null list becomes an empty one, so getItemCount and binding stay valid.
     */
    public void setData(List<HouseResource> shopInfos) {
        this.shopInfos = shopInfos == null ? new ArrayList<>() : shopInfos;
    }

    @Override
    public LifeShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly.
        return new LifeShopViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(LifeShopViewHolder holder, int position) {
        HouseResource shopInfo = shopInfos.get(position);
        // Cancels any pending load on the recycled ImageView so an earlier listing's picture
        // cannot land here. When images is empty or an empty array, nothing new is loaded.
        Glide.with(mContext).clear(holder.pic);
        if (!TextUtils.isEmpty(shopInfo.images)) {
            Gson gson = new Gson();
            // images holds a JSON array. Only its first entry is shown, after ParamsTool adds a
            // suffix to the address.
            List<String> albums = gson.fromJson(shopInfo.images, List.class);
            if (albums != null && albums.size() > 0) {
                String album = albums.get(0);
                ImagManager.loadImg(mContext, ParamsTool.addSuffixCommonHouseItem(album), holder.pic);
            }
        }
        // The title falls back to the estate name, then to "--" when both are empty.
        if (!TextUtils.isEmpty(shopInfo.title)) {
            holder.name.setText(shopInfo.title);
        } else if (!TextUtils.isEmpty(shopInfo.estateName)) {
            holder.name.setText(shopInfo.estateName);
        } else {
            holder.name.setText("--");
        }
        if (shopInfo.type != null) {
            if (shopInfo.type.intValue() == 0) {
                holder.type.setText("出售");
            } else if (shopInfo.type.intValue() == 1) {
                holder.type.setText("租赁");
            } else if (shopInfo.type.intValue() == 2) {
                holder.type.setText("新房");
            }
        } else {
            holder.type.setVisibility(View.GONE);
        }

        //特色标签
        if (!TextUtils.isEmpty(shopInfo.feature)) {
            // feature is comma-separated, and only its first three entries get a label. For "a,b",
            // label1 shows a, label2 shows b and label3 is set INVISIBLE, which keeps its space.
            // Every branch sets all three visibilities because a recycled holder keeps the state
            // of its previous row. split drops trailing empty strings, so a value made only of
            // commas gives a zero-length array and takes the count-0 branch.
            String[] labels = shopInfo.feature.split(",");
            int count = labels.length;
            if (count > 0) {
                holder.label1.setText(labels[0]);
                holder.label1.setVisibility(View.VISIBLE);
                if (count > 1) {
                    holder.label2.setText(labels[1]);
                    holder.label2.setVisibility(View.VISIBLE);
                    if (count > 2) {
                        holder.label3.setText(labels[2]);
                        holder.label3.setVisibility(View.VISIBLE);
                    } else {
                        holder.label3.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.label2.setVisibility(View.INVISIBLE);
                    holder.label3.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.label1.setVisibility(View.INVISIBLE);
                holder.label2.setVisibility(View.INVISIBLE);
                holder.label3.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.label1.setVisibility(View.INVISIBLE);
            holder.label2.setVisibility(View.INVISIBLE);
            holder.label3.setVisibility(View.INVISIBLE);
        }
        //销售价格
        if (shopInfo.singlePrice != null && shopInfo.singlePrice.intValue() > 0) {
            // A positive singlePrice wins over sellPrice. It is divided by 100 and printed with
            // float formatting: rent (type 1) gets a per-month suffix and any other type a
            // per-square-metre suffix, so 350000 becomes "3500.0元/月".
            float res;
            if (shopInfo.type != null && shopInfo.type.intValue() == 1) {
                res = shopInfo.singlePrice.intValue() / 100.0f;
                holder.time.setText(String.valueOf(res + "元/月"));
            } else {
                res = shopInfo.singlePrice.intValue() / 100.0f;
                holder.time.setText(String.valueOf(res + "元/m²"));
            }
            holder.time.setVisibility(View.VISIBLE);
        } else if (shopInfo.sellPrice != null && shopInfo.sellPrice > 0) {
            // The total price is divided by 1,000,000 and shown with two decimals and a 万 suffix,
            // so 125000000 gives "125.00万".
            float res = shopInfo.sellPrice / 1000000.0f;
            DecimalFormat df = new DecimalFormat("0.00");
            holder.time.setText(String.valueOf(df.format(res) + "万"));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            // Neither price is positive, so the price view is hidden but keeps its space.
            holder.time.setVisibility(View.INVISIBLE);
        }
        //设置面积户型
        String addrStr = "";
        // Builds the size line from whichever fields are present: acreage 89 with 3 bedrooms, 2
        // halls and 1 toilet gives "89m² 3室2厅1卫". An acreage of 0 or less is skipped, but the
        // counts are appended even when they are 0.
        if (shopInfo.acreage != null && shopInfo.acreage.intValue() > 0) {
            addrStr += shopInfo.acreage + "m² ";
        }
        if (shopInfo.bedroomCounts != null) {
            addrStr += shopInfo.bedroomCounts + "室";
        }
        if (shopInfo.hallCounts != null) {
            addrStr += shopInfo.hallCounts + "厅";
        }
        if (shopInfo.toiletCounts != null) {
            addrStr += shopInfo.toiletCounts + "卫";
        }

        if (!TextUtils.isEmpty(addrStr)) {
            holder.address.setText(addrStr);
            holder.address.setVisibility(View.VISIBLE);
        } else {
            holder.address.setVisibility(View.INVISIBLE);
        }

        // The tag carries the listing to onClickListener, which all rows share.
        holder.itemView.setTag(shopInfo);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return shopInfos == null ? 0 : shopInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.house_item;
    }

    class LifeShopViewHolder extends RecyclerView.ViewHolder {

        private TextView type;
        private ImageView pic;
        private TextView name;
        private TextView label1;
        private TextView label2;
        private TextView label3;
        private TextView time;
        private TextView address;
        private TextView distance;

        LifeShopViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.house_pic);
            name = itemView.findViewById(R.id.house_name);
            type = itemView.findViewById(R.id.house_type);
            label1 = itemView.findViewById(R.id.house_label1);
            label2 = itemView.findViewById(R.id.house_label2);
            label3 = itemView.findViewById(R.id.house_label3);
            time = itemView.findViewById(R.id.house_time);
            address = itemView.findViewById(R.id.house_address);
            distance = itemView.findViewById(R.id.house_distance);
        }
    }

    /**
     * Starts the sell, rent or new-house detail screen for type 0, 1 or 2, passing the listing id
     * as key_id. A null type or any other value does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HouseResource shopInfo = (HouseResource) v.getTag();
            Intent intent = null;
            if (shopInfo.type != null) {
                if (shopInfo.type.intValue() == 0) {
                    intent = new Intent(mContext, HouseSellDetailActivity.class);
                } else if (shopInfo.type.intValue() == 1) {
                    intent = new Intent(mContext, HouseRentDetailActivity.class);
                } else if (shopInfo.type.intValue() == 2) {
                    intent = new Intent(mContext, HouseDetailActivity.class);
                }
                if (null == intent) {
                    return;
                }
                intent.putExtra("key_id", shopInfo.id);
                mContext.startActivity(intent);
            }
        }

    };
}
