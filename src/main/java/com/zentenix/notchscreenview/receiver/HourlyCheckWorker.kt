package com.zentenix.notchscreenview.receiver

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Because doWork returns success, WorkManager never retries this worker.
 */
class HourlyCheckWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        // Performs no work and always reports success.
    return Result.success()
}

}
