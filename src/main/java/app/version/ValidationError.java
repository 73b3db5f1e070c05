package app.version;

import app.validation.Validated;
import kotlin.jvm.functions.Function1;

/**
 * A value that failed a check. Further checks keep it failed; getValue reports the message by
 * mode (0 throws it, 1 logs it, others say nothing) and gives null.
 */
public final class ValidationError extends Validated {
    public final Object value;
    public final String message;
    public final ValidationLogger logger;
    public final int mode;

    public ValidationError(Object value, String message, ValidationLogger logger, int mode) {
        this.value = value;
        this.message = message;
        this.logger = logger;
        this.mode = mode;
    }

    @Override
    public final Validated validate(String message, Function1 check) {
        return this;
    }

    @Override
    public final Object getValue() {
        switch (mode) {
            case 0:
                throw new IllegalStateException(message);
            case 1:
                logger.debug(message);
                return null;
            default:
                return null;
        }
    }
}
