/*
 * Static state shared by the whole process: the current activity and alarm context, app and API
 * identifiers, preferences, the database helper, the loaded source list and its list view,
 * analytics and the alarm flag. Nothing here is saved; every field goes back to the values written
 * below each time the process starts.
 */
package me.refl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class Config {
    static public Activity activity_context;
    static public Context alarm_context;

    static public String TAG = "reflme";
    static public String app_id = "";

    static public String os = "android";
    static public String ver = String.valueOf(18);
    static public String ver_name = "0.9.1";
    static public String api_url = "http://io.service.example";
    static public String app_mail = "info@service.example";

    static public int countForGoSettings = 0;

    public static boolean alarm_work = false;
    /**
     * 96 refreshes a day, which AppAlarm's formula turns into one every 15 minutes.
     */
    public static int defaultRefresh = 24 * 4;   // Часов (умолчанию) х 4 раз в час
    /**
     * Counted in seconds: 7 × 24 × 3600 = 604800.
     */
    public static int ioDelayTime = 7 * 24 * 3600; // Неделя

    /**
     * The start hour is later than the stop hour, so this range runs across midnight.
     */
    static public int night_hour_start = 22;
    static public int night_hour_stop = 8;

    static public SharedPreferences myPref = null;
    static public SharedPreferences.Editor myPrefSave = null;

    static public DBHelper myDB = null;
    static public ArrayList<Source> list_sources_array = new ArrayList<>();

    static public ListView list_messages;
    public static BaseAdapter list_adapter;

    static public int time_start_update_work;
    static public int work_num_upd = 0;

    static public String notify_check_string = "";

    static public FirebaseAnalytics mFirebaseAnalytics;

    static public ContentValues list_messages_loading = new ContentValues();
}
