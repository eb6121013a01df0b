/*
 * Main screen with a drawer menu, a list of sources read from the database, and actions on each
 * row. onCreate fills the shared state in Config (context, preferences, database, source list,
 * adapter, analytics) that the adapter, the context menu and the Function helpers read, so it must
 * run before any of them. The adapter draws rows straight from Config.list_sources_array, so every
 * change to that list is followed by notifyDataSetChanged. Long-pressing a row offers delete,
 * update and share, and tapping a row opens MessageActivity at that row's position.
 */
package me.refl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    LinearLayout layout_no_messages;

    /**
     * Static so the static adapter class can read it; onCreate sets it from the
     * settings_auto_update preference, which defaults to true.
     */
    static Boolean settings_auto_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Shared context for toasts, dialogs and Function helpers; it points at whichever activity
        // set it last.
        Config.activity_context = this;

        ReflMe.setActivityVisible(true);

        this.setTitle(null);

        //Toolbar
        toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (drawer != null) {
            drawer.addDrawerListener(toggle);
        }
        toggle.setDrawerIndicatorEnabled(true);
        toggle.syncState();

        //NAV Menu
        NavigationView navigationView = findViewById(R.id.nav_menu_main);
        navigationView.setNavigationItemSelectedListener(this);

        //load prefs
        if (Config.myPref == null) { Config.myPref = PreferenceManager.getDefaultSharedPreferences(this); }
        // Like the preferences above, the editor is created only when Config has none, so later
        // creations of this screen reuse both.
        if (Config.myPrefSave == null) { Config.myPrefSave = Config.myPref.edit(); }

        //load app id
        Config.app_id = Function.tagLoad("app_id");

        //Init DB
        if(Config.myDB == null) { Config.myDB = new DBHelper(this); }

        //Prefs
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        settings_auto_update = prefs.getBoolean("settings_auto_update", true);

        Config.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // As in the intro, only a trimmed id of four or more characters becomes the analytics user
        // id.
        if (Config.app_id.trim().length() >= 4) { Config.mFirebaseAnalytics.setUserId(Config.app_id.trim()); }

        //show rate dialog
        Boolean hide_rate_app = Function.tagLoadBool("hide_rate_app");
        Integer count_skip_rate_app = Function.tagLoadInt("count_skip_rate_app");

        // Unless the rate prompt is hidden, each creation of this screen counts toward it. A
        // stored count below 10 is incremented; at 10 or more it is reset to 0 and the dialog is
        // shown. From a stored 0, ten creations raise it to 10, and the eleventh shows the dialog.
        if (!hide_rate_app)
        {
            if (count_skip_rate_app >= 10) {

                count_skip_rate_app = 0;

                Function.tagSaveInt("count_skip_rate_app", count_skip_rate_app);

                Function.showRateDialog(this);

            } else {

                Function.tagSaveInt("count_skip_rate_app", count_skip_rate_app + 1);

            }
        }

        layout_no_messages = findViewById(R.id.layout_no_messages);

        Config.list_messages = findViewById(R.id.list_messages);
        // Sources come from the database helper, which is created above only when Config has none.
        // The adapter reads this shared list directly, and the context menu, its dialog and
        // DevActivity change it in place.
        Config.list_sources_array = Config.myDB.getAllSources();
        Config.list_adapter = new MyAdapterListMessages(this);

        Config.list_messages.setAdapter(Config.list_adapter);
        // Registering the list makes a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(Config.list_messages);
        
        // Empty state: with no sources the list is hidden and the no-messages layout is shown
        // instead.
        if (Config.list_sources_array.size() >= 1) {
            Config.list_messages.setVisibility(View.VISIBLE);
            layout_no_messages.setVisibility(View.GONE);
        } else {
            Config.list_messages.setVisibility(View.GONE);
            layout_no_messages.setVisibility(View.VISIBLE);
        }

        Config.list_messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {

                // The tapped position goes to MessageActivity as the sel_position extra.
                if (position >= 0) {

                    Intent goMessageItem = new Intent(Config.activity_context, MessageActivity.class);
                    goMessageItem.putExtra("sel_position", position);
                    startActivity(goMessageItem);

                }

            }
        });

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_list_messages, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // A position equal to the list size, one past the last row, is moved back to the last row;
        // with 3 sources, position 3 becomes 2.
        if (Config.list_sources_array.size() >= 1 && Config.list_sources_array.size() == info.position)
        {
            info.position = info.position - 1;
        }

        Source sel_item = Config.list_sources_array.get(info.position);
        final String sel_url = sel_item.getUrl();
        final String sel_title = sel_item.getTitle();

        switch(item.getItemId()) {
            case R.id.menu_source_delete:

                if (!Config.activity_context.isFinishing()) {

                    // The index is clamped into 0..size-1 and kept in a final variable, because
                    // the Yes callback needs it and runs later.
                    int final_position = info.position;

                    if (info.position <= 0) { final_position = 0; }
                    if (info.position >= Config.list_sources_array.size()) { final_position = Config.list_sources_array.size() - 1; }

                    final int finalPos_item = final_position;

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);

                    // The dialog cannot be cancelled, so it closes only through Yes or Cancel.
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(R.string.text_delete_question);

                    alertDialog.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The source is deleted from the database first, then removed from the
                            // shared list at the same index, then the adapter is refreshed so the
                            // list view matches.
                            Config.myDB.delSource(sel_item);
                            Config.list_sources_array.remove(finalPos_item);

                            Config.list_adapter.notifyDataSetChanged();

                            Bundle bundle = new Bundle();
                            bundle.putString("value", "source_delete");
                            Config.mFirebaseAnalytics.logEvent("app_menu", bundle);

                            // Deleting the last source switches to the empty-state layout, as
                            // onCreate does.
                            if (Config.list_sources_array.size() <= 0) {
                                Config.list_messages.setVisibility(View.GONE);
                                layout_no_messages.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    alertDialog.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.create();
                    alertDialog.show();

                    // Runs as soon as the dialog is shown, before the user answers it.
                    Function.controlBackgroundRefresh(Config.activity_context);

                }

                return true;
            case R.id.menu_source_update:

                Bundle bundle = new Bundle();
                bundle.putString("value", "source_update");
                Config.mFirebaseAnalytics.logEvent("app_menu", bundle);

                // A source whose close value is 1 is not refreshed, and the user gets an error
                // toast instead; other sources are updated by their row position.
                if (sel_item.getClose() == 1) {
                    Toast toast = Toast.makeText(Config.activity_context, Config.activity_context.getString(R.string.text_error_source_close), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Function.updateBackgroundSources(Config.activity_context, info.position);
                }

                return true;
            case R.id.menu_source_share:

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared text is the app's share phrase followed by the source URL, and the
                // source title is the subject.
                String share_text = Config.activity_context.getString(R.string.text_share_app) + " " + sel_url;
                share.putExtra(android.content.Intent.EXTRA_SUBJECT, sel_title);
                share.putExtra(android.content.Intent.EXTRA_TEXT, share_text );

                Config.activity_context.startActivity(Intent.createChooser(share, Config.activity_context.getString(R.string.text_share_via)));

                Bundle bundle_share = new Bundle();
                bundle_share.putString("value", "source_share");
                Config.mFirebaseAnalytics.logEvent("app_menu", bundle_share);

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public void goAddClick(View view) {
        Function.goAdd();
    }

    public void goReflMeSiteClick(View view) {
        Function.goReflMeSite("");
    }

    /**
     * Each drawer item is handled in its own branch, and every branch returns true; only the last
     * branch, for any other item, closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_app_settings) {

            Function.goSettings();

            return true;

        } else if (id == R.id.menu_app_info_dev) {

            Bundle bundle = new Bundle();
            bundle.putString("value", "app_info_dev");
            Config.mFirebaseAnalytics.logEvent("app_menu", bundle);

            // Opens the site at its /docs path, where goReflMeSiteClick passes an empty path.
            Function.goReflMeSite("/docs");

            return true;

        } else if (id == R.id.menu_app_about) {

            // The about dialog is built only while the shared context's activity is not finishing,
            // since a dialog needs a live window to attach to.
            if (!Config.activity_context.isFinishing()) {

                final Dialog dialog = new Dialog(Config.activity_context, R.style.Theme_AppCompat_Light_Dialog_Alert);

                dialog.setContentView(R.layout.layout_about);

                // The layout params are copied from the dialog window, then set to full width,
                // content height and centred.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(layoutParams);

                TextView dialog_about_app_version = dialog.findViewById(R.id.dialog_about_app_version);
                TextView dialog_about_app_id      = dialog.findViewById(R.id.dialog_about_app_id);

                // The id is read again from preferences here instead of from Config.app_id.
                String app_id = Function.tagLoad("app_id");

                dialog_about_app_version.setText("v." + Config.ver_name + " (" + Config.ver + ")");
                dialog_about_app_id.setText("id: " + app_id);

                Button dialog_about_ok = dialog.findViewById(R.id.dialog_about_ok);
                dialog_about_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
            return true;

        } else if (id == R.id.menu_app_share) {

            Bundle bundle_share = new Bundle();
            bundle_share.putString("value", "app_share");
            Config.mFirebaseAnalytics.logEvent("app_menu", bundle_share);

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            String share_text = Config.activity_context.getString(R.string.text_share_text);
            share.putExtra(Intent.EXTRA_SUBJECT, Config.activity_context.getString(R.string.text_share_subject));
            share.putExtra(android.content.Intent.EXTRA_TEXT, share_text );

            Config.activity_context.startActivity(Intent.createChooser(share, Config.activity_context.getString(R.string.text_share_via)));

            return true;

        } else if (id == R.id.menu_app_contact) {

            // The mailto URI addresses Config.app_mail. If starting the chooser throws
            // ActivityNotFoundException, an error toast is shown instead.
            Intent email = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts(
                            "mailto",Config.app_mail, null));
            email.putExtra(Intent.EXTRA_SUBJECT, Config.activity_context.getString(R.string.text_feedback_mail_subject));
            email.putExtra(Intent.EXTRA_TEXT, "");
            try {
                Bundle bundle = new Bundle();
                bundle.putString("value", "app_contact");
                Config.mFirebaseAnalytics.logEvent("app_menu", bundle);
                startActivity(Intent.createChooser(email, Config.activity_context.getString(R.string.text_send_mail_via)+"..."));
            } catch (android.content.ActivityNotFoundException e) {
                Toast toast = Toast.makeText(Config.activity_context, Config.activity_context.getString(R.string.text_error), Toast.LENGTH_LONG);
                toast.show();
            }

            return true;

        } else {

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

            return true;

        }

    }

    /**
     * Back first closes an open drawer; only when the drawer is shut does it fall through to the
     * default behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each time this screen returns, all of the app's notifications are cleared and the list is
     * redrawn, so changes made elsewhere to the shared sources show up.
     */
    @Override
    public void onResume() {
        super.onResume();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.cancelAll();

        Config.list_adapter.notifyDataSetChanged();

    }

    /**
     * Adapter with no list of its own: count, items and rows all come from
     * Config.list_sources_array, so it stays in step only when callers notify it after a change.
     */
    public static class MyAdapterListMessages extends BaseAdapter {

        private Context myContext;

        public MyAdapterListMessages(Context context) {
            myContext = context;
        }

        @Override
        public int getCount() {
            // A null shared list counts as empty and gives 0 rows.
            return (Config.list_sources_array == null) ? 0 : Config.list_sources_array.size();
        }

        @Override
        public Object getItem(int i) {
            // An index out of range gives null instead of throwing.
            if ((i >= 0) && (i < getCount()))
            {
                return Config.list_sources_array.get(i);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the passed-in view is not reused, so the
            // closed-source alpha set below never carries over to another row.
            view = ((LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_messages, null);

            TextView  label_item_list_name = view.findViewById(R.id.label_item_list_name);
            TextView  label_item_list_short_text = view.findViewById(R.id.label_item_list_short_text);

            ImageView image_item_status = view.findViewById(R.id.image_item_status);

            ImageView icon_item_list_sound_off = view.findViewById(R.id.icon_item_list_sound_off);
            ImageView icon_item_list_vibration_off = view.findViewById(R.id.icon_item_list_vibration_off);
            ImageView icon_item_list_manual = view.findViewById(R.id.icon_item_list_manual);
            ImageView icon_item_list_notification_off = view.findViewById(R.id.icon_item_list_notification_off);

            LinearLayout layout_item_list = view.findViewById(R.id.layout_item_list);
            LinearLayout layout_item_data = view.findViewById(R.id.layout_item_data);

            String short_text = "", name_text = "";
            boolean sel_item_refresh_loading = false;

            // The position is clamped to the list bounds before indexing; with 4 sources, 7
            // becomes 3 and -2 becomes 0.
            if (position <= 0) { position = 0; }
            if (position >= Config.list_sources_array.size()) { position = Config.list_sources_array.size() - 1; }

            Source get_element = Config.list_sources_array.get(position);
            short_text = get_element.message;
            name_text = get_element.title;

            try {
                // The loading state is looked up with the position as a string key. If the lookup
                // throws, for example when the key has no value to unbox, the flag stays false.
                sel_item_refresh_loading = (boolean) Config.list_messages_loading.get(String.valueOf(position));
            } catch (Exception e) {}

            // The status icon is chosen in this order. It is the warning icon when a secret is
            // required but not confirmed, or when a non-blank error code is set. Otherwise it is
            // the new dot for a highlighted source that is not closed, and otherwise the normal
            // dot.
            if ((get_element.use_secret == 1 && get_element.secret_ok != 1) || get_element.error_code.trim().length() >= 1) {
                image_item_status.setImageDrawable(Config.activity_context.getResources().getDrawable(R.drawable.ic_warning));
            } else if (get_element.highlight == 1 && get_element.close != 1) {
                image_item_status.setImageDrawable(Config.activity_context.getResources().getDrawable(R.drawable.ic_status_dot_new));
            } else {
                image_item_status.setImageDrawable(Config.activity_context.getResources().getDrawable(R.drawable.ic_status_dot_normal));
            }

            // The manual icon is hidden only when the source has a positive refresh value, is not
            // marked manual and the global auto-update setting is on; if any one of these fails,
            // the icon is shown.
            if (get_element.refresh > 0 && get_element.manual != 1 && settings_auto_update) {
                icon_item_list_manual.setVisibility(View.GONE);
            } else {
                icon_item_list_manual.setVisibility(View.VISIBLE);
            }

            // Sound, vibration and notification each show their off icon when the value is zero or
            // below.
            if (get_element.sound <= 0) {
                icon_item_list_sound_off.setVisibility(View.VISIBLE);
            } else {
                icon_item_list_sound_off.setVisibility(View.GONE);
            }

            if (get_element.vibration <= 0) {
                icon_item_list_vibration_off.setVisibility(View.VISIBLE);
            } else {
                icon_item_list_vibration_off.setVisibility(View.GONE);
            }

            if (get_element.notification <= 0) {
                icon_item_list_notification_off.setVisibility(View.VISIBLE);
            } else {
                icon_item_list_notification_off.setVisibility(View.GONE);
            }

            // While a row is loading, its data area is dimmed to 30% and its status icon pulses
            // without end; otherwise full opacity returns and the animation is cleared.
            if (sel_item_refresh_loading) {

                layout_item_data.setAlpha(0.3f);
                layout_item_data.setClickable(true);

                Animation pulse = AnimationUtils.loadAnimation(Config.activity_context, R.anim.pulse);
                pulse.setRepeatCount(Animation.INFINITE);
                image_item_status.startAnimation(pulse);

            } else {

                layout_item_data.setAlpha(1f);
                layout_item_data.setClickable(false);

                image_item_status.clearAnimation();

            }

            // The title and the message are rendered as HTML; the message is set only when its
            // label exists and the text is non-empty.
            label_item_list_name.setText(Html.fromHtml(name_text));

            if (get_element.close == 1) {
                layout_item_list.setAlpha(0.3f);
            }

            if (label_item_list_short_text != null && !"".equals(short_text)) {

                label_item_list_short_text.setText(Html.fromHtml(short_text));

            }
            return view;
        }
    }

}
