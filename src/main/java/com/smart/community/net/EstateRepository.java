/*
 * Wraps the server calls for estate, alley, building and room searches, the apply list,
 * authentication applications, estate selection and the city list, each as an asynchronous request
 * whose JSON reply is handed to a ResponseCallback. Every method first reads the login token from
 * the UserData singleton and returns without sending anything or calling back when no one is
 * logged in. The request goes through the shared SmartCommunityService, is queued with enqueue,
 * and its body is read as a string and parsed by Gson into the method's response type. Read or
 * parse errors, an empty body and network failures all end in onFail with null.
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.smart.community.data.UserData;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.req.SearchAlleyReq;
import com.smart.community.net.req.SearchBuildingReq;
import com.smart.community.net.req.SearchEstateReq;
import com.smart.community.net.req.SearchRoomReq;
import com.smart.community.net.res.ApplyListRes;
import com.smart.community.net.res.CityListRes;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.SearchAlleyRes;
import com.smart.community.net.res.SearchBuildingRes;
import com.smart.community.net.res.SearchEstateRes;
import com.smart.community.net.res.SearchRoomRes;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps no state besides the service instance, so one repository can issue several requests in
 * turn.
 */
public class EstateRepository {
    /**
     * Set once in the constructor and reused by every request method.
     */
    private SmartCommunityService smartCommunityService;

