/*
 * Shows the feature-limit notice screen and sets its title in onCreate. xUtils routes clicks on
 * the register button to onClickEvent, which starts SelfHelpAuthActivity.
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
 * 功能限制
 *
 */
@ContentView(R.layout.activity_function_intro)
public class FuncIntroActivity extends XUtilsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("功能限制");

    }


    /**
     * Only the register button is bound here, and the switch handles that single id.
     */
    @Event({R.id.button_register})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.button_register:
                startActivity(new Intent(this, SelfHelpAuthActivity.class));
                break;
        }
    }
}
