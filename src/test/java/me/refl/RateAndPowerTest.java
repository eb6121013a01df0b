/*
 * Tests the rate-the-app dialog on the main list and the once-only maker power-manager offer on
 * the add screen, driven through Robolectric's dialog shadows. Each dialog button's effect is read
 * back through the stored tags "hide_rate_app" and "count_skip_rate_app".
 */
package me.refl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

public class RateAndPowerTest extends AppTest {

    @Test
    public void theTenthOpeningShowsTheRateDialogAndNeverStopsIt() throws Exception {
        // The counter starts at 9, so the first opening here still shows no dialog and the next
        // one is expected to show it.
        Function.tagSaveInt("count_skip_rate_app", 9);
        mainList();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        mainList();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_rate_title), shadowOf(rate).getTitle().toString());
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling the main looper runs any work the click posted before the stored flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Neutral only postpones the dialog, so the hide flag stays false; negative sets it.
        assertFalse(Function.tagLoadBool("hide_rate_app"));
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Function.tagLoadBool("hide_rate_app"));

        // Clearing the recorded dialogs means a null afterwards proves that no new dialog was
        // shown, even with the counter at the showing value again.
        ShadowAlertDialog.reset();
        Function.tagSaveInt("count_skip_rate_app", 10);
        mainList();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aMakersPowerManagerIsOfferedOnceOnTheAddScreen() throws Exception {
        // The maker is set before the add screen opens, so the offer chosen is this maker's.
        ShadowBuild.setManufacturer("Xiaomi");
        mainList().goAddClick(null);
        AddActivity add = follow(AddActivity.class);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(add).getNextStartedActivity();
        // Accepting the offer starts an activity in that maker's package.
        assertEquals("com.miui.securitycenter", settings.getComponent().getPackageName());

        // A second visit to the add screen must not offer it again.
        ShadowAlertDialog.reset();
        add.onBackPressed();
        follow(MainActivity.class).goAddClick(null);
        follow(AddActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
