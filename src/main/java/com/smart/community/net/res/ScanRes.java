/*
 * Holds the raw text of a scanned code as one string.
 */
package com.smart.community.net.res;

public class ScanRes {

    /**
     * content : _111111_2_1
     */

    public String content;

}
