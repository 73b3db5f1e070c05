// Stand-in for the transport: event clock a, uptime clock b (e() reads them), scheduler c.
package k1;

public final class p_2 {
    /** A clock; e() is its time in milliseconds. */
    public interface Clock {
        long e();
    }

    public final Clock a;
    public final Clock b;
    public final p1.b_2 c;

    public p_2(Clock a, Clock b, p1.b_2 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
