/*
 * Checks that outside addresses reach the add screen with the source address filled in. This
 * covers both link forms and a scanned QR code. Each path then either adds the source or hands the
 * address on, following the screens the app starts.
 */
package me.refl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddLinkTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String address(AddActivity add) {
        return ((EditText) add.findViewById(R.id.input_source_url)).getText().toString();
    }

    @Test
    public void bothLinkFormsOpenTheAddScreenWithTheAddressAndAddWithoutALaunch() throws Exception {
        String good = publish("link.json", doc("Linked", "Hi", ""));
        // Each pair is a link and the address it should put into the field: the part after the
        // plus, for both the custom scheme and the web form.
        String[][] links = {
                {"reflme://+https://feeds.example/a", "https://feeds.example/a"},
                {"https://service.example/+" + good, good}};
        AddActivity add = null;
        for (String[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0]));
            // Resolving through the package manager checks that the manifest routes this link to
            // the add screen.
            assertEquals(AddActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            add = Robolectric.buildActivity(AddActivity.class, view).setup().get();
            assertEquals(link[1], address(add));
        }

        // The link started the app: StartActivity never ran and the database is not open yet.
        add.findViewById(R.id.button_source_add).performClick();
        // The add flow opens the database itself; the test waits until it holds exactly one row.
        waitFor(() -> Config.myDB != null && Config.myDB.getSourcesCount() == 1);
        assertEquals("Linked", row(follow(MainActivity.class), 0, R.id.label_item_list_name));
    }

    @Test
    public void theQrButtonAsksForTheCameraAndTheScannerHandsTheAddressOn() {
        mainList().goAddClick(null);
        AddActivity add = follow(AddActivity.class);
        add.findViewById(R.id.button_source_demo).performClick();
        assertEquals("https://service.example/test", address(add));

        add.findViewById(R.id.button_source_qr).performClick();
        // Without the camera permission, the QR button requests it instead of opening the scanner.
        // A denial then shows a toast.
        assertEquals(Manifest.permission.CAMERA, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
        add.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.text_error_check_camera_permission), ShadowToast.getTextOfLatestToast());

        // Opening the scanner screen directly without the permission shows its own error toast.
        Robolectric.buildActivity(QRActivity.class).setup();
        assertEquals(app.getString(R.string.text_error_camera_permission), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // goActivity starts from Config.activity_context, so it must point at the add screen
        // before the QR button navigates.
        Config.activity_context = add;
        add.findViewById(R.id.button_source_qr).performClick();
        QRActivity qr = follow(QRActivity.class);
        Barcode code = new Barcode();
        // A scanned link-form value arrives on the add screen as the bare address.
        code.displayValue = "reflme://+https://feeds.example/qr";
        qr.onScanned(code);
        assertEquals("https://feeds.example/qr", address(follow(AddActivity.class)));
    }
}
