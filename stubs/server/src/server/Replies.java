// Stand-in for the app server: its reply format {"msg":{"code":..,"text":..},"data":..}.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Replies {
    private Replies() {
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject reply = message("1", "成功");
        reply.add("data", data);
        return reply;
    }

    /** code "-1" = no more data, any other code than "1" = error; text is shown to the user. */
    public static JsonObject error(String code, String text) {
        return message(code, text);
    }

    private static JsonObject message(String code, String text) {
        JsonObject msg = new JsonObject();
        msg.addProperty("code", code);
        msg.addProperty("text", text);
        JsonObject reply = new JsonObject();
        reply.add("msg", msg);
        return reply;
    }
}
