/*
 * Confirmation screen shown after a repair report is saved. Both the header's "记录" button and the
 * check_record view open RepairRecordsActivity. Back leads to MainActivity rather than to the
 * report form.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_online_report_tip)
public class OnlineReportTipActivity extends XUtilsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("提交成功");
        intiView();
    }

    private void intiView() {
        setHeaderRightListener("记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToRecords();
            }
        });
    }

    /**
     * 点击事件
     *
     * @param view view
     */
    @Event(R.id.check_record)
    private void onClickEvent(View view) {
        int id = view.getId();
        if (id == R.id.check_record) {
            jumpToRecords();
        }
    }

    /**
     * 跳转到维修记录页面
     */
    private void jumpToRecords() {
        Intent reportIntent = new Intent(OnlineReportTipActivity.this, RepairRecordsActivity.class);
        startActivity(reportIntent);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(OnlineReportTipActivity.this, MainActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing MainActivity, so the form and
        // this screen are not returned to.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // This screen closes as well, so that Back does not leave it in the stack.
        finish();
    }
}
