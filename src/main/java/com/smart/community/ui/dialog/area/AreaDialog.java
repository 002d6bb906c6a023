/*
 * A bottom sheet that walks province, city and area levels, loading each level's list from
 * HouseRepository with the previous pick as parent. Three tabs show the path so far and reopen a
 * level when tapped; picking a row stores it, clears deeper picks and loads the next level. The
 * pick ends on the area level or when a deeper level comes back empty, and the callback then
 * receives all three picks.
 */
package com.smart.community.ui.dialog.area;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.databinding.ItemAreaBinding;
import com.smart.community.databinding.LayoutBottomSheetDialogBinding;
import com.smart.community.net.HouseRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.ProvinceCity;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.ProvinceCityRes;
import com.smart.community.utils.CustomToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择. Picks province, then city, then area; a level with no children ends the pick early.
 */
public class AreaDialog extends Dialog {
    private final LayoutBottomSheetDialogBinding binding;
    private final TextView[] tabs;
    /**
     * Index 0 is the province, 1 the city, 2 the area; levels not yet picked are null.
     */
    private final ProvinceCityArea[] selected = new ProvinceCityArea[3];
    /**
     * Rows of the level now shown, filled from the latest response.
     */
    private final List<ProvinceCityArea> items = new ArrayList<>();
    private final AreaAdapter adapter = new AreaAdapter();
    private final HouseRepository houseRepository = new HouseRepository();
    /**
     * The level the list shows; onItemClick stores its pick in selected[level].
     */
    private int level;
    private OnSelectedResultCallBack resultCallBack;

    public AreaDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
        binding = LayoutBottomSheetDialogBinding.inflate(LayoutInflater.from(context), null, false);
        setContentView(binding.getRoot());
        tabs = new TextView[]{binding.provinceTv, binding.cityTv, binding.areaTv};
        for (int i = 0; i < 3; i++) {
            final int l = i;
            // Tapping a tab reloads its level, e.g. the province tab restarts from the province
            // list.
            tabs[i].setOnClickListener(v -> load(l));
        }
        binding.cancelTv.setOnClickListener(v -> dismiss());
        binding.rv.setLayoutManager(new LinearLayoutManager(context));
        binding.rv.addItemDecoration(new LineAreaItemDecoration(context, 1));
        binding.rv.setAdapter(adapter);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width and 60% of the screen height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6));
    }

    public void setResultCallBack(OnSelectedResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
    }

    @Override
    public void show() {
        // Every show starts at the province level.
        load(0);
        super.show();
    }

    private void load(int level) {
        // A tab opens its level only once the level above it is picked.
        if (level > 0 && selected[level - 1] == null) {
            return;
        }
        this.level = level;
        for (int i = 0; i < 3; i++) {
            // At level 1, for example, the tabs read the province name, 请选择 and blank, with the
            // current tab in the primary colour.
            tabs[i].setText(i < level ? selected[i].getName() : (i == level ? "请选择" : ""));
            tabs[i].setTextColor(getContext().getResources().getColor(i == level ? R.color.colorPrimary : R.color.colorBlack));
        }
        // The old rows are cleared before the request so the previous level's list does not stay
        // visible while loading.
        items.clear();
        adapter.notifyDataSetChanged();
        CommonListReq req = new CommonListReq();
        req.page = "1";
        // One page of up to 100 rows; children beyond that are not fetched.
        req.limit = "100";
        // Provinces load with a null parent; deeper levels use the id of the pick one level up.
        String parentId = level == 0 ? null : String.valueOf(selected[level - 1].getId());
        houseRepository.getAllProvinceCity(req, parentId, new ResponseCallback<ProvinceCityRes>() {
            @Override
            public void onSuccess(ProvinceCityRes res) {
                if (res == null || res.code != 0 || res.page == null || res.page.list == null) {
                    CustomToastUtils.showShort("获取地区失败");
                    return;
                }
                // An empty child list ends the pick early: a city with no areas reports area as
                // null. An empty province list just shows nothing.
                if (res.page.list.isEmpty() && level > 0) {
                    finish();
                    return;
                }
                for (ProvinceCity pc : res.page.list) {
                    items.add(new ProvinceCityArea(Integer.valueOf(pc.id), pc.name, pc.mergerName));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(CommonRes res) {
                CustomToastUtils.showShort("获取地区失败");
            }
        });
    }

    /**
     * Bound as itemEventHandler in item_area.
     */
    public void onItemClick(ProvinceCityArea model) {
        // Picking a row drops every deeper pick, so changing the province also clears city and
        // area.
        selected[level] = model;
        for (int i = level + 1; i < 3; i++) {
            selected[i] = null;
        }
        // Levels 0 and 1 lead to the next list; a pick on level 2 completes.
        if (level < 2) {
            load(level + 1);
        } else {
            finish();
        }
    }

    private void finish() {
        // The dialog closes before the callback runs; without a callback it just closes.
        dismiss();
        if (resultCallBack != null) {
            resultCallBack.onResult(selected[0], selected[1], selected[2]);
        }
    }

    private class AreaAdapter extends RecyclerView.Adapter<AreaViewHolder> {
        @Override
        public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AreaViewHolder(ItemAreaBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(AreaViewHolder holder, int position) {
            holder.binding.setModel(items.get(position));
            holder.binding.setViewHolder(holder);
            holder.binding.setItemEventHandler(AreaDialog.this);
            // Bindings apply now rather than on the next frame, so a recycled row shows its new
            // model at once.
            holder.binding.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class AreaViewHolder extends RecyclerView.ViewHolder {
        final ItemAreaBinding binding;

        AreaViewHolder(ItemAreaBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface OnSelectedResultCallBack {
        void onResult(ProvinceCityArea province, ProvinceCityArea city, ProvinceCityArea area);
    }
}
