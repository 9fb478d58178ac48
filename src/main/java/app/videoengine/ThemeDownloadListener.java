package app.videoengine;

/** The outcome of downloadTheme: the theme is reported like any downloaded asset. */
public interface ThemeDownloadListener extends AssetDownloadListener {
}
