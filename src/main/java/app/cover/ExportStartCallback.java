/*
 * Receives the result of the script that begins an export pass and schedules a FrameCaptureTask 40
 * ms later with the full capture state: target size, encoder, shared progress counter, frame count
 * and rate, output file, completion callback and timeout holder. The script result itself is not
 * read.
 */
package app.cover;

import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.callback.ExportCallback;
import app.export.WebViewExporter;

import kotlin.jvm.internal.Ref;

import java.io.File;

public final class ExportStartCallback implements ValueCallback {
    public final WebViewExporter exporter;
    public final SingleShotFlag flag;
    public final WebView webView;
    public final int width;
    public final int height;
    public final Mp4Encoder encoder;
    /**
     * The same IntRef instance, not a copy, is passed to the capture task.
     */
    public final Ref.IntRef progress;
    public final int frameCount;
    public final int frameRate;
    public final String exportId;
    public final ViewGroup container;
    public final File outputFile;
    public final ExportCallback onDone;
    /**
     * Holds the export timeout posted by EncoderStartCallback, so capture steps reach that same
     * timeout.
     */
    public final Ref.ObjectRef timeoutHolder;

    public ExportStartCallback(SingleShotFlag flag, WebViewExporter exporter, WebView webView, int width, int height, Mp4Encoder encoder, Ref.IntRef progress, int frameCount, int frameRate, String exportId, ViewGroup container, File outputFile, ExportCallback onDone, Ref.ObjectRef timeoutHolder) {
        this.exporter = exporter;
        this.flag = flag;
        this.webView = webView;
        this.width = width;
        this.height = height;
        this.encoder = encoder;
        this.progress = progress;
        this.frameCount = frameCount;
        this.frameRate = frameRate;
        this.exportId = exportId;
        this.container = container;
        this.outputFile = outputFile;
        this.onDone = onDone;
        this.timeoutHolder = timeoutHolder;
    }

    @Override
    public final void onReceiveValue(Object value) {
        Handler handler = (Handler) exporter.handler;
        FrameCaptureTask runnable = new FrameCaptureTask(flag, exporter, webView, width, height, encoder, progress, frameCount, frameRate, exportId, container, outputFile, onDone, timeoutHolder);
        // Posting on the exporter's handler makes capture run on that handler's thread, not inside
        // this callback.
        handler.postDelayed(runnable, 40L);
    }
}
