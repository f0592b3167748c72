/*
 * Holds a major.minor.patch version with an optional pre-release tag. Ordering compares a
 * BigInteger packed from the three numbers, built lazily the first time it is needed. equals and
 * hashCode use the same three numbers, and preRelease appears only in toString.
 */
package app.notch;

import java.math.BigInteger;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SemanticVersion implements Comparable {
    /**
     * DEFAULT is 0.1.0 with an empty pre-release; the other two instances built in the static
     * block are not kept.
     */
    public static final SemanticVersion DEFAULT;

    public final int major;
    public final int minor;
    public final int patch;
    public final String preRelease;
    public final Lazy lazyNumber;

    static {
        new SemanticVersion(0, 0, 0, "");
        DEFAULT = new SemanticVersion(0, 1, 0, "");
        new SemanticVersion(1, 0, 0, "");
    }

    public SemanticVersion(int major, int minor, int patch, String preRelease) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preRelease;
        // compareTo later needs this value to be a non-null BigInteger on both sides.
        // major, minor and patch as one number, 32 bits each, so numeric order is version order.
        this.lazyNumber = LazyKt.lazy(() -> BigInteger.valueOf(this.major).shiftLeft(32).or(BigInteger.valueOf(this.minor))
                .shiftLeft(32).or(BigInteger.valueOf(this.patch)));
    }

    @Override
    public final int compareTo(Object obj) {
        SemanticVersion semanticVersion = (SemanticVersion)obj;
        Preconditions.checkParameterNonNull(semanticVersion, "other");
        Object value = this.lazyNumber.getValue();
        Preconditions.requireNotNullLabel(value, "getValue(...)");
        BigInteger bigInteger = (BigInteger)value;
        Object otherValue = semanticVersion.lazyNumber.getValue();
        Preconditions.requireNotNullLabel(otherValue, "getValue(...)");
        return bigInteger.compareTo((BigInteger)otherValue);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SemanticVersion)) return false;
        SemanticVersion semanticVersion = (SemanticVersion) obj;
        return this.major == semanticVersion.major &&
                this.minor == semanticVersion.minor &&
                this.patch == semanticVersion.patch;
    }

    @Override
    public final int hashCode() {
        // Example: 1.2.3 gives ((527+1)*31+2)*31+3 = 507473. 1.2.3-beta and 1.2.3 are equal and
        // share this hash.
        return ((527 + this.major) * 31 + this.minor) * 31 + this.patch;
    }

    @Override
    public final String toString() {
        // A blank preRelease adds no suffix, so the output is just the three numbers joined by
        // dots.
        String str = "";
        if (!StringUtils.isBlank(this.preRelease)) {
            str = StringFormatter.concat("-", this.preRelease);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.major);
        sb.append('.');
        sb.append(this.minor);
        sb.append('.');
        return ResourceUtils.appendIntAndString(sb, this.patch, str);
    }
}
