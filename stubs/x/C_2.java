// Stand-in for the player's mime type utilities: n normalizes a mime string.
package x;

import java.util.Locale;

public final class C_2 {
    private C_2() {
    }

    /** Trimmed and lower-cased; null stays null. */
    public static String n(String mimeType) {
        return mimeType == null ? null : mimeType.trim().toLowerCase(Locale.ROOT);
    }
}
