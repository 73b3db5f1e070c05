// Stand-in for the transport context: backend name a, extras b, priority c; a() gives a new builder.
package k1;

import app.media.MediaTools;

public final class i_2 {
    /** Kind of the builder instance: no other role of MediaTools uses 28. */
    private static final int BUILDER_KIND = 28;

    public final String a;
    public final byte[] b;
    public final h1.c_2 c;

    public i_2(String a, byte[] b, h1.c_2 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /** A new builder: setBackendName, extras in state, priority in extra, then build(). */
    public static MediaTools a() {
        return new MediaTools(BUILDER_KIND);
    }
}
