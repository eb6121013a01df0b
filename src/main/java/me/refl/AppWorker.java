/*
 * WorkManager worker that makes sure the background alarm exists: it records its application
 * context in a static field and in Config.alarm_context, and on each run calls AppAlarm.onAppAlarm
 * unless Config.alarm_work shows setup already happened.
 */
package me.refl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class AppWorker extends Worker {
    static Context context;

    public AppWorker(
            @NonNull Context appContext,
            @NonNull WorkerParameters params) {
        super(appContext, params);

        AppWorker.context = appContext;
        Config.alarm_context = AppWorker.context;
    }

    @Override
    @NonNull
    public ListenableWorker.Result doWork() {
        try {
            // alarm_work is a static field, so it starts false in every new process, which lets
            // the worker set the alarm again after a restart.
            if (Config.alarm_work) {
                Function.myLog("AppWorker. doWork(). Skip onAppAlarm().");
                return ListenableWorker.Result.success();
            } else {
                Function.myLog("AppWorker. doWork(). Start onAppAlarm().");
                AppAlarm.onAppAlarm(context);
            }

            return ListenableWorker.Result.success();
        } catch (Throwable throwable) {
            Function.myLog("Error doWork(): " + throwable);
            // Any throwable from setup is logged and reported to WorkManager as a failed run.
            return ListenableWorker.Result.failure();
        }
    }
}
