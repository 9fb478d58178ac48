// Stand-in for the yixia video SDK's theme record (com.yixia.weibo.sdk.model.POThemeSingle): one theme,
// filter or music as the theme API and the theme folders describe it.
package com.yixia.weibo.sdk.model;

public class POThemeSingle {
    public int themeId;
    public String themeName;
    public int type;
    public String downloadUrl;
    public String musicName;
    public String musicTitle;
    public String musicPath;
}
