/*
 * Posts a custom-layout notification from a WorkManager worker and schedules that worker to repeat
 * every 12 hours. WorkManager calls doWork, which checks the notification permission and then
 * calls showNotification. That creates the channel, picks layouts by Android version and
 * manufacturer, replaces any earlier notification with id 1012 and logs an event. The companion
 * enqueues the work under one unique name, offset from the stored last-push time, and cancelling
 * it sets a stored flag that stops later scheduling.
 */
package com.zentenix.notchscreenview.serviceutils

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.TypedValue
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.AppSettings

import com.telrevia.cook.feature.home.MainActivity

import java.util.concurrent.TimeUnit

class DynamicNotificationUtil (  context: Context, workerParams: WorkerParameters ) : Worker(context, workerParams) {

       /**
        * Creates the high-importance channel whose id must match the one given to the builder in
        * showNotification; errors are swallowed.
        */
       fun createNotificationChannel(context: Context) {
           try {
               val name = "Dynamic Island"
               val importance = NotificationManager.IMPORTANCE_HIGH
               val channelId = "Channel_Dynamic_Island"
               val channel = NotificationChannel(channelId, name, importance)

              channel.enableLights(true)
              channel.enableVibration(true)

               val notificationManager: NotificationManager? =
                   context.getSystemService(NotificationManager::class.java)
               notificationManager?.createNotificationChannel(channel)
           } catch (e: Exception) {
           }

       }

