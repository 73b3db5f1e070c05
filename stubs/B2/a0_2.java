// Stand-in for the task handing a transport event to the logging backend (not here: run drops the event).
package B2;

public final class a0_2 implements Runnable {
    public final p1.a_2 a;
    public final k1.i_2 b;
    public final k1.o_2 c;
    public final k1.h_2 d;

    public a0_2(p1.a_2 a, k1.i_2 b, k1.o_2 c, k1.h_2 d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public void run() {
        // No logging backend: the event goes nowhere.
    }
}
