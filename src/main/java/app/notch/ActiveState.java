/*
 * Exposes one shared ACTIVE marker-state instance whose string form is "Active".
 */
package app.notch;

/**
 * 表示 "Active" 状态的单例。
 */
public final class ActiveState implements MarkerInterface4 {
    public static final ActiveState ACTIVE = new ActiveState();

    @Override
    public final String toString() {
        return "Active";
    }
}
