/*
 * Launches StartActivity and advances the main looper's clock so the splash screen moves on. On a
 * first run it goes to the hello pages; after that it goes straight to the main list. The tests
 * also cover the no-network toast, the launch counter and the hidden settings entry.
 */
package me.refl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LaunchTest extends AppTest {

    private StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void firstRunShowsHelloThenMainListEvenWithoutNetwork() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the splash must toast the no-connection error, yet the flow still
        // reaches the main list.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertEquals(app.getString(R.string.text_error_no_connect_internet), ShadowToast.getTextOfLatestToast());
        // 2600 ms of simulated time is enough for the splash to hand over to the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        HelloActivity hello = follow(HelloActivity.class);
        // Three Next clicks walk slides one to three, and Done on the last slide sets hello_page.
        // The looper idles after each click so the page change settles before the next button is
        // looked up by its text.
        for (int slide = 1; slide < 4; slide++) {
            withText(hello.getWindow().getDecorView(), "Next").performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        withText(hello.getWindow().getDecorView(), "Done").performClick();
        assertEquals(true, Function.tagLoadBool("hello_page"));
        follow(MainActivity.class);

        // The second launch skips the hello pages because hello_page is now true, and the launch
        // counter reaches 2.
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        follow(MainActivity.class);
        assertEquals(2, Function.tagLoadInt("app_count_launch"));
    }

    @Test
    public void fiveTapsOnTheSplashOpenSettings() throws Exception {
        StartActivity start = launch();
        // The taps go to the logo's parent view; five taps in a row divert the splash to settings
        // instead of the main list.
        for (int i = 0; i < 5; i++) ((View) start.findViewById(R.id.image_start_logo).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        follow(SettingsActivity.class);
    }
}
