package app.callback;

/**
 * The answer to one method-channel call from the Flutter side: exactly one of the three is called.
 */
public interface ExportCallback {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
