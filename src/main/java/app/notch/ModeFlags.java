/*
 * Immutable value of three boolean mode flags, compared field by field.
 */
package app.notch;

public final class ModeFlags {
    public final boolean triple;
    public final boolean dual;
    public final boolean auto;

    public ModeFlags(boolean tripleMode, boolean dualMode, boolean autoMode) {
        this.triple = tripleMode;
        this.dual = dualMode;
        this.auto = autoMode;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ModeFlags)) {
            return false;
        }
        ModeFlags flags = (ModeFlags) other;
        return this.triple == flags.triple && dual == flags.dual && auto == flags.auto;
    }

    @Override
    public final int hashCode() {
        // Puts each flag in its own bit, so the eight combinations hash to distinct values 0 to 7;
        // e.g. dual and auto alone give 3.
        return (triple ? 4 : 0) |
                (dual ? 2 : 0) |
                (auto ? 1 : 0);
    }

    @Override
    public final String toString() {
        return "triple=" + triple + " dual=" + dual + " auto=" + auto;
    }
}
