// Stand-in for the yixia video SDK's theme store page (com.yixia.weibo.sdk.model.StoreMvData).
package com.yixia.weibo.sdk.model;

import java.util.List;

public class StoreMvData {
    private List effects;

    public void setEffects(List effects) {
        this.effects = effects;
    }

    public List getEffects() {
        return effects;
    }
}
