// Stand-in for the view that shows the engine's screen: holds the text input (m) and the engine's messenger.
package e2;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterJNI;

public class p_2 extends FrameLayout implements x_2 {
    public final io.flutter.plugin.editing.k_2 m;
    private final FlutterJNI messenger;

    public p_2(Context context, FlutterJNI messenger) {
        super(context);
        this.messenger = messenger;
        this.m = new io.flutter.plugin.editing.k_2(context.getSystemService(InputMethodManager.class));
    }

    public FlutterJNI getBinaryMessenger() {
        return messenger;
    }
}
