/*
 * Version number with major, minor, patch and a pre-release label. Ordering compares a BigInteger
 * key that BigIntegerFactory builds once, on first use, while equality and hashing look only at
 * the three numbers.
 */
package app.version;

import app.support.BigIntegerFactory;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;

import java.math.BigInteger;

public final class SemanticVersion implements Comparable {
    public static final SemanticVersion DEFAULT;
    public final int major;
    public final int minor;
    public final int patch;
    public final String preRelease;
    public final Lazy comparisonKey;

    static {
        new SemanticVersion(0, 0, 0, "");
        DEFAULT = new SemanticVersion(0, 1, 0, "");
        new SemanticVersion(1, 0, 0, "");
    }

    public SemanticVersion(int major, int minor, int patch, String preRelease) {
        super();
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preRelease;
        BigIntegerFactory bigIntegerFactory = new BigIntegerFactory(1, this);
        comparisonKey = LazyKt.lazy(bigIntegerFactory);
    }

    @Override
    public final int compareTo(Object other) {
        // Comparing against any other type throws ClassCastException.
        SemanticVersion version = (SemanticVersion) other;
        BigInteger bigInteger = (BigInteger) comparisonKey.getValue();
        return bigInteger.compareTo((BigInteger) version.comparisonKey.getValue());
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof SemanticVersion)) {
            return false;
        }
        SemanticVersion version = (SemanticVersion) other;
        int major = version.major;
        return this.major == major && minor == version.minor && patch == version.patch;
    }

    @Override
    public final int hashCode() {
        // Example: 0.1.0 hashes to ((527+0)·31+1)·31+0 = 506478.
        return ((527 + major) * 31 + minor) * 31 + patch;
    }

    @Override
    public final String toString() {
        String label;
        String preRelease = this.preRelease;
        // A blank label adds nothing: 1.2.3 with "rc1" prints 1.2.3-rc1, and with "" or "  " it
        // prints 1.2.3.
        if (!StringsKt.isBlank(preRelease)) {
            label = "-" + preRelease;
        } else {
            label = "";
        }
        return major + "." + minor + "." + patch + label;
    }
}
