// Stand-in for the engine's text input plugin: the input method manager (b) and the current input connection (j).
package io.flutter.plugin.editing;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

public final class k_2 {
    public final InputMethodManager b;
    public InputConnection j;

    public k_2(InputMethodManager b) {
        this.b = b;
    }
}
