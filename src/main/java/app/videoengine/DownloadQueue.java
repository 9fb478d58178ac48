/*
 * Runs download tasks one at a time on a single background thread and tracks which urls are queued
 * or running, so isDownloading and isBusy answer true from enqueue until the task ends.
 */
package app.videoengine;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs downloads one after another, each url once at a time. */
class DownloadQueue {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Synchronized because the caller's thread adds urls while the executor thread removes them.
     */
    private final Set<String> urls = Collections.synchronizedSet(new HashSet<String>());

    boolean isDownloading(String url) {
        return urls.contains(url);
    }

    void enqueue(final DownloadTask task, final String url) {
        urls.add(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Removing in finally releases the url even when its task throws.
                    urls.remove(url);
                }
            }
        });
    }

    boolean isBusy() {
        return !urls.isEmpty();
    }
}
