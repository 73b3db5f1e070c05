// Stand-in for the loudness update listener: passes a codec's new parameters through the k_2 in state.
package N;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.os.Bundle;

import app.media.MediaTools;

public final class j_2 implements LoudnessCodecController.OnLoudnessCodecUpdateListener {
    private final MediaTools loudness;

    public j_2(MediaTools loudness) {
        this.loudness = loudness;
    }

    @Override
    public Bundle onLoudnessCodecUpdate(MediaCodec codec, Bundle parameters) {
        return ((k_2) loudness.state).a(parameters);
    }
}
