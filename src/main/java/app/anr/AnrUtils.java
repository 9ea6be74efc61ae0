package app.anr;

import com.alibaba.fastjson.JSON;

import java.util.Collection;

/**
 * Helpers of the ANR reports (beltelio.ANRUtils).
 */
public final class AnrUtils {

    private AnrUtils() {
    }

    /** The object as JSON, or "" for null. */
    public static String toJson(Object object) {
        return object == null ? "" : JSON.toJSONString(object);
    }

    public static <T> boolean isEmpty(Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isNullOrEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
