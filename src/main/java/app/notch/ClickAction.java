/*
 * One click listener whose behaviour kind selects. Kind 0 runs the payload Runnable when flag is
 * set and the BorderAnimationController is not closed. Kind 1 shows the ChargingPanel's hint toast
 * when flag is clear, or runs the Runnable if the panel is enabled. Kind 2 sets an app's enabled
 * state through the DisablePopupsAdapter's host. Any other kind restores or hides a
 * NotificationRecord3 from an IslandSettingsPanel.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.notification.NotificationListenerService;
import android.view.View;
import android.widget.Toast;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.Objects;

public final class ClickAction implements View.OnClickListener {
   public final int kind;
   public final Object target;
   public final Object payload;
   public final boolean flag;

   public ClickAction(AutoCloseable closeable, boolean flag, Object payload, int kind) {
      this.kind = kind;
      this.target = closeable;
      this.flag = flag;
      this.payload = payload;
   }

   public ClickAction(DisablePopupsAdapter adapter, IconEntry entry, boolean flag) {
      this.kind = 2;
      this.target = adapter;
      this.payload = entry;
      this.flag = flag;
   }

   @Override
   public final void onClick(View view) {
      boolean checked;
      switch(this.kind) {
      case 0:
         if (!((BorderAnimationController)this.target).closed) {
            if (this.flag) {
               ((Runnable)this.payload).run();
            }
         }
         break;
      case 1:
         ChargingPanel panel = (ChargingPanel)this.target;
         if (!this.flag) {
            Toast.makeText(panel.activity, panel.hintText, Toast.LENGTH_SHORT).show();
         } else if (panel.isEnabled()) {
            ((Runnable)this.payload).run();
         }
         break;
      case 2:
         DisablePopupsAdapter adapter = (DisablePopupsAdapter)this.target;
         IconEntry icon = (IconEntry)this.payload;
         adapter.getClass();
         String prefKey = icon.subtitle;
         // The enabled value passed on is the inverse of flag, and the entry's subtitle is used as
         // the key.
         if (!this.flag) {
            checked = true;
         } else {
            checked = false;
         }

         adapter.host.setAppEnabled(prefKey, checked);
         break;
      default:
         IslandSettingsPanel settingsPanel = (IslandSettingsPanel)this.target;
         checked = this.flag;
         NotificationRecord3 record = (NotificationRecord3)this.payload;
         // Nothing happens unless the panel allows dialogs and is still open. When flag is clear,
         // a toast is shown whose wording depends on whether notification access is granted.
         if (settingsPanel.dialogAllowed && !settingsPanel.closed) {
            if (!checked) {
               settingsPanel.listener.showToast(settingsPanel.currentModel.notificationAccessGranted ? "请先开启实验功能" : "请先开启通知使用权");
            } else if (record.ongoing) {
               IslandHider hider = settingsPanel.listener;
               if (hider.canModify()) {
                  Context context = hider.activity;
                  NotificationListenerService listenerService = FloatingNotifService.instance;
                  String notificationKey = record.packageName;
                  String message;
                  // Needs a context, a live FloatingNotifService instance and a non-empty key; if
                  // any is missing, the failure toast is shown.
                  if (context != null && listenerService != null && notificationKey != null && !notificationKey.isEmpty()) {
                     try {
                        // A short snooze lets the system post the notification again
                        listenerService.snoozeNotification(notificationKey, 100L);
                        SharedPreferences.Editor editor = context.getSharedPreferences("cook_system_island_hider", 0).edit().remove(NotchUtils.hiddenPrefKey(notificationKey));
                        // The hidden entry is read from preferences that the pending editor has
                        // not yet changed, so its rule key can be removed in the same edit.
                        NotificationChannelConfig hiddenEntry = NotchUtils.parseHiddenEntry(context.getSharedPreferences("cook_system_island_hider", 0).getString(NotchUtils.hiddenPrefKey(notificationKey), null));
                        if (hiddenEntry != null) {
                           editor.remove(NotchUtils.buildRuleKey(hiddenEntry.title, hiddenEntry.sound));
                        }

                        editor.apply();
                        message = "已恢复，系统重新发布可能需要几秒";
                     } catch (Throwable e) {
                        message = "恢复失败，请先开启通知使用权";
                     }
                  } else {
                     message = "恢复失败，请先开启通知使用权";
                  }

                  hider.showToast(message);
                  // The refresh is scheduled 450 ms later whether the restore succeeded or not.
                  hider.scheduleRefresh(450L);
               }
            } else {
               String label;
               // The dialog label uses subText, or falls back to text when subText is empty.
               if (record.subText.isEmpty()) {
                  label = record.text;
               } else {
                  label = record.subText;
               }

               label = StringFormatter.join("隐藏“", label, "”？");
               IslandHider hider = settingsPanel.listener;
               Objects.requireNonNull(hider);
               settingsPanel.showConfirm(label, "这是高级兼容工具，对应系统通知也会从通知栏消失。请优先使用系统“小米超级岛”设置；本页可随时恢复。", "隐藏", new ActionRunner(hider, 2), new DeferredViewTask(settingsPanel, 28, record));
            }
         }
      }

   }
}
