// Stand-in for an audio processor's audio format; e is the format not yet set.
package y;

public final class h_2 {
    public static final h_2 e = new h_2();
}
