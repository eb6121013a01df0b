/*
 * Builds a version-1 sources table by hand at the path DBHelper uses, then opens it through
 * DBHelper so the upgrade runs on real old data. The row's id, title, secret and vibration must
 * come through unchanged. The old use_crc and crc_ok flags must come back as use_secret and
 * secret_ok.
 */
package me.refl;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class DBHelperTest extends AppTest {

    @Test
    public void aVersionOneDatabaseKeepsItsSourcesAndItsKeyFlags() {
        File path = RuntimeEnvironment.getApplication().getDatabasePath(DBHelper.DATABASE_NAME);
        // On a fresh test filesystem the database folder may not exist yet, and
        // openOrCreateDatabase needs it in place.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE sources (id integer primary key autoincrement, url text, alias text, title text, message text, image text, go_link text, geo text, secret text, refresh integer, custom_refresh integer, time_check integer, time_view integer, manual integer, sound integer, vibration integer, notification integer, highlight integer, use_crc integer, crc_ok integer, close integer, error_code text)");
        // Only id, url, title, message and secret are bound. The literals set vibration 0 and both
        // use_crc and crc_ok to 1, so the assertions below can tell each column apart.
        old.execSQL("INSERT INTO sources (id, url, alias, title, message, image, go_link, geo, secret, refresh, custom_refresh, time_check, time_view, manual, sound, vibration, notification, highlight, use_crc, crc_ok, close, error_code)"
                + " VALUES (?, ?, '', ?, ?, '', '', '', ?, 96, 0, 5, 6, 0, 1, 0, 1, 0, 1, 1, 0, '')",
                new Object[]{7, "http://a.example/k", "Safe", "Code 7", "key"});
        // Stamps the file as version 1 so DBHelper treats it as old. Closing it before DBHelper
        // opens the same path avoids two open handles.
        old.setVersion(1);
        old.close();

        Source kept = new DBHelper(RuntimeEnvironment.getApplication()).getAllSources().get(0);
        assertEquals(7, kept.id);
        assertEquals("Safe", kept.title);
        assertEquals("key", kept.secret);
        assertEquals(0, kept.vibration);
        // The 1 stored in use_crc reads back as use_secret.
        assertEquals(1, kept.use_secret);
        assertEquals(1, kept.secret_ok);
    }
}
