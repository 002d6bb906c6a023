/*
 * Confirmation screen after an authorization application: both the header's right action and the
 * check_record button call jumpToRecords, and back is routed to jumpToMain.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * Shown after an authorization application is submitted from AddInfoActivity.
 */
@ContentView(R.layout.activity_apply_auth_tip)
public class ApplyAuthTipActivity extends XUtilsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("提交成功");
        setHeaderRightListener("记录", v -> jumpToRecords());
    }

    @Event(R.id.check_record)
    private void onClickEvent(View view) {
        jumpToRecords();
    }

    private void jumpToRecords() {
        // Starts the records screen on top without finishing this one, so back from the records
        // list returns here.
        startActivity(new Intent(this, ApplyAuthRecordActivity.class));
    }

    /**
     * Back goes to MainActivity, closing the application screens above it.
     */
    @Override
    public void onBackPressed() {
        jumpToMain();
    }
}
