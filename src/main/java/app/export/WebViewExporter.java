/*
 * Renders a web page in an off-screen WebView and encodes it frame by frame into an MP4 file,
 * reporting progress and one final outcome to an ExportCallback. exportVideo builds the WebView
 * inside a 1×1 container in the decor view, keeps the screen on, posts a 30-second preparation
 * timeout, stores a cancel task in pendingError, and loads the page through an ExportWebViewClient
 * that carries every export parameter. buildExportScript and buildViewportCheckScript return
 * JavaScript for evaluation in that page. runExport seeks the page one frame at a time until the
 * frame counter reaches the frame count, then finishes the encoder. Each ending path shown here
 * first wins a SingleShotFlag claim before it cancels the timeout, releases the WebView and
 * reports, so only one of them reports.
 */
package app.export;

import app.media.ExecutionException;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.collections.MapsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import app.cover.ExportCancelTask;
import app.cover.ExportProgressTask;
import app.cover.ExportStartCallback;
import app.cover.ExportWebViewClient;
import app.cover.Mp4Encoder;
import app.cover.PrepareTimeoutTask;
import app.cover.SingleShotFlag;

import kotlin.text.StringsKt;

import app.viewport.ViewportFormatter;


import tasks.TaskHolder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;


import java.io.File;
import java.util.Map;

import app.callback.ExportCallback;

import app.dispatch.Dispatcher;

/**
 * 本地视频导出的 WebView 调度入口。
 */
public final class WebViewExporter {
    /**
     * Set while FLAG_KEEP_SCREEN_ON is on the activity window, and cleared by releaseWebView.
     * throwIfIncomplete reads it as the task's completion flag.
     */
    public boolean keepScreenOn;
    /**
     * During an export this holds the ExportCancelTask, and every successful claim resets it to
     * null. In task use it holds the Exception that throwIfIncomplete reports.
     */
    public Object pendingError;
    /**
     * The Activity in the export constructor, which releaseWebView and exportVideo cast back. In
     * the no-argument constructor it is a plain monitor object.
     */
    public final Object lock;
    public final Object pendingTask;
    /**
     * A main-looper Handler for posting timeouts and progress. throwIfIncomplete reads the same
     * field as the task's Boolean result.
     */
    public Object handler;

    // 作为任务状态使用时：lock 为同步锁，handler 存放结果。
    public WebViewExporter() {
        // handler and pendingError stay null here, so exportVideo and postProgress, which cast
        // lock to Activity and handler to Handler, need an instance from the Activity constructor.
        lock = new Object();
        // The holder gets its own fresh monitor object and is kept in pendingTask.
        final TaskHolder holder = new TaskHolder();
        holder.lock = new Object();
        pendingTask = holder;
    }

