// Stand-in for the player's parsable byte array: data read from position; a() is the bytes left.
package A;

public final class A_2 {
    public final byte[] data;
    public int position;

    public A_2(byte[] data) {
        this.data = data;
    }

    public int a() {
        return data.length - position;
    }
}
