// Stand-in for the yixia video SDK's theme and music service (com.yixia.weibo.sdk.api.ThemeApi): the theme
// and music lists are read from the app server stand-in's files (themes.json, music.json, each an array of
// {themeId, themeName, type, musicName, musicTitle, file}); "file" names the archive served beside them.
package com.yixia.weibo.sdk.api;

import com.yixia.weibo.sdk.model.POThemeSingle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ThemeApi {

    public static ArrayList getThemes(int page) {
        return load("themes.json");
    }

    public static ArrayList getMusicList() {
        return load("music.json");
    }

    private static ArrayList<POThemeSingle> load(String name) {
        ArrayList<POThemeSingle> list = new ArrayList<POThemeSingle>();
        String files = System.getProperty("app.server", "http://127.0.0.1:8090").replaceAll("/+$", "") + "/files/";
        try {
            InputStream in = new URL(files + name).openStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                POThemeSingle po = new POThemeSingle();
                po.themeId = item.optInt("themeId");
                po.themeName = item.optString("themeName");
                po.type = item.optInt("type");
                po.musicName = item.optString("musicName");
                po.musicTitle = item.optString("musicTitle");
                po.downloadUrl = files + item.optString("file");
                list.add(po);
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }
}
