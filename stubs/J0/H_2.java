// Stand-in for the transport-stream track id generator: a() takes the next id into d, b() checks one was taken.
package J0;

public final class H_2 {
    private static final int UNSET = Integer.MIN_VALUE;

    private final int firstId;
    public int d = UNSET;

    public H_2(int firstId) {
        this.firstId = firstId;
    }

    public void a() {
        d = d == UNSET ? firstId : d + 1;
    }

    public void b() {
        if (d == UNSET) {
            throw new IllegalStateException("a() must be called before the id is read");
        }
    }
}
