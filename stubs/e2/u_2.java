// Stand-in for the key responder that sends engine key data: no Dart runs, so it answers "not handled" at once.
package e2;

import android.view.KeyEvent;

import io.flutter.embedding.engine.FlutterJNI;

public final class u_2 implements w_2 {
    public u_2(FlutterJNI messenger) {
    }

    @Override
    public void p(KeyEvent event, V.d_2 callback) {
        callback.answer(false);
    }
}
