/*
 * Zips parallel key and value arrays into new HashMaps.
 */
package common;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    /**
     * keys[i] -> values[i]，返回可修改、可序列化的 HashMap。
     */
    public static Map<String, Object> toMap(String[] keys, Object... values) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The length comes from keys: extra values are ignored, and too few values throw
        // ArrayIndexOutOfBoundsException. A repeated key keeps its last value.
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    public static Map<String, String> toStringMap(String[] keys, String[] values) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }
}
