/*
 * Runnable that DurationCallback posts 80 ms after settling the duration. It evaluates the
 * viewport check script for the target width and height on the view that reported the load, and
 * passes the result to EncoderStartCallback together with the final duration and the rest of the
 * export state. An exception while starting the script ends preparation as viewport_check_failed.
 */
package app.cover;

import android.view.ViewGroup;
import android.webkit.WebView;

import app.callback.ExportCallback;
import app.export.WebViewExporter;

import kotlin.jvm.internal.Ref;

public final class ViewportCheckTask implements Runnable {
    public final SingleShotFlag flag;
    /**
     * The view that reported the finished load; the check script runs on it.
     */
    public final WebView webView;
    public final WebViewExporter exporter;
    public final int width;
    public final int height;
    public final Ref.ObjectRef timeoutHolder;
    public final String exportId;
    public final ViewGroup container;
    /**
     * The client's own WebView, handed to failure handling and the encoding steps.
     */
    public final WebView exportWebView;
    public final String phase;
    public final int fps;
    /**
     * Final duration in seconds; DurationCallback posts this task only when the duration is at
     * least 1.
     */
    public final int duration;
    public final ExportCallback onDone;

    public ViewportCheckTask(SingleShotFlag flag, WebView webView, WebViewExporter exporter, int width, int height, Ref.ObjectRef timeoutHolder, String exportId, ViewGroup container, WebView exportWebView, String phase, int fps, int duration, ExportCallback onDone) {
        this.flag = flag;
        this.webView = webView;
        this.exporter = exporter;
        this.width = width;
        this.height = height;
        this.timeoutHolder = timeoutHolder;
        this.exportId = exportId;
        this.container = container;
        this.exportWebView = exportWebView;
        this.phase = phase;
        this.fps = fps;
        this.duration = duration;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        SingleShotFlag flag = this.flag;
        WebView webView = this.webView;
        WebViewExporter exporter = this.exporter;
        int width = this.width;
        int height = this.height;
        Ref.ObjectRef timeoutHolder = this.timeoutHolder;
        String exportId = this.exportId;
        ViewGroup container = this.container;
        WebView exportWebView = this.exportWebView;
        String phase = this.phase;
        int fps = this.fps;
        int duration = this.duration;
        ExportCallback onDone = this.onDone;
        // Once flag is claimed, preparation has already ended, so no script is started.
        if (flag.claimed) {
            return;
        }
        try {
            // Width and height are built into the script, and EncoderStartCallback proceeds only
            // if the script returns true.
            webView.evaluateJavascript(WebViewExporter.buildViewportCheckScript(exporter, width, height),
                    new EncoderStartCallback(flag, exporter, timeoutHolder, exportId, container, exportWebView,
                            phase, width, height, fps, duration, onDone));
        } catch (Throwable error) {
            WebViewExporter.failPreparation(flag, exporter, timeoutHolder, container, exportWebView, onDone,
                    "viewport_check_failed",
                    "\u68c0\u67e5\u52a8\u753b\u753b\u5e03\u5c3a\u5bf8\u5931\u8d25", error);
        }
    }
}
