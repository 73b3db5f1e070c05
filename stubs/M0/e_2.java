// Stand-in for the navigation event dispatcher: state a, direction e (0 idle), handler f, registered handlers.
package M0;

import app.media.MediaTools;

import java.util.LinkedHashMap;

public final class e_2 {
    /** The dispatcher's state: value is the latest "in progress" state, null when none. */
    public static final class State {
        public g_2 value;

        public void a(g_2 value) {
            this.value = value;
        }
    }

    public final State a = new State();
    public int e;
    public d_2 f;
    public final LinkedHashMap<d_2, Integer> handlers = new LinkedHashMap<>();

    public void a(MediaTools input, d_2 handler, int priority) {
        handlers.put(handler, priority);
    }

    /** A dispatch in the given direction starts: the state left by an earlier one is dropped. */
    public void b(int direction) {
        a.value = null;
    }
}
