/*
 * Lets the user enter the address of a source to subscribe to, prefilling the input from a deep
 * link or from a QR scan result passed as the "qr_url" extra, then checks it and hands it to
 * Function.AddSource. onCreate stores this activity in Config.activity_context, which the click
 * handlers later use for strings and toasts, so it has to run before them. Scanning starts in
 * goQRClick, which asks for the camera permission when needed and continues in
 * onRequestPermissionsResult. Each way of filling the field logs an add_source_link event with the
 * value deeplink, qr, blank or demo, and a rejected address logs add_source_error.
 */
package me.refl;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Pattern;

public class AddActivity extends AppCompatActivity {
    Toolbar toolbar;
    EditText eturl;
    /**
     * Request code sent with the camera permission request; onRequestPermissionsResult acts only
     * on results carrying this same value.
     */
    private static final int REQUEST_CODE_PERMISSIONS_REQUEST_CAMERA = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        // Set before anything else because AddDemoSrcClick and the error toasts in AddClick read
        // resources through this static reference rather than through this.
        Config.activity_context = AddActivity.this;

        Intent intent = getIntent();
        Function.checkManufacturerPowermanager();

        Config.countForGoSettings = 0;

        setTitle(null);

        toolbar = findViewById(R.id.toolbar_add);
        eturl = findViewById(R.id.input_source_url);

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // before; the up arrow it shows arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Deep Link
        String action = intent.getAction();
        Uri data = intent.getData();


        //  Firebase Analytics
        Config.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Only an app_id of at least four characters after trimming is sent as the analytics user
        // id; shorter ones are skipped.
        if (Config.app_id.trim().length() >= 4) {
            Config.mFirebaseAnalytics.setUserId(Config.app_id.trim());
        }

        // A deep link counts only when the intent is a VIEW action that carries a URI; any other
        // launch skips straight to the QR extra check.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // Firebase Analytics
            Bundle params = new Bundle();
            params.putString("value", "deeplink");
            Config.mFirebaseAnalytics.logEvent("add_source_link", params);


            String proto = data.getScheme();

            String url_new = "";

            if (("reflme".equalsIgnoreCase(proto)) && ("+".equalsIgnoreCase(data.getHost().substring(0, 1)))) {
                // получаем ссылку для подписки генерируемую нашим клиентом на рабочем столе клиента
                url_new = data.toString().replaceFirst(Pattern.quote("reflme://+"), "");
            } else {
                // получаем обычную ссылку на канал сайта
                url_new = data.toString().replaceFirst(Pattern.quote(data.getScheme() + "://" + data.getHost() + "/+"), "");
            }

