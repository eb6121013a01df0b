/*
 * Checks how MainActivity's list presents stored sources. An empty state offers an add button.
 * Rows are ordered and show status dots and switch icons. A tap opens the message. The context
 * menu shares, deletes, and refuses to update a closed source. Each source is stored, then changed
 * and written back through Config.myDB.updateSource before the list is opened, so the list reads
 * the final values.
 */
package me.refl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainListTest extends AppTest {

    /**
     * Asks the adapter for a fresh view for the position instead of reading one on screen, so the
     * row reflects the adapter's current data.
     */
    private static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.list_messages);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads which drawable resource the status image was built from, so dots are compared by
     * resource id.
     */
    private static int dot(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.image_item_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anEmptyListShowsItsAddButton() {
        MainActivity main = mainList();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_messages).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.list_messages).getVisibility());
        withText(main.findViewById(R.id.layout_no_messages), main.getString(R.string.text_add)).performClick();
        follow(AddActivity.class);
    }

    @Test
    public void rowsAreOrderedWithTheirDotsAndIconsAndATapOpensTheMessage() {
        // Normal has been viewed and has sound, vibration and notification off and manual on.
        // Broken carries an error code. Fresh has refresh 0 and a highlight. Locked uses a secret
        // and has an empty message.
        Source normal = stored("http://a.example/n", "Normal", "Quiet", 96);
        normal.time_view = 100;
        normal.sound = 0;
        normal.vibration = 0;
        normal.notification = 0;
        normal.manual = 1;
        Config.myDB.updateSource(normal);
        Source broken = stored("http://a.example/b", "Broken", "Old news", 96);
        broken.error_code = "source_false";
        Config.myDB.updateSource(broken);
        Source fresh = stored("http://a.example/f", "Fresh", "New news", 0);
        fresh.highlight = 1;
        Config.myDB.updateSource(fresh);
        Source locked = stored("http://a.example/k", "Locked", "", 96);
        locked.use_secret = 1;
        locked.time_view = 50;
        Config.myDB.updateSource(locked);

        MainActivity main = mainList();
        // The expected order is Fresh, Normal, Locked, Broken, so position 3 is Broken and Locked
        // is checked separately at position 2.
        View first = row(main, 0), second = row(main, 1), third = row(main, 3);
        assertEquals("Fresh", ((TextView) first.findViewById(R.id.label_item_list_name)).getText().toString());
        assertEquals("Normal", ((TextView) second.findViewById(R.id.label_item_list_name)).getText().toString());
        assertEquals("Broken", ((TextView) third.findViewById(R.id.label_item_list_name)).getText().toString());
        assertEquals(R.drawable.ic_status_dot_new, dot(first));
        assertEquals(R.drawable.ic_status_dot_normal, dot(second));
        assertEquals(R.drawable.ic_warning, dot(third));
        View waiting = row(main, 2);
        assertEquals("Locked", ((TextView) waiting.findViewById(R.id.label_item_list_name)).getText().toString());
        // Locked shows the warning dot even though it has no error code.
        assertEquals(R.drawable.ic_warning, dot(waiting));

        // Fresh, with refresh 0, shows the manual icon while its sound-off icon stays hidden.
        assertEquals(View.VISIBLE, first.findViewById(R.id.icon_item_list_manual).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.icon_item_list_sound_off).getVisibility());
        // Normal, with everything switched off and manual on, shows all four icons. Broken, with
        // the defaults, shows none.
        for (int icon : new int[]{R.id.icon_item_list_sound_off, R.id.icon_item_list_vibration_off,
                R.id.icon_item_list_notification_off, R.id.icon_item_list_manual}) {
            assertEquals(View.VISIBLE, second.findViewById(icon).getVisibility());
            assertEquals(View.GONE, third.findViewById(icon).getVisibility());
        }

        ((ListView) main.findViewById(R.id.list_messages)).performItemClick(second, 1, 1);
        MessageActivity message = follow(MessageActivity.class);
        assertEquals("Normal", ((TextView) message.findViewById(R.id.message_title)).getText().toString());
    }

    @Test
    public void theContextMenuSharesDeletesAndRefusesAClosedSource() {
        Source source = stored("http://a.example/s", "Shared", "Hi", 96);
        MainActivity main = mainList();

        main.onContextItemSelected(contextItem(R.id.menu_source_share, 0));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://a.example/s"));

        source.close = 1;
        Config.myDB.updateSource(source);
        // The in-memory list is reloaded so it carries the close flag before the update action is
        // tried.
        Config.list_sources_array = Config.myDB.getAllSources();
        main.onContextItemSelected(contextItem(R.id.menu_source_update, 0));
        assertEquals(main.getString(R.string.text_error_source_close), ShadowToast.getTextOfLatestToast());

        main.onContextItemSelected(contextItem(R.id.menu_source_delete, 0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm button's work is posted, so the looper is idled before the count and the
        // empty-state layout are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Config.myDB.getSourcesCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_messages).getVisibility());
    }
}
