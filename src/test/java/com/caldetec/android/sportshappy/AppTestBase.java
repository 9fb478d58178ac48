/*
 * Base class for Robolectric app tests. Before each test it starts an AppServer, publishes its
 * base URL in the app.server system property and sets the user id to "1"; after the test it clears
 * the property and stops the server. Subclasses drive screens with the shared helpers, which pump
 * the main looper until a condition holds, pop started intents, pick pictures in the media
 * chooser, perform pull gestures and check thumbnail sizes.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.utils.UserUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.learnncode.mediachooser.activity.HomeFragmentActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import server.AppServer;

/**
 * Starts the app server's stand-in for each test, points the app at it and logs in student "1".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.FileImageDecoder.class)
public abstract class AppTestBase {

    /**
     * Robolectric's own image decoder (no native runtime, so the same on x86 and Arm) also for API 35's
     * way of decoding a file, which ImageView.setImageURI takes.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Routes the file-descriptor decode into the stream one: the descriptor is wrapped in a
         * FileInputStream and passed with a 4096-byte buffer to the inherited stream-based
         * nCreate.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
                throws IOException {
            return nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, src);
        }
    }

    /**
     * Created fresh for every test; subclasses use it to replace handlers and to read stored
     * records.
     */
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0);
        // The URL is only known once the server has started, so the property is set after it;
        // subclasses may change the uid later.
        System.setProperty("app.server", server.baseUrl());
        UserUtils.setUid(RuntimeEnvironment.getApplication(), "1");
    }

    @After
    public void stopServer() {
        System.clearProperty("app.server");
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, while each round only moves the looper clock by 50 ms.
        // The 10 ms sleep gives background threads real time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs whatever became due when the condition turned true; for waitFor(() ->
        // true) this idle is all that happens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStartedActivity() {
        // Each call removes the intent it returns from the queue, so each started activity is seen
        // only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Asserts that the next activity the app started is cls; its intent. */
    protected static Intent started(Class<?> cls) {
        Intent intent = nextStartedActivity();
        assertNotNull("nothing started", intent);
        // The match is by class name against the intent's component.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text of the TextView id under view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Puts a picture under each name in the pictures folder, ticks them all in the media chooser the app
     * has started, and presses "完成".
     */
    protected static void pickInChooser(String... names) throws IOException {
        // Every name gets a copy of the same stub picture, read from the working directory;
        // REPLACE_EXISTING lets a name be reused.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (String name : names) {
            Files.copy(new File("stubs/server/files/album1.png").toPath(), new File(pictures, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The chooser's intent must be the next one queued, because started consumes it.
        Activity chooser = Robolectric.buildActivity(HomeFragmentActivity.class, started(HomeFragmentActivity.class)).setup().get();
        // The layout is found by position: child 1 of the content root is the list and child 2 is
        // the button pressed at the end.
        ViewGroup root = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks rows 0 to names.length - 1, so the new pictures must be the first rows.
        for (int i = 0; i < names.length; i++) {
            ((ListView) root.getChildAt(1)).performItemClick(null, i, 0);
        }
        root.getChildAt(2).performClick();
        waitFor(() -> true);
    }

    /** A finger drag over the refresh view: down at the top of its list, or up at the end. */
    protected static void pull(PullToRefreshBase<?> ptr, boolean up) {
        // Only a list is scrolled first; each waitFor round scrolls by a large amount until
        // canScrollVertically says no more (-1 means the top, 1 the end).
        if (ptr.getRefreshableView() instanceof AbsListView) {
            AbsListView list = (AbsListView) ptr.getRefreshableView();
            waitFor(() -> {
                list.scrollListBy(up ? 100000 : -100000);
                return !list.canScrollVertically(up ? 1 : -1);
            });
            // once more: rows laid out anew while idling may have moved the list off its end
            list.scrollListBy(up ? 100000 : -100000);
        }
        // The drag covers 400 px from the middle: for an 800 px tall view, down goes 400 to 800
        // through 600, and up goes 400 to 0 through 200.
        float x = ptr.getWidth() / 2f;
        float from = ptr.getHeight() / 2f;
        float to = from + (up ? -400 : 400);
        // All four events share one down time and are 10 ms apart, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Asserts that the first count cells of row show their picture 60dp square, and that add ends on the screen. */
    protected static void assertThumbnails(ViewGroup row, int count, View add) {
        // Gives layout and image loading 100 ms of looper time before the sizes are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 60dp in pixels, rounded: 120 at density 2 and 90 at density 1.5.
        int size = Math.round(60 * row.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View thumbnail = row.getChildAt(i).findViewById(R.id.item_media_select_thumbnailView);
            assertEquals(size, thumbnail.getWidth());
            assertEquals(size, thumbnail.getHeight());
            assertEquals(size, row.getChildAt(i).getWidth());
        }
        int[] at = new int[2];
        add.getLocationOnScreen(at);
        // The add view must be shown, with its right edge inside the root view's width.
        assertTrue(add.isShown() && at[0] + add.getWidth() <= add.getRootView().getWidth());
    }
}
