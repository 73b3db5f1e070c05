package com.gxblwx.appproject;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.media.MediaTools;
import io.flutter.embedding.engine.FlutterJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the cover channel's capture, with the test playing the page. */
@RunWith(RobolectricTestRunner.class)
public class CoverCaptureTest {
    private static final String URL = "https://example.com/cover";
    /**
     * The capture polls with this expression after its injected script runs. The page's answers
     * are JSON-quoted strings, such as "\"loading\"", the way evaluateJavascript hands them back.
     */
    private static final String STATE = "window.__WUXIANG_COVER_STATE__";

    /**
     * JUnit makes a new instance for each test, so every test gets its own created activity.
     * decorChildren is counted before any capture adds views.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
    private final int decorChildren = decor.getChildCount();
    private WebView webView;
    private ShadowWebView page;
    private WebViewClient client;

    private static Map<String, Object> args(String url, int width, int height, String script) {
        Map<String, Object> args = new HashMap<>();
        args.put("url", url);
        args.put("width", width);
        args.put("height", height);
        // A null script leaves the key out entirely, which the bad-arguments test expects the
        // capture to refuse.
        if (script != null) {
            args.put("script", script);
        }
        return args;
    }

    /**
     * The answer may be filled at once or only after the looper idles, so callers check count
     * rather than assume one.
     */
    private Answer call(String method, Map<String, Object> args) {
        FlutterJNI engine = ((a0.n) MediaTools.getInstance().owner).f;
        Answer answer = new Answer();
        engine.invokeFromFlutter(MainActivity.COVER_CHANNEL, method, args, answer);
        return answer;
    }

    /** Starts a 1280 x 720 capture and finishes the page load, as the page would. */
    private Answer startAndLoad() {
        Answer answer = call("capture", args(URL, 1280, 720, "draw();"));
        // Must run right after capture starts: it takes the WebView from the decor's first child,
        // where the capture has just put its container.
        webView = (WebView) ((ViewGroup) decor.getChildAt(0)).getChildAt(0);
        page = shadowOf(webView);
        client = page.getWebViewClient();
        // Finishing the load is what makes the capture inject its script.
        client.onPageFinished(webView, URL);
        return answer;
    }

    /** The page answers its last evaluateJavascript call. */
    private void pageAnswers(String value) {
        // Answers whichever callback was passed last, so order matters: the first answer (null)
        // goes to the injected script, and each later one goes to the latest state poll.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Checks all three parts of cleanup: the WebView is detached, the decor is back to its
     * starting count, and the WebView was destroyed.
     */
    private void assertViewsGone() {
        assertNull(webView.getParent());
        assertEquals(decorChildren, decor.getChildCount());
        assertTrue(page.wasDestroyCalled());
    }

    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                // Only the URL and isForMainFrame vary. A sub-resource request uses another host,
                // so it is never the page itself.
                return Uri.parse(mainFrame ? URL : "https://cdn.example.com/font.woff");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void captureAnswersJpegOfTheReadyPageAndRemovesTheWebView() {
        Answer answer = call("capture", args(URL, 1280, 720, "draw();"));
        webView = (WebView) ((ViewGroup) decor.getChildAt(0)).getChildAt(0);
        page = shadowOf(webView);
        assertEquals(URL, page.getLastLoadedUrl());
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(webView, request(true)));
        page.getWebViewClient().onPageFinished(webView, URL);
        String injected = page.getLastEvaluatedJavascript();
        // The injected viewport carries the requested 1280 x 720, and the caller's script comes
        // last.
        assertTrue(injected, injected.contains("m.content='width=1280, height=720, initial-scale=1.0,"));
        assertTrue(injected, injected.endsWith("draw();"));
        // Once injected, navigation is blocked.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, request(true)));

        // Answering the injection starts the polling. The next evaluateJavascript call is the
        // state expression.
        pageAnswers(null);
        assertEquals(STATE, page.getLastEvaluatedJavascript());
        ValueCallback<String> firstPoll = page.getLastEvaluatedJavascriptCallback();
        pageAnswers("\"loading\"");
        idle(100);
        // After 100 ms the capture polls again with a new callback object.
        assertTrue(firstPoll != page.getLastEvaluatedJavascriptCallback());
        assertEquals(STATE, page.getLastEvaluatedJavascript());
        pageAnswers("\"ready\"");
        // "ready" alone does not answer the call. The answer arrives only once the looper runs,
        // after the idle below.
        assertEquals(0, answer.count);
        idle(100);

        byte[] jpeg = (byte[]) answer.value;
        // The JPEG start-of-image marker FF D8, decoded at half the requested size: 1280 x 720
        // gives 640 x 360.
        assertEquals(0xff, jpeg[0] & 0xff);
        assertEquals(0xd8, jpeg[1] & 0xff);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(640, image.getWidth());
        assertEquals(360, image.getHeight());
        assertViewsGone();
        // The timeout went with the capture: nothing answers again.
        idle(25000);
        assertEquals(1, answer.count);
    }

