package com.smart.community.ui.door;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.res.RoomsRes;

import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Small steps shared by the door tests. */
final class Door {
    private Door() {
    }

    /** The rooms of the given answer file made current as the room chooser would: the first valid room. */
    static RoomsRes rooms(String file) throws Exception {
        RoomsRes res = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), RoomsRes.class);
        RoomsData.getInstance().setRoomsRes(res);
        RoomsData.getInstance().setRoomInfo(res.validList.get(0));
        return res;
    }

    /** The default estate parameters with an overdue-fee punishment of the given type (0: none) and the release-pass flag. */
    static String estateParam(int punishType, int releasePass) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("src/test/resources/backend/GET_api_v2_user_propertyFeeBill_estateParam_101.json")), StandardCharsets.UTF_8);
        return json.replace("\"punishStatus\":0", "\"punishStatus\":" + (punishType > 0 ? 1 : 0) + ",\"overduePunishType\":" + punishType)
                .replace("\"releasePass\":1", "\"releasePass\":" + releasePass);
    }

    /** The text of the latest toast (the app's own toast view, else a plain one). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return "";
        }
        View v = t.getView();
        TextView content = v == null ? null : v.findViewById(R.id.content_tv);
        return content != null ? content.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
