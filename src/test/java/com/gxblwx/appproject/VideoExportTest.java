/*
 * Plays the web page's side of exportVideo by hand. export sends the call and finds the WebView
 * the activity added to its window. The tests then fire onPageFinished, answer each evaluated
 * script through its callback and move the main-looper clock forward. The checks cover the
 * resulting MP4 in FakeMedia, the exportProgress messages captured in engine.sent, the
 * keep-screen-on flag and the removal of the views. They also cover the error codes for a
 * mismatched viewport, a cancel and a page that never answers.
 */
package com.gxblwx.appproject;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.media.MediaTools;
import app.testing.FakeMedia;
import io.flutter.embedding.engine.FlutterJNI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeMedia.ShadowMuxer.class, FakeMedia.ShadowCodec.class})
public class VideoExportTest {
    private MainActivity activity;
    private FlutterJNI engine;
    private WebView web;
    private ViewGroup container;
    private String url;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = ((a0.n) MediaTools.getInstance().owner).f;
        // Cleared so that only this test's progress messages are counted.
        engine.sent.clear();
        url = "file://" + new File(activity.getCacheDir(), "page.html");
    }

    /** Calls exportVideo for 320x180 at 10 fps as the Flutter side does; the page has not loaded yet. */
    private Answer export() {
        Map<String, Object> args = new HashMap<>();
        args.put("url", url);
        args.put("width", 320);
        args.put("height", 180);
        args.put("fps", 10);
        // 0 leaves the duration to the page, which startFrames answers with 2 seconds.
        args.put("durationSeconds", 0);
        args.put("exportId", "e1");
        args.put("phase", "final");
        Answer answer = new Answer();
        engine.invokeFromFlutter(MainActivity.VIDEO_EXPORT_CHANNEL, "exportVideo", args, answer);
        // The export attaches a container as the decor view's first child, holding the WebView;
        // both are kept so the tests can check they are detached at the end.
        container = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        web = (WebView) container.getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return answer;
    }

    private void pageFinished() {
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /** The page answers the last script it was given. */
    private void page(String value) {
        // Each answer goes through the callback of the most recent evaluateJavascript, so answers
        // must follow the order in which scripts were asked.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void cancel() {
        Answer answer = new Answer();
        engine.invokeFromFlutter(MainActivity.VIDEO_EXPORT_CHANNEL, "cancelExport", null, answer);
        assertEquals(1, answer.count);
    }

    private boolean screenKeptOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Page loaded, 2 s of animation, the viewport fits: the encoder starts and the first seek is asked. */
    private Answer startFrames() {
        Answer answer = export();
        pageFinished();
        page("2");
        // After 80 ms the viewport check script has been asked; answering true starts the encoder
        // and the first seek.
        idle(80);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("visualViewport"));
        page("true");
        return answer;
    }

    @Test
    public void exportVideoRecordsThePageFrameByFrameIntoAnMp4() {
        Answer answer = startFrames();
        assertTrue(screenKeptOn());
        // Each round answers one seek and advances 40 ms; 2 s at 10 fps is 20 frames, so 40 rounds
        // leave room to finish.
        for (int i = 0; i < 40 && answer.count == 0; i++) {
            page("true");
            idle(40);
        }
        shadowOf(Looper.getMainLooper()).idle();

        Map result = (Map) answer.value;
        File file = new File((String) result.get("path"));
        assertEquals(new File(activity.getCacheDir(), "wuxiang_exports"), file.getParentFile());
        assertTrue(file.getName().startsWith("final_") && file.getName().endsWith(".mp4"));
        assertTrue(file.length() > 0);
        assertEquals((int) file.length(), result.get("byteCount"));
        List<FakeMedia.Track> tracks = FakeMedia.tracks(file.getPath());
        assertEquals(1, tracks.size());
        assertEquals(20, tracks.get(0).times.size());
        // The last of 20 frames sits at 19 × 100000 µs.
        assertEquals(1900000L, (long) tracks.get(0).times.get(19));
        List<Long> progress = new ArrayList<>();
        for (Object[] sent : engine.sent) {
            assertEquals(MainActivity.VIDEO_EXPORT_CHANNEL, sent[0]);
            assertEquals("exportProgress", sent[1]);
            assertEquals("e1", ((Map) sent[2]).get("exportId"));
            // Progress fractions are rounded to whole percent so that the list 8, 10, 51, 92, 95,
            // 100 can be compared exactly.
            progress.add(Math.round((Double) ((Map) sent[2]).get("progress") * 100));
        }
        assertEquals(Arrays.asList(8L, 10L, 51L, 92L, 95L, 100L), progress);
        // On success the screen-on flag is cleared and both views are removed from the window.
        assertFalse(screenKeptOn());
        assertNull(web.getParent());
        assertNull(container.getParent());
    }

    @Test
    public void preparationFailsOnMismatchOnCancelAndOnTimeout() {
        // -3: the page is not ready; 100 ms later the script runs again, then a false viewport check.
        Answer answer = export();
        pageFinished();
        ValueCallback first = shadowOf(web).getLastEvaluatedJavascriptCallback();
        page("-3");
        idle(100);
        assertNotSame(first, shadowOf(web).getLastEvaluatedJavascriptCallback());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("__WUXIANG_EXPORTING__"));
        page("2");
        idle(80);
        page("false");
        // A false viewport answer fails at once with viewport_mismatch and undoes both the screen
        // flag and the WebView.
        assertEquals("viewport_mismatch", answer.code);
        assertFalse(screenKeptOn());
        assertNull(web.getParent());

        // -2: the page was authored for another aspect ratio.
        answer = export();
        pageFinished();
        page("-2");
        assertEquals("viewport_mismatch", answer.code);

        // Cancelled before the page loaded: its timeout no longer fires.
        answer = export();
        cancel();
        // 30 s of clock pass after the cancel and the count stays 1, so the pending timeout did
        // not answer again.
        idle(30000);
        assertEquals(1, answer.count);
        assertEquals("video_export_cancelled", answer.code);

        // The page never answers.
        answer = export();
        pageFinished();
        // With no script answer, 30 s of idle reach the preparation timeout.
        idle(30000);
        assertEquals("web_prepare_timeout", answer.code);
        assertFalse(screenKeptOn());
    }

    @Test
    public void cancelWhileFramesRunDeletesThePartialFile() {
        Answer answer = startFrames();
        for (int i = 0; i < 5; i++) {
            page("true");
            idle(40);
        }
        File exports = new File(activity.getCacheDir(), "wuxiang_exports");
        // Five frames in, one partial file exists in the exports folder; the cancel answers
        // video_export_cancelled and removes it.
        assertEquals(1, exports.list().length);
        cancel();
        assertEquals("video_export_cancelled", answer.code);
        assertEquals(0, exports.list().length);
        // A late seek answer draws nothing and answers nothing more.
        page("true");
        idle(40);
        assertEquals(1, answer.count);
        assertFalse(screenKeptOn());
    }
}
