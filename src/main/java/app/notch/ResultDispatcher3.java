/*
 * Chains asynchronous appearance, call-lookup and recording steps. Each accept casts the incoming
 * value and the stored fields according to kind, then submits the next reader or action with a new
 * consumer. Kinds 0, 4, 6 and 8 read a Boolean setting and queue kinds 1, 5, 7 and 9, which parse
 * the two hex colours and submit a colorizer with a tint consumer. The six fields are untyped, and
 * constructors put the same argument in different fields, so each kind's casts depend on which
 * constructor built it.
 */
package app.notch;

import android.content.res.ColorStateList;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

// Consumer that forwards a result to the next step; kind selects the step and which fields it reads.
public final class ResultDispatcher3 implements Consumer {
   public final int kind;
   public final Object startColor;
   public final Object endColor;
   public final Object target;
   public final Object limit;
   public final Object source;

   /**
    * Fixes kind 1: the colours go in startColor and endColor, the request in target and the
    * fallback flag in source.
    */
   public ResultDispatcher3(String startHex, String endHex, ClockAppearanceRequest rule, Integer limit, Boolean isFallback) {
      kind = 1;
      startColor = startHex;
      endColor = endHex;
      target = rule;
      this.limit = limit;
      source = isFallback;
   }

   /**
    * Fixes kind 2, storing the enabled flag in endColor and the label in startColor.
    */
   public ResultDispatcher3(AuthorityNode controller, AppearanceRequest rule, Integer limit, Boolean enabled, String label) {
      kind = 2;
      source = controller;
      target = rule;
      this.limit = limit;
      endColor = enabled;
      startColor = label;
   }

   /**
    * Fixes kind 12, which falls through to the default branch of accept.
    */
   public ResultDispatcher3(RecordingOwner panel, RecordingTask task, StatusNotification effectiveSbn, List packageNames, String languageTag) {
      kind = 12;
      source = panel;
      target = task;
      endColor = effectiveSbn;
      limit = packageNames;
      startColor = languageTag;
   }

   /**
    * General form for callers that choose the kind; the meaning of each field then follows that
    * kind's case in accept.
    */
   public ResultDispatcher3(Object source, Cancelable target, Object startColor, Object endColor, Object limit, int kind) {
      this.kind = kind;
      this.source = source;
      this.target = target;
      this.startColor = startColor;
      this.endColor = endColor;
      this.limit = limit;
   }

   /**
    * Used for kinds 5, 7 and 9. The task goes in source and the Boolean in target, the reverse of
    * the kind 1 constructor.
    */
   public ResultDispatcher3(String startHex, String endHex, Cancelable task, Integer token, Boolean control, int kind) {
      this.kind = kind;
      startColor = startHex;
      endColor = endHex;
      source = task;
      limit = token;
      target = control;
   }

