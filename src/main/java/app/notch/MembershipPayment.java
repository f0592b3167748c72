/*
 * Drives the client side of an online payment: resuming a stored pending ticket, polling its
 * status over HTTP, and applying a paid result by product kind. All state lives in the
 * cook_online_membership SharedPreferences, keyed by pending_ticket and its companions: product,
 * kind, state, status URL, query-token fingerprint and a before-payment snapshot of the
 * membership. Network polling runs on named background threads, each guarded by a running flag
 * claimed with compareAndSet, while dialogs and toasts go to an activity's UI thread.
 * pollPaymentStatus calls fetchJson on each attempt and hands paid tickets to handlePaidTicket,
 * which shows a dialog, commits enhanced membership fields or starts a membership sync thread.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class MembershipPayment {
   /**
    * Claimed with compareAndSet so a second payment-check thread is not started while this is set;
    * a call arriving meanwhile raises resumeRequested instead.
    */
   public static final AtomicBoolean resumeRunning = new AtomicBoolean();
   public static final AtomicBoolean resumeRequested = new AtomicBoolean();
   /**
    * Same pattern for the membership sync thread started by handlePaidTicket.
    */
   public static final AtomicBoolean paidSyncRunning = new AtomicBoolean();
   public static final AtomicBoolean paidSyncRequested = new AtomicBoolean();

   public static void resumePendingPayment(Activity activity) {
      CookLauncherUtils.requireNonNull(activity);
      ActivityDialogs.setActiveActivity(activity);
      ActivityDialogs.setActiveActivity(activity);
      Activity current = ActivityDialogs.resolveActivity(activity);
      if (current != null) {
         CookLauncherUtils.requireNonNull(current);
         // The resolved current activity, which may differ from the argument, runs the action on
         // its own UI thread.
         current.runOnUiThread(new ActivityAction(current, 0));
      }

      AtomicBoolean lock = PaymentCoordinator.lock;
      SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("cook_online_membership", 0);
      String ticket = prefs.getString("pending_ticket", "");
      // A check thread is started only for a non-empty ticket bound to this device, and only if
      // none is running.
      if (!ticket.isEmpty() && PaymentCoordinator.isBoundToDevice(activity, prefs)) {
         if (resumeRunning.compareAndSet(false, true)) {
            (new Thread(new ToastRunnable(activity, ticket, 1), "cook-payment-check")).start();
         } else {
            resumeRequested.set(true);
         }
      }
   }

   /**
    * Sends a request with method GET through HttpClient.post and parses the reply; the body is
    * read once and the same text serves both the error details and the result.
    */
   public static JSONObject fetchJson(String url, String token) throws Exception {
      HttpResponse response = HttpClient.post(url, "GET", (JSONObject)null, token, "application/json", 10000, 12000);

      JSONObject json;
      try {
         HttpBody body = response.body;
         String text;
         if (body == null) {
            text = "";
         } else {
            text = body.string();
         }

         String error = "服务器请求失败";
         String code = "";
         // Error text and code come from the body's error and code fields when it parses; e.g.
         // status 404 with body {"error":"gone","code":"X"} throws CodedException2(404, "X",
         // "gone").
         if (!text.isEmpty()) {
            try {
               JSONObject errorJson = new JSONObject(text);
               error = errorJson.optString("error", "服务器请求失败");
               code = errorJson.optString("code", "");
            } catch (Exception e) {
               // A body that is not JSON keeps the default error text.
            }
         }

         int status = response.code;
         // 401 gets its own exception type so pollPaymentStatus can try to rebind the token; a
         // successful status with an empty body is still an error.
         if (status == 401) {
            throw new UnauthorizedException(code, error);
         } else if (!response.isSuccessful()) {
            throw new CodedException2(status, code, error);
         } else if (text.isEmpty()) {
            throw new Exception("服务器返回空数据");
         } else {
            json = new JSONObject(text);
         }
      } catch (Throwable e) {
         try {
            response.close();
         } catch (Throwable suppressed) {
            e.addSuppressed(suppressed);
         }

         throw e;
      }

      response.close();
      return json;
   }

   /**
    * Acts only while ticket is still the stored pending ticket, so a call for a replaced ticket
    * does nothing.
    */
   public static void handlePaidTicket(Activity activity, String ticket) {
      ActivityDialogs.setActiveActivity(activity);
      AtomicBoolean lock = PaymentCoordinator.lock;
      SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("cook_online_membership", 0);
      if (ticket.equals(prefs.getString("pending_ticket", ""))) {
         JSONObject result;
         try {
            // The stored paid result defaults to an empty object; unreadable JSON ends the call
            // without any message.
            result = new JSONObject(prefs.getString("pending_ticket_paid_result", "{}"));
         } catch (Exception e) {
            return;
         }

         String pendingProduct = prefs.getString("pending_ticket_product", "");
         String outTradeNo = result.optString("outTradeNo", "");
         // Fields missing from the result fall back to values saved with the ticket; an empty kind
         // with product month, year or lifetime is treated as membership.
         String productId = result.optString("productId", pendingProduct);
         String productKind = result.optString("productKind", prefs.getString("pending_ticket_kind", ""));
         if (productKind.isEmpty() && ("month".equals(productId) || "year".equals(productId) || "lifetime".equals(productId))) {
            productKind = "membership";
         }

         if ("support".equals(productKind)) {
            Activity current = ActivityDialogs.resolveActivity(activity);
            if (current != null) {
               // The order number shown is the trimmed outTradeNo, or the ticket when it is blank.
               if (outTradeNo == null || outTradeNo.trim().isEmpty()) {
                  outTradeNo = ticket;
               } else {
                  outTradeNo = outTradeNo.trim();
               }

               ActivityDialogs.showPlanDialogOnce(current, ticket, "celebrated_support_key", outTradeNo, "支付成功", "感谢你的支持", false);
            }
         } else if ("enhanced_membership".equals(productKind)) {
            // Enhanced membership is recorded only when the server reports it active; an inactive
            // result writes and shows nothing.
            if (result.optBoolean("enhancedMembershipActive", false)) {
               String giftCodesJson;
               if (result.optJSONArray("giftCodes") == null) {
                  giftCodesJson = "[]";
               } else {
                  giftCodesJson = result.optJSONArray("giftCodes").toString();
               }

               // commit is synchronous, so the dialog below appears only after every field has
               // been written; a failed commit shows nothing.
               boolean committed = activity.getApplicationContext()
                  .getSharedPreferences("cook_online_membership", 0)
                  .edit()
                  .putBoolean("enhanced_membership_active", result.optBoolean("enhancedMembershipActive", false))
                  .putString("enhanced_membership_expires_at", result.optString("enhancedMembershipExpiresAt", ""))
                  .putInt("enhanced_membership_duration_days", result.optInt("durationDays", 0))
                  .putString("enhanced_membership_product_id", result.optString("productId", ""))
                  .putString("enhanced_membership_out_trade_no", result.optString("outTradeNo", ""))
                  .putInt("enhanced_membership_gift_code_count", result.optInt("giftCodeCount", 0))
                  .putString("enhanced_membership_gift_summary", result.optString("giftSummaryLabel", ""))
                  .putString("enhanced_membership_gift_codes_json", giftCodesJson)
                  .putString("enhanced_membership_gift_code", result.optString("giftCode", ""))
                  .putString("enhanced_membership_gift_code_status", result.optString("giftCodeStatus", ""))
                  .commit();
               if (committed) {
                  Activity current = ActivityDialogs.resolveActivity(activity);
                  if (current != null) {
                     if (outTradeNo == null || outTradeNo.trim().isEmpty()) {
                        outTradeNo = ticket;
                     } else {
                        outTradeNo = outTradeNo.trim();
                     }

                     StringBuilder message = new StringBuilder();
                     String expiresAt = result.optString("enhancedMembershipExpiresAt", "");
                     String expiresText;
                     if (expiresAt != null && !expiresAt.isEmpty()) {
                        try {
                           // The expiry arrives as a UTC timestamp and is shown in Asia/Shanghai
                           // time, eight hours ahead; e.g. 16:00:00Z is shown as 00:00 of the
                           // following day.
                           DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                           utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                           Date date = utcFormat.parse(expiresAt);
                           if (date != null) {
                              DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                              localFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                              expiresText = localFormat.format(date);
                           } else {
                              expiresText = "";
                           }
                        } catch (Exception e) {
                           // An unparseable timestamp is shown as received.
                           expiresText = expiresAt;
                        }
                     } else {
                        expiresText = "";
                     }

                     message.append("服务器已确认共创会员生效");
                     if (!expiresText.isEmpty()) {
                        message.append("\n有效期至 ").append(expiresText);
                        // Remaining time is appended only when the expiry also parses to a
                        // positive millisecond value.
                        long expiresAtMillis = ActivityStack.parseUtcTime(expiresAt);
                        String remaining;
                        if (expiresAtMillis > 0L) {
                           remaining = Preconditions.formatRemaining(expiresAtMillis - System.currentTimeMillis());
                        } else {
                           remaining = "";
                        }

                        if (!remaining.isEmpty()) {
                           message.append("\n").append(remaining);
                        }
                     }

                     String giftSummary = result.optString("giftSummaryLabel", "");
                     if (!giftSummary.isEmpty()) {
                        message.append("\n").append(giftSummary);
                     }

                     ActivityDialogs.showPlanDialogOnce(current, ticket, "celebrated_enhanced_key", outTradeNo, "共创会员已开通", message.toString(), true);
                  }
               }
            }
         } else if ("membership".equals(productKind)) {
            ActivityDialogs.setActiveActivity(activity);
            // Only one sync thread runs at a time; an overlapping call just sets
            // paidSyncRequested.
            if (paidSyncRunning.compareAndSet(false, true)) {
               Context applicationContext = activity.getApplicationContext();
               (new Thread(new MembershipSyncTask(applicationContext, ticket, productId, activity, outTradeNo), "cook-membership-paid-sync")).start();
            } else {
               paidSyncRequested.set(true);
            }
         }
      }
   }

   /**
    * Decides whether a purchase took effect by comparing the server-confirmed membership with the
    * snapshot saved before payment.
    */
   public static boolean isMembershipActive(SharedPreferences prefs, String productId) {
      // The stored product must match and be server-active; a lifetime product needs the lifetime
      // flag, and any other product counts as inactive while that flag is set.
      if (productId.equals(prefs.getString("product_id", "")) && prefs.getBoolean("server_active", false)) {
         boolean lifetime = prefs.getBoolean("lifetime", false);
         if ("lifetime".equals(productId)) {
            return lifetime;
         } else if (lifetime) {
            return false;
         } else {
            long expiresAt = prefs.getLong("expires_at_ms", 0L);
            long expiresBefore = prefs.getLong("pending_ticket_before_expires", 0L);
            String productBefore = prefs.getString("pending_ticket_before_product", "");
            boolean lifetimeBefore = prefs.getBoolean("pending_ticket_before_lifetime", false);
            boolean active;
            // A timed product is active when it has an expiry and either differs from the
            // before-payment product, replaces a lifetime one, or moved the expiry later; e.g.
            // before 1000 and now 1000 for the same product gives false, while 5000 gives true.
            if (expiresAt > 0L && (!productId.equals(productBefore) || lifetimeBefore || expiresAt > expiresBefore)) {
               active = true;
            } else {
               active = false;
            }

            return active;
         }
      } else {
         return false;
      }
   }

   public static void pollPaymentStatus(Activity activity, String ticket) {
      String expiredMessage = "支付会话已过期，可重新发起";
      AtomicBoolean lock = PaymentCoordinator.lock;
      SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("cook_online_membership", 0);
      // A ticket lacking its product or kind cannot be applied, so polling is skipped and services
      // are reinitialised instead.
      if (CookLauncherUtils.isBlank(prefs.getString("pending_ticket_product", ""))
         || CookLauncherUtils.isBlank(prefs.getString("pending_ticket_kind", ""))) {
         CookLauncherUtils.requireNonNull(activity);
         Preconditions.initServices(activity);
         return;
      }

      // Up to 30 attempts, stopping as soon as the ticket changes or is no longer bound to this
      // device.
      for (int attempt = 0;
         attempt < 30 && ticket.equals(prefs.getString("pending_ticket", "")) && PaymentCoordinator.isBoundToDevice(activity, prefs);
         attempt++) {
         // A ticket already in state paid_pending_sync goes straight to handlePaidTicket without
         // another request.
         if ("paid_pending_sync".equals(prefs.getString("pending_ticket_state", "waiting"))) {
            handlePaidTicket(activity, ticket);
            return;
         }

         // fingerprint stays null or empty until computed, and is passed as such to
         // launchPendingTicket if the request fails before that point.
         String fingerprint = null;
         try {
            fingerprint = "";
            // The stored token is preferred; the session token is used only when none is stored.
            String token = prefs.getString("token", "");
            if (token.isEmpty()) {
               token = AppSupport.getSessionToken(activity);
            }

            if (!PaymentCoordinator.isQueryTokenBound(activity, prefs)) {
               return;
            }

            // The SHA-256 fingerprint of the token must equal the one saved with the ticket; any
            // other token ends polling.
            String tokenFingerprint = PaymentCoordinator.sha256Hex(token);
            fingerprint = tokenFingerprint;
            if (!tokenFingerprint.equals(prefs.getString("pending_ticket_query_token_fp", ""))) {
               return;
            }

            String statusUrl = prefs.getString("pending_ticket_status_url", "");
            // Without a stored status URL, a default is built from the ticket.
            if (statusUrl.isEmpty()) {
               statusUrl = "https://payments.example/api/v1/payment-launches/" + ticket + "/status";
            }

            JSONObject statusJson = fetchJson(statusUrl, token);
            // The same checks are repeated after the request because the preferences may change
            // while it is in flight.
            if (!ticket.equals(prefs.getString("pending_ticket", ""))
               || !PaymentCoordinator.isQueryTokenBound(activity, prefs)
               || !tokenFingerprint.equals(prefs.getString("pending_ticket_query_token_fp", ""))) {
               return;
            }

            String status = statusJson.optString("status", "");
            // Either paymentComplete or status paid counts as paid.
            if (statusJson.optBoolean("paymentComplete", false) || "paid".equals(status)) {
               if ("enhanced_membership"
                     .equals(statusJson.optString("productKind", prefs.getString("pending_ticket_kind", "membership")))
                  && !statusJson.optBoolean("enhancedMembershipActive", false)) {
                  // Paid, but the enhanced membership is not active on the server yet; ask again later.
                  try {
                     Thread.sleep(2000L);
                  } catch (InterruptedException e) {
                     Thread.currentThread().interrupt();
                  }
                  continue;
               }

               // A false return from markPaid ends polling without applying the ticket.
               if (!PaymentCoordinator.markPaid(prefs, ticket, statusJson)) {
                  return;
               }

               handlePaidTicket(activity, ticket);
               return;
            }

            // Terminal statuses clear the ticket, only if it is still this one, then toast a
            // matching message; a failed status prefers the server's error text.
            if ("cancelled".equals(status) || "failed".equals(status) || "expired".equals(status)) {
               if (!PaymentCoordinator.clearTicketIfMatches(prefs, ticket)) {
                  return;
               }

               String message;
               if ("cancelled".equals(status)) {
                  message = "用户已取消支付";
               } else if ("failed".equals(status)) {
                  message = statusJson.optString("error", "支付失败，可重新发起");
               } else {
                  message = "支付会话已过期，可重新发起";
               }

               Activity current = ActivityDialogs.resolveActivity(activity);
               if (current == null) {
                  return;
               }

               current.runOnUiThread(new ToastRunnable(current, message, 2));
               return;
            }
         } catch (UnauthorizedException e) {
            // A 401 is retried only after launchPendingTicket accepts it, a fresh session token is
            // obtained and the query token is rebound; any failed step ends polling, and the retry
            // skips the sleep.
            String message = e.getMessage();
            boolean rebound = false;
            if (PaymentCoordinator.launchPendingTicket(activity, prefs, ticket, fingerprint, 401, e.code, message)) {
               boolean tokenRefreshed;
               try {
                  AppSupport.getSessionToken(activity);
                  tokenRefreshed = true;
               } catch (Exception tokenError) {
                  tokenRefreshed = false;
               }

               if (tokenRefreshed) {
                  rebound = PaymentCoordinator.bindQueryToken(activity, prefs, ticket);
               }
            }

            if (!rebound) {
               return;
            }

            continue;
         } catch (CodedException2 e) {
            // 410, or a LEGACY_MIGRATION_DISABLED detail, reinitialises services and stops; 404
            // clears the ticket and toasts an expiry message, preferring the exception's own text.
            int code = e.code;
            if (code != 410) {
               String detail = e.detail;
               if (!"LEGACY_MIGRATION_DISABLED".equals(detail != null ? detail.trim() : "")) {
                  if (code != 404 && code != 410) {
                     // 403 and 409 that launchPendingTicket accepts toast the message; every other
                     // code also toasts it, except 502 and 503.
                     if (code != 403 && code != 409
                        || !PaymentCoordinator.launchPendingTicket(activity, prefs, ticket, fingerprint, code, e.detail, e.getMessage())) {
                        // Temporary gateway errors end the check silently.
                        if (code != 502 && code != 503) {
                           String message = e.getMessage();
                           Activity current = ActivityDialogs.resolveActivity(activity);
                           if (current == null) {
                              return;
                           }

                           current.runOnUiThread(new ToastRunnable(current, message, 3));
                        }

                        return;
                     }

                     String message = e.getMessage();
                     Activity current = ActivityDialogs.resolveActivity(activity);
                     if (current == null) {
                        return;
                     }

                     current.runOnUiThread(new ToastRunnable(current, message, 3));
                     return;
                  }

                  if (!PaymentCoordinator.clearTicketIfMatches(prefs, ticket)) {
                     return;
                  }

                  if (e.getMessage() != null) {
                     expiredMessage = e.getMessage();
                  }

                  Activity current = ActivityDialogs.resolveActivity(activity);
                  if (current == null) {
                     return;
                  }

                  current.runOnUiThread(new ToastRunnable(current, expiredMessage, 3));
                  return;
               }
            }

            CookLauncherUtils.requireNonNull(activity);
            Preconditions.initServices(activity);
            return;
         } catch (Exception e) {
            return;
         }

         // Any other status falls through to here and is asked again after a 2000 ms pause, so 30
         // ordinary attempts span at least a minute; an interrupt stops polling.
         try {
            Thread.sleep(2000L);
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   /**
    * Skipped for a finishing activity; otherwise reinitialises services, resumes any pending
    * payment and runs a follow-up action 1200 ms later on the decor view.
    */
   public static void refreshMembership(Activity activity, boolean showToast) {
      if (!activity.isFinishing()) {
         if (showToast) {
            Toast.makeText(activity, "正在从服务器刷新会员状态", 0).show();
         }

         Preconditions.initServices(activity);
         resumePendingPayment(activity);
         activity.getWindow().getDecorView().postDelayed(new ActivityAction(activity, 2), 1200L);
      }
   }

   /**
    * Uses whichever activity ActivityDialogs resolves, and acts only when a pending ticket is
    * stored; the resumption is posted to that activity's UI thread.
    */
   public static void resumePendingTicket() {
      Activity activity = ActivityDialogs.resolveActivity(null);
      if (activity != null) {
         AtomicBoolean lock = PaymentCoordinator.lock;
         SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("cook_online_membership", 0);
         if (!prefs.getString("pending_ticket", "").isEmpty()) {
            activity.runOnUiThread(new TaskRunnable4(activity, prefs, false, 27));
         }
      }
   }
}
