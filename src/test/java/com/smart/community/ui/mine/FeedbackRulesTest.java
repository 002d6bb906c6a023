/*
 * Checks the feedback form's refusals. feedback() signs in, puts the current room straight into
 * RoomsData and opens the form; each test then saves and reads the toast and the server log.
 */
package com.smart.community.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.R;
import com.smart.community.data.RoomsData;
import com.smart.community.net.entity.Estate;
import com.smart.community.net.entity.RoomDetail;
import com.smart.community.ui.activity.FeedbackActivity;

import org.junit.Test;

public class FeedbackRulesTest extends BackendTestBase {
    /**
     * Any HouseHolderInfo is accepted: an Estate gives the user without a household, and room()
     * gives one with household 101 in estate 11.
     */
    private AppDriver feedback(com.smart.community.entity.HouseHolderInfo room) {
        login("13800138000", "token-1");
        RoomsData.getInstance().setRoomInfo(room);
        AppDriver app = new AppDriver();
        app.start(FeedbackActivity.class);
        return app;
    }

    private static RoomDetail room() {
        RoomDetail room = new RoomDetail();
        room.houseHoldId = 101;
        room.estateId = 11;
        return room;
    }

    @Test
    public void emptyTextAndAUserWithoutHouseholdAreRefused() {
        AppDriver app = feedback(new Estate());
        Steps.tap(app, R.id.save);
        assertEquals("请输入反馈内容", Steps.toast());
        app.type(R.id.content, "意见");
        Steps.tap(app, R.id.save);
        assertEquals("成为小区用户才能够反馈意见", Steps.toast());
        // Another 300 ms later, still no save request may have gone out.
        app.run(300);
        assertNull(server.last("/api/v2/user/feedback/save"));
    }

    @Test
    public void failedPhotoUploadAsksForRetryAndASaveErrorShowsTheServerMessage() throws Exception {
        FeedbackTest.photo("a.jpg");
        // The upload fails, so the save must stop before the feedback request is sent.
        answer("POST_api_v2_user_upload", "{\"code\":500,\"msg\":\"full\"}");
        AppDriver app = feedback(room());
        app.type(R.id.content, "意见");
        FeedbackTest.pickPhotos(app, 1);
        Steps.tap(app, R.id.save);
        app.until(() -> "发布失败，请重试".equals(Steps.toast()));
        assertNull(server.last("/api/v2/user/feedback/save"));

        answer("POST_api_v2_user_feedback_save", "{\"code\":2,\"msg\":\"内容含敏感词\"}");
        // The only photo is removed, so the second save skips the upload and reaches the save
        // call.
        ViewGroup photos = app.view(R.id.snpl_add_photos);
        ((ViewGroup) photos.getChildAt(0)).getChildAt(1).performClick(); // the photo's "×"
        Steps.tap(app, R.id.save);
        app.until(() -> "内容含敏感词".equals(Steps.toast()));
        // With no photos, images is sent as a string holding an empty JSON array.
        assertEquals("{\"content\":\"意见\",\"houseHoldId\":101,\"images\":\"[]\"}", server.last("/api/v2/user/feedback/save").body);
    }
}