    /**
     * Returns a self-invoking script whose value tells the caller how far the page is. The codes
     * are: -4 when a creator_device_v1 page failed to boot, -3 when such a page is not ready yet,
     * 0 when neither seek function exists or anything throws, -2 on an aspect-ratio mismatch, -1
     * when no positive duration is found, and otherwise the authored duration in seconds. Before
     * any check, the script pauses playback, swaps the play hook for a state getter, and writes
     * the viewport meta from ViewportFormatter.format(width, height, scale).
     */
    public static final String buildExportScript(final WebViewExporter exporter, final int width, final int height, final double scale, final boolean enhanceLegibility, final int captionFontPx, final double strokeWidth, final String setupScript) {
        // The legibility stylesheet is added only when enhanceLegibility is set and captionFontPx
        // is above zero. Its captions use max(captionFontPx px, 2.35vw) and a stroke of
        // strokeWidth px. A null setupScript becomes the literal true, and errors thrown by it are
        // swallowed. The ratio is checked in JavaScript against width/height. For 1280×720, the
        // default config of 1920×1080 gives 1.7778 on both sides and passes, while an authored
        // 1080×1920 gives 0.5625 and returns -2.
        return StringsKt.trimIndent("\n            (function(){\n              try {\n                window.__WUXIANG_EXPORTING__=true;\n                if(typeof window.__WUXIANG_PAUSE__==='function'){window.__WUXIANG_PAUSE__();}\n                window.__WUXIANG_PLAY__=function(){return typeof window.__WUXIANG_GET_STATE__==='function'?window.__WUXIANG_GET_STATE__():{state:'paused',playing:false};};\n                var viewport=document.querySelector('meta[name=\"viewport\"]')||document.createElement('meta');\n                viewport.name='viewport';\n                viewport.content='" + ViewportFormatter.format(width, height, scale) + "';\n                if(!viewport.isConnected){(document.head||document.documentElement).appendChild(viewport);}\n                document.documentElement.style.width='100%';\n                document.documentElement.style.height='100%';\n                document.body.style.width='100%';\n                document.body.style.height='100%';\n                " + (enhanceLegibility && captionFontPx > 0 ? StringsKt.trimIndent("\n            document.documentElement.classList.add('wuxiang-export-720p');\n            var style=document.getElementById('wuxiang-720p-legibility')||document.createElement('style');\n            style.id='wuxiang-720p-legibility';\n            style.textContent=`\n                html.wuxiang-export-720p #canvas-stage,\n                html.wuxiang-export-720p .canvas-stage,\n                html.wuxiang-export-720p .wuxiang-stage,\n                html.wuxiang-export-720p [data-wuxiang-stage] {\n                  width: 100vw !important;\n                  height: 100vh !important;\n                  min-width: 0 !important;\n                  min-height: 0 !important;\n                  max-width: 100vw !important;\n                  max-height: 100vh !important;\n                  overflow: hidden !important;\n                  flex: 0 0 auto !important;\n                  flex-shrink: 0 !important;\n                }\n                html.wuxiang-export-720p .narration,\n                html.wuxiang-export-720p .subtitle,\n                html.wuxiang-export-720p .subtitles,\n                html.wuxiang-export-720p .caption,\n                html.wuxiang-export-720p [id*=\"narration\"],\n                html.wuxiang-export-720p [id*=\"subtitle\"],\n                html.wuxiang-export-720p [id*=\"caption\"] {\n                  font-size: max(" + captionFontPx + "px, 2.35vw) !important;\n                  line-height: 1.45 !important;\n                  font-weight: 650 !important;\n                  -webkit-text-stroke: " + strokeWidth + "px rgba(0,0,0,.58) !important;\n                  text-shadow: 0 3px 7px rgba(0,0,0,.96), 0 0 2px rgba(0,0,0,.9) !important;\n                  paint-order: stroke fill !important;\n                }\n                html.wuxiang-export-720p .scene-title,\n                html.wuxiang-export-720p [id*=\"scene-title\"] {\n                  font-size: max(44px, 2.5vw) !important;\n                  font-weight: 750 !important;\n                  -webkit-text-stroke: .55px rgba(0,0,0,.5) !important;\n                  text-shadow: 0 3px 7px rgba(0,0,0,.9) !important;\n                }\n                html.wuxiang-export-720p .main-title,\n                html.wuxiang-export-720p .final-title,\n                html.wuxiang-export-720p [id*=\"main-title\"],\n                html.wuxiang-export-720p [id*=\"final-title\"] {\n                  font-size: max(64px, 4vw) !important;\n                  -webkit-text-stroke: .75px rgba(0,0,0,.52) !important;\n                  text-shadow: 0 4px 10px rgba(0,0,0,.9) !important;\n                }\n                html.wuxiang-export-720p .key-point,\n                html.wuxiang-export-720p [id*=\"key-point\"] {\n                  font-size: max(28px, 1.65vw) !important;\n                  font-weight: 650 !important;\n                  -webkit-text-stroke: .45px rgba(0,0,0,.5) !important;\n                }\n                html.wuxiang-export-720p .key-point-container,\n                html.wuxiang-export-720p .key-point-card,\n                html.wuxiang-export-720p [id*=\"key-point-container\"],\n                html.wuxiang-export-720p [id*=\"key-point-card\"] {\n                  width: min(500px, 40vw) !important;\n                  max-width: 40vw !important;\n                  box-sizing: border-box !important;\n                  padding: 14px 18px !important;\n                }\n                html.wuxiang-export-720p .caption-container,\n                html.wuxiang-export-720p .subtitle-container,\n                html.wuxiang-export-720p [id*=\"caption-container\"],\n                html.wuxiang-export-720p [id*=\"subtitle-container\"] {\n                  width: min(1100px, 88vw) !important;\n                  max-width: 88vw !important;\n                  box-sizing: border-box !important;\n                  padding: 12px 20px !important;\n                }\n                html.wuxiang-export-720p .key-point-label {\n                  display: none !important;\n                }\n            `;\n            if(!style.isConnected){(document.head||document.documentElement).appendChild(style);}\n            ") : "") + "\n                if(window.__ANIMATION_CONFIG__&&window.__ANIMATION_CONFIG__.deliveryMode==='creator_device_v1'){\n                  if(window.__bootFailed)return -4;\n                  if(!window.__CREATOR_READY__)return -3;\n                }\n                var ready=typeof window.__WUXIANG_PLAYER_SEEK__==='function'||typeof window.__WUXIANG_SEEK__==='function';\n                if(!ready){return 0;}\n                try { " + ((setupScript == null) ? "true" : setupScript) + "; } catch (_) {}\n                var config=window.__ANIMATION_CONFIG__||{};\n                var authoredRatio=Number(config.width||1920)/Number(config.height||1080);\n                if(!Number.isFinite(authoredRatio)||Math.abs(authoredRatio-" + width + "/" + height + ")>0.003){return -2;}\n                var playback=typeof window.__WUXIANG_GET_STATE__==='function'?window.__WUXIANG_GET_STATE__():null;\n                var authored=Number(playback&&playback.duration||window.__ANIMATION_CONFIG__&&window.__ANIMATION_CONFIG__.durationSeconds);\n                return Number.isFinite(authored)&&authored>0?authored:-1;\n              } catch (_) {\n                return 0;\n              }\n            })()\n        ");
    }

