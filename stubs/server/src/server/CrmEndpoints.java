// Stand-in for the app server: the CRM endpoints (client lists, search, enrolment and its sales list, batch SMS,
// follow-up notes and their records). The other enrolment lists (cities, campuses, classes, projects ...) are
// ClassEndpoints' (postNeedCity, postNeedXiaoQu, postNeedClass, postNeedOtherMessage) and its seed's.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CrmEndpoints {
    private static final String[] CLIENT_TYPES = {"follow", "formal", "loss"};
    private static final long DAY = 24L * 60 * 60 * 1000;

    private CrmEndpoints() {
    }

    static void register(AppServer s) {
        for (JsonObject note : records(s.store(), "crmNotes")) {
            if (note.has("daysAgo")) {
                note.addProperty("time", Store.time(System.currentTimeMillis() - note.remove("daysAgo").getAsLong() * DAY));
            }
        }
        s.handle("postChoice", (p, server) -> user(p, server, () -> {
            List<JsonObject> clients = clientsOfType(server.store(), p.get("type"));
            clients.sort(Comparator.comparing((JsonObject c) -> Store.text(c, "addTime")).reversed());
            JsonObject data = new JsonObject();
            data.add("morendata", rows(server.store(), Store.page(clients, p)));
            data.add("xiaoqudata", options(records(server.store(), "campuses"), "title"));
            data.add("kehulaiyuandata", server.store().list("sources"));
            data.add("kehujieduandata", server.store().list("crmStages"));
            data.add("xiaoshoudata", options(records(server.store(), "crmSales"), "name"));
            return Replies.ok(data);
        }));
        s.handle("postAddClassSelectStudent", (p, server) -> user(p, server, () -> {
            List<JsonObject> clients = new ArrayList<>();
            String[][] filters = {{"id1", "campusId"}, {"id2", "salesId"}, {"id3", "stageId"}, {"id4", "sourceId"}};
            for (JsonObject client : clientsOfType(server.store(), String.valueOf(indexOf(CLIENT_TYPES, p.get("type"))))) {
                boolean keep = true;
                for (String[] filter : filters) {
                    keep &= !given(p.get(filter[0])) || p.get(filter[0]).equals(Store.text(client, filter[1]));
                }
                if (keep) {
                    clients.add(client);
                }
            }
            String[][] sorts = {{"firstselect", "letter"}, {"fllowtimeselect", "followTime"}, {"addtimeselect", "addTime"}};
            for (String[] sort : sorts) {
                if (given(p.get(sort[0]))) {
                    Comparator<JsonObject> order = Comparator.comparing((JsonObject c) -> Store.text(c, sort[1]));
                    clients.sort("2".equals(p.get(sort[0])) ? order.reversed() : order);
                }
            }
            return Replies.ok(rows(server.store(), Store.page(clients, p)));
        }));
        s.handle("postsendastudentmessage", (p, server) -> user(p, server, () -> {
            if (!given(p.get("content")) || !given(p.get("stuid"))) {
                return Replies.error("0", "请输入短信内容并选择学员");
            }
            JsonArray ids = new JsonArray();
            for (String id : p.get("stuid").split(",")) {
                if (server.store().find("crmStudents", "id", id) == null) {
                    return Replies.error("0", "学员不存在：" + id);
                }
                ids.add(id);
            }
            JsonObject sms = new JsonObject();
            sms.addProperty("uid", p.get("uid"));
            sms.addProperty("content", p.get("content"));
            sms.add("stuids", ids);
            sms.addProperty("time", Store.time(System.currentTimeMillis()));
            server.store().add("crmSms", sms);
            return Replies.ok(null);
        }));
        s.handle("postsearchcrmstudent", (p, server) -> user(p, server, () -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject client : records(server.store(), "crmStudents")) {
                if (given(p.get("name")) && Store.text(client, "name").contains(p.get("name"))) {
                    found.add(client);
                }
            }
            return Replies.ok(rows(server.store(), found));
        }));
        s.handle("postNeedXiaoShou", (p, server) -> campus(p, server, () ->
                data("xiaoshou", options(server.store().findAll("crmSales", "campusId", p.get("xiaoquid")), "name"))));
        s.handle("postCompeleteMessage", (p, server) -> user(p, server, () -> {
            if (!given(p.get("name"))) {
                return Replies.error("0", "请输入学员姓名");
            }
            JsonObject campus = server.store().find("campuses", "id", p.get("xiaoquid"));
            if (campus == null || !Store.text(campus, "cityid").equals(p.get("cityid"))) {
                return Replies.error("0", "请选择城市和该城市的校区");
            }
            if (!inCampus(server, "crmSales", p.get("xiaoshouid"), campus) || !inCampus(server, "classes", p.get("banji"), campus)) {
                return Replies.error("0", "所选销售或班级不属于该校区");
            }
            JsonObject student = new JsonObject();
            for (Map.Entry<String, String> param : p.entrySet()) {
                student.addProperty(param.getKey(), param.getValue());
            }
            student.addProperty("id", server.store().nextId("crmStudents", "id"));
            student.addProperty("letter", p.get("name").substring(0, 1).toUpperCase());
            student.addProperty("type", "1");
            student.addProperty("campusId", p.get("xiaoquid"));
            student.addProperty("salesId", p.get("xiaoshouid"));
            student.addProperty("sourceId", p.get("kehuid"));
            student.addProperty("addTime", Store.time(System.currentTimeMillis()));
            server.store().add("crmStudents", student);
            return Replies.ok(null);
        }));
        s.handle("addStudentPhaseinfo", (p, server) -> user(p, server, () -> {
            JsonObject student = server.store().find("crmStudents", "id", p.get("studentID"));
            if (student == null || !given(p.get("msg"))) {
                return Replies.error("0", "请选择学员并输入内容");
            }
            JsonArray imgs = new JsonArray();
            for (String key : given(p.get("imgs")) ? p.get("imgs").split(";") : new String[0]) {
                imgs.add(key);
            }
            JsonObject note = new JsonObject();
            note.addProperty("id", server.store().nextId("crmNotes", "id"));
            note.addProperty("uid", p.get("uid"));
            note.addProperty("studentId", p.get("studentID"));
            note.addProperty("type", p.get("type"));
            note.addProperty("msg", p.get("msg"));
            note.add("imgs", imgs);
            note.addProperty("time", Store.time(System.currentTimeMillis()));
            server.store().add("crmNotes", note);
            student.addProperty("followTime", Store.text(note, "time"));
            return Replies.ok(null);
        }));
        s.handle("getuidrecord", (p, server) -> user(p, server, () -> {
            List<JsonObject> notes = newestFirst(server.store().findAll("crmNotes", "uid", p.get("uid")));
            String weekAgo = Store.time(System.currentTimeMillis() - 7 * DAY);
            List<JsonObject> week = new ArrayList<>();
            List<JsonObject> older = new ArrayList<>();
            for (JsonObject note : notes) {
                (Store.text(note, "time").compareTo(weekAgo) >= 0 ? week : older).add(note);
            }
            JsonObject data = new JsonObject();
            data.add("week", recordRows(server, week));
            data.add("weekago", recordRows(server, Store.page(older, p)));
            return Replies.ok(data);
        }));
        s.handle("postgenjinjilunew", (p, server) -> user(p, server, () -> {
            JsonArray data = new JsonArray();
            for (JsonObject note : newestFirst(server.store().findAll("crmNotes", "studentId", p.get("studentid")))) {
                JsonObject author = server.store().user(Store.text(note, "uid"));
                JsonObject row = new JsonObject();
                row.addProperty("name", author == null ? "" : Store.text(author, "name"));
                row.addProperty("time", Store.text(note, "time"));
                row.addProperty("status", "1".equals(Store.text(note, "type")) ? "阶段总结" : "跟进");
                row.addProperty("content", Store.text(note, "msg"));
                JsonArray images = new JsonArray();
                for (JsonElement key : note.getAsJsonArray("imgs")) {
                    JsonObject image = new JsonObject();
                    image.addProperty("original", server.fileUrl(key.getAsString()));
                    images.add(image);
                }
                row.add("images", images);
                data.add(row);
            }
            return Replies.ok(data);
        }));
    }

    private interface Reply {
        JsonObject get();
    }

    /** The reply, when uid names a user; an error otherwise. */
    private static JsonObject user(Map<String, String> p, AppServer server, Reply reply) {
        return server.store().user(p.get("uid")) == null ? Replies.error("0", "用户不存在") : reply.get();
    }

    private static JsonObject campus(Map<String, String> p, AppServer server, Reply reply) {
        return user(p, server, () -> server.store().find("campuses", "id", p.get("xiaoquid")) == null
                ? Replies.error("0", "校区不存在") : reply.get());
    }

    /** True when no id is given or the record with that id is in the campus. */
    private static boolean inCampus(AppServer server, String collection, String id, JsonObject campus) {
        JsonObject record = server.store().find(collection, "id", id);
        return !given(id) || record != null && Store.text(record, "campusId").equals(Store.text(campus, "id"));
    }

    private static JsonObject data(String name, JsonArray list) {
        JsonObject data = new JsonObject();
        data.add(name, list);
        return Replies.ok(data);
    }

    private static boolean given(String value) {
        return value != null && !value.isEmpty();
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static List<JsonObject> records(Store store, String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : store.list(name)) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private static List<JsonObject> clientsOfType(Store store, String type) {
        return store.findAll("crmStudents", "type", type);
    }

    private static List<JsonObject> newestFirst(List<JsonObject> records) {
        records.sort(Comparator.comparing((JsonObject r) -> Store.text(r, "time")).reversed());
        return records;
    }

    /** Records as {id, name}, the name read from nameField. */
    private static JsonArray options(List<JsonObject> records, String nameField) {
        JsonArray list = new JsonArray();
        for (JsonObject record : records) {
            JsonObject option = new JsonObject();
            option.add("id", record.get("id"));
            option.add("name", record.get(nameField));
            list.add(option);
        }
        return list;
    }

    /** Client rows: id, name, letter, time (last follow-up, else added), status (stage). */
    private static JsonArray rows(Store store, List<JsonObject> clients) {
        JsonArray list = new JsonArray();
        for (JsonObject client : clients) {
            JsonObject stage = store.find("crmStages", "id", Store.text(client, "stageId"));
            JsonObject row = new JsonObject();
            row.add("id", client.get("id"));
            row.add("name", client.get("name"));
            row.add("letter", client.get("letter"));
            row.addProperty("time", given(Store.text(client, "followTime")) ? Store.text(client, "followTime") : Store.text(client, "addTime"));
            row.addProperty("status", stage == null ? "" : Store.text(stage, "name"));
            list.add(row);
        }
        return list;
    }

    /** Follow-up record rows of getuidrecord: the student's name, time, text. */
    private static JsonArray recordRows(AppServer server, List<JsonObject> notes) {
        JsonArray list = new JsonArray();
        for (JsonObject note : notes) {
            JsonObject student = server.store().find("crmStudents", "id", Store.text(note, "studentId"));
            JsonObject row = new JsonObject();
            row.addProperty("name", student == null ? "" : Store.text(student, "name"));
            row.addProperty("time", Store.text(note, "time"));
            row.addProperty("con", Store.text(note, "msg"));
            list.add(row);
        }
        return list;
    }
}
