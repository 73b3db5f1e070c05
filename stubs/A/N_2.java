// Stand-in for the player's timestamp adjuster: b the offset, c the last unadjusted time, d() the time before any.
package A;

public final class N_2 {
    /** The "no time" value of every field here. */
    public static final long UNSET = -9223372036854775807L;

    private final long firstSampleTimeUs;
    /** Offset added to unadjusted times; UNSET until known. */
    public long b = UNSET;
    /** Last unadjusted time; UNSET until a sample was adjusted. */
    public long c = UNSET;

    /** firstSampleTimeUs is the time the first sample gets, or UNSET when it is not known. */
    public N_2(long firstSampleTimeUs) {
        this.firstSampleTimeUs = firstSampleTimeUs;
    }

    /** The adjusted time to use while no sample was adjusted: the first sample's, or UNSET. */
    public long d() {
        return firstSampleTimeUs;
    }
}
