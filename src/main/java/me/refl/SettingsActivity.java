/*
 * Shows SettingsFragment over the content area with a custom toolbar above it. setupActionBar
 * inserts the toolbar and enables the up arrow. Both up and back return through Function.goMain.
 */
package me.refl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Config.activity_context = SettingsActivity.this;
        setTitle(null);

        setupActionBar();

        // Uses the platform fragment manager to put SettingsFragment in place of anything under
        // android.R.id.content.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home (up) item is handled here; every other item goes to the default handling.
        if (menuItem.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(menuItem);
        Function.goMain();
        return true;
    }

    private void setupActionBar() {
        // The toolbar is inserted at index 0 of action_bar_root so it sits above the content. If
        // that root is missing, no toolbar is added, and the null check below covers a missing
        // action bar.
        ViewGroup root = findViewById(R.id.action_bar_root);
        if (root != null) {
            LayoutInflater li = getLayoutInflater();
            View toolbarView = li.inflate(R.layout.layout_toolbar_setings, root, false);
            root.addView(toolbarView, 0);
            Toolbar toolbar = findViewById(R.id.toolbar_settings);
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Zero elevation removes the action bar's shadow.
            actionBar.setElevation(0);
        }
    }

    @Override
    public void onBackPressed() {
        Function.goMain();
    }
}
