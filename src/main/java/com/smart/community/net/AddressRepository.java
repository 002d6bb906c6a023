/*
 * Calls the shipping address endpoints (list, save, delete) through SmartCommunityService, each
 * call carrying the logged-in user's token. Each method returns at once, without calling back,
 * when there is no login info. Otherwise it enqueues the Retrofit call and parses the raw body
 * with Gson into the matching response class. A parsed result goes to onSuccess. An empty body, a
 * read or parse error, or a network failure all end in onFail(null), so callers cannot tell them
 * apart. The callback may be null.
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.smart.community.data.UserData;
import com.smart.community.net.req.AddressUpdateReq;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.AddressDeleteRes;
import com.smart.community.net.res.AddressQueryRes;
import com.smart.community.net.res.AddressUpdateRes;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收货地址
 */
public class AddressRepository {
    /**
     * Taken from SmartCommunityRestClient when the repository is built and reused for every call
     * it makes.
     */
    private SmartCommunityService smartCommunityService;

    public AddressRepository() {
        this.smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    // 获取收货地址
    public void getAddress(CommonListReq params, ResponseCallback<AddressQueryRes> responseCallback) {
        // 未登录时不请求
        if (UserData.getInstance().getLoginInfo() == null){
            // No callback fires on this path, so a caller waiting for one, for example to hide a
            // loading state, is never notified while logged out.
            return;
        }
        // Paging comes from the request's limit and page fields, and the token is read from
        // UserData again at call time.
        smartCommunityService.getAddress(
                UserData.getInstance().getLoginInfo().token,
                params.limit,
                params.page
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body() null for non-2xx statuses, so HTTP errors end in
                // onFail(null) instead of a parsed result.
                if (response.body() != null){
                    try {
                        // string() consumes the body, so it can be read only once. A read or parse
                        // failure is logged and reported as onFail(null).
                        String json = response.body().string();
                        // Gson returns null for an empty body string, so onSuccess can receive
                        // null.
                        AddressQueryRes res = new Gson().fromJson(json, AddressQueryRes.class);
                        if (responseCallback != null){
                            responseCallback.onSuccess(res);
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                }else {
                    if (responseCallback != null){
                        responseCallback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The Throwable is dropped, so network errors reach the caller only as
                // onFail(null).
                if (responseCallback != null){
                    responseCallback.onFail(null);
                }
            }
        });

    }

    // 保存收货地址
    public void updateAddress(AddressUpdateReq params, ResponseCallback<AddressUpdateRes> responseCallback) {
        // 未登录时不请求
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        // The update request object is passed to the service unchanged, alongside the token.
        smartCommunityService.updateAddress(
                UserData.getInstance().getLoginInfo().token,
                params
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null){
                    try {
                        String json = response.body().string();
                        // Read, parse and null-callback handling match getAddress: any failure
                        // becomes onFail(null).
                        AddressUpdateRes res = new Gson().fromJson(json, AddressUpdateRes.class);
                        if (responseCallback != null){
                            responseCallback.onSuccess(res);
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                }else {
                    if (responseCallback != null){
                        responseCallback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null){
                    responseCallback.onFail(null);
                }
            }
        });

    }

    // 删除收货地址
    public void deleteAddress(int addressId, ResponseCallback<AddressDeleteRes> responseCallback) {
        // 未登录时不请求
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        // Only the address id and token are sent; the id is not checked here.
        smartCommunityService.deleteAddress(
                UserData.getInstance().getLoginInfo().token,
                addressId
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null){
                    try {
                        String json = response.body().string();
                        // A parsed delete result goes to onSuccess whatever its own code says, so
                        // callers must check it.
                        AddressDeleteRes res = new Gson().fromJson(json, AddressDeleteRes.class);
                        if (responseCallback != null){
                            responseCallback.onSuccess(res);
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                }else {
                    if (responseCallback != null){
                        responseCallback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null){
                    responseCallback.onFail(null);
                }
            }
        });

    }
}
