package app.validation;

import kotlin.jvm.functions.Function1;

/**
 * A value under validation: each check either keeps it or turns it into a failure.
 */
public abstract class Validated {
    public abstract Validated validate(String message, Function1 check);

    public abstract Object getValue();
}
