/*
 * Answers plugin calls for the activity in one of two modes, chosen by kind. Kind 0 handles
 * capture: it validates the page URL, viewport size and script, then builds an offscreen WebView
 * behind the activity's content. It also arms a 20-second timeout on the capture's Handler and
 * gives the result callback to an abort action, the timeout and a CoverWebViewClient, so the
 * answer comes later from them. Any other kind sends gallery saves to the activity's MediaTools,
 * adding an _image flag that marks an image or a video.
 */
package app.cover;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.action.DelayedAction;
import app.callback.ExportCallback;
import com.gxblwx.appproject.MainActivity;

import f1.l_2;
import app.media.MediaTools;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import p2.m_2;

import java.util.Map;

public final class PluginCallHandler implements m_2 {
   /**
    * 0 selects the cover capture handler; any other value selects the gallery-save handler.
    */
   public final int kind;

   public final MainActivity activity;

   public PluginCallHandler(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void k(l_2 call, ExportCallback result) {
      Map options = null;
      switch (this.kind) {
         case 0: {
            // A capture call arriving while coverCapture is still null answers cover_inactive.
            if (((String) call.k).equals("capture")) {
               MediaTools coverCapture = this.activity.coverCapture;
               if (coverCapture != null) {
                  Object arguments = call.l;
                  Map args = arguments instanceof Map ? (Map) arguments : null;
                  Activity owner = (Activity) coverCapture.owner;
                  // A non-null extra marks a capture in progress, set further down, so a
                  // MediaTools runs one capture at a time.
                  if (coverCapture.extra != null) {
                     result.error("cover_busy", "封面正在生成", null);
                     return;
                  }

                  Object urlValue = args != null ? args.get("url") : null;
                  String url = urlValue instanceof String ? (String) urlValue : null;
                  String pageUrl = url == null ? "" : url;
                  Uri uri = Uri.parse(pageUrl);

                  Object widthValue = args != null ? args.get("width") : null;
                  Number widthNumber = widthValue instanceof Number ? (Number) widthValue : null;
                  // A missing or non-numeric size becomes 0 and fails the 240 minimum below;
                  // fractional numbers are truncated by intValue.
                  int width = widthNumber != null ? widthNumber.intValue() : 0;

                  Object heightValue = args != null ? args.get("height") : null;
                  Number heightNumber = heightValue instanceof Number ? (Number) heightValue : null;
                  int height = heightNumber != null ? heightNumber.intValue() : 0;

                  Object scriptValue = args != null ? args.get("script") : null;
                  String script = scriptValue instanceof String ? (String) scriptValue : null;

                  // The comparison is case-sensitive, so only the exact strings https and http
                  // pass.
                  if (!CollectionsKt.listOf(new String[]{"https", "http"}).contains(uri.getScheme())) {
                     result.error("cover_args", "封面参数无效", null);
                     return;
                  }

                  // Each side must lie in 240..1920 and the area must stay within 2073600:
                  // 1920x1080 passes exactly at the limit, 1920x1200 (2304000) is refused, and
                  // 240x1920 (460800) passes.
                  String host = uri.getHost();
                  // Only plain http(s) URLs without credentials and a bounded viewport (at most 1920x1080 pixels) are accepted
                  if (host == null || host.length() == 0 || uri.getUserInfo() != null
                          || 240 > width || width >= 1921 || 240 > height || height >= 1921
                          || width * height > 2073600 || script == null) {
                     result.error("cover_args", "封面参数无效", null);
                     return;
                  }

                  // A finishing or destroyed activity cannot host the capture WebView.
                  if (owner.isFinishing() || owner.isDestroyed()) {
                     result.error("cover_inactive", "封面暂不可用", null);
                     return;
                  }

                  View decorView = owner.getWindow().getDecorView();
                  ViewGroup root = decorView instanceof ViewGroup ? (ViewGroup) decorView : null;
                  if (root == null) {
                     result.error("cover_root", "封面暂不可用", null);
                     return;
                  }

                  WebView webView;
                  // A failure to construct the WebView is answered with cover_webview rather than
                  // propagated.
                  try {
                     webView = new WebView(owner);
                  } catch (Throwable e) {
                     result.error("cover_webview", "封面暂不可用", null);
                     return;
                  }

                  FrameLayout container = new FrameLayout(owner);
                  // finished is shared by the abort action, the timeout, the client and
                  // disposeWebView; loadState goes only to the client.
                  Ref.BooleanRef finished = new Ref.BooleanRef();
                  Ref.BooleanRef loadState = new Ref.BooleanRef();
                  Object token = new Object();
                  // Storing the abort action in extra is what the busy check above sees; the
                  // kind-1 copy built next becomes the body of the timeout.
                  coverCapture.extra = new CoverAbortAction(finished, coverCapture, token, webView, container, root, result, 0);
                  CoverAbortAction timeoutAction = new CoverAbortAction(finished, coverCapture, token, webView, container, root, result, 1);
                  // Give up on the capture if the page has not finished within 20 seconds
                  ((Handler) coverCapture.state).postAtTime(new DelayedAction(24, finished, timeoutAction), token,
                          SystemClock.uptimeMillis() + 20000L);

                  try {
                     // Render at CSS pixel size regardless of the screen density
                     double scale = 1.0 / RangesKt.coerceIn(owner.getResources().getDisplayMetrics().density, 0.5, 8.0);
                     // Scripts run on the page, while file and content access, autoplay without a
                     // gesture and script-opened windows are turned off.
                     webView.getSettings().setJavaScriptEnabled(true);
                     webView.getSettings().setAllowFileAccess(false);
                     webView.getSettings().setAllowContentAccess(false);
                     webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                     webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                     webView.getSettings().setUseWideViewPort(true);
                     webView.getSettings().setLoadWithOverviewMode(false);
                     webView.getSettings().setSupportZoom(false);
                     // At density 2.75 the scale is 1/2.75 ≈ 0.364, so the initial scale is 36
                     // percent; the density is clamped to 0.5..8 first, so the value ranges from
                     // 200 down to 13.
                     int initialScale = MathKt.roundToInt(100 * scale);
                     webView.setInitialScale(initialScale < 1 ? 1 : initialScale);
                     webView.setClickable(false);
                     webView.setFocusable(false);
                     container.setClipChildren(true);
                     container.setClipToPadding(true);
                     container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                     // Keep the offscreen container out of sight behind the activity content
                     container.setTranslationX(-2.0F);
                     container.setTranslationY(-2.0F);
                     // The WebView gets the full requested size inside a 1x1 container, which is
                     // added as the root's first child.
                     container.addView(webView, new ViewGroup.LayoutParams(width, height));
                     root.addView(container, 0, new ViewGroup.LayoutParams(1, 1));
                     // Measuring and laying out by hand gives
                     // the WebView its real size despite the 1x1 container.
                     webView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                             View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                     webView.layout(0, 0, width, height);
                     // The client receives the shared flags, views, result, size, scale and
                     // script, and takes over answering the call.
                     webView.setWebViewClient(new CoverWebViewClient(loadState, finished, coverCapture, token, webView,
                             container, root, result, width, height, scale, script));
                     webView.loadUrl(pageUrl);
                     // Returns without answering, because result now rests with the objects
                     // created above.
                     return;
                  } catch (Throwable e) {
                     // Any setup failure tears down through disposeWebView with the cover_load
                     // code and the same shared state.
                     MediaTools.disposeWebView(finished, coverCapture, token, webView, container, root, result, null, "cover_load", 128);
                     return;
                  }
               } else {
                  result.error("cover_inactive", "封面暂不可用", null);
               }
            } else {
               result.notImplemented();
            }
            return;
         }
         // Both save calls copy the arguments with _image added, true for images and false for
         // videos; MapsKt.plus leaves the caller's map unchanged.
         default: {
            Object arguments = call.l;
            String method = (String) call.k;
            if (method.equals("saveVideoToGallery")) {
               MediaTools saver = this.activity.mediaSaver;
               Map args = arguments instanceof Map ? (Map) arguments : null;
               if (args != null) {
                  options = MapsKt.plus(args, new Pair("_image", Boolean.FALSE));
               }

               // Non-map arguments leave options null, so saveMedia receives null.
               saver.saveMedia(options, result);
            } else if (method.equals("saveImageToGallery")) {
               MediaTools saver = this.activity.mediaSaver;
               Map args = arguments instanceof Map ? (Map) arguments : null;
               if (args != null) {
                  options = MapsKt.plus(args, new Pair("_image", Boolean.TRUE));
               }

               saver.saveMedia(options, result);
            } else {
               result.notImplemented();
            }
            return;
         }
      }
   }
}
