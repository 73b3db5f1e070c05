// Stand-in for the player's static utilities: device description, handler creation, sorted-time search.
package A;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class Q_2 {
    /** Description of the device: device, model, manufacturer, SDK level. */
    public static final String a_4 = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", "
            + Build.VERSION.SDK_INT;

    private Q_2() {
    }

    /**
     * Index of the first of the ascending times after t (inclusive: at or after t), or times.length
     * when there is none.
     */
    public static int b(long[] times, long t, boolean inclusive) {
        int low = 0;
        int high = times.length;
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (times[middle] < t || !inclusive && times[middle] == t) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        return low;
    }

    /** A Handler on the current thread's looper, or on the main looper when the thread has none. */
    public static Handler o(Handler.Callback callback) {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper(), callback);
    }
}
