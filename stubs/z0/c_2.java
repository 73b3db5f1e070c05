// Stand-in for the player's timed-subtitle interface: event times and the cues at a time.
package z0;

import java.util.List;

public interface c_2 {
    int a(long timeUs);

    long d(int index);

    List e(long timeUs);

    int f();
}
