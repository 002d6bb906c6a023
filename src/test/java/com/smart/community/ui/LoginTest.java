package com.smart.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.smart.community.AppDriver;
import com.smart.community.BackendTestBase;
import com.smart.community.data.RoomsData;
import com.smart.community.data.UserData;

import org.junit.Test;

public class LoginTest extends BackendTestBase {
    @Test
    public void phoneAndCodeLoginKeepsTheTokenAndOpensMain() {
        AppDriver app = enterApp();
        assertTrue(server.last("/api/v2/user/authcode").body.contains("\"mobile\":\"13800138000\""));
        assertTrue(server.last("/api/v2/user/login").body.contains("\"password\":\"123456\""));
        assertEquals("token-1", UserData.getInstance().getLoginInfo().token);
        assertEquals("token-1", server.last("/api/v2/user/info").token);
        assertEquals(Integer.valueOf(101), RoomsData.getInstance().getRoomInfo().getHouseHolderId());
    }
}
