/*
 * Serialises lists with Gson to named files in the app cache directory and reads them back with a
 * TypeToken, so the elements come back as model objects. Loading treats a missing file, an I/O
 * error and bad JSON alike and returns null; loadStoreMv turns that into an empty list, while
 * loadOnlineMusic passes it on. Each save replaces the whole file.
 */
package cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yixia.weibo.sdk.model.VideoEffectModel;
import com.yixia.weibo.sdk.model.VideoMusicModel;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists kept between runs as JSON files in the app's cache: the theme store and the online music.
 */
public class DataCache {

    private static final String STORE_MV = "store_mv.json";
    private static final String ONLINE_MUSIC = "online_music.json";

    /** The cached theme store, empty when none. */
    public static List loadStoreMv(Context context) {
        // The anonymous TypeToken keeps the element type; with a raw ArrayList type, Gson would
        // produce maps instead of VideoEffectModel objects.
        ArrayList<VideoEffectModel> list = load(context, STORE_MV, new TypeToken<ArrayList<VideoEffectModel>>() {}.getType());
        return list == null ? new ArrayList<VideoEffectModel>() : list;
    }

    public static void saveStoreMv(Context context, List<VideoEffectModel> effects) {
        save(context, STORE_MV, effects);
    }

    /** The cached online music, or null when none. */
    public static ArrayList loadOnlineMusic(Context context) {
        return load(context, ONLINE_MUSIC, new TypeToken<ArrayList<VideoMusicModel>>() {}.getType());
    }

    public static void saveOnlineMusic(Context context, List<VideoMusicModel> music) {
        save(context, ONLINE_MUSIC, music);
    }

    private static <T> T load(Context context, String name, Type type) {
        // These files sit in getCacheDir, which the system may clear, so callers must cope with a
        // missing cache.
        File file = new File(context.getCacheDir(), name);
        try {
            return file.isFile() ? new Gson().<T>fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static void save(Context context, String name, Object value) {
        try {
            Files.write(new File(context.getCacheDir(), name).toPath(), new Gson().toJson(value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
