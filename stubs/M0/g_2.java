// Stand-in for the "in progress" navigation state: the event a.
package M0;

public final class g_2 {
    public final b_2 a;

    public g_2(b_2 a) {
        this.a = a;
    }
}
