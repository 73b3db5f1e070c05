/*
 * Runnable that, when run, fails the export through WebViewExporter.failPreparation with the
 * "web_prepare_timeout" code, a user-facing message and no cause. It takes the same
 * SingleShotFlag, timeout holder, container and WebView as ExportCancelTask, so a timeout and a
 * cancel both end preparation through the same method on shared state.
 */
package app.cover;

import android.view.ViewGroup;
import android.webkit.WebView;

import app.callback.ExportCallback;
import app.export.WebViewExporter;
import kotlin.jvm.internal.Ref;

public final class PrepareTimeoutTask implements Runnable {
    public final SingleShotFlag flag;
    public final WebViewExporter exporter;
    public final Ref.ObjectRef timeoutHolder;
    public final ViewGroup container;
    public final WebView webView;
    public final ExportCallback onDone;

    public PrepareTimeoutTask(SingleShotFlag flag, WebViewExporter exporter, Ref.ObjectRef timeoutHolder, ViewGroup viewGroup, WebView webView, ExportCallback exportCallback) {
        super();
        this.flag = flag;
        this.exporter = exporter;
        this.timeoutHolder = timeoutHolder;
        this.container = viewGroup;
        this.webView = webView;
        this.onDone = exportCallback;
    }

    @Override
    public final void run() {
        WebViewExporter.failPreparation(this.flag, this.exporter, this.timeoutHolder, this.container, this.webView, this.onDone, "web_prepare_timeout", "\u52a8\u753b HTML \u52a0\u8f7d\u6216\u51c6\u5907\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5", null);
    }
}
