// Stand-in for the window layout callback registry: b the registered listeners.
package b1;

import java.util.concurrent.CopyOnWriteArrayList;

public final class m_2 {
    public final CopyOnWriteArrayList<l_2> b = new CopyOnWriteArrayList<>();
}
