// Stand-in for the player's media format builder: container mime l, sample mime m, subsample offset r.
package x;

public final class n {
    public String l;
    public String m;
    /** Long.MAX_VALUE while no offset is set. */
    public long r = Long.MAX_VALUE;
}
