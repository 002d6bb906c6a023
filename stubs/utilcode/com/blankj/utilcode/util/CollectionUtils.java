// Stand-in for AndroidUtilCode's CollectionUtils: addAll of an array into a collection.
package com.blankj.utilcode.util;

import java.util.Collection;
import java.util.Collections;

public final class CollectionUtils {
    public static <E> boolean addAll(Collection<E> collection, E[] elements) {
        if (collection == null || elements == null) return false;
        return Collections.addAll(collection, elements);
    }
}
