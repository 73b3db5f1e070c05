// Stand-in for the audio output's playback: its AudioTrack a.
package G;

import android.media.AudioTrack;

public final class D_2 {
    public final AudioTrack a;

    public D_2(AudioTrack a) {
        this.a = a;
    }
}
