// Stand-in for a small function object: gives an object's simple class name.
package F;

import com.google.common.base.Function;

public final class e_2 implements Function<Object, String> {
    /** kind 16, the simple class name, is the only kind. */
    public e_2(int kind) {
    }

    @Override
    public String apply(Object input) {
        return input.getClass().getSimpleName();
    }
}
