// Stand-in for an encoder: a writes a value through a context.
package R1;

import java.io.IOException;

public interface a_2<T, C> {
    void a(T value, C context) throws IOException;
}
