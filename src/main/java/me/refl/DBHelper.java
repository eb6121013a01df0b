/*
 * Stores subscribed sources in one SQLite table, sources, and turns each row into a Source object
 * and back. SQLiteOpenHelper calls onCreate on a fresh install and onUpgrade when the stored
 * schema is older than DATABASE_VERSION; the other methods each open the database themselves and
 * act on rows by id. The write methods copy every Source field except id into the column of the
 * same name, and the read methods pass the columns to the same Source constructor, so a new column
 * has to be added in onCreate, onUpgrade, both write methods and both read methods.
 */
package me.refl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the version already on the
     * device as oldVersion.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "reflme";
    public static final String TABLE_SOURCES = "sources";

    public DBHelper(Context context) {
        // конструктор суперкласса
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS leaves a table that is already there untouched; this column list has to
        // stay the same as the one onUpgrade recreates.
        String sql_create = "CREATE TABLE IF NOT EXISTS " + TABLE_SOURCES + " (id integer primary key autoincrement, url text, alias text, title text, message text, image text, go_link text, geo text, secret text, refresh integer, custom_refresh integer, time_check integer, time_view integer, manual integer, sound integer, vibration integer, notification integer, highlight integer, use_secret integer, secret_ok integer, close integer, error_code text)";

        Function.myLog("CREATE TABLE IF NOT EXISTS " + TABLE_SOURCES);
        db.execSQL(sql_create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Function.myLog("old_v:" + oldVersion + " new_v:" + newVersion);

        // Only a version 1 database is migrated; for any other old version the method just logs
        // and the table is left as it is. Columns are renamed by copying: the table is moved
        // aside, recreated with the new names, filled from the old one and the old one dropped.
        if (oldVersion == 1) {
            Function.myLog("upd to db v2");

            db.execSQL("ALTER TABLE " + TABLE_SOURCES + " RENAME TO " + TABLE_SOURCES + "_old");

            String sql_create = "CREATE TABLE IF NOT EXISTS " + TABLE_SOURCES + " (id integer primary key autoincrement, url text, alias text, title text, message text, image text, go_link text, geo text, secret text, refresh integer, custom_refresh integer, time_check integer, time_view integer, manual integer, sound integer, vibration integer, notification integer, highlight integer, use_secret integer, secret_ok integer, close integer, error_code text)";
            db.execSQL(sql_create);

            // use_crc and crc_ok are copied into use_secret and secret_ok by position; every other
            // column keeps its name.
            String sql_insert = "INSERT INTO " + TABLE_SOURCES +
                    " (id, url, alias, title, message, image, go_link, geo, secret, refresh, custom_refresh, time_check, time_view, manual, sound, vibration, notification, highlight, use_secret, secret_ok, close, error_code) " +
                    "SELECT id, url, alias, title, message, image, go_link, geo, secret, refresh, custom_refresh, time_check, time_view, manual, sound, vibration, notification, highlight, use_crc, crc_ok, close, error_code " +
                    "FROM " + TABLE_SOURCES + "_old";

            // id is copied explicitly, so each source keeps the same id it had before the upgrade.
            db.execSQL(sql_insert);

            db.execSQL("DROP TABLE " + TABLE_SOURCES + "_old");
        }

        // обновляем версию
        Function.myLog("update DB -> v." + String.valueOf(DATABASE_VERSION));
    }

    // Добавление нового источника
    public void addSource(Source source) {
        // Opens the database and closes it when done, so each call stands on its own.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("url", source.getUrl());
        values.put("alias", source.getAlias());
        values.put("title", source.getTitle());
        values.put("message", source.getMessage());
        values.put("image", source.getImage());
        values.put("go_link", source.getGoLink());
        values.put("geo", source.getGeo());
        values.put("secret", source.getSecret());
        values.put("refresh", source.getRefresh());
        values.put("custom_refresh", source.getCustomRefresh());
        values.put("manual", source.getManual());
        values.put("sound", source.getSound());
        values.put("vibration", source.getVibration());
        values.put("notification", source.getNotification());
        values.put("time_check", source.getTimeCheck());
        values.put("time_view", source.getTimeView());
        values.put("highlight", source.getHighlight());
        values.put("use_secret", source.getUseSecret());
        values.put("secret_ok", source.getSecretOk());
        values.put("close", source.getClose());
        values.put("error_code", source.getErrorCode());
        // No id is put, so SQLite assigns the next autoincrement value; the returned row id is not
        // kept, so source.getId() is not updated and the new id is only seen by reading the table
        // again, for example with getAllSources. A failed insert returns -1 rather than throwing.
        db.insert(TABLE_SOURCES, null, values);

        Function.myLog("DBHelper. addSource(). Url:" + source.getUrl());
        db.close();
    }


    // Обновление источника
    public int updateSource(Source source) {
        // Overwrites every column except id in the row whose id equals source.getId(), and returns
        // the number of rows changed, which is 0 when that id is not stored.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("url", source.getUrl());
        values.put("alias", source.getAlias());
        values.put("title", source.getTitle());
        values.put("message", source.getMessage());
        values.put("image", source.getImage());
        values.put("go_link", source.getGoLink());
        values.put("geo", source.getGeo());
        values.put("secret", source.getSecret());
        values.put("refresh", source.getRefresh());
        values.put("custom_refresh", source.getCustomRefresh());
        values.put("manual", source.getManual());
        values.put("sound", source.getSound());
        values.put("vibration", source.getVibration());
        values.put("notification", source.getNotification());
        values.put("time_check", source.getTimeCheck());
        values.put("time_view", source.getTimeView());
        values.put("highlight", source.getHighlight());
        values.put("use_secret", source.getUseSecret());
        values.put("secret_ok", source.getSecretOk());
        values.put("close", source.getClose());
        values.put("error_code", source.getErrorCode());

        Function.myLog("DBHelper. updateSource() url:" + source.getUrl() + " id:" + String.valueOf(source.getId()) + " highlight:" + source.getHighlight());

        return db.update(TABLE_SOURCES, values, "id = ?", new String[] {String.valueOf(source.getId())});
    }

    // Установка Highlight
    public int setHighlightSource(Source source, int new_highlight) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("highlight", new_highlight);
        // The in-memory Source is changed too, so the object and its row agree without reloading.
        source.highlight = new_highlight;

        Function.myLog("DBHelper. setHighlightSource() url:" + source.getUrl() + " id:" + String.valueOf(source.getId()) + " highlight:" + new_highlight);

        return db.update(TABLE_SOURCES, values, "id = ?", new String[] {String.valueOf(source.getId())});
    }

    // Установка времени просмотра
    public int setTimeViewSource(Source source) {
        SQLiteDatabase db = this.getWritableDatabase();

        Date date = new Date();
        // Seconds since the epoch, cut to int so it fits the integer column and matches
        // time_check.
        int time_view = (int)(date.getTime() / 1000);

        ContentValues values = new ContentValues();
        values.put("time_view", time_view);
        // Copied to the object as well as the row, so sorting done in memory sees the new view
        // time.
        source.time_view = time_view;

        Function.myLog("DBHelper. setTimeViewSource(). Url:" + source.getUrl() + " id:" + String.valueOf(source.getId()));

        return db.update(TABLE_SOURCES, values, "id = ?", new String[] {String.valueOf(source.getId())});
    }

    // Удаление источника
    public void delSource(Source source) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by id only; a source whose id is not in the table deletes nothing and raises no
        // error.
        db.delete(TABLE_SOURCES, "id = ?", new String[] {String.valueOf(source.getId())});

        Function.myLog("DBHelper. delSource(). Url:" + source.getUrl() + " id:" + String.valueOf(source.getId()));
        db.close();
    }

    // Получение источника
    public Source getSource(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Precondition: the id must exist; with no matching row moveToFirst returns false and the
        // first getInt below throws.
        Cursor cursor = db.query(TABLE_SOURCES,null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);

        cursor.moveToFirst();

        int db_id = cursor.getInt(cursor.getColumnIndex("id"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String alias = cursor.getString(cursor.getColumnIndex("alias"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String message = cursor.getString(cursor.getColumnIndex("message"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        String go_link = cursor.getString(cursor.getColumnIndex("go_link"));
        String geo = cursor.getString(cursor.getColumnIndex("geo"));
        String secret = cursor.getString(cursor.getColumnIndex("secret"));
        int refresh = cursor.getInt(cursor.getColumnIndex("refresh"));
        int custom_refresh = cursor.getInt(cursor.getColumnIndex("custom_refresh"));
        int manual = cursor.getInt(cursor.getColumnIndex("manual"));
        int sound = cursor.getInt(cursor.getColumnIndex("sound"));
        int vibration = cursor.getInt(cursor.getColumnIndex("vibration"));
        int notification = cursor.getInt(cursor.getColumnIndex("notification"));
        int time_check = cursor.getInt(cursor.getColumnIndex("time_check"));
        int time_view = cursor.getInt(cursor.getColumnIndex("time_view"));
        int highlight = cursor.getInt(cursor.getColumnIndex("highlight"));
        int use_secret = cursor.getInt(cursor.getColumnIndex("use_secret"));
        int secret_ok = cursor.getInt(cursor.getColumnIndex("secret_ok"));
        int close = cursor.getInt(cursor.getColumnIndex("close"));
        String error_code = cursor.getString(cursor.getColumnIndex("error_code"));

        cursor.close();

        Function.myLog("DBHelper. getSource() Url:" + String.valueOf(id));
        db.close();

        // The constructor takes manual, sound, vibration and notification before time_check and
        // time_view, so arguments follow the constructor's order rather than the table's column
        // order.
        return new Source(db_id, url, alias, title, message, image, go_link, geo, secret, refresh, custom_refresh, manual, sound, vibration, notification, time_check, time_view, highlight, use_secret, secret_ok, close, error_code);
    }


    // Получение списка источников
    public ArrayList<Source> getAllSources() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Highlighted sources come first, then the most recently viewed, then the most recently
        // checked: a source with highlight 1 is listed before any with 0 whatever their times.
        Cursor cursor = db.query(TABLE_SOURCES,null,null, null, null, null, "highlight DESC, time_view DESC, time_check DESC");
        ArrayList<Source> list_data_from_db = new ArrayList<>();

        cursor.moveToFirst();

        // On an empty table moveToFirst returns false and the cursor is already after the last
        // row, so the loop is skipped and an empty list is returned.
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String alias = cursor.getString(cursor.getColumnIndex("alias"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String message = cursor.getString(cursor.getColumnIndex("message"));
            String image = cursor.getString(cursor.getColumnIndex("image"));
            String go_link = cursor.getString(cursor.getColumnIndex("go_link"));
            String geo = cursor.getString(cursor.getColumnIndex("geo"));
            String secret = cursor.getString(cursor.getColumnIndex("secret"));
            int refresh = cursor.getInt(cursor.getColumnIndex("refresh"));
            int custom_refresh = cursor.getInt(cursor.getColumnIndex("custom_refresh"));
            int manual = cursor.getInt(cursor.getColumnIndex("manual"));
            int sound = cursor.getInt(cursor.getColumnIndex("sound"));
            int vibration = cursor.getInt(cursor.getColumnIndex("vibration"));
            int notification = cursor.getInt(cursor.getColumnIndex("notification"));
            int time_check = cursor.getInt(cursor.getColumnIndex("time_check"));
            int time_view = cursor.getInt(cursor.getColumnIndex("time_view"));
            int highlight = cursor.getInt(cursor.getColumnIndex("highlight"));
            int use_secret = cursor.getInt(cursor.getColumnIndex("use_secret"));
            int secret_ok = cursor.getInt(cursor.getColumnIndex("secret_ok"));
            int close = cursor.getInt(cursor.getColumnIndex("close"));
            String error_code = cursor.getString(cursor.getColumnIndex("error_code"));


            Source source = new Source(id, url, alias, title, message, image, go_link, geo, secret, refresh, custom_refresh, manual, sound, vibration, notification, time_check, time_view, highlight, use_secret, secret_ok, close, error_code);

            list_data_from_db.add(source);
            cursor.moveToNext();
        }

        cursor.close();

        Function.myLog("DBHelper. getAllSources()");
        db.close();

        return list_data_from_db;
    }

    // Удаление всех источников
    public void deleteAllSources() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row; the autoincrement counter is not reset by this.
        db.delete(TABLE_SOURCES, null, null);

        Function.myLog("DBHelper. deleteAllSources()");
        db.close();
    }

    // Получение количества источников
    public int getSourcesCount() {
        int count = 0;
        // The count comes from fetching every row and asking the cursor how many there were, so it
        // always matches what getAllSources would return.
        String countQuery = "SELECT  * FROM " + TABLE_SOURCES;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        count = cursor.getCount();
        cursor.close();

        Function.myLog("DBHelper. getSourcesCount(). Count:" + String.valueOf(count));
        db.close();

        return count;
    }
}
