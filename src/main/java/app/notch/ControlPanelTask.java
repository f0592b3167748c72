/*
 * Runs one of two ways of filling a session's pending slot on a host: mode 0 asks the host for a
 * new music owner, and any other mode submits an async settings check whose result goes to a
 * notification consumer. Both paths stamp the session with a fresh generation before the host
 * call. They store the returned handle only if the session is still uncancelled and that
 * generation is unchanged.
 */
package app.notch;

public final class ControlPanelTask implements Runnable {
   public final int mode;
   public final IslandContext host;
   public final ActionState session;
   public final ScreenLifecycle target;

   public ControlPanelTask(IslandContext host, ActionState session, ScreenLifecycle target, int mode) {
      this.mode = mode;
      this.host = host;
      this.session = session;
      this.target = target;
   }

   @Override
   public final void run() {
      IslandContext host;
      ActionState session;
      ScreenLifecycle target;
      switch(this.mode) {
      case 0:
         host = this.host;
         session = this.session;
         target = this.target;
         DispatchConsumer consumer = new DispatchConsumer(host, target, session, 14);
         if(!session.cancelled) {
            // Bumping the generation first means that if a later run, or anything else, moves the
            // counter while the host call is in flight, this older handle is kept out of pending.
            long token = session.generation + 1L;
            session.generation = token;
            ActionState owner = host.newMusicOwner(new ResultDispatcher(session, token, consumer, 10));
            if(!session.cancelled && session.generation == token) {
               session.pending = owner;
            }
         }
         break;
      default:
         host = this.host;
         boolean inLockScreen = host.getPrefBoolean("key_controlpanel_in_lock_screen", true);
         session = this.session;
         target = this.target;
         NotificationConsumer3 notificationConsumer = new NotificationConsumer3(4, (NativeScene) host, target, session, inLockScreen);
         if(!session.cancelled) {
            long token = session.generation + 1L;
            session.generation = token;
            ResultDispatcher dispatcher = new ResultDispatcher(session, token, notificationConsumer, 10);
            ListenerCanceler canceler = host.submitAsync(new SettingsCondition((NativeScene) host, 6), dispatcher);
            if(!session.cancelled && session.generation == token) {
               session.pending = canceler;
            }
         }
      }

   }
}
