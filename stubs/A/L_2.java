// Stand-in for the player's handler wrapper around a Handler a.
package A;

import android.os.Handler;

public final class L_2 {
    public final Handler a;

    public L_2(Handler a) {
        this.a = a;
    }
}
