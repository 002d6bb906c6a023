/*
 * Extends OpenkeyRes with a boxed id, which stays null until it is set.
 */
package com.smart.community.net.entity;

import com.smart.community.net.res.OpenkeyRes;

/**
 * A door password: openKey and expireTime come from OpenkeyRes; id is the key to share.
 */
public class DoorGuardKey extends OpenkeyRes {

    public Integer id;
}