    /**
     * Returns a boolean script that is true only when the layout and visual viewport sizes both
     * match width×height within the tolerance, and devicePixelRatio times the visual viewport
     * scale is within 0.03 of 1, that is, one CSS pixel per device pixel.
     */
    public static final String buildViewportCheckScript(final WebViewExporter exporter, final int width, final int height) {
        // The tolerance is one percent of the size, but never under 4 px. At 1280×720 that gives
        // 12 px horizontally and 7 px vertically, because the integer division 720/100 yields 7.
        final int max = Math.max(4, width / 100);
        final int max2 = Math.max(4, height / 100);
        return StringsKt.trimIndent("\n            (function(){\n              var viewport=window.visualViewport;\n              var w=Math.round(document.documentElement.clientWidth||window.innerWidth||0);\n              var h=Math.round(document.documentElement.clientHeight||window.innerHeight||0);\n              var visibleW=Math.round(viewport?viewport.width:(window.innerWidth||0));\n              var visibleH=Math.round(viewport?viewport.height:(window.innerHeight||0));\n              var pixelScale=(Number(window.devicePixelRatio)||1)*(viewport?viewport.scale:1);\n              return Math.abs(w-" + width + ")<=" + max + "&&\n                Math.abs(h-" + height + ")<=" + max2 + "&&\n                Math.abs(visibleW-" + width + ")<=" + max + "&&\n                Math.abs(visibleH-" + height + ")<=" + max2 + "&&\n                Math.abs(pixelScale-1)<=0.03;\n            })()\n        ");
    }

