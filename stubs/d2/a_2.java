// Stand-in for the Flutter loader's thread factory: numbered daemon threads, counter a.
package d2;

import java.util.concurrent.ThreadFactory;

public final class a_2 implements ThreadFactory {
    public int a;

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "flutter-worker-" + a++);
        thread.setDaemon(true);
        return thread;
    }
}
