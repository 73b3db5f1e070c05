package app.cover;

import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.callback.ExportCallback;
import app.export.WebViewExporter;

import kotlin.jvm.internal.Ref;

import java.io.File;

/**
 * Receives the result of the script that starts an export. The result string is never inspected,
 * so frame capture begins whatever the script returned.
 */
public final class ExportStartCallback implements ValueCallback {
    public final WebViewExporter exporter;
    public final SingleShotFlag owner;
    public final WebView webView;
    public final int viewWidth;
    public final int viewHeight;
    public final Mp4Encoder encoder;
    public final Ref.IntRef frameTimer;
    public final int videoWidth;
    public final int videoHeight;
    public final String exportId;
    public final ViewGroup container;
    public final File outputFile;
    public final ExportCallback options;
    public final Ref.ObjectRef state;

    public ExportStartCallback(SingleShotFlag owner, WebViewExporter exporter, WebView webView, int viewWidth, int viewHeight, Mp4Encoder encoder, Ref.IntRef frameTimer, int videoWidth, int videoHeight, String exportId, ViewGroup container, File outputFile, ExportCallback options, Ref.ObjectRef state) {
        this.exporter = exporter;
        this.owner = owner;
        this.webView = webView;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.encoder = encoder;
        this.frameTimer = frameTimer;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.exportId = exportId;
        this.container = container;
        this.outputFile = outputFile;
        this.options = options;
        this.state = state;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        Handler handler = (Handler) exporter.handler;
        FrameCaptureTask runnable = new FrameCaptureTask(owner, exporter, webView, viewWidth, viewHeight, encoder, frameTimer, videoWidth, videoHeight, exportId, container, outputFile, options, state);
        // Capture is not run inside this callback. It is posted on the exporter's handler 40 ms
        // later, with every piece of export state handed over unchanged.
        handler.postDelayed((Runnable) runnable, 40L);
    }
}
