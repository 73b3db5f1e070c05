package app.delivery;

import android.net.Uri;

import app.callback.ExportCallback;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.io.File;

/**
 * Answers a call on the UI thread. classId 5 (MediaTools, File, callback) answers the narrated
 * file's path, 6 (callback, MediaTools, Exception) the narration's error, and 7 (callback, Uri,
 * File) a legacy gallery save with the scanned uri and the saved file.
 */
public final class DeliveryRunnable implements Runnable {
    public final int classId;
    public final Object first;
    public final Object second;
    public final Object third;

    public DeliveryRunnable(Object first, Object second, Object third, int classId) {
        this.classId = classId;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 5:
                ((ExportCallback) this.third).success(((File) this.second).getAbsolutePath());
                return;
            case 6:
                ((ExportCallback) this.first).error("narration_failed", ((Exception) this.third).getMessage(), null);
                return;
            default: {
                Uri uri = (Uri) this.second;
                ((ExportCallback) this.first).success(MapsKt.mapOf(
                        new Pair("uri", uri != null ? uri.toString() : null),
                        new Pair("path", ((File) this.third).getAbsolutePath())));
            }
        }
    }
}
