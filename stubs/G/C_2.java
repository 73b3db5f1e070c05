// Stand-in for the offloaded track's stream event callback; the platform's default handling is kept.
package G;

import android.media.AudioTrack;

import app.media.MediaTools;

public final class C_2 extends AudioTrack.StreamEventCallback {
    public C_2(MediaTools owner) {
    }
}
