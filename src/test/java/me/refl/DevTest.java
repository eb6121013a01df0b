/*
 * Clicks each button on DevActivity in turn and checks the effect it names. The checks cover the
 * hello flag, updating all sources, a test notification, the rate dialog, obtaining an app id, a
 * version check, stopping and starting the alarm, marking a source as failed, and clearing
 * everything. The buttons share one stored source and the app's static Config state, so the clicks
 * run in an order where each step builds on the last.
 */
package me.refl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class DevTest extends AppTest {

    @Test
    public void theDeveloperButtonsDoWhatTheySay() throws Exception {
        publish("dev.json", doc("Dev", "New", ""));
        Source source = stored(site.url() + "/dev.json", "Dev", "Old", 96);
        mainList();
        // The app id is emptied so the later dev_testHi click has to fetch one, and the wait for a
        // length over 4 proves it did.
        Function.tagSave("app_id", "");
        // A zero time_check makes the source due, so the update-all click fetches the new
        // document.
        source.time_check = 0;
        Config.myDB.updateSource(source);
        DevActivity dev = Robolectric.buildActivity(DevActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) dev.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) dev.getSystemService(Context.NOTIFICATION_SERVICE);

        dev.findViewById(R.id.dev_testHello).performClick();
        assertFalse(Function.tagLoadBool("hello_page"));

        dev.findViewById(R.id.dev_testUpdateAllSrc).performClick();
        waitFor(() -> "New".equals(Config.myDB.getSource(source.id).message));
        // Existing notifications and Config.notify_check_string are both cleared here, so the
        // single notification counted below comes from this click alone.
        notifications.cancelAll();
        Config.notify_check_string = "";
        dev.findViewById(R.id.dev_testNotification).performClick();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        dev.findViewById(R.id.dev_testShowRate).performClick();
        assertEquals(dev.getString(R.string.text_rate_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        dev.findViewById(R.id.dev_testHi).performClick();
        waitFor(() -> Function.tagLoad("app_id").length() > 4);
        dev.findViewById(R.id.dev_testCheckVer).performClick();
        waitFor(() -> Function.tagLoadInt("time_io") > 0);

        // Stop, then refresh, then stop and start again: both refresh and start must put back the
        // 15-minute alarm for the one source with refresh 96.
        dev.findViewById(R.id.dev_testReflAlarmStop).performClick();
        assertNull(alarms.getNextScheduledAlarm());
        dev.findViewById(R.id.dev_testRefresh).performClick();
        assertEquals(900000, alarms.getNextScheduledAlarm().interval);
        dev.findViewById(R.id.dev_testReflAlarmStop).performClick();
        dev.findViewById(R.id.dev_testReflAlarm).performClick();
        assertEquals(900000, alarms.getNextScheduledAlarm().interval);

        dev.findViewById(R.id.dev_testErrorSource).performClick();
        assertEquals("source_false", Config.myDB.getSource(source.id).error_code);

        // Clearing everything removes all sources and sends the app back to StartActivity.
        dev.findViewById(R.id.dev_clearAllClick).performClick();
        assertEquals(0, Config.myDB.getSourcesCount());
        follow(StartActivity.class);
    }
}
