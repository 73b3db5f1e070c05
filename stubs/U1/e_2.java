// Stand-in for the encoder context: stream a, object encoders b, value encoders c, fallback encoder d.
package U1;

import java.io.OutputStream;
import java.util.Map;

public final class e_2 {
    public final OutputStream a;
    public final Map b;
    public final Map c;
    public final R1.d_2 d;

    public e_2(OutputStream a, Map b, Map c, R1.d_2 d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
