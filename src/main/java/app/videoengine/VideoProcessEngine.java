/*
 * Drives a native video filter parser that previews and encodes clips with themes, filters and
 * music, and manages the downloadable assets those effects come from. A recorder factory or
 * getInstance sets the shared instance, then initEngine or prepareEngine builds the theme and
 * filter groups, resolves themeCacheDir and fills themeGroup, filterGroup and musicList from
 * bundled, downloaded and cached assets. The apply methods choose the current effect and music,
 * and reinitFilter rebuilds the parser from buildFilterSettings against the preview surface; until
 * surfaceCreated runs, the start is held in pendingStart. Downloads go through startDownload into
 * per-type folders under themeCacheDir, and onEffectDownloaded unpacks each archive and registers
 * its effect and music.
 */
package app.videoengine;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import cache.DataCache;
import com.yixia.videoeditor.adapter.FilterParserListener;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.api.ThemeApi;
import com.yixia.weibo.sdk.download.DownloadInfoListener;
import com.yixia.weibo.sdk.model.EffectGroup;
import com.yixia.weibo.sdk.model.MediaObject;
import com.yixia.weibo.sdk.model.POThemeSingle;
import com.yixia.weibo.sdk.model.StoreMvData;
import com.yixia.weibo.sdk.model.VideoEffectModel;
import com.yixia.weibo.sdk.model.VideoFunctions;
import com.yixia.weibo.sdk.model.VideoMusicModel;
import theme.ThemeHelper;
import util.ApplicationUtil;
import common.AppLogger;
import util.FileHelper;
import com.caldetec.android.sportshappy.utils.StringUtils;
import util.ThemeConfig;
import util.ZipHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VideoProcessEngine implements FilterParserListener, SurfaceHolder.Callback {

	/**
	 * Message codes for the handler; prepareFilter clears the pending ones before it posts a new
	 * one, so only the latest outcome stays queued.
	 */
	private static final int MSG_RESET = 0;
	private static final int MSG_DOWNLOAD_DONE = 100;
	private static final int MSG_DOWNLOAD_FAILED = MSG_DOWNLOAD_DONE + 1;
	private static final int MSG_PREPARE_DONE = MSG_DOWNLOAD_FAILED + 1;
	private static final int MSG_PROGRESS = MSG_PREPARE_DONE + 1;

	private SurfaceHolder surfaceHolder;
	/**
	 * surfaceReady tracks the surface callbacks, and pendingStart records a filter start that was
	 * requested before the surface existed, for surfaceCreated to replay.
	 */
	private boolean surfaceReady;
	private boolean pendingStart;
	private boolean paused;
	private boolean useMediaObject;
	private boolean muteSource;
	private boolean muteMusic;
	/**
	 * Default bitrate written into the settings string until setOutputParams replaces it.
	 */
	private int bitrate = 1500;
	/**
	 * Seconds since the epoch at recorder creation, sent to the parser as randomfactor.
	 */
	private long randomFactor;
	private String author;
	private String city;
	private String temperature;
	private String inputPath;
	private String outputPath;
	private String commonPath;
	private String musicPath;
	private MediaObject mediaObject;

	private VideoEffectModel currentVideoEffect;
	private VideoEffectModel currentDownloadEffect;
	private VideoMusicModel currentMusic;
	private int effectType;
	/**
	 * Clip length in milliseconds, converted to seconds for the length setting.
	 */
	private int durationMs;

	Context context;
	/**
	 * Static, so the last recorder factory called decides the level for every instance; 10000
	 * blocks the effect store methods and skips downloaded music videos in loadThemeAssets.
	 */
	static int userLevel;
	private static Context appContext;
	DownloadQueue downloader;
	/**
	 * Server themes added by mergeServerThemes, keyed by themeId, so a theme already seen is not
	 * inserted again.
	 */
	public HashMap effectsById = new HashMap();
	
	DataLoadListener storeListener;
	DataLoadListener onlineListener;
	EncodeListener prepareCallback;
	ThemeDownloadListener downloadListener;
	private PreviewListener previewListener;
	EffectGroup themeGroup;
	private EffectGroup filterGroup;
	private VideoFunctions groups;
	List storeEffects;
	List musicList;

	ArrayList extraList;

	private File assetDir;
	/**
	 * Static and shared by all instances; it is reassigned by the context constructor, initEngine
	 * and prepareEngine, and isEffectDownloaded reports false while it is unset.
	 */
	private static File themeCacheDir;

	private static VideoProcessEngine instance;
	
	private static ArrayList musicAssetNames;
	private static ArrayList filterAssetNames;

	public VideoProcessEngine() {
		
	}

	/**
	 * A null context returns at once and leaves context and themeCacheDir untouched.
	 */
	public VideoProcessEngine(Context context) {
		if (context == null) {
			return;
		}
		this.context = context;
		// Uses external cache storage when it is mounted and falls back to internal cache
		// otherwise; both resolve to a Theme subfolder.
		themeCacheDir = "mounted".equals(Environment.getExternalStorageState()) 
				? new File(context.getExternalCacheDir(), "Theme")
				: new File(context.getCacheDir(), "Theme");
	}

	/**
	 * 604800000 ms is seven days (7 × 24 × 3600 × 1000).
	 */
	private static final long CACHE_EXPIRY_MS = 604800000L;

	/**
	 * Wraps each cached theme music entry from ThemeHelper in a VideoMusicModel; initEngine and
	 * prepareEngine append the result to musicList.
	 */
	final List loadCachedThemeMusic() {
		ArrayList<POThemeSingle> pos = ThemeHelper.loadCachedMusic(context, themeCacheDir);
		List<VideoMusicModel> result = new ArrayList<VideoMusicModel>();

		for (POThemeSingle po : pos) {
			VideoMusicModel model = new VideoMusicModel(po, true);
			result.add(model);
		}
		return result;
	}

	/**
	 * Fetches server themes and adds those whose name matches no bundled theme, ignoring case.
	 * Needs themeGroup to have been created by initEngine or prepareEngine first.
	 */
	private synchronized void mergeServerThemes() {
		ArrayList pos = ThemeApi.getThemes(1);
		if (pos == null || pos.size() <= 0 || this.effectsById == null)
			return;

		Iterator iterator = pos.iterator();
		while (iterator.hasNext()) {
			POThemeSingle po = (POThemeSingle) iterator.next();
			boolean isExist = false;
			if ((themeGroup.effects != null)
					&& (themeGroup.effects.size() > 0)) {
				Iterator effectIterator = themeGroup.effects.iterator();
				while (effectIterator.hasNext()) {
					VideoEffectModel effectModel = (VideoEffectModel) effectIterator
							.next();
					if (!po.themeName.equalsIgnoreCase(effectModel.themeName)) {
						continue;
					}
					isExist = true;
					break;
				}

			}
			if (!isExist) {
				// Type 99 sends a later download of this theme into MusicVideoRecommendDownloads.
				po.type = 99;
				if (this.effectsById.containsKey(po.themeId))
					continue;
				this.effectsById.put(po.themeId, po);

				if ((themeGroup.effects == null)
						|| (themeGroup.effects.size() <= 0))
					continue;
				VideoEffectModel effectModel = new VideoEffectModel(
						po);
				// Inserting at index 2 keeps the first two entries in front and needs the list to
				// hold at least two entries; a theme that is added also goes into storeEffects so
				// downloadEffectByType can find it.
				themeGroup.effects.add(2, effectModel);

				if (this.storeEffects == null)
					this.storeEffects = new ArrayList();
				this.storeEffects.add(effectModel);
			}
		}
	}

	/**
	 * Parses each non-empty subfolder of Downloads/MusicVideoDownloads into an effect, appends it
	 * to themeGroup.downloadedEffects and adds a matching music entry to musicList.
	 */
	private void loadDownloadedMusicVideos() {
		File dir = new File(themeCacheDir, "Downloads");
		File downloadDir = new File(dir, "MusicVideoDownloads");
		// A missing, non-directory or empty download folder means nothing was downloaded, so the
		// method returns without touching the lists.
		if (!downloadDir.exists() || !downloadDir.isDirectory() || downloadDir.listFiles() == null || downloadDir.listFiles().length <= 0)
			return;

		for (File effectDir : downloadDir.listFiles()) {
			if (!effectDir.exists() || !effectDir.isDirectory() || effectDir.listFiles() == null || effectDir.listFiles().length <= 0)
				continue;
			VideoEffectModel effectModel = ThemeHelper.parseEffect(themeCacheDir, effectDir);
			if(effectModel == null)
				continue;
			if (themeGroup.downloadedEffects == null) {
				themeGroup.downloadedEffects = new ArrayList();
			}
			themeGroup.downloadedEffects.add(themeGroup.downloadedEffects.size(), effectModel);

			VideoMusicModel model = new VideoMusicModel();
			if (StringUtils.isNotEmpty(effectModel.musicName)) {
				// The music id is the hash of musicName, the same rule applyEffectByType and
				// onEffectDownloaded use, so findMusicById can match them; two effects sharing a
				// musicName share an id and the first one found wins.
				model.effectId = effectModel.musicName.hashCode();
			}
			model.musicName = effectModel.musicName;
			model.musicTitle = effectModel.musicTitle;
			model.musicPath = effectModel.musicPath;
			if(musicList == null)
				musicList = new ArrayList();
			musicList.add(model);
		}
	}

	/**
	 * Same scan as loadDownloadedMusicVideos but for Downloads/MusicVideoRecommendDownloads, and
	 * each effect goes into themeGroup.effects at index 2 rather than into downloadedEffects.
	 */
	private void loadRecommendedMusicVideos() {
		File dir = new File(themeCacheDir, "Downloads");
		File downloadDir = new File(dir, "MusicVideoRecommendDownloads");
		if (!downloadDir.exists() || !downloadDir.isDirectory() || downloadDir.listFiles() == null || downloadDir.listFiles().length <= 0)
			return;

		for (File effectDir : downloadDir.listFiles()) {
			if (!effectDir.exists() || !effectDir.isDirectory() || effectDir.listFiles() == null || effectDir.listFiles().length <= 0)
				continue;
			VideoEffectModel effectModel = ThemeHelper.parseEffect(themeCacheDir, effectDir);
			// Unparsable folders are skipped, as is everything when no bundled theme list exists.
			if (effectModel == null || themeGroup.effects == null)
				continue;

			themeGroup.effects.add(2, effectModel);

			VideoMusicModel model = new VideoMusicModel();
			if (StringUtils.isNotEmpty(effectModel.musicName)) {
				model.effectId = effectModel.musicName.hashCode();
			}
			model.musicName = effectModel.musicName;
			model.musicTitle = effectModel.musicTitle;
			model.musicPath = effectModel.musicPath;
			if(musicList == null)
				musicList = new ArrayList();
			musicList.add(model);
		}
	}
	
	/**
	 * Creates the shared instance on first use only; later calls ignore their context, and the
	 * recorder factories replace the instance outright.
	 */
	public static synchronized VideoProcessEngine getInstance(Context context) {
		if (instance == null) {
			instance = new VideoProcessEngine(context);
		}
		return instance;
	}

	private Handler handler = new EngineHandler(this);

	/**
	 * Replaces the shared instance with one bound to the given surface; the no-argument
	 * constructor leaves context null until initEngine or prepareEngine sets it.
	 */
	private static VideoProcessEngine createRecorder(String inputPath, SurfaceHolder holder) {
		instance = new VideoProcessEngine();
		instance.inputPath = inputPath;
		instance.surfaceHolder = holder;
		// Registering the engine as the holder callback is what makes surfaceCreated and
		// surfaceDestroyed start and stop the filter parser.
		instance.surfaceHolder.addCallback(instance);
		// 480 × 480 is the size buildFilterSettings treats as needing no crop or scale.
		instance.surfaceHolder.setFixedSize(480, 480);
		instance.randomFactor = System.currentTimeMillis() / 1000;
		userLevel = 10001;
		Log.d("VCameraRecorder", "version 3.0");
		return instance;
	}

	/**
	 * Same setup as createRecorder, but also stores the application context used for screen size,
	 * store cache and toasts, and sets userLevel 10000.
	 */
	public static VideoProcessEngine createRecorderWithContext(String inputPath, SurfaceHolder holder, Context context) {
		instance = new VideoProcessEngine();
		instance.inputPath = inputPath;
		instance.surfaceHolder = holder;
		instance.surfaceHolder.addCallback(instance);
		instance.surfaceHolder.setFixedSize(480, 480);
		instance.randomFactor = System.currentTimeMillis() / 1000;
		appContext = context;
		userLevel = 10000;
		return instance;
	}

	/**
	 * Picks the type folder under Downloads, rejects theme names that resolve outside it, then
	 * queues the zip download and records themeFolder and downloadPath for onEffectDownloaded. A
	 * null model does nothing and reports nothing.
	 */
	private void downloadEffect(VideoEffectModel model, AssetDownloadListener callback) {
		if (model == null)
			return;
		this.currentDownloadEffect = model;
		File dir = new File(themeCacheDir, "Downloads");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Type 3 goes to MusicDownloads, 5 to MusicVideoDownloads, 98 to
		// WatermarkRecommendDownloads and 99 to MusicVideoRecommendDownloads; any other type stays
		// directly in Downloads.
		switch (currentDownloadEffect.type){
			case 3: {
				dir = new File(dir, "MusicDownloads");
				break;
			}
			case 5: {
				dir = new File(dir, "MusicVideoDownloads");
				break;
			}
			case 98: {
				dir = new File(dir, "WatermarkRecommendDownloads");
				break;
			}
			case 99: {
				dir = new File(dir, "MusicVideoRecommendDownloads");
				break;
			}
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileName = currentDownloadEffect.themeName + ".zip";
		File target = new File(dir, fileName);
		// Both the archive and the extraction folder must resolve inside dir; a name such as ../x
		// would resolve to a sibling folder and is reported as onFailed(2).
		if (!isInsideDir(dir, target)
				|| !isInsideDir(dir, new File(FileHelper.buildFilePath(dir.getPath(), currentDownloadEffect.themeName)))) {
			AppLogger.log("VideoProcessEngine", "effect or music path is invalid");
			if (callback != null)
				callback.onFailed(2);
			return;
		}
		String path = target.getPath();
		startDownload(currentDownloadEffect.downloadUrl, path, model, callback);
		currentDownloadEffect.themeFolder = FileHelper.buildFilePath(dir.getPath(), currentDownloadEffect.themeName);
		currentDownloadEffect.downloadPath = path;
	}

	/**
	 * Music counterpart of downloadEffect with the same folder rule and check. The model is passed
	 * where a VideoEffectModel is expected, so one download and unpack path serves both kinds.
	 */
	private void downloadMusic(VideoMusicModel model, AssetDownloadListener callback) {
		File dir = new File(themeCacheDir, "Downloads");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		switch (model.type){
			case 3: {
				dir = new File(dir, "MusicDownloads");
				break;
			}
			case 5: {
				dir = new File(dir, "MusicVideoDownloads");
				break;
			}
			case 98: {
				dir = new File(dir, "WatermarkRecommendDownloads");
				break;
			}
			case 99: {
				dir = new File(dir, "MusicVideoRecommendDownloads");
				break;
			}
		}
		if (!dir.exists()){
			dir.mkdirs();
		}
		String fileName = model.themeName + ".zip";
		File target = new File(dir, fileName);
		if (!isInsideDir(dir, target)
				|| !isInsideDir(dir, new File(FileHelper.buildFilePath(dir.getPath(), model.themeName)))) {
			AppLogger.log("VideoProcessEngine", "effect or music path is invalid");
			if (callback != null)
				callback.onFailed(2);
			return;
		}
		String path = target.getPath();
		model.themeFolder = FileHelper.buildFilePath(dir.getPath(), model.themeName);
		model.downloadPath = path;
		startDownload(model.downloadUrl, path, model, callback);
	}

	/**
	 * Attaches the callback to the model so onEffectDownloaded can fetch it with
	 * getDownloadListener, then queues the task. An empty URL fails with code 0 and an empty path
	 * with code 2, both before anything is queued.
	 */
	private void startDownload(String url, String path, VideoEffectModel videoEffectModel, AssetDownloadListener callback) {
		if(videoEffectModel != null){
			videoEffectModel.setDownloadListener(callback);
		}
		if (StringUtils.isEmpty(url)) {
			AppLogger.log("VideoProcessEngine", "effect or music url is null");
			if (callback != null)
				callback.onFailed(0);
			return;
		}
		if (StringUtils.isEmpty(path)) {
			AppLogger.log("VideoProcessEngine", "effect or music path is null");
			if (callback != null)
				callback.onFailed(2);
			return;
		}
		final DownloadStateListener downloadListener = new DownloadStateListener(this, callback, url);

		DownloadCompleteCallback completionCallback = new DownloadCompleteCallback(this, url, callback, videoEffectModel, downloadListener);

		// The queue is created lazily and reused for every later download.
		if (downloader == null) {
			downloader = new DownloadQueue();
		}

		// A URL that is already downloading is not queued a second time, although the new callback
		// has already been attached to the model.
		if (!downloader.isDownloading(url)) {
			AppLogger.log("VideoProcessEngine", "DownloaderThread download path: " + path);
			DownloadTask task = new DownloadTask(url, path,
					completionCallback, downloadListener);
			downloader.enqueue(task, url);
		}
	}

	private boolean canApplyEffect(VideoEffectModel effect, int type) {
		return true;
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links; the trailing separator stops
	 * a sibling such as MusicDownloadsX from passing as a child of MusicDownloads. Any IOException
	 * counts as outside.
	 */
	private static boolean isInsideDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Depth-first delete whose result is only that of the top-level delete; a child that cannot be
	 * removed leaves its folder non-empty, so that delete returns false. A path that does not
	 * exist returns true.
	 */
	private boolean deleteRecursively(File file) {
		if (file.isFile())
			return file.delete();
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if ((files == null) || (files.length == 0))
				return file.delete();
			for (int i = 0; i < files.length; ++i) {
				deleteRecursively(files[i]);
			}

			return file.delete();
		}
		return true;
	}

	/**
	 * Builds the settings string handed to the native filter parser.
	 */
	private String buildFilterSettings(boolean withOutput) {
		// Parts are key=value pairs ended by "; ". With no current effect, only randomfactor, an
		// optional outputv and detectsizebysrc are written.
		StringBuilder builder = new StringBuilder();
		if (currentVideoEffect != null) {
			builder.append("filterpath=").append(currentVideoEffect.themeFolder).append("; ");
			builder.append("commonpath=").append(commonPath).append("; ");
			if (!muteSource && StringUtils.isNotEmpty(musicPath)) {
				// The music path is repeated six times in one concat input; for example, /m.mp3
				// becomes concat:/m.mp3|/m.mp3|/m.mp3|/m.mp3|/m.mp3|/m.mp3.
				builder.append("sourcemusic=-i \"concat:");
				for (int i = 0; i < 6; i++) {
					builder.append(musicPath);
					if (i < 5) {
						builder.append("|");
					}
				}
				builder.append("\"; ");
			}
			// Milliseconds to seconds with two decimals; for example, 15000 gives length=15.00.
			builder.append(String.format("length=%.2f; ", durationMs / 1000f));
			builder.append("inputva=").append(inputPath).append("; ");

			int width = ApplicationUtil.getScreenWidth(appContext);
			int height = ApplicationUtil.getScreenHeight(appContext);

			// Requires setMediaObject before setUseMediaObject(true). The crop or scale is written
			// only when the source is not 480 × 480 or has a crop offset.
			if (useMediaObject && (mediaObject.videoWidth != 480 || mediaObject.videoHeight != 480 || mediaObject.cropOffset != 0)) { 
				// Ratio of the crop side to the difference between screen height and width;
				// cropWidth replaces cropHeight for landscape sources. For example, cropHeight 240
				// on a 1080 × 1920 screen gives 240 / 840 ≈ 0.286.
				float scaleRatio = ((float) mediaObject.cropHeight * 1.0f) / (height - width);
				if (mediaObject.videoWidth > mediaObject.videoHeight) {
					scaleRatio = ((float) mediaObject.cropWidth * 1.0f)
							/ (height - width);
				}
				String inputParam = "crop";
				if (mediaObject.fitScale) {
					inputParam = "scale";
				}
				String bkColor = "000000";
				if (mediaObject.whiteBackground) {
					bkColor = "FFFFFF";
				}
				builder.append("inputparam=").append(inputParam).append(" ").append(scaleRatio)
						.append(" ")
						.append((mediaObject.cropOffset >= 0 ? mediaObject.cropOffset : 0) + " ")
						.append(bkColor).append(";");
			}
			// Mute codes: 3 when both are muted, 2 for source only, 1 for music only; the key is
			// omitted when nothing is muted.
			if (muteSource && muteMusic) {
				builder.append("mute=").append("3").append("; ");
			} else if (muteSource) {
				builder.append("mute=").append("2").append("; ");
			} else if (muteMusic) {
				builder.append("mute=").append("1").append("; ");
			}
			if (StringUtils.isNotEmpty(author)) {
				builder.append("author=").append(author).append("; ");
			} else {
				builder.append("author=").append("\u79d2\u62cd").append("; ");
			}
			builder.append("bitrate=").append(bitrate).append("; ");
			
			if (StringUtils.isNotEmpty(city)) {
				builder.append("city=").append(city).append("; ");
			}
			if (StringUtils.isNotEmpty(temperature)) {
				builder.append("temperature=").append(temperature).append("; ");
			}
		}
		builder.append("randomfactor=").append(randomFactor).append("; ");
		// Only prepareFilter asks for the output file; preview settings leave it out.
		if (withOutput) {
			builder.append("outputv=\"").append(outputPath).append("\"; ");
		}
		
		builder.append("detectsizebysrc=1; ");
		Log.e("miaopai", "settings " + builder);
		return builder.toString();
	}

	/**
	 * findMusicById never returns null and returns a fresh model on a miss, so the id comparison
	 * is what separates a hit from a miss.
	 */
	private void ensureMusicDownloaded(int musicId, AssetDownloadListener callback) {
		VideoMusicModel model = findMusicById(musicId);
		if (model != null && model.effectId == musicId) {
			downloadMusic(model, callback);
		}
	}

	/**
	 * The archive is fetched by a ThemeDownloadTask, which receives the engine so the result can
	 * reach downloadListener.
	 */
	private void downloadThemeArchive(String url) {
		ThemeDownloadTask task = new ThemeDownloadTask(this);
		task.execute(new String[] { url });
	}

	/**
	 * Reports whether the extracted folder Downloads/<type folder>/<themeName> exists, not the
	 * archive. As a side effect it creates the Downloads folder.
	 */
	public static boolean isEffectDownloaded(VideoEffectModel effectModel) {
		if (themeCacheDir == null)
			return false;
		File dir = new File(themeCacheDir, "Downloads");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		switch (effectModel.type){
			case 3: {
				dir = new File(dir, "MusicDownloads");
				break;
			}
			case 5: {
				dir = new File(dir, "MusicVideoDownloads");
				break;
			}
			case 98: {
				dir = new File(dir, "WatermarkRecommendDownloads");
				break;
			}
			case 99: {
				dir = new File(dir, "MusicVideoRecommendDownloads");
				break;
			}
		}
		String path = FileHelper.buildFilePath(dir.getPath(),effectModel.themeName);
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Builds Downloads/MusicDownloads/<name>/<name>.mp3 whatever the model type, without checking
	 * that the file exists; for example, themeName rain gives .../MusicDownloads/rain/rain.mp3.
	 */
	public String getMusicPath(VideoEffectModel effectModel) {
		File dir = new File(themeCacheDir, "Downloads");
		dir = new File(dir, "MusicDownloads");
		String path = FileHelper.buildFilePath(dir.getPath(), effectModel.themeName, effectModel.themeName + ".mp3");

		return path;
	}

	/**
	 * Deletes the extracted MusicDownloads/<themeName> folder only when isEffectDownloaded finds
	 * it, and updates the model's local-file flag to match the outcome.
	 */
	public boolean deleteMusic(VideoMusicModel musicModel) {
		if (isEffectDownloaded(musicModel)) {
			File dir = new File(themeCacheDir, "Downloads");
			dir = new File(dir, "MusicDownloads");
			String path = FileHelper.buildFilePath(dir.getPath(), musicModel.themeName);
			File file = new File(path);
			// The same containment rule as the download methods keeps a crafted theme name from
			// deleting outside MusicDownloads.
			if (!isInsideDir(dir, file)) {
				AppLogger.log("videoProcessEngine", musicModel.displayName + "delete failed");
				return false;
			}
			boolean success = this.deleteRecursively(file);
			if (success) {
				AppLogger.log("videoProcessEngine",musicModel.displayName + "delete success");
				musicModel.setLocalFileExists(false);
				return success;
			}
			AppLogger.log("videoProcessEngine",musicModel.displayName + "delete failed");
			musicModel.setLocalFileExists(true);
			return success;
		}
		AppLogger.log("videoProcessEngine","is not downloaded theme");
		return false;
	}

	/**
	 * Each loaded entry is also stored in currentMusic, so after the call currentMusic is the last
	 * one loaded. Without a context the list is empty.
	 */
	private List loadMusicFromDir(String destDir) {
		List list = new ArrayList();
		if (context == null){
			return list;
		}
		ArrayList<POThemeSingle> pos = ThemeHelper.loadMusicFromDir(context, destDir);
		for (POThemeSingle po : pos) {
			currentMusic = new VideoMusicModel(po, true);
			AppLogger.trace("videoMusicModel.effectID " + currentMusic.effectId);
			list.add(currentMusic);
		}
		return list;
	}

	/**
	 * Parses the extracted MusicDownloads/<themeName> folder into a model, no matter which folder
	 * the download used.
	 */
	public VideoMusicModel loadMusicModel(VideoMusicModel musicModel) {
		File dir = new File(themeCacheDir, "Downloads");
		dir = new File(dir, "MusicDownloads");
		String path = FileHelper.buildFilePath(dir.getPath(), musicModel.themeName);
		File destDir = new File(path);
		return ThemeHelper.parseMusicModel(themeCacheDir, destDir);
	}

	/**
	 * Linear search for the first store effect with the id; storeEffects must already be loaded by
	 * a store load or mergeServerThemes.
	 */
	private VideoEffectModel findStoreEffect(int effectId) {
		for (VideoEffectModel model : (List<VideoEffectModel>) storeEffects) {
			if (model.effectId == effectId) {
				return model;
			}
		}
		return null;
	}

	/**
	 * Copies the configured asset names into a fresh list, so the static list is empty, not null,
	 * when no assets are configured.
	 */
	private static void loadMusicAssetNames() {
		musicAssetNames = new ArrayList();

		if (ThemeConfig.musicVideoAssets.length <= 0)
			return;

		for (String s : ThemeConfig.musicVideoAssets) {
			musicAssetNames.add(s);
		}

	}

	private static void loadFilterAssetNames() {
		filterAssetNames = new ArrayList();
		if (ThemeConfig.filterAssets.length <= 0)
			return;

		for (String s : ThemeConfig.filterAssets) {
			filterAssetNames.add(s);
		}
	}

	/**
	 * Reads the cached store list synchronously through the application context.
	 */
	private StoreMvData loadStoreMvFromCache() {
		AppLogger.log("VideoProcessEngine","loadStoreMVDataFromCache");
		StoreMvData data = new StoreMvData();
		data.setEffects(DataCache.loadStoreMv(appContext));
		return data;
	}

	/**
	 * The listener gets the cached list at once, then StoreMvLoadTask refreshes it in the
	 * background; storeListener must be set beforehand, as loadEffectStore does.
	 */
	private void loadStoreMvData() {
		AppLogger.log("VideoProcessEngine","loadStoreMvData loadStoreMVDataFromCache");
		StoreMvData data = loadStoreMvFromCache();
		storeListener.onStoreMvLoaded(data);
		storeEffects = data.getEffects();

		StoreMvLoadTask task = new StoreMvLoadTask(this);
		task.execute(new Void[0]);
	}

	/**
	 * Same cached-then-refresh order as loadStoreMvData, with StoreMvUndownloadedLoadTask doing
	 * the refresh.
	 */
	private void loadStoreMvDataHasNoDownloaded() {
		AppLogger.log("VideoProcessEngine","loadStoreMvDataHasNoDownloaded loadStoreMVDataFromCache");
		StoreMvData data = loadStoreMvFromCache();
		storeListener.onStoreMvLoaded(data);
		storeEffects = data.getEffects();

		StoreMvUndownloadedLoadTask task = new StoreMvUndownloadedLoadTask(this);
		task.execute(new Void[0]);
	}

	/**
	 * Placeholder entry for choosing no music; its empty musicPath keeps buildFilterSettings from
	 * writing a sourcemusic part.
	 */
	final VideoMusicModel createNoMusicModel() {
		VideoMusicModel noMusic = new VideoMusicModel();
		noMusic.effectId = VideoEffectModel.NO_MUSIC_ID;
		noMusic.themeName = "\u65e0\u97f3\u4e50";
		noMusic.displayName = "\u65e0\u97f3\u4e50";
		noMusic.musicName = "\u65e0\u97f3\u4e50";
		noMusic.musicTitle = "\u65e0\u97f3\u4e50";
		noMusic.musicPath = "";
		return noMusic;
	}

	/**
	 * Never returns null; a missing cache gives an empty list.
	 */
	private List loadOnlineMusicFromCache() {
		AppLogger.log("VideoProcessEngine","loadOnlineMusicFromCache");
		List list = DataCache.loadOnlineMusic(appContext);
		if (list == null) {
			return new ArrayList();
		}
		return list;
	}

	/**
	 * Cached music reaches onlineListener only when the list is non-empty; the background task is
	 * started either way.
	 */
	private void initOnlineMusic() {
		ArrayList list = DataCache.loadOnlineMusic(context);
		if (list != null && list.size() > 0)
			onlineListener.onMusicLoaded(list);
		new OnlineMusicLoadTask(this).execute(new Void[0]);
	}

	/**
	 * Bundled filters load at both levels; only levels other than 10000 also add downloaded music
	 * videos to themeGroup. themeGroup, filterGroup and themeCacheDir must be set first.
	 */
	private void loadThemeAssets() {
		themeGroup.effects = ThemeHelper.loadAssetEffects(context, themeCacheDir, "MusicVideoAssets", ThemeConfig.musicVideoAssets);

		// Third-party callers only get the bundled filters
		if (userLevel == 10000) {
			filterGroup.effects = ThemeHelper.loadAssetEffects(context, themeCacheDir, "FilterAssets", ThemeConfig.filterAssets);
		} else {
			filterGroup.effects = ThemeHelper.loadAssetEffects(context, themeCacheDir, "FilterAssets", ThemeConfig.filterAssets);
			loadDownloadedMusicVideos();
		}
	}

	/**
	 * Searches bundled themes, then downloaded ones only when none matched. There is no break, so
	 * the last match in a list wins; downloadedEffects must be non-null when the first search
	 * misses.
	 */
	public VideoEffectModel findEffectById(int effectId) {
		VideoEffectModel result = null;
		for (VideoEffectModel model : (List<VideoEffectModel>) themeGroup.effects) {
			if (model.effectId == effectId) {
				result = model;
			}
		}
		if (result == null) {
			for (VideoEffectModel model : (List<VideoEffectModel>) themeGroup.downloadedEffects) {
				if (model.effectId == effectId) {
					result = model;
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * A model without themeFolder is given MusicVideoDownloads/<themeName>, which is written back
	 * to the model before the folder is parsed.
	 */
	public VideoEffectModel loadEffectModel(VideoEffectModel model) {

		if (StringUtils.isEmpty(model.themeFolder)) {
			File dir = new File(themeCacheDir, "Downloads");
			dir = new File(dir, "MusicVideoDownloads");
			model.themeFolder = FileHelper.buildFilePath(dir.getPath(), model.themeName);
		}

		File destDir = new File(model.themeFolder);
		return ThemeHelper.parseEffect(themeCacheDir, destDir);
	}

	/**
	 * Order matters here: the groups must exist before loadThemeAssets fills them, and
	 * themeCacheDir must be set before the asset folder is prepared. Ends by registering the store
	 * listener and starting the cached-then-background store load.
	 */
	public VideoFunctions initEngine(Context context, DataLoadListener listener) {
		this.context = context;

		groups = new VideoFunctions();

		themeGroup = createThemeGroup();
		filterGroup = createFilterGroup();

		groups.groupList.add(themeGroup);
		groups.groupList.add(filterGroup);

		themeCacheDir = "mounted".equals(Environment.getExternalStorageState()) ? new File(
				context.getExternalCacheDir(), "Theme")
				: new File(context.getCacheDir(), "Theme");

		AppLogger.log("VideoProcessEngine","themeCacheDir" + themeCacheDir.getAbsolutePath());

		assetDir = ThemeHelper.prepareAssetDir(context, themeCacheDir);
		if (assetDir != null) {
			loadThemeAssets();
		}

		// addAll appends, so each call adds the cached theme music to musicList again.
		if (musicList == null)
			musicList = new ArrayList();

		musicList.addAll(loadCachedThemeMusic());
		storeListener = listener;
		AppLogger.log("VideoProcessEngine","getVideoFunctions loadStoreMvDataHasNoDownloaded");
		loadStoreMvDataHasNoDownloaded();

		return groups;
	}

	public String getAuthor() {
		return author;
	}
	
	/**
	 * Event 1 with value 2 reports a stop, event 2 reports completion once the value reaches 100,
	 * and event 3 passes its value to onInfo; all other events are ignored.
	 */
	@Override
	public void onFilterParserEvent(int what, int value) {
		switch (what) {
		case 1: {
			if (value == 2 && previewListener != null)
				previewListener.onStop();
			break;
		}

		case 2: {
			if (previewListener != null && value >= 100){
				previewListener.onComplete();
			}
			break;
		}
		case 3: {
			if (previewListener != null){
				previewListener.onInfo(value);
			}
			break;
		}
		}
	}

	/**
	 * Type 5 looks the id up among themes and 11 among filters; any other type keeps the previous
	 * effect. The current music is then rebuilt from the effect, with the hash of musicName as its
	 * id.
	 */
	public void applyEffectByType(int effectType, int effectId, PreviewListener listener) {
		previewListener = listener;

		if (currentMusic == null) {
			currentMusic = new VideoMusicModel();
		}

		if (effectType == 5) {
			this.effectType = 5;
			currentVideoEffect = findEffectById(effectId);
		} else if (effectType == 11) {
			this.effectType = 11;
			currentVideoEffect = findFilterById(effectId);
		}

		if (currentVideoEffect != null) {
			musicPath = currentVideoEffect.musicPath;

			if(StringUtils.isNotEmpty(currentVideoEffect.musicName)){
				currentMusic.effectId = currentVideoEffect.musicName.hashCode();
			} else {
				currentMusic.effectId = VideoMusicModel.NO_MUSIC_ID;
			}
			currentMusic.musicName = currentVideoEffect.musicName;
			currentMusic.musicPath = currentVideoEffect.musicPath;
			currentMusic.musicTitle = currentVideoEffect.musicTitle;
		}

		// Without a surface the start is deferred to surfaceCreated through pendingStart.
		if (surfaceReady) {
			reinitFilter();
		} else {
			pendingStart = true;
		}
	}

	/**
	 * Only types 5 and 99 are served; an id missing from storeEffects yields null, and
	 * downloadEffect then returns without a callback.
	 */
	public void downloadEffectByType(int effectType, int effectId,
			AssetDownloadListener callback) {
		if (effectType == 5 || effectType == 99) {
			VideoEffectModel effectModel = findStoreEffect(effectId);
			downloadEffect(effectModel, callback);
		}
	}

	/**
	 * currentMusic is replaced even on a miss, but the parser is rebuilt only on a hit; this does
	 * not check surfaceReady.
	 */
	public void applyMusicById(int musicId, PreviewListener listener) {
		currentMusic = findMusicById(musicId);
		if (currentMusic == null || currentMusic.effectId != musicId) {
			return;
		}
		musicPath = currentMusic.musicPath;
		previewListener = listener;
		reinitFilter();
	}

	public void downloadMusicForId(int musicId, AssetDownloadListener callback) {
		ensureMusicDownloaded(musicId, callback);
	}

	/**
	 * Level 10000 is refused; only type 5 starts a load, after the listener is stored.
	 */
	public void loadEffectStore(int effectType, DataLoadListener listener) {

		if (userLevel == 10000) {
			AppLogger.log("VideoProcessEngine","permission denied current userlevel is thirdplatformauthority");
			return;
		}
		storeListener = listener;

		if (effectType == 5) {
			AppLogger.log("VideoProcessEngine","loadEffectStore loadStoreMvData");
			loadStoreMvData();
		}
	}

	/**
	 * Setting the listener also starts the online music load, so the listener must be ready before
	 * this call.
	 */
	public void setOnlineListener(DataLoadListener listener) {
		this.onlineListener = listener;

		initOnlineMusic();
	}

	public void setMediaObject(MediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * A type 5 theme replaces the effect, listener and music path; a type 11 filter only swaps the
	 * effect, keeping the current music and listener.
	 */
	public void applyEffect(VideoEffectModel videoEffectModel,
			PreviewListener listener) {
		if (videoEffectModel.type == 5) {
			currentVideoEffect = videoEffectModel;
			previewListener = listener;
			musicPath = currentVideoEffect.musicPath;
		} else if (videoEffectModel.type == 11) {
			currentVideoEffect = videoEffectModel;
		}

		if (surfaceReady) {
			reinitFilter();
		} else {
			pendingStart = true;
		}
	}

	/**
	 * Unpacks a finished download and registers the resulting music or effect.
	 */
	public void onEffectDownloaded(VideoEffectModel videoEffectModel, DownloadInfoListener downloadListener) {
		AssetDownloadListener callback = null;
		if (videoEffectModel != null)
			callback = (AssetDownloadListener) videoEffectModel.getDownloadListener();
		AppLogger.log("VideoProcessEngine","checkFile path: " + videoEffectModel.downloadPath);
		// Locks on the String held in downloadPath at entry, so concurrent completions of the same
		// model are serialised while the field is reassigned inside.
		synchronized (videoEffectModel.downloadPath) {
			if (!FileHelper.exists(videoEffectModel.downloadPath)) {
				AppLogger.log("VideoProcessEngine","file " + videoEffectModel.downloadPath + " is disable");
				AppLogger.log("VideoProcessEngine",videoEffectModel.type == 3 ? ("OnInfoListener music url: " + videoEffectModel.downloadUrl + " failed")
						: ("OnInfoListener effect url: " + videoEffectModel.downloadUrl + " failed"));
				// A missing archive is reported to the download listener as -202; the asset
				// callback is not called on this path.
				if (downloadListener != null)
					downloadListener.onInfo(-202, 0);
			} else {
				AppLogger.log("VideoProcessEngine","file " + videoEffectModel.downloadPath + " is enable");
				String downloadDir = new File(videoEffectModel.downloadPath).getParent();
				if (FileHelper.exists(downloadDir))
					try {
						// Any older extraction of the same theme is removed before unzipping into
						// the archive's folder, and the archive is deleted afterwards.
						File deleteFile = new File(downloadDir, videoEffectModel.themeName);
						FileHelper.deleteDirectory(deleteFile);
						ZipHelper.unzip(videoEffectModel.downloadPath, downloadDir);
						FileHelper.deleteFile(videoEffectModel.downloadPath);

						// downloadPath now names the extracted result: the mp3 for music (type 3),
						// the theme folder for everything else.
						if (videoEffectModel.type == 3)
							videoEffectModel.downloadPath = FileHelper.buildFilePath(downloadDir,
									videoEffectModel.themeName, videoEffectModel.themeName
											+ ".mp3");
						else {
							videoEffectModel.downloadPath = FileHelper.buildFilePath(downloadDir,
									videoEffectModel.themeName);
						}
						// If the expected result is missing after unzipping, the method returns
						// without notifying either callback.
						if (!FileHelper.exists(videoEffectModel.downloadPath)) {
							return;
						}
						if (videoEffectModel.type == 3) {
							File destDir = new File(videoEffectModel.themeFolder);
							ThemeHelper.parseMusic(themeCacheDir, destDir, videoEffectModel);
							if (callback != null) {
								AppLogger.log("VideoProcessEngine","onAssetDownloadListener music: " + videoEffectModel.themeName + " success");
								callback.onSuccess();
								callback.onDownloaded(videoEffectModel);
							}
						} else {
							File destDir = new File(videoEffectModel.themeFolder);
							VideoEffectModel model = ThemeHelper.parseEffect(themeCacheDir, destDir);
							if (model == null)
								throw new IOException("no effect in " + destDir);
							// From here on the parsed effect stands for the download
							videoEffectModel = model;
							if (themeGroup != null) {
								if (themeGroup.downloadedEffects == null) {
									themeGroup.downloadedEffects = new ArrayList();
								}
								themeGroup.downloadedEffects.add(themeGroup.downloadedEffects.size(), model);
							}
							if (callback != null) {
								AppLogger.log("VideoProcessEngine","onAssetDownloadListener effect: " + model.themeName + " success");
								callback.onSuccess();
								callback.onDownloaded(model);
							}
						}

						// Both branches also register the effect's music in musicList, using the
						// hash of musicName as the id.
						VideoMusicModel videoMusicModel = new VideoMusicModel();
						if (StringUtils.isNotEmpty(videoEffectModel.musicName)) {
							videoMusicModel.effectId = videoEffectModel.musicName.hashCode();
						}
						videoMusicModel.musicName = videoEffectModel.musicName;
						videoMusicModel.musicTitle = videoEffectModel.musicTitle;
						videoMusicModel.musicPath = videoEffectModel.musicPath;
						if(musicList == null)
							musicList = new ArrayList();
						musicList.add(videoMusicModel);
						return;
					} catch (Exception e) {
						AppLogger.logException(e);
					}

				// Reached only after an exception, also when the folder holds no effect. The
				// half-extracted folder and the archive are removed and downloadPath is cleared, so
				// the item is not taken as downloaded, and the callback hears of it as -202.
				if (StringUtils.isNotEmpty(videoEffectModel.themeName)) {
					File deleteFile = new File(downloadDir, videoEffectModel.themeName);
					FileHelper.deleteDirectory(deleteFile);
				}
				FileHelper.deleteFile(videoEffectModel.downloadPath);

				videoEffectModel.downloadPath = "";
				AppLogger.trace("[ThemeDownloadHelper]unzip faild!!!");
				if (callback != null)
					callback.onFailed(-202);
			}
		}
	}

	public void setCurrentMusic(VideoMusicModel videoMusicModel) {
		this.currentMusic = videoMusicModel;
	}

	/**
	 * Applies at once without checking surfaceReady, so surfaceHolder must be set.
	 */
	public void applyMusic(VideoMusicModel videoMusicModel,
			PreviewListener listener) {
		currentMusic = videoMusicModel;
		musicPath = currentMusic.musicPath;
		previewListener = listener;

		reinitFilter();
	}

	/**
	 * A downloaded entry is re-read from its folder and applied by the parsed id; a local entry is
	 * applied directly; an online entry that is not yet downloaded is applied through a
	 * MusicApplyListener that holds the callback, which is not called here.
	 */
	public void applyMusicWithCallback(VideoMusicModel videoMusicModel,
			PreviewListener listener,
			MusicAppliedCallback callback) {

		if (isEffectDownloaded(videoMusicModel)) {
			VideoMusicModel model = loadMusicModel(videoMusicModel);
			applyMusicById(model.effectId, listener);
			callback.onMusicApplied(model.musicTitle);
			AppLogger.trace("videoProcessEngine.getCurrentVideoMusicEffectId() " + getCurrentMusicId());
			AppLogger.trace("videoProcessEngine.getCurrentVideoMusicEffectId() "+ findMusicById(getCurrentMusicId()).musicName);
		} else {
			if (!videoMusicModel.isOnline()) {
				applyMusicById(videoMusicModel.effectId, listener);
				callback.onMusicApplied(videoMusicModel.musicTitle);
				AppLogger.trace("videoProcessEngine.getCurrentVideoMusicEffectId() "+ getCurrentMusicId());
				AppLogger.trace("videoProcessEngine.getCurrentVideoMusicEffectId() "+ findMusicById(getCurrentMusicId()).musicName);
			} else {
				applyMusicById(videoMusicModel.effectId, new MusicApplyListener(this, callback, videoMusicModel));
			}
		}
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * The path argument becomes commonPath, written as commonpath; the output file itself comes
	 * from prepareFilter. duration is in milliseconds.
	 */
	public void setOutputParams(String outputPath, int bitrate, int duration) {
		this.commonPath = outputPath;
		this.bitrate = bitrate;
		this.durationMs = duration;
	}

	/**
	 * When canApplyEffect refuses, a toast is shown and only MSG_PROGRESS is posted. Otherwise the
	 * parser is rebuilt with the output file and no surface, and MSG_DOWNLOAD_DONE is posted after
	 * older messages are cleared.
	 */
	public void prepareFilter(String outputPath,
			EncodeListener callback) {

		prepareCallback = callback;

		if (!canApplyEffect(currentVideoEffect, this.effectType)) {
			Toast.makeText(appContext, "\u5f53\u524d\u4e3b\u9898\u4e0d\u53ef\u4ee5\u76f4\u63a5\u4f7f\u7528",Toast.LENGTH_SHORT).show();
			handler.removeMessages(MSG_DOWNLOAD_DONE);
			handler.removeMessages(MSG_DOWNLOAD_FAILED);
			handler.removeMessages(MSG_PREPARE_DONE);
			handler.removeMessages(MSG_PROGRESS);
			handler.sendEmptyMessage(MSG_PROGRESS);
			return;
		}

		this.outputPath = outputPath;

		UtilityAdapter.FilterParserFree();
		String settings = buildFilterSettings(true);
		UtilityAdapter.FilterParserInit(settings, null);

		handler.removeMessages(MSG_DOWNLOAD_DONE);
		handler.removeMessages(MSG_DOWNLOAD_FAILED);
		handler.removeMessages(MSG_PREPARE_DONE);
		handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
	}

	public void downloadTheme(String url, ThemeDownloadListener downloadListener) {
		this.downloadListener = downloadListener;
		downloadThemeArchive(url);
	}

	public void setUseMediaObject(boolean useMediaObject) {
		this.useMediaObject = useMediaObject;
	}

	/**
	 * The parser is rebuilt at once so the new mute code takes effect.
	 */
	public void setMute(boolean muteSource, boolean muteMusic) {
		this.muteSource = muteSource;
		this.muteMusic = muteMusic;

		reinitFilter();
	}

	/**
	 * Returns the first filter with the id, or null; filterGroup.effects must be loaded.
	 */
	public VideoEffectModel findFilterById(int filterId) {
		for (VideoEffectModel model : (List<VideoEffectModel>) filterGroup.effects) {
			if (model.effectId == filterId) {
				return model;
			}
		}
		return null;
	}

	/**
	 * Same setup as initEngine without registering a store listener or starting a store load.
	 */
	public VideoFunctions prepareEngine(Context context) {
		this.context = context;

		groups = new VideoFunctions();

		themeGroup = createThemeGroup();
		filterGroup = createFilterGroup();

		groups.groupList.add(themeGroup);
		groups.groupList.add(filterGroup);

		themeCacheDir = "mounted".equals(Environment.getExternalStorageState()) ? new File(
				context.getExternalCacheDir(), "Theme")
				: new File(context.getCacheDir(), "Theme");

		assetDir = ThemeHelper.prepareAssetDir(context, themeCacheDir);
		if (assetDir != null) {
			loadThemeAssets();
		}
		
		if(musicList == null)
			musicList = new ArrayList();
		
		musicList.addAll(loadCachedThemeMusic());

		return groups;
	}

	public File getThemeDir() {
		return themeCacheDir;
	}

	/**
	 * Same level gate as loadEffectStore; type 5 starts the load that uses
	 * StoreMvUndownloadedLoadTask.
	 */
	public void loadEffectWithoutDownload(int effectType, DataLoadListener listener) {

		if (userLevel == 10000) {
			AppLogger.log("VideoProcessEngine","permission denied current userlevel is thirdplatformauthority");
			return;
		}
		storeListener = listener;

		if (effectType == 5) {
			AppLogger.log("VideoProcessEngine","loadEffectHasNoDownload loadStoreMvDataHasNoDownloaded");
			loadStoreMvDataHasNoDownloaded();
		}
	}

	public void setMusicPath(VideoMusicModel musicModel) {
		musicPath = musicModel.musicPath;
	}

	/**
	 * Returns the first entry with the id; an empty or missing list, or a miss, returns a new
	 * empty model instead of null.
	 */
	public VideoMusicModel findMusicById(int id) {
		if(musicList != null && musicList.size() > 0){
			Iterator iterator = musicList.iterator();
			while (iterator.hasNext()) {
				VideoMusicModel videoMusicModel = (VideoMusicModel) iterator.next();
				if (videoMusicModel.effectId != id) {
					continue;
				}
				return videoMusicModel;
			}
		}
		return new VideoMusicModel();
	}

	public File getAssetDir() {
		return assetDir;
	}

	public List loadLocalMusic() {
		ArrayList<POThemeSingle> pos = ThemeHelper.loadLocalMusic(context, themeCacheDir);
		List<VideoMusicModel> result = new ArrayList<VideoMusicModel>();

		for (POThemeSingle po : pos) {
			VideoMusicModel model = new VideoMusicModel(po, true);
			AppLogger.trace("videoMusicModel.effectID " + model.effectId);
			result.add(model);
		}
		return result;
	}

	public List loadThemeMusicList() {
		ArrayList<POThemeSingle> pos = ThemeHelper.loadThemeMusic(context, themeCacheDir);
		List<VideoMusicModel> result = new ArrayList<VideoMusicModel>();

		for (POThemeSingle po : pos) {
			VideoMusicModel model = new VideoMusicModel(po, true);
			result.add(model);
		}
		return result;
	}

	/**
	 * Online, the server list is marked with local mp3 paths for entries already extracted, then
	 * cached; an empty server answer returns an empty list and the cache is neither used nor
	 * overwritten. Offline, the cached list is returned.
	 */
	public List getMusicList() {
		List<VideoMusicModel> list = new ArrayList<VideoMusicModel>();
		if (ApplicationUtil.isNetworkAvailable(appContext)) {
			ArrayList onlineMusic = ThemeApi.getMusicList();
			if (onlineMusic == null || onlineMusic.size() <= 0)
				return list;
			for (int index = 0; index < onlineMusic.size(); index++) {
				POThemeSingle single = (POThemeSingle) onlineMusic.get(index);
				VideoMusicModel musicModel = new VideoMusicModel(single);
				boolean exist = isEffectDownloaded(musicModel);
				if (exist) {
					musicModel.musicPath = getMusicPath(musicModel);
					musicModel.setDownloaded(true);
				}
				list.add(musicModel);
			}
			DataCache.saveOnlineMusic(appContext, list);
		} else {
			list = loadOnlineMusicFromCache();
		}
		return list;
	}

	public void resume() {
		paused = false;
		UtilityAdapter.setFilterParserActive(true);
	}

	public void pause() {
		paused = true;
		UtilityAdapter.setFilterParserActive(false);
	}

	/**
	 * Frees the native parser and clears the paused flag; the parser stays down until reinitFilter
	 * or prepareFilter builds it again.
	 */
	public void release() {
		paused = false;
		UtilityAdapter.FilterParserFree();
	}

	/**
	 * Always frees before initialising, so each settings change rebuilds the preview from scratch
	 * on the current surface.
	 */
	public void reinitFilter() {
		release();

		String settings = buildFilterSettings(false);
		UtilityAdapter.FilterParserInit(settings, surfaceHolder.getSurface());
	}

	/**
	 * Returns 0 when no music has been chosen.
	 */
	public int getCurrentMusicId() {
		if (currentMusic != null) {
			return currentMusic.effectId;
		}
		return 0;
	}

	public String getCurrentMusicName() {
		if (currentMusic != null) {
			return currentMusic.musicName;
		}
		return "";
	}

	/**
	 * The group type 5 matches the theme type used by applyEffectByType and applyEffect.
	 */
	public EffectGroup createThemeGroup() {
		EffectGroup group = new EffectGroup();
		group.name = "\u4e3b\u9898";
		group.type = 5;
		return group;
	}

	/**
	 * The group type 11 matches the filter type used by applyEffectByType and applyEffect.
	 */
	public EffectGroup createFilterGroup() {
		EffectGroup group = new EffectGroup();
		group.name = "\u6ee4\u955c";
		group.type = 11;
		return group;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Busy only while a queue exists and reports work in progress.
	 */
	public boolean isDownloading() {
		synchronized (this) {
			if (this.downloader != null && this.downloader.isBusy())
				return true;
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * The engine registers itself as the parser's event listener before a deferred start is
	 * replayed, so events from that start reach onFilterParserEvent.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;

		UtilityAdapter.setFilterParserListener(this);

		if (pendingStart) {
			pendingStart = false;
			reinitFilter();
		}
	}

	/**
	 * Frees the parser before removing the listener, and later applies are deferred again until a
	 * new surface arrives.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;

		UtilityAdapter.FilterParserFree();

		UtilityAdapter.setFilterParserListener(null);
	}

}
