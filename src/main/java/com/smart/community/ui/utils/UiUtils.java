/*
 * Small UI helpers. They check whether a long id is in a list, gate screens on the room
 * authorisation state held by RoomsData with an optional toast and redirect, and turn a goods spec
 * into a map of selectable items keyed by spec name.
 */
package com.smart.community.ui.utils;

import android.content.Context;
import android.content.Intent;

import com.smart.community.data.RoomsData;
import com.smart.community.net.entity.GoodsSpec;
import com.smart.community.ui.activity.FuncIntroActivity;
import com.smart.community.ui.activity.RoomChangeActivity;
import com.smart.community.ui.entity.GoodsSpecISelectabletem;
import com.smart.community.utils.CustomToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiUtils {

    /**
     * Linear scan, so a null or empty list returns false.
     */
    public static boolean checkLongInList(long id, List<Long> list) {
        if(list != null && list.size() > 0) {
            for(Long _id : list) {
                // Each Long element is unboxed and compared by value, so a null element throws
                // NullPointerException.
                if(_id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查授权
     * @param startActivity 未授权时是否跳转
     * @param showToast 是否要显示提示
     * @return 是否已授权
     */
    public static boolean checkAuth(Context context, boolean startActivity, boolean showToast) {
        // The intent stays null only while authorised. A non-null intent marks failure, whether or
        // not the redirect is started.
        Intent intent = null;
        if (RoomsData.getInstance().hasNoAuth()) {
            intent = new Intent(context, FuncIntroActivity.class);
            if (showToast) {
                CustomToastUtils.showShort("您暂无授权，如果您是小区的业主或租户，请申请授权");
            }
        }
        if (intent == null) {
            return true;
        } else {
            if (startActivity) {
                context.startActivity(intent);
            }
            return false;
        }
    }

    /**
     * 检查授权及授权是否过期
     * @param startActivity 未授权或过期时是否跳转
     * @param showToast 是否要显示提示
     * @return 是否已授权且未过期
     */
    public static boolean checkAuthExpired(Context context, boolean startActivity, boolean showToast) {
        // The missing-authorisation check comes first, so a user without authorisation always goes
        // to FuncIntroActivity. Expiry is checked only once authorisation exists.
        Intent intent = null;
        if (RoomsData.getInstance().hasNoAuth()) {
            intent = new Intent(context, FuncIntroActivity.class);
            if (showToast) {
                CustomToastUtils.showShort("您暂无授权，如果您是小区的业主或租户，请申请授权");
            }
        } else if (RoomsData.getInstance().authExpired()) {
            // An expired authorisation redirects to RoomChangeActivity instead of the intro page.
            intent = new Intent(context, RoomChangeActivity.class);
            if (showToast) {
                CustomToastUtils.showShort("房间授权过期，请重新授权");
            }
        }
        if (intent == null) {
            return true;
        } else {
            if (startActivity) {
                context.startActivity(intent);
            }
            return false;
        }
    }

    /**
     * Builds one entry per spec name, keyed by that name, and gives every item the same field name
     * from goodsSpec. When names repeat, the last item wins, and goodsSpec and its name list must
     * be non-null.
     */
    public static Map<String, GoodsSpecISelectabletem> convertSpec2Map(GoodsSpec goodsSpec) {
        Map<String, GoodsSpecISelectabletem> map = new HashMap<>();
        for(String specName : goodsSpec.getSpecNames()) {
            GoodsSpecISelectabletem selectabletem = new GoodsSpecISelectabletem();
            selectabletem.setFieldName(goodsSpec.getFiledName());
            selectabletem.setFieldValue(specName);
            map.put(specName, selectabletem);
        }
        return map;
    }
}
