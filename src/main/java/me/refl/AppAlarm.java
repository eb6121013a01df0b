/*
 * Schedules and receives the repeating wake-up alarm that refreshes sources in the background.
 * onAppAlarm reads the fast and auto update preferences, cancels any earlier alarm, runs one
 * update at once and then sets a repeating alarm whose interval comes from the stored max_refresh
 * count. Each firing reaches onReceive, which runs the same update. cancelAppAlarm and the setup
 * both use getPendingIntent, so a cancel matches the alarm that was set, and Config.alarm_work
 * tells AppWorker that setup has already run.
 */
package me.refl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class AppAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Function.myLog("AppAlarm. onReceive()");

        // обновляем
        Function.updateBackgroundSources(context, -1);
    }

    /**
     * Action placed on the alarm intent in getPendingIntent.
     */
    public static final String CUSTOM_INTENT = "me.reflapp.UPDATE";

    public static void cancelAppAlarm(Context context) {
        // Cleared before the try as well, so the flag is false even if the cancel throws.
        Config.alarm_work = false;

        try {
            Function.myLog("AppAlarm. cancelAppAlarm()");

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(getPendingIntent(context));

            Config.alarm_work = false;
        } catch (Exception e) {
            Function.myLog("Error AppAlarm. cancelAppAlarm(). " + e.toString());
        }
    }

    public static void onAppAlarm(Context context) {
        if (context != null) {
            Function.myLog("AppAlarm. onAppAlarm()");

            // Preferences are loaded here if no screen has done so yet, since this can run from
            // AppWorker with no activity open.
            if (Config.myPref == null) {
                Config.myPref = PreferenceManager.getDefaultSharedPreferences(context);
            }

            // Настройки обновления
            Boolean settings_fast_update = Config.myPref.getBoolean("settings_fast_update", false);
            Boolean settings_auto_update = Config.myPref.getBoolean("settings_auto_update", true);

            // вычисляем время обновления или удаляем alarm
            cancelAppAlarm(context);
            Config.alarm_work = true;

            if (settings_auto_update) {
                int period = 0;

                int max_refresh_in_day = Function.tagLoadInt("max_refresh");

                if (max_refresh_in_day >= 1) {
                    // 1440000 × 60 ms is one day, so the interval is a day split by max_refresh:
                    // for 96 this gives 15000, that is 900000 ms or 15 minutes.
                    period = Math.round(1440000 / max_refresh_in_day);

                    if (settings_fast_update) {
                        // 3000 × 60 ms = 180000 ms, so fast update never fires more often than
                        // every 3 minutes.
                        if (period <= 3000) {
                            period = 3000;  // не чаще раза в 3 минуты (period * 60 мс)
                        }
                    } else {
                        // 7500 × 60 ms = 450000 ms, a 7.5-minute floor when fast update is off.
                        if (period <= 7500) {
                            period = 7500;  // не чаще раза в 7,5 минут (period * 60 мс)
                        }
                    }

                    Function.updateBackgroundSources(context, -1);

                    AlarmManager alarmManager = (AlarmManager) context
                            .getSystemService(Context.ALARM_SERVICE);

                    // The first trigger is the current time and repeats follow every period × 60
                    // ms, waking the device if it is asleep.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis(), period * 60,
                            getPendingIntent(context));
                }

                // period is logged as 0 when max_refresh was below one and nothing was scheduled.
                Function.myLog("Set onAppAlarm() repeat: " + period + " (max_refresh_in_day:" + max_refresh_in_day + ") settings_fast_update=" + settings_fast_update);
            }
        } else {
            Function.myLog("Error onAppAlarm(). Context null.");
            Config.alarm_work = false;
        }
    }

    private static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), AppAlarm.class);
        intent.setAction(CUSTOM_INTENT);
        // The fixed request code and action make every call return the same PendingIntent, which
        // is what lets cancel remove the alarm set earlier.
        return PendingIntent.getBroadcast(context.getApplicationContext(), 4444, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
