// Stand-in for the yixia video SDK's effect model (com.yixia.weibo.sdk.model.VideoEffectModel): a theme
// (type 5), filter (11) or music (3), where it is stored and where it is downloaded from.
package com.yixia.weibo.sdk.model;

public class VideoEffectModel {
    public static int NO_MUSIC_ID = 0;

    public String themeName;
    public String musicName;
    public String musicTitle;
    public String musicPath;
    public int effectId;
    public int type;
    public String themeFolder;
    public String downloadPath;
    public String downloadUrl;
    private transient Object downloadListener;

    public VideoEffectModel() {
    }

    public VideoEffectModel(POThemeSingle po) {
        effectId = po.themeId;
        themeName = po.themeName;
        type = po.type;
        downloadUrl = po.downloadUrl;
        musicName = po.musicName;
        musicTitle = po.musicTitle;
        musicPath = po.musicPath;
    }

    public void setDownloadListener(Object listener) {
        downloadListener = listener;
    }

    public Object getDownloadListener() {
        return downloadListener;
    }
}