    /**
     * exportProgress.element is the index of the next frame to capture. The ExportStartCallback
     * handed to evaluateJavascript receives the seek result together with all of the export state,
     * including that counter and the timeout holder.
     */
    public static final void runExport(final SingleShotFlag flag, final WebViewExporter webViewExporter, final WebView webView, final int frameCount, final int frameRate, final Mp4Encoder mp4Encoder, final Ref.IntRef exportProgress, final int width, final int height, final String exportId, final ViewGroup viewGroup, final File file, final ExportCallback exportCallback, final Ref.ObjectRef timeoutHolder) {
        // Once another path has claimed the flag (timeout, cancel or failure), nothing more is
        // seeked or encoded.
        if (flag.claimed) {
            return;
        }
        if (exportProgress.element < frameCount) {
            // The frame index is converted to a time on the page clock. For example, frame 45 at
            // 30 fps seeks to 1.5 s.
            final double seconds = exportProgress.element / (double)frameRate;
            try {
                // The player seek takes precedence over the plain seek. The trailing true gives
                // the callback a definite script value.
                webView.evaluateJavascript("(typeof window.__WUXIANG_PLAYER_SEEK__==='function'?window.__WUXIANG_PLAYER_SEEK__:window.__WUXIANG_SEEK__)(" + seconds + "); true;", new ExportStartCallback(flag, webViewExporter, webView, width, height, mp4Encoder, exportProgress, frameCount, frameRate, exportId, viewGroup, file, exportCallback, timeoutHolder));
                return;
            }
            catch (final Throwable error) {
                // Only a throw from evaluateJavascript itself lands here. The failure is routed
                // through failExport with the code frame_seek_failed.
                failExport(flag, webViewExporter, timeoutHolder, viewGroup, webView, mp4Encoder, exportCallback, file, "frame_seek_failed", "\u5b9a\u4f4d\u672c\u5730\u89c6\u9891\u5e27\u5931\u8d25", error);
                return;
            }
        }
        // Reaching here means every frame was handed over, so the 0.95 finishing stage is reported
        // before the encoder is finalized.
        webViewExporter.postProgress(exportId, 0.95, "finishing", "\u6b63\u5728\u5199\u5165 MP4 \u6587\u4ef6");
        final Object timeout = timeoutHolder.element;
        // The holder must be filled before encoding ends. A null value raises Kotlin's
        // uninitialized-property error under the name exportTimeout.
        if (timeout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exportTimeout");
            throw null;
        }
        final Runnable runnable = (Runnable)timeout;
        final Handler handler = (Handler)webViewExporter.handler;
        try {
            // finish runs before the claim, so a throw from it is caught below and handled as a
            // failure rather than a success.
            mp4Encoder.finish();
            // Losing the claim means a timeout or cancel already reported. The finished file is
            // deleted, and nothing further is sent to the callback.
            if (!flag.tryClaim()) {
                try {
                    file.delete();
                }
                catch (final Throwable deleteError) {
                    // createFailure only wraps the error, and its result is dropped, so a failed
                    // delete is ignored.
                    ResultKt.createFailure(deleteError);
                }
                return;
            }
            webViewExporter.pendingError = null;
            // The pending timeout is removed so that it cannot fire after this result has been
            // reported.
            handler.removeCallbacks(runnable);
            webViewExporter.releaseWebView(viewGroup, webView);
            final long length = file.length();
            // A finished but empty file counts as a failure. It is deleted, and empty_video is
            // reported instead of success.
            if (length > 0L) {
                webViewExporter.postProgress(exportId, 1.0, "done", "\u672c\u5730\u89c6\u9891\u5bfc\u51fa\u5b8c\u6210");
                // The success map carries the absolute path and the byte length of the written
                // file.
                exportCallback.success(MapsKt.mapOf(new Pair[] { new Pair("path", file.getAbsolutePath()), new Pair("byteCount", (int)length) }));
                return;
            }
            try {
                file.delete();
            }
            catch (final Throwable deleteError) {
                ResultKt.createFailure(deleteError);
            }
            exportCallback.error("empty_video", "\u672c\u5730\u89c6\u9891\u5bfc\u51fa\u7ed3\u679c\u4e3a\u7a7a", null);
        }
        catch (final Throwable failure) {
            // The callback hears about the error only if this path wins the claim. The encoder is
            // then released with releaseAll, since finish did not complete, and the partial file
            // is removed.
            if (flag.tryClaim()) {
                webViewExporter.pendingError = null;
                handler.removeCallbacks(runnable);
                webViewExporter.releaseWebView(viewGroup, webView);
                mp4Encoder.releaseAll();
                try {
                    file.delete();
                }
                catch (final Throwable deleteError) {
                    ResultKt.createFailure(deleteError);
                }
                final StringBuilder value = new StringBuilder();
                value.append("\u672c\u5730\u89c6\u9891\u5bfc\u51fa\u5931\u8d25\uff1a");
                value.append(failure.getMessage());
                exportCallback.error("video_export_failed", value.toString(), null);
            }
        }
    }

