/*
 * Caches estate parameters per householder id for the room currently selected in RoomsData,
 * fetching missing entries from the server. Callers either read the cache directly, getting null
 * until a fetch has filled it, or call requestData with a listener. requestData answers from the
 * cache when it can, and otherwise makes an asynchronous Retrofit call that stores the result
 * before notifying. A fetch needs a login token from UserData; without one nothing is requested
 * and the listener is never called.
 */
package com.smart.community.data;

import com.blankj.utilcode.util.StringUtils;
import com.smart.community.entity.HouseHolderInfo;
import com.smart.community.net.SmartCommunityRestClient;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.EstateParam;
import com.smart.community.utils.HeliUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EstateParamData {

    /**
     * Keyed by householder id as a Long; entries are added by successful fetches and are not
     * removed in this class.
     */
    private Map<Long, EstateParam> estateParamMap = new HashMap<>();

    private static EstateParamData instance;

    private EstateParamData() {

    }
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized EstateParamData getInstance() {
        if(instance == null){
            instance = new EstateParamData();
        }
        return instance;
    }

    /**
     * Returns null when there is no current room, or when its householder id is null or not
     * positive. The int id is widened to long so it matches the map's Long keys, which an Integer
     * key would never match.
     */
    public EstateParam getEstateParam() {
        HouseHolderInfo info = RoomsData.getInstance().getRoomInfo();
        if (info == null) {
            return null;
        }
        Integer houseHoldId = info.getHouseHolderId();
        if (houseHoldId != null && houseHoldId > 0) {
            return getEstateParam((long) houseHoldId);
        }
        return null;
    }


    public EstateParam getEstateParam(Long houseHoldId) {
        return estateParamMap.get(houseHoldId);
    }

    /**
     * Returns without calling the listener when there is no current room or no positive
     * householder id. A null listener sends even a cached id to a fresh fetch, which then
     * refreshes the cache.
     */
    public void requestData(final OnEstateParamGetListener listener) {

        HouseHolderInfo info = RoomsData.getInstance().getRoomInfo();
        if (info == null) {
            return;
        }
        Integer houseHoldId = info.getHouseHolderId();
        if (houseHoldId != null && houseHoldId > 0) {
            Long id = (long)RoomsData.getInstance().getRoomInfo().getHouseHolderId();
            if (estateParamMap.get(id) != null && listener != null) {
                listener.onDataGet(estateParamMap.get(id));
            } else {
                requestData(id, listener);
            }
        }
    }

    /**
     * No request is made and the listener gets no callback if the user is not logged in or the
     * token is empty.
     */
    public void requestData(final Long houseHoldId, final OnEstateParamGetListener listener) {

        if (UserData.getInstance().getLoginInfo() == null || StringUtils.isEmpty(UserData.getInstance().getLoginInfo().token)) {
            return;
        }

        Call<AppRes<EstateParam>> call = SmartCommunityRestClient
                .getClient()
                .getSmartCommunityService()
                .queryEstateParam(houseHoldId);
        call.enqueue(new Callback<AppRes<EstateParam>>() {
            @Override
            public void onResponse(Call<AppRes<EstateParam>> call, Response<AppRes<EstateParam>> response) {
                // A non-2xx HTTP status returns without any listener call, while a transport
                // failure in onFailure does call onFail.
                if (!response.isSuccessful()) {
                    return;
                }
                AppRes<EstateParam> res = response.body();

                // Success needs both a code that HeliUtils does not treat as token expiry and a
                // code equal to 0. Anything else reports onFail and leaves the cache as it was.
                if (!HeliUtils.checkTokenExpire(res.getCode()) && res.getCode() == 0) {
                    EstateParam estateParam = res.getData();
                    // The result is keyed by the id captured when the request was made, so a room
                    // switch during the call still files it under the householder it was fetched
                    // for.
                    estateParamMap.put(houseHoldId, estateParam);
                    if (listener != null) {
                        listener.onDataGet(estateParam);
                    }
                } else {
                    if (listener != null) {
                        listener.onFail();
                    }
                }
            }

            @Override
            public void onFailure(Call<AppRes<EstateParam>> call, Throwable t) {
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
    }

    public void init() {

    }

    public interface OnEstateParamGetListener {
        void onDataGet(EstateParam estateParam);
        void onFail();
    }

}
