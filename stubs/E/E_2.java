// Stand-in for an executor that posts to a handler: kind 0 an A.L_2 wrapper, kind 1 a Handler.
package E;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class E_2 implements Executor {
    private final Handler handler;

    public E_2(int kind, Object handler) {
        this.handler = kind == 0 ? ((A.L_2) handler).a : (Handler) handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
