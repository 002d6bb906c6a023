/*
 * Sends repair records for the signed-in user through SmartCommunityService: saving and deleting
 * from caller-built JSON text, and paging through a list. Save and delete wrap the given string as
 * an application/json RequestBody without parsing it, so the caller owns its format; the list call
 * sends limit and page. Each reply body is read as text, parsed with Gson into CommonRes or
 * RepairListRes, and logged under TAG along with transport errors. Missing login info stops a
 * method before any request or callback, and HTTP errors, read or parse errors and transport
 * failures all end in onFail(null).
 */
package com.smart.community.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.smart.community.data.UserData;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.RepairListRes;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RepairRepository {

    /**
     * Log tag shared by the info logs of all three methods.
     */
    private static final String TAG = "RepairRepository";

    private SmartCommunityService smartCommunityService;

    public RepairRepository() {
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    /**
     * requestJson must already be serialized JSON; it is sent as UTF-8 text and never checked
     * here.
     */
    public void saveRepaieInfo(String requestJson, final ResponseCallback<CommonRes> responseCallback) {
        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        // With charset=utf-8 in the media type, OkHttp encodes the string as UTF-8; a null
        // requestJson would fail here, before the call is built.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), requestJson);

        // Here the body comes first and the token second, unlike getRepairInfos, which passes the
        // token first.
        Call<ResponseBody> responseBodyCall = smartCommunityService.saveRepaieInfo(requestBody, UserData.getInstance().getLoginInfo().token);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // This logs the ResponseBody object, not its text; the content is logged only
                // after it has been read and parsed below.
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        // Reading with string() consumes the body, so the later log uses src
                        // rather than the body.
                        String src = response.body().string();
                        CommonRes res = new Gson().fromJson(src, CommonRes.class);
                        // Logged only after fromJson succeeds, so text that fails to parse is
                        // never logged.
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
                // Only the Throwable's toString is logged, not its stack trace, before
                // onFail(null).
                Log.i(TAG, "onResponse: --err--" + t.toString());
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * Uses the same JSON wrapping as saveRepaieInfo; only the service method that receives it
     * differs.
     */
    public void deleteRepaieInfos(String requestJson, final ResponseCallback<CommonRes> responseCallback) {
        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), requestJson);

        Call<ResponseBody> responseBodyCall = smartCommunityService.deleteRepaieInfo(requestBody, UserData.getInstance().getLoginInfo().token);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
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

    /**
     * Sends paging values instead of a JSON body; reading commonListReq.limit and page throws
     * NullPointerException on a null request before anything is sent.
     */
    public void getRepairInfos(CommonListReq commonListReq, final ResponseCallback<RepairListRes> responseCallback) {
        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }

        Call<ResponseBody> responseBodyCall = smartCommunityService.getRepairInfos(UserData.getInstance().getLoginInfo().token, commonListReq.limit, commonListReq.page);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
                        // RepairListRes is a concrete class, so a plain Class suffices for Gson
                        // here.
                        RepairListRes res = new Gson().fromJson(src, RepairListRes.class);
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
