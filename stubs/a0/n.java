// Stand-in for the Flutter loader: holds the engine (f) and its background executor (g).
package a0;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;

public final class n {
    public boolean a_4;
    public boolean b;
    public FlutterJNI f;
    public ExecutorService g;
}
