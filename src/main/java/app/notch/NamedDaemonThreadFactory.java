/*
 * Thread factory whose constructor argument picks a fixed thread name, so each thread's name shows
 * which kind of work it belongs to. Kinds 0 to 6, kind 11 and every value outside 0 to 11 make
 * daemon threads. Kinds 7 to 10 do not set daemon status, so those threads inherit it from the
 * thread that calls newThread. All values outside 0 to 11 share the default name.
 */
package app.notch;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.concurrent.ThreadFactory;

public final class NamedDaemonThreadFactory implements ThreadFactory {
    /**
     * Selects both the name and the daemon setting; it is fixed at construction, so a factory
     * produces only one kind of thread.
     */
    public final int threadKind;

    public NamedDaemonThreadFactory(int i) {
        this.threadKind = i;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.threadKind) {
            case 0:
                Thread thread = new Thread(runnable, "cook-app-color-icons");
                thread.setDaemon(true);
                return thread;
            case 1:
                Thread thread2 = new Thread(runnable, "CookDuoHotspotSnapshot");
                thread2.setDaemon(true);
                return thread2;
            case 2:
                Thread thread3 = new Thread(runnable, "CookGameEngineScan");
                thread3.setDaemon(true);
                return thread3;
            case 3:
                Thread thread4 = new Thread(runnable, "cook.notification.appearance");
                thread4.setDaemon(true);
                return thread4;
            case 4:
                Thread thread5 = new Thread(runnable, "cook.notification.auto-disappear");
                thread5.setDaemon(true);
                return thread5;
            case 5:
                Thread thread6 = new Thread(runnable, "CookQuickCatalog");
                thread6.setDaemon(true);
                return thread6;
            case 6:
                Thread thread7 = new Thread(runnable, "CookResidentGeometry");
                thread7.setDaemon(true);
                return thread7;
            case 7:
                // Kinds 7 to 10 leave the daemon flag untouched, so the new thread copies the
                // creating thread's setting.
                return new Thread(runnable, "CookNativeSceneIO");
            case 8:
                return new Thread(runnable, "CookWeatherIO");
            case 9:
                return new Thread(runnable, "CookNativeCallRecord");
            case 10:
                return new Thread(runnable, "CookVoipSource");
            case 11:
                Thread thread8 = new Thread(runnable, "CookXiaomiProbe");
                thread8.setDaemon(true);
                return thread8;
            default:
                MyAccesibilityService myAccesibilityService = MyAccesibilityService.instance;
                Thread thread9 = new Thread(runnable, "CookWindowPackage");
                thread9.setDaemon(true);
                return thread9;
        }
    }
}