   @Override
   public final void accept(Object resultValue) {
      switch (kind) {
         // The Boolean setting becomes the fallback flag of the kind 1 step, built with the same
         // hex colours and limit.
         case 0: {
            Boolean result = (Boolean) resultValue;
            NotchOverlayController controller = (NotchOverlayController) source;
            NotchSettingReader reader = new NotchSettingReader(controller, 4);
            ClockAppearanceRequest request = (ClockAppearanceRequest) target;
            Integer color = (Integer) limit;
            String startHex = (String) startColor;
            String endHex = (String) endColor;
            request.submit(reader, new ResultDispatcher3(startHex, endHex, request, color, result));
            break;
         }
         case 1: {
            String result = (String) resultValue;
            // Color.parseColor throws IllegalArgumentException on a malformed hex string, and that
            // exception escapes accept. The tint and the colorizer both use the second colour; the
            // first is passed on only as the accent.
            int accent = Color.parseColor((String) startColor);
            int dim = Color.parseColor((String) endColor);
            ColorStateList accentTint = ColorStateList.valueOf(dim);
            IntValueSource colorizer = new IntValueSource(dim, 0);
            ClockAppearanceRequest request = (ClockAppearanceRequest) target;
            Integer color = (Integer) limit;
            Boolean fallback = (Boolean) source;
            request.submit(colorizer, new DispatchConsumer(request, color, accent, dim, accentTint, fallback, result, 0));
            break;
         }
         case 2: {
            Integer result = (Integer) resultValue;
            AuthorityNode controller = (AuthorityNode) source;
            Boolean enabled = (Boolean) endColor;
            String registration = (String) startColor;
            Integer priority = (Integer) limit;
            // The Integer result itself is not read. Only the stored priority, flag and label
            // reach the background task.
            BackgroundTaskCallable task = new BackgroundTaskCallable(controller, priority, enabled, registration, 0);
            AppearanceRequest rule = (AppearanceRequest) target;
            rule.submit(task, new ReaderCallback(controller, rule, 0));
            break;
         }
         case 3: {
            Boolean result = (Boolean) resultValue;
            AuthorityNode controller = (AuthorityNode) source;
            NotchPrefsReader reader = new NotchPrefsReader(controller, 4);
            AppearanceRequest rule = (AppearanceRequest) target;
            Integer priority = (Integer) limit;
            String startHex = (String) startColor;
            String endHex = (String) endColor;
            // Unlike kinds 0, 4, 6 and 8, the next step here is a ChannelDispatcher rather than
            // another ResultDispatcher3.
            rule.submit(reader, new ChannelDispatcher(controller, startHex, endHex, rule, priority, result, 0));
            break;
         }
         case 4: {
            Boolean result = (Boolean) resultValue;
            NotchOverlayController controller = (NotchOverlayController) source;
            PreferenceValueCallable callback = new PreferenceValueCallable(controller, 0);
            FaceAppearanceRequest request = (FaceAppearanceRequest) target;
            Integer color = (Integer) limit;
            String startHex = (String) startColor;
            String endHex = (String) endColor;
            // Kind 5 is built through the task-first constructor, so its case reads the request
            // from source and the flag from target.
            request.submit(callback, new ResultDispatcher3(startHex, endHex, request, color, result, 5));
            break;
         }
         case 5: {
            String result = (String) resultValue;
            int accent = Color.parseColor((String) startColor);
            int dim = Color.parseColor((String) endColor);
            ColorStateList accentTint = ColorStateList.valueOf(dim);
            // Same steps as kind 1, except that IntValueSource gets 2 instead of 0 and the
            // DispatchConsumer is tagged 5.
            IntValueSource colorizer = new IntValueSource(dim, 2);
            FaceAppearanceRequest request = (FaceAppearanceRequest) source;
            Integer color = (Integer) limit;
            Boolean fallback = (Boolean) target;
            request.submit(colorizer, new DispatchConsumer(request, color, accent, dim, accentTint, fallback, result, 5));
            break;
         }
         case 6: {
            Boolean result = (Boolean) resultValue;
            MusicController controller = (MusicController) source;
            PrefsValueCallable reader = new PrefsValueCallable(controller, 4);
            MusicSourceTask request = (MusicSourceTask) target;
            Integer color = (Integer) limit;
            String startHex = (String) startColor;
            String endHex = (String) endColor;
            // MusicSourceTask uses runAsync rather than submit, but the chain matches kind 0, with
            // kind 7 queued next.
            request.runAsync(reader, new ResultDispatcher3(startHex, endHex, request, color, result, 7));
            break;
         }
         case 7: {
            String result = (String) resultValue;
            int accent = Color.parseColor((String) startColor);
            int dim = Color.parseColor((String) endColor);
            ColorStateList accentTint = ColorStateList.valueOf(dim);
            IntValueSource colorizer = new IntValueSource(dim, 3);
            MusicSourceTask request = (MusicSourceTask) source;
            Integer color = (Integer) limit;
            Boolean fallback = (Boolean) target;
            request.runAsync(colorizer, new TintApplier(request, color, accent, dim, accentTint, fallback, result));
            break;
         }
         case 8: {
            Boolean result = (Boolean) resultValue;
            SingleNotifPresenter controller = (SingleNotifPresenter) source;
            NotchPreferenceReader reader = new NotchPreferenceReader(controller, 4);
            PanelHolder request = (PanelHolder) target;
            Integer color = (Integer) limit;
            String startHex = (String) startColor;
            String endHex = (String) endColor;
            request.submit(reader, new ResultDispatcher3(startHex, endHex, request, color, result, 9));
            break;
         }
         case 9: {
            String result = (String) resultValue;
            int accent = Color.parseColor((String) startColor);
            int dim = Color.parseColor((String) endColor);
            ColorStateList accentTint = ColorStateList.valueOf(dim);
            // IntValueSource gets 4 here, and the finishing step is an ActionConsumer7, which sets
            // this apart from kinds 5 and 7.
            IntValueSource colorizer = new IntValueSource(dim, 4);
            PanelHolder request = (PanelHolder) source;
            Integer color = (Integer) limit;
            Boolean fallback = (Boolean) target;
            request.submit(colorizer, new ActionConsumer7(request, color, accent, dim, accentTint, fallback, result));
            break;
         }
         case 10: {
            Boolean result = (Boolean) resultValue;
            MusicIslandController controller = (MusicIslandController) source;
            // Boolean.TRUE.equals treats a null result as false, so a missing answer takes the
            // else branch instead of failing on unboxing.
            boolean show = Boolean.TRUE.equals(result);
            BindingHost container = (BindingHost) target;
            SessionRunnable session = (SessionRunnable) endColor;
            if (show) {
               // For kind 10, startColor carries a Boolean and limit a MusicSnapshot; the field
               // names fit only the colour kinds.
               controller.scheduleShow(container, (Boolean) startColor, session);
            } else {
               NativeScene host = controller.host;
               MediaSessionTracker root = host.touchOwner;
               root.refresh();
               MusicSnapshot entry = (MusicSnapshot) limit;
               String entryKey = entry.title;
               // entry.title must be non-null. A title that differs from lastArtist goes through
               // dispatchOrBind first; a matching key is applied directly.
               if (!entryKey.equals(MusicPresenter.lastArtist)) {
                  container.submit(new DeferredMusicAction(15, container, controller),
                        new ActionConsumer5(controller, container, entry, session, 11));
               } else {
                  controller.updateText(container, entry, session);
               }
            }
            break;
         }
         case 11: {
            ArrayList result = (ArrayList) resultValue;
            NativeCallSession controller = (NativeCallSession) source;
            NotificationRunnable2 notification = (NotificationRunnable2) limit;
            String primary = (String) startColor;
            String secondary = (String) endColor;
            DispatchTask5 fallback = new DispatchTask5(controller, primary, secondary, notification, 24);
            WeatherCallTask call = (WeatherCallTask) target;
            // An empty list runs the DispatchTask5 fallback at once. Otherwise only the first
            // number is resolved, and NameLookupTask receives the fallback along with the full
            // list.
            if (result.size() <= 0) {
               fallback.run();
            } else {
               String number = (String) result.get(0);
               controller.resolveCallerNumber(call, number, new NameLookupTask(controller, number, call, result, 0, fallback));
            }
            break;
         }
         // The default branch covers kind 12 from the recording constructor. The String result
         // goes to the ChannelDispatcher together with the notification, the package list and the
         // language tag.
         default: {
            String result = (String) resultValue;
            RecordingOwner controller = (RecordingOwner) source;
            PreferenceColorSupplier fetch = new PreferenceColorSupplier(controller, 0);
            StatusNotification effectiveSbn = (StatusNotification) endColor;
            RecordingTask task = (RecordingTask) target;
            String registration = (String) startColor;
            List packageNames = (List) limit;
            task.submit(fetch, new ChannelDispatcher(controller, effectiveSbn, packageNames, result, task, registration));
         }
      }
   }
}
