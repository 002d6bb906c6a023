/*
 * Holds the services the whole process shares. onCreate sets up xUtils, the default picker dialog
 * and a WeChat API handle. initInMain, called later, opens the local database and registers for
 * push. The static instance lets getAppContext hand out the application anywhere once onCreate has
 * run. getDbManager stays null until initInMain has run and the database has opened.
 */
package com.smart.community.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.smart.community.ui.dialog.PickerDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.jaaksi.pickerview.picker.BasePicker;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The application: xUtils, the WeChat API and the picker dialog at start; push and the local
 * database once the user is in MainActivity (initInMain).
 */
public class SmartCommunityApplication extends Application {
    private static final String TAG = "SmartCommunityApp";
    /**
     * Set in onCreate, so getAppContext returns null before that point.
     */
    private static SmartCommunityApplication instance;

    private DbManager dbManager;
    private IWXAPI wxapi;

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        // Every picker shows its wheels in the app's own dialog.
        BasePicker.sDefaultDialogCreator = context -> new PickerDialog();
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxapi.registerApp("YOUR_WX_APP_ID");
    }

    public void initInMain() {
        // Guards against repeat calls: once the database is open, neither the database nor push is
        // set up again. If opening failed, dbManager is still null, so a later call retries both
        // the database and the push registration.
        if (dbManager != null) {
            return;
        }
        try {
            dbManager = x.getDb(new DbManager.DaoConfig().setDbName(Constants.DB_NAME).setDbVersion(Constants.DB_LEVEL));
        } catch (DbException e) {
            // The failure is only logged; push still registers, and getDbManager keeps returning
            // null.
            Log.e(TAG, "database not opened", e);
        }
        PushServiceFactory.init(this);
        // The callback only logs the result, so a failed registration leaves the app running
        // without push and nothing retries it until initInMain runs again with a null dbManager.
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "push registered: " + s);
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.i(TAG, "push register failed: " + s + " " + s1);
            }
        });
    }

    public DbManager getDbManager() {
        return dbManager;
    }

    public IWXAPI getWXapi() {
        return wxapi;
    }
}
