// Stand-in for the player's media format: mime types and subsample offset s, built from an x.n.
package x;

public final class o_2 {
    public final String containerMimeType;
    public final String sampleMimeType;
    public final long s;

    public o_2(n builder) {
        this.containerMimeType = builder.l;
        this.sampleMimeType = builder.m;
        this.s = builder.r;
    }

    /** A builder holding this format's values. */
    public n a() {
        n builder = new n();
        builder.l = containerMimeType;
        builder.m = sampleMimeType;
        builder.r = s;
        return builder;
    }
}