       /**
        * Only API 33 and above has a runtime notification permission, so older versions always
        * count as granted; the check uses the worker's applicationContext.
        */
       fun hasNotificationPermission(): Boolean {
           return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
               ContextCompat.checkSelfPermission(
                   applicationContext,
                   Manifest.permission.POST_NOTIFICATIONS
               ) == PackageManager.PERMISSION_GRANTED
           } else {
               true
           }
       }
       fun showNotification(context: Context) {
           try {
               createNotificationChannel(context)
               val builder: NotificationCompat.Builder
               val manufacturer = Build.MANUFACTURER
               // The manufacturer checks below compare this trimmed value exactly, letter case
               // included, against "samsung" and "Xiaomi".
               val manufacturerClass = manufacturer.trim()
               val bigContentView = RemoteViews(context.packageName,R.layout.dynamic_notification_big_view)
               val smallContentView = RemoteViews(context.packageName,R.layout.dynamic_notification_small_view)
               // Samsung devices on API 31 and above get their own heads-up layout, and every
               // other device gets the default one.
               val headsUpView = if (manufacturerClass == "samsung" && Build.VERSION.SDK_INT >=Build.VERSION_CODES.S) { RemoteViews(context.packageName, R.layout.dynamic_notification_custom_samsung_heads_up) }
               else { RemoteViews(context.packageName, R.layout.dynamic_notification_heads_up_view) }
               // In both branches a tap opens MainActivity through an immutable PendingIntent with
               // request code 0.
               val intent = Intent(context, MainActivity::class.java)
               builder = NotificationCompat.Builder(context, "Channel_Dynamic_Island")
               // On API 31 and above the notification uses its own big view, cancels itself on tap
               // and uses priority 2 (PRIORITY_MAX); visibility 1 is VISIBILITY_PUBLIC in both
               // branches.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                   val BigCustomView = RemoteViews(context.packageName,R.layout.dynamic_notification_big_view)
                   builder
                       .setVisibility(1)
                       .setSmallIcon(R.drawable.logo_notification)
                       .setContentIntent(
                           PendingIntent.getActivity(
                               context,
                               0,
                               intent,
                              PendingIntent.FLAG_IMMUTABLE
                           )
                       )
                       .setAutoCancel(true)
                       .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                       .setPriority(2)
                   // On Xiaomi the restyled heads-up layout becomes the collapsed content and no
                   // separate heads-up view is set; on other devices the small layout is collapsed
                   // and the heads-up layout is set on its own.
                   if (manufacturerClass == "Xiaomi"){
                       headsUpView.setViewPadding(R.id.r1,0,0,0,0)
                       headsUpView.setTextViewTextSize(R.id.t1, TypedValue.COMPLEX_UNIT_DIP,16f)
                       headsUpView.setTextViewTextSize(R.id.t2,TypedValue.COMPLEX_UNIT_DIP,14f)
                       headsUpView.setTextViewTextSize(R.id.b1,TypedValue.COMPLEX_UNIT_DIP,10f)
                       // RemoteViews padding is in pixels, while the text sizes above are in dip.
                       headsUpView.setViewPadding(R.id.b1,40,15,40,15)
                       builder.setCustomContentView(headsUpView).setCustomBigContentView(BigCustomView)
                   } else {
                       builder.setCustomContentView(smallContentView)
                       builder.setCustomBigContentView(BigCustomView).setCustomHeadsUpContentView(headsUpView)
                   }
               }
               else{
                   // Below API 31 the heads-up and big layouts get fixed padding and 12 dip text,
                   // and priority 1 (PRIORITY_HIGH) is used without auto-cancel.
                   headsUpView.setViewPadding(R.id.r1,40,0,40,0)
                   headsUpView.setViewPadding(R.id.linearlayout,20,0,0,0)
                   bigContentView.setTextViewTextSize(R.id.t3, TypedValue.COMPLEX_UNIT_DIP,12f)
                   bigContentView.setTextViewTextSize(R.id.t4,TypedValue.COMPLEX_UNIT_DIP,12f)
                   builder.setVisibility(1)
                       .setSmallIcon(R.drawable.logo_notification)
                       .setCustomContentView(smallContentView)
                       .setCustomBigContentView(bigContentView)
                       .setCustomHeadsUpContentView(headsUpView)
                       .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                       .setContentIntent(
                           PendingIntent.getActivity(
                               context,
                               0,
                               intent,
                               PendingIntent.FLAG_IMMUTABLE
                           )
                       )
                       .setPriority(1)
               }

               with(NotificationManagerCompat.from(context)) {
                   try {
                       // Removing any earlier notification with id 1012 first means the post below
                       // creates a new notification instead of updating the old one.
                       cancel(1012)
                   } catch (e: SecurityException) {
                   } catch (e: Exception) {
                   }
                   if (hasNotificationPermission()) {
                       notify(1012, builder.build())
                   }

                   // The event is logged whether or not the notification was posted.
                   MyAppIsland.logEvent(context, "Notification", "Push_NotActivatedYet")
               }
           } catch (e: Exception) {
           }
       }

       /**
        * A run without permission reports failure; showNotification catches its own exceptions, so
        * every other run reports success.
        */
       override fun doWork(): Result {
        try {
            if (!hasNotificationPermission()){
                return Result.failure()
            }
            val context = applicationContext
            showNotification(context)
        }catch (e : Exception){
        }
           return Result.success()
    }
      /**
       * Both functions use the same unique work name, so cancelling here removes the work that
       * scheduleDailyWork enqueued.
       */
      companion object WorkScheduler{
          fun cancelScheduledWork(context: Context?) {
              try {
                  context?.let{
                      WorkManager.getInstance(it)?.cancelUniqueWork("Enable_Dynamic_Island_Notification_Work")
                  }
              }
              catch (e: Exception){
              }
              try {
                  // The flag is set even when context is null and WorkManager was not touched, and
                  // it turns every later scheduleDailyWork call into a no-op.
                  AppSettings.setNotificationWorkCancelled(context, true)
              } catch (e: Exception){
              }
          }
          fun scheduleDailyWork(context: Context){
              try {    if (!AppSettings.isNotificationWorkCancelled(context)) {
                      val currentTimestamp = System.currentTimeMillis()
                      val lastPushTimestamp = AppSettings.getLastPushTimestamp(context)

                      val diff = currentTimestamp - lastPushTimestamp
                      val next12Hours = 12 * 60 * 60 * 1000L
                      // The first run is aligned to the next 12-hour boundary after the last push.
                      // A diff of 5 h (18,000,000 ms) gives a delay of 7 h (25,200,000 ms), and a
                      // diff of 0 gives a full 12 h. A last push in the future makes the remainder
                      // negative, because Kotlin keeps the dividend's sign, so a diff of -1 h
                      // gives 13 h.
                      var initialDelay = next12Hours - (diff % next12Hours)

                      // Delays under 10 minutes are raised to 10 minutes: a diff of 11 h 55 min
                      // leaves 5 min, which becomes 600,000 ms.
                      if (initialDelay < 10 * 60 * 1000L) {
                          initialDelay = 10 * 60 * 1000L
                      }

                      // The request repeats every 720 minutes after the initial delay.
                      val dailyWorkRequest = PeriodicWorkRequestBuilder<DynamicNotificationUtil>(
                          TimeUnit.HOURS.toMinutes(12), TimeUnit.MINUTES)
                          .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                          .build()

                      // REPLACE cancels any existing work under this name and enqueues the new
                      // request, so each call restarts the schedule with a freshly computed delay.
                      WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                          "Enable_Dynamic_Island_Notification_Work",
                          ExistingPeriodicWorkPolicy.REPLACE,
                          dailyWorkRequest
                      )
                  }
              }
              catch (e: Exception){

              }
          }
      }
}
