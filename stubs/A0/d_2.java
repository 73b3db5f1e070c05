// Stand-in for the subtitle comparator: orders cue infos by their start time b.
package A0;

import java.util.Comparator;

public final class d_2 implements Comparator<I0.d_2> {
    /** kind 3, the cue-start order, is the only kind. */
    public d_2(int kind) {
    }

    @Override
    public int compare(I0.d_2 first, I0.d_2 second) {
        return Long.compare(first.b, second.b);
    }
}
