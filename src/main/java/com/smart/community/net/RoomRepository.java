/*
 * Fetches room lists, renews a room by id and pages through nearby estates from the community
 * service, handing parsed results to a ResponseCallback. Each public method first reads the login
 * token from UserData, builds a Retrofit call that returns a raw ResponseBody and enqueues it.
 * Inside the callback it reads the body as text and parses it with a fresh Gson into the response
 * type. Success goes to onSuccess. A missing body, a read or parse error, or a network failure
 * goes to onFail(null), so callers get no error detail. Without login info a method returns before
 * any request, and neither callback runs.
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.smart.community.data.UserData;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.net.res.RoomsRes;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RoomRepository {

    /**
     * Set once per repository from a newly built rest client, so each repository instance has its
     * own HTTP client and cookie jar object.
     */
    private SmartCommunityService smartCommunityService;

    public RoomRepository() {
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    /**
     * Requests the room list for the logged-in user with no location filter.
     */
    public void getRoomList(final ResponseCallback<RoomsRes> responseCallback) {
        // Returning here skips both onSuccess and onFail, so a caller waiting on the callback must
        // check login state itself.
        if(UserData.getInstance().getLoginInfo() == null) return;
        smartCommunityService.getRoomList(UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body() null for non-2xx responses, so server errors end in
                // onFail(null) rather than onSuccess.
                if(response.body() != null)
                {
                    try {
                        // string() consumes the body stream and can be called only once, so the
                        // text is kept in a local for parsing.
                        String nameRes = response.body().string();
                        Gson gson = new Gson();
                        // Gson returns null for empty input, so onSuccess can receive null.
                        RoomsRes roomsRes = gson.fromJson(nameRes, RoomsRes.class);
                        if(responseCallback != null) {
                            responseCallback.onSuccess(roomsRes);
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

            // Connection errors, timeouts and cancellation land here, and the Throwable is
            // dropped.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(responseCallback != null) {
                    responseCallback.onFail(null);
                }

            }
        });
    }


    /**
     * This overload narrows the list by coordinates and postcode unless both coordinates are
     * exactly zero.
     */
    public void getRoomList(double longitude,double latitude, String postcode, final ResponseCallback<RoomsRes> responseCallback) {
        if(UserData.getInstance().getLoginInfo() == null) return;
        Call<ResponseBody> call = null;
        // Without a location, fall back to the plain room list
        if(longitude == 0 && latitude == 0)
        {
            call = smartCommunityService.getRoomList(UserData.getInstance().getLoginInfo().token);

        } else
        {
            // The doubles are sent as strings from String.valueOf, so 121.47 becomes "121.47" and
            // 0.0001 becomes "1.0E-4". A single zero coordinate, such as longitude 0 with latitude
            // 31.2, still takes this branch, because only the pair 0,0 counts as no location.
            call = smartCommunityService.getRoomList(UserData.getInstance().getLoginInfo().token,
                    String.valueOf(longitude), String.valueOf(latitude), postcode);

        }
        // Both branches yield a Call<ResponseBody>, so one callback handles either request in the
        // same way as the no-argument overload.
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.body() != null)
                {
                    try {
                        String nameRes = response.body().string();

                        Gson gson = new Gson();
                        RoomsRes roomsRes = gson.fromJson(nameRes, RoomsRes.class);
                        if(responseCallback != null) {
                            responseCallback.onSuccess(roomsRes);
                        }
                    } catch (Exception e) {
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
                if(responseCallback != null) {
                    responseCallback.onFail(null);
                }

            }
        });
    }


    /**
     * Sends a renew request for the given room id and parses the server's answer as a CommonRes.
     */
    public void renew(Integer id, final ResponseCallback<CommonRes> responseCallback) {
        if(UserData.getInstance().getLoginInfo() == null) return;
        smartCommunityService.renew(id,UserData.getInstance().getLoginInfo().token).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.body() != null)
                {
                    try {
                        String nameRes = response.body().string();
                        Gson gson = new Gson();
                        CommonRes commonRes = gson.fromJson(nameRes, CommonRes.class);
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
                if(responseCallback != null) {
                    responseCallback.onFail(null);
                }

            }
        });
    }


    /**
     * Searches estates by region and keyword one page at a time, and pageNo is passed through as a
     * string without checks.
     */
    public void getEstateNearby(String province, String city, String area, String keyword,String pageNo,final ResponseCallback<PageDataRes<Estate>> responseCallback) {
        if(UserData.getInstance().getLoginInfo() == null) return;
        smartCommunityService.getEstateNearby(UserData.getInstance().getLoginInfo().token,
                province, city, area,keyword,pageNo).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.body() != null)
                {
                    try {
                        String nameRes = response.body().string();
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the Estate type argument at
                        // runtime. Parsing with PageDataRes.class alone would erase it and leave
                        // the Estate values as Gson's generic maps.
                        Type type = new TypeToken<PageDataRes<Estate>>(){}.getType();
                        PageDataRes<Estate> pageDataRes = gson.fromJson(nameRes, type);
                        if(responseCallback != null) {
                            responseCallback.onSuccess(pageDataRes);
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
                if(responseCallback != null) {
                    responseCallback.onFail(null);
                }

            }
        });
    }
}
