/*
 * Runnable that renders the clips into one video through MediaTools.narrateVideo. It hands the
 * resulting File, or the caught exception, back to onDone by posting a DeliveryRunnable to the
 * Handler kept in the exporter's extra field, so the callback runs on that Handler's thread rather
 * than on the thread executing run.
 */
package app.cover;

import android.os.Handler;
import app.callback.ExportCallback;
import app.delivery.DeliveryRunnable;
import app.media.MediaTools;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class ClipExportTask implements Runnable {
    public final MediaTools exporter;
    public final String path;
    public final Object clips;
    public final Map options;
    public final String outputName;
    public final double durationScale;
    public final ExportCallback onDone;

    public ClipExportTask(MediaTools exporter, String path, List clips, Map options, String outputName, double durationScale, ExportCallback onDone) {
        this.exporter = exporter;
        this.path = path;
        this.clips = clips;
        this.options = options;
        this.outputName = outputName;
        this.durationScale = durationScale;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        MediaTools exporter = this.exporter;
        Handler handler = (Handler) exporter.extra;
        try {
            // A missing or non-numeric expectedDurationMs becomes 0L; for example, an Integer 1500
            // gives 1500L, while the String "1500" gives 0L.
            Object opt = options.get("expectedDurationMs");
            Number number;
            if (opt instanceof Number) {
                number = (Number) opt;
            } else {
                number = null;
            }
            File file = exporter.narrateVideo(path, (List) clips, number != null ? number.longValue() : 0L, outputName, durationScale);
            handler.post(new DeliveryRunnable(exporter, file, onDone, 5));
        } catch (Exception e2) {
            handler.post(new DeliveryRunnable(onDone, exporter, e2, 6));
        }
    }
}
