// Stand-in for the app server: classes, courses, summaries, members, student class detail, trial comments,
// upload token, class assignment (转正分班) and SMS history.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

final class ClassEndpoints {
    private ClassEndpoints() {
    }

    static void register(AppServer s) {
        s.handle("getClassList", ClassEndpoints::classList);
        s.handle("getMyCourses", ClassEndpoints::myCourses);
        s.handle("getCourseSummary", (params, server) -> {
            JsonObject course = server.store().find("courses", "courseID", params.get("courseID"));
            return course == null ? Replies.error("0", "课程不存在") : Replies.ok(summaries(server, course));
        });
        s.handle("getClassAllUsers", ClassEndpoints::classUsers);
        s.handle("getClassDetailsForStudent", ClassEndpoints::studentDetail);
        s.handle("commentTryStudent", (params, server) -> {
            if (server.store().user(params.get("coachID")) == null || server.store().user(params.get("studentID")) == null) {
                return Replies.error("0", "用户不存在");
            }
            if (str(params, "comment").trim().isEmpty()) {
                return Replies.error("0", "点评内容不能为空");
            }
            JsonObject comment = new JsonObject();
            for (String key : new String[]{"coachID", "studentID", "courseID", "comment", "star", "bucket", "imgs"}) {
                comment.addProperty(key, str(params, key));
            }
            comment.addProperty("time", Store.time(System.currentTimeMillis()));
            server.store().add("studentComments", comment);
            return Replies.ok(null);
        });
        s.handle("requestToken", (params, server) -> server.store().user(params.get("uid")) == null
                ? Replies.error("0", "用户不存在") : Replies.ok(new JsonPrimitive("upload-token-" + params.get("uid"))));
        s.handle("postNeedCity", (params, server) -> options(server, params, "city", server.store().list("cities")));
        s.handle("postNeedXiaoQu", (params, server) -> {
            JsonArray schools = new JsonArray();
            for (JsonObject campus : server.store().findAll("campuses", "cityid", params.get("cityid"))) {
                schools.add(option(campus.get("id"), campus.get("title")));
            }
            return options(server, params, "xiaoqu", schools);
        });
        s.handle("postNeedClass", (params, server) -> {
            JsonArray classes = new JsonArray();
            for (JsonObject c : server.store().findAll("classes", "campusId", params.get("xiaoquid"))) {
                classes.add(option(c.get("id"), c.get("name")));
            }
            return options(server, params, "banji", classes);
        });
        s.handle("postNeedOtherMessage", (params, server) -> {
            if (server.store().user(params.get("uid")) == null) {
                return Replies.error("0", "用户不存在");
            }
            JsonObject data = new JsonObject();
            data.add("xiangmu", server.store().list("projects"));
            data.add("koufeileixing", server.store().list("purchaseTypes"));
            data.add("zhanghaotype", server.store().list("accountTypes"));
            data.add("laiyuan", server.store().list("sources"));
            return Replies.ok(data);
        });
        s.handle("postNFenBanCaoZuo", ClassEndpoints::assignClass);
        s.handle("getSMSSendHistory", (params, server) -> {
            if (server.store().user(params.get("uid")) == null) {
                return Replies.error("0", "用户不存在");
            }
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject sms : server.store().findAll("smsHistory", "uid", params.get("uid"))) {
                JsonObject item = new JsonObject();
                item.add("message", sms.get("message"));
                item.add("time", sms.get("time"));
                all.add(item);
            }
            return page(params, all);
        });
    }

    /** Clubs with the user's classes (grouped by campus when the club shows campuses), and one-to-one students. */
    private static JsonObject classList(Map<String, String> params, AppServer server) {
        String uid = params.get("uid");
        if (server.store().user(uid) == null) {
            return Replies.error("0", "用户不存在");
        }
        JsonArray normal = new JsonArray();
        for (JsonElement e : server.store().list("clubs")) {
            JsonObject club = e.getAsJsonObject();
            JsonArray classes = new JsonArray();
            JsonArray campuses = new JsonArray();
            int taught = 0;
            for (JsonObject campus : server.store().findAll("campuses", "clubId", club.get("id").getAsString())) {
                JsonArray campusClasses = new JsonArray();
                for (JsonObject c : server.store().findAll("classes", "campusId", campus.get("id").getAsString())) {
                    JsonObject member = member(server, c, uid);
                    if (member != null) {
                        JsonObject item = classItem(server, c, member);
                        classes.add(item);
                        campusClasses.add(item);
                        taught += finishedCourses(server, c).size();
                    }
                }
                if (campusClasses.size() > 0) {
                    JsonObject item = new JsonObject();
                    item.addProperty("title", campus.get("title").getAsString());
                    item.addProperty("shu", String.valueOf(campusClasses.size()));
                    item.add("classes", campusClasses);
                    campuses.add(item);
                }
            }
            if (classes.size() > 0) {
                JsonObject item = new JsonObject();
                item.add("name", club.get("name"));
                item.addProperty("logo", server.fileUrl(club.get("logo").getAsString()));
                item.addProperty("teachTime", taught > 0 ? String.valueOf(taught) : "");
                item.add("show_campus", club.get("show_campus"));
                item.add("classes", classes);
                item.add("campus", campuses);
                normal.add(item);
            }
        }
        JsonArray oneToOne = new JsonArray();
        for (JsonObject oto : server.store().findAll("oneToOne", "coach", uid)) {
            JsonObject student = server.store().user(oto.get("student").getAsString());
            JsonObject item = person(server, student);
            item.add("id", student.get("uid"));
            item.add("classID", oto.get("classID"));
            item.add("left", oto.get("left"));
            item.add("expireAt", oto.get("expireAt"));
            item.addProperty("role", "3");
            oneToOne.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("normal", normal);
        data.add("OneToOne", oneToOne);
        return Replies.ok(data);
    }

    private static JsonObject classItem(AppServer server, JsonObject c, JsonObject member) {
        JsonObject item = new JsonObject();
        item.add("id", c.get("id"));
        item.add("name", c.get("name"));
        item.addProperty("coaches", String.valueOf(members(server, c, "3").size()));
        item.addProperty("students", String.valueOf(members(server, c, "1").size()));
        item.add("role", member.get("role"));
        List<JsonObject> teachers = members(server, c, "2");
        JsonObject teacher = teachers.isEmpty() ? null : server.store().user(teachers.get(0).get("uid").getAsString());
        item.addProperty("teacherName", teacher == null ? "" : teacher.get("name").getAsString());
        item.addProperty("teacherPhone", teacher == null ? "" : teacher.get("phone").getAsString());
        item.addProperty("left", Store.text(member, "left"));
        item.addProperty("expireAt", Store.text(member, "expireAt"));
        item.addProperty("teachTime", String.valueOf(finishedCourses(server, c).size()));
        return item;
    }

    /** The user's courses, upcoming (today on, soonest first) or finished (latest first), a page of 15 at a time. */
    private static JsonObject myCourses(Map<String, String> params, AppServer server) {
        String uid = params.get("uid");
        if (server.store().user(uid) == null) {
            return Replies.error("0", "用户不存在");
        }
        boolean over = Boolean.parseBoolean(params.get("isOver"));
        List<JsonObject> courses = new ArrayList<>();
        for (JsonElement e : server.store().list("courses")) {
            JsonObject course = e.getAsJsonObject();
            JsonObject c = server.store().find("classes", "id", course.get("classId").getAsString());
            JsonObject member = c == null ? null : member(server, c, uid);
            if (member != null && (course.get("day").getAsInt() < 0) == over) {
                courses.add(courseItem(server, course, c, member));
            }
        }
        courses.sort((a, b) -> Long.compare(a.get("timeStamp").getAsLong(), b.get("timeStamp").getAsLong()) * (over ? -1 : 1));
        return page(params, courses);
    }

    private static JsonObject courseItem(AppServer server, JsonObject course, JsonObject c, JsonObject member) {
        int day = course.get("day").getAsInt();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, course.get("hour").getAsInt());
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, day);
        JsonObject item = new JsonObject();
        item.add("courseID", course.get("courseID"));
        item.add("name", course.get("name"));
        item.addProperty("time", Store.time(cal.getTimeInMillis()));
        item.addProperty("timeStamp", String.valueOf(cal.getTimeInMillis() / 1000));
        item.add("place", course.get("place"));
        item.addProperty("coachNum", String.valueOf(members(server, c, "3").size()));
        item.addProperty("students", String.valueOf(members(server, c, "1").size()));
        item.addProperty("isSummaryAdded", String.valueOf(summaries(server, course).size() > 0));
        item.addProperty("img", server.fileUrl(course.get("img").getAsString()));
        item.addProperty("day", day >= 0 && day <= 2 ? new String[]{"今天", "明天", "后天"}[day] : "");
        item.addProperty("isSummaryEditable", String.valueOf(day < 0 && !"1".equals(member.get("role").getAsString())));
        item.addProperty("favoriteRate", Store.text(course, "favoriteRate"));
        return item;
    }

    private static JsonArray summaries(AppServer server, JsonObject course) {
        JsonArray list = new JsonArray();
        for (JsonObject summary : server.store().findAll("summaries", "courseID", course.get("courseID").getAsString())) {
            JsonObject item = new JsonObject();
            item.add("uid", summary.get("uid"));
            item.add("name", server.store().user(summary.get("uid").getAsString()).get("name"));
            item.add("message", summary.get("message"));
            item.add("summaryImgs", fileUrls(server, summary.getAsJsonArray("summaryImgs")));
            item.add("videos", fileUrls(server, summary.getAsJsonArray("videos")));
            list.add(item);
        }
        return list;
    }

    /** The class's teachers and coaches, and its students; SMS is offered to the class's coaches when the class allows it. */
    private static JsonObject classUsers(Map<String, String> params, AppServer server) {
        JsonObject c = server.store().find("classes", "id", params.get("classID"));
        if (c == null) {
            return Replies.error("0", "班级不存在");
        }
        JsonObject me = member(server, c, params.get("uid"));
        if (me == null) {
            return Replies.error("0", "您不是该班级的成员");
        }
        JsonArray staff = new JsonArray();
        JsonArray students = new JsonArray();
        for (JsonObject m : server.store().findAll("classMembers", "classId", c.get("id").getAsString())) {
            JsonObject item = person(server, server.store().user(m.get("uid").getAsString()));
            item.add("uid", m.get("uid"));
            for (String key : new String[]{"left", "expireAt", "try", "label", "medal"}) {
                item.addProperty(key, Store.text(m, key));
            }
            ("1".equals(m.get("role").getAsString()) ? students : staff).add(item);
        }
        JsonObject data = new JsonObject();
        data.add("teacherAndCoach", staff);
        data.add("students", students);
        data.addProperty("sendSMS", String.valueOf(c.has("sendSMS") && c.get("sendSMS").getAsBoolean()
                && !"1".equals(me.get("role").getAsString())));
        return Replies.ok(data);
    }

    /** A student's view of a class: its teachers and coaches, the student's purchases, and the lessons held. */
    private static JsonObject studentDetail(Map<String, String> params, AppServer server) {
        JsonObject c = server.store().find("classes", "id", params.get("classID"));
        if (c == null || member(server, c, params.get("uid")) == null) {
            return Replies.error("0", "您不是该班级的成员");
        }
        JsonArray staff = new JsonArray();
        for (JsonObject m : server.store().findAll("classMembers", "classId", c.get("id").getAsString())) {
            if (!"1".equals(m.get("role").getAsString())) {
                staff.add(person(server, server.store().user(m.get("uid").getAsString())));
            }
        }
        JsonArray category = new JsonArray();
        JsonArray buy = new JsonArray();
        for (JsonObject p : server.store().findAll("purchases", "uid", params.get("uid"))) {
            if (p.get("classId").getAsString().equals(c.get("id").getAsString())) {
                JsonObject cat = new JsonObject();
                cat.add("category", p.get("name"));
                for (String key : new String[]{"left", "expireAt", "leftMoney", "passed"}) {
                    cat.add(key, p.get(key));
                }
                category.add(cat);
                JsonObject item = new JsonObject();
                for (String key : new String[]{"name", "intime", "left", "expireAt", "fee", "recharge"}) {
                    item.add(key, p.get(key));
                }
                buy.add(item);
            }
        }
        JsonArray hours = new JsonArray();
        for (JsonObject course : finishedCourses(server, c)) {
            JsonObject item = courseItem(server, course, c, member(server, c, params.get("uid")));
            JsonObject log = new JsonObject();
            log.add("name", item.get("name"));
            log.add("time", item.get("time"));
            log.add("address", item.get("place"));
            hours.add(log);
        }
        JsonObject data = new JsonObject();
        data.add("coachAndTech", staff);
        data.add("category", category);
        data.add("buy_category", buy);
        data.add("class_hour", hours);
        return Replies.ok(data);
    }

    /** 转正分班: the student becomes a formal member of the class with the purchase entered. */
    private static JsonObject assignClass(Map<String, String> params, AppServer server) {
        if (server.store().user(params.get("uid")) == null || server.store().user(params.get("stuid")) == null) {
            return Replies.error("0", "用户不存在");
        }
        JsonObject c = server.store().find("classes", "id", params.get("banji"));
        if (c == null) {
            return Replies.error("0", "请选择班级");
        }
        JsonObject project = server.store().find("projects", "id", params.get("xiangmuid"));
        if (project == null || server.store().find("purchaseTypes", "id", params.get("koufeileixingid")) == null) {
            return Replies.error("0", "请选择项目和扣费类型");
        }
        for (JsonObject m : server.store().findAll("classMembers", "uid", params.get("stuid"))) {
            m.addProperty("try", false);
        }
        String[] validity = str(params, "youxiaoqi").split(",", -1);
        String expireAt = validity.length > 1 ? seconds(validity[1]) : "";
        JsonObject member = member(server, c, params.get("stuid"));
        if (member == null) {
            member = new JsonObject();
            member.addProperty("classId", c.get("id").getAsString());
            member.addProperty("uid", params.get("stuid"));
            member.addProperty("role", "1");
            member.addProperty("label", "");
            member.addProperty("medal", "");
            member.addProperty("try", false);
            server.store().add("classMembers", member);
        }
        member.addProperty("left", str(params, "keshi"));
        member.addProperty("expireAt", expireAt);
        JsonObject purchase = new JsonObject();
        purchase.addProperty("uid", params.get("stuid"));
        purchase.addProperty("classId", c.get("id").getAsString());
        purchase.add("name", project.get("name"));
        purchase.addProperty("intime", String.valueOf(System.currentTimeMillis() / 1000));
        purchase.addProperty("left", str(params, "keshi"));
        purchase.addProperty("expireAt", expireAt);
        purchase.addProperty("fee", str(params, "jine"));
        purchase.addProperty("passed", "0");
        purchase.addProperty("leftMoney", str(params, "jine"));
        purchase.addProperty("recharge", String.valueOf(!str(params, "chongzhijine").matches("0*")));
        for (String key : new String[]{"koufeileixingid", "cityid", "xiaoquid", "keyou", "youxiaoqi", "chongzhijine", "beizhu"}) {
            purchase.addProperty(key, str(params, key));
        }
        server.store().add("purchases", purchase);
        return Replies.ok(null);
    }

    private static JsonObject options(AppServer server, Map<String, String> params, String name, JsonArray list) {
        if (server.store().user(params.get("uid")) == null) {
            return Replies.error("0", "用户不存在");
        }
        JsonObject data = new JsonObject();
        data.add(name, list);
        return Replies.ok(data);
    }

    private static JsonObject option(JsonElement id, JsonElement name) {
        JsonObject item = new JsonObject();
        item.add("id", id);
        item.add("name", name);
        return item;
    }

    /** One page (see Store.page); code "-1" when the page is empty. */
    private static JsonObject page(Map<String, String> params, List<JsonObject> all) {
        List<JsonObject> page = Store.page(all, params);
        if (page.isEmpty()) {
            return Replies.error("-1", "没有更多数据了");
        }
        JsonArray data = new JsonArray();
        page.forEach(data::add);
        return Replies.ok(data);
    }

    private static List<JsonObject> finishedCourses(AppServer server, JsonObject c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject course : server.store().findAll("courses", "classId", c.get("id").getAsString())) {
            if (course.get("day").getAsInt() < 0) {
                list.add(course);
            }
        }
        return list;
    }

    /** The class's members with the role (1 student, 2 teacher, 3 coach). */
    static List<JsonObject> members(AppServer server, JsonObject c, String role) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : server.store().findAll("classMembers", "classId", c.get("id").getAsString())) {
            if (role.equals(m.get("role").getAsString())) {
                list.add(m);
            }
        }
        return list;
    }

    private static JsonObject member(AppServer server, JsonObject c, String uid) {
        for (JsonObject m : server.store().findAll("classMembers", "classId", c.get("id").getAsString())) {
            if (m.get("uid").getAsString().equals(uid)) {
                return m;
            }
        }
        return null;
    }

    /** avatar (absolute URL), name, gender, age and phone of a user. */
    private static JsonObject person(AppServer server, JsonObject user) {
        JsonObject item = new JsonObject();
        item.addProperty("avatar", server.fileUrl(user.get("avatar").getAsString()));
        item.add("name", user.get("name"));
        item.addProperty("gender", Store.text(user, "gender"));
        item.addProperty("age", Store.text(user, "age"));
        item.addProperty("phone", Store.text(user, "phone"));
        return item;
    }

    /** The media list with each file name made an absolute URL of the server. */
    private static JsonArray fileUrls(AppServer server, JsonArray media) {
        JsonArray list = new JsonArray();
        for (JsonElement e : media) {
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                item.addProperty(field.getKey(), server.fileUrl(field.getValue().getAsString()));
            }
            list.add(item);
        }
        return list;
    }

    /** A date "yyyy-MM-dd" as epoch seconds (the form the app formats); other text as it is. */
    private static String seconds(String date) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000);
        } catch (java.text.ParseException e) {
            return date;
        }
    }

    private static String str(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }
}
