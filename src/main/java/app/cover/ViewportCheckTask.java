package app.cover;

import android.view.ViewGroup;
import android.webkit.WebView;

import app.callback.ExportCallback;
import app.export.WebViewExporter;

import kotlin.jvm.internal.Ref;

/**
 * Runs the viewport check script in the page. EncoderStartCallback decides from the result whether
 * encoding starts.
 */
public final class ViewportCheckTask implements Runnable {
    public final SingleShotFlag owner;
    public final WebView webView;
    public final WebViewExporter exporter;
    public final int width;
    public final int height;
    public final Ref.ObjectRef state;
    public final String exportId;
    public final ViewGroup container;
    public final WebView previewView;
    public final String phase;
    public final int fps;
    public final int duration;
    public final ExportCallback options;

    public ViewportCheckTask(SingleShotFlag owner, WebView webView, WebViewExporter exporter, int width, int height, Ref.ObjectRef state, String exportId, ViewGroup container, WebView previewView, String phase, int fps, int duration, ExportCallback options) {
        this.owner = owner;
        this.webView = webView;
        this.exporter = exporter;
        this.width = width;
        this.height = height;
        this.state = state;
        this.exportId = exportId;
        this.container = container;
        this.previewView = previewView;
        this.phase = phase;
        this.fps = fps;
        this.duration = duration;
        this.options = options;
    }

    @Override
    public final void run() {
        SingleShotFlag owner = this.owner;
        WebView webView = this.webView;
        WebViewExporter exporter = this.exporter;
        int width = this.width;
        int height = this.height;
        Ref.ObjectRef state = this.state;
        String exportId = this.exportId;
        ViewGroup container = this.container;
        WebView previewView = this.previewView;
        String phase = this.phase;
        int fps = this.fps;
        int duration = this.duration;
        ExportCallback options = this.options;
        // Once owner is claimed, preparation has already ended, so no script is started.
        if (owner.claimed) {
            return;
        }
        // A throw while starting the script ends preparation with viewport_check_failed instead of
        // leaving it waiting with no callback.
        try {
            webView.evaluateJavascript(WebViewExporter.buildViewportCheckScript(exporter, width, height),
                    new EncoderStartCallback(owner, exporter, state, exportId, container, previewView,
                            phase, width, height, fps, duration, options));
        } catch (Throwable error) {
            WebViewExporter.failPreparation(owner, exporter, state, container, previewView, options,
                    "viewport_check_failed",
                    "\u68c0\u67e5\u52a8\u753b\u753b\u5e03\u5c3a\u5bf8\u5931\u8d25", error);
        }
    }
}
