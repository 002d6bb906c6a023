// Stand-in for the Aliyun push SDK's PushServiceFactory: no push server; the service records the registration and bound account and reports success with what it was given.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {
    private static final Service SERVICE = new Service();

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static class Service implements CloudPushService {
        private String account;

        @Override
        public void register(Context context, CommonCallback callback) {
            if (callback != null) callback.onSuccess(context.getPackageName());
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            this.account = account;
            if (callback != null) callback.onSuccess(account);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            String old = account;
            account = null;
            if (callback != null) callback.onSuccess(old);
        }
    }
}
