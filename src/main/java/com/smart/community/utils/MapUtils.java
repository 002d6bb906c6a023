/*
 * Turns a request object into a map from field name to value by reflection, walking from the
 * object's class up to, but not including, Object.
 */
package com.smart.community.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    /**
     * The non-null instance fields of obj and its superclasses, by field name, as a query map.
     * Null fields are left out because Retrofit refuses null query values.
     */
    public static Map<String, Object> objectToMap(Object obj) throws IllegalAccessException {
        Map<String, Object> map = new HashMap<>();
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static and synthetic fields are skipped, so constants never become parameters.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(obj);
                // Subclass fields are read first, so for a name declared at two levels the
                // subclass's non-null value wins; if that value is null, the superclass's value is
                // used.
                if (value != null && !map.containsKey(field.getName())) {
                    map.put(field.getName(), value);
                }
            }
        }
        return map;
    }
}
