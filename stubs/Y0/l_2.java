// Stand-in for the window layout info: its display features a, compared by value.
package Y0;

import java.util.List;

public final class l_2 {
    public final List a;

    public l_2(List a) {
        this.a = a;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof l_2 && a.equals(((l_2) other).a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }
}
