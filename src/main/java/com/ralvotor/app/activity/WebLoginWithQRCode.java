/*
 * Scans a QR code with the camera and passes its text to QrLoginHelper to log the user in on the
 * website, then reports the outcome and closes. onResume asks for camera permission with request
 * code 102 or starts scanning; a grant in onRequestPermissionsResult starts scanning, and a
 * refusal closes the screen. Each decoded result either goes to the helper with its double quotes
 * removed or resumes the preview for another try. notifyLoginResult shows and logs the outcome and
 * finishes three seconds later, and onPause stops the camera.
 */
package com.ralvotor.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.Result;
import com.ralvotor.app.R;
import com.ralvotor.app.core.LoginPrefs;

import app.account.QrLoginHelper;
import app.account.RwHelper;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class WebLoginWithQRCode extends MyActivity implements ZXingScannerView.ResultHandler {
    private WebLoginWithQRCode webLoginActivity;
    private ZXingScannerView scannerView;
    private Context context;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        webLoginActivity = this;
        // finish only schedules closing, so the rest of onCreate still runs and sets up the layout
        // even for a user without login data.
        if (LoginPrefs.getUserData(this) == null) {
            Toast.makeText(this, "Please login first", Toast.LENGTH_SHORT).show();
            finish();
        }
        setContentView(R.layout.qrcode_scan);
        super.initActivity("Scan QR code");
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        scannerView = (ZXingScannerView) findViewById(R.id.scanner_view);
        RwHelper.logScreenView(context, "WebLoginWithQRCode");
        showToastShort("Point camera to QR code");
        // A second toast with the same text, placed at the center of the screen.
        Toast toast = Toast.makeText(this, "Point camera to QR code", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        if (cartItem != null)
            cartItem.setVisible(false);
        return true;
    }

    @Override
    protected void onPause() {
        scannerView.stopCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 102 matches the request code used in onResume.
        if (requestCode == 102) {
            // grantResults is empty when the request is interrupted, so that case is handled as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanning();
            } else {
                showToastShort("Newsdesk needs access to camera to scan QR code.Please go to app settings and turn camera access to proceed further");
                finish();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a permission revoked while paused is asked for again before
        // the camera restarts.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 102);
        } else {
            startScanning();
        }

    }


    @Override
    public void handleResult(Result result) {
        try {
            String content = result.getText();
            if (content != null && !content.isEmpty()) {
                // The instruction snackbar is indefinite, so it is dismissed once a code has been
                // read.
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                }
                QrLoginHelper helper = new QrLoginHelper(this);
                // Removes every double-quote character, e.g. the text x wrapped in quote marks
                // becomes x.
                String s = content.replaceAll("[\"]", "");
                helper.sendQrCode(s);
            } else {
                // Empty text: the preview is resumed so another code can be scanned.
                scannerView.resumeCameraPreview(this);
            }
        } catch (Exception ex) {
            // Any failure while reading or sending also returns to scanning instead of leaving the
            // preview stopped.
            scannerView.resumeCameraPreview(this);
        }


    }

    /**
     * Status is logged as the text "true" or "false" under web_login_with_qrcode; the 3000 ms
     * delay lets the long toast be read before the screen closes.
     */
    public void notifyLoginResult(boolean status) {
        String msg = (status ?
                "QR code scanned.Please wait till web page refresh automatically..." :
                "Error in login on web.Please try later");
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        Bundle bundle = new Bundle();
        bundle.putString("status", String.valueOf(status));
        RwHelper.logEventWithBundle(context, "web_login_with_qrcode", bundle);
        // Handler() binds to the calling thread's looper, so this method must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();

            }
        }, 3000);
    }

    /**
     * Shows an indefinite snackbar with an OK action whose listener does nothing, since tapping
     * the action still dismisses the snackbar; the text view is allowed three lines so the
     * instruction can wrap.
     */
    private void showInstructionSnackbar() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
        snackbar = Snackbar
                .make(coordinatorLayout, "Open www.newsdesk.example desktop website,click on login and then click on QRCODE to get QR code", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", onClickListener);
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
        snackbar.show();
    }

    /**
     * The result handler is set before startCamera so the first decoded code already has a
     * receiver.
     */
    private void startScanning() {
        showInstructionSnackbar();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }
}
