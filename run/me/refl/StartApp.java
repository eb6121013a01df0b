/*
 * The start command (README): the app as its users start it, from its launcher StartActivity,
 * with Robolectric as the device and the stand-in server from stubs/ on 127.0.0.1. Not a test:
 * `mvn -B test` leaves it out.
 */
package me.refl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import me.refl.stubs.SourceSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Runs the app as a user would start it and saves a PNG of each screen it reaches. GraphicsMode
 * NATIVE makes Robolectric draw real pixels, so the saved pictures are not blank.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The pictures go into this folder, relative to the working directory.
     */
    private final File screens = new File("target/screens");
    /**
     * Counts the pictures taken so far, so file names sort in the order the screens were shown.
     */
    private int shot = 0;

    @Test
    public void start() throws Exception {
        File folder = new File("target/run-sources");
        folder.mkdirs();
        write(folder, "build.json", "{\"format\": 2, \"title\": \"Build server\", \"message\": \"Build 41 passed\", \"refresh\": 96}");
        write(folder, "weather.json", "{\"format\": 2, \"title\": \"Weather\", \"message\": \"Sunny, 21 degrees\", \"refresh\": 24}");
        // This document asks for a key but does not report it accepted. The add flow still takes
        // it, yet fillSource keeps back its message.
        write(folder, "door.json", "{\"format\": 2, \"title\": \"Door\", \"message\": \"Code 7351\", \"refresh\": 24, \"use_secret\": 1, \"key\": \"open\"}");
        // The served folder's address becomes the app's API address. The sources below are also
        // added from this address.
        SourceSite site = new SourceSite(0, folder, 18);
        Config.api_url = site.url();
        screens.mkdirs();

        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        picture(screen);
        // Advances 2.6 s of main-looper time so the start screen moves on. next() needs a started
        // screen and fails without one.
        idle(2600);
        screen = next();
        // Presses Next on each hello page, and Done when Next is absent. peekNextStartedActivity
        // leaves the intent in place, so next() only runs when a page actually started a screen.
        while (screen instanceof HelloActivity) {
            picture(screen);
            View button = AppTest.withText(screen.getWindow().getDecorView(), "Next");
            (button != null ? button : AppTest.withText(screen.getWindow().getDecorView(), "Done")).performClick();
            idle(100);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (started != null) screen = next();
        }
        picture(screen);
        // Adds the three documents one by one through the add screen. Each round waits until the
        // add task's onPostExecute has started the main list again.
        for (String name : new String[]{"build.json", "weather.json", "door.json"}) {
            ((MainActivity) screen).goAddClick(null);
            screen = next();
            ((EditText) screen.findViewById(R.id.input_source_url)).setText(site.url() + "/" + name);
            screen.findViewById(R.id.button_source_add).performClick();
            // The fetch runs on a background thread, so the looper is idled until a started screen
            // appears.
            AppTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            screen = next();
        }
        picture(screen);
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; pictures in " + screens.getAbsolutePath());
        // Stops the server after the last picture. An exception earlier leaves it running.
        site.stop();
    }

    private static void write(File folder, String name, String text) throws Exception {
        Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the screen that the app asked for, as the device would. */
    private Activity next() {
        // getNextStartedActivity removes the intent it returns, so each started screen is followed
        // only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> screen;
        try {
            // The screen class is looked up from the intent's component name. A class that cannot
            // be found is rethrown unchecked.
            screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("Screen: " + screen.getSimpleName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets the new screen's posted work run before the caller looks at it.
        idle(100);
        return activity;
    }

    private void picture(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the whole window is drawn.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Names the file by count and screen, for example "03-MainActivity.png" for the third
        // picture on the main list.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
