/*
 * Runnable that sends one export progress update as an exportProgress event, carrying the export
 * id, progress, phase and message, through the Dispatcher held in the exporter's pendingTask
 * field.
 */
package app.cover;

import app.dispatch.Dispatcher;
import app.export.WebViewExporter;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

public final class ExportProgressTask implements Runnable {
    public final WebViewExporter exporter;
    public final String exportId;
    public final double progress;
    public final String phase;
    public final String message;

    public ExportProgressTask(WebViewExporter exporter, String exportId, double progress, String phase, String message) {
        this.exporter = exporter;
        this.exportId = exportId;
        this.progress = progress;
        this.phase = phase;
        this.message = message;
    }

    @Override
    public final void run() {
        // pendingTask is cast to Dispatcher on each run. After clamping, 1.3 is sent as 1.0 and
        // -0.2 as 0.0.
        Dispatcher dispatcher = (Dispatcher) exporter.pendingTask;
        // The progress value is clamped to the bounds 0.0 and 1.0 before it is
        // dispatched.
        dispatcher.dispatch("exportProgress", MapsKt.mapOf(
                new Pair("exportId", exportId),
                new Pair("progress", RangesKt.coerceIn(progress, 0.0, 1.0)),
                new Pair("phase", phase),
                new Pair("message", message)), null);
    }
}
