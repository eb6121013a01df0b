/*
 * Builds the settings screen from the settings XML and attaches listeners that copy each change
 * into the shared editor Config.myPrefSave and then act on it. The two switches re-evaluate
 * background refresh. The LED list keeps its summary in step with the chosen entry. The delete-all
 * item asks for confirmation, then wipes the sources and relaunches the app.
 * Config.activity_context, Config.myPrefSave and Config.myDB are only read here; StartActivity's
 * onCreate sets them, so it must have run before this fragment is created.
 */
package me.refl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

public class SettingsFragment extends PreferenceFragment {

	private SwitchPreference settings_auto_update;
	private SwitchPreference settings_fast_update;
	private ListPreference  list_led;
	private Preference      settings_clear_all;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource( R.xml.settings );

		settings_auto_update = (SwitchPreference) findPreference("settings_auto_update");
		settings_auto_update.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// SwitchPreference delivers a Boolean as newValue. Returning true at the end lets
				// the framework also persist it under the same key.
				boolean newValueB = (Boolean) newValue;
				Config.myPrefSave.putBoolean("settings_auto_update", newValueB);
				Config.myPrefSave.commit();
				// The value is committed first, so it is already stored when background refresh is
				// re-evaluated.
				Function.controlBackgroundRefresh(Config.activity_context);
				return true;
			}
		});

		settings_fast_update = (SwitchPreference) findPreference("settings_fast_update");
		settings_fast_update.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean newValueB = (Boolean) newValue;
				Config.myPrefSave.putBoolean("settings_fast_update", newValueB);
				Config.myPrefSave.commit();
				// This read defaults to true when the key was never written, so a fresh install
				// re-arms the alarm. The alarm is cancelled only when auto-update is explicitly
				// off.
				Boolean settings_auto_update = PreferenceManager.getDefaultSharedPreferences(Config.activity_context).getBoolean("settings_auto_update", true);
				if (settings_auto_update) AppAlarm.onAppAlarm(Config.activity_context);
				else AppAlarm.cancelAppAlarm(Config.activity_context);
				return true;
			}
		});

		list_led = (ListPreference) findPreference("settings_led_color");
		// A list with no stored value gets its first entry, so getEntry below has a label to show
		// as the summary.
		if (list_led.getValue() == null) list_led.setValueIndex(0);
		list_led.setSummary(list_led.getEntry());
		list_led.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The value is set before getEntry is read because onPreferenceChange fires before
				// the framework stores newValue; otherwise the summary would still show the
				// previous choice.
				list_led.setValue(newValue.toString());
				preference.setSummary(list_led.getEntry());
				Config.myPrefSave.putString("settings_led_color", newValue.toString());
				Config.myPrefSave.commit();
				return true;
			}
		});

		settings_clear_all = findPreference("settings_delete_all");
		settings_clear_all.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// No dialog is built on a finishing activity, but the click is still reported as
				// handled.
				if (!Config.activity_context.isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Config.activity_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
					builder.setCancelable(false);
					builder.setMessage(R.string.text_delete_question);
					builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Rows are removed through the helper first, then the database file
							// itself is deleted, and the launcher intent restarts the app with
							// CLEAR_TOP dropping activities above it in the task.
							Config.myDB.deleteAllSources();
							Config.activity_context.getDatabasePath(DBHelper.DATABASE_NAME).delete();
							Intent mStartActivity = Config.activity_context.getBaseContext().getPackageManager().getLaunchIntentForPackage(Config.activity_context.getBaseContext().getPackageName());
							mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(mStartActivity);
						}
					});
					builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				return true;
			}
		});

	}

	/**
	 * Does nothing beyond calling the superclass.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

}
