package app.action;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Runs its action when posted, unless the shared done flag was set first. Kind 24 is the only kind
 * used.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Ref.BooleanRef done;
    public final Function0 action;

    public DelayedAction(int kind, Ref.BooleanRef done, Function0 action) {
        this.kind = kind;
        this.done = done;
        this.action = action;
    }

    @Override
    public final void run() {
        if (!this.done.element) {
            this.action.invoke();
        }
    }
}
