/*
 * Sends authenticated requests to the key service and hands each parsed reply to a caller-supplied
 * ResponseCallback. Every public method follows the same path. It returns silently if UserData
 * holds no login info. Otherwise it builds a Retrofit call on the shared SmartCommunityService
 * with the login token and enqueues it, then reads the raw body as a string and maps it with Gson
 * onto a response class. Transport errors, a null body, and read or JSON errors all end in
 * onFail(null), so callers cannot tell these causes apart.
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.smart.community.data.UserData;
import com.smart.community.net.res.AdRes;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.VideoConnectInfoRes;
import com.smart.community.net.res.VideoConnectedRes;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 访问key服务的
 */
public class KeyRepository
{
    /**
     * Service proxy fetched once in the constructor and reused by every request this instance
     * sends.
     */
    private SmartCommunityService smartCommunityService;

    public KeyRepository()
    {
        // Looked up once here; all methods below send through this same service object.
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    /**
     * Requests the key advertisement for the given community. The result arrives later,
     * asynchronously, through responseCallback, which may be null since every use of it is
     * null-checked.
     */
    public void getKeyAd(Integer communityId, final ResponseCallback<AdRes> responseCallback)
    {
        // With no login there is no token, so nothing is sent and neither onSuccess nor onFail is
        // ever invoked; a caller waiting on the callback must handle that case itself.
        if(UserData.getInstance().getLoginInfo() == null)
            return;

        // The token is read from the current login info when the request is built, so it belongs
        // to whoever is logged in at that moment.
        Call<ResponseBody> userCall = smartCommunityService.getKeyAd(communityId, UserData.getInstance().getLoginInfo().token);

        // enqueue returns at once; exactly one of the two callback methods below runs later on
        // Retrofit's callback executor.
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body() null for non-2xx status codes, so an HTTP error such as
                // 401 or 500 takes the else branch and ends in onFail(null).
                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    try {
                        // string() reads the whole body into memory and can only be done once; an
                        // I/O error while reading lands in the catch below.
                        String responseJson = responseBody.string();
                        Gson gson = new Gson();
                        // Gson maps JSON fields by name: unknown fields are ignored, missing ones
                        // keep their defaults, and malformed JSON throws JsonParseException. An
                        // empty body yields null, which is passed to onSuccess unchanged.
                        AdRes res = gson.fromJson(responseJson, AdRes.class);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(res);
                        }
                    } catch (IOException | JsonParseException e) {
                        // The exception is only printed; the callback receives null instead of the
                        // cause.
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    // Reached on any HTTP error status, because the body is then null.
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
     * Requests the red packet with the given id for the logged-in user and reports the reply as
     * CommonRes. It uses the same login guard, parsing and failure handling as getKeyAd.
     */
    public void getRedPacket(String redPacketId, final ResponseCallback<CommonRes> responseCallback)
    {
        if(UserData.getInstance().getLoginInfo() == null)
            return;

        // redPacketId is forwarded as given; no null or empty check is made here.
        Call<ResponseBody> userCall = smartCommunityService.getRedPacket(redPacketId, UserData.getInstance().getLoginInfo().token);

        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();

                // Only the HTTP status and the JSON shape decide between onSuccess and onFail; any
                // result fields inside the parsed CommonRes are left for the caller to inspect.
                if (responseBody != null) {
                    try {
                        String responseJson = responseBody.string();
                        Gson gson = new Gson();
                        CommonRes res = gson.fromJson(responseJson, CommonRes.class);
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
     * Sends an open-door request with the given camera id and type code and parses the reply as
     * AdRes. type is forwarded unchanged and is not range-checked here.
     */
    public void openDoor(String cameraId, Integer type, final ResponseCallback<AdRes> responseCallback)
    {
        if(UserData.getInstance().getLoginInfo() == null)
            return;

        Call<ResponseBody> userCall = smartCommunityService.openDoor(cameraId, type, UserData.getInstance().getLoginInfo().token);

        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    try {
                        String responseJson = responseBody.string();
                        Gson gson = new Gson();
                        // The reply is mapped onto AdRes, the same class getKeyAd uses.
                        AdRes res = gson.fromJson(responseJson, AdRes.class);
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
     * Posts a caller-built JSON string to fetch video connection info and parses the reply into
     * VideoConnectInfoRes. The string is sent exactly as given, so it must already be valid JSON
     * in the form the endpoint expects.
     */
    public void getVideoConnectInfo(String json, final ResponseCallback<VideoConnectInfoRes> responseCallback)
    {
        if(UserData.getInstance().getLoginInfo() == null)
            return;

        // Parsed on every call; the charset in this media type tells OkHttp to encode the string
        // as UTF-8 when building the body.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        // Here the data travels in the request body built above, with the token passed alongside
        // it rather than inside the JSON.
        Call<ResponseBody> userCall = smartCommunityService.getVideoConnectInfo(body, UserData.getInstance().getLoginInfo().token);

        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    try {
                        String responseJson = responseBody.string();
                        Gson gson = new Gson();
                        VideoConnectInfoRes res = gson.fromJson(responseJson, VideoConnectInfoRes.class);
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
     * Posts a caller-built JSON body to the service's videoConnected call and parses the reply
     * into VideoConnectedRes.
     */
    public void videoConnect(String json, final ResponseCallback<VideoConnectedRes> responseCallback)
    {
        if(UserData.getInstance().getLoginInfo() == null)
            return;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        // Note that the service method is videoConnected, not videoConnect like this method's
        // name.
        Call<ResponseBody> userCall = smartCommunityService.videoConnected(body, UserData.getInstance().getLoginInfo().token);

        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    try {
                        String responseJson = responseBody.string();
                        Gson gson = new Gson();
                        VideoConnectedRes res = gson.fromJson(responseJson, VideoConnectedRes.class);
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
     * Posts a caller-built JSON body to the videoHandoff call. The reply is parsed as CommonRes,
     * with the same null-on-failure reporting as the rest of this class.
     */
    public void videoHandoff(String json, final ResponseCallback<CommonRes> responseCallback)
    {
        if(UserData.getInstance().getLoginInfo() == null)
            return;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Call<ResponseBody> userCall = smartCommunityService.videoHandoff(body, UserData.getInstance().getLoginInfo().token);

        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    try {
                        String responseJson = responseBody.string();
                        Gson gson = new Gson();
                        CommonRes res = gson.fromJson(responseJson, CommonRes.class);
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
     * Posts a caller-built JSON body to the videoOpendoor call and parses the reply as CommonRes.
     * Unlike openDoor, which passes camera id and type as separate arguments, all request data
     * here goes in the body.
     */
    public void videoOpendoor(String json, final ResponseCallback<CommonRes> responseCallback)
    {
        if(UserData.getInstance().getLoginInfo() == null)
            return;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Call<ResponseBody> userCall = smartCommunityService.videoOpendoor(body, UserData.getInstance().getLoginInfo().token);

        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    try {
                        String responseJson = responseBody.string();
                        Gson gson = new Gson();
                        CommonRes res = gson.fromJson(responseJson, CommonRes.class);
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
                // As elsewhere in this class, a failed request reports only null, so the cause
                // cannot be recovered from the callback.
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });

    }
}
