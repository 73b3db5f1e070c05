/*
 * Zero-argument callback that ends a cover capture by calling MediaTools.disposeWebView with no
 * image bytes and a reason code chosen by classId. It passes on the done flag, Handler token and
 * views it was given, the same kind of state the other cover tasks hand to disposeWebView.
 */
package app.cover;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import app.callback.ExportCallback;
import app.media.MediaTools;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class CoverAbortAction implements Function0 {
    public final int classId;
    public final Ref.BooleanRef state;
    public final MediaTools exporter;
    public final Object token;
    public final WebView webView;
    public final FrameLayout overlay;
    public final ViewGroup container;
    public final ExportCallback onDone;

    public CoverAbortAction(Ref.BooleanRef state, MediaTools mediaTools, Object obj, WebView webView, FrameLayout frameLayout, ViewGroup viewGroup, ExportCallback exportCallback, int classId) {
        super();
        this.classId = classId;
        this.state = state;
        this.exporter = mediaTools;
        this.token = obj;
        this.webView = webView;
        this.overlay = frameLayout;
        this.container = viewGroup;
        this.onDone = exportCallback;
    }

    @Override
    public final Object invoke() {
        // classId 0 reports "cover_cancelled"; every other value, such as 1, reports
        // "cover_timeout".
        switch (this.classId) {
            case 0:
                MediaTools.disposeWebView(this.state, this.exporter, this.token, this.webView, this.overlay, this.container, this.onDone, null, "cover_cancelled", 128);
                break;
            default:
                MediaTools.disposeWebView(this.state, this.exporter, this.token, this.webView, this.overlay, this.container, this.onDone, null, "cover_timeout", 128);
                break;
        }
        return Unit.INSTANCE;
    }
}
