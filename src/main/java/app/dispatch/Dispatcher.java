/*
 * Sends a method call and its arguments through the engine on the one channel fixed at
 * construction, passing on the callback that gets the reply.
 */
package app.dispatch;

import app.callback.ExportCallback;
import io.flutter.embedding.engine.FlutterJNI;

/**
 * The export channel's way to the Flutter side.
 */
public final class Dispatcher {
    public final FlutterJNI engine;
    public final String channel;

    public Dispatcher(FlutterJNI engine, String channel) {
        this.engine = engine;
        this.channel = channel;
    }

    public void dispatch(String method, Object arguments, ExportCallback callback) {
        this.engine.send(this.channel, method, arguments, callback);
    }
}
