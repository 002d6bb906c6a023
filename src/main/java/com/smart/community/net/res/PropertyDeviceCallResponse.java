package com.smart.community.net.res;

import java.io.Serializable;

import lombok.Data;

/**
 * 描述：设备呼叫房间应答参数
 */
@Data
public class PropertyDeviceCallResponse implements Serializable
{
    /**
     * 小区id
     */
    private Long estateId;

    /**
     * 小区名称
     */
    private String estateName;

    /**
     * 唯一标识
     */
    private String guid;

    /**
     * 七牛云token
     */
    private String clientQiniuToken;
}
