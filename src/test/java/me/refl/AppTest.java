/*
 * Serves as the base of the app's tests. Before each test, a SourceSite serves a fresh temporary
 * folder, Config.api_url points at it, and the Config static fields listed are reset. After each
 * test, the server stops and library singletons are cleared. Subclasses write documents with
 * publish and doc, wait with waitFor, and move between screens with mainList and follow. follow
 * consumes the intents the app started, so started screens are followed in order.
 */
package me.refl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import me.refl.stubs.SourceSite;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server on a folder of its own and clears what outlives a test. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected SourceSite site;
    protected File folder;

    @Before
    public void startSite() throws Exception {
        folder = Files.createTempDirectory("sources").toFile();
        site = new SourceSite(0, folder, 18);
        Config.api_url = site.url();
        // These static fields survive from one test to the next in the same JVM. Resetting them
        // keeps one test's screen, preferences, database, list and notification state out of the
        // next.
        Config.activity_context = null;
        Config.myPref = null;
        Config.myPrefSave = null;
        Config.myDB = null;
        Config.app_id = "";
        Config.list_sources_array = new ArrayList<>();
        Config.list_adapter = null;
        Config.list_messages_loading = new ContentValues();
        Config.notify_check_string = "";
        Config.alarm_work = false;
    }

    @After
    public void stopSite() throws Exception {
        site.stop();
        // Each singleton holds the previous test's application, so it is set to null for the next
        // test to create a fresh one.
        clear("androidx.startup.AppInitializer", "sInstance");
        clear("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance");
        clear("androidx.work.impl.WorkManagerImpl", "sDefaultInstance");
        clear("com.squareup.picasso.Picasso", "singleton");
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        // Setting through a null receiver works only because each cleared field is static.
        field.set(null, null);
    }

    /** A source document in the server's folder; its address. */
    protected String publish(String name, String text) throws Exception {
        Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        return site.url() + "/" + name;
    }

    protected static String doc(String title, String message, String extra) {
        // title and message are placed into the JSON unescaped, so they must not contain quotes or
        // backslashes. extra goes in raw before the closing brace and must start with a comma, for
        // example ", \"use_secret\": 1".
        return "{\"format\": 2, \"title\": \"" + title + "\", \"message\": \"" + message + "\", \"image\": \"\", \"go_link\": \"\","
                + " \"geo\": \"\", \"alias\": \"\", \"refresh\": 96, \"close\": 0" + extra + "}";
    }

    /** Idles the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds, each advancing the looper 20 ms and sleeping 20 ms of real
        // time, so about 10 s in all. The real sleep lets background threads and the server make
        // progress.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A last idle runs any work posted on the final round before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, condition.getAsBoolean());
    }

    /** A source stored through DBHelper, checked just now: the stored row. */
    protected static Source stored(String url, String title, String message, int refresh) {
        // Opens the database the same way Function.db does when no test or screen has yet.
        if (Config.myDB == null) Config.myDB = new DBHelper(RuntimeEnvironment.getApplication());
        Config.myDB.addSource(new Source(0, url, "", title, message, "", "", "", "",
                refresh, 0, 0, 1, 1, 1, (int) (System.currentTimeMillis() / 1000), 0, 0, 0, 0, 0, ""));
        ArrayList<Source> all = Config.myDB.getAllSources();
        // The row is found by address because the database assigns the id.
        for (Source s : all) if (s.url.equals(url)) return s;
        throw new AssertionError(url);
    }

    /** The text of this view in the main list's row at this position. */
    protected static String row(MainActivity main, int position, int view) {
        ListView list = main.findViewById(R.id.list_messages);
        // Passing no recycled view makes the adapter build a fresh row for this position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
    }

    /** The button under root that shows this text. */
    protected static View withText(View root, String text) {
        // Searches depth-first and returns the first button whose text matches, ignoring case, or
        // null when none does.
        if (root instanceof Button && ((Button) root).getText().toString().equalsIgnoreCase(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Launches the app after its hello pages were seen: the main list. */
    protected static MainActivity mainList() {
        // Marking the hello pages as seen sends the launch straight to the main list after 2.6 s
        // of looper time.
        Function.tagSaveBool("hello_page", true);
        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        return follow(MainActivity.class);
    }

    /** The item of the list's context menu with this id, for the row at this position. */
    protected static MenuItem contextItem(int id, int position) {
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        // The proxy answers only getItemId and getMenuInfo and returns null for every other
        // method. Code that calls a method returning a primitive would fail on that null.
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[]{MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? id
                        : method.getName().equals("getMenuInfo") ? info : null);
    }

    /** Starts the screen that the app asked for last, as the system would. */
    protected static <T extends Activity> T follow(Class<T> screen) {
        // Takes and removes the next started intent, and fails unless it targets the expected
        // screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
