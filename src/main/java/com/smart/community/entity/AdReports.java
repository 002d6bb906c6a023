/*
 * Maps a string key to the show and click counts of each ad.
 */
package com.smart.community.entity;

import java.io.Serializable;
import java.util.HashMap;

public class AdReports implements Serializable {

    public HashMap<String, AdReport> reportHashMap = new HashMap<>();
}
