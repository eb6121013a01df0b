/*
 * Drives the navigation drawer's menu items and the settings screen. The checks use the intents
 * and dialogs each item produces, the LED colour preference's summary and stored value, and the
 * delete-all confirmation. The started intents are read in order from the activity's shadow, so
 * each item's check must follow its own click.
 */
package me.refl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DrawerAndSettingsTest extends AppTest {

    /**
     * Share and mail go through a chooser, so the real intent is unwrapped from EXTRA_INTENT.
     * Reading it consumes the next started activity, so it must come right after the menu action.
     */
    private static Intent chosen(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theDrawerOpensDocsAboutShareMailAndSettings() {
        // A known app id is stored first so the about dialog's id line can be checked exactly.
        Function.tagSave("app_id", "app-id-known");
        MainActivity main = mainList();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_menu_main)).getMenu();

        menu.performIdentifierAction(R.id.menu_app_info_dev, 0);
        assertEquals("https://service.example/docs", shadowOf(main).getNextStartedActivity().getDataString());

        menu.performIdentifierAction(R.id.menu_app_about, 0);
        View about = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("v.0.9.1 (18)", ((TextView) about.findViewById(R.id.dialog_about_app_version)).getText().toString());
        assertEquals("id: app-id-known", ((TextView) about.findViewById(R.id.dialog_about_app_id)).getText().toString());

        menu.performIdentifierAction(R.id.menu_app_share, 0);
        assertEquals(main.getString(R.string.text_share_text), chosen(main).getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.menu_app_contact, 0);
        assertEquals("info@service.example", chosen(main).getData().getSchemeSpecificPart());

        menu.performIdentifierAction(R.id.menu_app_settings, 0);
        follow(SettingsActivity.class);
    }

    @Test
    public void settingsShowTheLedColourAndDeleteAllRestartsTheApp() {
        stored("http://a.example/x", "X", "Hi", 96);
        // Selects the settings item through onNavigationItemSelected and finds the menu through
        // Config.activity_context, not the returned activity.
        mainList().onNavigationItemSelected(((NavigationView) Config.activity_context.findViewById(R.id.nav_menu_main))
                .getMenu().findItem(R.id.menu_app_settings));
        SettingsActivity screen = follow(SettingsActivity.class);
        SettingsFragment settings = (SettingsFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);

        ListPreference led = (ListPreference) settings.findPreference("settings_led_color");
        // Before any change the summary shows the colour's display name, Blue, not a hex value.
        assertEquals("Blue", led.getSummary().toString());
        // Calling the change listener with #FF0000 must update the summary to Red and write the
        // raw value to preferences.
        led.getOnPreferenceChangeListener().onPreferenceChange(led, "#FF0000");
        assertEquals("Red", led.getSummary().toString());
        assertEquals("#FF0000", Config.myPref.getString("settings_led_color", ""));

        Preference deleteAll = settings.findPreference("settings_delete_all");
        deleteAll.getOnPreferenceClickListener().onPreferenceClick(deleteAll);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the positive button finish before the count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Config.myDB.getSourcesCount());
        follow(StartActivity.class);
    }
}
