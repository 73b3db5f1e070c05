// Stand-in for the subtitle decoder's cue info: the cue (a) shown from b to c, in microseconds.
package I0;

public final class d_2 {
    public final z.b_2 a;
    public final long b;
    public final long c;

    public d_2(z.b_2 a, long b, long c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
