/*
 * Sends the signed-in user's order requests through SmartCommunityService and turns each JSON
 * reply into a typed result for a ResponseCallback. Every public method takes the same path: read
 * the token from UserData, build a Retrofit call with it, enqueue it, then read the reply body as
 * text and parse it with a fresh Gson, using a TypeToken where the result type is generic. Without
 * login info a method returns before sending anything and calls neither callback method. Transport
 * failures, a null body, and read or parse errors all end in onFail(null); only a body that was
 * read and parsed reaches onSuccess. The only state is the service reference, so the methods can
 * be called in any order.
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.smart.community.data.UserData;
import com.smart.community.net.entity.ExpressInfo;
import com.smart.community.net.entity.Order;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.req.CommonOrderReq;
import com.smart.community.net.req.CreateOrderReq;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.net.res.Res;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no per-call state: each method builds its own Call and anonymous Callback, so overlapping
 * requests do not interfere with each other.
 */
public class OrderRepository {


    /**
     * Assigned once in the constructor and only read afterwards; every request method goes through
     * it.
     */
    private SmartCommunityService smartCommunityService;

    public OrderRepository() {
        // The service is looked up once here rather than per request, so every call made through
        // this instance uses the same service object.
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    // -------------------------------------------  需要用户登录  ------------------------------------------------------
    public void createOrder(CreateOrderReq createOrderReq, final ResponseCallback<DataRes<String>> responseCallback) {

        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            // Returning here means neither onSuccess nor onFail is ever called, so callers cannot
            // rely on always getting one of the two callbacks.
            return;
        }

        // The token from the current login info goes first and the request object second; the
        // service method decides how createOrderReq is encoded.
        Call<ResponseBody> responseBodyCall = smartCommunityService.createOrder(UserData.getInstance().getLoginInfo().token, createOrderReq);
        // enqueue returns at once and runs the request in the background; the result arrives only
        // through the Callback below.
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body() null for non-2xx statuses, whose text sits in errorBody
                // and is not read, and for 204/205 replies. All of those take the else branch to
                // onFail(null).
                if (response.body() != null) {
                    try {
                        // string() reads the whole stream into memory and closes the body; it can
                        // be read only once, which is why the text is kept in src.
                        String src = response.body().string();
                        // The anonymous TypeToken subclass keeps the DataRes<String> type argument
                        // that erasure would otherwise drop, so Gson knows the nested type is
                        // String.
                        Type type = new TypeToken<DataRes<String>>() {}.getType();
                        // fromJson returns null for an empty body, so onSuccess can receive null.
                        // A malformed body throws JsonSyntaxException, which is caught below and
                        // reported as onFail(null).
                        DataRes<String> dataRes = new Gson().fromJson(src, type);
                        // A null callback is allowed: the request is still sent and its outcome is
                        // simply dropped.
                        if (responseCallback != null) {
                            responseCallback.onSuccess(dataRes);
                        }
                    } catch (IOException e) {
                        // IOException comes from reading the body stream; the stack trace is
                        // printed and the caller only learns of the failure, not its cause.
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    } catch (JsonParseException e) {
                        // Same handling as the IOException branch: a body that is not valid JSON
                        // for DataRes ends in onFail(null), never in onSuccess.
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

            // Called for transport problems such as no connection, a timeout or cancellation; the
            // Throwable is discarded and the caller gets onFail(null).
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * 获取我的订单列表
     */
    public void getMyOrderList(int type, CommonListReq commonListReq, final ResponseCallback<PageDataRes<Order>> responseCallback) {
        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            // As in createOrder, no callback fires when nobody is logged in.
            return;
        }

        // Only limit and page are taken from commonListReq, so a null request object throws
        // NullPointerException here on the calling thread before anything is sent; type is
        // forwarded unchanged.
        Call<ResponseBody> quickAccessCall = smartCommunityService.getMyOrderList(UserData.getInstance().getLoginInfo().token, type, commonListReq.limit, commonListReq.page);
        quickAccessCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
                        // PageDataRes<Order> needs the TypeToken so Gson builds Order instances
                        // for the nested type rather than generic maps.
                        Type type = new TypeToken<PageDataRes<Order>>() {}.getType();
                        PageDataRes<Order> ordersRes = new Gson().fromJson(src, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(ordersRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // The multi-catch gives read and parse errors the same onFail(null) path
                        // that createOrder writes out as two separate blocks.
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
     * 微信支付 审核
     */
    public void wxPayOk(String orderId, final ResponseCallback<Res> responseCallback) {
        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }

        // orderId is forwarded as given; no null or empty check is made before sending.
        Call<ResponseBody> quickAccessCall = smartCommunityService.wxPayOk(UserData.getInstance().getLoginInfo().token, orderId);
        quickAccessCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
                        // Res has no type parameter, so this TypeToken yields the same Type as
                        // Res.class would.
                        Type type = new TypeToken<Res>() {}.getType();
                        // onSuccess here only means the reply parsed as Res; whatever status the
                        // server put inside it is left for the caller to check.
                        Res res = new Gson().fromJson(src, type);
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
     * 确认收货
     */
    public void confirmReceipt(CommonOrderReq commonOrderReq, final ResponseCallback<DataRes<Boolean>> responseCallback) {
        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }

        // confirmReceipt and cancelOrder share the CommonOrderReq request type and the
        // DataRes<Boolean> reply type, so their handling code is identical apart from the service
        // method called.
        Call<ResponseBody> quickAccessCall = smartCommunityService.confirmReceipt(UserData.getInstance().getLoginInfo().token, commonOrderReq);
        quickAccessCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
                        Type type = new TypeToken<DataRes<Boolean>>() {}.getType();
                        DataRes<Boolean> dataRes = new Gson().fromJson(src, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(dataRes);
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
     * 查看物流
     */
    public void expressInfo(String orderId, final ResponseCallback<DataRes<ExpressInfo>> responseCallback) {
        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }

        // orderId is not checked before sending, so a null or empty id is left for the service
        // layer and server to handle.
        Call<ResponseBody> quickAccessCall = smartCommunityService.expressInfo(UserData.getInstance().getLoginInfo().token, orderId);
        quickAccessCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
                        // As with every parse in this class, a fresh Gson with default settings is
                        // used, so no custom type adapters or naming policies apply to
                        // ExpressInfo.
                        Type type = new TypeToken<DataRes<ExpressInfo>>() {}.getType();
                        DataRes<ExpressInfo> dataRes = new Gson().fromJson(src, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(dataRes);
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
     * 取消订单
     */
    public void cancelOrder(CommonOrderReq commonOrderReq, final ResponseCallback<DataRes<Boolean>> responseCallback) {
        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }

        // Sends the same CommonOrderReq shape as confirmReceipt; only the service endpoint
        // differs.
        Call<ResponseBody> quickAccessCall = smartCommunityService.cancelOrder(UserData.getInstance().getLoginInfo().token, commonOrderReq);
        quickAccessCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
                        Type type = new TypeToken<DataRes<Boolean>>() {}.getType();
                        DataRes<Boolean> dataRes = new Gson().fromJson(src, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(dataRes);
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
     * 查询订单详情
     */
    public void orderDetail(String orderId, final ResponseCallback<DataRes<Order>> responseCallback) {
        // 获取 token 失败
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }

        // The reply is a single Order inside DataRes, unlike getMyOrderList, which returns a
        // PageDataRes of them.
        Call<ResponseBody> quickAccessCall = smartCommunityService.orderDetail(UserData.getInstance().getLoginInfo().token, orderId);
        quickAccessCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String src = response.body().string();
                        Type type = new TypeToken<DataRes<Order>>() {}.getType();
                        DataRes<Order> dataRes = new Gson().fromJson(src, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(dataRes);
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





}
