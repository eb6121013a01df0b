/*
 * Tests for background refresh, driven through Function.controlBackgroundRefresh,
 * Function.showNotification and AppWorker. Results are read from Robolectric's ShadowAlarmManager
 * and from WorkManager's unique work named Config.TAG. The app keeps its database and preferences
 * in the static Config.myDB and Config.myPref, which every test shares. The broadcast test nulls
 * both so the alarm path has to build them again, as it would after a fresh process start.
 */
package me.refl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.preference.SwitchPreference;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.UUID;

public class BackgroundTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh shadow on each call, so it always reflects the alarms scheduled so far.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Replans from the current sources before reading. If nothing gets scheduled,
     * getNextScheduledAlarm returns null and the read throws.
     */
    private long plannedInterval() {
        Function.controlBackgroundRefresh(app);
        return alarms().getNextScheduledAlarm().interval;
    }

    @Test
    public void theAlarmFollowsTheHighestRefreshWithItsFloors() throws Exception {
        stored(site.url() + "/a.json", "A", "Hi", 96);
        // A refresh of 96 means 96 checks per 24 hours: 86400000 / 96 = 900000 ms, which is 15
        // minutes.
        assertEquals(15 * 60 * 1000, plannedInterval());
        assertEquals(96, Function.tagLoadInt("max_refresh"));

        stored(site.url() + "/b.json", "B", "Hi", 1000);
        // With refreshes of 96 and 1000, the highest one rules. 86400000 / 1000 = 86400 ms would
        // be shorter than the 450000 expected, so a floor is in force.
        assertEquals(450000, plannedInterval());
        Function.tagSaveBool("settings_fast_update", true);
        // Fast update lowers that floor to 180000 ms.
        assertEquals(180000, plannedInterval());
        assertFalse(WorkManager.getInstance(app).getWorkInfosForUniqueWork(Config.TAG).get().get(0).getState().isFinished());
    }

    @Test
    public void autoUpdateOffInSettingsCancelsTheAlarm() throws Exception {
        stored(site.url() + "/a.json", "A", "Hi", 96);
        mainList();
        // Only the main list is opened here, and the alarm is already in place at 15 minutes.
        assertEquals(900000, alarms().getNextScheduledAlarm().interval);

        Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsFragment settings = (SettingsFragment) Config.activity_context.getFragmentManager().findFragmentById(android.R.id.content);
        SwitchPreference autoUpdate = (SwitchPreference) settings.findPreference("settings_auto_update");
        // Calls the preference's listener directly with false instead of clicking the switch, so
        // only the app's own handling runs.
        autoUpdate.getOnPreferenceChangeListener().onPreferenceChange(autoUpdate, false);

        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosForUniqueWork(Config.TAG).get().get(0).getState());
    }

    @Test
    public void theAlarmsBroadcastUpdatesADueSourceAndNotifies() throws Exception {
        Source source = stored(site.url() + "/build.json", "Build server", "Build 41 passed", 96);
        Function.controlBackgroundRefresh(app);
        publish("build.json", doc("Build server", "Build 42 failed", ""));
        // Setting time_check to zero makes the stored source count as due when the alarm fires.
        source.time_check = 0;
        Config.myDB.updateSource(source);
        Config.myDB = null;
        Config.myPref = null;

        // Fires the alarm's PendingIntent, so the app's broadcast path does the update.
        alarms().getNextScheduledAlarm().operation.send();
        // The null check comes first because the database field was cleared above and is only set
        // again by the broadcast path.
        waitFor(() -> Config.myDB != null && "Build 42 failed".equals(Config.myDB.getAllSources().get(0).message));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void aLaterNotificationsChannelHasTheNewLightAndVibration() {
        Source source = stored(site.url() + "/n.json", "News", "First", 96);
        source.highlight = 1;
        Config.myDB.updateSource(source);
        Function.showNotification(app);

        // The new LED colour and vibration 0 come after the first notification, whose channel
        // already exists.
        Function.tagSave("settings_led_color", "#FF0000");
        source.vibration = 0;
        source.message = "Second";
        Config.myDB.updateSource(source);
        Function.showNotification(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up by the id the posted notification actually carries, so the
        // assertions check whichever channel that notification uses.
        NotificationChannel channel = nm.getNotificationChannel(shadowOf(nm).getAllNotifications().get(0).getChannelId());
        assertEquals(Color.RED, channel.getLightColor());
        assertFalse(channel.shouldVibrate());
    }

    @Test
    public void theWorkerSetsTheAlarmAgainWhenItIsNotSet() throws Exception {
        stored(site.url() + "/a.json", "A", "Hi", 96);
        Function.tagSaveInt("max_refresh", 96);
        // Runnable::run as the executor runs any queued task at once on the calling thread.
        AppWorker worker = new AppWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, Runnable::run, null, null, null, null));
        // doWork is called directly on the test thread, so its result and the alarm that follows
        // can be checked at once.
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        assertEquals(900000, alarms().getNextScheduledAlarm().interval);
    }
}
