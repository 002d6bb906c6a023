// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor: stores cookies as Set-Cookie strings in SharedPreferences.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> list = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String[] parts = e.getKey().split("\\|");
            int n = parts.length;
            if (n < 5) continue;
            HttpUrl url = HttpUrl.parse(("true".equals(parts[n - 2]) ? "https://" : "http://") + parts[n - 4] + parts[n - 3]);
            Cookie c = url == null ? null : Cookie.parse(url, String.valueOf(e.getValue()));
            if (c != null) list.add(c);
        }
        return list;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor ed = prefs.edit();
        // Each cookie is stored as its Set-Cookie text under its identity key, and loadAll
        // rebuilds a URL from that key to reparse it; PersistentCookieJar instead stores a
        // hex-encoded serialized cookie.
        for (Cookie c : cookies) ed.putString(SetCookieCache.identity(c), c.toString());
        ed.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor ed = prefs.edit();
        for (Cookie c : cookies) ed.remove(SetCookieCache.identity(c));
        ed.apply();
    }
}
