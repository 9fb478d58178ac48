/*
 * Reads theme, filter and music folders under a theme cache directory into the video models.
 * Bundled configs are first copied from the app's assets into the Assets folder, so bundled and
 * downloaded entries are read the same way from disk. Every reader goes through readTheme, which
 * parses theme.json into a POThemeSingle and resolves the music file against the folder. A folder
 * without a readable theme.json is skipped or yields null.
 */
package theme;

import android.content.Context;

import com.caldetec.android.sportshappy.utils.FileUtils;
import com.yixia.weibo.sdk.model.POThemeSingle;
import com.yixia.weibo.sdk.model.VideoEffectModel;
import com.yixia.weibo.sdk.model.VideoMusicModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Theme folders: each theme, filter or music is a folder named after it holding theme.json
 * ({"id", "type", "musicName", "musicTitle", "music": file in the folder}). Bundled ones are copied
 * from the assets to <theme cache>/Assets, downloaded ones sit in <theme cache>/Downloads/<kind>.
 */
public class ThemeHelper {

    /**
     * The config file that every folder must hold to count as an entry.
     */
    private static final String CONFIG = "theme.json";

    /** The folder bundled themes are copied to; null when it cannot be made. */
    public static File prepareAssetDir(Context context, File themeCacheDir) {
        File dir = new File(themeCacheDir, "Assets");
        // An existing folder is reused, and mkdirs is tried only when it is missing; null signals
        // that it could not be made. context is not used.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /** Copies assets/<assetFolder>/<name>/theme.json for each name and parses the copies. */
    public static List loadAssetEffects(Context context, File themeCacheDir, String assetFolder, String[] names) {
        // The result holds VideoEffectModel items but is returned under the raw List type.
        List<VideoEffectModel> effects = new ArrayList<VideoEffectModel>();
        for (String name : names) {
            // Each bundled entry gets its own folder, Assets/<assetFolder>/<name>, so the asset
            // name becomes the theme name that readTheme reads back.
            File dir = new File(new File(new File(themeCacheDir, "Assets"), assetFolder), name);
            dir.mkdirs();
            // The asset stream is closed by try-with-resources, and a name with no such asset is
            // skipped rather than failing the whole load.
            try (InputStream in = context.getAssets().open(assetFolder + "/" + name + "/" + CONFIG)) {
                FileUtils.copy(in, new File(dir, CONFIG));
            } catch (IOException e) {
                continue;
            }
            // The entry is parsed from the copy on disk rather than from the asset stream, so
            // bundled entries go through the same reader as downloaded ones.
            VideoEffectModel model = parseEffect(themeCacheDir, dir);
            if (model != null) {
                effects.add(model);
            }
        }
        return effects;
    }

    /** The effect a folder holds, or null when it has no theme.json. */
    public static VideoEffectModel parseEffect(File themeCacheDir, File dir) {
        // themeCacheDir is not used; the folder alone decides the result.
        POThemeSingle po = readTheme(dir);
        if (po == null) {
            return null;
        }
        VideoEffectModel model = new VideoEffectModel(po);
        model.themeFolder = dir.getPath();
        return model;
    }

    /** Sets the model's music from the folder. */
    public static void parseMusic(File themeCacheDir, File dir, VideoEffectModel model) {
        // The model is left untouched when the folder has no readable theme.json, so its previous
        // music stays.
        POThemeSingle po = readTheme(dir);
        if (po != null) {
            model.musicName = po.musicName;
            model.musicTitle = po.musicTitle;
            model.musicPath = po.musicPath;
        }
    }

    /**
     * Unlike parseEffect, a missing config gives an empty VideoMusicModel rather than null, with
     * no folder and no music set.
     */
    public static VideoMusicModel parseMusicModel(File themeCacheDir, File dir) {
        POThemeSingle po = readTheme(dir);
        if (po == null) {
            return new VideoMusicModel();
        }
        VideoMusicModel model = new VideoMusicModel(po, true);
        model.themeFolder = dir.getPath();
        return model;
    }

    /** The music of each folder in dir. */
    public static ArrayList<POThemeSingle> loadMusicFromDir(Context context, String dir) {
        ArrayList<POThemeSingle> list = new ArrayList<POThemeSingle>();
        // listFiles returns null when dir does not exist or is not a directory, and that case
        // gives an empty list.
        File[] folders = new File(dir).listFiles();
        if (folders == null) {
            return list;
        }
        for (File folder : folders) {
            POThemeSingle po = readTheme(folder);
            // Folders without a config or without a music entry are skipped; plain files in dir
            // are skipped too, because readTheme finds no theme.json under them.
            if (po != null && po.musicPath != null) {
                list.add(po);
            }
        }
        return list;
    }

    /** The music of the downloaded themes. */
    public static ArrayList<POThemeSingle> loadCachedMusic(Context context, File themeCacheDir) {
        return loadMusicFromDir(context, downloads(themeCacheDir, "MusicVideoDownloads"));
    }

    /** The downloaded music. */
    public static ArrayList<POThemeSingle> loadLocalMusic(Context context, File themeCacheDir) {
        return loadMusicFromDir(context, downloads(themeCacheDir, "MusicDownloads"));
    }

    /** The music of the bundled themes. */
    public static ArrayList<POThemeSingle> loadThemeMusic(Context context, File themeCacheDir) {
        return loadMusicFromDir(context, new File(new File(themeCacheDir, "Assets"), "MusicVideoAssets").getPath());
    }

    /**
     * Builds <themeCacheDir>/Downloads/<kind> as a path string for loadMusicFromDir.
     */
    private static String downloads(File themeCacheDir, String kind) {
        return new File(new File(themeCacheDir, "Downloads"), kind).getPath();
    }

    private static POThemeSingle readTheme(File dir) {
        File config = new File(dir, CONFIG);
        if (!config.isFile()) {
            return null;
        }
        try {
            // The whole file is read and decoded as UTF-8 before parsing; an unreadable file or
            // malformed JSON makes the folder count as having no entry.
            JSONObject json = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
            POThemeSingle po = new POThemeSingle();
            // Missing numeric fields read as 0 through optInt.
            po.themeId = json.optInt("id");
            // The theme name comes from the folder name, not from the JSON.
            po.themeName = dir.getName();
            po.type = json.optInt("type");
            // Missing text fields become null rather than empty, through optString's fallback
            // argument.
            po.musicName = json.optString("musicName", null);
            po.musicTitle = json.optString("musicTitle", null);
            String music = json.optString("music", null);
            // music is a file name relative to the folder: "a.mp3" in folder .../Rain gives
            // .../Rain/a.mp3. A missing music key leaves musicPath null, which loadMusicFromDir
            // uses to skip the folder.
            po.musicPath = music == null ? null : new File(dir, music).getPath();
            return po;
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
