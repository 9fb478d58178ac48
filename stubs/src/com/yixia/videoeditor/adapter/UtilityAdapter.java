// Stand-in for the yixia video SDK's native filter parser (com.yixia.videoeditor.adapter.UtilityAdapter):
// keeps the settings it is given. A preview (with a surface) reports "playing" (3, 0) and "played
// through" (2, 100) to the listener; an encode (no surface) copies the settings' inputva file to its
// outputv file, then reports (2, 100).
package com.yixia.videoeditor.adapter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilityAdapter {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static FilterParserListener listener;
    private static String settings;
    private static boolean active = true;

    public static void setFilterParserListener(FilterParserListener parserListener) {
        listener = parserListener;
    }

    public static void setFilterParserActive(boolean parserActive) {
        active = parserActive;
    }

    public static void FilterParserInit(String parserSettings, Surface surface) {
        settings = parserSettings;
        if (surface == null) {
            encode(value(parserSettings, "inputva=([^;]*)"), value(parserSettings, "outputv=\"([^\"]*)\""));
        } else {
            report(3, 0);
        }
        report(2, 100);
    }

    public static void FilterParserFree() {
        settings = null;
    }

    private static String value(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    private static void encode(String input, String output) {
        if (input == null || output == null) {
            return;
        }
        try {
            // This is a plain byte copy with no filter or transcoding, unlike the SDK's native
            // encoder. A failed copy is only logged, and the (2, 100) event is still reported
            // afterwards.
            Files.copy(new File(input).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.w("UtilityAdapter", "encode failed: " + e);
        }
    }

    private static void report(final int what, final int value) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && active && settings != null) {
                    listener.onFilterParserEvent(what, value);
                }
            }
        });
    }
}
