package com.smart.community.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.smart.community.data.AdData;
import com.smart.community.entity.AdReport;
import com.smart.community.net.entity.Ad;
import com.smart.community.ui.activity.BaseActivity;
import com.smart.community.ui.activity.H5BrowerActivity;
import com.smart.community.utils.StringUtil;

/**
 * 广告管理类
 */
public class AdManager {

    /**
     * Records a click report first, so the click is counted even when no navigation follows.
     * jumpType 1 with an http URL opens the in-app browser. jumpType 0 goes through JumpManager.
     * Any other combination, such as jumpType 1 with a non-http URL, does nothing more.
     */
    public static void adClick(Ad ad, Activity activity){
        if (ad!=null){
            AdReport adReport = new AdReport(ad.id, 0, 1);
            AdData.getInstance().addAdReport(adReport);
            if (!TextUtils.isEmpty(ad.jumpUrl)){
                if (StringUtil.isHttpUrl(ad.jumpUrl) && ad.jumpType.intValue() == 1){
                    H5BrowerActivity.open(activity, ad.jumpUrl, ad.title);
                    return;
                }
                if (ad.jumpType.intValue() == 0){
                    // "home_scan" starts the scanner here from a BaseActivity. From other
                    // activities it is passed to JumpManager with the activity, like any other
                    // target, so that routes that need a screen (the scanner) get one.
                    if (TextUtils.equals(ad.jumpUrl, "home_scan") && activity instanceof BaseActivity){
                        ((BaseActivity) activity).startScan();
                        return;
                    }
                    JumpManager.jump(ad.jumpUrl, null, null, activity);
                    return;
                }
            }
        }
    }

    /**
     * Records a show report. The last two AdReport arguments are (1, 0) here and (0, 1) for
     * clicks.
     */
    public static void adShow(Ad ad){
        if (ad!=null){
            AdReport adReport = new AdReport(ad.id, 1, 0);
            AdData.getInstance().addAdReport(adReport);
        }
    }

}
