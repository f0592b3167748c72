package com.zentenix.notchscreenview.serviceutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import com.telrevia.cook.feature.home.MainActivity;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old 12-hour reminder (J24a): the worker's notification and the schedule rules. */
@RunWith(RobolectricTestRunner.class)
public class DynamicNotificationUtilTest {

    private static DynamicNotificationUtil worker(Application app) {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        return new DynamicNotificationUtil(app, params);
    }

    @Test
    public void theWorkerPostsTheReminderOnlyWithNotificationPermission() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(worker(app).doWork() instanceof ListenableWorker.Result.Failure);
        assertEquals(0, shadowOf(manager).size());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(worker(app).doWork() instanceof ListenableWorker.Result.Success);
        Notification posted = shadowOf(manager).getNotification(1012);
        assertNotNull(posted);
        assertEquals("Channel_Dynamic_Island", posted.getChannelId());
        assertNotNull(manager.getNotificationChannel("Channel_Dynamic_Island"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancellingTheReminderKeepsItFromBeingScheduledAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        }
        String name = "Enable_Dynamic_Island_Notification_Work";
        DynamicNotificationUtil.WorkScheduler.scheduleDailyWork(app);
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        DynamicNotificationUtil.WorkScheduler.cancelScheduledWork(app);
        assertEquals(WorkInfo.State.CANCELLED,
                WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().get(0).getState());
        DynamicNotificationUtil.WorkScheduler.scheduleDailyWork(app);
        assertEquals(WorkInfo.State.CANCELLED,
                WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().get(0).getState());
    }
}
