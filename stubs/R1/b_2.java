// Stand-in for the encoding error.
package R1;

public final class b_2 extends RuntimeException {
    public b_2(String message) {
        super(message);
    }
}
