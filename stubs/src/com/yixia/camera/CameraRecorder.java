// Stand-in for the yixia video SDK's camera recorder (com.yixia.camera): there is no camera here; a part
// lasts from startRecord to stopRecord and its file holds a line naming it, and encoding joins the part
// files into the recording's mp4 file.
package com.yixia.camera;

import android.view.SurfaceHolder;

import com.yixia.weibo.sdk.model.MediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class CameraRecorder {

    protected MediaObject mediaObject;
    private SurfaceHolder surfaceHolder;
    private boolean previewing;

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    /** Opens the camera preview. */
    public void prepare() {
        previewing = surfaceHolder != null;
    }

    public void release() {
        stopRecord();
        previewing = false;
    }

    /** The new part, or null when there is no preview or recording. */
    public MediaObject.MediaPart startRecord() {
        if (!previewing || mediaObject == null) {
            return null;
        }
        return mediaObject.buildMediaPart();
    }

    public void stopRecord() {
        MediaObject.MediaPart part = mediaObject == null ? null : mediaObject.m();
        if (part == null || !part.recording) {
            return;
        }
        part.stop();
        try {
            write(new File(part.mediaPath), ("part " + part.index + " " + part.getDuration() + "ms\n").getBytes("UTF-8"), false);
        } catch (IOException e) {
            part.mediaPath = "";
        }
    }

    public boolean isFrontCamera() {
        // This is always false here, while a real recorder reports which camera is open.
        return false;
    }

    /** There is no flash. */
    public void toggleFlashMode() {
    }

    /** Joins the parts into the output file; false when a part cannot be read. */
    public boolean encode() {
        File output = new File(mediaObject.getOutputPath());
        output.delete();
        try {
            for (MediaObject.MediaPart part : mediaObject.n) {
                write(output, Files.readAllBytes(new File(part.mediaPath).toPath()), true);
            }
            return output.isFile();
        } catch (IOException e) {
            return false;
        }
    }

    private static void write(File file, byte[] bytes, boolean append) throws IOException {
        OutputStream out = new FileOutputStream(file, append);
        out.write(bytes);
        out.close();
    }
}
