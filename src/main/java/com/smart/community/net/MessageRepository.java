/*
 * Fetches message-board data for the logged-in user: paged message lists, a single message's
 * detail and the unread count, each delivered asynchronously to a ResponseCallback. Each method
 * checks the login info in the UserData singleton, builds a Retrofit call on the shared
 * SmartCommunityService with the login token, enqueues it, and parses the raw body with Gson.
 * Transport, HTTP-status, read and JSON failures are all reported as onFail(null). Only
 * getMessageList also treats a null parse result as a failure; the others pass it to onSuccess.
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.smart.community.data.UserData;
import com.smart.community.net.req.MessageReq;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.MessageDetailRes;
import com.smart.community.net.res.MessageListRes;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 留言模块的数据管理器
 */
public class MessageRepository
{
    /**
     * Service proxy fetched once per repository and shared by all requests it sends.
     */
    private SmartCommunityService smartCommunityService;

    public MessageRepository()
    {
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    /**
     * Loads one page of messages for req.userId, req.limit items per page, page number req.page.
     * req must not be null, since its fields are read before the request is made. Without a login
     * nothing is sent and the callback is never called.
     */
    public void getMessageList(MessageReq req, final ResponseCallback<MessageListRes> responseCallback)
    {
        if(UserData.getInstance().getLoginInfo() == null)
            return;

        // This overload takes no type argument, so no type filter is sent.
        Call<ResponseBody> userCall = smartCommunityService.getMessageList(req.userId, UserData.getInstance().getLoginInfo().token, req.limit, req.page);

        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Null for any non-2xx status, since Retrofit keeps error bodies apart; that case
                // goes to onFail below.
                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    try {
                        String responseJson = responseBody.string();
                        Gson gson = new Gson();
                        // An empty body makes Gson return null rather than throw, which the check
                        // below catches.
                        MessageListRes res = gson.fromJson(responseJson, MessageListRes.class);
                        if (responseCallback != null) {
                            // Only this method turns a null parse result into onFail; the other
                            // methods here pass it through to onSuccess.
                            if (res != null) {
                                responseCallback.onSuccess(res);
                            } else {
                                responseCallback.onFail(null);
                            }
                        }
                    } catch (IOException | JsonParseException e) {
                        // Read and parse errors are printed and reported as onFail with no cause.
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
     * Same paging as getMessageList, but it also sends req.type to narrow the list. A null result
     * from an empty body goes to onSuccess here, not onFail.
     */
    public void getMessageListByType(MessageReq req, final ResponseCallback<MessageListRes> responseCallback)
    {
        if(UserData.getInstance().getLoginInfo() == null)
            return;

        // Same service method name as in getMessageList; the extra req.type second argument
        // selects the other overload.
        Call<ResponseBody> userCall = smartCommunityService.getMessageList(req.userId, req.type, UserData.getInstance().getLoginInfo().token, req.limit, req.page);

        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    try {
                        String responseJson = responseBody.string();
                        Gson gson = new Gson();
                        MessageListRes res = gson.fromJson(responseJson, MessageListRes.class);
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
     * Loads a single message by id and parses it into MessageDetailRes; messageId is forwarded
     * unchanged.
     */
    public void getMessageDetail(Integer messageId, final ResponseCallback<MessageDetailRes> responseCallback)
    {
        if(UserData.getInstance().getLoginInfo() == null)
            return;

        Call<ResponseBody> userCall = smartCommunityService.getMessageDetail(messageId, UserData.getInstance().getLoginInfo().token);

        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    try {
                        String responseJson = responseBody.string();
                        Gson gson = new Gson();
                        MessageDetailRes res = gson.fromJson(responseJson, MessageDetailRes.class);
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
     * Asks for the unread message count; only the token is sent, so the count is for whichever
     * user that token belongs to.
     */
    public void getMessageUnReadCnt(final ResponseCallback<DataRes<Integer>> responseCallback)
    {
        if(UserData.getInstance().getLoginInfo() == null)
            return;

        Call<ResponseBody> userCall = smartCommunityService.getMessageUnReadCnt(UserData.getInstance().getLoginInfo().token);

        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();

                if (responseBody != null) {
                    try {
                        String responseJson = responseBody.string();
                        Gson gson = new Gson();
                        // A TypeToken is needed because DataRes<Integer>.class cannot be written.
                        // With the raw DataRes class, Gson would not know the data is an Integer,
                        // so a count of 3 would come back as the Double 3.0 and fail when read as
                        // Integer.
                        Type type1 = new TypeToken<DataRes<Integer>>() {
                        }.getType();
                        DataRes<Integer> res = gson.fromJson(responseJson, type1);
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
                // The Throwable is dropped; like every failure path here, the callback only learns
                // that the request failed.
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });

    }
}
