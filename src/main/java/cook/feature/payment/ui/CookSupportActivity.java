/*
 * Shows a table of paid support tiers and starts a membership payment for the tier that is tapped.
 * onCreate loads a layout looked up by name and fills two text views per `treats` entry, using
 * resource names taken from that entry. It also starts a background thread once per instance.
 * onClick matches the tapped view to an entry by resolving the entry's `host` name to a view and
 * comparing identity, then passes that entry's `arcPath` to `launchTreatPayment`. onResume resumes
 * any pending payment, and onDestroy releases resources before the superclass teardown runs.
 */
package cook.feature.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.notch.ActivityResources;
import app.notch.AppHolder;
import app.notch.CookLauncherUtils;
import app.notch.MembershipPayment;
import app.notch.MultiTaskRunnable;
import app.notch.NotchDrawer;
import app.notch.Preconditions;

public final class CookSupportActivity extends Activity implements View.OnClickListener {
    /**
     * Guards onCreate so the background thread starts at most once per activity instance; a
     * recreated activity starts with a fresh false flag.
     */
    public boolean enhancedStarted;

    /**
     * Static table shared by every instance, and its fields are read back through String casts.
     * `host` names the tappable view, `arcPath` is the product id handed to payment, and a
     * non-empty `currentState` is shown in a toast before launching.
     */
    public static final NotchDrawer[] treats = {
            new NotchDrawer("btnCoffeeTreat", "cookSupportTitleCoffee", "txtCoffeePrice", "reward_water_099", "矿泉水", "¥0.99"),
            new NotchDrawer("btnBurgerTreat", "cookSupportTitleBurger", "txtBurgerPrice", "reward_drink_299", "蜜雪冰城", "¥2.99"),
            new NotchDrawer("btnPizzaTreat", "cookSupportTitlePizza", "txtPizzaPrice", "reward_burger_499", "华莱士", "¥4.99"),
            new NotchDrawer("btnDessertTreat", "cookSupportTitleDessert", "txtDessertPrice", "reward_coffee_999", "咖啡", "¥9.99"),
            new NotchDrawer("btnSpecialMealTreat", "cookSupportTitleSpecialMeal", "txtSpecialMealPrice", "reward_special_2999", "特别套餐", "¥29.99"),
            new NotchDrawer("btnTeamDinner", "cookSupportTitleTeamDinner", "txtTeamDinnerPrice", "reward_team_4999", "团队套餐", "¥49.99"),
            new NotchDrawer("btnCelebrationTreat", "cookSupportTitleCelebration", "txtCelebrationPrice", "reward_celebration_9999", "庆祝套餐", "¥99.99"),
    };

    /**
     * Resolves a view by its resource name at runtime. getIdentifier returns 0 for an unknown
     * name, which maps to null instead of a lookup, so callers must handle null.
     */
    public final View findViewByName(String name) {
        int id = getResources().getIdentifier(name, "id", getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    @Override
    public void onClick(View view) {
        // Looked up on every click rather than cached; if the layout lacks this id the result is
        // null, which never equals the clicked view.
        View backButton = findViewByName("backButton");
        if (view == backButton) {
            finish();
            return;
        }
        for (NotchDrawer treat : treats) {
            // An entry matches only when its view resolves to the clicked view and `boundsReady`
            // is set; the first match launches and returns, so later duplicates are never reached.
            if (view == findViewByName((String) treat.host) && treat.boundsReady) {
                if (!((String) treat.currentState).isEmpty()) {
                    Toast.makeText(this, "本档赠送：" + (String) treat.currentState, Toast.LENGTH_SHORT).show();
                }
                launchTreatPayment((String) treat.arcPath);
                return;
            }
        }
    }

    private void launchTreatPayment(String arc) {
        // Does nothing while the activity is finishing, so no payment starts from a closing
        // screen.
        if (isFinishing()) return;
        String productId = arc;
        // A blank product id starts no payment; the two calls below run instead and the method
        // returns.
        if (CookLauncherUtils.isBlank(productId)) {
            CookLauncherUtils.requireNonNull(this);
            Preconditions.initServices(this);
            return;
        }
        // Fixed request code 14 is passed along with the product id.
        int requestCode = 14;
        AppHolder.startMembershipPayment(this, productId, requestCode);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getResources().getIdentifier("activity_cook_support", "layout", getPackageName());
        // A missing layout finishes the activity at once, skipping all view setup and the
        // background thread.
        if (layout == 0) {
            finish();
            return;
        }
        setContentView(layout);
        View backButton = findViewByName("backButton");
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        for (NotchDrawer treat : treats) {
            String titleId = (String) treat.view;
            String titleText = (String) treat.adapter;
            String priceId = (String) treat.drawPath;
            String priceText = (String) treat.boundsRect;
            View titleView = findViewByName(titleId);
            // instanceof also rejects null, so absent or non-text views are skipped without error.
            if (titleView instanceof TextView) ((TextView) titleView).setText(titleText);
            View priceView = findViewByName(priceId);
            if (priceView instanceof TextView) ((TextView) priceView).setText(priceText);
            View card = findViewByName((String) treat.host);
            if (card != null) {
                card.setClickable(false);
                card.setFocusable(false);
            }
        }
        if (!enhancedStarted) {
            enhancedStarted = true;
            // The thread receives this activity and the value 13; the flag set just above keeps
            // repeated onCreate calls from starting it again.
            new Thread(new MultiTaskRunnable(this, 13), "cook-enhanced-products").start();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only the first.
        MembershipPayment.resumePendingPayment(this);
    }

    @Override
    public final void onDestroy() {
        // Resources are released before super.onDestroy, while the activity is still alive in its
        // destroy callback.
        ActivityResources.releaseResources(this);
        super.onDestroy();
    }
}
