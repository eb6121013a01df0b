/*
 * Opens MessageActivity from the main list and checks what it shows and stores. The checks cover
 * the image, link and info dialog, error dialogs with update and cancel, the per-source switches
 * and the key form. Opening a message clears the source's highlight and records a view time in
 * Config.myDB, and several tests rely on that side effect. Images and documents are served from
 * site and the test folder, whose setup lives in AppTest.
 */
package me.refl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class MessageTest extends AppTest {

    /** The main list, then a tap on this source's row. */
    private static MessageActivity open(Source source) {
        MainActivity main = mainList();
        int position = 0;
        while (Config.list_sources_array.get(position).id != source.id) position++;
        ((ListView) main.findViewById(R.id.list_messages)).performItemClick(null, position, position);
        return follow(MessageActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theMessageShowsWithItsImageLinkAndInfo() throws Exception {
        // A 40 × 20 image is written where the source's image URL will point.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "pic.png"));
        Source source = stored(site.url() + "/news.json", "News", "Hi", 96);
        source.image = site.url() + "/pic.png";
        source.go_link = "https://service.example/page";
        source.alias = "news-alias";
        source.highlight = 1;
        Config.myDB.updateSource(source);

        MessageActivity message = open(source);
        assertEquals("News", text(message.getWindow().getDecorView(), R.id.message_title));
        assertEquals("Hi", text(message.getWindow().getDecorView(), R.id.message));
        assertEquals(0, Config.myDB.getSource(source.id).highlight);
        assertTrue(Config.myDB.getSource(source.id).time_view > 0);

        ImageView image = message.findViewById(R.id.message_image);
        // The image loads in the background, so the test waits until it is shown before checking
        // the centred text alignment.
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertEquals(View.TEXT_ALIGNMENT_CENTER, message.findViewById(R.id.message).getTextAlignment());
        image.performLongClick();
        assertEquals(message.getString(R.string.text_image_loading), ShadowToast.getTextOfLatestToast());
        image.performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        Bitmap turned = ((BitmapDrawable) ((ImageView) full.findViewById(R.id.message_image_full)).getDrawable()).getBitmap();
        // The full-size view shows the image turned: 40 × 20 becomes 20 wide by 40 high, so the
        // height is twice the width.
        assertEquals(turned.getHeight(), 2 * turned.getWidth());

        message.findViewById(R.id.button_go_link).performClick();
        Intent link = shadowOf(message).getNextStartedActivity();
        assertEquals("https://service.example/page", link.getDataString());

        withText(message.getWindow().getDecorView(), message.getString(R.string.text_info)).performClick();
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("News", text(info, R.id.dialog_message_info_title));
        // A refresh of 96 is shown as 24h/96, and the alias appears in the url field.
        assertEquals("24h/96", text(info, R.id.dialog_message_info_src_refresh));
        assertEquals("news-alias", text(info, R.id.dialog_message_info_src_url));
    }

    @Test
    public void anErrorOffersUpdateAndCancelAndAClosedSourceSaysSo() throws Exception {
        publish("e.json", doc("Err", "Fixed", ""));
        Source broken = stored(site.url() + "/e.json", "Err", "Old", 96);
        broken.error_code = "source_format";
        broken.highlight = 1;
        Config.myDB.updateSource(broken);

        MessageActivity message = open(broken);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message.getString(R.string.text_error_source_format), shadowOf(error).getMessage().toString());
        // The positive button closes the error dialog. Opening the message still clears the
        // highlight.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Config.myDB.getSource(broken.id).highlight);

        // The error code is still set, so opening again shows the same dialog. Here the negative
        // button is the one that updates the source.
        open(broken);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "Fixed".equals(Config.myDB.getSource(broken.id).message));
        // A successful update clears error_code to an empty string.
        assertEquals("", Config.myDB.getSource(broken.id).error_code);
        follow(MainActivity.class);

        Source closed = stored(site.url() + "/c.json", "Closed", "Bye", 96);
        closed.close = 1;
        Config.myDB.updateSource(closed);
        message = open(closed);
        assertEquals(message.getString(R.string.text_error_source_close), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theSwitchesStoreAtOnceAndManualIsLockedWithoutRefresh() throws Exception {
        Source source = stored(site.url() + "/s.json", "Switches", "Hi", 96);
        source.highlight = 1;
        Config.myDB.updateSource(source);
        MessageActivity message = open(source);
        int viewed = Config.myDB.getSource(source.id).time_view;
        assertTrue(viewed > 0);
        for (int id : new int[]{R.id.switch_source_sound_off, R.id.switch_source_vibration_off,
                R.id.switch_source_notification_off, R.id.switch_source_manual}) {
            // Each click writes to the database at once; the values are read back without leaving
            // the screen.
            message.findViewById(id).performClick();
        }
        Source saved = Config.myDB.getSource(source.id);
        assertEquals(0, saved.sound);
        assertEquals(0, saved.vibration);
        assertEquals(0, saved.notification);
        assertEquals(1, saved.manual);
        assertEquals(0, saved.highlight);
        // Toggling switches keeps the view time set on opening, and with this test's only stored
        // source now manual, max_refresh reads 0.
        assertEquals(viewed, saved.time_view);
        assertEquals(0, Function.tagLoadInt("max_refresh"));

        Source manualOnly = stored(site.url() + "/m.json", "Manual", "Hi", 0);
        // A source with refresh 0 shows manual already checked, and the switch cannot be clicked.
        Switch manual = open(manualOnly).findViewById(R.id.switch_source_manual);
        assertTrue(manual.isChecked());
        assertFalse(manual.isClickable());
    }

    @Test
    public void theKeyButtonTogglesTheFormOnceTheKeyIsAccepted() throws Exception {
        Source source = stored(site.url() + "/k.json", "Safe", "Code 7", 96);
        // With use_secret and secret_ok both set, the message shows first. The key button then
        // swaps it for the key form.
        source.use_secret = 1;
        source.secret_ok = 1;
        Config.myDB.updateSource(source);
        MessageActivity message = open(source);
        assertEquals(View.VISIBLE, message.findViewById(R.id.layout_message).getVisibility());
        message.findViewById(R.id.button_toolbar_set_key).performClick();
        assertEquals(View.VISIBLE, message.findViewById(R.id.layout_key).getVisibility());
        assertEquals(View.GONE, message.findViewById(R.id.layout_message).getVisibility());
    }
}
