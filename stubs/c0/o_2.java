// Stand-in for a media extractor: e sniffs, d() says why a sniff refused, c initialises it with the output.
package c0;

import java.io.IOException;

public interface o_2 {
    boolean e(l_2 input) throws IOException;

    Object d();

    void c(U.W_2 output);
}
