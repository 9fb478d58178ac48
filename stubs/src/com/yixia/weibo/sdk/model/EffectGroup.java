// Stand-in for the yixia video SDK's effect group (com.yixia.weibo.sdk.model.EffectGroup): a named list
// of effects of one type, plus the downloaded ones.
package com.yixia.weibo.sdk.model;

import java.util.List;

public class EffectGroup {
    public String name;
    public int type;
    public List effects;
    public List downloadedEffects;
}
