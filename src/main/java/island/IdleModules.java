package island;

/** Whether the idle setting currently keeps the quick island and the weather module hidden. */
public final class IdleModules {
    public static final IdleModules INSTANCE = new IdleModules();

    private volatile boolean idleHidden;

    private IdleModules() {
    }

    public void setIdleHidden(boolean hidden) {
        idleHidden = hidden;
    }

    public boolean isIdleHidden() {
        return idleHidden;
    }
}
