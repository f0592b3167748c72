/*
 * Shows a fixed table of support tiers with fallback titles and prices, then fetches the live
 * product list once on a background thread. Back on the UI thread it enables only the tiers that
 * the server returned with a usable amount. Views are found by resource name at run time, so a
 * missing layout closes the activity and missing views are skipped. A card stays unclickable until
 * applyServerProducts marks its plan serverConfirmed. After that, a click shows the gift summary
 * and hands the plan's product id to CookOnlineMembership.startPayment. Confirmed product JSON and
 * the offer duration are stored in a private preferences file.
 */
package cook.ios27;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.notch.MembershipPayment;

public final class CookSupportActivity extends Activity implements View.OnClickListener {
    private static final String API = "https://app.example";
    private static final String PREFS = "cook_online_membership";
    /**
     * Each entry ties the view names of a card, its title and its price to a server product id, a
     * display title and a fallback price shown until the server answers. The array is static, so
     * serverConfirmed and giftSummary set on its entries persist across instances of this activity
     * within the process.
     */
    private static final SupportPlan[] PLANS = new SupportPlan[] {
            new SupportPlan("btnCoffeeTreat", "cookSupportTitleCoffee", "txtCoffeePrice",
                    "reward_water_099", "矿泉水", "¥0.99"),
            new SupportPlan("btnBurgerTreat", "cookSupportTitleBurger", "txtBurgerPrice",
                    "reward_drink_299", "蜜雪冰城", "¥2.99"),
            new SupportPlan("btnPizzaTreat", "cookSupportTitlePizza", "txtPizzaPrice",
                    "reward_burger_499", "华莱士", "¥4.99"),
            new SupportPlan("btnDessertTreat", "cookSupportTitleDessert", "txtDessertPrice",
                    "reward_coffee_999", "咖啡", "¥9.99"),
            new SupportPlan("btnSpecialMealTreat", "cookSupportTitleSpecialMeal", "txtSpecialMealPrice",
                    "reward_special_2999", "特别套餐", "¥29.99"),
            new SupportPlan("btnTeamDinner", "cookSupportTitleTeamDinner", "txtTeamDinnerPrice",
                    "reward_team_4999", "团队套餐", "¥49.99"),
            new SupportPlan("btnCelebrationTreat", "cookSupportTitleCelebration", "txtCelebrationPrice",
                    "reward_celebration_9999", "庆祝套餐", "¥99.99")
    };

