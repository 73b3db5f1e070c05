// Stand-in for the key responder on the key event channel: no Dart runs, so it answers "not handled" at once.
package A;

import android.view.KeyEvent;

public final class U_2 implements e2.w_2 {
    public U_2(o2.b_2 channel) {
    }

    @Override
    public void p(KeyEvent event, V.d_2 callback) {
        callback.answer(false);
    }
}
