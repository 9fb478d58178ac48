// Stand-in for the yixia video SDK's music model (com.yixia.weibo.sdk.model.VideoMusicModel): a music,
// local (in a theme or a downloaded folder) or online (to be downloaded).
package com.yixia.weibo.sdk.model;

public class VideoMusicModel extends VideoEffectModel {
    public String displayName;
    private boolean localFileExists;
    private boolean online;

    public VideoMusicModel() {
    }

    /** A music from the theme API: online until it is downloaded. */
    public VideoMusicModel(POThemeSingle po) {
        this(po, false);
    }

    public VideoMusicModel(POThemeSingle po, boolean local) {
        super(po);
        displayName = po.musicTitle;
        localFileExists = local;
        online = !local;
    }

    public void setLocalFileExists(boolean exists) {
        localFileExists = exists;
    }

    public boolean isOnline() {
        return online && !localFileExists;
    }

    public void setDownloaded(boolean downloaded) {
        localFileExists = downloaded;
    }
}
