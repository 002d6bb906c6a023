/*
 * Fetches the service staff contact details for an id from the community backend and hands the
 * parsed result to a callback. The constructor obtains the service once. getServiceContact reads
 * the login token from UserData and enqueues an asynchronous call. It then either parses the body
 * with Gson into ContactServiceRes or reports onFail(null).
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.smart.community.data.UserData;
import com.smart.community.net.res.ContactServiceRes;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 物业业务
 */
public class CommunityRepository {
    private SmartCommunityService smartCommunityService;

    public CommunityRepository(){
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }
    /**
     * 服务人员联系方式
     * @param id
     * @param responseCallback
     */
    public void getServiceContact(Long id, final ResponseCallback<ContactServiceRes> responseCallback){
        // Without login info no request is made and the callback is never invoked, so a caller
        // waiting on it gets no answer in that state.
        if(UserData.getInstance().getLoginInfo()==null)
            return;

        smartCommunityService.getServiceContact(id,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body() null for non-2xx responses, so an HTTP error status ends
                // in onFail(null) rather than onSuccess.
                if(response.body()!=null){
                    try {
                        // string() reads the whole body into memory, and a ResponseBody can be
                        // consumed only once.
                        String bodyString = response.body().string();
                        ContactServiceRes contactServiceRes = new Gson().fromJson(bodyString,ContactServiceRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(contactServiceRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                }else {
                    if(responseCallback!=null){
                        responseCallback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors, timeouts and cancellation land here; the Throwable is dropped
                // and the caller sees only onFail(null).
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }
}
