/*
 * Developer screen whose button handlers call app features directly: they reset the intro flag,
 * post a test notification, refresh sources or mark one as failed, show the rate dialog, start
 * alarm and version tasks, and wipe all data. Most handlers end with an OK toast built from
 * Config.activity_context, which onCreate points at this activity before any handler can run.
 */
package me.refl;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class DevActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dev);

        // The handlers below build toasts and make Function calls with this shared context, so it
        // must point here once the screen is created.
        Config.activity_context = this;

        this.setTitle(null);

        //Toolbar
        toolbar = findViewById(R.id.toolbar_dev);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    public void testHello(View view) {
        // Clearing hello_page undoes what HelloActivity saves on skip or done, so the intro is no
        // longer marked as seen.
        Function.tagSaveBool("hello_page", false);
        Toast toast = Toast.makeText(Config.activity_context, Config.activity_context.getString(R.string.text_ok), Toast.LENGTH_LONG);
        toast.show();
    }

    public void testNotification(View view) {
        Function.showNotification(Config.activity_context);
        Toast toast = Toast.makeText(Config.activity_context, Config.activity_context.getString(R.string.text_ok), Toast.LENGTH_LONG);
        toast.show();

    }

    public void testUse(View view) {

    }

    public void testUpdateAllSrc(View view) {

        // Passes -1 where the main list's context menu passes a row position.
        Function.updateBackgroundSources(Config.activity_context, -1);

        Toast toast = Toast.makeText(Config.activity_context, Config.activity_context.getString(R.string.text_ok), Toast.LENGTH_LONG);
        toast.show();

    }

    public void testShowRate(View view) {
        Function.showRateDialog(Config.activity_context);
    }

    public void testHi(View view) {
        new Function.AppHi().execute();
    }

    public void testRefresh(View view) {

        Function.controlBackgroundRefresh(Config.activity_context);

    }

    public void testReflAlarm(View view) {
        AppAlarm.onAppAlarm(getApplicationContext());
    }

    public void testReflAlarmStop(View view) {
        AppAlarm.cancelAppAlarm(getApplicationContext());
    }

    public void testCheckVer(View view) {
        new Function.AppCheckVer().execute();
    }

    public void testErrorSource(View view) {
        // With no sources there is nothing to mark, so the handler returns without a toast.
        if (Config.list_sources_array.isEmpty()) return;

        Source sel_item = Config.list_sources_array.get(0);

        // A non-blank error code makes the main list draw the warning icon for this row, and the
        // change is then saved to the database.
        sel_item.setErrorCode("source_false");

        Config.myDB.updateSource(sel_item);

        Toast toast = Toast.makeText(Config.activity_context, Config.activity_context.getString(R.string.text_ok), Toast.LENGTH_LONG);
        toast.show();

    }

    public void startServiceClick(View view) {
        Toast toast = Toast.makeText(Config.activity_context, Config.activity_context.getString(R.string.text_ok), Toast.LENGTH_LONG);
        toast.show();
    }

    public void stopServiceClick(View view) {
        Toast toast = Toast.makeText(Config.activity_context, Config.activity_context.getString(R.string.text_ok), Toast.LENGTH_LONG);
        toast.show();
    }

    public void clearAllClick(View view) {
        // Rows are deleted first, then the database file itself is removed. The app's launch
        // activity is then started with CLEAR_TOP, so the app comes back at its launch screen with
        // no stored sources.
        Config.myDB.deleteAllSources();

        Toast toast = Toast.makeText(Config.activity_context, Config.activity_context.getString(R.string.text_ok), Toast.LENGTH_LONG);
        toast.show();

        getDatabasePath(DBHelper.DATABASE_NAME).delete();

        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName() );
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to the main screen through Function.goMain, and the default
                // handling below still runs afterwards.
                Function.goMain();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back goes to the main screen; the default back behaviour is never called here.
        Function.goMain();

    }

}
