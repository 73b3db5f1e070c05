// Stand-in for a window layout listener: activity a, consumer b, last info c.
package b1;

import android.app.Activity;

import java.util.function.Consumer;

public final class l_2 {
    public final Activity a;
    public final Consumer<Y0.l_2> b;
    public Y0.l_2 c;

    public l_2(Activity a, Consumer<Y0.l_2> b) {
        this.a = a;
        this.b = b;
    }
}
