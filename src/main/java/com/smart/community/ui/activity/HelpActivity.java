/*
 * onCreate only sets the header title; the activity keeps no state and registers no listeners, so
 * any change to the help text belongs in the layout.
 */
package com.smart.community.ui.activity;

import android.os.Bundle;

import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * 使用帮助: short answers on the app's main functions, from the layout.
 */
@ContentView(R.layout.activity_help)
public class HelpActivity extends XUtilsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("使用帮助");
    }
}
