/*
 * Click handler that sends the text typed into an EditText as a reply through a notification
 * action. Two guards return silently without a toast: the host refusing a reply for this session
 * and item, and text that trims to empty. Sending and refreshing share one try block. Window
 * restoration runs in a second try, so its failures are logged separately.
 */
package app.notch;

import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.util.concurrent.CancellationException;

/** 备注发送的提交入口：校验 → 发送回复 → 刷新通知 → 收起键盘。 */
public final class NoteSubmitListener implements View.OnClickListener{
        public final NotificationReplyHelper host;
        public final MultiItemHolder session;
        public final NotificationItem request;
        public final EditText input;
        public final Notification.Action action;

        public NoteSubmitListener(NotificationReplyHelper host, MultiItemHolder session, NotificationItem request, EditText input, Notification.Action action) {
            this.host = host;
            this.session = session;
            this.request = request;
            this.input = input;
            this.action = action;
        }

        @Override
        public final void onClick(View view) {
            // Checked before the input is read, so a refused reply leaves the typed text in place.
            if (!host.canReply(session, request)) {
                return;
            }
            String trim = MultiNotifAdapter.trimText(String.valueOf(input.getText()));
            if (trim == null || trim.isEmpty()) {
                return;
            }
            // host.feature must be a NotchFeatureHelper. This cast sits outside the try block.
            NotchFeatureHelper ctrl = host.feature;
            // s and service are the same controller object under two names.
            NotificationSession s = ctrl.controller;
            NotificationSession service = ctrl.controller;
            NotchPresenter2 cr = s.sessionRef;
            s.currentService();
            cr.getClass();
            try {
                if (host.sendReply(action, trim)) {
                    // Matching pending dismissals are cancelled only after a successful send, and
                    // only when the item has a notification attached.
                    if (request.notification != null) {
                        service.pendingDismissals.cancelMatching(request);
                    }
                    NotificationSession.refreshNotification(service, request);
                } else {
                    // A send that returns false still refreshes the notification, so both branches
                    // end in the same refresh.
                    NotificationSession.refreshNotification(service, request);
                }
            } catch (Exception ex) {
                // An exception from sending or refreshing is logged and told to the user; the window
                // flags, focus and keyboard are restored below either way.
                service.getClass();
                boolean cancelled = ex instanceof CancellationException;
                // The user sees only the failure toast; the exception is logged with its stack
                // trace.
                Log.w("NoteSubmitListener", "Sending the reply failed", ex);
                Toast.makeText(input.getContext(), "回复发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
            try {
                service.reapplyWindowFlags();
                input.clearFocus();
                // The keyboard is hidden using the input field's window token, which targets the
                // window that holds the field.
                InputMethodManager imm = (InputMethodManager) service.currentService().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            } catch (Exception restoreEx) {
                Log.w("NoteSubmitListener", "Restoring the window after a reply failed", restoreEx);
            }
        }
    }
