package cn.com.prirarix.wifibox.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Unchecked-cast helpers.
 */
public class Cast {

    /**
     * The elements of obj (a List) that are of type clazz, as a List of that type; null when obj is
     * not a List.
     */
    public static <T> List<T> castList(Object obj, Class<T> clazz) {
        if (!(obj instanceof List<?>)) {
            return null;
        }
        List<T> result = new ArrayList<T>();
        for (Object o : (List<?>) obj) {
            if (clazz.isInstance(o)) {
                result.add(clazz.cast(o));
            }
        }
        return result;
    }
}
