// Stand-in for the player's checked error: no extractor could read the stream; a holds why each refused.
package U;

import java.io.IOException;
import java.util.List;

public final class n0_2 extends IOException {
    public final List a;

    public n0_2(String message, List a) {
        super(message);
        this.a = a;
    }
}
