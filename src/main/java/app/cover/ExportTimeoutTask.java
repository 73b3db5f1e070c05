/*
 * Runnable that EncoderStartCallback posts as the export time limit. When it runs, it ends the
 * export through failExport with the video_export_timeout code, passing the encoder and the output
 * file along.
 */
package app.cover;

import android.view.ViewGroup;
import android.webkit.WebView;

import app.callback.ExportCallback;
import app.export.WebViewExporter;

import kotlin.jvm.internal.Ref;

import java.io.File;

public final class ExportTimeoutTask implements Runnable {
    public final SingleShotFlag flag;
    public final WebViewExporter exporter;
    /**
     * This is the holder whose element is this task itself, as set up in EncoderStartCallback.
     */
    public final Ref.ObjectRef timeoutHolder;
    public final ViewGroup container;
    public final WebView webView;
    public final Mp4Encoder encoder;
    public final ExportCallback onDone;
    public final File outputFile;

    public ExportTimeoutTask(SingleShotFlag flag, WebViewExporter exporter, Ref.ObjectRef timeoutHolder, ViewGroup container, WebView webView, Mp4Encoder encoder, ExportCallback onDone, File outputFile) {
        this.flag = flag;
        this.exporter = exporter;
        this.timeoutHolder = timeoutHolder;
        this.container = container;
        this.webView = webView;
        this.encoder = encoder;
        this.onDone = onDone;
        this.outputFile = outputFile;
    }

    @Override
    public final void run() {
        // Null is passed as the cause, since no exception is involved.
        WebViewExporter.failExport(flag, exporter, timeoutHolder, container, webView, encoder, onDone, outputFile,
                "video_export_timeout", "\u672c\u5730\u89c6\u9891\u5bfc\u51fa\u8d85\u65f6\uff0c\u8bf7\u964d\u4f4e\u6e05\u6670\u5ea6\u540e\u91cd\u8bd5", null);
    }
}
