// Stand-in for the transport's default scheduler: b is the executor that events are handed to the backend on.
package p1;

import java.util.concurrent.Executor;

public final class a_2 implements b_2 {
    public final Executor b;

    public a_2(Executor b) {
        this.b = b;
    }
}
