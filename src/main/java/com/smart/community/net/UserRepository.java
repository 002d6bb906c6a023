/*
 * Sends the account requests (verification code, login and binding, profile, balance, feedback and
 * image uploads) to the shared SmartCommunityService and reports each result through a
 * ResponseCallback. Most methods read the token from UserData and return silently when there is no
 * login info. requestCheckCode, login, bindPhone, wxLogin and uploadFace send no token and skip
 * that check. JSON request strings are wrapped in a UTF-8 JSON RequestBody, and images in a
 * multipart part named "file". Replies are read as raw text and parsed with Gson into the method's
 * result class, except in uploadFace, where Retrofit converts the reply to AppRes<String> and it
 * is copied into UserInfoFileRes.
 */
package com.smart.community.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.smart.community.data.UserData;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.BalanceRes;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.LoginRes;
import com.smart.community.net.res.UserInfoFileRes;
import com.smart.community.net.res.UserInfoRes;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserRepository {

    /**
     * Tag for the Log.i calls that trace each response and failure in this class.
     */
    private static final String TAG = "UserRepository";

    /**
     * Set once from the shared rest client in the constructor; every method here sends through it.
     */
    private SmartCommunityService smartCommunityService;

    public UserRepository() {
        this.smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    // 获取验证码
    public void requestCheckCode(String jsonData, ResponseCallback<CommonRes> responseCallback) {
        // jsonData is sent exactly as given and is not parsed or checked here, so the caller must
        // pass a complete JSON string.
        RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
        smartCommunityService.requestCheckCode(data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // This logs the ResponseBody object's toString, not its content, so the stream is
                // still unread when string() runs below.
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        // string() consumes and closes the body; the same local text is then both
                        // parsed and logged.
                        String res = response.body().string();
                        // CommonRes has no type parameters, so the class literal is enough for
                        // Gson and no TypeToken is needed.
                        CommonRes commonRes = new Gson().fromJson(res, CommonRes.class);
                        Log.i(TAG, "onResponse: --ok--" + res);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(commonRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Read errors and malformed JSON both end in onFail(null); the exception
                        // is only printed.
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    // A null body means Retrofit got a non-2xx status, for example 401 or 500, and
                    // it is reported the same way as a parse error.
                    if (responseCallback != null) {
                        responseCallback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The log line reuses the onResponse label with an err marker; the Throwable
                // itself is not passed to the callback.
                Log.i(TAG, "onResponse: --err--" + t.toString());
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }

    // 登录
    public void login(String jsonData, ResponseCallback<LoginRes> responseCallback) {
        // Unlike the token-gated methods, login has no UserData check and sends only the JSON
        // body.
        RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
        smartCommunityService.login(data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        LoginRes commonRes = new Gson().fromJson(res, LoginRes.class);
                        // Unlike the other methods, this log line leaves out the reply text.
                        Log.i(TAG, "onResponse: --ok--");
                        if (responseCallback != null) {
                            responseCallback.onSuccess(commonRes);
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

    // 上传Face图片
    public void uploadFace(String imgUri, ResponseCallback<UserInfoFileRes> responseCallback) {
        // imgUri is used as a plain file-system path for java.io.File.
        File file = new File(imgUri);
        // OkHttp reads the file when the request is written, not at this line, so the file must
        // still exist when the enqueued call runs.
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
        // The part is the form field "file" with the last path segment as its file name; for
        // "/storage/a/face.jpg" that is "face.jpg".
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // This call's result type is AppRes<String>, so Retrofit's converter parses the reply
        // before onResponse, and a reply it cannot convert reaches onFailure instead of a catch
        // block.
        smartCommunityService.uploadFace(body).enqueue(new Callback<AppRes<String>>() {
            @Override
            public void onResponse(Call<AppRes<String>> call, Response<AppRes<String>> response) {
                AppRes<String> res = response.body();
                if (res != null) {
                    // Copies code, msg and data into a new UserInfoFileRes, the same result type
                    // that uploadUserHead yields; the String data becomes url.
                    UserInfoFileRes data = new UserInfoFileRes();
                    data.code = res.getCode();
                    data.msg = res.getMsg();
                    data.url = res.getData();
                    if (responseCallback != null) {
                        responseCallback.onSuccess(data);
                    }
                } else {
                    // A null body here also means a non-2xx status, since conversion only runs for
                    // successful replies.
                    if (responseCallback != null) {
                        responseCallback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppRes<String>> call, Throwable t) {
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }

    // 上传用户头像
    public void uploadUserHead(String imgUri, ResponseCallback<UserInfoFileRes> responseCallback) {
        // Unlike uploadFace, this upload needs login info and sends the token along with the part.
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        File file = new File(imgUri);
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // The part and the token go in that order to the service, and the reply is read as raw
        // text rather than converted by Retrofit.
        smartCommunityService.uploadUserHead(body, UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        // Gson parses the text into UserInfoFileRes directly, so the url field
                        // comes straight from the JSON rather than from a copied AppRes.
                        UserInfoFileRes commonRes = new Gson().fromJson(res, UserInfoFileRes.class);
                        Log.i(TAG, "onResponse: --ok--" + res);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(commonRes);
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

    // 更新用户信息
    public void updateUserInfo(String jsonData, ResponseCallback<CommonRes> responseCallback) {
        // With no login info the update is dropped without any callback.
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        // Same JSON wrapping as requestCheckCode; in this service call the body comes before the
        // token.
        RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
        smartCommunityService.updateUserInfo(data, UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        // The update reply carries no profile data, only the common result fields
                        // that CommonRes holds.
                        CommonRes commonRes = new Gson().fromJson(res, CommonRes.class);
                        Log.i(TAG, "onResponse: --ok--" + res);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(commonRes);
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

    // 拉取用户详细信息数据
    public void getUserInfo(ResponseCallback<UserInfoRes> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        // Only the token is sent; the profile comes back in the reply and is parsed into
        // UserInfoRes.
        smartCommunityService.getUserInfo(UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        UserInfoRes commonRes = new Gson().fromJson(res, UserInfoRes.class);
                        Log.i(TAG, "onResponse: --ok--" + res);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(commonRes);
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

    // 拉取用户余额
    public void getBalance(CommonListReq commonListReq, ResponseCallback<BalanceRes> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        // commonListReq must not be null, because its limit and page are read while the request is
        // built; both are passed to the service unchanged, together with the token.
        smartCommunityService.getBalance(UserData.getInstance().getLoginInfo().token, commonListReq.limit, commonListReq.page).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        // The paged reply is parsed whole into BalanceRes, so a caller reads page
                        // contents from that object.
                        BalanceRes commonRes = new Gson().fromJson(res, BalanceRes.class);
                        Log.i(TAG, "onResponse: --ok--" + res);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(commonRes);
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

    // 反馈
    public void saveFeedback(String jsonData, ResponseCallback<CommonRes> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        // Builds the same JSON body as updateUserInfo, and like it needs login info before
        // anything is sent.
        RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
        smartCommunityService.saveFeedback(data, UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        // The feedback reply is parsed into CommonRes, as for the other write
                        // requests.
                        CommonRes commonRes = new Gson().fromJson(res, CommonRes.class);
                        Log.i(TAG, "onResponse: --ok--" + res);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(commonRes);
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

    // 微信绑定
    public void wxBind(String code,ResponseCallback<CommonRes> responseCallback){
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        // code is passed to the service as given, along with the token; nothing here validates it.
        smartCommunityService.wxBind(code, UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        CommonRes commonRes = new Gson().fromJson(res, CommonRes.class);
                        Log.i(TAG, "onResponse: --ok--" + res);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(commonRes);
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

    // 绑定手机号
    public void bindPhone(String jsonData, ResponseCallback<LoginRes> responseCallback) {
        // No login check: only the JSON body is sent, and the reply is parsed into LoginRes, the
        // same type login returns.
        RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
        smartCommunityService.bindPhone(data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        LoginRes commonRes = new Gson().fromJson(res, LoginRes.class);
                        // As in login, the reply text is kept out of the log.
                        Log.i(TAG, "onResponse: --ok--");
                        if (responseCallback != null) {
                            responseCallback.onSuccess(commonRes);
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

    // 微信登录
    public void wxLogin(String code, ResponseCallback<LoginRes> responseCallback) {
        // Needs no login info; only code is sent, and the reply is parsed as a LoginRes like the
        // other sign-in paths.
        smartCommunityService.wxLogin(code).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--" + response.body());
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        LoginRes commonRes = new Gson().fromJson(res, LoginRes.class);
                        Log.i(TAG, "onResponse: --ok--");
                        if (responseCallback != null) {
                            responseCallback.onSuccess(commonRes);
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
                // As with every request here, the failure cause is only logged and the callback
                // gets onFail(null).
                Log.i(TAG, "onResponse: --err--" + t.toString());
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }

}
