/*
 * Zero-argument task with two modes, picked by which constructor built it. classId 0 draws the
 * WebView into a scaled JPEG and passes the bytes to MediaTools.disposeWebView. classId 1 asks the
 * page for its cover state again through a CoverStateReceiver, which in turn schedules this task.
 * The shared BooleanRef is checked before each poll, so once it is true no further query is made.
 */
package app.cover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

import app.callback.ExportCallback;
import app.media.MediaTools;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;

public final class CoverSnapshotTask implements Function0 {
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

    public CoverSnapshotTask(int i, int i2, WebView webView, Ref.BooleanRef flag, MediaTools mediaTools, Object obj, FrameLayout frameLayout, ViewGroup viewGroup, ExportCallback exportCallback) {
        this.classId = 0;
        this.width = i;
        this.height = i2;
        this.webView = webView;
        this.state = flag;
        this.exporter = mediaTools;
        this.token = obj;
        this.overlay = frameLayout;
        this.container = viewGroup;
        this.onDone = exportCallback;
    }

    public CoverSnapshotTask(Ref.BooleanRef flag, WebView webView, int i, int i2, MediaTools mediaTools, Object obj, FrameLayout frameLayout, ViewGroup viewGroup, ExportCallback exportCallback) {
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
    public final Object invoke() {
        switch (this.classId) {
            case 0: {
                Bitmap bitmapOf = null;
                try {
                    // Scale the page so its longer side is 640 pixels.
                    double d5 = 640.0 / Math.max(this.width, this.height);
                    // Example: a 1080 by 1920 page gives d5 = 640/1920 ≈ 0.333 and a 360 by 640
                    // bitmap, and the canvas is scaled by the same factor so the whole page fits.
                    bitmapOf = Bitmap.createBitmap(MathKt.roundToInt(this.width * d5), MathKt.roundToInt(this.height * d5), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapOf);
                    // The white fill keeps transparent page areas from turning black in the JPEG,
                    // which has no alpha channel.
                    canvas.drawColor(Color.WHITE);
                    float scale = (float) d5;
                    canvas.scale(scale, scale);
                    this.webView.draw(canvas);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // compress returns false when encoding fails; the thrown exception reaches the
                    // catch below, which reports "cover_snapshot".
                    if (!bitmapOf.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // On success the JPEG bytes are passed with no error code.
                    MediaTools.disposeWebView(this.state, this.exporter, this.token, this.webView, this.overlay, this.container, this.onDone, byteArrayOutputStream.toByteArray(), null, 256);
                } catch (Throwable th) {
                    try {
                        MediaTools.disposeWebView(this.state, this.exporter, this.token, this.webView, this.overlay, this.container, this.onDone, null, "cover_snapshot", 128);
                    } finally {
                        if (bitmapOf != null) {
                            bitmapOf.recycle();
                        }
                    }
                    return Unit.INSTANCE;
                }
                // The bitmap is recycled only after its pixels were copied into the byte stream,
                // so the delivered array stays valid.
                bitmapOf.recycle();
                return Unit.INSTANCE;
            }
            default: {
                // In poll mode nothing is queried once the shared flag is set, which ends the
                // polling loop.
                if (!this.state.element) {
                    this.webView.evaluateJavascript("window.__WUXIANG_COVER_STATE__", new CoverStateReceiver(this.state, this.width, this.height, this.webView, this.exporter, this.token, this.overlay, this.container, this.onDone));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
