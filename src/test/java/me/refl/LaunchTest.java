package me.refl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class LaunchTest extends AppTest {

    private StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void firstRunShowsHelloThenMainList() throws Exception {
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        follow(HelloActivity.class);

        Function.tagSaveBool("hello_page", true);
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        follow(MainActivity.class);
        assertEquals(2, Function.tagLoadInt("app_count_launch"));
    }

    @Test
    public void fiveTapsOnTheSplashOpenSettings() throws Exception {
        StartActivity start = launch();
        for (int i = 0; i < 5; i++) ((View) start.findViewById(R.id.image_start_logo).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        follow(SettingsActivity.class);
    }
}
