// Stand-in for the view that shows the engine's screen: holds the text input (m), the engine's messenger and its keyboard.
package e2;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterJNI;

public class p_2 extends FrameLayout implements x_2 {
    public final io.flutter.plugin.editing.k_2 m;
    private final FlutterJNI messenger;
    public final app.media.MediaTools keyboard;

    public p_2(Context context, FlutterJNI messenger) {
        super(context);
        this.messenger = messenger;
        this.m = new io.flutter.plugin.editing.k_2(context.getSystemService(InputMethodManager.class));
        this.keyboard = new app.media.MediaTools(this);
        setFocusableInTouchMode(true);
    }

    public FlutterJNI getBinaryMessenger() {
        return messenger;
    }

    /** Each key event goes to the keyboard first; one it declines gets the normal dispatch. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return keyboard.handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }
}
