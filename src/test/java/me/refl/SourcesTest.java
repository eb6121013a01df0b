/*
 * Tests adding and refreshing sources end to end against a local source site: a good URL is stored
 * and listed, each failing URL gives its own toast and stores nothing, an update from the context
 * menu stores the new message, highlights the source and posts a notification, and a key source
 * hides its message until the right secret is sent. The tests wait for stored results by polling
 * the database instead of asserting at once.
 */
package me.refl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SourcesTest extends AppTest {

    /**
     * Opens the add screen the way a user does, through the main list's add button.
     */
    private AddActivity addScreen() {
        mainList().goAddClick(null);
        return follow(AddActivity.class);
    }

    /**
     * Types the URL into the source field and presses the add button.
     */
    private void add(AddActivity add, String url) {
        ((EditText) add.findViewById(R.id.input_source_url)).setText(url);
        add.findViewById(R.id.button_source_add).performClick();
    }

    @Test
    public void addingAGoodSourceListsIt() throws Exception {
        String url = publish("build.json", doc("Build server", "Build 41 passed", ""));
        add(addScreen(), url);
        // The add is awaited by polling the stored count, since its result is not checked at once.
        waitFor(() -> Config.myDB.getSourcesCount() == 1);

        MainActivity main = follow(MainActivity.class);
        assertEquals("Build server", row(main, 0, R.id.label_item_list_name));
        assertEquals("Build 41 passed", row(main, 0, R.id.label_item_list_short_text));
        Source stored = Config.myDB.getAllSources().get(0);
        assertEquals(url, stored.url);
        // A newly added source is stored highlighted and with an empty error code.
        assertEquals(1, stored.highlight);
        assertEquals("", stored.error_code);
    }

    @Test
    public void aFailedAddGivesItsToastAndStoresNothing() throws Exception {
        AddActivity add = addScreen();
        Context app = RuntimeEnvironment.getApplication();
        // Each row pairs a URL with the toast it must give: a non-http scheme, an unparsable
        // address, a file the site does not have, a page that is not a source document, a document
        // whose format field is rewritten from 2 to 1, and a document with an empty message.
        String[][] cases = {
                {"ftp://service.example/x", app.getString(R.string.text_error_source_url_http)},
                {"http://not an address", app.getString(R.string.text_error_source_url)},
                {site.url() + "/missing.json", app.getString(R.string.text_error_source_false)},
                {publish("page.json", "<html>hello</html>"), app.getString(R.string.text_error_source_format)},
                {publish("old.json", doc("Old", "Hi", "").replace("\"format\": 2", "\"format\": 1")), app.getString(R.string.text_error_source_format_old)},
                {publish("empty.json", doc("Empty", "", "")), app.getString(R.string.text_error_source_response_message_is_empty)},
        };
        for (String[] c : cases) {
            // The toast record is cleared first, so a toast left from the previous case cannot
            // satisfy this case's wait.
            ShadowToast.reset();
            add(add, c[0]);
            waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            // After each failure the add button must be usable again, or the next case could not
            // be submitted.
            assertTrue(add.findViewById(R.id.button_source_add).isEnabled());
        }

        // With no active network the same missing URL must give the no-connection toast instead of
        // the missing-source toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        add(add, site.url() + "/missing.json");
        waitFor(() -> app.getString(R.string.text_error_no_connect_internet).equals(ShadowToast.getTextOfLatestToast()));
        // None of the attempts above stored a source.
        assertEquals(0, Config.myDB.getSourcesCount());
    }

    @Test
    public void updatingFromTheContextMenuStoresHighlightsAndNotifies() throws Exception {
        add(addScreen(), publish("build.json", doc("Build server", "Build 41 passed", "")));
        waitFor(() -> Config.myDB.getSourcesCount() == 1);
        MainActivity main = follow(MainActivity.class);
        // The highlight is cleared first, so the check further down shows that the update set it
        // again.
        Config.myDB.setHighlightSource(Config.list_sources_array.get(0), 0);
        // Republishing overwrites the served file, so the next fetch gets the new message.
        publish("build.json", doc("Build server", "Build 42 failed", ""));

        main.onContextItemSelected(contextItem(R.id.menu_source_update, 0));
        ListView list = main.findViewById(R.id.list_messages);
        // The status image is already animating right after the menu item is chosen, before the
        // fetch has finished.
        assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.image_item_status).getAnimation());
        waitFor(() -> "Build 42 failed".equals(Config.myDB.getAllSources().get(0).message));

        // The changed message highlights the source again.
        assertEquals(1, Config.myDB.getAllSources().get(0).highlight);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Build 42 failed", notification.extras.getString(Notification.EXTRA_TEXT));
        // One notification was posted, so the stored notification count is 1.
        assertEquals(1, Function.tagLoadInt("app_count_notify"));
    }

    @Test
    public void aKeySourceShowsItsMessageOnceTheKeyFits() throws Exception {
        // The extra fields mark the document as needing a key; the site drops the key field and
        // blanks the message unless the request carries a matching secret.
        add(addScreen(), publish("key.json", doc("Safe", "Door code 7", ", \"use_secret\": 1, \"key\": \"1234\"")));
        waitFor(() -> Config.myDB.getSourcesCount() == 1);
        MainActivity main = follow(MainActivity.class);
        // No secret has been given yet, so the stored message is empty.
        assertEquals("", Config.myDB.getAllSources().get(0).message);

        ListView list = main.findViewById(R.id.list_messages);
        list.performItemClick(null, 0, 0);
        MessageActivity message = follow(MessageActivity.class);
        // Without an accepted key the message screen shows the key entry and hides the message.
        assertEquals(View.VISIBLE, message.findViewById(R.id.layout_key).getVisibility());
        assertEquals(View.GONE, message.findViewById(R.id.layout_message).getVisibility());

        ((EditText) message.findViewById(R.id.edit_secret)).setText("1234");
        message.setSecretClick(null);
        // The secret matches the published key, so the site answers with secret_ok 1, which the
        // test awaits in the database.
        waitFor(() -> Config.myDB.getAllSources().get(0).secret_ok == 1);

        follow(MainActivity.class);
        // The list is read from the activity held in Config.activity_context.
        list = ((MainActivity) Config.activity_context).findViewById(R.id.list_messages);
        list.performItemClick(null, 0, 0);
        message = follow(MessageActivity.class);
        assertEquals(View.VISIBLE, message.findViewById(R.id.layout_message).getVisibility());
        // Once the key fits, the message screen shows the real message.
        assertEquals("Door code 7", ((TextView) message.findViewById(R.id.message)).getText().toString());
    }
}
