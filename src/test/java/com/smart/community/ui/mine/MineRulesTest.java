/*
 * When only the login is known, opening MainActivity on its Mine tab must fetch the user info,
 * show its name and phone, and label the room with its position.
 */
package com.smart.community.ui.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MineRulesTest extends BackendTestBase {
    @Test
    public void mineFetchesMissingUserInfoAndShowsItWhenItArrivesWithTheRoomPosition() throws Exception {
        // The info fetch is answered with a different user, so the shown values can only come from
        // this reply.
        answer("GET_api_v2_user_info", "{\"code\":0,\"msg\":\"ok\",\"info\":{\"mobile\":\"13700000000\",\"nickname\":\"王五\"}}");
        login("13700000000", "token-1");
        RoomDetail room = new RoomDetail();
        room.houseHoldId = 101;
        room.estateId = 11;
        room.estateName = "幸福小区";
        // position differs from estateName, so the room line shows which of the two is used.
        room.position = "幸福小区1栋101";
        RoomsData.getInstance().setRoomInfo(room);
        AppDriver app = new AppDriver();
        // key_tab 4 opens MainActivity straight on the tab that holds the Mine views.
        app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_tab", 4));
        app.until(() -> "王五".equals(((TextView) app.view(R.id.me_name)).getText().toString()));
        assertEquals("13700000000", ((TextView) app.view(R.id.me_phone)).getText().toString());
        assertEquals("幸福小区1栋101", ((TextView) app.view(R.id.room_name)).getText().toString());
    }
}
