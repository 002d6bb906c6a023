/*
 * Inflates every file listed in src/main/res/layout through its R.layout id into a fresh
 * FrameLayout parent. Failures go into one list, so a single assertion reports all broken layouts
 * together instead of stopping at the first.
 */
package com.smart.community.res;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.smart.community.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout file of src/main/res/layout (found in R.layout) inflates in a themed activity, with a parent for a merge root. */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflateTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Layouts are inflated against AppTheme, so attributes they take from the theme resolve as
        // they do in the app.
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> broken = new ArrayList<>();
        // The relative path is resolved against the test's working directory; if that is not the
        // module root, list() yields null and the loop throws.
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            // A file with no matching R.layout field throws here and fails the whole test rather
            // than being collected.
            Field f = R.layout.class.getField(file.replace(".xml", ""));
            FrameLayout parent = new FrameLayout(activity);
            try {
                // A layout whose root is <merge> cannot be inflated unattached, so it throws here
                // and gets the attached attempt below.
                inflater.inflate(f.getInt(null), parent, false);
            } catch (Exception e) {
                try {
                    inflater.inflate(f.getInt(null), parent, true); // a <merge> root needs its parent
                } catch (Exception e2) {
                    // The root cause of the first failure is walked out of its wrapping
                    // exceptions, and the message carries both.
                    Throwable cause = e;
                    while (cause.getCause() != null) {
                        cause = cause.getCause();
                    }
                    broken.add(f.getName() + ": " + e + " / " + cause);
                }
            }
        }
        // Guards against a listing that found almost nothing, which would otherwise pass with an
        // empty broken list.
        assertTrue(files.length > 200);
        assertTrue(String.join("\n", broken), broken.isEmpty());
    }
}
