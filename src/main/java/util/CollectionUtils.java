package util;

import java.util.Collection;

public class CollectionUtils {

    private CollectionUtils() {
    }

    /** True for null or a collection without elements. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
