// Stand-in for the Aliyun push SDK's AndroidPopupActivity: on create, hands the intent's "title", "summary" and "extraMap" (JSON object text) extras to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"),
                MessageReceiver.toMap(intent.getStringExtra("extraMap")));
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
