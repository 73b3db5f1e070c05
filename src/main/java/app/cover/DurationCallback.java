/*
 * Handles the value returned by the export script after a page load and picks the next preparation
 * step from it. The result string is trimmed, unquoted and parsed as a number. A value of -3
 * schedules a retry. Values of -4 and -2 end preparation with their own error codes, and 0 ends it
 * as seek_unavailable. Any other value, an unparseable one included, goes on to the viewport
 * check, using a duration from the result or from the preset, unless neither gives a positive
 * duration. Each path checks and passes on the same SingleShotFlag, so once it is claimed, later
 * results are ignored.
 */
package app.cover;

import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.callback.ExportCallback;
import app.export.WebViewExporter;
import app.preparation.PreparationRetry;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class DurationCallback implements ValueCallback {
    public final SingleShotFlag flag;
    /**
     * Shared with ExportWebViewClient, which sets it to true while a script run is pending for the
     * current load.
     */
    public final Ref.BooleanRef preparation;
    public final WebViewExporter exporter;
    /**
     * Preset duration in seconds, kept when the script does not return a finite positive number.
     */
    public final int duration;
    public final ExportWebViewClient client;
    public final WebView webView;
    public final String url;
    /**
     * Holds the preparation timeout runnable; it is passed on so that later steps and failure
     * handling reach the same timeout.
     */
    public final Ref.ObjectRef timeoutHolder;
    public final ViewGroup container;
    /**
     * The client's own WebView, passed to failure handling and later steps; webView is instead the
     * view that reported the finished load, and the next script runs on that one.
     */
    public final WebView exportWebView;
    public final ExportCallback onDone;
    public final int width;
    public final int height;
    public final String exportId;
    public final String phase;
    public final int fps;

    public DurationCallback(SingleShotFlag flag, Ref.BooleanRef preparation, WebViewExporter exporter, int duration, ExportWebViewClient client, WebView webView, String url, Ref.ObjectRef timeoutHolder, ViewGroup container, WebView exportWebView, ExportCallback onDone, int width, int height, String exportId, String phase, int fps) {
        this.flag = flag;
        this.preparation = preparation;
        this.exporter = exporter;
        this.duration = duration;
        this.client = client;
        this.webView = webView;
        this.url = url;
        this.timeoutHolder = timeoutHolder;
        this.container = container;
        this.exportWebView = exportWebView;
        this.onDone = onDone;
        this.width = width;
        this.height = height;
        this.exportId = exportId;
        this.phase = phase;
        this.fps = fps;
    }

    @Override
    public final void onReceiveValue(Object value) {
        SingleShotFlag flag = this.flag;
        Ref.BooleanRef preparation = this.preparation;
        WebViewExporter exporter = this.exporter;
        int duration = this.duration;
        ExportWebViewClient client = this.client;
        WebView webView = this.webView;
        String url = this.url;
        Ref.ObjectRef timeoutHolder = this.timeoutHolder;
        ViewGroup container = this.container;
        WebView exportWebView = this.exportWebView;
        ExportCallback onDone = this.onDone;
        int width = this.width;
        int height = this.height;
        String exportId = this.exportId;
        String phase = this.phase;
        int fps = this.fps;
        // WebView delivers script results as JSON text, so a number arrives as plain digits or, if
        // it was a string in JavaScript, wrapped in double quotes.
        String result = (String) value;
        // Nothing runs once flag is claimed, so a late script result cannot start a second step.
        if (flag.claimed) {
            return;
        }
        Intrinsics.checkNotNull(result);
        String trimmed = StringsKt.trim((CharSequence) result).toString();
        // Strip the double quotes around the JSON-encoded script result
        int start = 0;
        int end = trimmed.length() - 1;
        // For the raw text "12.5" with its quotes, start moves from 0 to 1 and end from 5 to 4, so
        // the substring is 12.5.
        while (start <= end && trimmed.charAt(start) == '"') {
            start++;
        }
        while (end >= start && trimmed.charAt(end) == '"') {
            end--;
        }
        String unquoted = trimmed.subSequence(start, end + 1).toString();
        Intrinsics.checkNotNullParameter(unquoted, "<this>");
        Double d;
        try {
            if (StringsKt.toDoubleOrNull(unquoted) != null) {
                d = Double.parseDouble(unquoted);
            } else {
                d = null;
            }
        } catch (NumberFormatException ignored) {
            d = null;
        }
        // Boxed equality is used, so only exactly -3.0 matches. The retry keeps the same flag,
        // which means a timeout or failure that claims it still stops the retry.
        if (Intrinsics.areEqual(d, -3.0)) {
            // Clearing preparation.element lets onPageFinished evaluate the export script again when the
            // retry runs 100 ms later.
            preparation.element = false;
            ((Handler) exporter.handler).postDelayed(new PreparationRetry(flag, client, webView, url), 100L);
            return;
        }
        // The values -4 and -2 each end preparation through failPreparation with their own code
        // and message, and no retry follows.
        if (Intrinsics.areEqual(d, -4.0)) {
            WebViewExporter.failPreparation(flag, exporter, timeoutHolder, container, exportWebView, onDone,
                    "source_not_ready", "\u52a8\u753b\u7d20\u6750\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u6253\u5f00\u4efb\u52a1", null);
            return;
        }
        if (Intrinsics.areEqual(d, -2.0)) {
            WebViewExporter.failPreparation(flag, exporter, timeoutHolder, container, exportWebView, onDone,
                    "viewport_mismatch", "\u52a8\u753b\u753b\u5e45\u4e0e\u5bfc\u51fa\u6bd4\u4f8b\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u52a0\u8f7d\u4f5c\u54c1", null);
            return;
        }
        // Only zero reaches the seek_unavailable failure at the end; every other value, null
        // included, goes through the duration step below.
        if (!Intrinsics.areEqual(d, 0.0)) {
            // A finite positive result overrides the preset duration
            if (d != null && Math.abs(d.doubleValue()) <= Double.MAX_VALUE && d.doubleValue() > 0.0) {
                // The abs check rejects infinities, and NaN fails both comparisons. Fractions
                // round up: 7.2 gives 8 and 0.3 gives 1. A value above the int range becomes
                // Integer.MAX_VALUE through the cast.
                int ceil = (int) Math.ceil(d.doubleValue());
                if (ceil < 1) {
                    ceil = 1;
                }
                duration = ceil;
            }
            // Reached when the result gave no usable positive number and the preset is zero or
            // less; for example, a null result with a preset of 0 fails here as
            // duration_unavailable.
            if (duration <= 0) {
                WebViewExporter.failPreparation(flag, exporter, timeoutHolder, container, exportWebView, onDone,
                        "duration_unavailable", "HTML \u672a\u63d0\u4f9b\u6709\u6548\u6210\u7247\u65f6\u957f\uff0c\u8bf7\u91cd\u65b0\u751f\u6210\u4f5c\u54c1", null);
                return;
            }
            ((Handler) exporter.handler).postDelayed(new ViewportCheckTask(flag, webView, exporter, width, height, timeoutHolder, exportId, container, exportWebView, phase, fps, duration, onDone), 80L);
            return;
        }
        WebViewExporter.failPreparation(flag, exporter, timeoutHolder, container, exportWebView, onDone,
                "seek_unavailable", "HTML \u672a\u63d0\u4f9b\u672c\u5730\u89c6\u9891\u5bfc\u51fa\u63a5\u53e3\uff0c\u8bf7\u91cd\u65b0\u751f\u6210\u4f5c\u54c1", null);
    }
}
