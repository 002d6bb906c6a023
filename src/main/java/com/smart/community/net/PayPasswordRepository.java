/*
 * Handles the signed-in user's payment password steps through SmartCommunityService: asking for a
 * captcha, fetching a salt, and sending a salt with a password. Each method reads the token from
 * UserData, enqueues the Retrofit call and parses the reply text with Gson into Res or StringRes.
 * No method links the steps: the StringRes from getPayPasswordSalt is handed to the caller and not
 * stored, so the caller must carry any value from it into setPayPassword. Missing login info means
 * no request and no callback, and every error path ends in onFail(null).
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.smart.community.data.UserData;
import com.smart.community.net.res.Res;
import com.smart.community.net.res.StringRes;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Apart from the service reference it keeps nothing, so no value received by one call is available
 * to the next.
 */
public class PayPasswordRepository {


    private SmartCommunityService smartCommunityService;

    public PayPasswordRepository() {
        // Looked up once; all three methods share this service.
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    // -------------------------------------------  需要用户登录  ------------------------------------------------------

    /**
     * 请求设置支付密码 - 验证码
     */
    public void requestPayPasswordCaptcha(final ResponseCallback<Res> responseCallback) {

        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            // Returning without a callback leaves the caller with no reply to this request when
            // logged out.
            return;
        }

        // Only the token is sent; this request carries no other parameter.
        Call<ResponseBody> responseBodyCall = smartCommunityService.requestPayPasswordCaptcha(UserData.getInstance().getLoginInfo().token);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
                        // Res and StringRes are not generic, so a plain Class is enough for Gson
                        // and no TypeToken is needed.
                        Res res = new Gson().fromJson(src, Res.class);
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
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }


    /**
     * 获取支付密码随机盐
     */
    public void getPayPasswordSalt(final ResponseCallback<StringRes> responseCallback) {
        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }

        Call<ResponseBody> quickAccessCall = smartCommunityService.getPayPasswordSalt(UserData.getInstance().getLoginInfo().token);
        quickAccessCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
                        // The parsed StringRes goes to onSuccess as is; this class does not read
                        // or keep any value from it.
                        StringRes res = new Gson().fromJson(src, StringRes.class);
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
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 设置支付密码
     */
    public void setPayPassword(String salt, String password, final ResponseCallback<Res> responseCallback) {
        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }

        // salt and password are forwarded exactly as given: this method does no hashing, encoding
        // or null check of its own, so any transformation must happen before the call.
        Call<ResponseBody> quickAccessCall = smartCommunityService.setPayPassword(UserData.getInstance().getLoginInfo().token, salt, password);
        quickAccessCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
                        // onSuccess means the reply parsed as Res, not that the password was
                        // accepted; any status inside Res is left for the caller.
                        Res res = new Gson().fromJson(src, Res.class);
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

            // The Throwable is dropped, so the caller cannot tell a network failure apart from an
            // HTTP or parse error, since all of them pass null.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }


}
