// Stand-in for the app server: the class zone endpoints (album pages, upload token, video posts).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class MediaEndpoints {
    private MediaEndpoints() {
    }

    static void register(AppServer s) {
        s.handle("getClassZoneAlbum", (params, server) -> {
            String classId = params.get("classID");
            if (classId == null || classId.isEmpty()) {
                return Replies.error("0", "缺少班级");
            }
            List<JsonObject> photos = server.store().findAll("zoneAlbum", "classID", classId);
            photos.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
            JsonArray album = new JsonArray();
            for (JsonObject photo : Store.page(photos, params)) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "message", "time"}) {
                    item.add(key, photo.get(key));
                }
                item.addProperty("img", server.fileUrl(photo.get("img").getAsString()));
                album.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("isPostable", String.valueOf(isPoster(server, classId, params.get("uid"))));
            data.add("album", album);
            return Replies.ok(data);
        });
        s.handle("postToZoneVideo", (params, server) -> {
            String classId = params.get("classID");
            if (!isPoster(server, classId, params.get("uid"))) {
                return Replies.error("0", "没有在该班级发布的权限");
            }
            if (params.getOrDefault("message", "").isEmpty() || params.getOrDefault("videos", "").isEmpty()) {
                return Replies.error("0", "内容和视频不能为空");
            }
            String time = Store.time(System.currentTimeMillis());
            JsonArray ids = new JsonArray();
            JsonArray videos = new JsonArray();
            for (String key : params.get("videos").split(";")) {
                // each video is an album item whose picture is the video's first frame, as the app asks for it
                JsonObject video = record(server, "zoneAlbum", classId, params, time);
                video.addProperty("img", key + "?vframe/jpg/offset/1");
                ids.add(video.get("id"));
                videos.add(server.fileUrl(key));
            }
            for (String key : params.getOrDefault("images", "").isEmpty() ? new String[0] : params.get("images").split(";")) {
                record(server, "zoneAlbum", classId, params, time).addProperty("img", key);
            }
            JsonObject data = new JsonObject();
            data.add("id", ids);
            data.add("video", videos);
            return Replies.ok(data);
        });
    }

    private static JsonObject record(AppServer server, String collection, String classId, Map<String, String> params, String time) {
        JsonObject record = new JsonObject();
        record.addProperty("id", server.store().nextId(collection, "id"));
        record.addProperty("classID", classId);
        record.addProperty("uid", params.get("uid"));
        record.addProperty("message", params.get("message"));
        record.addProperty("time", time);
        return server.store().add(collection, record);
    }

    private static boolean isPoster(AppServer server, String classId, String uid) {
        for (JsonObject poster : server.store().findAll("zonePosters", "classID", classId)) {
            if (poster.get("uid").getAsString().equals(uid)) {
                return true;
            }
        }
        return false;
    }
}
