package app.cover;

import android.view.ViewGroup;
import android.webkit.WebView;

import app.callback.ExportCallback;
import app.export.WebViewExporter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import java.io.File;

/**
 * Cancel hook stored as the exporter's pendingError. Calling invoke() ends the export through
 * failExport with code "video_export_cancelled".
 */
public final class ExportCancelTask2 implements Function0 {
    public final SingleShotFlag flag;
    public final WebViewExporter exporter;
    public final Ref.ObjectRef timeoutHolder;
    public final ViewGroup container;
    public final WebView webView;
    public final Mp4Encoder encoder;
    public final ExportCallback onDone;
    public final File outputFile;

    public ExportCancelTask2(SingleShotFlag flag, WebViewExporter exporter, Ref.ObjectRef timeoutHolder, ViewGroup container, WebView webView, Mp4Encoder encoder, ExportCallback onDone, File outputFile) {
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
    public final Object invoke() {
        WebViewExporter.failExport(flag, exporter, timeoutHolder, container, webView, encoder, onDone, outputFile,
                "video_export_cancelled", "\u672c\u5730\u89c6\u9891\u5bfc\u51fa\u5df2\u53d6\u6d88", null);
        // The returned object is always Unit.INSTANCE and carries nothing about this export.
        return Unit.INSTANCE;
    }
}
