/*
 * Receives the results of evaluateJavascript calls on the cover WebView. classId 1 ignores the
 * value and starts the first state query. classId 0 reads the state the page reports and then
 * either schedules a snapshot, ends the capture with an error, or schedules another poll 100 ms
 * later. Together with CoverSnapshotTask it forms a loop that runs until the state reads ready or
 * error, or until the shared BooleanRef becomes true.
 */
package app.cover;

import android.os.Handler;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import app.action.DelayedAction;
import app.callback.ExportCallback;
import app.media.MediaTools;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class CoverStateReceiver implements ValueCallback {
    public final int classId;
    public final Ref.BooleanRef state;
    public final int width;
    public final int height;
    public final WebView webView;
    public final MediaTools exporter;
    public final Object token;
    public final FrameLayout overlay;
    public final ViewGroup container;
    public final ExportCallback onDone;

    public CoverStateReceiver(Ref.BooleanRef flag, int i, int i2, WebView webView, MediaTools mediaTools, Object obj, FrameLayout frameLayout, ViewGroup viewGroup, ExportCallback exportCallback) {
        this.classId = 0;
        this.state = flag;
        this.width = i;
        this.height = i2;
        this.webView = webView;
        this.exporter = mediaTools;
        this.token = obj;
        this.overlay = frameLayout;
        this.container = viewGroup;
        this.onDone = exportCallback;
    }

    public CoverStateReceiver(Ref.BooleanRef flag, WebView webView, int i, int i2, MediaTools mediaTools, Object obj, FrameLayout frameLayout, ViewGroup viewGroup, ExportCallback exportCallback) {
        this.classId = 1;
        this.state = flag;
        this.webView = webView;
        this.width = i;
        this.height = i2;
        this.exporter = mediaTools;
        this.token = obj;
        this.overlay = frameLayout;
        this.container = viewGroup;
        this.onDone = exportCallback;
    }

    @Override
    public final void onReceiveValue(Object state) {
        // WebView delivers the result as a JSON string, so a JavaScript string ready arrives with
        // its quotes, which is why the literals below are quoted.
        final String state2 = (String) state;
        switch (this.classId) {
            case 0:
                // The page reports its cover state; take the snapshot when ready, otherwise poll again.
                if (!this.state.element) {
                    if (Intrinsics.areEqual(state2, "\"ready\"")) {
                        // The post goes to the exporter's Handler tagged with token, so
                        // Handler.removeCallbacksAndMessages(token) can drop every pending step at
                        // once.
                        CoverSnapshotTask snapshotTask = new CoverSnapshotTask(this.width, this.height, this.webView, this.state, this.exporter, this.token, this.overlay, this.container, this.onDone);
                        ((Handler) this.exporter.state).postAtTime(new DelayedAction(24, this.state, snapshotTask), this.token, SystemClock.uptimeMillis() + 100L);
                    } else if (Intrinsics.areEqual(state2, "\"error\"")) {
                        MediaTools.disposeWebView(this.state, this.exporter, this.token, this.webView, this.overlay, this.container, this.onDone, null, "cover_frame", 128);
                    } else {
                        // Any other value, such as "null" while the page has not set the variable
                        // yet, polls again through the classId 1 snapshot task.
                        CoverSnapshotTask pollTask = new CoverSnapshotTask(this.state, this.webView, this.width, this.height, this.exporter, this.token, this.overlay, this.container, this.onDone);
                        ((Handler) this.exporter.state).postAtTime(new DelayedAction(24, this.state, pollTask), this.token, SystemClock.uptimeMillis() + 100L);
                    }
                }
                return;
            default:
                // Reached once the injected script finishes; its result is not read.
                if (!this.state.element) {
                    this.webView.evaluateJavascript("window.__WUXIANG_COVER_STATE__", new CoverStateReceiver(this.state, this.width, this.height, this.webView, this.exporter, this.token, this.overlay, this.container, this.onDone));
                }
                return;
        }
    }
}