    /**
     * Lets each activity instance issue at most one products request: it is set before the thread
     * starts and never cleared, even when the request fails.
     */
    private boolean productsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier returns 0 for a name with no matching layout, and in that case the
        // activity closes rather than running without content.
        int layoutId = getResources().getIdentifier("activity_cook_support", "layout", getPackageName());
        if (layoutId == 0) {
            finish();
            return;
        }
        setContentView(layoutId);
        View back = find("backButton");
        if (back != null) {
            back.setOnClickListener(this);
        }
        // Every card starts disabled, so no payment can begin for a price the server has not
        // confirmed yet.
        for (SupportPlan plan : PLANS) {
            setText(plan.titleId, plan.title);
            setText(plan.priceId, plan.price);
            View card = find(plan.cardId);
            if (card != null) {
                card.setClickable(false);
                card.setFocusable(false);
            }
        }
        loadServerProducts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MembershipPayment.resumePendingPayment(this);
    }

    @Override
    public void onClick(View view) {
        // find returns null for unknown names, so a click on an unresolved view falls through to
        // the plan loop and matches nothing.
        if (view == find("backButton")) {
            finish();
            return;
        }
        for (SupportPlan plan : PLANS) {
            // serverConfirmed is checked here as well as the card being enabled; the first
            // matching plan wins and the loop returns.
            if (view == find(plan.cardId) && plan.serverConfirmed) {
                if (!plan.giftSummary.isEmpty()) {
                    Toast.makeText(this, "本档赠送：" + plan.giftSummary, Toast.LENGTH_SHORT).show();
                }
                CookOnlineMembership.startPayment(this, plan.productId);
                return;
            }
        }
    }

    private void loadServerProducts() {
        if (productsLoaded) return;
        productsLoaded = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection)
                            new URL(API + "/api/v1/enhanced-membership/products").openConnection();
                    // A connection can take up to 12 seconds and a read up to 15 seconds before an
                    // exception sends control to the catch block.
                    connection.setConnectTimeout(12000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Accept", "application/json");
                    int code;
                    String body;
                    try {
                        code = connection.getResponseCode();
                        // For non-2xx codes the error stream is read instead; it may be null,
                        // which readAll turns into an empty body.
                        InputStream stream = code >= 200 && code < 300
                                ? connection.getInputStream() : connection.getErrorStream();
                        body = readAll(stream);
                    } finally {
                        // The connection is released before parsing, whether or not reading the
                        // body threw.
                        connection.disconnect();
                    }
                    // A non-2xx status and an empty 2xx body both go to the catch block, which
                    // only shows a failure toast and leaves every card disabled.
                    if (code < 200 || code >= 300 || body.isEmpty()) {
                        throw new Exception("http " + code);
                    }
                    JSONObject root = new JSONObject(body);
                    final JSONArray products = root.optJSONArray("products");
                    // The payload must carry ok set to true and a products array; a missing
                    // durationDays falls back to 0.
                    if (!root.optBoolean("ok", false) || products == null) {
                        throw new Exception("invalid products");
                    }
                    final int durationDays = root.optInt("durationDays", 0);
                    // Views may only be changed on the UI thread, so the parsed array is posted
                    // back there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            applyServerProducts(products, durationDays);
                        }
                    });
                } catch (Exception ignored) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                Toast.makeText(CookSupportActivity.this, "共创会员档位获取失败，请稍后重试",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        }, "cook-enhanced-products").start();
    }

    private void applyServerProducts(JSONArray products, int durationDays) {
        // The activity may have closed while the request was running.
        if (isFinishing()) return;
        for (SupportPlan plan : PLANS) {
            JSONObject match = findProduct(products, plan.productId);
            // A plan with no matching productId, or without a non-negative amountCents, keeps its
            // fallback price and stays disabled. For example, amountCents 299 shows ¥2.99 and
            // enables the card.
            if (match == null || !match.has("amountCents")) continue;
            int cents = match.optInt("amountCents", -1);
            if (cents < 0) continue;
            setText(plan.priceId, formatPrice(cents));
            plan.serverProductName = match.optString("productName", "");
            plan.giftSummary = match.optString("giftSummaryLabel", "");
            plan.serverConfirmed = true;
            View card = find(plan.cardId);
            if (card != null) {
                card.setContentDescription(plan.title + " " + formatPrice(cents)
                        + (plan.giftSummary.isEmpty() ? "" : " " + plan.giftSummary));
                card.setOnClickListener(this);
                card.setClickable(true);
                card.setFocusable(true);
            }
            // Stores the product JSON under a key built from the product id, one entry per
            // confirmed plan, each in its own apply.
            prefs(this).edit().putString("enhanced_product_" + plan.productId, match.toString()).apply();
        }
        // Written even when no plan matched, so a response with products but no matches still
        // records the duration.
        prefs(this).edit().putInt("enhanced_membership_offer_duration_days", durationDays).apply();
    }

    /**
     * Linear scan that returns the first object whose productId equals the given id; entries that
     * are not objects are skipped, and null means no match.
     */
    private static JSONObject findProduct(JSONArray products, String productId) {
        for (int i = 0; i < products.length(); i++) {
            JSONObject item = products.optJSONObject(i);
            if (item != null && productId.equals(item.optString("productId", ""))) return item;
        }
        return null;
    }

    private static String formatPrice(int cents) {
        // Splits cents into whole yuan and a two-digit remainder: 499 gives ¥4.99, and 5 gives
        // ¥0.05.
        return String.format(Locale.US, "¥%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    /**
     * Joins lines without separators, which is enough for a JSON body; closing the reader in
     * finally also closes the stream under it.
     */
    private static String readAll(InputStream stream) throws Exception {
        if (stream == null) return "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        StringBuilder output = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) output.append(line);
        } finally {
            reader.close();
        }
        return output.toString();
    }

    private View find(String name) {
        int id = getResources().getIdentifier(name, "id", getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private void setText(String viewName, String value) {
        View view = find(viewName);
        // A missing view or one that is not a TextView is ignored without error.
        if (view instanceof TextView) ((TextView) view).setText(value);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The final fields are fixed by PLANS; serverProductName, giftSummary and serverConfirmed are
     * filled in only by applyServerProducts.
     */
    private static final class SupportPlan {
        final String cardId;
        final String titleId;
        final String priceId;
        final String productId;
        final String title;
        final String price;
        String serverProductName = "";
        String giftSummary = "";
        boolean serverConfirmed;

        SupportPlan(String cardId, String titleId, String priceId,
                    String productId, String title, String price) {
            this.cardId = cardId;
            this.titleId = titleId;
            this.priceId = priceId;
            this.productId = productId;
            this.title = title;
            this.price = price;
        }
    }
}
