/*
 * Checks a release endpoint for the latest app version. fetchLatestRelease performs a blocking GET
 * and parses the JSON into an AnimationSet, throwing on any HTTP, format or field problem.
 * checkForUpdateManually shows a toast and hands the work to an AppInfoTask on a new thread. Each
 * manual check takes the next value of manualCheckCounter and passes it to that task.
 */
package app.notch;

import android.app.Activity;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ReleaseChecker {
   public static final AtomicLong manualCheckCounter;
   public static UpdatePromptDialog updateCallback;

   static {
      new AtomicBoolean(false);
      manualCheckCounter = new AtomicLong();
   }

   public static boolean isActivityAlive(Activity activity) {
      // Returns false for a null activity and for one that is finishing or destroyed.
      return (activity == null || activity.isFinishing() || activity.isDestroyed()) ? false : true;
   }

   public static AnimationSet fetchLatestRelease() throws Exception {
      Request.Builder builder = new Request.Builder();
      // The current time in the query gives each request a distinct URL, alongside the no-cache
      // headers.
      builder.url("https://updates.example/api/v1/releases/latest?manualRefresh=" + System.currentTimeMillis());
      builder.addHeader("Accept", "application/json");
      builder.addHeader("Cache-Control", "no-cache, no-store");
      builder.addHeader("Pragma", "no-cache");
      builder.method("GET", null);
      Response requestWithTimeout = AccountHttp.execute(builder.build(), 8000, 8000);
      try {
         String bodyText;
         ResponseBody responseBody = requestWithTimeout.body();
         if (responseBody == null) {
            bodyText = "";
         } else {
            // The body is read before the status is checked. A missing body counts as empty, which
            // ends in the http error below.
            bodyText = responseBody.string();
         }
         if (requestWithTimeout.isSuccessful()) {
            if (!bodyText.isEmpty()) {
               JSONObject jSONObject = new JSONObject(bodyText);
               if (jSONObject.optBoolean("ok", false)) {
                  long optLong = jSONObject.optLong("versionCode", -1L);
                  String optString = jSONObject.optString("versionName", "").trim();
                  // A negative versionCode or a blank versionName is rejected. publishedAt and
                  // summary fall back to empty strings, and forceUpdate falls back to false.
                  if (optLong >= 0 && !optString.isEmpty()) {
                     String optString2 = jSONObject.optString("publishedAt", "").trim();
                     String optString3 = jSONObject.optString("summary", "").trim();
                     JSONArray optJSONArray = jSONObject.optJSONArray("notes");
                     // Non-empty notes are joined into a bulleted list, one per line.
                     StringBuilder sb = new StringBuilder();
                     // For notes ["a", " ", "b"] the text is "• a", a newline, then "• b".
                     if (optJSONArray != null && optJSONArray.length() != 0) {
                        for (int i = 0; i < optJSONArray.length(); i++) {
                           String trim = optJSONArray.optString(i, "").trim();
                           if (!trim.isEmpty()) {
                              if (sb.length() > 0) {
                                 sb.append('\n');
                              }
                              sb.append("• ");
                              sb.append(trim);
                           }
                        }
                     }
                     AnimationSet animationSet = new AnimationSet(optLong, optString, optString2, optString3, sb.toString(), jSONObject.optBoolean("forceUpdate", false), 0);
                     requestWithTimeout.close();
                     return animationSet;
                  }
                  throw new Exception("release fields missing");
               }
               throw new Exception("release response invalid");
            }
         }
         throw new Exception("release http " + requestWithTimeout.code());
      } catch (Throwable th) {
         try {
            requestWithTimeout.close();
         } catch (Throwable th2) {
            th.addSuppressed(th2);
         }
         throw th;
      }
   }

   public static void checkForUpdateManually(Activity activity) {
      // Returns early without a toast when the activity is gone.
      if (!isActivityAlive(activity)) {
         return;
      }
      long incrementAndGet = manualCheckCounter.incrementAndGet();
      Toast.makeText(activity, "正在检查更新", Toast.LENGTH_SHORT).show();
      new Thread(new AppInfoTask(activity, incrementAndGet, 1), "cook-release-manual").start();
   }
}
