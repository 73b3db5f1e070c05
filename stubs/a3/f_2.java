// Stand-in for the regex match result's group list, built over the kind-18 match.
package a3;

public final class f_2 {
    public final app.media.MediaTools match;

    public f_2(app.media.MediaTools match) {
        this.match = match;
    }
}
