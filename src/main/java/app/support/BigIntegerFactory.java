/*
 * Packs a version's major, minor and patch into one BigInteger key, each number placed 32 bits
 * above the next.
 */
package app.support;

import app.version.SemanticVersion;
import kotlin.jvm.functions.Function0;

import java.math.BigInteger;

/**
 * Kind 1 builds a version's ordering key: major << 64 | minor << 32 | patch.
 */
public final class BigIntegerFactory implements Function0 {
    public final int kind;
    public final SemanticVersion version;

    public BigIntegerFactory(int kind, SemanticVersion version) {
        this.kind = kind;
        this.version = version;
    }

    @Override
    public final Object invoke() {
        // For 1.2.3 the key is (1 << 32 | 2) << 32 | 3 = 2^64 + 2·2^32 + 3; the major part sits
        // past bit 63, beyond what a long holds.
        return BigInteger.valueOf(version.major).shiftLeft(32).or(BigInteger.valueOf(version.minor))
                .shiftLeft(32).or(BigInteger.valueOf(version.patch));
    }
}
