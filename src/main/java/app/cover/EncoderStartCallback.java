/*
 * Receives the viewport check result and, only when it is the string true, moves from preparation
 * to encoding. It cancels the preparation timeout, creates the MP4 file and encoder, arms an
 * export timeout and a cancel task, starts the encoder, and hands off to runExport for frame
 * capture. Any other result ends preparation as viewport_mismatch. From this point on, failures go
 * through failExport, which also receives the encoder and the output file.
 */
package app.cover;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.callback.ExportCallback;
import app.export.WebViewExporter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;

public final class EncoderStartCallback implements ValueCallback {
    public final SingleShotFlag flag;
    public final WebViewExporter exporter;
    public final Ref.ObjectRef timeoutHolder;
    public final String exportId;
    public final ViewGroup container;
    public final WebView webView;
    public final String phase;
    public final int width;
    public final int height;
    public final int fps;
    public final int duration;
    public final ExportCallback onDone;

    public EncoderStartCallback(SingleShotFlag flag, WebViewExporter exporter, Ref.ObjectRef timeoutHolder, String exportId, ViewGroup container, WebView webView, String phase, int width, int height, int fps, int duration, ExportCallback onDone) {
        this.flag = flag;
        this.exporter = exporter;
        this.timeoutHolder = timeoutHolder;
        this.exportId = exportId;
        this.container = container;
        this.webView = webView;
        this.phase = phase;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.duration = duration;
        this.onDone = onDone;
    }

    @Override
    public final void onReceiveValue(Object value) {
        SingleShotFlag flag = this.flag;
        WebViewExporter exporter = this.exporter;
        Ref.ObjectRef timeoutHolder = this.timeoutHolder;
        String exportId = this.exportId;
        ViewGroup container = this.container;
        WebView webView = this.webView;
        String phase = this.phase;
        int width = this.width;
        int height = this.height;
        int fps = this.fps;
        int duration = this.duration;
        ExportCallback onDone = this.onDone;
        String result = (String) value;
        if (flag.claimed) {
            return;
        }
        // A JavaScript true arrives as the JSON text true; false, null or anything else fails
        // here.
        if (!Intrinsics.areEqual(result, "true")) {
            WebViewExporter.failPreparation(flag, exporter, timeoutHolder, container, webView, onDone,
                    "viewport_mismatch",
                    "\u52a8\u753b\u753b\u5e03\u5c3a\u5bf8\u4e0e\u5bfc\u51fa\u5206\u8fa8\u7387\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u751f\u6210\u4f5c\u54c1", null);
            return;
        }
        ((Handler) exporter.handler).removeCallbacks((Runnable) timeoutHolder.element);
        exporter.postProgress(exportId, 0.08, "encoding", "\u6b63\u5728\u51c6\u5907\u89c6\u9891\u7f16\u7801\u5668");
        // Output goes to a subfolder of the activity's cache directory, with a name made from
        // phase, an underscore and the current time in milliseconds.
        File file = new File(((Activity) exporter.lock).getCacheDir(), "wuxiang_exports");
        file.mkdirs();
        File outputFile = new File(file, phase + "_" + System.currentTimeMillis() + ".mp4");
        // Seconds times frames per second; for example, 10 s at 30 fps gives 300 frames.
        int frameCount = duration * fps;
        Mp4Encoder mp4Encoder = new Mp4Encoder(outputFile, width, height, fps);
        Ref.ObjectRef holder = new Ref.ObjectRef();
        ExportTimeoutTask timeoutTask = new ExportTimeoutTask(flag, exporter, holder, container,
                webView, mp4Encoder, onDone, outputFile);
        // The timeout is kept in holder.element, and holder is the timeout holder passed on to
        // failExport and runExport.
        holder.element = timeoutTask;
        // The cancel task stored in pendingError shares this encoder, file and holder. The timeout
        // is then posted with a delay of the larger of 120000 ms and 10000 ms per second: 5 s
        // gives 120000 ms, 30 s gives 300000 ms, and a duration below 1 counts as 1.
        exporter.pendingError = new EncodingCancelTask(flag, exporter, holder, container, webView,
                mp4Encoder, onDone, outputFile);
        ((Handler) exporter.handler).postDelayed(timeoutTask,
                Math.max(120000L, 10000L * (duration < 1 ? 1 : duration)));
        try {
            // If start throws, failExport gets the new holder, the encoder and the file, and no
            // frame is captured.
            mp4Encoder.start();
            exporter.postProgress(exportId, 0.1, "encoding", "\u6b63\u5728\u5bfc\u51fa\u89c6\u9891 0%");
        } catch (Throwable error) {
            WebViewExporter.failExport(flag, exporter, holder, container, webView, mp4Encoder,
                    onDone, outputFile, "encoder_start_failed", "\u672c\u5730\u89c6\u9891\u7f16\u7801\u5668\u542f\u52a8\u5931\u8d25",
                    error);
            return;
        }
        // A fresh IntRef, starting at 0, becomes the progress counter shared by the capture steps.
        WebViewExporter.runExport(flag, exporter, webView, frameCount, fps, mp4Encoder,
                new Ref.IntRef(), width, height, exportId, container, outputFile, onDone, holder);
    }
}
