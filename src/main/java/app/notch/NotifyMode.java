package app.notch;

/**
 * How the island reacts when a charger is plugged in: a card only, the animation only, or the
 * card followed by the animation (the default, stored as its ordinal).
 */
public enum NotifyMode {
    CARD,
    ANIMATION,
    CARD_THEN_ANIMATION
}
