/*
 * Builds a GET address by adding a map's entries as a query string to a path, in the map's
 * iteration order.
 */
package com.smart.community.utils;

import java.util.Map;

public class UrlUtil {

    /** path?k1=v1&k2=v2, keys and values as given. */
    public static String getUrl(String path, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(path);
        // The first pair follows '?' and later ones follow '&'. An empty map returns the path
        // unchanged. For example, ("/a", {x=1, y=2}) gives "/a?x=1&y=2".
        char sep = '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = '&';
        }
        return sb.toString();
    }
}