    @Test
    public void badArgumentsAnswerCoverArgsWithoutAWebView() {
        // An ftp URL, a 1920 x 1200 size and a missing script are each refused with cover_args. No
        // container is ever added.
        String[] codes = {
                call("capture", args("ftp://example.com/cover", 1280, 720, "draw();")).code,
                call("capture", args(URL, 1920, 1200, "draw();")).code,
                call("capture", args(URL, 1280, 720, null)).code};
        for (String code : codes) {
            assertEquals("cover_args", code);
        }
        assertEquals(decorChildren, decor.getChildCount());
    }

    @Test
    public void secondCaptureWhileOneRunsIsBusyUntilTheFirstEnds() {
        Answer first = startAndLoad();
        Answer second = call("capture", args(URL, 1280, 720, "draw();"));
        assertEquals("cover_busy", second.code);
        assertEquals(0, first.count);
        // The first capture's container is still attached, one child above the start.
        assertEquals(decorChildren + 1, decor.getChildCount());

        pageAnswers(null);
        pageAnswers("\"error\"");
        // Once the first capture ends on "error", a new capture is accepted. It has no answer yet
        // and has added its own container.
        Answer third = call("capture", args(URL, 1280, 720, "draw();"));
        assertEquals(0, third.count);
        assertEquals(decorChildren + 1, decor.getChildCount());
    }

    @Test
    public void pageStateErrorOrActivityDestroyEndsTheCapture() {
        Answer answer = startAndLoad();
        pageAnswers(null);
        pageAnswers("\"loading\"");
        idle(100);
        // An "error" state from the page answers cover_frame.
        pageAnswers("\"error\"");
        assertEquals("cover_frame", answer.code);
        assertViewsGone();
        Answer cancelled = startAndLoad();
        pageAnswers(null);
        pageAnswers("\"loading\"");
        // Destroying the activity mid-poll ends the running capture with cover_cancelled and
        // removes its views.
        controller.pause().stop().destroy();
        assertEquals("cover_cancelled", cancelled.code);
        assertViewsGone();
        // Idling past the timeout shows that neither capture answers a second time.
        idle(25000);
        assertEquals(1, answer.count);
        assertEquals(1, cancelled.count);
    }

    @Test
    public void noReadyWithinTwentySecondsAnswersCoverTimeout() {
        Answer answer = startAndLoad();
        long start = SystemClock.uptimeMillis();
        pageAnswers(null);
        // Allows up to 300 polls of 100 ms, that is 30 s, and stops as soon as an answer appears.
        for (int polls = 0; polls < 300 && answer.count == 0; polls++) {
            pageAnswers("\"loading\"");
            idle(100);
        }
        assertEquals("cover_timeout", answer.code);
        long waited = SystemClock.uptimeMillis() - start;
        // Time is counted from the end of the page load. The timeout must fire within the last 100
        // ms step before 20 s, so the bound is 19900 < waited <= 20000.
        assertTrue("waited " + waited, waited > 19900 && waited <= 20000);
        assertViewsGone();
        // A late ready from the page changes nothing.
        pageAnswers("\"ready\"");
        idle(1000);
        assertEquals(1, answer.count);
    }

    @Test
    public void mainFrameLoadErrorAnswersCoverLoadAndSubResourceErrorDoesNot() {
        Answer answer = call("capture", args(URL, 1280, 720, "draw();"));
        webView = (WebView) ((ViewGroup) decor.getChildAt(0)).getChildAt(0);
        page = shadowOf(webView);
        client = page.getWebViewClient();
        // A failed sub-resource, here with a null error, does not end the capture.
        client.onReceivedError(webView, request(false), null);
        assertEquals(0, answer.count);
        client.onReceivedError(webView, request(true), null);
        assertEquals("cover_load", answer.code);
        assertViewsGone();
        // A page finishing after the end injects nothing.
        client.onPageFinished(webView, URL);
        // Null because no script was ever evaluated: the late onPageFinished injects nothing after
        // the capture has ended.
        assertNull(page.getLastEvaluatedJavascript());
        assertEquals(1, answer.count);
    }

    @Test
    public void captureBeforeTheActivityHasItsHelperAnswersCoverInactive() {
        // Built without setup, so this activity never went through onCreate. The handler is driven
        // directly rather than through the engine.
        MainActivity notCreated = Robolectric.buildActivity(MainActivity.class).get();
        Answer answer = new Answer();
        new app.cover.PluginCallHandler(notCreated, 0).k(new f1.l_2("capture", args(URL, 1280, 720, "draw();")), answer);
        assertEquals("cover_inactive", answer.code);
    }

    @Test
    public void otherMethodIsNotImplemented() {
        // An unknown method name on the cover channel answers notImplemented.
        assertTrue(call("snapshot", args(URL, 1280, 720, "draw();")).notImplemented);
    }
}
