// Stand-in for AndroidUtilCode's Utils: finds the Application and tracks live activities.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Utils {
    private static Application registered;
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static Application getApp() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null && app != registered) {
                registered = app;
                ACTIVITIES.clear();
                app.registerActivityLifecycleCallbacks(new Tracker());
            }
            return app;
        } catch (Exception e) {
            // This stub can return null when no application is found, while AndroidUtilCode throws
            // instead.
            return registered;
        }
    }

    /** Live activities: those ActivityThread holds, then the tracked ones; the most recently resumed is last. */
    static List<Activity> activities() {
        getApp();
        List<Activity> list = new ArrayList<>();
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Object thread = at.getMethod("currentActivityThread").invoke(null);
            Field f = at.getDeclaredField("mActivities");
            f.setAccessible(true);
            for (Object rec : ((Map<?, ?>) f.get(thread)).values()) {
                Field af = rec.getClass().getDeclaredField("activity");
                Field pf = rec.getClass().getDeclaredField("paused");
                af.setAccessible(true);
                pf.setAccessible(true);
                Activity a = (Activity) af.get(rec);
                if (a != null) list.add(pf.getBoolean(rec) ? 0 : list.size(), a);
            }
        } catch (Throwable ignored) {
        }
        for (Activity a : ACTIVITIES) {
            list.remove(a);
            list.add(a);
        }
        for (Iterator<Activity> it = list.iterator(); it.hasNext(); ) if (it.next().isFinishing()) it.remove();
        return list;
    }

    private static class Tracker implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, Bundle b) { ACTIVITIES.remove(a); ACTIVITIES.add(a); }
        public void onActivityStarted(Activity a) {}
        public void onActivityResumed(Activity a) { ACTIVITIES.remove(a); ACTIVITIES.add(a); }
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        public void onActivityDestroyed(Activity a) { ACTIVITIES.remove(a); }
    }
}
