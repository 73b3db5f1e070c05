// Stand-in for the Flutter engine's method-call handler interface.
package p2;

import app.callback.ExportCallback;

public interface m_2 {
    void k(f1.l_2 call, ExportCallback result);
}
