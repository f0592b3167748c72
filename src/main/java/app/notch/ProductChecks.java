package app.notch;

import android.content.Context;
import android.util.Log;

/** Checks on the product data of a payment launch. */
public final class ProductChecks {
    private ProductChecks() {
    }

    /** Logs a payment launch whose product id or kind came back blank; the caller drops the launch. */
    public static void reportMissingProduct(Context context) {
        Log.w("CookPayment", "Payment launch without product id or kind in " + (context == null ? "no context"
                : context.getClass().getSimpleName()));
    }
}