    /**
     * Shared failure exit for the encoding phase. A lost claim returns at once. A won claim drops
     * the cancel task, removes the timeout, releases the WebView, releases the encoder, deletes
     * the output file and reports the code. These steps run in that order, so the callback always
     * comes after cleanup.
     */
    public static final void failExport(final SingleShotFlag flag, final WebViewExporter webViewExporter, final Ref.ObjectRef timeoutHolder, final ViewGroup viewGroup, final WebView webView, final Mp4Encoder mp4Encoder, final ExportCallback exportCallback, final File file, final String code, String description, final Throwable error) {
        if (!flag.tryClaim()) {
            return;
        }
        webViewExporter.pendingError = null;
        final Handler handler = (Handler)webViewExporter.handler;
        final Object timeout = timeoutHolder.element;
        if (timeout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exportTimeout");
            throw null;
        }
        handler.removeCallbacks((Runnable)timeout);
        webViewExporter.releaseWebView(viewGroup, webView);
        mp4Encoder.releaseAll();
        try {
            file.delete();
        }
        catch (final Throwable deleteError) {
            ResultKt.createFailure(deleteError);
        }
        // A non-null error message is appended after a full-width colon. For example, description
        // X with message boom is reported as X：boom, while an error without a message leaves the
        // description unchanged.
        if (error != null) {
            final String message = error.getMessage();
            if (message != null) {
                final StringBuilder value = new StringBuilder();
                value.append(description);
                value.append("\uff1a");
                value.append(message);
                final String detailed = value.toString();
                if (detailed != null) {
                    description = detailed;
                }
            }
        }
        exportCallback.error(code, description, null);
    }

    /**
     * Numbers are truncated by intValue, so 29.97 becomes 29. Strings must parse as whole
     * integers, so "30" gives 30 while "30.0" or "abc" fall back to the default. null and any
     * other type also return the default.
     */
    public static int toIntOrDefault(final int defaultValue, final Object value) {
        if (value instanceof Number) {
            return ((Number)value).intValue();
        }
        if (value instanceof String) {
            final Integer parsed = StringsKt.toIntOrNull((String)value);
            if (parsed != null) {
                return parsed;
            }
        }
        return defaultValue;
    }

    /**
     * Same claim-then-cleanup exit as failExport, for the phase before encoding starts. It takes
     * no encoder or file and touches neither. A null timeout is reported as preparationTimeout.
     */
    public static final void failPreparation(final SingleShotFlag flag, final WebViewExporter webViewExporter, final Ref.ObjectRef timeoutHolder, final ViewGroup viewGroup, final WebView webView, final ExportCallback exportCallback, final String code, String description, final Throwable error) {
        if (!flag.tryClaim()) {
            return;
        }
        webViewExporter.pendingError = null;
        final Handler handler = (Handler)webViewExporter.handler;
        final Object timeout = timeoutHolder.element;
        if (timeout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preparationTimeout");
            throw null;
        }
        handler.removeCallbacks((Runnable)timeout);
        webViewExporter.releaseWebView(viewGroup, webView);
        if (error != null) {
            final String message = error.getMessage();
            if (message != null) {
                final StringBuilder value = new StringBuilder();
                value.append(description);
                value.append("\uff1a");
                value.append(message);
                final String detailed = value.toString();
                if (detailed != null) {
                    description = detailed;
                }
            }
        }
        exportCallback.error(code, description, null);
    }

