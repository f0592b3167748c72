/*
 * Continues a notification flow in NativeCallSession once a Boolean answer arrives, with variant
 * choosing the stage. A true answer screens the call under firstKey; a false one either starts a
 * contact lookup on secondKey and chains a variant 1 consumer with the keys swapped, or, at
 * variant 1, passes the notification to processNotification.
 */
package app.notch;

import android.service.notification.StatusBarNotification;

import java.util.function.Consumer;

public final class NotificationDispatchConsumer implements Consumer{
    public final int variant;
    public final NativeCallSession session;
    public final WeatherCallTask task;
    public final String firstKey;
    public final StatusBarNotification notification;
    public final String secondKey;
    public final NotificationRunnable2 callback;

    public NotificationDispatchConsumer(NativeCallSession baka, WeatherCallTask baka2,
                                 String string2, StatusBarNotification baka3, String string3,
                                 NotificationRunnable2 baka4, int sublist){
        variant = sublist;
        session = baka;
        task = baka2;
        firstKey = string2;
        notification = baka3;
        secondKey = string3;
        callback = baka4;
    }

    @Override
    public final void accept(Object baka){
        int sublist = variant;
        // The argument must be a Boolean; unboxing null below throws NullPointerException.
        Boolean baka2 = (Boolean)baka;
        switch(sublist){
            // Trace with keys A and B: false submits a lookup on B and chains variant 1 with keys
            // B, A, so its true screens under B with DispatchTask6 keys A, B, and its false calls
            // processNotification with A, B.
            case 0:{
                NativeCallSession baka3 = session;
                baka3.getClass();
                boolean baka4 = baka2;
                WeatherCallTask baka5 = task;
                NotificationRunnable2 baka6 = callback;
                String string2 = firstKey;
                StatusBarNotification baka7 = notification;
                String string3 = secondKey;
                if (baka4){baka3.screenCall(baka5, string2, new DispatchTask6(baka3, baka5, baka7, string2, string3, baka6, 1));
                }else{baka5.submit(new ContactLookupTask(baka3, string3, baka5, 5), new NotificationDispatchConsumer(baka3, baka5, string3, baka7, string2, baka6, 1));}
                return;
            }
            default:{
                NativeCallSession baka3 = session;
                baka3.getClass();
                boolean baka4 = baka2;
                WeatherCallTask baka5 = task;
                NotificationRunnable2 baka6 = callback;
                String string2 = firstKey;
                StatusBarNotification baka7 = notification;
                String string3 = secondKey;
                // DispatchTask6 gets the keys in reverse of the variant 0 order.
                if (baka4){baka3.screenCall(baka5, string2, new DispatchTask6(baka3, baka5, baka7, string3, string2, baka6, 0));
                }else{baka3.processNotification(baka5, baka7, string3, string2, baka6);}
                return;
            }
        }
    }
}
