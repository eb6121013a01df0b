/*
 * Scans a barcode with the BarcodeReader fragment and passes its displayValue to AddActivity as
 * the "qr_url" extra. Only the single-scan callback acts; the multiple and bitmap callbacks do
 * nothing. Scan errors and a denied camera permission show toasts, and back returns through
 * Function.goAdd.
 */
package me.refl;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.gms.vision.barcode.Barcode;

import info.androidhive.barcode.BarcodeReader;

import java.util.List;

public class QRActivity extends AppCompatActivity implements BarcodeReader.BarcodeReaderListener {
    BarcodeReader barcodeReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        Config.activity_context = QRActivity.this;

        // The scanner is the fragment declared in the layout under barcode_scanner. onScanned uses
        // it for the beep.
        barcodeReader = (BarcodeReader) getSupportFragmentManager().findFragmentById(R.id.barcode_scanner);

    }

    @Override
    public void onScanned(Barcode barcode) {
        barcodeReader.playBeep();
        Intent intent = new Intent(QRActivity.this, AddActivity.class);
        intent.putExtra("qr_url", barcode.displayValue);
        finish();

        // NEW_TASK with CLEAR_TASK starts AddActivity in a fresh task, dropping the existing
        // activity stack. The fade animation is built on Config.activity_context, which onCreate
        // set to this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(Config.activity_context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
    }

    @Override
    public void onScannedMultiple(List<Barcode> list) {

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onScanError(String errorMessage) {
        Toast.makeText(getApplicationContext(), Config.activity_context.getString(R.string.text_error_camera_scan) + " " + errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCameraPermissionDenied() {
        Toast.makeText(getApplicationContext(), Config.activity_context.getString(R.string.text_error_camera_permission), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        Function.goAdd();
    }
}
