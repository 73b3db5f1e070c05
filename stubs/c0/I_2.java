// Stand-in for a track output: takes the track's format (g), sample data (c) and sample metadata (e).
package c0;

public interface I_2 {
    void g(x.o_2 format);

    void c(int size, A.A_2 data);

    /** cryptoData is the sample's encryption data, null for clear samples. */
    void e(long timeUs, int flags, int size, int offset, Object cryptoData);
}
