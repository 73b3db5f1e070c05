/*
 * Creates the app's helpers in onCreate, shows the engine's view and registers one method-call
 * handler on each of five channels. Narration calls start a ClipExportTask on the shared executor,
 * and cancelNarration sets the latest narration's flag. Export calls go to a WebViewExporter, and
 * cancelExport runs its pending cancel hook. A save parked while storage permission is asked is
 * resumed or failed in onRequestPermissionsResult.
 */
package com.gxblwx.appproject;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;

import app.callback.ExportCallback;
import app.cover.Clip;
import app.cover.ClipExportTask;
import app.cover.PluginCallHandler;
import app.dispatch.Dispatcher;
import app.export.WebViewExporter;
import app.media.MediaTools;
import io.flutter.embedding.engine.FlutterJNI;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's one activity: the Flutter engine draws its screens, and this registers the handlers
 * that answer the Flutter side's calls on each channel.
 */
public class MainActivity extends Activity {
    public static final String COVER_CHANNEL = "com.gxblwx.appproject/cover";
    public static final String GALLERY_CHANNEL = "com.gxblwx.appproject/gallery";
    public static final String DEVICE_INFO_CHANNEL = "com.gxblwx.appproject/device_info";
    public static final String NARRATION_CHANNEL = "com.gxblwx.appproject/narration";
    public static final String VIDEO_EXPORT_CHANNEL = "com.gxblwx.appproject/video_export";

    public MediaTools coverCapture;
    /**
     * While permission is requested, state holds the save's argument map and extra its callback;
     * onRequestPermissionsResult reads both and clears them.
     */
    public MediaTools mediaSaver;
    /** The narration that runs now or ran last; cancelNarration sets its flag. */
    public MediaTools narration;
    public WebViewExporter videoExporter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coverCapture = new MediaTools(this, 0);
        mediaSaver = new MediaTools(this, 15);
        // The engine comes from the shared MediaTools instance; the view, the exporter's
        // dispatcher and all five handlers use this one engine.
        FlutterJNI engine = ((a0.n) MediaTools.getInstance().owner).f;
        setContentView(new e2.p_2(this, engine));
        videoExporter = new WebViewExporter(this, new Dispatcher(engine, VIDEO_EXPORT_CHANNEL));
        engine.setMethodCallHandler(COVER_CHANNEL, new PluginCallHandler(this, 0));
        engine.setMethodCallHandler(GALLERY_CHANNEL, new PluginCallHandler(this, 1));
        engine.setMethodCallHandler(DEVICE_INFO_CHANNEL, new MediaTools(getPackageManager(),
                getSystemService(ActivityManager.class), getContentResolver(), 4));
        engine.setMethodCallHandler(NARRATION_CHANNEL, this::onNarrationCall);
        engine.setMethodCallHandler(VIDEO_EXPORT_CHANNEL, this::onVideoExportCall);
    }

    /** A cover capture still running ends with its cancel action. */
    @Override
    protected void onDestroy() {
        // instanceof is false for null, so with no pending action nothing runs.
        if (coverCapture.extra instanceof Function0) {
            ((Function0) coverCapture.extra).invoke();
        }
        super.onDestroy();
    }

    private void onNarrationCall(f1.l_2 call, ExportCallback result) {
        String method = (String) call.k;
        if (method.equals("narrateVideo")) {
            Map arguments = (Map) call.l;
            List clips = new ArrayList();
            for (Object item : (List) arguments.get("clips")) {
                Map clip = (Map) item;
                // Flutter numbers can arrive as Integer, Long or Double, so each goes through
                // number() and then longValue or doubleValue. A missing startMs, slotMs or
                // audioDurationMs becomes 0 and a missing playbackRate 1.0; an Integer startMs of
                // 1500 becomes 1500L.
                clips.add(new Clip((String) clip.get("path"), number(clip.get("startMs"), 0).longValue(),
                        number(clip.get("slotMs"), 0).longValue(), number(clip.get("audioDurationMs"), 0).longValue(),
                        number(clip.get("playbackRate"), 1.0).doubleValue()));
            }
            // A missing bgmPath reaches the task as an empty string, and a missing bgmVolume as
            // 1.0.
            Object bgmPath = arguments.get("bgmPath");
            // Each request replaces the field, so cancelNarration reaches only the newest
            // narration. The task receives result and answers it; nothing here replies to
            // narrateVideo.
            narration = new MediaTools(this);
            ((ExecutorService) MediaTools.getInstance().extra).execute(new ClipExportTask(narration,
                    (String) arguments.get("videoPath"), clips, arguments, bgmPath == null ? "" : (String) bgmPath,
                    number(arguments.get("bgmVolume"), 1.0).doubleValue(), result));
        } else if (method.equals("cancelNarration")) {
            if (narration != null) {
                ((AtomicBoolean) narration.state).set(true);
            }
            // Cancel is acknowledged at once, whether or not a narration was running.
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    private void onVideoExportCall(f1.l_2 call, ExportCallback result) {
        String method = (String) call.k;
        if (method.equals("exportVideo")) {
            videoExporter.exportVideo((Map) call.l, result);
        } else if (method.equals("cancelExport")) {
            // There is a hook only while pendingError is a Function0; the cancelled export's own
            // callback gets its error from that hook, and this call just gets success.
            if (videoExporter.pendingError instanceof Function0) {
                ((Function0) videoExporter.pendingError).invoke();
            }
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Any non-Number, null included, gives the default: number(null, 1.0) is 1.0.
     */
    private static Number number(Object value, Number missing) {
        return value instanceof Number ? (Number) value : missing;
    }

    /**
     * Request 24061 is the gallery's storage permission: the parked save resumes when it was
     * granted and fails otherwise; either way nothing stays parked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 24061) {
            return;
        }
        Map arguments = (Map) mediaSaver.state;
        ExportCallback result = (ExportCallback) mediaSaver.extra;
        // Both fields are cleared before resuming, so if handleSaveRequest parks the request
        // again, its new values are not wiped afterwards.
        mediaSaver.state = null;
        mediaSaver.extra = null;
        if (result == null) {
            return;
        }
        // 0 is PackageManager.PERMISSION_GRANTED; an empty grantResults counts as denied.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            mediaSaver.handleSaveRequest(arguments, result);
        } else {
            result.error("permission_denied", "未获得相册写入权限", null);
        }
    }
}
