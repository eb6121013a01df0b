/*
 * Runs the splash screen. onCreate fills the shared Config state that SettingsFragment and other
 * screens read: the activity context, preferences and their editor, the database helper and the
 * pending-message map. It then bumps the launch counter and either runs AppHi or reports usage
 * statistics and perhaps checks for a newer version. If the stored app_old flag is set, it shows
 * update and skip buttons and waits for a tap. Otherwise it flashes the logo colours through a
 * Handler and, after 2.5 s, moves to settings, the main screen or the hello screen.
 */
package me.refl;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

public class StartActivity extends AppCompatActivity {
    /**
     * Created with the activity on the main thread, so it posts to the main looper. Every delayed
     * colour change and the navigation step go through it so onDestroy can cancel them together.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // The cast needs the Application object to be a ReflMe; otherwise a ClassCastException is
        // thrown at startup.
        ProcessLifecycleOwner.get().getLifecycle().addObserver((ReflMe) getApplication());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        TextView myTextView = findViewById(R.id.label_start_status);

        // Reset on every splash creation, so taps from an earlier run do not count toward the five
        // checked later.
        Config.countForGoSettings = 0;
        Config.activity_context = this;

        Config.myPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is created once and shared; SettingsFragment writes through it, so this
        // assignment must happen before that screen opens.
        Config.myPrefSave = Config.myPref.edit();

        Config.myDB = new DBHelper(this);

        Function.controlBackgroundRefresh(Config.activity_context);

        Config.list_messages_loading = new ContentValues();

        String app_id = Function.tagLoad("app_id");
        Function.myLog("StartActivity. app_id:"+app_id);
        Config.app_id = app_id;

        // Read, add one, save: a stored 3 becomes 4, and that new number is what the statistics
        // event reports below.
        int app_count_launch = Function.tagLoadInt("app_count_launch");
        app_count_launch = app_count_launch+1;
        Function.tagSaveInt("app_count_launch", app_count_launch);

        Config.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A trimmed app_id of four characters or fewer takes the AppHi path, which skips the user
        // id, statistics and version check for this launch.
        if (Config.app_id.trim().length() <= 4) {
            new Function.AppHi().execute();
        } else {
            Config.mFirebaseAnalytics.setUserId(Config.app_id.trim());

            int sources_count = Config.myDB.getSourcesCount();
            int app_count_notify = Function.tagLoadInt("app_count_notify");

            Bundle bundle = new Bundle();
            bundle.putString("app_count_src",      String.valueOf(sources_count));
            bundle.putString("app_count_launch",   String.valueOf(app_count_launch));
            bundle.putString("app_count_notify",   String.valueOf(app_count_notify));
            Config.mFirebaseAnalytics.logEvent("app_stat", bundle);

            // Проверяем обновление
            int time_io_unix_current = (int) (new Date().getTime() / 1000);
            // Times are seconds since the epoch, truncated to int. For example, if time_io holds
            // 1,000,000, a check runs once the current time reaches 1,000,000 plus ioDelayTime.
            int time_io_unix  = Function.tagLoadInt("time_io");
            if ( time_io_unix_current - time_io_unix >= Config.ioDelayTime ) {
                new Function.AppCheckVer().execute();
            }

        }

        boolean app_old = Function.tagLoadBool("app_old");
        // The missing-network case only shows a toast; startup continues either way.
        if (!Function.isNetworkAvailable(this)) {
             Toast.makeText(Config.activity_context, Config.activity_context.getString(R.string.text_error_no_connect_internet), Toast.LENGTH_LONG).show();
        }
        // In this branch no animation or timed navigation is scheduled, and the screen stays until
        // goUpdateAppClick or goUpdateSkipClick is tapped.
        if (app_old) {
            Button btn = findViewById(R.id.button_update_app);
            btn.setVisibility(View.VISIBLE);
            btn = findViewById(R.id.button_update_skip);
            btn.setVisibility(View.VISIBLE);
            myTextView.setText(Config.activity_context.getString(R.string.text_new_version_available));
        } else {
            // Анимированый Logo
            final ImageView imageView = findViewById(R.id.image_start_logo);
            // The colour sequence is red now, then white, blue, white, green and white at 500 ms
            // steps, with the last change at 2500 ms.
            imageView.setBackgroundColor (ContextCompat.getColor(Config.activity_context, R.color.colorRed));
            handler.postDelayed(new Runnable() { @Override public void run() { imageView.setBackgroundColor (ContextCompat.getColor(Config.activity_context, R.color.colorWhite)); } }, 500);
            handler.postDelayed(new Runnable() { @Override public void run() { imageView.setBackgroundColor (ContextCompat.getColor(Config.activity_context, R.color.colorBlue)); } }, 1000);
            handler.postDelayed(new Runnable() { @Override public void run() { imageView.setBackgroundColor (ContextCompat.getColor(Config.activity_context, R.color.colorWhite)); } }, 1500);
            handler.postDelayed(new Runnable() { @Override public void run() { imageView.setBackgroundColor (ContextCompat.getColor(Config.activity_context, R.color.colorGreen)); } }, 2000);
            handler.postDelayed(new Runnable() { @Override public void run() { imageView.setBackgroundColor (ContextCompat.getColor(Config.activity_context, R.color.colorWhite)); } }, 2500);
            // Uses the same 2500 ms delay as the final white change but is posted after it, so the
            // handler runs it second.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Five or more goSettingsClick taps before this point open settings. With four
                    // taps, it falls through to main or hello depending on the hello_page flag.
                    if (Config.countForGoSettings >= 5) {
                        Config.countForGoSettings = 0;
                        Function.goSettings();
                    } else {
                        boolean helloShown = Function.tagLoadBool("hello_page");

                        if (helloShown == true) {
                            Function.goMain();
                        } else {
                            Function.goHello();
                        }

                    }
                }
            }, 2500);

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, so navigation cannot start from a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    public void goUpdateAppClick(View v) {
        // Uses this app's own package name, so the store opens this app's listing.
        String packageName = this.getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            // No store app installed, open the store page in a browser
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public void goUpdateSkipClick(View v) {
        // Goes straight to the main screen and leaves the app_old flag as it was.
        Function.goMain();
    }

    public void goSettingsClick(View v) {
        // Only counts taps; the check happens in the delayed runnable, so taps after it has run
        // have no effect until the next onCreate resets the counter.
        Config.countForGoSettings = Config.countForGoSettings + 1;
    }

}
