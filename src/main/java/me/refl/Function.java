/*
 * Holds the static helpers that the screens, the alarm and the background worker share, with all
 * shared state kept in Config's static fields. Preferences and the source database open on first
 * use and are then reused. Navigation starts a screen from Config.activity_context and finishes
 * that screen. A source check follows one path: fetchSource downloads and validates a document,
 * fillSource copies it into a Source, and the row is written to the database on the main thread.
 * After that the list is redrawn and showNotification may post. controlBackgroundRefresh turns the
 * alarm and the periodic worker on or off from the stored sources and the auto-update setting.
 */
package me.refl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shared helpers of the screens, the alarm and the worker: preferences, navigation, the sources'
 * network work and the notifications.
 */
public class Function {

    static public void myLog(String text) {
        // Logs at debug level under Config.TAG. The network and parse failures below are reported
        // only through this call.
        Log.d(Config.TAG, text);
    }

    // Настройки
    static private SharedPreferences pref() {
        // Opens the default preferences and a single editor once. The tagSave methods call this
        // first so Config.myPrefSave exists, and all writes share that editor.
        if (Config.myPref == null) {
            Config.myPref = PreferenceManager.getDefaultSharedPreferences(ReflMe.getContext());
        }
        if (Config.myPrefSave == null) {
            Config.myPrefSave = Config.myPref.edit();
        }
        return Config.myPref;
    }

    // База источников: открывается при первом обращении
    static private DBHelper db(Context context) {
        // Uses the application context, so the cached helper does not keep a reference to the
        // screen that first asked for it.
        if (Config.myDB == null) Config.myDB = new DBHelper(context.getApplicationContext());
        return Config.myDB;
    }

    static public String tagLoad(String tag) {
        // Missing keys read as the empty string here, as 0 in tagLoadInt and as false in
        // tagLoadBool.
        return pref().getString(tag, "");
    }

    static public int tagLoadInt(String tag) {
        return pref().getInt(tag, 0);
    }

    static public boolean tagLoadBool(String tag) {
        return pref().getBoolean(tag, false);
    }

    static public void tagSave(String tag, String value) {
        pref();
        // commit() writes synchronously, so the value is stored before this method returns.
        Config.myPrefSave.putString(tag, value).commit();
    }

    static public void tagSaveInt(String tag, int value) {
        pref();
        Config.myPrefSave.putInt(tag, value).commit();
    }

    static public void tagSaveBool(String tag, boolean value) {
        pref();
        Config.myPrefSave.putBoolean(tag, value).commit();
    }

