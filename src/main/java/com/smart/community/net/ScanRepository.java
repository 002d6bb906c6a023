/*
 * Submits a scanned QR code string to the service and reports the server's CommonRes through a
 * ResponseCallback. It uses the same pattern as the other repositories: login check, enqueue, read
 * then parse, and onFail(null) on any problem. It also logs the raw reply and any network error.
 */
package com.smart.community.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.smart.community.data.UserData;
import com.smart.community.net.res.CommonRes;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanRepository {
    private static final String TAG = "ScanRepository";
    private SmartCommunityService smartCommunityService;

    public ScanRepository() {
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    /**
     * Without login info it returns without sending and without calling back.
     */
    public void scanSave(String qrCode, final ResponseCallback<CommonRes> responseCallback) {
        if(UserData.getInstance().getLoginInfo() == null) return;
        // qrCode is used verbatim as the request body under a JSON media type, so the caller must
        // pass JSON text. It is encoded as UTF-8, as the charset in the media type specifies.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), qrCode);
        smartCommunityService.scanSave(body, UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // This logs the ResponseBody object, not its content; the text is logged after it
                // has been read.
                Log.i(TAG, "onResponse: --ok--"+response.body());
                if(response.body() != null)
                {
                    try {
                        String jsonStr = response.body().string();

                        Gson gson = new Gson();
                        CommonRes commonRes = gson.fromJson(jsonStr, CommonRes.class);
                        Log.i(TAG, "onResponse: --ok--"+jsonStr);
                        if(responseCallback != null) {
                            responseCallback.onSuccess(commonRes);
                        }
                    } catch (IOException | JsonSyntaxException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }

                } else {
                    if(responseCallback != null) {
                        responseCallback.onFail(null);
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, "onResponse: --err--"+t.toString());
                if(responseCallback != null) {
                    responseCallback.onFail(null);
                }

            }
        });
    }
}
