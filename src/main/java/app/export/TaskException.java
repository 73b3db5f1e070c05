package app.export;

/**
 * Thrown when a task is completed a second time; the message tells how it had completed.
 */
public final class TaskException extends IllegalStateException {
    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
