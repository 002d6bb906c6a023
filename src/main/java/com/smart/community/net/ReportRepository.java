/*
 * Sends one report, given as ready-made JSON text, for the signed-in user through
 * SmartCommunityService. The string is wrapped as an application/json UTF-8 RequestBody and sent
 * with the login token from UserData, and the reply text is parsed by Gson into CommonRes. Replies
 * and transport errors are logged under TAG. Without login info nothing is sent and no callback
 * fires, and every failure path ends in onFail(null).
 */
package com.smart.community.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.smart.community.data.UserData;
import com.smart.community.net.res.CommonRes;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportRepository {

    private static final String TAG = "ReportRepository";

    private SmartCommunityService smartCommunityService;

    public ReportRepository() {
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    /**
     * requestJson is not parsed or validated before sending; its format is the caller's
     * responsibility.
     */
    public void adReport(String requestJson, final ResponseCallback<CommonRes> responseCallback) {

        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), requestJson);

        // The body is passed before the token, matching the argument order this service method
        // takes.
        Call<ResponseBody> responseBodyCall = smartCommunityService.reportAd(requestBody, UserData.getInstance().getLoginInfo().token);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
                        // A fresh default Gson parses the reply; the text is logged only after
                        // parsing succeeds.
                        CommonRes res = new Gson().fromJson(src, CommonRes.class);
                        Log.i(TAG, "onResponse: --ok--" + src);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(res);
                        }
                    } catch (IOException | JsonParseException e) {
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
                Log.i(TAG, "onResponse: --err--" + t.toString());
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }




}
