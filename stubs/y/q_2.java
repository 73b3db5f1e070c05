// Stand-in for the speed and pitch audio processor: b, speed and pitch c and d, formats e-h, buffers k and l.
package y;

import java.nio.ByteBuffer;

public final class q_2 implements k_2 {
    public int b;
    public float c;
    public float d;
    public h_2 e;
    public h_2 f;
    public h_2 g;
    public h_2 h;
    public ByteBuffer k;
    public ByteBuffer l;
}
