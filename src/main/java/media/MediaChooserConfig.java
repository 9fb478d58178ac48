/*
 * Holds the media picker's options in static fields shared across the whole process. Callers reset
 * and adjust them before opening the picker, which reads them back. The static block runs reset
 * once, so the defaults hold even if no caller ever resets.
 */
package media;

/**
 * 媒体选择器的设置，打开 HomeFragmentActivity 之前设好。
 */
public class MediaChooserConfig {

    /** 选择结果广播的接收权限（签名级），只有本应用发出的选择结果才会被收到。 */
    public static final String SELECTION_PERMISSION = "com.caldetec.android.sportshappy.permission.MEDIA_SELECTED";

    private static boolean imagesOnly;
    private static int selectionLimit;
    private static int selectedCount;
    private static int videoLimit;

    static {
        reset();
    }

    /** 恢复默认：图片和视频都显示，可选 9 个，已选 0 个，视频不超过 100 MB。 */
    public static void reset() {
        // Every option goes back to its default, including the selected count, so values from an
        // earlier picker session do not carry over.
        imagesOnly = false;
        selectionLimit = 9;
        selectedCount = 0;
        videoLimit = 100;
    }

    /** 最多可选的个数（含已选的）。 */
    public static void setSelectionLimit(int limit) {
        selectionLimit = limit;
    }

    /** 调用方已经选好的个数。 */
    public static void setSelectedCount(int count) {
        selectedCount = count;
    }

    public static void showImagesOnly() {
        imagesOnly = true;
    }

    /** 重新显示图片和视频，个数设置不变。 */
    public static void prepare() {
        imagesOnly = false;
    }

    /** 可选视频的最大大小（MB）。 */
    public static void setVideoLimit(int megabytes) {
        videoLimit = megabytes;
    }

    public static boolean isImagesOnly() {
        return imagesOnly;
    }

    /** 这次还能选的个数。 */
    public static int getRemainingCount() {
        // The result is never negative: a limit of 9 with 4 selected leaves 5, and 12 selected
        // gives 0 instead of -3.
        return Math.max(0, selectionLimit - selectedCount);
    }

    public static int getVideoLimit() {
        return videoLimit;
    }
}
