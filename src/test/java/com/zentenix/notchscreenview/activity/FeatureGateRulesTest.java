package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import cook.permissions.CookFeatureAuthorizationGate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The permission gate in front of the old feature screens: what counts as granted, and the pending screen. */
@RunWith(RobolectricTestRunner.class)
public class FeatureGateRulesTest {

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachGrantIsNeeded() {
        Application app = RuntimeEnvironment.getApplication();
        SystemGrants.grantAll();
        assertTrue(CookFeatureAuthorizationGate.hasAllRequiredAuthorizations(host()));

        // a listed service does not run while accessibility is off as a whole
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        assertFalse(CookFeatureAuthorizationGate.hasAllRequiredAuthorizations(host()));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);

        shadowOf(app).denyPermissions("android.permission.READ_CONTACTS");
        assertFalse(CookFeatureAuthorizationGate.hasAllRequiredAuthorizations(host()));
    }

    @Test
    public void thePendingScreenOpensOnceAfterTheGrantsAndNotWhenStale() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences gate = app.getSharedPreferences("cook_feature_authorization_gate", 0);
        assertTrue(Robolectric.setupActivity(QuickSettingsActivity.class).isFinishing());
        SystemGrants.grantAll();
        shadowOf(app).clearNextStartedActivities();

        Activity host = host();
        CookFeatureAuthorizationGate.continueAfterPermission(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(QuickSettingsActivity.class.getName(), next.getComponent().getClassName());
        CookFeatureAuthorizationGate.continueAfterPermission(host);
        assertNull("opened once", shadowOf(host).getNextStartedActivity());

        // a screen asked for more than 30 minutes ago is dropped
        gate.edit().putString("pending_target", QuickSettingsActivity.class.getName())
                .putLong("pending_at", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        CookFeatureAuthorizationGate.continueAfterPermission(host);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(gate.contains("pending_target"));
    }

    @Test
    public void aMemberScreenIsNotOpenedFromThePendingSlot() {
        Application app = RuntimeEnvironment.getApplication();
        SystemGrants.grantAll();
        app.getSharedPreferences("cook_feature_authorization_gate", 0).edit()
                .putString("pending_target", BorderAnimationActivity.class.getName())
                .putLong("pending_at", System.currentTimeMillis()).commit();
        Activity host = host();
        CookFeatureAuthorizationGate.continueAfterPermission(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertTrue("the border screen stays closed: " + next, next == null
                || !BorderAnimationActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
