// Stand-in for the app server: the endpoints the list rows post to (like and delete a post, answer an invitation,
// accept a club invitation, apply to join a club or a coach).
package server;

import com.google.gson.JsonObject;

import java.util.Map;

final class RowEndpoints {
    private RowEndpoints() {
    }

    static void register(AppServer s) {
        s.handle("sendPostComment", (params, server) -> {
            String uid = params.get("uid");
            JsonObject post = server.store().find("posts", "id", params.get("postID"));
            if (server.store().user(uid) == null || post == null) {
                return Replies.error("0", post == null ? "帖子不存在" : "用户不存在");
            }
            for (JsonObject like : server.store().findAll("postLikes", "postID", params.get("postID"))) {
                if (like.get("uid").getAsString().equals(uid)) {
                    return Replies.error("0", "您已经赞过了");
                }
            }
            JsonObject like = new JsonObject();
            like.addProperty("postID", params.get("postID"));
            like.addProperty("uid", uid);
            server.store().add("postLikes", like);
            return Replies.ok(null);
        });
        s.handle("delPost", (params, server) -> {
            JsonObject post = server.store().find("posts", "id", params.get("postID"));
            if (post == null) {
                return Replies.error("0", "帖子不存在");
            }
            if (!post.get("uid").getAsString().equals(params.get("uid"))) {
                return Replies.error("0", "只能删除自己的帖子");
            }
            server.store().remove("posts", post);
            return Replies.ok(null);
        });
        s.handle("handleNotifyInvite", (params, server) -> {
            JsonObject notification = notification(server, params);
            String type = notification == null ? "" : notification.get("type").getAsString();
            if (notification == null || !(type.equals("2") || type.equals("6")) || !notification.get("needReceipt").getAsBoolean()) {
                return Replies.error("0", "通知不存在");
            }
            return answer(notification, params.get("action"), "isHandled", "isAccept");
        });
        s.handle("acceptInvite", (params, server) -> {
            JsonObject notification = notification(server, params);
            if (notification == null || !notification.get("type").getAsString().equals("4")
                    || !notification.get("clubID").getAsString().equals(params.get("clubID"))
                    || !notification.get("requestCode").getAsString().equals(params.get("requestCode"))) {
                return Replies.error("0", "邀请不存在");
            }
            JsonObject reply = answer(notification, params.get("action"), "isInviteHandle", "isInviteAccept");
            if ("1".equals(params.get("action")) && reply.getAsJsonObject("msg").get("code").getAsString().equals("1")) {
                JsonObject member = new JsonObject();
                member.addProperty("clubID", params.get("clubID"));
                member.addProperty("uid", params.get("uid"));
                server.store().add("clubMembers", member);
            }
            return reply;
        });
        s.handle("joinClub", (params, server) -> server.store().find("clubs", "id", params.get("clubID")) == null
                ? Replies.error("0", "俱乐部不存在") : join(server, params, "club", params.get("clubID"), "clubMembers", "clubID"));
        s.handle("joinCoach", (params, server) -> server.store().user(params.get("coachID")) == null
                ? Replies.error("0", "教练不存在") : join(server, params, "coach", params.get("coachID"), "coachStudents", "coachID"));
    }

    /** The user's notification named by notifyID, or null. */
    private static JsonObject notification(AppServer server, Map<String, String> params) {
        for (JsonObject notification : server.store().findAll("notifications", "id", params.get("notifyID"))) {
            if (notification.get("uid").getAsString().equals(params.get("uid"))) {
                return notification;
            }
        }
        return null;
    }

    /** Stores the answer (action 1 accept, 2 reject) of a not yet answered invitation. */
    private static JsonObject answer(JsonObject notification, String action, String handledKey, String acceptKey) {
        if (notification.has(handledKey) && notification.get(handledKey).getAsBoolean()) {
            return Replies.error("0", "该邀请已处理");
        }
        if (!"1".equals(action) && !"2".equals(action)) {
            return Replies.error("0", "参数错误");
        }
        notification.addProperty(handledKey, true);
        notification.addProperty(acceptKey, "1".equals(action));
        notification.addProperty("read", true);
        return Replies.ok(null);
    }

    /** Stores an application of the user to join a club or a coach, to be reviewed. */
    private static JsonObject join(AppServer server, Map<String, String> params, String kind, String targetID, String members, String memberKey) {
        String uid = params.get("uid");
        if (server.store().user(uid) == null) {
            return Replies.error("0", "用户不存在");
        }
        for (JsonObject member : server.store().findAll(members, memberKey, targetID)) {
            if (member.get("uid").getAsString().equals(uid)) {
                return Replies.error("0", "您已经加入了");
            }
        }
        for (JsonObject application : server.store().findAll("joinApplications", "targetID", targetID)) {
            if (application.get("kind").getAsString().equals(kind) && application.get("uid").getAsString().equals(uid)) {
                return Replies.error("0", "你的申请正在审核中");
            }
        }
        JsonObject application = new JsonObject();
        application.addProperty("kind", kind);
        application.addProperty("targetID", targetID);
        application.addProperty("uid", uid);
        application.addProperty("city", params.get("city"));
        server.store().add("joinApplications", application);
        return Replies.ok(null);
    }
}
