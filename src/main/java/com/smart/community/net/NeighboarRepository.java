/*
 * Wraps the forum-style community endpoints (boards, posts, reply floors, likes, reports and
 * deletion) as asynchronous requests that report back through a ResponseCallback. Every method
 * follows the same path. It stops silently when UserData holds no login info, reads the token from
 * that login info, and builds a Retrofit Call on the shared SmartCommunityService. After enqueuing
 * the call, its callback reads the raw body as a string and parses it with Gson into DataRes or
 * PageDataRes of the expected entity. A parsed body goes to onSuccess; a missing body, a read or
 * parse error, or a transport failure all go to onFail with a null argument. The only field is the
 * service reference set in the constructor, and the login info must be stored before any method is
 * called, or no request is made.
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.community.data.UserData;
import com.smart.community.net.entity.BbsBoard;
import com.smart.community.net.entity.BbsFloor;
import com.smart.community.net.entity.BbsPost;
import com.smart.community.net.entity.BbsUser;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.req.PostFloorReq;
import com.smart.community.net.req.PostGoodReq;
import com.smart.community.net.req.PostReq;
import com.smart.community.net.req.ReportPostReq;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.PageDataRes;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each public method starts one request and returns at once, with no return value; results arrive
 * later through the supplied callback, so callers must not expect data to be ready when the method
 * returns.
 */
public class NeighboarRepository {

    /**
     * Service proxy obtained once at construction and reused by every request made through this
     * instance.
     */
    private SmartCommunityService smartCommunityService;

