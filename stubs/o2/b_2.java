// Stand-in for the key event channel on the engine's messenger; with no Dart framework nothing is sent on it.
package o2;

import io.flutter.embedding.engine.FlutterJNI;

public final class b_2 {
    public b_2(FlutterJNI messenger) {
    }
}
