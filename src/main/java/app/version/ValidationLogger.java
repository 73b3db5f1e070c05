package app.version;

import android.util.Log;

/**
 * The logger a validated value carries.
 */
public final class ValidationLogger {
    public void debug(String message) {
        Log.d("ValueValidated", message);
    }
}
