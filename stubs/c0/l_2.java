// Stand-in for an extractor input over a data reader: m is the read position, o the peek position.
package c0;

public final class l_2 {
    public final C.h_2 reader;
    /** Length of the stream, or -1 when unknown. */
    public final long length;
    public long m;
    public int o;

    public l_2(C.h_2 reader, long position, long length) {
        this.reader = reader;
        this.m = position;
        this.length = length;
    }
}
