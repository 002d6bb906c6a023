/*
 * Sends the shopping-cart requests to the shared SmartCommunityService and hands each parsed reply
 * to a ResponseCallback. There are four of them: add, list, delete and count. Each public method
 * first needs UserData to hold login info and passes its token to the service. It then enqueues
 * the call, so the method returns before any result arrives. When a reply comes, its raw body text
 * is read once and parsed with Gson into ListDataRes<ShopTrolley> or DataRes<Integer> for
 * onSuccess. Transport errors, replies without a body and parse errors all end in onFail(null), so
 * callers get no error detail.
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.smart.community.data.UserData;
import com.smart.community.net.entity.ShopTrolley;
import com.smart.community.net.req.TrolleyAddReq;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.ListDataRes;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 购物车请求类
public class TrolleyRepository {

    /**
     * Set once in the constructor from the client that SmartCommunityRestClient.getClient()
     * returns; every request in this repository goes through it.
     */
    private SmartCommunityService smartCommunityService;

    public TrolleyRepository() {
        this.smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    // 添加进购物车
    public void trolleyAdd(TrolleyAddReq trolleyAddReq, ResponseCallback<ListDataRes<ShopTrolley>> responseCallback) {
        // Without login info there is no token, so the method returns at once and calls neither
        // onSuccess nor onFail; a caller waiting for a result must check login state itself.
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        // enqueue returns immediately and the anonymous Callback below gets the outcome later, so
        // nothing after this call in the method can use the result.
        smartCommunityService.trolleyAdd(UserData.getInstance().getLoginInfo().token, trolleyAddReq).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit gives a null body() for non-2xx replies, so an HTTP 500, for example,
                // lands in the else branch and reports onFail(null).
                if (response.body() != null) {
                    try {
                        // string() reads the whole body and closes it, so the text can be taken
                        // only this once; everything after works on the local copy.
                        String res = response.body().string();
                        // The anonymous TypeToken subclass keeps the generic arguments, so Gson
                        // builds ShopTrolley objects inside the list instead of generic maps.
                        Type type = new TypeToken<ListDataRes<ShopTrolley>>() {
                        }.getType();
                        ListDataRes<ShopTrolley> data = new Gson().fromJson(res, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(data);
                        }
                    } catch (IOException | JsonParseException e) {
                        // A read error or malformed JSON is printed and turned into onFail(null);
                        // other runtime exceptions are not caught by this clause.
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
                // Network errors and cancelled calls arrive here; the Throwable is dropped and the
                // callback gets only null.
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }

    // 获取购物车商品信息
    public void getTrolleyGoods(ResponseCallback<ListDataRes<ShopTrolley>> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        // Same flow as trolleyAdd, but only the token is sent, and the reply is parsed into the
        // same ListDataRes<ShopTrolley> type.
        smartCommunityService.getTrolleyGoods(UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Type type = new TypeToken<ListDataRes<ShopTrolley>>() {
                        }.getType();
                        ListDataRes<ShopTrolley> data = new Gson().fromJson(res, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(data);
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

    // 删除购物车商品
    public void deleteTrolleyGoods(List<Long> ids, ResponseCallback<ListDataRes<ShopTrolley>> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        // The ids list goes to the service unchanged along with the token, and the reply is parsed
        // like the cart list.
        smartCommunityService.deleteTrolleyGoods(UserData.getInstance().getLoginInfo().token, ids).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Type type = new TypeToken<ListDataRes<ShopTrolley>>() {
                        }.getType();
                        ListDataRes<ShopTrolley> data = new Gson().fromJson(res, type);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(data);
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

    // 获取商品数量(购物车)
    public void getTrolleyGoodsCount(ResponseCallback<DataRes<Integer>> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        // The reply here is a single value, so it is parsed into DataRes<Integer> rather than a
        // list.
        smartCommunityService.getTrolleyGoodsCount(UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        Type type = new TypeToken<DataRes<Integer>>() {
                        }.getType();
                        DataRes<Integer> data = new Gson().fromJson(res, type);
                        // onSuccess runs inside the try, so an exception it throws is also caught
                        // below, and the callback then receives onFail(null) after onSuccess.
                        if (responseCallback != null) {
                            responseCallback.onSuccess(data);
                        }
                    } catch (Exception e) {
                        // This catch takes Exception, so a body Gson cannot parse is also logged
                        // here and reported as onFail(null).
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
