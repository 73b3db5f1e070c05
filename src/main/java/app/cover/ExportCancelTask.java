/*
 * Zero-argument callback that cancels a video export during preparation by calling
 * WebViewExporter.failPreparation with the "video_export_cancelled" code, a user-facing message
 * and no cause. It takes the same SingleShotFlag, timeout holder, container and WebView as
 * PrepareTimeoutTask, so a cancel and a timeout both end preparation through the same method on
 * shared state.
 */
package app.cover;

import android.view.ViewGroup;
import android.webkit.WebView;

import app.callback.ExportCallback;
import app.export.WebViewExporter;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class ExportCancelTask implements Function0 {
    public final SingleShotFlag flag;
    public final WebViewExporter exporter;
    public final Ref.ObjectRef timeoutHolder;
    public final ViewGroup container;
    public final WebView webView;
    public final ExportCallback onDone;

    public ExportCancelTask(SingleShotFlag flag, WebViewExporter exporter, Ref.ObjectRef timeoutHolder, ViewGroup viewGroup, WebView webView, ExportCallback exportCallback) {
        super();
        this.flag = flag;
        this.exporter = exporter;
        this.timeoutHolder = timeoutHolder;
        this.container = viewGroup;
        this.webView = webView;
        this.onDone = exportCallback;
    }

    @Override
    public final Object invoke() {
        WebViewExporter.failPreparation(this.flag, this.exporter, this.timeoutHolder, this.container, this.webView, this.onDone, "video_export_cancelled", "\u672c\u5730\u89c6\u9891\u5bfc\u51fa\u5df2\u53d6\u6d88", null);
        return Unit.INSTANCE;
    }
}
