// Stand-in for AndroidUtilCode's FileUtils: create a directory or file if missing.
package com.blankj.utilcode.util;

import java.io.File;

public final class FileUtils {
    public static boolean createOrExistsDir(String path) {
        if (path == null) return false;
        File f = new File(path);
        return f.exists() ? f.isDirectory() : f.mkdirs();
    }

    public static boolean createOrExistsFile(String path) {
        if (path == null) return false;
        File f = new File(path);
        if (f.exists()) return f.isFile();
        if (!createOrExistsDir(f.getParent())) return false;
        try {
            return f.createNewFile();
        } catch (Exception e) {
            return false;
        }
    }
}
