// Stand-in for an encoded transport payload: encoding a, bytes b.
package k1;

public final class l_2 {
    public final h1.b_2 a;
    public final byte[] b;

    public l_2(h1.b_2 a, byte[] b) {
        this.a = a;
        this.b = b;
    }
}
