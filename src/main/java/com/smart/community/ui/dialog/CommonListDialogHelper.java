/*
 * Generic list picker. The constructor builds the whole dialog at once, with a RecyclerView whose
 * rows are the given items. The ListDialogAdapter supplies each row's text and receives the tapped
 * item. show() and close() act only while the context is an Activity that is not finishing. After
 * destroy() drops every reference, both become no-ops because the context is null.
 */
package com.smart.community.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.smart.community.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：选择列表的操作
 **/
public class CommonListDialogHelper<T> {
    private Context context;
    private Dialog dialog;
    private ListDialogAdapter listDialogAdapter;
    @ViewInject(R.id.rv)
    private RecyclerView rv;
    private List<T> dataList;
    private CommonListDialogHelper<T>.ItemAdapter itemAdapter;

    public CommonListDialogHelper(Context context,List<T> dataList, ListDialogAdapter adapter) {
        this.context=context;
        this.dataList=dataList;
        this.listDialogAdapter=adapter;
        // Because building happens in the constructor, dataList must be non-null and the context
        // usable for inflating at construction time.
        init();
    }
    private void init(){
        dialog = new Dialog(context, R.style.BottomDialogStyle);
        View contentView = View.inflate(context, R.layout.listdialog, null);
        x.view().inject(this, contentView);
        itemAdapter = new ItemAdapter();
        rv.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(itemAdapter);
        itemAdapter.setNewData(dataList);
        int length=dataList.size();
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes=window.getAttributes();
        // Height grows with the item count, capped at 10 rows: 4 items on a 1920 px screen give
        // 1920 × (0.042 + 0.2) = 464 px. Width is 72% of the screen.
        int actualLenght=length>=10?10:length;
        attributes.width = (int) (screenWidth * 0.72);
        attributes.height = (int) (screenHeight*(0.042+0.05f*actualLenght));
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }
    public void show(){
        // Skips showing a window for a missing or finishing Activity; a context that is not an
        // Activity never shows the dialog.
        if(context==null||!(context instanceof Activity)){
            return;
        }
        if(((Activity) context).isFinishing()){
            return;
        }
        dialog.show();
    }

    public void close(){
        if(context==null||!(context instanceof Activity)){
            return;
        }
        if(((Activity) context).isFinishing()){
            return;
        }
        dialog.dismiss();
    }
    public void destroy(){
        close();
        dialog=null;
        dataList=null;
        itemAdapter=null;
        listDialogAdapter=null;
        context=null;
        rv=null;
    }


    public interface ListDialogAdapter<T>{
        public void onItemClick(T entity);
        public String getName(T entity);
    }

    private class ItemAdapter extends BaseQuickAdapter<T, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener{
        public ItemAdapter() {
            // The root view of simple_list_item_1 is a TextView, which convert casts itemView to.
            // The data starts empty until setNewData runs in init.
            super(android.R.layout.simple_list_item_1,null);
            setOnItemClickListener(this);
        }

        @Override
        protected void convert(BaseViewHolder helper, T item) {
            String name=listDialogAdapter.getName(item);
            TextView view = (TextView)helper.itemView;
            view.setText(name);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The tapped item is only passed on; the dialog stays open unless the callback closes
            // it.
            T entity = mData.get(position);
            listDialogAdapter.onItemClick(entity);
        }
    }
}
