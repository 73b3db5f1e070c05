// Stand-in for the registry that keeps a counter per entry in p.
package E;

import java.util.HashMap;

public final class h_2 {
    public final HashMap<F.n, g_2> p = new HashMap<>();
}
