// Stand-in for the transport's schedule callback; kind 0 is the sender that does not wait for the outcome.
package k1;

public final class o_2 {
    public o_2(int kind) {
    }
}
