/*
 * Captures a WebView animation into an Mp4Encoder, one frame per Handler message, by alternating
 * the two modes of one class. A draw step lays the WebView out at the exact export size, encodes
 * the frame, advances the shared progress counter and posts a step that calls
 * WebViewExporter.runExport with the same state. Failures during a draw go to
 * WebViewExporter.failExport together with the output file.
 */
package app.cover;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;

import app.callback.ExportCallback;
import app.export.WebViewExporter;
import kotlin.jvm.internal.Ref;

/**
 * classId 1 draws one frame and posts a classId 0 task that calls runExport. Nothing
 * further is drawn or scheduled once the SingleShotFlag is claimed.
 */
public final class FrameCaptureTask implements Runnable {
    public final int classId;
    public final SingleShotFlag flag;
    public final WebViewExporter exporter;
    public final WebView webView;
    public final int width;
    public final int height;
    public final Mp4Encoder encoder;
    /**
     * This counter is shared by every task of one export, and each drawn frame adds one.
     */
    public final Ref.IntRef progress;
    public final int totalFrames;
    public final int step;
    public final String exportId;
    public final ViewGroup container;
    public final File outputFile;
    public final ExportCallback onDone;
    public final Ref.ObjectRef timeoutHolder;

    public FrameCaptureTask(SingleShotFlag flag, WebViewExporter exporter, WebView webView, int width, int height, Mp4Encoder encoder, Ref.IntRef progress, int totalFrames, int step, String exportId, ViewGroup container, File outputFile, ExportCallback onDone, Ref.ObjectRef timeoutHolder) {
        super();
        this.classId = 1;
        this.flag = flag;
        this.exporter = exporter;
        this.webView = webView;
        this.width = width;
        this.height = height;
        this.encoder = encoder;
        this.progress = progress;
        this.totalFrames = totalFrames;
        this.step = step;
        this.exportId = exportId;
        this.container = container;
        this.outputFile = outputFile;
        this.onDone = onDone;
        this.timeoutHolder = timeoutHolder;
    }

    public FrameCaptureTask(SingleShotFlag flag, Ref.IntRef progress, int totalFrames, WebViewExporter exporter, String exportId, ViewGroup container, WebView webView, Mp4Encoder encoder, File outputFile, ExportCallback onDone, Ref.ObjectRef timeoutHolder, int step, int width, int height) {
        super();
        this.classId = 0;
        this.flag = flag;
        this.progress = progress;
        this.totalFrames = totalFrames;
        this.exporter = exporter;
        this.exportId = exportId;
        this.container = container;
        this.webView = webView;
        this.encoder = encoder;
        this.outputFile = outputFile;
        this.onDone = onDone;
        this.timeoutHolder = timeoutHolder;
        this.step = step;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                // runExport takes the frame count and step, then the frame size.
                WebViewExporter.runExport(flag, exporter, webView, totalFrames, step, encoder, progress, width, height, exportId, container, outputFile, onDone, timeoutHolder);
                return;
            default:
                if (!flag.claimed) {
                    try {
                        // EXACTLY measure specs force the WebView to width by height regardless of
                        // its parent, so every frame has the same size.
                        webView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                        webView.layout(0, 0, width, height);
                        encoder.drawFrame(webView);
                        int count = progress.element + 1;
                        progress.element = count;
                        // Report progress on the last frame and every step-th frame.
                        if (count == totalFrames || count % Math.max(1, step) == 0) {
                            // Encoding maps to 10% to 92% of overall progress: with 100 frames,
                            // frame 50 gives 50·0.82/100+0.1 = 0.51, shown as 51%, and the text is
                            // clamped to 1 to 99 so it never reads 0% or 100%.
                            double fraction = progress.element * 0.82 / totalFrames + 0.1;
                            String message = "\u6b63\u5728\u5bfc\u51fa\u89c6\u9891 " + Math.min(99, Math.max(1, (int) (100 * fraction))) + "%";
                            exporter.postProgress(exportId, fraction, "encoding", message);
                        }
                        Handler handler = (Handler) exporter.handler;
                        // The next step is posted rather than called directly, so each frame runs
                        // as its own Handler message and the looper can handle other messages
                        // between frames.
                        Runnable runnable = new FrameCaptureTask(flag, progress, totalFrames, exporter, exportId, container, webView, encoder, outputFile, onDone, timeoutHolder, step, width, height);
                        handler.post(runnable);
                    } catch (Throwable error) {
                        WebViewExporter.failExport(flag, exporter, timeoutHolder, container, webView, encoder, onDone, outputFile, "frame_capture_failed", "\u672c\u5730\u89c6\u9891\u5e27\u622a\u53d6\u5931\u8d25", error);
                    }
                }
                return;
        }
    }
}
