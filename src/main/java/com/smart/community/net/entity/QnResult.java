/*
 * An empty Serializable type with no fields, so instances carry no data.
 */
package com.smart.community.net.entity;

import java.io.Serializable;

public class QnResult implements Serializable {
}
