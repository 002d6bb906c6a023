/*
 * Serializable response that adds nothing to what it inherits from CommonRes.
 */
package com.smart.community.net.res;

import java.io.Serializable;

public class Res extends CommonRes implements Serializable {
}