    /**
     * Each teardown step sits in its own try block, so a failure in one still lets the later steps
     * run, and destroy always comes last among the WebView calls.
     */
    public void releaseWebView(final ViewGroup viewGroup, final WebView webView) {
        try {
            webView.stopLoading();
        }
        catch (final Throwable error) {
            ResultKt.createFailure(error);
        }
        try {
            // Replacing the client with a plain WebViewClient stops the export client from
            // receiving further page events.
            webView.setWebViewClient(new WebViewClient());
        }
        catch (final Throwable error) {
            ResultKt.createFailure(error);
        }
        try {
            final ViewParent parent = webView.getParent();
            ViewGroup viewGroup2;
            // A parent that is not a ViewGroup is treated as no parent at all.
            if (parent instanceof ViewGroup) {
                viewGroup2 = (ViewGroup)parent;
            }
            else {
                viewGroup2 = null;
            }
            if (viewGroup2 != null) {
                viewGroup2.removeView(webView);
            }
            // When the WebView sits in its own container, as exportVideo arranges it, the
            // container is the parent, and that container is what gets removed from the decor
            // view. Otherwise the WebView is removed from viewGroup directly.
            if (viewGroup2 == null || viewGroup2 == viewGroup) {
                viewGroup.removeView(webView);
            }
            else {
                viewGroup.removeView(viewGroup2);
            }
        }
        catch (final Throwable error) {
            ResultKt.createFailure(error);
        }
        try {
            webView.destroy();
        }
        catch (final Throwable error) {
            ResultKt.createFailure(error);
        }
        // The guard makes the flag cleanup run once, even when several exit paths call
        // releaseWebView.
        if (this.keepScreenOn) {
            // 清除 FLAG_KEEP_SCREEN_ON，恢复系统默认的熄屏行为
            ((Activity)this.lock).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.keepScreenOn = false;
        }
    }

    public void postProgress(final String exportId, final double progress, final String stage, final String message) {
        // A blank exportId suppresses all progress events. exportVideo substitutes an empty string
        // when the argument is missing. Each event is posted to the main handler, so it runs later
        // on the main thread.
        if (!StringsKt.isBlank(exportId)) {
            ((Handler)this.handler).post(new ExportProgressTask(this, exportId, progress, stage, message));
        }
    }

    // 任务已完成时抛出重复完成异常，附带当前状态说明
    public void throwIfIncomplete() {
        // Nothing happens while the completion flag is false. Each value is re-read under lock, so
        // the outcome reflects the state at the moment of reading.
        if (this.keepScreenOn) {
            final boolean complete;
            synchronized (this.lock) {
                complete = this.keepScreenOn;
            }
            IllegalStateException exception;
            // If the flag was cleared between the unlocked check and the locked read, an
            // IllegalStateException is thrown instead of a TaskException.
            if (complete) {
                final Exception pendingError;
                synchronized (this.lock) {
                    pendingError = (Exception)this.pendingError;
                }
                String state;
                // A stored error gives the state "failure". With no error and the flag still set,
                // the state becomes "result" followed by the Boolean in handler. If the flag or
                // error changes between reads, the state is "unknown issue".
                if (pendingError == null) {
                    boolean successful;
                    synchronized (this.lock) {
                        if (!this.keepScreenOn) {
                            successful = false;
                        }
                        else {
                            successful = (this.pendingError == null);
                        }
                    }
                    if (successful) {
                        final Boolean result;
                        synchronized (this.lock) {
                            if (!this.keepScreenOn) {
                                throw new IllegalStateException("Task is not yet complete");
                            }
                            final Exception error = (Exception)this.pendingError;
                            if (error != null) {
                                // An error stored between the outer and inner reads is thrown here
                                // wrapped in ExecutionException, before any message is built.
                                throw new ExecutionException(error);
                            }
                            result = (Boolean)this.handler;
                        }
                        final StringBuilder sb = new StringBuilder();
                        sb.append("result ");
                        sb.append(String.valueOf(result));
                        state = sb.toString();
                    }
                    else {
                        state = "unknown issue";
                    }
                }
                else {
                    state = "failure";
                }
                final StringBuilder sb2 = new StringBuilder();
                sb2.append("Complete with: ");
                sb2.append(state);
                // The TaskException carries the stored error as its cause, which is null when
                // there was no failure.
                exception = new TaskException(sb2.toString(), pendingError);
            }
            else {
                exception = new IllegalStateException("DuplicateTaskCompletionException can only be created from completed Task.");
            }
            throw exception;
        }
    }

