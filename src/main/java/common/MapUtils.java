package common;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    /** A HashMap (Serializable) of keys[i] to values[i]. */
    public static Map<String, Object> createMap(String[] keys, Object... values) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }
}
