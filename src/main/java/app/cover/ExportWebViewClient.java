/*
 * WebView client that drives export preparation for a loaded page and limits what a file page can
 * reach. On a finished load that is not already being prepared, it evaluates the export script and
 * hands the result to DurationCallback, which may retry, fail, or go on to the viewport check. The
 * shared preparation flag and SingleShotFlag tie this client to those callbacks. For file URLs,
 * requests other than the page itself and data URLs get an empty response, and navigation to
 * another URL is refused.
 */
package app.cover;

import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.callback.ExportCallback;
import app.export.WebViewExporter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.io.ByteArrayInputStream;

public final class ExportWebViewClient extends WebViewClient {
    public final String url;
    public final SingleShotFlag flag;
    public final Ref.BooleanRef preparation;
    public final WebViewExporter exporter;
    public final int width;
    public final int height;
    public final double scale;
    public final boolean enhanceLegibility;
    public final int captionFontPx;
    public final double strokeWidth;
    public final String setupScript;
    /**
     * Preset duration passed to DurationCallback, used when the page does not report a positive
     * length.
     */
    public final int durationSeconds;
    public final Ref.ObjectRef timeoutHolder;
    public final ViewGroup container;
    /**
     * Passed on as exportWebView for failure handling and encoding; the view argument of
     * onPageFinished is passed separately, and scripts run on that view.
     */
    public final WebView webView;
    public final ExportCallback onDone;
    public final String exportId;
    public final String phase;
    public final int fps;

    public ExportWebViewClient(String url, SingleShotFlag flag, Ref.BooleanRef preparation, WebViewExporter exporter, int width, int height, double scale, boolean enhanceLegibility, int captionFontPx, double strokeWidth, String setupScript, int durationSeconds, Ref.ObjectRef timeoutHolder, ViewGroup container, WebView webView, ExportCallback onDone, String exportId, String phase, int fps) {
        this.url = url;
        this.flag = flag;
        this.preparation = preparation;
        this.exporter = exporter;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.enhanceLegibility = enhanceLegibility;
        this.captionFontPx = captionFontPx;
        this.strokeWidth = strokeWidth;
        this.setupScript = setupScript;
        this.durationSeconds = durationSeconds;
        this.timeoutHolder = timeoutHolder;
        this.container = container;
        this.webView = webView;
        this.onDone = onDone;
        this.exportId = exportId;
        this.phase = phase;
        this.fps = fps;
    }

    @Override
    public final void onPageFinished(WebView view, String finishedUrl) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(finishedUrl, "finishedUrl");
        if (this.flag.claimed) {
            return;
        }

        Ref.BooleanRef preparation = this.preparation;
        // preparation.element keeps a repeated onPageFinished from starting the script twice.
        // DurationCallback clears it only for a retry.
        if (preparation.element) {
            return;
        }
        // The flag is set before evaluateJavascript, so a second onPageFinished that arrives
        // before the result is dropped.
        preparation.element = true;
        try {
            // The client passes itself, the reporting view and the finished URL, so that
            // PreparationRetry works with this same client and URL.
            view.evaluateJavascript(
                    WebViewExporter.buildExportScript(
                            this.exporter, this.width, this.height, this.scale,
                            this.enhanceLegibility, this.captionFontPx, this.strokeWidth, this.setupScript),
                    new DurationCallback(this.flag, this.preparation, this.exporter, this.durationSeconds,
                            this, view, finishedUrl, this.timeoutHolder, this.container, this.webView,
                            this.onDone, this.width, this.height, this.exportId, this.phase, this.fps));
        } catch (Throwable error) {
            // An exception while building or evaluating the script ends preparation as
            // web_prepare_failed, with the error as the cause.
            WebViewExporter.failPreparation(this.flag, this.exporter, this.timeoutHolder,
                    this.container, this.webView, this.onDone, "web_prepare_failed",
                    "\u51c6\u5907\u52a8\u753b HTML \u5931\u8d25", error);
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        // This applies only when the page URL starts with file:, matched with ignoreCase false.
        // For such a page, a request for a script beside it gets an empty text/plain body, while
        // data URLs and the page URL itself load normally.
        if (StringsKt.startsWith(this.url, "file:", false)
                && !Intrinsics.areEqual(webResourceRequest.getUrl().toString(), this.url)
                && !Intrinsics.areEqual(webResourceRequest.getUrl().getScheme(), "data")) {
            return new WebResourceResponse("text/plain", "UTF-8",
                    new ByteArrayInputStream(new byte[0]));
        }
        // Pages from other schemes keep the default handling.
        return super.shouldInterceptRequest(view, webResourceRequest);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        // Returning true stops the WebView from loading the target, so a file page cannot navigate
        // to any other URL; for other schemes or the same URL, false lets the load go ahead.
        return StringsKt.startsWith(this.url, "file:", false)
                && !Intrinsics.areEqual(webResourceRequest.getUrl().toString(), this.url);
    }
}
