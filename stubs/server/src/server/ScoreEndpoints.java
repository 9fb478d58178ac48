// Stand-in for the app server: settings (update check, exam switch), coach comments and stage summaries,
// points (balances, history, ranking, adding and subtracting), the points shop and the VIP card records.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ScoreEndpoints {
    private static final String[] STATUS_WORDS = {"处理中", "已完成", "已取消"};

    private ScoreEndpoints() {
    }

    static void register(AppServer s) {
        s.handle("checkUpdate", (params, server) -> {
            JsonObject version = server.store().get("appVersion").getAsJsonObject();
            JsonObject data = new JsonObject();
            data.add("newestVersion", version.get("newestVersion"));
            data.add("news", version.get("news"));
            data.addProperty("url", server.fileUrl(version.get("file").getAsString()));
            return Replies.ok(data);
        });
        s.handle("postkaojiswitch", (params, server) -> {
            if (server.store().user(params.get("uid")) == null) {
                return Replies.error("0", "用户不存在");
            }
            JsonObject data = new JsonObject();
            data.add("show", server.store().get("kaojiSwitch"));
            return Replies.ok(data);
        });
        s.handle("postdianpingandzongjie", ScoreEndpoints::commentsAndSummaries);
        s.handle("postgoodslist", (params, server) -> {
            if (server.store().user(params.get("uid")) == null) {
                return Replies.error("0", "用户不存在");
            }
            JsonArray goods = new JsonArray();
            for (JsonElement element : server.store().list("goods")) {
                JsonObject good = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("shangid", good.get("shangid"));
                item.add("name", good.get("name"));
                item.add("xupo", good.get("xupo"));
                item.addProperty("duihuannum", String.valueOf(exchangesOf(server, "shangid", good.get("shangid").getAsString()).size()));
                item.addProperty("img", server.fileUrl(good.get("img").getAsString()));
                goods.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("points", String.valueOf(balance(server, params.get("uid"))));
            data.add("shangpinliebiao", goods);
            return Replies.ok(data);
        });
        s.handle("postgoodsxiangqing", (params, server) -> {
            JsonObject good = server.store().find("goods", "shangid", params.get("shangid"));
            if (server.store().user(params.get("uid")) == null || good == null) {
                return Replies.error("0", "商品不存在");
            }
            JsonArray list = new JsonArray();
            int unfinished = 0;
            for (JsonObject exchange : server.store().findAll("exchanges", "shangid", params.get("shangid"))) {
                int status = Integer.parseInt(exchange.get("status").getAsString());
                unfinished += status == 0 ? 1 : 0;
                JsonObject item = new JsonObject();
                item.add("name", server.store().user(exchange.get("uid").getAsString()).get("name"));
                item.add("time", exchange.get("time"));
                item.addProperty("status", STATUS_WORDS[status]);
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("img", server.fileUrl(good.get("img").getAsString()));
            data.add("shangname", good.get("name"));
            data.add("xupoints", good.get("xupo"));
            data.add("price", good.get("price"));
            data.addProperty("weilistnum", String.valueOf(unfinished));
            data.add("duihuanlist", list);
            return Replies.ok(data);
        });
        s.handle("postduihuanjilu", (params, server) -> {
            if (server.store().user(params.get("uid")) == null) {
                return Replies.error("0", "用户不存在");
            }
            JsonArray data = new JsonArray();
            for (JsonObject exchange : server.store().findAll("exchanges", "uid", params.get("uid"))) {
                JsonObject good = server.store().find("goods", "shangid", exchange.get("shangid").getAsString());
                JsonObject item = new JsonObject();
                item.add("time", exchange.get("time"));
                item.add("shangpinname", good.get("name"));
                item.add("points", good.get("xupo"));
                item.add("status", exchange.get("status"));
                data.add(item);
            }
            return Replies.ok(data);
        });
        s.handle("postpointaccount", ScoreEndpoints::pointHistory);
        s.handle("postpointslist", (params, server) -> {
            if (server.store().user(params.get("uid")) == null) {
                return Replies.error("0", "用户不存在");
            }
            JsonArray campuses = new JsonArray();
            for (JsonElement element : server.store().list("campuses")) {
                JsonObject item = new JsonObject();
                item.add("schid", element.getAsJsonObject().get("id"));
                item.add("name", element.getAsJsonObject().get("title"));
                campuses.add(item);
            }
            JsonArray classes = new JsonArray();
            for (JsonElement element : server.store().list("classes")) {
                classes.add(classItem(element.getAsJsonObject()));
            }
            JsonObject data = new JsonObject();
            data.add("pointStu", ranking(server, params, null, null));
            data.add("schoolList", campuses);
            data.add("classList", classes);
            return Replies.ok(data);
        });
        s.handle("postShaiList", (params, server) -> server.store().user(params.get("uid")) == null
                ? Replies.error("0", "用户不存在")
                : Replies.ok(ranking(server, params, params.get("schid"), params.get("claid"))));
        s.handle("postclasswithsch", (params, server) -> {
            if (server.store().user(params.get("uid")) == null) {
                return Replies.error("0", "用户不存在");
            }
            JsonArray data = new JsonArray();
            for (JsonObject c : server.store().findAll("classes", "campusId", params.get("schid"))) {
                data.add(classItem(c));
            }
            return Replies.ok(data);
        });
        s.handle("posttypeaboutpoints", (params, server) -> {
            if (server.store().user(params.get("uid")) == null) {
                return Replies.error("0", "用户不存在");
            }
            JsonArray data = new JsonArray();
            for (JsonObject type : server.store().findAll("pointTypes", "panduan", params.get("panduan"))) {
                data.add(type);
            }
            return Replies.ok(data);
        });
        s.handle("postaddpoints", (params, server) -> {
            if (server.store().user(params.get("uid")) == null || server.store().user(params.get("stuid")) == null) {
                return Replies.error("0", "用户不存在");
            }
            if (server.store().find("pointTypes", "id", params.get("pointid")) == null) {
                return Replies.error("0", "请选择积分类型");
            }
            if (params.getOrDefault("con", "").trim().isEmpty()) {
                return Replies.error("0", "请输入说明内容");
            }
            JsonObject record = new JsonObject();
            record.addProperty("stuid", params.get("stuid"));
            record.addProperty("typeid", params.get("pointid"));
            record.addProperty("isadd", "1".equals(params.get("isadd")) ? "1" : "2");
            record.addProperty("con", params.get("con"));
            record.addProperty("time", Store.time(System.currentTimeMillis()));
            record.addProperty("by", params.get("uid"));
            server.store().add("pointRecords", record);
            return Replies.ok(null);
        });
        s.handle("postCardConsumRecord", (params, server) -> {
            if (server.store().user(params.get("uid")) == null) {
                return Replies.error("0", "用户不存在");
            }
            JsonArray data = new JsonArray();
            for (JsonObject record : Store.page(server.store().findAll("cardRecords", "uid", params.get("uid")), params)) {
                data.add(record);
            }
            return Replies.ok(data);
        });
    }

    /** The exchanges whose field equals value, cancelled ones (status 2) left out. */
    private static List<JsonObject> exchangesOf(AppServer server, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject exchange : server.store().findAll("exchanges", field, value)) {
            if (!"2".equals(exchange.get("status").getAsString())) {
                found.add(exchange);
            }
        }
        return found;
    }

    private static int points(AppServer server, JsonObject record) {
        JsonObject type = server.store().find("pointTypes", "id", record.get("typeid").getAsString());
        int points = Integer.parseInt(type.get("addpo").getAsString());
        return "1".equals(record.get("isadd").getAsString()) ? points : -points;
    }

    /** Points added minus points subtracted minus points spent on exchanges that are not cancelled. */
    private static int balance(AppServer server, String uid) {
        int balance = 0;
        for (JsonObject record : server.store().findAll("pointRecords", "stuid", uid)) {
            balance += points(server, record);
        }
        for (JsonObject exchange : exchangesOf(server, "uid", uid)) {
            JsonObject good = server.store().find("goods", "shangid", exchange.get("shangid").getAsString());
            balance -= Integer.parseInt(good.get("xupo").getAsString());
        }
        return balance;
    }

    /** The history of stuid (or of the asking uid): point records and exchanges, newest first. */
    private static JsonObject pointHistory(Map<String, String> params, AppServer server) {
        String stuid = params.getOrDefault("stuid", "");
        String uid = stuid.isEmpty() ? params.get("uid") : stuid;
        if (server.store().user(uid) == null) {
            return Replies.error("0", "用户不存在");
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject record : server.store().findAll("pointRecords", "stuid", uid)) {
            JsonObject type = server.store().find("pointTypes", "id", record.get("typeid").getAsString());
            items.add(flowItem(record.get("time"), record.get("con").getAsString(), Math.abs(points(server, record)),
                    record.get("isadd").getAsString(), type.get("name").getAsString()));
        }
        for (JsonObject exchange : exchangesOf(server, "uid", uid)) {
            JsonObject good = server.store().find("goods", "shangid", exchange.get("shangid").getAsString());
            items.add(flowItem(exchange.get("time"), good.get("name").getAsString(),
                    Integer.parseInt(good.get("xupo").getAsString()), "2", "积分兑换"));
        }
        items.sort(Comparator.comparing((JsonObject item) -> item.get("time").getAsString()).reversed());
        JsonArray data = new JsonArray();
        items.forEach(data::add);
        return Replies.ok(data);
    }

    private static JsonObject flowItem(JsonElement time, String note, int points, String addType, String typeName) {
        JsonObject item = new JsonObject();
        item.add("time", time);
        item.addProperty("beizhu", note);
        item.addProperty("poin", String.valueOf(points));
        item.addProperty("addtype", addType);
        item.addProperty("pointstype", typeName);
        return item;
    }

    private static JsonObject classItem(JsonObject c) {
        JsonObject item = new JsonObject();
        item.add("claid", c.get("id"));
        item.add("name", c.get("name"));
        return item;
    }

    /** One page of the students of the class (or campus, or all classes), by balance, highest first. */
    private static JsonArray ranking(AppServer server, Map<String, String> params, String schid, String claid) {
        Set<String> students = new LinkedHashSet<>();
        for (JsonElement element : server.store().list("classes")) {
            JsonObject c = element.getAsJsonObject();
            boolean match = claid != null && !claid.isEmpty() ? claid.equals(c.get("id").getAsString())
                    : schid == null || schid.isEmpty() || schid.equals(c.get("campusId").getAsString());
            if (match) {
                ClassEndpoints.members(server, c, "1").forEach(student -> students.add(student.get("uid").getAsString()));
            }
        }
        List<String> ranked = new ArrayList<>(students);
        ranked.sort(Comparator.comparing((String uid) -> balance(server, uid)).reversed());
        JsonArray page = new JsonArray();
        for (String uid : Store.page(ranked, params)) {
            JsonObject student = server.store().user(uid);
            JsonObject item = new JsonObject();
            item.addProperty("stuid", uid);
            item.add("name", student.get("name"));
            item.addProperty("points", String.valueOf(balance(server, uid)));
            item.addProperty("img", server.fileUrl(student.get("avatar").getAsString()));
            page.add(item);
        }
        return page;
    }

    private static JsonObject commentsAndSummaries(Map<String, String> params, AppServer server) {
        if (server.store().user(params.get("uid")) == null) {
            return Replies.error("0", "用户不存在");
        }
        JsonArray comments = new JsonArray();
        for (JsonObject comment : server.store().findAll("studentComments", "studentID", params.get("uid"))) {
            JsonObject item = new JsonObject();
            item.add("time", comment.get("time"));
            item.add("con", comment.get("comment"));
            item.add("num", comment.get("star"));
            item.add("images", images(server, comment.get("imgs")));
            comments.add(item);
        }
        JsonArray summaries = new JsonArray();
        for (JsonObject summary : server.store().findAll("stageSummaries", "uid", params.get("uid"))) {
            JsonObject item = new JsonObject();
            item.add("time", summary.get("time"));
            item.add("con", summary.get("con"));
            item.add("images", images(server, summary.get("imgs")));
            summaries.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("dianping", comments);
        data.add("zongjie", summaries);
        return Replies.ok(data);
    }

    /** "a.png;b.png" as [{"original": url}, ...]. */
    private static JsonArray images(AppServer server, JsonElement names) {
        JsonArray images = new JsonArray();
        for (String name : names == null ? new String[0] : names.getAsString().split(";")) {
            if (!name.isEmpty()) {
                JsonObject image = new JsonObject();
                image.addProperty("original", server.fileUrl(name));
                images.add(image);
            }
        }
        return images;
    }
}
