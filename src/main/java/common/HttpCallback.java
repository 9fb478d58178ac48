/*
 * A single-method callback through which HttpTask returns the reply text together with the job tag
 * given to the task.
 */
package common;

/**
 * HttpTask 的结果回调；网络失败时 result 为 null。
 */
public interface HttpCallback {
    void onResult(String result, String jobTag);
}
