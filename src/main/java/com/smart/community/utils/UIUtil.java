/*
 * Small view helpers: a content type guessed from a file name, copying text through
 * ClipboardUtils, and the activity's content container, which other views can be added over.
 */
package com.smart.community.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.ClipboardUtils;

import java.net.URLConnection;

public class UIUtil {

    /** The content type guessed from the file name; unknown names give application/octet-stream. */
    public static String getMimeType(String path) {
        // Only the name's extension is looked at. The file itself is never opened.
        String type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "application/octet-stream" : type;
    }

    public static void copy2Clipboard(Context context, String text) {
        ClipboardUtils.copyText(text);
    }

    /** The activity's content frame (a FrameLayout), where floating views are added. */
    public static View getRootView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
