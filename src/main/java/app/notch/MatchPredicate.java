package app.notch;

import android.content.Context;
import android.view.View;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.Predicate;

/**
 * Predicate with three modes: the live-alert allowance for a context, a contact with the
 * same number as the target, and a map entry whose value is the target view.
 */
public final class MatchPredicate implements Predicate {
    public final int kind;
    public final Object target;

    public MatchPredicate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean test(Object x) {
        Object arg = x;
        // kind decides how both arg and target are cast, so a mismatched kind fails with
        // ClassCastException.
        switch (kind) {
        case 0:
            Context context = (Context) arg;
            // Stop as soon as the owner no longer holds the live-alert lease.
            if (!((LeaseOwner) target).lease("CookLegacyOptionLease.liveAlertAllowed").isActive()) {
                // Throws instead of returning false, so the whole evaluation stops once the lease
                // is gone.
                throw new CancellationException("Native notification production owner retired");
            }
            return SettingsHelper.checkAllowed(context, -1) && !SiriSettings.isRecentlyInstalled(context);
        case 1:
            Contact c = (Contact) arg;
            // The tested contact's phone must not be null.
            return c.phone.equals(((Contact) target).phone);
        default:
            @SuppressWarnings("rawtypes")
            Map.Entry<View, View> e = (Map.Entry) arg;
            int expected = DynamicNotchScroller.DEFAULT_MODE;
            // Identity comparison: an equal but distinct view does not match.
            return e.getValue() == (View) target;
        }
    }
}