    public EstateRepository() {
        // SmartCommunityRestClient.getClient() is called here, so the client must be usable before
        // any repository is built.
        smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    /**
     * Searches estates filtered by area codes, city codes, province code and keyword, one page of
     * limit items at a time; the result arrives later through responseCallback, not as a return
     * value.
     */
    public void searchEstate(SearchEstateReq estateReq, ResponseCallback<SearchEstateRes> responseCallback) {
        // Without a login there is no token, so the method returns early and responseCallback is
        // never called; a caller waiting on it gets no answer.
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        // The token is read from the singleton on each call rather than kept, so a token set by a
        // new login is used on the next request.
        String token = UserData.getInstance().getLoginInfo().token;
        // The request fields are passed one by one, and their order must match the parameter list
        // of the service method.
        Call<ResponseBody> call = smartCommunityService.searchEstate(token, estateReq.areaCodes, estateReq.cityCodes,
                estateReq.keyword, estateReq.limit, estateReq.page, estateReq.provinceCode);

        // enqueue returns at once; onResponse or onFailure runs later, once for this call.
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body() null for a non-success HTTP status, so any such status is
                // reported as a failure without reading the error body.
                if (response.body() != null) {
                    try {
                        // string() reads the whole body into memory and consumes it, so it can be
                        // read only once and the text is kept in res.
                        String res = response.body().string();
                        // JSON that does not fit SearchEstateRes throws JsonParseException and is
                        // routed to onFail below.
                        SearchEstateRes searchEstateRes = new Gson().fromJson(res, SearchEstateRes.class);
                        if (responseCallback != null) {
                            // onSuccess is reached for any parsed success reply; this method does
                            // not inspect the parsed object's contents.
                            responseCallback.onSuccess(searchEstateRes);
                        }
                    } catch (IOException | JsonParseException e) {
                        // The cause is only printed; onFail receives null, so callers cannot tell
                        // a parse error from a network failure.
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
                // Covers connection errors, timeouts and cancellation; the Throwable is not passed
                // on.
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * Lists the alleys of one estate, paged by limit and page, with the same token check, enqueue
     * and parse steps as searchEstate.
     */
    public void searchAlley(SearchAlleyReq alleyReq, ResponseCallback<SearchAlleyRes> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        String token = UserData.getInstance().getLoginInfo().token;
        // Only the estate id and paging values are sent; unlike searchEstate there is no keyword
        // or region filter.
        Call<ResponseBody> call = smartCommunityService.searchAlley(token, alleyReq.estateId, alleyReq.limit, alleyReq.page);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // As in the other methods, a null body here also stands for an HTTP error status.
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        SearchAlleyRes searchAlleyRes = new Gson().fromJson(res, SearchAlleyRes.class);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(searchAlleyRes);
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
     * Lists the buildings within one alley, the level below searchAlley, using the alley id plus
     * paging.
     */
    public void searchBuilding(SearchBuildingReq buildingReq, ResponseCallback<SearchBuildingRes> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        String token = UserData.getInstance().getLoginInfo().token;
        Call<ResponseBody> call = smartCommunityService.searchBuilding(token, buildingReq.alleyId, buildingReq.limit, buildingReq.page);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        // Parsing into SearchBuildingRes fails over to onFail in the same way as
                        // the estate search.
                        SearchBuildingRes searchBuildingRes = new Gson().fromJson(res, SearchBuildingRes.class);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(searchBuildingRes);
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
     * Lists the rooms of one building, the lowest level of the estate, alley, building and room
     * chain; parsing and error handling match the methods above.
     */
    public void searchRoom(SearchRoomReq roomReq, ResponseCallback<SearchRoomRes> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        String token = UserData.getInstance().getLoginInfo().token;
        Call<ResponseBody> call = smartCommunityService.searchRoom(token, roomReq.buildingId, roomReq.limit, roomReq.page);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        SearchRoomRes searchRoomRes = new Gson().fromJson(res, SearchRoomRes.class);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(searchRoomRes);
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
     * Fetches one page of applications using only limit and page from commonListReq; nothing
     * besides the token filters the list.
     */
    public void getApplyList(CommonListReq commonListReq, ResponseCallback<ApplyListRes> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }
        String token = UserData.getInstance().getLoginInfo().token;
        Call<ResponseBody> call = smartCommunityService.getApplyList(token, commonListReq.limit, commonListReq.page);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        ApplyListRes applyListRes = new Gson().fromJson(res, ApplyListRes.class);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(applyListRes);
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
     * Sends body as a raw JSON string; the caller must build that JSON, since no Gson encoding
     * happens on the way out.
     */
    public void applyAuth(String body, ResponseCallback<CommonRes> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }

        // The media type marks the payload as UTF-8 JSON; the string is sent unchanged, so
        // malformed JSON only shows up in the server's reply.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                body
        );
        String token = UserData.getInstance().getLoginInfo().token;
        // Here the token follows the body, unlike the search calls where it comes first; the order
        // must match the service method.
        Call<ResponseBody> call = smartCommunityService.applyAuth(requestBody, token);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        // The reply is parsed as the generic CommonRes, the same type selectEstate
                        // uses.
                        CommonRes commonRes = new Gson().fromJson(res, CommonRes.class);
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
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * Sends only the chosen estate id with the token; nothing is stored locally, so keeping the
     * selection is left to the caller.
     */
    public void selectEstate(int estateId, ResponseCallback<CommonRes> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }

        String token = UserData.getInstance().getLoginInfo().token;
        Call<ResponseBody> call = smartCommunityService.selectEstate(estateId, token);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        CommonRes commonRes = new Gson().fromJson(res, CommonRes.class);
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
                if (responseCallback != null) {
                    responseCallback.onFail(null);
                }
            }
        });
    }

    /**
     * Fetches one page of cities using the same paging request type as getApplyList.
     */
    public void getCityList(CommonListReq commonListReq, ResponseCallback<CityListRes> responseCallback) {
        if (UserData.getInstance().getLoginInfo() == null) {
            return;
        }

        String token = UserData.getInstance().getLoginInfo().token;
        Call<ResponseBody> call = smartCommunityService.getCityList(token, commonListReq.limit, commonListReq.page);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String res = response.body().string();
                        // A reply that is not valid CityListRes JSON ends in onFail with null.
                        CityListRes cityListRes = new Gson().fromJson(res, CityListRes.class);
                        if (responseCallback != null) {
                            responseCallback.onSuccess(cityListRes);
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
