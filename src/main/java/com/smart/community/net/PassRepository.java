/*
 * Sends the signed-in user's temporary pass requests through SmartCommunityService: one call
 * submits a new pass with a start and end value, the other pages through the user's passes. Both
 * read the token from UserData, enqueue the Retrofit call, read the reply body as text and parse
 * it with Gson into the result type given by a TypeToken. Without login info neither method sends
 * anything or calls back. An HTTP error, a missing body, a read or parse error, or a transport
 * failure all reach onFail(null).
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.smart.community.data.UserData;
import com.smart.community.net.entity.Pass;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.req.CreatePassReq;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.PageDataRes;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps only the service reference, so calls are independent and may overlap.
 */
public class PassRepository {


    private SmartCommunityService smartCommunityService;

    public PassRepository() {
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    // -------------------------------------------  需要用户登录  ------------------------------------------------------
    /**
     * 申请临时通行证
     */
    public void requestPass(CreatePassReq createPassReq, long startT, long endT, final ResponseCallback<DataRes<String>> responseCallback) {

        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }

        // startT and endT are passed through as given; nothing here checks that endT is after
        // startT, so their ordering is left to the caller and server.
        Call<ResponseBody> responseBodyCall = smartCommunityService.requestPass(UserData.getInstance().getLoginInfo().token, createPassReq, startT, endT);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
                        // DataRes<String> goes through a TypeToken so Gson keeps the String
                        // argument that erasure would lose.
                        Type type = new TypeToken<DataRes<String>>() {}.getType();
                        DataRes<String> dataRes = new Gson().fromJson(src, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(dataRes);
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
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 获取我申请的临时通行证列表
     */
    public void getPass(CommonListReq commonListReq, final ResponseCallback<PageDataRes<Pass>> responseCallback) {
        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }

        // Only limit and page are read from commonListReq; a null request throws
        // NullPointerException before enqueue.
        Call<ResponseBody> quickAccessCall = smartCommunityService.getPass(UserData.getInstance().getLoginInfo().token, commonListReq.limit, commonListReq.page);
        quickAccessCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
                        Type type = new TypeToken<PageDataRes<Pass>>() {}.getType();
                        PageDataRes<Pass> pass = new Gson().fromJson(src, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(pass);
                        }
                    } catch (Exception e) {
                        // This catch takes any Exception, so besides read and parse errors, a
                        // RuntimeException thrown from onSuccess itself is also caught and
                        // followed by onFail(null). A callback may therefore see both calls for
                        // one reply.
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

            // On a transport failure the cause is dropped and nothing is logged; the caller gets
            // only onFail(null).
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });

    }


}
