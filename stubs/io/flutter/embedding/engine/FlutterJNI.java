// Stand-in for the Flutter engine: no Dart runs here. It keeps one handler per channel, hands a
// call from the Flutter side to it, and keeps what the app sends to the Flutter side.
package io.flutter.embedding.engine;

import app.callback.ExportCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterJNI {
    public final Map<String, p2.m_2> handlers = new HashMap<>();
    /** Each call the app sent to the Flutter side: {channel, method, arguments}. */
    public final List<Object[]> sent = new ArrayList<>();

    public void setMethodCallHandler(String channel, p2.m_2 handler) {
        handlers.put(channel, handler);
    }

    /** A call from the Flutter side; a channel with no handler answers notImplemented. */
    public void invokeFromFlutter(String channel, String method, Object arguments, ExportCallback result) {
        p2.m_2 handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.k(new f1.l_2(method, arguments), result);
    }

    /** A call from the app to the Flutter side; with no Dart to answer, it is only kept. */
    public void send(String channel, String method, Object arguments, ExportCallback callback) {
        sent.add(new Object[]{channel, method, arguments});
    }
}
