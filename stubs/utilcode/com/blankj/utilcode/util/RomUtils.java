// Stand-in for AndroidUtilCode's RomUtils: ROM name and version from Build.
package com.blankj.utilcode.util;

import android.os.Build;

public final class RomUtils {
    public static RomInfo getRomInfo() {
        RomInfo info = new RomInfo();
        // The name here is the lowercased manufacturer, while AndroidUtilCode matches the brand
        // against known ROM families.
        info.name = Build.MANUFACTURER == null ? "unknown" : Build.MANUFACTURER.toLowerCase();
        info.version = Build.DISPLAY == null ? "unknown" : Build.DISPLAY;
        return info;
    }

    public static class RomInfo {
        private String name;
        private String version;

        public String getName() { return name; }

        public String getVersion() { return version; }
    }
}
