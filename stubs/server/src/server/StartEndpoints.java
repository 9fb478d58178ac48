// Stand-in for the app server: the start endpoints (login, user info, mapped accounts, account switch, news count).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

final class StartEndpoints {
    private StartEndpoints() {
    }

    static void register(AppServer s) {
        s.handle("login", (params, server) -> {
            JsonObject user = server.store().find("users", "phone", params.get("phone"));
            if (user == null || !user.get("password").getAsString().equals(params.get("password"))) {
                return Replies.error("0", "手机号或密码错误");
            }
            JsonObject data = new JsonObject();
            data.add("uid", user.get("uid"));
            return Replies.ok(data);
        });
        s.handle("getUserInfo", (params, server) -> {
            JsonObject user = server.store().user(params.get("uid"));
            if (user == null) {
                return Replies.error("0", "用户不存在");
            }
            JsonObject data = new JsonObject();
            for (String key : new String[]{"name", "teachTime", "classNum", "career", "addr", "gender", "city", "signature"}) {
                data.add(key, user.get(key));
            }
            data.addProperty("avatar", server.fileUrl(user.get("avatar").getAsString()));
            data.add("sports", user.get("sports"));
            return Replies.ok(data);
        });
        s.handle("getMappedUserInfos", (params, server) -> {
            JsonObject user = server.store().user(params.get("uid"));
            if (user == null) {
                return Replies.error("0", "用户不存在");
            }
            JsonArray data = new JsonArray();
            for (JsonObject mapped : mappedUsers(server, user)) {
                JsonObject item = new JsonObject();
                item.add("uid", mapped.get("uid"));
                item.add("name", mapped.get("name"));
                item.addProperty("avatar", server.fileUrl(mapped.get("avatar").getAsString()));
                data.add(item);
            }
            return Replies.ok(data);
        });
        s.handle("changeUserAndClub", (params, server) -> {
            JsonObject user = server.store().user(params.get("uid"));
            if (user == null) {
                return Replies.error("0", "用户不存在");
            }
            for (JsonObject mapped : mappedUsers(server, user)) {
                if (mapped.get("uid").getAsString().equals(params.get("toID"))) {
                    return Replies.ok(null);
                }
            }
            return Replies.error("0", "该账号未与您绑定");
        });
        s.handle("checkNews", (params, server) -> {
            if (server.store().user(params.get("uid")) == null) {
                return Replies.error("0", "用户不存在");
            }
            int news = 0;
            for (JsonObject notification : server.store().findAll("notifications", "uid", params.get("uid"))) {
                if (!notification.get("read").getAsBoolean()) {
                    news++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("news", String.valueOf(news));
            return Replies.ok(data);
        });
    }

    /** The accounts mapped together with the user (same mapGroup), the user included. */
    private static List<JsonObject> mappedUsers(AppServer server, JsonObject user) {
        JsonElement group = user.get("mapGroup");
        if (group == null) {
            return Collections.singletonList(user);
        }
        return server.store().findAll("users", "mapGroup", group.getAsString());
    }
}
