package app.notch;

/**
 * What the reward banner shows: the banner type (1 lifetime member, 2 trial, 3 activity, 4 member
 * promotion, 5 expired with winback, 6 default), the remaining promotion time (-1 when none), the
 * promoted product and the offer prices MembershipBannerUpdater reads from the billing preferences.
 */
public final class CookRewardState {
    public int type;
    public long remainingMs;
    public String productId;
    public int lifetimePrice;
    public int lifetimeAfterTrialPrice;
    public int yearPrice;
    public int renewalPrice;
    public int winbackDiscount;
}
