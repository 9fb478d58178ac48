// Stand-in for the yixia video SDK's effect group list (com.yixia.weibo.sdk.model.VideoFunctions).
package com.yixia.weibo.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class VideoFunctions {
    public List<EffectGroup> groupList = new ArrayList<EffectGroup>();
}
