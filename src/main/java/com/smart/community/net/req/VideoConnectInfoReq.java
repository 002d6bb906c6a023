package com.smart.community.net.req;

/**
 * 物联网可视对讲  临时会话/永久会话获取链接信息
 */
public class VideoConnectInfoReq {
    public String deviceUuid;//Id
    /**
     * Boxed Integer, so it stays null when left unset.
     */
    public Integer houseHoldId;//户主id
}
