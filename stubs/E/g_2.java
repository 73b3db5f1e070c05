// Stand-in for a registry's per-entry reference counter d.
package E;

public final class g_2 {
    public int d;
}
