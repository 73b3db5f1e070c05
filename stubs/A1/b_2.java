// Stand-in for the window layout tracker: g holds its per-activity callback registry.
package A1;

public final class b_2 {
    public final b1.m_2 g;

    public b_2(b1.m_2 g) {
        this.g = g;
    }
}
