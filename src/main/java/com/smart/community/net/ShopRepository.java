/*
 * Wraps the shop endpoints of the community service: shops by estate, a shop's home data, goods
 * detail, shop placement, shop categories and a shop's goods. Each method checks for login info
 * and passes the stored token to a Retrofit call that returns a raw ResponseBody. It then parses
 * the body text with a new Gson into DataRes or PageDataRes, using a TypeToken so the generic
 * element type survives. The two paged queries first flatten their request object into a map with
 * MapUtils.objectToMap. A null body, a read or parse error, or a network failure goes to
 * onFail(null), and without login info no request is made and no callback runs.
 */
package com.smart.community.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.smart.community.data.UserData;
import com.smart.community.net.entity.Goods;
import com.smart.community.net.entity.Shop;
import com.smart.community.net.entity.ShopCategory;
import com.smart.community.net.req.ShopGoodsQueryPageReq;
import com.smart.community.net.req.ShopLocatedReq;
import com.smart.community.net.req.ShopQueryPageReq;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.utils.MapUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopRepository {
    private static final String TAG = "ShopRepository";
    /**
     * Each repository builds its own rest client through getClient, which constructs a new
     * instance on every call.
     */
    private SmartCommunityService smartCommunityService;

    public ShopRepository() {
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    /**
     * Lists one page of shops for an estate, with paging and filter fields taken from
     * commonParams.
     */
    public void getShopListByEstate(long estateId,ShopQueryPageReq commonParams, final ResponseCallback<PageDataRes<Shop>> responseCallback) {
        if(UserData.getInstance().getLoginInfo() == null) return;
        Map<String,Object> map = null;
        try {
            // Turns the request object into a name-to-value map that is handed to the service call
            // below.
            map = MapUtils.objectToMap(commonParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        smartCommunityService.getShopListByEstate(UserData.getInstance().getLoginInfo().token, estateId, map)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Retrofit gives a null body for non-2xx responses, so HTTP errors end in
                        // onFail(null).
                        if(response.body() != null)
                        {
                            try {
                                String commonRes = response.body().string();
                                // The whole raw reply is logged at info level before parsing.
                                Log.i(TAG, "onResponse: --ok--"+commonRes);

                                Gson gson = new Gson();
                                // The TypeToken keeps the Shop argument at runtime, so page
                                // entries become Shop objects rather than generic maps.
                                Type type = new TypeToken<PageDataRes<Shop>>(){}.getType();
                                PageDataRes<Shop> pageRes = gson.fromJson(commonRes, type);
                                if(responseCallback != null) {
                                    responseCallback.onSuccess(pageRes);
                                }
                            }  catch (Exception e) {
                                e.printStackTrace();
                                if(responseCallback != null) {
                                    responseCallback.onFail(null);
                                }

                            }

                        } else {
                            if(responseCallback != null) {
                                responseCallback.onFail(null);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.i(TAG, "onResponse: --err--"+t.toString());
                        if(responseCallback != null) {
                            responseCallback.onFail(null);
                        }

                    }
                });
    }


    /**
     * Loads one shop's home data, parsed as a DataRes that wraps a single Shop.
     */
    public void getShopHome(long shopId, final ResponseCallback<DataRes<Shop>> responseCallback) {
        if(UserData.getInstance().getLoginInfo() == null) return;
        smartCommunityService.getShopHome(UserData.getInstance().getLoginInfo().token, shopId).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Logs the ResponseBody object itself, because its content can be read only once
                // and is read on the following lines.
                Log.i(TAG, "onResponse: --ok--"+response.body());
                if(response.body() != null)
                {
                    try {
                        String nameRes = response.body().string();

                        Gson gson = new Gson();
                        Type type = new TypeToken<DataRes<Shop>>(){}.getType();
                        DataRes<Shop> commonRes = gson.fromJson(nameRes, type);
                        Log.i(TAG, "onResponse: --ok--"+nameRes);
                        if(responseCallback != null) {
                            responseCallback.onSuccess(commonRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }

                } else {
                    if(responseCallback != null) {
                        responseCallback.onFail(null);
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, "onResponse: --err--"+t.toString());
                if(responseCallback != null) {
                    responseCallback.onFail(null);
                }

            }
        });
    }



    /**
     * Loads the details of one goods item. A read or parse error is caught, printed and reported
     * as onFail(null).
     */
    public void getGoodsDetail(long goodsId, final ResponseCallback<DataRes<Goods>> responseCallback) {
        // As in the other methods, a missing login returns silently, so the callback never fires.
        if(UserData.getInstance().getLoginInfo() == null) return;
        smartCommunityService.getGoodsDetail(UserData.getInstance().getLoginInfo().token, goodsId).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.body() != null)
                {
                    try {
                        String commonRes = response.body().string();

                        Gson gson = new Gson();
                        // DataRes<Goods> needs the TypeToken; with DataRes.class the Goods payload
                        // would be parsed as a generic map.
                        Type type = new TypeToken<DataRes<Goods>>(){}.getType();
                        DataRes<Goods> pageRes = gson.fromJson(commonRes, type);
                        if(responseCallback != null) {
                            // Because the surrounding catch takes every Exception, a throw from
                            // onSuccess leads to a second callback, onFail(null).
                            responseCallback.onSuccess(pageRes);
                        }
                    }  catch (Exception e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }

                } else {
                    if(responseCallback != null) {
                        responseCallback.onFail(null);
                    }
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, "onResponse: --err--"+t.toString());
                if(responseCallback != null) {
                    responseCallback.onFail(null);
                }

            }
        });
    }

    /**
     * Sends shop placement details from commonParams and reads the reply's payload as an Integer
     * inside DataRes.
     */
    public void shopLocated(ShopLocatedReq commonParams, final ResponseCallback<DataRes<Integer>> responseCallback) {
        if(UserData.getInstance().getLoginInfo() == null) return;
        smartCommunityService.shopLocated(UserData.getInstance().getLoginInfo().token, commonParams).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, "onResponse: --ok--"+response.body());
                if(response.body() != null)
                {
                    try {
                        String commonRes = response.body().string();

                        Gson gson = new Gson();
                        Type type = new TypeToken<DataRes<Integer>>(){}.getType();
                        // Gson reads the payload as an Integer. A fraction such as 1.5 or a value
                        // beyond int range fails with JsonSyntaxException, which is a
                        // JsonParseException and so ends in onFail(null).
                        DataRes<Integer> myFavRes = gson.fromJson(commonRes, type);
                        Log.i(TAG, "onResponse: --ok--"+commonRes);
                        if(responseCallback != null) {
                            responseCallback.onSuccess(myFavRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }

                } else {
                    if(responseCallback != null) {
                        responseCallback.onFail(null);
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, "onResponse: --err--"+t.toString());
                if(responseCallback != null) {
                    responseCallback.onFail(null);
                }

            }
        });
    }


    /**
     * Fetches every shop category as one list inside DataRes, with no paging.
     */
    public void getShopCategory(final ResponseCallback<DataRes<List<ShopCategory>>> responseCallback) {
        if(UserData.getInstance().getLoginInfo() == null) return;
        smartCommunityService.getShopCategory(UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.body() != null)
                {
                    try {
                        String commonRes = response.body().string();

                        Log.i(TAG, "onResponse: --ok--"+commonRes);
                        Gson gson = new Gson();
                        // The nested TypeToken keeps both levels, DataRes and List<ShopCategory>,
                        // so each element is built as a ShopCategory.
                        Type type = new TypeToken<DataRes<List<ShopCategory>>>(){}.getType();
                        DataRes<List<ShopCategory>> commonRes2 = gson.fromJson(commonRes, type);
                        if(responseCallback != null) {
                            responseCallback.onSuccess(commonRes2);
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }

                } else {
                    if(responseCallback != null) {
                        responseCallback.onFail(null);
                    }
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, "onResponse: --err--"+t.toString());
                if(responseCallback != null) {
                    responseCallback.onFail(null);
                }

            }
        });
    }


    /**
     * Lists a page of goods for one shop, using the paging and filter fields of goodsQueryPageReq.
     */
    public void getShopGoods(Long shopId, ShopGoodsQueryPageReq goodsQueryPageReq, final ResponseCallback<PageDataRes<Goods>> responseCallback) {
        if(UserData.getInstance().getLoginInfo() == null) return;
        Map<String,Object> map = null;
        try {
            // Flattens goodsQueryPageReq into a map that is handed to the service call below.
            map = MapUtils.objectToMap(goodsQueryPageReq);
        } catch (Exception e) {
            e.printStackTrace();
            if (responseCallback != null) {
                responseCallback.onFail(null);
            }
        }
        smartCommunityService.getShopGoods(UserData.getInstance().getLoginInfo().token, shopId, map).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.body() != null)
                {
                    try {
                        String commonRes = response.body().string();

                        Log.i(TAG, "onResponse: --ok--"+commonRes);
                        Gson gson = new Gson();
                        Type type = new TypeToken<PageDataRes<Goods>>(){}.getType();
                        PageDataRes<Goods> goodsPageRes = gson.fromJson(commonRes, type);
                        if(responseCallback != null) {
                            responseCallback.onSuccess(goodsPageRes);
                        }
                    }  catch (Exception e) {
                        e.printStackTrace();
                        if(responseCallback != null) {
                            responseCallback.onFail(null);
                        }

                    }

                } else {
                    if(responseCallback != null) {
                        responseCallback.onFail(null);
                    }
                }


            }

            // Network errors and timeouts arrive here. The Throwable is only logged, and the
            // callback still receives null.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, "onResponse: --err--"+t.toString());
                if(responseCallback != null) {
                    responseCallback.onFail(null);
                }

            }
        });
    }
}
