/*
 * Immutable value holding one clip's source path, its start time and slot length in milliseconds,
 * the audio's own duration and a playback rate. equals, hashCode and toString all cover the same
 * five fields in the same order.
 */
package app.cover;

import kotlin.jvm.internal.Intrinsics;

public final class Clip {
    public final String path;
    public final long startMs;
    public final long slotMs;
    public final long audioDurationMs;
    public final double playbackRate;

    public Clip(String path, long startMs, long slotMs, long audioDurationMs, double playbackRate) {
        super();
        this.path = path;
        this.startMs = startMs;
        this.slotMs = slotMs;
        this.audioDurationMs = audioDurationMs;
        this.playbackRate = playbackRate;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Clip)) {
            return false;
        }
        Clip clip = (Clip) other;
        if (!Intrinsics.areEqual(this.path, clip.path)) {
            return false;
        }
        if (this.startMs != clip.startMs) {
            return false;
        }
        if (this.slotMs != clip.slotMs) {
            return false;
        }
        if (this.audioDurationMs != clip.audioDurationMs) {
            return false;
        }
        // Double.compare treats two NaN rates as equal and tells 0.0 from -0.0, which == would
        // not.
        return Double.compare(this.playbackRate, clip.playbackRate) == 0;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier chaining, seeded from path, so clips that are equal under equals
        // hash alike.
        int i = this.path.hashCode() * 31;
        // Long.hashCode folds the high and low 32 bits of each time value.
        int i1 = (Long.hashCode(this.startMs) + i) * 31;
        int i2 = (Long.hashCode(this.slotMs) + i1) * 31;
        int i3 = (Long.hashCode(this.audioDurationMs) + i2) * 31;
        return Double.hashCode(this.playbackRate) + i3;
    }

    @Override
    public final String toString() {
        return "Clip(path=" + this.path + ", startMs=" + this.startMs + ", slotMs=" + this.slotMs + ", audioDurationMs=" + this.audioDurationMs + ", playbackRate=" + this.playbackRate + ")";
    }
}
