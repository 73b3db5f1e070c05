// Stand-in for a transport event: its payload a, whose a() gives the payload's bytes.
package h1;

public final class a_2 {
    /** The payload of an event. */
    public interface Payload {
        byte[] a();
    }

    public final Payload a;

    public a_2(Payload a) {
        this.a = a;
    }
}
