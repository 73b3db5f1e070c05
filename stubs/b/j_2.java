// Stand-in for the activity result registry: request code per key b, launched keys d, launch b(...).
package b;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class j_2 {
    public final LinkedHashMap<String, Integer> b = new LinkedHashMap<>();
    public final ArrayList<String> d = new ArrayList<>();

    /** Starts the launch for the request code; the host decides what that means. */
    public abstract void b(int requestCode, e.g_2 contract, Object input);
}
