/*
 * Wraps the backend's door key, call transfer, authorization, notice and open-door log endpoints
 * behind callback-style methods. Each public method returns silently if UserData holds no login
 * info. Otherwise it builds the call with the stored token, wrapping a JSON string in a request
 * body where needed, and enqueues it asynchronously. In onResponse it reads the body as a string
 * and parses it with Gson into that method's response type. A transport failure, null body, read
 * error or JSON error all reach the caller as onFail(null), so the cause is never passed on.
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.smart.community.data.UserData;
import com.smart.community.net.req.UploadOpenDoorLogReq;
import com.smart.community.net.res.AuthDetailRes;
import com.smart.community.net.res.AuthListRes;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.DoorGuardKeyRes;
import com.smart.community.net.res.NoticeListRes;
import com.smart.community.net.res.OpenDoorListRes;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoorGuardRepository {
    /**
     * Retrofit service used by every method below; assigned only in the constructor and never
     * replaced.
     */
    private SmartCommunityService smartCommunityService;
    public DoorGuardRepository(){
        // Looked up once per repository instance; no method re-reads the rest client afterwards.
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    /**
     * 获取开门秘钥
     * @param jsonString
     * @param responseCallback
     */
    public void getKey(String jsonString, final ResponseCallback<DoorGuardKeyRes> responseCallback){
        // Returning here means neither onSuccess nor onFail is called, so UI code that shows a
        // spinner before calling must also handle the not-logged-in case itself.
        if(UserData.getInstance().getLoginInfo()==null)
            return;

        // jsonString must already be the full serialized payload; OkHttp encodes it with the UTF-8
        // charset named in the media type and sends it unchanged.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        // enqueue returns at once; the outcome arrives later in exactly one of onResponse or
        // onFailure.
        smartCommunityService.opendoorByPassword(requestBody,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // body() is null for a non-2xx status, so a server error response takes the else
                // branch and is reported as onFail(null).
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        // Reads and closes the body in one go; reading it a second time would
                        // fail.
                        String bodyString = response.body().string();
                        // Parses into DoorGuardKeyRes without inspecting any status field, so a
                        // well-formed error payload from the server still goes to onSuccess and
                        // the caller must check it.
                        DoorGuardKeyRes doorGuardKeyRes = new Gson().fromJson(bodyString,DoorGuardKeyRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(doorGuardKeyRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Read errors and malformed JSON are only printed; the exception itself is
                        // not handed to the callback.
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                }else {
                    // Reached for non-2xx responses and for 2xx responses without a body.
                    if(responseCallback!=null){
                        responseCallback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Covers no connection, timeouts and cancellation; the Throwable is dropped and
                // onFail(null) is sent.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 分享开门秘钥
     * @param id
     * @param password
     * @param responseCallback
     */
    public void sharePassword(Integer id, String password, final ResponseCallback<CommonRes> responseCallback){
        // Same silent return as the other methods: no login, no request, no callback.
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // id and password go to the service as separate arguments instead of a JSON body; where
        // they land in the request is decided by the service declaration.
        smartCommunityService.sharePassword(id,password,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Null here means a non-2xx status or an empty reply, handled in the else branch
                // below.
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // CommonRes is the reply type shared by sharePassword, saveCallTransfer,
                        // updateAuth, deleteAuth, addAuth, setNoticeAll and updateNotice.
                        CommonRes commonRes = new Gson().fromJson(bodyString,CommonRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(commonRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Parse or read failure is logged and mapped to onFail(null).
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
                // Transport-level failure; no response was received, so there is nothing to parse.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 转接呼叫信息
     * @param jsonString
     * @param responseCallback
     */
    public void saveCallTransfer(String jsonString, final ResponseCallback<CommonRes> responseCallback){
        // Checked before building the body so no work is done when nobody is logged in.
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // As in getKey, the caller supplies ready-made JSON; nothing here validates or reformats
        // it.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        // Sent through the service's callRedirect method; a call to onSuccess only means a
        // parseable body came back.
        smartCommunityService.callRedirect(requestBody,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        // Single read of the body; the string is parsed below into CommonRes.
                        String bodyString = response.body().string();
                        CommonRes commonRes = new Gson().fromJson(bodyString,CommonRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(commonRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // I/O or Gson errors while handling a successful HTTP response end here.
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
                // Network-level failure of the call-transfer request.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 获取可控资源列表
     * @param openType
     * @param responseCallback
     */
    public void getAuthList(Integer openType,final ResponseCallback<AuthListRes> responseCallback){
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // openType is forwarded unchanged, including null; no range check happens here.
        smartCommunityService.getAuthList(openType,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // Gson leaves fields absent from the JSON at their defaults, so a sparse
                        // reply yields a partly empty AuthListRes rather than a failure.
                        AuthListRes authListRes = new Gson().fromJson(bodyString,AuthListRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(authListRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Only the stack trace records what went wrong; the callback gets null.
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
                // Failure without a response, reported the same way as a parse error.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 获取授权详情
     * @param openType
     * @param responseCallback
     */
    public void getAuthDetail(Integer openType,final ResponseCallback<AuthDetailRes> responseCallback){
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // Takes the same openType argument as getAuthList but calls getAuthDetail and expects a
        // different response shape.
        smartCommunityService.getAuthDetail(openType,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // Parsed into AuthDetailRes; a JSON shape mismatch throws
                        // JsonParseException and is caught below.
                        AuthDetailRes authDetailRes = new Gson().fromJson(bodyString,AuthDetailRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(authDetailRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Logged and turned into onFail(null).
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
                // No response reached the client for the detail request.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 更新授权信息
     * @param jsonString
     * @param id
     * @param responseCallback
     */
    public void updateAuth(String jsonString, Integer id, final ResponseCallback<CommonRes> responseCallback){
        // Both jsonString and id are ignored if no one is logged in.
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // The JSON describes the new authorization state; it is sent unchanged as a UTF-8 request
        // body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        // Arguments go in the order body, token, id here but body, id, token in deleteAuth; each
        // follows its own service method's parameter order.
        smartCommunityService.updateAuth(requestBody,UserData.getInstance().getLoginInfo().token,id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // Outcome is a generic CommonRes; success at HTTP level does not imply the
                        // update was accepted.
                        CommonRes commonRes = new Gson().fromJson(bodyString,CommonRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(commonRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Read or parse error on the update reply.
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
                // Network failure of the update request.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 删除授权信息
     * @param jsonString
     * @param id
     * @param responseCallback
     */
    public void deleteAuth(String jsonString, Integer id, final ResponseCallback<CommonRes> responseCallback){
        // Guard shared by all methods; the callback is not called on this path.
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // Both a JSON body and an id are sent for this delete.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        // Parameter order here is body, id, token, unlike updateAuth.
        smartCommunityService.deleteAuth(requestBody,id,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // Parsed into CommonRes; the caller decides from its contents whether the
                        // delete took effect.
                        CommonRes commonRes = new Gson().fromJson(bodyString,CommonRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(commonRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Logged and reported as onFail(null).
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
                // Transport failure of the delete request.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 添加授权
     * @param jsonString
     * @param responseCallback
     */
    public void addAuth(String jsonString, final ResponseCallback<CommonRes> responseCallback){
        // No request is made without login info.
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // The caller builds the whole authorization payload as JSON before calling.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        // addeAuth is the service method as named there; unlike updateAuth and deleteAuth no id is
        // sent, only the body and token.
        smartCommunityService.addeAuth(requestBody,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // Reply parsed into CommonRes.
                        CommonRes commonRes = new Gson().fromJson(bodyString,CommonRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(commonRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Read or parse failure of the add reply.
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
                // No response arrived for the add request.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 获取通知
     * @param responseCallback
     */
    public void getNoticeList(final ResponseCallback<NoticeListRes> responseCallback){
        // Same not-logged-in early return.
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // No paging or filter arguments are sent; the token is the only input to this request.
        smartCommunityService.getNoticeList(UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // Whole notice list comes back in one NoticeListRes; there is no paging
                        // here.
                        NoticeListRes noticeListRes = new Gson().fromJson(bodyString,NoticeListRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(noticeListRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Logged, then the caller gets onFail(null).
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
                // Transport failure of the notice list request.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 标记已读
     * @param id
     * @param responseCallback
     */
    public void setNoticeAll(Integer id,final ResponseCallback<CommonRes> responseCallback){
        // Silent return without login info.
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // id is the only argument besides the token.
        smartCommunityService.setNoticeAll(id,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // Reply parsed into CommonRes.
                        CommonRes commonRes = new Gson().fromJson(bodyString,CommonRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(commonRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Read or parse error on the mark-read reply.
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
                // Network failure of the mark-read request.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 删除通知
     * @param jsonString
     * @param responseCallback
     */
    public void updateNotice(String jsonString,final ResponseCallback<CommonRes> responseCallback){
        // No request without login info.
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // The caller's JSON decides which notice is affected; it is passed through unchanged.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        // Goes to the service's updateNotice method with that body and the token.
        smartCommunityService.updateNotice(requestBody,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // Parsed into CommonRes.
                        CommonRes commonRes = new Gson().fromJson(bodyString,CommonRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(commonRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Logged and mapped to onFail(null).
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
                // Transport failure of the notice update request.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }

    //-----------------------------------------关于日志的接口------------------------------------------//

    /**
     * 开门日志
     * @param page
     * @param responseCallback
     */
    public void getOpendoorRecords(Integer page, final ResponseCallback<OpenDoorListRes> responseCallback){
        // Without login info nothing is sent for any page.
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // Here the token comes first, matching the two-argument service overload;
        // getOpendoorRecords(2, cb) sends the token and page 2 and no pageSize.
        smartCommunityService.getOpendoorRecords(UserData.getInstance().getLoginInfo().token,page).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // One page of records parsed into OpenDoorListRes.
                        OpenDoorListRes openDoorListRes = new Gson().fromJson(bodyString,OpenDoorListRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(openDoorListRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Read or parse failure of the log page.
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
                // No response for this page; the caller cannot tell which page failed from the
                // callback alone.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 开门日志分页
     * @param page
     * @param pageSize
     * @param responseCallback
     */
    public void getOpendoorRecords(Integer page, Integer pageSize, final ResponseCallback<OpenDoorListRes> responseCallback){
        // Same guard as the single-argument overload.
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // Three-argument service overload; getOpendoorRecords(2, 20, cb) sends the token, page 2
        // and pageSize 20, while the overload above sends no pageSize.
        smartCommunityService.getOpendoorRecords(UserData.getInstance().getLoginInfo().token,page,pageSize).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // Same response type as the unpaged variant, so callers can share one
                        // handler.
                        OpenDoorListRes openDoorListRes = new Gson().fromJson(bodyString,OpenDoorListRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(openDoorListRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Logged and reported as onFail(null).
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
                // Network failure of the sized page request.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 开门日志关键字搜索
     * @param name
     * @param deviceCode
     * @param responseCallback
     */
    public void getOpendoorRecordsByid(Integer name, String deviceCode, final ResponseCallback<OpenDoorListRes> responseCallback){
        // Guard before any search argument is used.
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // name and deviceCode follow the token unchanged; no page number is sent.
        smartCommunityService.getOpendoorRecordsByid(UserData.getInstance().getLoginInfo().token,name,deviceCode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // Search results use the same OpenDoorListRes shape as the plain log list.
                        OpenDoorListRes openDoorListRes = new Gson().fromJson(bodyString,OpenDoorListRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(openDoorListRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Read or parse failure of the search reply.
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
                // Transport failure of the search request.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }

        });
    }

    /**
     * 开门日志搜索分页
     * @param name
     * @param page
     * @param deviceCode
     * @param responseCallback
     */
    public void getOpendoorRecordsByid(Integer name, Integer page, String deviceCode, final ResponseCallback<OpenDoorListRes> responseCallback){
        // No request without login info.
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // page sits between name and deviceCode, matching the four-argument service overload; Java
        // picks between the two getOpendoorRecordsByid overloads by argument count, so
        // getOpendoorRecordsByid(5, 2, "A1", cb) sends page 2.
        smartCommunityService.getOpendoorRecordsByid(UserData.getInstance().getLoginInfo().token,name,page,deviceCode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // One page of search results.
                        OpenDoorListRes openDoorListRes = new Gson().fromJson(bodyString,OpenDoorListRes.class);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(openDoorListRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Logged and mapped to onFail(null).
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
                // Network failure of the paged search.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }

        });
    }

    /**
     * Sends one open-door log entry and reports the server's reply, parsed as DataRes<String>, to
     * the callback.
     */
    public void uploadOpenDoorLog(UploadOpenDoorLogReq req, final ResponseCallback<DataRes<String>> responseCallback){
        // Without login info the log entry is not sent.
        if(UserData.getInstance().getLoginInfo()==null)
            return;
        // req is passed to the service as an object rather than a prebuilt RequestBody, so how it
        // is encoded depends on the service declaration and the client's converters.
        smartCommunityService.uploadOpenDoorLog(UserData.getInstance().getLoginInfo().token, req).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if(body!=null){
                    try {
                        String bodyString = response.body().string();
                        // The anonymous TypeToken subclass keeps the generic argument String,
                        // which erasure removes from DataRes.class; without it Gson would not know
                        // the type of DataRes's generic field.
                        Type type = new TypeToken<DataRes<String>>(){}.getType();
                        // Parsed with the captured type so the result matches the callback's
                        // DataRes<String> parameter.
                        DataRes<String> openDoorWlistRes = new Gson().fromJson(bodyString, type);
                        if(responseCallback!=null){
                            responseCallback.onSuccess(openDoorWlistRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // Read or parse failure of the upload reply.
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
                // Network failure of the upload; the entry may or may not have reached the server,
                // and the callback cannot tell.
                if(responseCallback!=null){
                    responseCallback.onFail(null);
                }
            }
        });
    }
}
