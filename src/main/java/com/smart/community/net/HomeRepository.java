/*
 * Requests banner advertisements for a given type and position and delivers the parsed reply
 * through a ResponseCallback, using the same token check, asynchronous enqueue and Gson parsing as
 * the other repositories; without a login it returns and never calls back.
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.smart.community.data.UserData;
import com.smart.community.net.req.BannerReq;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class HomeRepository {
    private SmartCommunityService smartCommunityService;

    public HomeRepository() {
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    /**
     * type and position go to the service unchanged, and the reply is parsed into BannerReq, which
     * serves here as the response type.
     */
    public void requestAds(Integer type, Integer position, ResponseCallback<BannerReq> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        // The token is the last argument, after type and position, matching the service method's
        // parameter order.
        Call<ResponseBody> call = smartCommunityService.getBanner(type, position, UserData.getInstance().getLoginInfo().token);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null body, as from an HTTP error status, goes to onFail with null.
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        BannerReq bannerReq = new Gson().fromJson(res, BannerReq.class);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(bannerReq);
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        responseCallback.onFail(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure also yields onFail with null, and the Throwable is not passed
                // on.
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }
}
