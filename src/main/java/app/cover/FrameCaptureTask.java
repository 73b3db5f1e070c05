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
 * classId 1 draws one frame and posts a classId 0 task that calls captureNextFrame. Nothing
 * further is drawn or scheduled once the SingleShotFlag is claimed.
 */
public final class FrameCaptureTask implements Runnable {
    public final int classId;
    public final SingleShotFlag exporter;
    public final WebViewExporter encoder;
    public final WebView webView;
    public final int width;
    public final int height;
    public final Mp4Encoder frameSource;
    public final Ref.IntRef progress;
    public final int totalFrames;
    public final int step;
    public final String outputPath;
    public final ViewGroup container;
    public final File outFile;
    public final ExportCallback onDone;
    public final Ref.ObjectRef errorSink;

    public FrameCaptureTask(SingleShotFlag singleShotFlag, WebViewExporter webViewExporter, WebView webView, int i2, int i3, Mp4Encoder mp4Encoder, Ref.IntRef exportProgress, int i4, int i5, String s, ViewGroup viewGroup, File file, ExportCallback exportCallback, Ref.ObjectRef timeoutHolder) {
        super();
        this.classId = 1;
        this.exporter = singleShotFlag;
        this.encoder = webViewExporter;
        this.webView = webView;
        this.width = i2;
        this.height = i3;
        this.frameSource = mp4Encoder;
        this.progress = exportProgress;
        this.totalFrames = i4;
        this.step = i5;
        this.outputPath = s;
        this.container = viewGroup;
        this.outFile = file;
        this.onDone = exportCallback;
        this.errorSink = timeoutHolder;
    }

    /**
     * Fields are filled from the arguments in this constructor's own order. Built from the capture
     * task, a classId 0 task's width, height, totalFrames and step hold that task's totalFrames,
     * step, width and height.
     */
    public FrameCaptureTask(SingleShotFlag exporter, Ref.IntRef exportProgress, int i, WebViewExporter webViewExporter, String s, ViewGroup viewGroup, WebView webView, Mp4Encoder mp4Encoder, File file, ExportCallback exportCallback, Ref.ObjectRef timeoutHolder, int i2, int i3, int i4) {
        super();
        this.classId = 0;
        this.exporter = exporter;
        this.progress = exportProgress;
        this.width = i;
        this.encoder = webViewExporter;
        this.outputPath = s;
        this.container = viewGroup;
        this.webView = webView;
        this.frameSource = mp4Encoder;
        this.outFile = file;
        this.onDone = exportCallback;
        this.errorSink = timeoutHolder;
        this.height = i2;
        this.totalFrames = i3;
        this.step = i4;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                // Fields are passed on in slot order; the capturing task built them in this order.
                WebViewExporter.runExport(exporter, encoder, webView, width, height, frameSource, progress, totalFrames, step, outputPath, container, outFile, onDone, errorSink);
                return;
            default:
                if (!exporter.claimed) {
                    try {
                        // The view is measured and laid out at exact size before every frame, so
                        // each drawn frame is width x height whatever the parent does.
                        webView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                        webView.layout(0, 0, width, height);
                        frameSource.drawFrame(webView);
                        int count = progress.element + 1;
                        progress.element = count;
                        // Report progress on the last frame and every step-th frame.
                        if (count == totalFrames || count % Math.max(1, step) == 0) {
                            // Progress maps to the range 0.1–0.92; for example, 50 of 100 frames
                            // gives 0.51. The label's percent is clamped to 1..99.
                            double fraction = progress.element * 0.82 / totalFrames + 0.1;
                            String str3 = "\u6b63\u5728\u5bfc\u51fa\u89c6\u9891 " + Math.min(99, Math.max(1, (int) (100 * fraction))) + "%";
                            encoder.postProgress(outputPath, fraction, "encoding", str3);
                        }
                        Handler handler = (Handler) encoder.handler;
                        Runnable runnable = new FrameCaptureTask(exporter, progress, totalFrames, encoder, outputPath, container, webView, frameSource, outFile, onDone, errorSink, step, width, height);
                        // The next step is posted instead of called directly, so the handler's
                        // thread runs other work between frames.
                        handler.post(runnable);
                    } catch (Throwable finalizeThrowable) {
                        // Any throw from measuring, drawing or posting ends the export with
                        // "frame_capture_failed".
                        WebViewExporter.failExport(exporter, encoder, errorSink, container, webView, frameSource, onDone, outFile, "frame_capture_failed", "\u672c\u5730\u89c6\u9891\u5e27\u622a\u53d6\u5931\u8d25", finalizeThrowable);
                    }
                }
                return;
        }
    }
}
