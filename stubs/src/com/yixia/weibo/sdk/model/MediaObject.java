// Stand-in for the yixia video SDK's recording (com.yixia.weibo.sdk.model.MediaObject): the parts recorded
// so far, their durations and files, and the output folder; the obfuscated member names are the ones
// the SDK's callers use (j: output folder, i(): total duration, m()/m: current part, n: parts,
// a(part, delete): remove a part, o(): delete the recording, MediaPart.r: part marked for deletion).
package com.yixia.weibo.sdk.model;

import android.os.SystemClock;

import java.io.File;
import java.util.LinkedList;

public class MediaObject {

    public int videoWidth = 480;
    public int videoHeight = 480;
    public int cropOffset;
    public int cropWidth;
    public int cropHeight;
    public boolean fitScale;
    public boolean whiteBackground;

    public String j;
    public MediaPart m;
    public LinkedList<MediaPart> n = new LinkedList<MediaPart>();
    private final String key;

    public MediaObject(String key, String outputDirectory) {
        this.key = key;
        this.j = outputDirectory;
        new File(outputDirectory).mkdirs();
    }

    /** Starts a new part and makes it the current one. */
    public MediaPart buildMediaPart() {
        m = new MediaPart();
        m.index = n.size();
        m.mediaPath = new File(j, key + "_" + m.index + ".part").getPath();
        m.startTime = SystemClock.uptimeMillis();
        m.recording = true;
        n.add(m);
        return m;
    }

    public String getOutputPath() {
        return j + "/" + key + ".mp4";
    }

    /** Total duration in ms, the part being recorded included. */
    public int i() {
        int duration = 0;
        for (MediaPart part : n) {
            duration += part.getDuration();
        }
        return duration;
    }

    public MediaPart m() {
        return m;
    }

    public void a(MediaPart part, boolean deleteFile) {
        n.remove(part);
        if (deleteFile) {
            new File(part.mediaPath).delete();
        }
    }

    /** Deletes the recording: its parts and its folder. */
    public void o() {
        while (!n.isEmpty()) {
            a(n.getLast(), true);
        }
        m = null;
        new File(getOutputPath()).delete();
        new File(j).delete();
    }

    public static class MediaPart {
        public boolean r;
        public int index;
        public String mediaPath;
        public long startTime;
        public long endTime;
        public boolean recording;

        public int getDuration() {
            return (int) ((recording ? SystemClock.uptimeMillis() : endTime) - startTime);
        }

        public void stop() {
            endTime = SystemClock.uptimeMillis();
            recording = false;
        }
    }
}
