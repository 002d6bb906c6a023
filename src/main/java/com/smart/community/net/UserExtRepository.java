/*
 * Fetches the logged-in user's extended info and returns it, parsed as DataRes<UserExtInfo>,
 * through a ResponseCallback. No request is made when UserData holds no login info. Otherwise the
 * call is enqueued with the token, and a missing body, a read or parse error or a transport
 * failure each end in onFail(null).
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.community.data.UserData;
import com.smart.community.net.entity.UserExtInfo;
import com.smart.community.net.res.DataRes;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserExtRepository {

    private static final String TAG = "UserRepository";

    /**
     * Taken from the shared rest client when the repository is constructed.
     */
    private SmartCommunityService smartCommunityService;

    public UserExtRepository() {
        this.smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    // 拉取用户拓展信息
    public void getUserExtInfo(ResponseCallback<DataRes<UserExtInfo>> responseCallback) {
        // No login info means no request and no callback at all.
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        smartCommunityService.getUserExtInfo(UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        // TypeToken keeps the UserExtInfo argument, so Gson fills the data field
                        // with that type rather than a map.
                        Type type = new TypeToken<DataRes<UserExtInfo>>() {
                        }.getType();
                        DataRes<UserExtInfo> data = new Gson().fromJson(res, type);
                        // Because the catch below takes Exception, an exception thrown by
                        // onSuccess itself is also caught and followed by onFail(null).
                        if (responseCallback != null) {
                            responseCallback.onSuccess(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }


}
