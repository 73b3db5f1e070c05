/*
 * A Function0 that ends one export run as cancelled. invoke hands every object captured at
 * construction to WebViewExporter.failExport, with the code video_export_cancelled, a fixed
 * message and null details. The answer for the export therefore reaches the ExportCallback that
 * started that run, through failExport rather than through whoever calls invoke.
 */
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
public final class EncodingCancelTask implements Function0 {
    public final SingleShotFlag owner;
    public final WebViewExporter exporter;
    public final Ref.ObjectRef state;
    public final ViewGroup container;
    public final WebView webView;
    public final Mp4Encoder encoder;
    public final ExportCallback onDone;
    public final File outputFile;

    public EncodingCancelTask(SingleShotFlag owner, WebViewExporter exporter, Ref.ObjectRef state, ViewGroup container, WebView webView, Mp4Encoder encoder, ExportCallback onDone, File outputFile) {
        this.owner = owner;
        this.exporter = exporter;
        this.state = state;
        this.container = container;
        this.webView = webView;
        this.encoder = encoder;
        this.onDone = onDone;
        this.outputFile = outputFile;
    }

    @Override
    public final Object invoke() {
        // The eight fields go to failExport unchanged and in constructor order, so the cancel acts
        // on the container, WebView, encoder and output file of the run it was built for.
        WebViewExporter.failExport(owner, exporter, state, container, webView, encoder, onDone, outputFile,
                "video_export_cancelled", "\u672c\u5730\u89c6\u9891\u5bfc\u51fa\u5df2\u53d6\u6d88", null);
        // The returned object is always Unit.INSTANCE and carries nothing about this export.
        return Unit.INSTANCE;
    }
}