    public NeighboarRepository() {
        // The rest client is resolved here, so it must already be usable when the repository is
        // constructed.
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    /**
     * 获取板块列表
     * @param postType
     *         - 查询的贴子类型
     * @param commonListReq
     *         - 分页参数
     * @param responseCallback
     */
    public void getNeighboarTopicBoard(int postType, CommonListReq commonListReq, final ResponseCallback<PageDataRes<BbsBoard>> responseCallback) {
        // With no login info the method returns without enqueuing anything and without calling
        // responseCallback, so neither onSuccess nor onFail ever runs; a caller that needs a reply
        // must check the login state itself.
        if (UserData.getInstance().getLoginInfo() == null)
            return;

        // The token comes from the login info checked just above. Limit and page are read straight
        // from commonListReq, so a null commonListReq throws a NullPointerException here, on the
        // caller's thread, before any request starts.
        Call<ResponseBody> call = smartCommunityService.getNeighboarTopicBoard(UserData.getInstance().getLoginInfo().token, postType, commonListReq.limit, commonListReq.page);
        // enqueue runs the request asynchronously, and for one call exactly one of the two methods
        // below runs, either onResponse or onFailure.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body() null for non-2xx responses, so an HTTP error status takes
                // the else branch and becomes onFail(null) without the error body being examined.
                if (response.body() != null) {
                    try {
                        // string() reads the whole body into memory and closes it, so it can be
                        // read only once; a broken stream throws IOException, which the catch
                        // below turns into onFail(null).
                        String body = response.body().string();
                        // The anonymous TypeToken subclass keeps the full generic type
                        // PageDataRes<BbsBoard>, which a plain class literal would lose to
                        // erasure; without it Gson could not build BbsBoard items inside the page.
                        Type type = new TypeToken<PageDataRes<BbsBoard>>() {
                        }.getType();
                        // Malformed JSON throws here and is handled by the catch. JSON that is
                        // well formed but shaped differently still parses: Gson skips unknown
                        // fields and leaves missing ones at their defaults, and the result is
                        // passed to onSuccess.
                        PageDataRes<BbsBoard> baseRes = new Gson().fromJson(body, type);
                        // onSuccess runs inside the try block, so an exception thrown by the
                        // callback itself is caught below, and the same callback then also
                        // receives onFail(null).
                        if (responseCallback != null) {
                            responseCallback.onSuccess(baseRes);
                        }
                    } catch (Exception e) {
                        // A read or parse failure is printed and reported as onFail(null).
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                } else {
                    // Any error body is left unread; the caller learns only that the request
                    // failed, not the status code or the server's message.
                    if (responseCallback != null) {
                        responseCallback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport errors and cancellation arrive here. The Throwable is dropped, so
                // onFail always gets null and callers cannot tell a network failure from an HTTP
                // error or a parse failure.
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }


    /**
     * 获取板块下的贴子列表
     * @param boardId
     *         - 板块id
     * @param postType
     *         - 贴子类型
     * @param commonListReq
     *         - 分页参数
     * @param responseCallback
     */
    public void getNeighboarTopicBoardPost(long boardId, long postType, CommonListReq commonListReq, final ResponseCallback<PageDataRes<BbsPost>> responseCallback) {
        // Same login guard: when logged out the call is skipped and the callback stays silent.
        if (UserData.getInstance().getLoginInfo() == null)
            return;

        // boardId and postType are both longs here, unlike the int post type of the board query;
        // both are sent unchanged, followed by the token and the limit/page pair, with
        // commonListReq required to be non-null.
        Call<ResponseBody> call = smartCommunityService.getNeighboarTopicBoardPost(UserData.getInstance().getLoginInfo().token, boardId, postType, commonListReq.limit, commonListReq.page);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String body = response.body().string();
                        // The type token makes Gson build each page item as a BbsPost instead of a
                        // generic map.
                        Type type = new TypeToken<PageDataRes<BbsPost>>() {
                        }.getType();
                        PageDataRes<BbsPost> baseRes = new Gson().fromJson(body, type);
                        // As above, a throw from onSuccess lands in the catch and triggers
                        // onFail(null) on the same callback.
                        if (responseCallback != null) {
                            responseCallback.onSuccess(baseRes);
                        }
                    } catch (Exception e) {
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
                // A network failure or cancellation gives onFail(null), the same signal a parse
                // error produces.
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }


    /**
     * 获取贴子详情
     * @param topicId
     *         - 贴子id
     * @param responseCallback
     */
    public void getNeighboarTopicPostContent(long topicId, final ResponseCallback<DataRes<BbsPost>> responseCallback) {
        // Without login info no detail request is made and the callback never fires.
        if (UserData.getInstance().getLoginInfo() == null)
            return;

        // The detail request is not paged; only the token and topicId are sent.
        Call<ResponseBody> call = smartCommunityService.getNeighboarTopicPostContent(UserData.getInstance().getLoginInfo().token, topicId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String body = response.body().string();
                        // DataRes rather than PageDataRes: the response wraps one BbsPost, not a
                        // page of them.
                        Type type = new TypeToken<DataRes<BbsPost>>() {
                        }.getType();
                        DataRes<BbsPost> baseRes = new Gson().fromJson(body, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(baseRes);
                        }
                    } catch (Exception e) {
                        // This catch reports onFail(null) without printing the stack trace, so a
                        // parse or read failure for the detail request leaves no trace in the log.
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
                // Transport failures end the same way as parse failures: onFail with a null
                // argument.
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });

    }


    /**
     * 获取贴子二级评论
     * @param topicId
     *         - 贴子id
     * @param commonListReq
     *         - 分页参数
     * @param responseCallback
     */
    public void getNeighboarTopicPostFloors(long topicId, CommonListReq commonListReq, final ResponseCallback<PageDataRes<BbsFloor>> responseCallback) {
        // Logged-out callers get no request and no callback.
        if (UserData.getInstance().getLoginInfo() == null)
            return;

        // Reply floors are paged with the same limit/page pair as the other lists and are selected
        // by topicId.
        Call<ResponseBody> call = smartCommunityService.getNeighboarTopicPostFloors(UserData.getInstance().getLoginInfo().token, topicId, commonListReq.limit, commonListReq.page);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String body = response.body().string();
                        // Page items are parsed as BbsFloor.
                        Type type = new TypeToken<PageDataRes<BbsFloor>>() {
                        }.getType();
                        PageDataRes<BbsFloor> baseRes = new Gson().fromJson(body, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(baseRes);
                        }
                    } catch (Exception e) {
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
                // Network failure or cancellation reports onFail(null).
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });

    }

    /**
     * 贴子下评论楼层
     * @param postFloorReq
     *         - 贴子楼层实体
     * @param responseCallback
     */
    public void postFloor(PostFloorReq postFloorReq, final ResponseCallback<DataRes<String>> responseCallback) {
        // The reply is not sent when no login info is stored, and the callback is not told.
        if (UserData.getInstance().getLoginInfo() == null)
            return;

        // postFloorReq is handed to the service as is; how it is encoded into the request is
        // decided by the service interface, not here.
        Call<ResponseBody> call = smartCommunityService.postFloor(UserData.getInstance().getLoginInfo().token, postFloorReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String body = response.body().string();
                        // Write operations parse into DataRes<String>. Any 2xx reply with parsable
                        // JSON counts as onSuccess here, so callers must read the outcome from the
                        // returned wrapper.
                        Type type = new TypeToken<DataRes<String>>() {
                        }.getType();
                        DataRes<String> baseRes = new Gson().fromJson(body, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(baseRes);
                        }
                    } catch (Exception e) {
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
                // A failed send reports onFail(null); the request is not retried.
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }


    /**
     * 发送贴子
     * @param postReq
     *         - 贴子实体
     * @param responseCallback
     */
    public void sendPost(PostReq postReq, final ResponseCallback<DataRes<String>> responseCallback) {
        // Nothing is posted while logged out, and the callback is never invoked.
        if (UserData.getInstance().getLoginInfo() == null)
            return;

        // postReq goes to the service with the token; this method checks none of its fields before
        // sending.
        Call<ResponseBody> call = smartCommunityService.sendPost(UserData.getInstance().getLoginInfo().token, postReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String body = response.body().string();
                        // The reply is parsed into the same DataRes<String> shape as the other
                        // write calls.
                        Type type = new TypeToken<DataRes<String>>() {
                        }.getType();
                        DataRes<String> baseRes = new Gson().fromJson(body, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(baseRes);
                        }
                    } catch (Exception e) {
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
                // Transport failure or cancellation gives onFail(null).
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }


    /**
     * 删除贴子
     * @param topicId
     * @param responseCallback
     */
    public void deleteMyPost(long topicId, final ResponseCallback<DataRes<String>> responseCallback) {
        // No request and no callback without login info.
        if (UserData.getInstance().getLoginInfo() == null)
            return;

        // Only the token and topicId are sent; the deletePost method further down also sends an
        // author phone value.
        Call<ResponseBody> call = smartCommunityService.deleteMyPost(UserData.getInstance().getLoginInfo().token, topicId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String body = response.body().string();
                        Type type = new TypeToken<DataRes<String>>() {
                        }.getType();
                        // The server's answer is read from the DataRes<String> wrapper; an HTTP
                        // success alone does not show that the post was removed.
                        DataRes<String> baseRes = new Gson().fromJson(body, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(baseRes);
                        }
                    } catch (Exception e) {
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
     * 赞贴子
     * @param postGoodReq
     *         - 实体
     * @param responseCallback
     */
    public void sendPostGoods(PostGoodReq postGoodReq, final ResponseCallback<DataRes<String>> responseCallback) {
        // When logged out the like is neither sent nor reported.
        if (UserData.getInstance().getLoginInfo() == null)
            return;

        // Like and unlike take the same PostGoodReq type and differ only in which service method
        // is called.
        Call<ResponseBody> call = smartCommunityService.sendPostGoods(UserData.getInstance().getLoginInfo().token, postGoodReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String body = response.body().string();
                        Type type = new TypeToken<DataRes<String>>() {
                        }.getType();
                        // A parsed reply goes to onSuccess; the like state is not cached here, so
                        // callers track it themselves.
                        DataRes<String> baseRes = new Gson().fromJson(body, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(baseRes);
                        }
                    } catch (Exception e) {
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
     * 取消赞贴子
     * @param postGoodReq
     *         - 实体
     * @param responseCallback
     */
    public void deletePostGoods(PostGoodReq postGoodReq, final ResponseCallback<DataRes<String>> responseCallback) {
        // Logged-out callers get no request and no callback.
        if (UserData.getInstance().getLoginInfo() == null)
            return;

        // Same request type as sendPostGoods, sent to the service's unlike method.
        Call<ResponseBody> call = smartCommunityService.deletePostGoods(UserData.getInstance().getLoginInfo().token, postGoodReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String body = response.body().string();
                        Type type = new TypeToken<DataRes<String>>() {
                        }.getType();
                        DataRes<String> baseRes = new Gson().fromJson(body, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(baseRes);
                        }
                    } catch (Exception e) {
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
                // A failed unlike reports onFail(null), just like a failed like.
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 获取贴子的点赞列表
     * @param topic
     *         - 贴子id
     * @param commonListReq
     *         - 分页参数
     * @param responseCallback
     */
    public void getPostGoodList(long topic, CommonListReq commonListReq, final ResponseCallback<PageDataRes<BbsUser>> responseCallback) {
        // The list of likers is not fetched without login info.
        if (UserData.getInstance().getLoginInfo() == null)
            return;

        // Likers are paged by limit and page and selected by the topic id passed in.
        Call<ResponseBody> call = smartCommunityService.getPostGoodList(UserData.getInstance().getLoginInfo().token, topic, commonListReq.limit, commonListReq.page);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String body = response.body().string();
                        // Each page item is parsed as a BbsUser.
                        Type type = new TypeToken<PageDataRes<BbsUser>>() {
                        }.getType();
                        PageDataRes<BbsUser> baseRes = new Gson().fromJson(body, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(baseRes);
                        }
                    } catch (Exception e) {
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
                // Network failure or cancellation reports onFail(null).
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }


    /**
     * 获取我的贴子列表
     * @param topicPostStatus
     *         - 贴子状态
     * @param commonListReq
     *         - 分页
     * @param responseCallback
     */
    public void getMyNeighboarTopicPost(int topicPostStatus, CommonListReq commonListReq, final ResponseCallback<PageDataRes<BbsPost>> responseCallback) {
        // Without login info the list is not requested and the callback stays silent.
        if (UserData.getInstance().getLoginInfo() == null)
            return;

        // No user id is sent; the token identifies the account, and topicPostStatus is passed
        // through unchanged as the status filter.
        Call<ResponseBody> call = smartCommunityService.getMyNeighboarTopicPost(UserData.getInstance().getLoginInfo().token, topicPostStatus, commonListReq.limit, commonListReq.page);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String body = response.body().string();
                        Type type = new TypeToken<PageDataRes<BbsPost>>() {
                        }.getType();
                        // Page items are BbsPost, the same entity the board post list uses.
                        PageDataRes<BbsPost> baseRes = new Gson().fromJson(body, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(baseRes);
                        }
                    } catch (Exception e) {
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
                // Transport failure or cancellation gives onFail(null).
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 删除贴子
     * @param authorphone
     *         - 贴子创建人号码
     * @param topicId
     *         - 贴子id
     * @param responseCallback
     */
    public void deletePost(long authorphone, long topicId, final ResponseCallback<DataRes<String>> responseCallback) {
        // No deletion is attempted while logged out, and the callback is not told.
        if (UserData.getInstance().getLoginInfo() == null)
            return;

        // authorphone is sent as a long along with the token and topicId.
        Call<ResponseBody> call = smartCommunityService.deletePost(UserData.getInstance().getLoginInfo().token, authorphone, topicId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String body = response.body().string();
                        Type type = new TypeToken<DataRes<String>>() {
                        }.getType();
                        // The outcome is read from the DataRes<String> wrapper, as with
                        // deleteMyPost.
                        DataRes<String> baseRes = new Gson().fromJson(body, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(baseRes);
                        }
                    } catch (Exception e) {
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
     * 举报贴子
     * @param reportPostReq
     *         - 举报贴子实体
     * @param responseCallback
     */
    public void reportPost(ReportPostReq reportPostReq, final ResponseCallback<DataRes<String>> responseCallback) {
        // Reports are not sent without login info, and the callback is not invoked.
        if (UserData.getInstance().getLoginInfo() == null)
            return;

        // reportPostReq is passed unchanged; its contents are set by the caller.
        Call<ResponseBody> call = smartCommunityService.reportPost(UserData.getInstance().getLoginInfo().token, reportPostReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String body = response.body().string();
                        Type type = new TypeToken<DataRes<String>>() {
                        }.getType();
                        // The server's reply is returned as DataRes<String> through onSuccess.
                        DataRes<String> baseRes = new Gson().fromJson(body, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(baseRes);
                        }
                    } catch (Exception e) {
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
                // A failed report ends in onFail(null) and is not queued for another attempt.
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }
}