    /**
     * Starts one export: an off-screen WebView in a container in the decor view, the screen kept on
     * until release, the preparation timeout posted and the cancel hook armed; the client runs the
     * export script once the page has loaded.
     */
    public void exportVideo(final Map arguments, final ExportCallback exportCallback) {
        final Activity activity = (Activity)this.lock;
        // String.valueOf turns a missing url into the text "null".
        final String url = String.valueOf(arguments.get("url"));
        // Missing or unparsable dimensions default to 1280×720.
        final int width = toIntOrDefault(1280, arguments.get("width"));
        final int height = toIntOrDefault(720, arguments.get("height"));
        final Object stroke = arguments.get("strokeWidth");
        final Object exportId = arguments.get("exportId");
        final Object phase = arguments.get("phase");
        // Render at CSS pixel size regardless of the screen density, as the cover capture does.
        final double scale = 1.0 / RangesKt.coerceIn(activity.getResources().getDisplayMetrics().density, 0.5, 8.0);
        final ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
        final WebView webView = new WebView(activity);
        final FrameLayout container = new FrameLayout(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setSupportZoom(false);
        // The initial zoom is the scale as a whole percentage, never below 1. With a density of 3,
        // the scale is 0.333 and the zoom is 33.
        webView.setInitialScale(Math.max(1, MathKt.roundToInt(100 * scale)));
        // The WebView gets the full export size, while its container is only 1×1 and is inserted
        // at index 0 of the decor view, beneath the existing content.
        container.addView(webView, new ViewGroup.LayoutParams(width, height));
        decorView.addView(container, 0, new ViewGroup.LayoutParams(1, 1));
        // releaseWebView clears the flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.keepScreenOn = true;
        // This one flag is shared by every task and callback of this export, and it decides which
        // of them finishes it.
        final SingleShotFlag flag = new SingleShotFlag();
        final Ref.ObjectRef timeoutHolder = new Ref.ObjectRef();
        // The holder refers to the timeout task, and the task receives the holder back, so later
        // code can cancel or replace the pending timeout.
        timeoutHolder.element = new PrepareTimeoutTask(flag, this, timeoutHolder, decorView, webView, exportCallback);
        ((Handler)this.handler).postDelayed((Runnable)timeoutHolder.element, 30000L);
        // The cancel task needs the same flag, holder and views as the timeout, so that either one
        // can end the export.
        this.pendingError = new ExportCancelTask(flag, this, timeoutHolder, decorView, webView, exportCallback);
        // Missing arguments default to a duration of 0, 30 fps, phase video and an empty exportId.
        // enhanceLegibility counts only when it is exactly Boolean true. A stroke width that is
        // not a Number becomes 0.0.
        webView.setWebViewClient(new ExportWebViewClient(url, flag, new Ref.BooleanRef(), this, width, height, scale,
                Boolean.TRUE.equals(arguments.get("enhanceLegibility")), toIntOrDefault(0, arguments.get("captionFontPx")),
                stroke instanceof Number ? ((Number)stroke).doubleValue() : 0.0, (String)arguments.get("setupScript"),
                toIntOrDefault(0, arguments.get("durationSeconds")), timeoutHolder, decorView, webView, exportCallback,
                exportId == null ? "" : exportId.toString(), phase == null ? "video" : phase.toString(),
                toIntOrDefault(30, arguments.get("fps"))));
        // Loading begins only after the client is installed, so the client sees every page event
        // from the start.
        webView.loadUrl(url);
    }

    /**
     * Export constructor. A null activity fails checkNotNull. The activity is kept in lock, the
     * dispatcher in pendingTask, and a main-looper Handler in handler.
     */
    public WebViewExporter(final Activity activity, final Dispatcher dispatcher) {
        Intrinsics.checkNotNull(activity, "activity");
        this.lock = activity;
        this.pendingTask = dispatcher;
        this.handler = new Handler(Looper.getMainLooper());
    }
}
