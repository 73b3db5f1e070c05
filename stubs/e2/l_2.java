// Stand-in for the keyboard channel on the engine's messenger: k is the key handler it serves.
package e2;

import app.media.MediaTools;

import io.flutter.embedding.engine.FlutterJNI;

public final class l_2 {
    public MediaTools k;

    public l_2(FlutterJNI messenger) {
    }
}