            // A result shorter than two characters is dropped and the field stays as the layout
            // left it.
            if (url_new.length() >= 2) {
                EditText et = findViewById(R.id.input_source_url);
                et.setText(url_new);
            }
        }

        // Если получили адрес из QR-кода.
        String url = getIntent().getStringExtra("qr_url");

        // Runs after the deep-link block, so a QR address overwrites any deep-link value; here the
        // stripped result is written whatever its length.
        if (url != null) {
            if (url.length() >= 1) {
                Uri url_uri = Uri.parse(url);

                // Firebase Analytics
                Bundle params = new Bundle();
                params.putString("value", "qr");
                Config.mFirebaseAnalytics.logEvent("add_source_link", params);

                // разбираем адрес QR кода получаемого нашим клиентом
                String url_new = "";

                if (("reflme".equalsIgnoreCase(url_uri.getScheme())) && ("+".equalsIgnoreCase(url_uri.getHost().substring(0, 1)))) {
                    // получаем ссылку для подписки генерируемую нашим клиентом на рабочем столе клиента
                    url_new = url.replaceFirst(Pattern.quote("reflme://+"), "");
                } else {
                    // получаем обычную ссылку на канал сайта
                    url_new = url.replaceFirst(Pattern.quote(url_uri.getScheme() + "://" + url_uri.getHost() + "/+"), "");
                }

                EditText et = findViewById(R.id.input_source_url);
                et.setText(url_new);
            }
        }

        // Firebase Analytics
        if (eturl.getText().toString().toLowerCase().trim().length() <= 0) {
            Bundle params = new Bundle();
            params.putString("value", "blank");
            Config.mFirebaseAnalytics.logEvent("add_source_link", params);
        }
        // End Firebase Analytics

        // Скрываем клавиатуру при потере фокуса
        eturl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Hides the soft keyboard once the address field loses focus, for example when a
            // button is tapped.
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Function.hideKeyboard(v);
                }
            }
        });
    }

    public void DevClick(View view) {
    }

    /**
     * Only fills the field with the site address plus /test; nothing is added until the user
     * presses the add button, which runs AddClick.
     */
    public void AddDemoSrcClick(View view) {
        // Firebase Analytics
        Bundle params = new Bundle();
        params.putString("value", "demo");
        Config.mFirebaseAnalytics.logEvent("add_source_link", params);

        // адрес демо-канала
        String url_demo = Config.activity_context.getString(R.string.app_url_site) + "/test";
        eturl.setText(url_demo);
    }

    public void AddClick(View view) {
        Function.AddSource AddThisSource = new Function.AddSource();
        // The whole address is lowercased, path included, before it is checked and stored.
        String url = eturl.getText().toString().toLowerCase().trim();

        // Both tests are needed because https: does not contain http:. indexOf matches anywhere in
        // the text, so this only rejects input with no scheme at all; Function.checkURL makes the
        // stricter check.
        if ((url.indexOf("http:") > -1) || (url.indexOf("https:") > -1)) {
            if (Function.checkURL(url)) {
                AddThisSource.url_source = url;
                // The task gets the progress bar and both buttons so it can change them while it
                // runs.
                AddThisSource.loading = findViewById(R.id.loading_source_add);
                AddThisSource.button = findViewById(R.id.button_source_add);
                AddThisSource.button_qr = findViewById(R.id.button_source_qr);
                AddThisSource.execute();
            } else {
                // Firebase Analytics
                Bundle params = new Bundle();
                params.putString("value", "url");
                Config.mFirebaseAnalytics.logEvent("add_source_error", params);

                // Both failures log the same event value url but show different messages: this one
                // for a malformed address, the next for one with no http: or https:.
                Toast mes_url_error_url = Toast.makeText(Config.activity_context, Config.activity_context.getString(R.string.text_error_source_url), Toast.LENGTH_LONG);
                mes_url_error_url.show();
            }
        } else {
            // Firebase Analytics
            Bundle params = new Bundle();
            params.putString("value", "url");
            Config.mFirebaseAnalytics.logEvent("add_source_error", params);

            Toast mes_url_error_http = Toast.makeText(Config.activity_context, Config.activity_context.getString(R.string.text_error_source_url_http), Toast.LENGTH_LONG);
            mes_url_error_http.show();
        }

    }

    public void goQRClick(View view) {
         // With the permission already granted the scanner opens at once; otherwise the system
         // dialog is shown and the answer comes back in onRequestPermissionsResult.
         if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Function.goQR();
        } else {     // Запрашиваем разрешение
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS_REQUEST_CAMERA: {
                // grantResults is empty when the request is interrupted, so the length check makes
                // that case fall through to the error toast instead of reading a missing result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   // разрешение получено. (разрешено)
                    Function.goQR();
                } else {
                    Toast mes = Toast.makeText(this, Config.activity_context.getString(R.string.text_error_check_camera_permission), Toast.LENGTH_LONG);
                    mes.show();
                }
                return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes to the main screen; super is still called and its result
            // returned.
            case android.R.id.home:
                Function.goMain();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back always goes through Function.goMain instead of just
        // finishing this activity.
        Function.goMain();
    }
}
