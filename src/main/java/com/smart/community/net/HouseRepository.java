/*
 * Wraps the listing, city-list, listing-edit and app-config calls of SmartCommunityService. Each
 * public method first checks for a logged-in user, then passes that user's token with its
 * arguments and enqueues the call asynchronously. Every response handler follows the same path: a
 * non-null body is read once as a string, Gson parses it into the method's result class, and the
 * result goes to ResponseCallback.onSuccess. A missing body, a read or parse error, or a transport
 * failure ends in onFail(null), and a few methods also send a null parse result there. The only
 * state is the service proxy fetched once in the constructor; login info and token are read from
 * the UserData singleton on every call.
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.smart.community.data.UserData;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.res.AppConfigRes;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.HouseResourceListRes;
import com.smart.community.net.res.HouseResourceRes;
import com.smart.community.net.res.ProvinceCityExistRes;
import com.smart.community.net.res.ProvinceCityRes;
import com.smart.community.net.res.Res;
import com.smart.community.utils.UrlUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HouseRepository {

    /**
     * Retrofit service proxy taken from the shared rest client when the repository is built, then
     * reused by every request method; an instance keeps this proxy even if the rest client later
     * hands out a different one.
     */
    private SmartCommunityService smartCommunityService;


    /**
     * Only looks up the service and reads no login state, so a repository can be created before
     * sign-in; the login check happens later, on each call.
     */
    public HouseRepository() {
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }


    //查询所属城市开通城市列表接口
    public void getAllProvinceCity(CommonListReq req, final ResponseCallback<ProvinceCityRes> responseCallback) {
        // The guard runs before any request is built. With no login info the method returns
        // silently and neither onSuccess nor onFail is invoked, so the caller gets no callback at
        // all in that case. Every public method in this class starts with this same guard.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        // The token is read from UserData again rather than reused from the guard. limit and page
        // are taken straight from req, so req must be non-null or this line throws
        // NullPointerException before anything is enqueued.
        smartCommunityService.getAllProvinceCity(UserData.getInstance().getLoginInfo().token,req.limit,req.page).enqueue( new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Retrofit fills body() only for 2xx responses. On an HTTP error status it is null
                // and the error text sits in errorBody(), which is never read, so the else branch
                // reports onFail(null) without the status code.
                if (response.body() != null) {
                    try {
                        // string() buffers the whole body and closes it, so the body can be read
                        // only once and everything after this works from the local string. A
                        // connection dropped mid-read surfaces here as IOException.
                        String res = response.body().string();
                        // A fresh Gson with default settings is built per response, so JSON keys
                        // are matched to the result class's field names exactly and unknown keys
                        // are ignored.
                        Gson gson = new Gson();
                        // Malformed JSON throws JsonSyntaxException, a subclass of
                        // JsonParseException, and is caught below. Gson can also return null, for
                        // example when the body is the JSON literal null.
                        ProvinceCityRes provinceCityRes = gson.fromJson(res, ProvinceCityRes.class);
                        // No null check precedes onSuccess here, so a null parse result is
                        // delivered as a success value; callers of this method must handle a null
                        // ProvinceCityRes.
                        if (responseCallback != null) responseCallback.onSuccess(provinceCityRes);
                    } catch (IOException e) {
                        // Read errors are printed to standard error and then turned into
                        // onFail(null); the exception itself is not passed to the caller.
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    } catch (JsonParseException e) {
                        // Parse errors take this separate branch, which reports onFail(null)
                        // without printing the trace, so malformed JSON from this endpoint leaves
                        // no log output.
                        if (responseCallback != null) responseCallback.onFail(null);
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // onFailure covers cases where no HTTP response arrived, such as no network, a
                // timeout or a cancelled call. The Throwable is dropped, so callers can't tell
                // these apart from an HTTP error or a parse failure, because all of them reach
                // onFail(null).
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }



    //查询所属城市热门资源信息接口
    public void getAllProvinceCity(CommonListReq req,String city, final ResponseCallback<ProvinceCityRes> responseCallback) {
        // Overload of the city-list query that also sends a city. The same login guard applies,
        // and the same ProvinceCityRes result class is expected back.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        // The service overload is picked by argument count. Arguments are token, city, limit and
        // page, in that order, and they must match the service method's parameter order because
        // all are passed positionally.
        smartCommunityService.getAllProvinceCity(UserData.getInstance().getLoginInfo().token,city,req.limit,req.page).enqueue( new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        ProvinceCityRes provinceCityRes = gson.fromJson(res, ProvinceCityRes.class);
                        if (responseCallback != null) responseCallback.onSuccess(provinceCityRes);
                    } catch (IOException | JsonParseException e) {
                        // Unlike the first overload, read and parse errors share one multi-catch
                        // here, so both kinds are printed before onFail(null).
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //热门房源信息详情查询
    public void getHotHouseResourceDetail(Integer id,ResponseCallback<HouseResourceRes> responseCallback) {
        // Fetches one listing by id. The boxed Integer is passed through without a null check, and
        // the reply is parsed as a single HouseResourceRes rather than a list.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        // Here the id precedes the token in the service call. Argument order differs from call to
        // call in this class, so each call must be checked against its own service method.
        smartCommunityService.getHotHouseResourceDetail(id,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        HouseResourceRes houseResourceRes = gson.fromJson(res, HouseResourceRes.class);
                        // A null HouseResourceRes from Gson is passed to onSuccess unchanged.
                        if (responseCallback != null) responseCallback.onSuccess(houseResourceRes);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //查询热门资源开通城市列表接口
    public void getAllProvinceCityExist(final ResponseCallback<ProvinceCityExistRes> responseCallback) {
        // Takes no paging or filter input; the token is the only request argument.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        smartCommunityService.getExistProvinceCity(UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        // The reply is mapped into ProvinceCityExistRes, not the ProvinceCityRes
                        // used by the two city-list queries above.
                        ProvinceCityExistRes provinceCityExistRes = gson.fromJson(res, ProvinceCityExistRes.class);
                        if (responseCallback != null) responseCallback.onSuccess(provinceCityExistRes);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //房主填写热门房源信息接口
    public void saveHotHouseResource(String json,final ResponseCallback<CommonRes> responseCallback) {
        // json must already be the serialized request. It is sent exactly as given, with no
        // building or checking here, so every field the server expects has to be in the string.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        // The media type names charset utf-8, so OkHttp encodes the string as UTF-8 bytes for the
        // request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // The body goes first and the token last in this service call.
        smartCommunityService.saveHotHouseResource(body,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        // The reply is parsed as CommonRes and passed on without a null check.
                        CommonRes commonRes = gson.fromJson(res, CommonRes.class);
                        if (responseCallback != null) responseCallback.onSuccess(commonRes);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //获取已发布列表及草稿箱列表（1、已发布、2、草稿箱）
    public void getMineHotHouseResources(String status,String pageNum,final ResponseCallback<HouseResourceListRes> responseCallback) {
        // status and pageNum are strings passed to the service unchanged. No conversion or range
        // check happens here, so a value such as "1" goes out exactly as given.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        smartCommunityService.getMineHotHouseResources(UserData.getInstance().getLoginInfo().token,status,pageNum).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        // The published list and the draft list are both mapped to the same
                        // HouseResourceListRes type.
                        HouseResourceListRes houseResourceListRes = gson.fromJson(res, HouseResourceListRes.class);
                        if (responseCallback != null) responseCallback.onSuccess(houseResourceListRes);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //暂停、发布接口
    public void updateHouseResourcesStatus(long id,int status,final ResponseCallback<Res> responseCallback) {
        // id and status are primitives, so unlike the boxed-id methods they can never be null
        // here. The token goes first, then id, then status.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        smartCommunityService.updateHouseResourcesStatus(UserData.getInstance().getLoginInfo().token,id,status).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        // res1 holds the parsed reply because res already names the raw text; only
                        // the base Res type is read from this response.
                        Res res1 = gson.fromJson(res, Res.class);
                        if (responseCallback != null) responseCallback.onSuccess(res1);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //删除已发布、草稿箱资源
    public void deleteMineHouseResources(long id,final ResponseCallback<DataRes<String>> responseCallback) {
        // Deletes one of the user's listings by id. The service receives the token first, then the
        // id.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        smartCommunityService.deleteMineHouseResources(UserData.getInstance().getLoginInfo().token,id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        // A plain DataRes.class would lose the String type argument to erasure.
                        // The anonymous TypeToken subclass keeps DataRes<String>, so Gson types
                        // the generic part as String.
                        Type type = new TypeToken<DataRes<String>>(){}.getType();
                        DataRes<String> res1 = gson.fromJson(res, type);
                        if (responseCallback != null) {
                            // Here a null parse result becomes onFail(null), so onSuccess always
                            // receives a non-null DataRes.
                            if (res1 != null) {
                                responseCallback.onSuccess(res1);
                            } else {
                                responseCallback.onFail(null);
                            }
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //热门房源资源信息接口
    public void getHotHouseResources(HashMap<String, String> params,final ResponseCallback<HouseResourceListRes> responseCallback){
        // Listing query that takes its filters as a map instead of as separate parameters.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        // The path and params go through UrlUtil.getUrl, and the returned string is handed to the
        // service as its first argument, so the filters travel only in that string and not as
        // separate service parameters.
        String url = UrlUtil.getUrl("/api/v2/user/houseresource/list", params);
        smartCommunityService.getHotHouseResources(url,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        HouseResourceListRes res1 = gson.fromJson(res, HouseResourceListRes.class);
                        if (responseCallback != null) {
                            // Null parse results go to onFail here too, as in the delete and
                            // app-config handlers.
                            if (res1 != null) {
                                responseCallback.onSuccess(res1);
                            } else {
                                responseCallback.onFail(null);
                            }
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //热门房源资源信息接口
    public void getHotHouseResources(String village,String type,String pageSize,String pageNum,final ResponseCallback<HouseResourceListRes> responseCallback){
        // Listing query with the village and type filters plus paging; all are strings passed
        // through unchanged.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        // The service argument order differs from this method's parameter order: village, then
        // token, then type, pageSize and pageNum.
        smartCommunityService.getHotHouseResources(village,UserData.getInstance().getLoginInfo().token,type,pageSize,pageNum).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        HouseResourceListRes res1 = gson.fromJson(res, HouseResourceListRes.class);
                        if (responseCallback != null) {
                            // A null result is reported as failure, so onSuccess only ever gets a
                            // non-null list response.
                            if (res1 != null) {
                                responseCallback.onSuccess(res1);
                            } else {
                                responseCallback.onFail(null);
                            }
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //热门房源资源信息接口
    public void getHotHouseResources1(String village,String type,String isNoted,String pageSize,String pageNum,final ResponseCallback<HouseResourceListRes> responseCallback){
        // Adds the isNoted filter to the village, type and paging query. This variant and variants
        // 2 to 7 below differ only in which filters they send and which service method they call.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        // isNoted is the third parameter of this method but the last argument to the service,
        // after pageSize and pageNum.
        smartCommunityService.getHotHouseResources1(village,UserData.getInstance().getLoginInfo().token,type,pageSize,pageNum,isNoted).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        HouseResourceListRes res1 = gson.fromJson(res, HouseResourceListRes.class);
                        // From this variant on, a null HouseResourceListRes is delivered to
                        // onSuccess, unlike in the two listing queries above, which send it to
                        // onFail.
                        if (responseCallback != null) responseCallback.onSuccess(res1);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //热门房源资源信息接口
    public void getHotHouseResources2(String village,String type,String isNoted,String pageSize,String pageNum,final ResponseCallback<HouseResourceListRes> responseCallback){
        // Same inputs and argument order as variant 1, but routed to getHotHouseResources2 on the
        // service.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        smartCommunityService.getHotHouseResources2(village,UserData.getInstance().getLoginInfo().token,type,pageSize,pageNum,isNoted).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        HouseResourceListRes res1 = gson.fromJson(res, HouseResourceListRes.class);
                        if (responseCallback != null) responseCallback.onSuccess(res1);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //热门房源资源信息接口
    public void getHotHouseResources3(String village,String type,String area,String isNoted,String pageSize,String pageNum,final ResponseCallback<HouseResourceListRes> responseCallback){
        // Adds an area filter. area sits third among this method's parameters, but in the service
        // call it comes after the paging values and is followed by isNoted.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        smartCommunityService.getHotHouseResources3(village,UserData.getInstance().getLoginInfo().token,type,pageSize,pageNum,area,isNoted).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        HouseResourceListRes res1 = gson.fromJson(res, HouseResourceListRes.class);
                        if (responseCallback != null) responseCallback.onSuccess(res1);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //热门房源资源信息接口
    public void getHotHouseResources4(String village,String type,String isNoted,String pageSize,String pageNum,final ResponseCallback<HouseResourceListRes> responseCallback){
        // Same parameter list and positional mapping as variants 1 and 2, calling
        // getHotHouseResources4.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        smartCommunityService.getHotHouseResources4(village,UserData.getInstance().getLoginInfo().token,type,pageSize,pageNum,isNoted).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        HouseResourceListRes res1 = gson.fromJson(res, HouseResourceListRes.class);
                        if (responseCallback != null) responseCallback.onSuccess(res1);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }
    //热门房源资源信息接口
    public void getHotHouseResources5(String village,String type,String area,String isNoted,String pageSize,String pageNum,final ResponseCallback<HouseResourceListRes> responseCallback){
        // Same parameters and service argument order as variant 3, calling getHotHouseResources5.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        smartCommunityService.getHotHouseResources5(village,UserData.getInstance().getLoginInfo().token,type,pageSize,pageNum,area,isNoted).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        HouseResourceListRes res1 = gson.fromJson(res, HouseResourceListRes.class);
                        if (responseCallback != null) responseCallback.onSuccess(res1);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //热门房源资源信息接口
    public void getHotHouseResources6(String village,String type,String area,String isNoted,String pageSize,String pageNum,final ResponseCallback<HouseResourceListRes> responseCallback){
        // Same inputs as variants 3 and 5, calling getHotHouseResources6.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        smartCommunityService.getHotHouseResources6(village,UserData.getInstance().getLoginInfo().token,type,pageSize,pageNum,area,isNoted).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        HouseResourceListRes res1 = gson.fromJson(res, HouseResourceListRes.class);
                        if (responseCallback != null) responseCallback.onSuccess(res1);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //热门房源资源信息接口
    public void getHotHouseResources7(String village,String type,String area,String isNoted,String helpLabel,String pageSize,String pageNum,final ResponseCallback<HouseResourceListRes> responseCallback){
        // The widest variant: helpLabel joins area and isNoted. The method takes it before the
        // paging values, but in the service call it comes last, after area and isNoted.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        smartCommunityService.getHotHouseResources7(village,UserData.getInstance().getLoginInfo().token,type,pageSize,pageNum,area,isNoted,helpLabel).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        HouseResourceListRes res1 = gson.fromJson(res, HouseResourceListRes.class);
                        if (responseCallback != null) responseCallback.onSuccess(res1);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //业主修改热门房源编辑申请
    public void updateHotHouseResource(int id,String json,final ResponseCallback<CommonRes> responseCallback) {
        // Edits an existing listing from an id and a pre-serialized JSON body, encoded the same
        // way as in saveHotHouseResource.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // The order here is id, body, token.
        smartCommunityService.updateHotHouseResource(id,body,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        CommonRes commonRes = gson.fromJson(res, CommonRes.class);
                        if (responseCallback != null) responseCallback.onSuccess(commonRes);
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }

    //获取应用配置
    public void getAppconfig(Integer id,final ResponseCallback<AppConfigRes> responseCallback){
        // Loads a configuration entry by boxed id. Like every other call here it needs a logged-in
        // user, so this method can't fetch any config before sign-in.
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        smartCommunityService.getAppconfig(id,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        AppConfigRes res1 = gson.fromJson(res, AppConfigRes.class);
                        if (responseCallback != null) {
                            // A null AppConfigRes is reported as onFail(null), so onSuccess only
                            // sees a parsed object.
                            if (res1 != null) {
                                responseCallback.onSuccess(res1);
                            } else {
                                responseCallback.onFail(null);
                            }
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    if (responseCallback != null) responseCallback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) responseCallback.onFail(null);
            }
        });
    }
}
