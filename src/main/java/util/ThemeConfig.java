/*
 * Two static arrays of asset folder names; they are public and not final, so every reader shares
 * one changeable copy.
 */
package util;

/**
 * The themes and filters bundled in the assets (folders under assets/MusicVideoAssets and
 * assets/FilterAssets).
 */
public class ThemeConfig {

    public static String[] musicVideoAssets = { "Empty", "Sport" };

    public static String[] filterAssets = { "Original", "Warm", "Mono" };
}
