// Stand-in for a key event responder: gets each event and answers through its callback.
package e2;

import android.view.KeyEvent;

public interface w_2 {
    void p(KeyEvent event, V.d_2 callback);
}
