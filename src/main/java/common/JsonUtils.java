/*
 * Lenient readers for the server's reply envelope. Parsing never throws, and each getter turns a
 * missing object, a missing key or a JSON null into null or an empty string. Chains such as
 * getString(getObject(...)) therefore never fail on absent parts, and isOK combines parsing with
 * the code check.
 */
package common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取应答 {"msg":{"code":"1","text":"..."},"data":...} 的工具。
 */
public class JsonUtils {

    public static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            AppLogger.log("JsonUtils", "bad json: " + json);
            return new JSONObject();
        }
    }

    /** msg.code */
    public static String getCode(JSONObject json) {
        return getString(getObject(json, "msg"), "code");
    }

    /** msg.text */
    public static String getMessage(JSONObject json) {
        return getString(getObject(json, "msg"), "text");
    }

    /** 应答文本的 code 是否为 1。 */
    public static boolean isOK(String reply) {
        // Only the string "1" counts, but optString turns a numeric 1 into "1", so
        // {"msg":{"code":1}} also passes.
        return reply != null && "1".equals(getCode(parse(reply)));
    }

    public static JSONObject getData(JSONObject json) {
        return getObject(json, "data");
    }

    public static JSONArray getDataArray(JSONObject json) {
        return getArray(json, "data");
    }

    public static JSONObject getObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray getArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static String getArrayItem(JSONArray array, int index) {
        return array == null ? "" : array.optString(index);
    }

    public static String getString(JSONObject json, String key) {
        // A JSON null gives "" rather than the text "null" that optString would return for it.
        return json == null || json.isNull(key) ? "" : json.optString(key);
    }

    public static String[] getStrings(JSONObject json, String[] keys) {
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = getString(json, keys[i]);
        }
        return values;
    }

    public static String[] getStrings(JSONArray array, String[] keys, int index) {
        // An index out of range or an item that is not an object gives null, so every key reads as
        // "".
        return getStrings(array == null ? null : array.optJSONObject(index), keys);
    }
}
