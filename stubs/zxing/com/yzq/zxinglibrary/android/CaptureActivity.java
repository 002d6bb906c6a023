// Stand-in for yzq zxinglibrary's CaptureActivity: no camera on the JVM, so it returns the "codedContent" extra it was started with (RESULT_OK), or RESULT_CANCELED without one.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    private static final String CODED_CONTENT = "codedContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = getIntent().getStringExtra(CODED_CONTENT);
        if (content != null) setResult(RESULT_OK, new Intent().putExtra(CODED_CONTENT, content));
        else setResult(RESULT_CANCELED);
        finish();
    }
}
