// Stand-in for the audio sink: its playback looper u and w, the clock that makes handlers on a looper.
package E;

import android.os.Handler;
import android.os.Looper;

public final class F_2 {
    /** Makes a handler wrapper for a looper. */
    public interface HandlerClock {
        A.L_2 a(Looper looper, Handler.Callback callback);
    }

    public final HandlerClock w = (looper, callback) -> new A.L_2(new Handler(looper, callback));
    public final Looper u;

    public F_2(Looper u) {
        this.u = u;
    }
}
