/*
 * Carries a code, a message and a MessagePage of messages.
 */
package com.smart.community.net.res;

import com.smart.community.net.entity.MessagePage;

public class MessageListRes {

    public int code;
    public String msg;
    public MessagePage page;

}
