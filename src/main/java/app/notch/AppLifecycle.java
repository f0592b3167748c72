package app.notch;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.telrevia.cook.feature.home.MainActivity;

/**
 * The home screen's purchase reminders (platform 1 of ProactiveOffer.promptType): when one is due,
 * the plans dialog opens with its title, hint and a "don't remind again" action, and it is marked
 * shown so it appears once.
 */
public abstract class AppLifecycle {

    /** On resume: the reminder that is due now, if any. */
    public static void dispatchResume(MainActivity activity) {
        start(activity);
    }

    /** After a new membership snapshot was saved (snap_elapsed changed), or on resume. */
    public static void start(MainActivity activity) {
        if (activity.isFinishing() || activity.isDestroyed() || PaymentDialog.isDialogShowing()
                || AvatarCache.isLifetimeMember(activity)) {
            return;
        }
        BillingPrefs prefs = new BillingPrefs(activity, 0);
        ProductInfo product = prefs.loadSnapshot();
        long now = SystemClock.elapsedRealtime();
        // The first-hour reminder belongs to the first hour after the island was first enabled.
        SharedPreferences sp = prefs.prefs;
        boolean firstHour = sp.getBoolean("first_enable_recorded", false)
                && now - sp.getLong("first_enable_elapsed", 0L) <= 3600000L;
        int trigger = ProactiveOffer.promptType(product, now, prefs, 1, firstHour);
        if (trigger != 0 && show(activity, trigger, product, prefs, now)) {
            prefs.markShown(trigger, product, now);
        }
    }

    /**
     * Debug preview of one reminder by its trigger name ("first_hour", "trial_ending", "renewal",
     * "renewal_last", "renewal_early", "winback"), without the due and shown checks.
     */
    public static void open(MainActivity activity, String name) {
        int trigger = "renewal".equals(name) ? 3 : 0;
        for (int t = 1; t <= 5 && trigger == 0; t++) {
            if (EnumNames.promoTriggerName(t).equals(name)) {
                trigger = t;
            }
        }
        BillingPrefs prefs = new BillingPrefs(activity, 0);
        ProductInfo product = prefs.loadSnapshot();
        if (trigger == 0 || product == null) {
            Log.w("CookPurchaseReminder", "no reminder preview for " + name);
            return;
        }
        show(activity, trigger, product, prefs, SystemClock.elapsedRealtime());
    }

    public static boolean show(MainActivity activity, int trigger, ProductInfo product, BillingPrefs prefs, long now) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        PromptContent prompt;
        int placement;
        if (trigger == 5) {
            prompt = MembershipPromptController.buildMembershipPrompt(activity);
            placement = 13;
        } else if (trigger == 1 || trigger == 2) {
            prompt = MembershipPromptController.buildExpiryPrompt(2, product, prefs, now);
            placement = trigger == 1 ? 8 : 9;
        } else {
            prompt = MembershipPromptController.buildExpiryPrompt(trigger, product, prefs, now);
            placement = 12;
        }
        PaymentDialog.showVipDialog(activity, placement,
                new AuthorityNode(prompt.title, prompt.message, new OptOut(prefs, trigger), 0));
        return PaymentDialog.isDialogShowing();
    }

    /** "Don't remind again": this trigger is switched off (off_<name>), as on the island. */
    public static final class OptOut implements Runnable {
        public final BillingPrefs prefs;
        public final int trigger;

        public OptOut(BillingPrefs prefs, int trigger) {
            this.prefs = prefs;
            this.trigger = trigger;
        }

        @Override
        public void run() {
            prefs.prefs.edit().putBoolean("off_".concat(EnumNames.promoTriggerName(trigger)), true).apply();
        }
    }
}
