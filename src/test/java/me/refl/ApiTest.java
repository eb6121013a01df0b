/*
 * Covers the start screen's two server calls. A first launch fetches and stores an app id. A
 * server that reports a newer version makes the next launch stop on the update buttons instead of
 * moving on.
 */
package me.refl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import me.refl.stubs.SourceSite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class ApiTest extends AppTest {

    @Test
    public void aFirstLaunchStoresTheAppIdThatTheServerGave() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until an id of some length has been saved, then checks that memory and preferences
        // agree.
        waitFor(() -> Function.tagLoad("app_id").length() > 4);
        assertEquals(Config.app_id, Function.tagLoad("app_id"));
    }

    @Test
    public void aNewerVersionShowsUpdateAndSkipOnTheNextLaunch() throws Exception {
        // Built with 19 instead of the base class's 18 as its third argument, this server answers
        // with a version above the app's, as app_old shows.
        SourceSite newer = new SourceSite(0, folder, 19);
        try {
            Config.api_url = newer.url();
            Function.tagSave("app_id", "app-id-known");
            Robolectric.buildActivity(StartActivity.class).setup();
            waitFor(() -> Function.tagLoadBool("app_old"));
            assertTrue(Function.tagLoadInt("time_io") > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
            // Drops the screens started by the first launch, so the check below sees only the
            // second launch.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
            assertEquals(View.VISIBLE, start.findViewById(R.id.button_update_app).getVisibility());
            // No screen was started: the launch waits on the update buttons.
            assertEquals(null, shadowOf(start).getNextStartedActivity());
            start.findViewById(R.id.button_update_skip).performClick();
            follow(MainActivity.class);
        } finally {
            newer.stop();
        }
    }
}