    // Переходы: открываем экран и закрываем текущий
    static private void goActivity(Class<?> activity) {
        // Config.activity_context must hold the visible screen. The new screen is started from it
        // and it is then finished, so Back does not return to it. FLAG_ACTIVITY_CLEAR_TOP closes
        // screens above an existing instance of the target instead of stacking another one.
        Activity from = Config.activity_context;
        Intent intent = new Intent(from, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
        from.finish();
    }

    static public void goMain() {
        goActivity(MainActivity.class);
    }

    static public void goAdd() {
        goActivity(AddActivity.class);
    }

    static public void goSettings() {
        goActivity(SettingsActivity.class);
    }

    static public void goHello() {
        goActivity(HelloActivity.class);
    }

    static public void goQR() {
        goActivity(QRActivity.class);
    }

    static private void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // A device with no app that can open the address gets a long toast instead of a crash.
            Toast.makeText(context, context.getString(R.string.text_error_open_webbrowser), Toast.LENGTH_LONG).show();
        }
    }

    static public void goReflMeSite(String path) {
        // Appends path as given to the site address from the string resources and opens the result
        // from the current screen.
        openUrl(Config.activity_context, Config.activity_context.getString(R.string.app_url_site) + path);
    }

    static public String getDateCurrentTimeZone(int unix_time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // The argument is in seconds. Multiplying by 1000L makes the product a long, because
        // 3,000,000 s already gives 3,000,000,000 ms, which is over the int maximum of
        // 2,147,483,647. The result uses the device's default time zone and locale.
        return format.format(new Date(unix_time * 1000L));
    }

    static public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    static public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as unavailable.
        return info != null && info.isConnected();
    }

    static public boolean checkURL(String url) {
        // Only checks the whole string's shape against the platform's web URL pattern; nothing is
        // fetched.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    static private int timeNow() {
        // Seconds since the epoch as an int, the unit used by time_check and by
        // getDateCurrentTimeZone.
        return (int) (new Date().getTime() / 1000);
    }

    // HTTP GET: the body, or null without an answer or with a status other than 200
    static private String httpGet(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // With both timeouts at 10 s, a server that never answers fails the call after about
            // 10 s to connect or 10 s on a read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Any status other than 200 yields null, and the finally block still disconnects.
                if (connection.getResponseCode() != 200) return null;
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads 8 KB chunks until read() reports the end, then decodes the whole body at
                // once as UTF-8. A multi-byte character split across two chunks therefore still
                // decodes correctly.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Malformed addresses, connection errors and timeouts all end here as null, the same
            // result as a bad status.
            myLog("httpGet() " + url + ": " + e);
            return null;
        }
    }

    static private String query(String name, String value) {
        try {
            // Percent-encodes only the value in UTF-8, so a space becomes + and & becomes %26. The
            // name is used as given.
            return name + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return name + "=";
        }
    }

    /**
     * Fetches a source document with the key, if there is one. A failed check returns an object
     * that holds only error_code.
     */
    static private JSONObject fetchSource(String url, String secret) {
        if (secret != null && secret.length() >= 1) {
            // A non-empty key is added as the secret parameter, joined with & when the address
            // already has a query and with ? otherwise. A null or empty key leaves the address
            // unchanged, which is how AddSource fetches.
            url = url + (url.contains("?") ? "&" : "?") + query("secret", secret);
        }
        String body = httpGet(url);
        String error_code = "";
        JSONObject doc = null;
        if (body == null) {
            error_code = "source_false";
        } else {
            try {
                doc = new JSONObject(body);
            } catch (Exception e) {
                myLog("fetchSource() " + url + ": " + e);
            }
            // The first failing check names the error. Unparseable text, or a document without
            // format, gives source_format; a format below 2 gives source_format_old. The message
            // is checked only when no key is needed or the key was accepted: use_secret 1 without
            // secret_ok 1 passes even with no message.
            if (doc == null || !doc.has("format")) {
                error_code = "source_format";
            } else if (doc.optInt("format", 0) < 2) {
                error_code = "source_format_old";
            } else if ((doc.optInt("use_secret") != 1 || doc.optInt("secret_ok") == 1)
                    && doc.optString("message").trim().length() == 0) {
                error_code = "message_is_empty";
            }
        }
        // Callers tell failure from success only by a non-empty error_code in the object returned.
        return error_code.length() >= 1 ? new JSONObject(Collections.singletonMap("error_code", error_code)) : doc;
    }

    /**
     * The document's fields go into the source; the message only where the key fits or none is
     * needed. Returns true when the message changed.
     */
    static private boolean fillSource(Source source, JSONObject doc) {
        // Text fields missing from the document keep the source's current values. refresh falls
        // back to Config.defaultRefresh, and close, use_secret and secret_ok fall back to 0, so
        // dropping one of those from the document resets it.
        source.title = doc.optString("title", source.title);
        source.image = doc.optString("image", source.image);
        source.go_link = doc.optString("go_link", source.go_link);
        source.geo = doc.optString("geo", source.geo);
        source.alias = doc.optString("alias", source.alias);
        source.refresh = doc.optInt("refresh", Config.defaultRefresh);
        source.close = doc.optInt("close", 0);
        source.use_secret = doc.optInt("use_secret", 0);
        source.secret_ok = doc.optInt("secret_ok", 0);
        // A successful check clears any error left from an earlier one.
        source.error_code = "";
        String message = doc.optString("message").trim();
        // The message is kept back when it is empty, when a key is needed but not confirmed, or
        // when it matches the stored text after trimming. For example, "Sunny " against a stored
        // "Sunny" returns false. Only a new text sets highlight, which showNotification looks for.
        if (message.length() == 0 || (source.use_secret == 1 && source.secret_ok != 1) || message.equals(source.message)) {
            return false;
        }
        source.message = message;
        source.highlight = 1;
        return true;
    }

    static private String errorText(Context context, String error_code) {
        // Without a connection, the no-internet text replaces every code. Unknown codes get the
        // generic error text.
        if (!isNetworkAvailable(context)) return context.getString(R.string.text_error_no_connect_internet);
        switch (error_code) {
            case "source_false": return context.getString(R.string.text_error_source_false);
            case "source_format": return context.getString(R.string.text_error_source_format);
            case "source_format_old": return context.getString(R.string.text_error_source_format_old);
            case "message_is_empty": return context.getString(R.string.text_error_source_response_message_is_empty);
            default: return context.getString(R.string.text_error);
        }
    }

    // Добавление источника
    public static class AddSource extends AsyncTask<Void, Void, JSONObject> {
        /**
         * The caller sets these four fields before execute(); the views are the add screen's.
         */
        public String url_source;
        public ProgressBar loading;
        public Button button;
        public Button button_qr;

        @Override
        protected void onPreExecute() {
            // Showing progress and disabling both buttons keeps a second add from starting while
            // this one runs.
            loading.setVisibility(View.VISIBLE);
            button.setEnabled(false);
            button_qr.setEnabled(false);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Runs off the main thread. The empty key means the address is fetched without a
            // secret parameter.
            return fetchSource(url_source, "");
        }

        @Override
        protected void onPostExecute(JSONObject doc) {
            String error_code = doc.optString("error_code");
            // On failure the buttons come back and the screen stays open, so the address can be
            // corrected.
            if (error_code.length() >= 1) {
                loading.setVisibility(View.GONE);
                button.setEnabled(true);
                button_qr.setEnabled(true);
                Toast.makeText(Config.activity_context, errorText(Config.activity_context, error_code), Toast.LENGTH_LONG).show();
                return;
            }
            // The row starts with the entered address and empty texts. fillSource then copies the
            // document's fields over them before the row is stored.
            Source source = new Source(0, url_source, "", "", "", "", "", "", "",
                    0, 0, 0, 1, 1, 1, timeNow(), 0, 1, 0, 0, 0, "");
            fillSource(source, doc);
            db(Config.activity_context).addSource(source);
            // Runs after the row is stored, so the new source's refresh rate counts toward
            // scheduling. goMain then finishes the add screen.
            controlBackgroundRefresh(Config.activity_context);
            goMain();
        }
    }

    static private void redrawList() {
        // Does nothing while no list screen has set an adapter.
        if (Config.list_adapter != null) Config.list_adapter.notifyDataSetChanged();
    }

    // Обновление источников: position -1 - все, которым пора; иначе один из списка
    static public void updateBackgroundSources(Context context, final int position) {
        // The application context outlives the screen that asked for the update, and the task
        // below keeps it.
        final Context app = context.getApplicationContext();
        final ArrayList<Source> sources = new ArrayList<>();
        final ArrayList<Integer> positions = new ArrayList<>();
        if (position >= 0) {
            // position indexes Config.list_sources_array, and an index past its end is ignored.
            if (position >= Config.list_sources_array.size()) return;
            sources.add(Config.list_sources_array.get(position));
            positions.add(position);
        } else {
            // A source is due when auto-update is on, it has a refresh rate, it is neither manual
            // nor closed, and 86400 / refresh seconds have passed since time_check. For example,
            // refresh 96 gives 900 s and refresh 24 gives 3600 s. refresh > 0 is tested first, so
            // the division never sees zero.
            boolean auto_update = pref().getBoolean("settings_auto_update", true);
            ArrayList<Source> all = db(app).getAllSources();
            for (int i = 0; i < all.size(); i++) {
                Source s = all.get(i);
                if (auto_update && s.refresh > 0 && s.manual != 1 && s.close != 1
                        && timeNow() - s.time_check >= 86400 / s.refresh) {
                    sources.add(s);
                    // Each entry in positions is that source's index in the list read just above.
                    positions.add(i);
                }
            }
        }
        if (sources.isEmpty()) return;

        // Each row is marked as loading under its index as a string key before the redraw.
        // onPostExecute removes the same keys.
        for (Integer p : positions) Config.list_messages_loading.put(String.valueOf(p), true);
        redrawList();

        // Only the fetches run in the background: DBHelper closes the shared database in several
        // methods, so the rows are written on the main thread with every other database call.
        new AsyncTask<Void, Void, ArrayList<JSONObject>>() {
            @Override
            protected ArrayList<JSONObject> doInBackground(Void... voids) {
                // docs[i] answers sources[i], the pairing onPostExecute relies on. The fetches run
                // one after another.
                ArrayList<JSONObject> docs = new ArrayList<>();
                for (Source source : sources) docs.add(fetchSource(source.url, source.secret));
                return docs;
            }

            @Override
            protected void onPostExecute(ArrayList<JSONObject> docs) {
                boolean changed = false;
                for (int i = 0; i < sources.size(); i++) {
                    Source source = sources.get(i);
                    String error_code = docs.get(i).optString("error_code");
                    // A failed check keeps the old message and stores only the code. time_check
                    // still advances, so a failing source waits a full interval like any other.
                    if (error_code.length() >= 1) {
                        source.error_code = error_code;
                    } else if (fillSource(source, docs.get(i))) {
                        changed = true;
                    }
                    source.time_check = timeNow();
                    db(app).updateSource(source);
                }
                for (Integer p : positions) Config.list_messages_loading.remove(String.valueOf(p));
                // The list is reloaded from the database rather than patched, so it shows the
                // stored rows.
                Config.list_sources_array = db(app).getAllSources();
                redrawList();
                // Only a changed message leads here, and showNotification then decides from all
                // highlighted rows.
                if (changed) showNotification(app);
            }
        }.execute();
    }

    // Уведомление о новых сообщениях
    static public void showNotification(Context context) {
        ArrayList<Source> news = new ArrayList<>();
        StringBuilder check = new StringBuilder();
        boolean sound = false, vibration = false;
        for (Source s : db(context).getAllSources()) {
            if (s.highlight == 1 && s.notification == 1) {
                news.add(s);
                // check lists id:message for each highlighted source with notifications on. Sound
                // and vibration are each on if any such source wants them.
                check.append(s.id).append(':').append(s.message).append('\n');
                sound |= s.sound == 1;
                vibration |= s.vibration == 1;
            }
        }
        // An empty set, or exactly the set announced last time, posts nothing. This keeps the same
        // news from being announced twice in a row.
        if (news.isEmpty() || check.toString().equals(Config.notify_check_string)) return;
        Config.notify_check_string = check.toString();

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Night wraps midnight: with a start of 22 and a stop of 7, hours 22 to 23 and 0 to 6 are
        // night. At night sound and vibration are turned off, but the notification is still
        // posted.
        boolean night = hour >= Config.night_hour_start || hour < Config.night_hour_stop;
        sound &= !night;
        vibration &= !night;

        String title = news.get(0).title, text = news.get(0).message;
        // One source shows its own title and message; two or more show the app name with their
        // count.
        if (news.size() >= 2) {
            title = context.getString(R.string.app_name);
            text = context.getString(R.string.text_notify_new_messages, news.size());
        }

        // The LED color is read from settings, defaulting to the first entry of led_color_values,
        // and must be a string Color.parseColor accepts.
        String led = pref().getString("settings_led_color", context.getResources().getStringArray(R.array.led_color_values)[0]);
        // The channel id encodes sound, vibration and color. For example, no sound with vibration
        // gives reflme_silent_vibration_ followed by the color, so each combination gets its own
        // channel because a channel keeps the settings it was created with.
        String channel = (sound ? "reflme" : "reflme_silent") + (vibration ? "_vibration_" : "_") + led;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. On older systems the builder's defaults and lights
        // below take their place.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel nc = new NotificationChannel(channel, context.getString(R.string.app_name),
                    sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
            nc.enableVibration(vibration);
            nc.enableLights(true);
            nc.setLightColor(Color.parseColor(led));
            manager.createNotificationChannel(nc);
        }

        Intent open = new Intent(context, StartActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because context may be the application rather than a
        // screen. FLAG_IMMUTABLE is required for pending intents on Android 12 and later.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent tap = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_status_dot_new)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .setLights(Color.parseColor(led), 1000, 1000)
                .setDefaults((sound ? NotificationCompat.DEFAULT_SOUND : 0) | (vibration ? NotificationCompat.DEFAULT_VIBRATE : 0));
        // The fixed id 1 replaces the previous notification instead of adding another.
        manager.notify(1, builder.build());

        // Counts the notifications posted, kept across launches in preferences.
        tagSaveInt("app_count_notify", tagLoadInt("app_count_notify") + 1);
    }

    // Фоновое обновление: alarm и периодическая работа, которая ставит его снова
    static public void controlBackgroundRefresh(Context context) {
        // max_refresh is the highest refresh among sources that are neither manual nor closed, and
        // 0 when there are none.
        int max_refresh = 0;
        for (Source s : db(context).getAllSources()) {
            if (s.refresh > max_refresh && s.manual != 1 && s.close != 1) max_refresh = s.refresh;
        }
        tagSaveInt("max_refresh", max_refresh);

        WorkManager workManager = WorkManager.getInstance(context.getApplicationContext());
        // With auto-update on and at least one refreshing source, this sets the alarm and a unique
        // periodic work at 15 minutes, WorkManager's shortest period. KEEP leaves an already
        // queued work unchanged. Otherwise both are cancelled, so removing the last refreshing
        // source stops background checks.
        if (pref().getBoolean("settings_auto_update", true) && max_refresh >= 1) {
            AppAlarm.onAppAlarm(context);
            workManager.enqueueUniquePeriodicWork(Config.TAG, ExistingPeriodicWorkPolicy.KEEP,
                    new PeriodicWorkRequest.Builder(AppWorker.class, 15, TimeUnit.MINUTES).build());
        } else {
            AppAlarm.cancelAppAlarm(context);
            workManager.cancelUniqueWork(Config.TAG);
        }
    }

    // Идентификатор приложения
    public static class AppHi extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // No answer makes body null, so new JSONObject throws and the catch returns null. A
            // reply without app_id ends the same way.
            String body = httpGet(Config.api_url + "/hi?" + query("os", Config.os) + "&" + query("ver", Config.ver));
            try {
                return new JSONObject(body).getString("app_id");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String app_id) {
            // Blank ids are dropped, so a previously saved id stays.
            if (app_id == null || app_id.trim().length() == 0) return;
            tagSave("app_id", app_id);
            Config.app_id = app_id;
            if (Config.mFirebaseAnalytics != null) Config.mFirebaseAnalytics.setUserId(app_id);
        }
    }

    // Проверка новой версии
    public static class AppCheckVer extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            // Asks the server for its current version. No answer, or a reply without ver, yields
            // null and saves nothing.
            String body = httpGet(Config.api_url + "/ver?" + query("os", Config.os) + "&" + query("ver", Config.ver)
                    + "&" + query("app_id", Config.app_id));
            try {
                return new JSONObject(body).getInt("ver");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer ver) {
            if (ver == null) return;
            // app_old is true only when the server's version is above Config.ver, which must parse
            // as an integer. time_io records when this check last succeeded.
            tagSaveBool("app_old", ver > Integer.parseInt(Config.ver));
            tagSaveInt("time_io", timeNow());
        }
    }

    // Диалог оценки приложения
    static public void showRateDialog(final Context context) {
        // Yes and Never both set hide_rate_app; Later sets nothing, so the dialog may come back.
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.text_rate_title)
                .setMessage(R.string.text_rate_message)
                .setPositiveButton(R.string.text_rate_yes, (dialog, which) -> {
                    tagSaveBool("hide_rate_app", true);
                    String packageName = context.getPackageName();
                    try {
                        // Tries the store app's scheme first. Without an app for it, openUrl opens
                        // the store's web page, or shows a toast if no browser exists.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
                    }
                })
                .setNeutralButton(R.string.text_rate_later, null)
                .setNegativeButton(R.string.text_rate_never, (dialog, which) -> tagSaveBool("hide_rate_app", true))
                .show();
    }

    // Экран автозапуска у производителей, которые останавливают фоновую работу
    static public void checkManufacturerPowermanager() {
        // Only the listed makers, matched in lower case, have an autostart screen here. Any other
        // maker returns before the flag is touched.
        String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        ComponentName component;
        if (maker.equals("xiaomi")) {
            component = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (maker.equals("oppo")) {
            component = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        } else if (maker.equals("vivo")) {
            component = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        } else if (maker.equals("huawei") || maker.equals("honor")) {
            component = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        } else if (maker.equals("letv")) {
            component = new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
        } else {
            return;
        }
        // The flag is saved before the dialog shows, so the dialog appears at most once, whether
        // the user opens the screen or cancels.
        if (tagLoadBool("power_manager_shown")) return;
        tagSaveBool("power_manager_shown", true);

        final Activity activity = Config.activity_context;
        final Intent intent = new Intent().setComponent(component);
        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(R.string.text_power_manager)
                .setPositiveButton(R.string.text_power_manager_open, (dialog, which) -> {
                    try {
                        // The named screen may not exist on a given firmware, and any failure to
                        // start it shows the generic error toast.
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(activity, activity.getString(R.string.text_error), Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }
}
