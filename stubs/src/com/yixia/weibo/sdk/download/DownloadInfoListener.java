// Stand-in for the yixia video SDK's download listener (com.yixia.weibo.sdk.download.DownloadInfoListener):
// download events (what, value); negative "what" values are failures.
package com.yixia.weibo.sdk.download;

public interface DownloadInfoListener {
    void onInfo(int what, int value);
}
