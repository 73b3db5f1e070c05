package app.preparation;

import android.webkit.WebView;

import app.cover.ExportWebViewClient;
import app.cover.SingleShotFlag;

/**
 * Runs the export script again for a page that was not ready yet, unless preparation has ended.
 */
public final class PreparationRetry implements Runnable {
    public final SingleShotFlag flag;
    public final ExportWebViewClient client;
    public final WebView webView;
    public final String url;

    public PreparationRetry(SingleShotFlag flag, ExportWebViewClient client, WebView webView, String url) {
        this.flag = flag;
        this.client = client;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public final void run() {
        if (!this.flag.claimed) {
            this.client.onPageFinished(this.webView, this.url);
        }
    }
}
