// Stand-in for the player's API 35 helper: creates the platform loudness controller for a session.
package N;

import android.media.LoudnessCodecController;

public final class a_2 {
    private a_2() {
    }

    /** Updates are delivered on the thread that reports them. */
    public static LoudnessCodecController b(int sessionId,
                                            LoudnessCodecController.OnLoudnessCodecUpdateListener listener) {
        return LoudnessCodecController.create(sessionId, Runnable::run, listener);
    }
}
