/*
 * Shows a fixed list of web pages, passed in as a JSON array under the key_jump_extra extra, and
 * opens the tapped one in H5BrowerActivity. onCreate parses the array and closes with an error
 * toast when the array is missing or cannot be parsed. Only after that does it run initView and
 * initData, since both rely on itemArray. The list is loaded once as a full refresh, with paging
 * switched off.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.entity.H5Item;
import com.smart.community.ui.adapter.H5Adapter;
import com.smart.community.utils.CustomToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * H5列表
 */

@ContentView(R.layout.activity_h5_list)
public class H5ListActivity extends XUtilsBaseActivity {
    private H5Adapter h5Adapter;

    private String jumpTitle;
    private String jumpExtra;

    /**
     * Stays null when the extra is blank or parsing fails, which onCreate treats as a parameter
     * error.
     */
    private H5Item[] itemArray;

    @ViewInject(R.id.data_rv)
    private RecyclerView data_rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取参数
        jumpTitle = getIntent().getStringExtra("title");
        jumpExtra = getIntent().getStringExtra("key_jump_extra");
        if (!StringUtils.isTrimEmpty(jumpExtra)) {
            try {
                itemArray = GsonUtils.fromJson(jumpExtra, H5Item[].class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (itemArray == null) {
            CustomToastUtils.showShort("参数错误");
            finish();
            // finish does not end onCreate, so the return keeps initView and initData from running
            // on a null array.
            return;
        }

        //设置标题
        setTitle(jumpTitle);

        initView();
        initData();
    }

    private void initView() {
        h5Adapter = new H5Adapter();
        //设置列表
        data_rv.setLayoutManager(new LinearLayoutManager(this));
        data_rv.setAdapter(h5Adapter);

        //设置分页
        h5Adapter.setEnableLoadMore(false);

        //设置点击事件
        h5Adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                H5Item h5Item = (H5Item) adapter.getItem(i);
                // The item name becomes the browser title, and the three-argument open keeps both
                // the login and permission checks on.
                H5BrowerActivity.open(H5ListActivity.this, h5Item.getUrl(), h5Item.getName());
            }
        });

    }

    private void initData() {
        List<H5Item> list = new ArrayList<>();
        // The array is copied into an ArrayList, which becomes the adapter's data.
        CollectionUtils.addAll(list, itemArray);
        setData(true, list);
    }

    private void setData(boolean isRefresh, List data) {
        // A null list counts as size 0.
        final int size = data == null ? 0 : data.size();

        // A refresh replaces the adapter's data; otherwise only non-empty data is appended.
        if (isRefresh) {
            h5Adapter.setNewData(data);
        } else {
            if (size > 0) {
                h5Adapter.addData(data);
            }
        }
        // Fewer than 20 entries marks the end of loading, while 20 or more marks the page as
        // complete; a list of 5 entries therefore ends here.
        if (size < 20) {
            h5Adapter.loadMoreEnd(isRefresh);
        } else {
            h5Adapter.loadMoreComplete();
        }
    }



}
