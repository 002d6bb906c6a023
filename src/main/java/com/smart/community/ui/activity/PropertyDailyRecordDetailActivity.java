/*
 * Shows one property daily record passed as the Serializable extra "data": its title, content,
 * estate name and creation time. Only records with content type 1 are accepted. A missing extra or
 * any other type shows a toast and closes before any view is filled.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.net.entity.PropertyDailyRecordEntity;
import com.smart.community.utils.CustomToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_property_daily_record_detail)
public class PropertyDailyRecordDetailActivity extends XUtilsBaseActivity {

    @ViewInject(R.id.content_tv)
    private TextView content_tv;

    @ViewInject(R.id.estate_tv)
    private TextView estate_tv;

    @ViewInject(R.id.create_time_tv)
    private TextView create_time_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entity = (PropertyDailyRecordEntity)getIntent().getSerializableExtra("data");
        // The null check must come first, because the second condition dereferences entity.
        if(entity == null||entity.getContentType().intValue() != 1){
            CustomToastUtils.showShort("参数错误");
            finish();
            return;
        }
        setTitle(entity.getTitle());
        initView();
        initData();
    }

    private void initData() {
        content_tv.setText(entity.getContent());
        estate_tv.setText(entity.getEstateName());
        // The creation time is formatted with the pattern yyyy-MM-dd HH:mm:ss.
        create_time_tv.setText(TimeUtils.date2String(entity.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
    }

    private void initView() {

    }

    /**
     * Assigned in onCreate before initData reads it.
     */
    private PropertyDailyRecordEntity entity;
}
