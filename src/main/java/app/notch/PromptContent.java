package app.notch;

/**
 * A membership prompt shown in the expiry slot: its texts, the plans page it opens, the offer
 * trigger it was built for and whether declining it may be remembered. A prompt with a decline
 * text is a reminder and hides itself after a while.
 */
public final class PromptContent {
    public final String title;
    public final String message;
    public final String confirmText;
    public final String dismissText;
    /** Placement passed to the plans page. */
    public final int placement;
    /** The offer trigger (0 for the plain membership prompt). */
    public final int trigger;
    /** Declining stores an "off_" flag for the trigger. */
    public final boolean dismissable;
    /** Auto-hide delay in ms, 0 for a prompt that stays. */
    public final long timeout;

    public PromptContent(String title, String message, String confirmText, String dismissText,
                         int placement, int trigger, boolean dismissable) {
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.dismissText = dismissText;
        this.placement = placement;
        this.trigger = trigger;
        this.dismissable = dismissable;
        this.timeout = dismissText != null ? 8000L : 0L;
    }
}
