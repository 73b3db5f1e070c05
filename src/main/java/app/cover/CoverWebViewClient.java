/*
 * WebViewClient that drives a cover page. After the first finished load it injects a viewport tag
 * and the page script, then hands off to CoverStateReceiver to poll for readiness. doneState is
 * the flag shared with the whole polling chain, and load or HTTP errors on the main frame end the
 * capture through MediaTools.disposeWebView. injectedState makes the injection happen once and,
 * once set, blocks further navigation.
 */
package app.cover;

import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import app.callback.ExportCallback;
import app.media.MediaTools;
import app.viewport.ViewportFormatter;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class CoverWebViewClient extends WebViewClient {
    public final Ref.BooleanRef injectedState;
    public final Ref.BooleanRef doneState;
    public final MediaTools exporter;
    public final Object token;
    public final WebView webView;
    public final FrameLayout overlay;
    public final ViewGroup container;
    public final ExportCallback onDone;
    public final int width;
    public final int height;
    public final double scale;
    public final String script;

    public CoverWebViewClient(Ref.BooleanRef flag, Ref.BooleanRef flag2, MediaTools mediaTools, Object obj, WebView webView, FrameLayout frameLayout, ViewGroup viewGroup, ExportCallback exportCallback, int i, int i2, double d, String string) {
        this.injectedState = flag;
        this.doneState = flag2;
        this.exporter = mediaTools;
        this.token = obj;
        this.webView = webView;
        this.overlay = frameLayout;
        this.container = viewGroup;
        this.onDone = exportCallback;
        this.width = i;
        this.height = i2;
        this.scale = d;
        this.script = string;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // onPageFinished can fire more than once, for instance after redirects; the two flags
        // limit the script to a single run and skip it once the capture has ended.
        if (!this.doneState.element) {
            if (!this.injectedState.element) {
                this.injectedState.element = true;
                // Set the viewport meta tag, then run the page script.
                webView.evaluateJavascript(StringsKt.trimIndent("\n                        (function(){var m=document.querySelector('meta[name=\"viewport\"]')||document.createElement('meta');\n                        m.name='viewport';m.content='"
                        + ViewportFormatter.format(this.width, this.height, this.scale)
                        + "';if(!m.isConnected)document.head.appendChild(m);})();\n                        " + this.script
                        + "\n                    "), new CoverStateReceiver(this.doneState, this.webView, this.width, this.height, this.exporter, this.token, this.overlay, this.container, this.onDone));
            }
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources, such as a missing image, are ignored; only a failure of the
        // main document ends the capture.
        if (request.isForMainFrame()) {
            MediaTools.disposeWebView(this.doneState, this.exporter, this.token, this.webView, this.overlay, this.container, this.onDone, null, "cover_load", 128);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request.isForMainFrame()) {
            MediaTools.disposeWebView(this.doneState, this.exporter, this.token, this.webView, this.overlay, this.container, this.onDone, null, "cover_http", 128);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // Block navigation once the script was injected, and any non-http(s) scheme.
        if (this.injectedState.element) {
            // Returning true cancels the navigation, so the prepared page stays in place while it
            // is polled.
            return true;
        }
        // A null scheme is not in the list, so it is blocked too, and links such as intent: or
        // file: are refused even before injection.
        if (!CollectionsKt.listOf("http", "https").contains(request.getUrl().getScheme())) {
            return true;
        }
        return false;
    }
}
