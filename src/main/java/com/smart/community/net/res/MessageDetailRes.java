/*
 * Carries a code, a message and one MessageDetail as userMessage.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.MessageDetail;

public class MessageDetailRes {

    public int code;
    public String msg;
    public MessageDetail userMessage;

}
