package app.media;

/**
 * Unchecked wrapper for the failure a completed task holds.
 */
public final class ExecutionException extends RuntimeException {
    public ExecutionException(Throwable cause) {
        super(cause);
    }
}
