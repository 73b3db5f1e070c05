/*
 * Passing side of Validated, holding a value that is returned unchanged from getValue.
 */
package app.version;

import app.validation.Validated;
import kotlin.jvm.functions.Function1;

public final class ValueValidated extends Validated {
    public final Object value;
    public final int verificationMode;
    public final ValidationLogger logger;

    public ValueValidated(Object value, int verificationMode, ValidationLogger logger) {
        super();
        this.value = value;
        this.verificationMode = verificationMode;
        this.logger = logger;
    }

    @Override
    public final Validated validate(String message, Function1 check) {
        Object value = this.value;
        // The check decides the outcome: true returns this so further validate calls can chain,
        // and false switches to a ValidationError carrying the value, message, logger and mode.
        if ((Boolean) check.invoke(value)) {
            return this;
        }
        return new ValidationError(value, message, logger, verificationMode);
    }

    @Override
    public final Object getValue() {
        return value;
    }
}
