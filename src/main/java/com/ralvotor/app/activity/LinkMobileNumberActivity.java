/*
 * Links a mobile number to the account in two steps: the user sends an OTP for the number and the
 * selected country code, then enters that OTP to verify it. Requests go through LinkMobileHelper,
 * which is built with this activity. Results come back through the public callbacks
 * onSendOtpResult, showOtpInput, onVerifyOtpResult and onLinkSuccess, none of which is called
 * within this class. The number, the country code and the session id captured in the first step
 * are kept in fields and reused for the verify request.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.hbb20.CountryCodePicker;
import com.ralvotor.app.R;
import com.rey.material.widget.Button;

import app.account.LinkMobileHelper;
import app.account.ProfilePresenter;
import app.account.RwHelper;

import org.json.JSONObject;

public class LinkMobileNumberActivity extends MyActivity {

    private LinkMobileNumberActivity activityRef;

    private Context context;
    private EditText mobileInput, otpInput;

    private Button sendOtpButton, verifyOtpButton;

    private LinearLayout rootLayout;
    private ProgressBar progressBar;

    /**
     * Filled when an OTP is sent (number and country code) and when showOtpInput delivers the
     * session id; the verify request reuses all three.
     */
    private String sessionId = "";
    private String mobileNumber = "";
    private String countryCode = "";
    private CountryCodePicker countryCodePicker;
    private LinkMobileHelper mobileLinkHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_mobile_number);

        super.initActivity("Link Mobile Number");

        context = this;
        activityRef = this;

        setupDrawer();
        RwHelper.logScreenView(context, "linkmobilenumber");
    }

    private void setupDrawer() {
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        otpInput = (EditText) findViewById(R.id.et_otp);

        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);
        sendOtpButton = (Button) findViewById(R.id.btn_send_otp);
        verifyOtpButton = (Button) findViewById(R.id.btn_verify_otp);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        rootLayout = (LinearLayout) findViewById(R.id.linear_layout);

        mobileLinkHelper = new LinkMobileHelper(activityRef);
        // Prefills the number from the "mobile_number" extra only when it is present, non-empty
        // and not the literal text "null" in any letter case, so an absent value never appears as
        // that text.
        if (getIntent() != null && getIntent().getStringExtra("mobile_number") != null &&
                !getIntent().getStringExtra("mobile_number").isEmpty() &&
                !getIntent().getStringExtra("mobile_number").equalsIgnoreCase("null")) {
            mobileInput.setText(getIntent().getStringExtra("mobile_number"));
        }

        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number and code are captured into fields at send time, and verification
                // later uses these stored values rather than whatever is in the inputs then.
                mobileNumber = mobileInput.getText().toString();
                countryCode = countryCodePicker.getSelectedCountryCode();
                // Only a number accepted by isValidMobileNumber starts a request. The progress bar
                // then stays visible until one of the callbacks hides it.
                if (mobileLinkHelper.isValidMobileNumber(mobileNumber)) {
                    progressBar.setVisibility(View.VISIBLE);
                    mobileLinkHelper.requestGenerateOtp(countryCode, mobileNumber);
                } else {
                    Toast.makeText(context, "Please enter valid mobile number", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Hides the progress bar and shows the response's "message" field, and a null result gets a
     * generic failure text instead. optString returns an empty string when "message" is absent.
     */
    public void onSendOtpResult(JSONObject result) {
        progressBar.setVisibility(View.GONE);
        if (result != null) {
            String message = result.optString("message");
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(rootLayout, "Issue with sending OTP", Snackbar.LENGTH_LONG).show();
        }

    }

    public void onVerifyOtpResult(JSONObject result) {
        progressBar.setVisibility(View.GONE);
        if (result != null) {
            String message = result.optString("message");
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(rootLayout, "Issue with verifying OTP", Snackbar.LENGTH_LONG).show();
        }

    }

    /**
     * Clears the static ProfilePresenter.sProfile and tells the user the link succeeded. It then
     * opens the profile screen and finishes, so Back does not return to this screen.
     */
    public void onLinkSuccess() {
        ProfilePresenter.sProfile = null;
        progressBar.setVisibility(View.GONE);
        Toast.makeText(context, "Your mobile number is linked with account successfully. Now you can do password less login.", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(activityRef, UserProfileActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Hides the inherited cart action when present, and returning true keeps the menu shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        if (menu.findItem(R.id.action_cart) != null) {
            MenuItem actionCart = menu.findItem(R.id.action_cart);
            actionCart.setVisible(false);
        }

        return true;
    }

    /**
     * Switches from the send step to the verify step: the send button is hidden, the OTP field and
     * verify button are shown, and the number field is locked so it stays the number the OTP was
     * sent to.
     */
    public void showOtpInput(final String sessionId) {
        progressBar.setVisibility(View.GONE);
        sendOtpButton.setVisibility(View.GONE);
        otpInput.setVisibility(View.VISIBLE);
        verifyOtpButton.setVisibility(View.VISIBLE);
        mobileInput.setEnabled(false);
        this.sessionId = sessionId;


        // Each call installs a new listener, replacing any earlier one. The parameter shadows the
        // field, so the listener reads LinkMobileNumberActivity.this.sessionId. The only local
        // check is that the OTP is not empty.
        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!otpInput.getText().toString().isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                    mobileLinkHelper.requestVerifyOtp(countryCode, mobileNumber, otpInput.getText().toString(), LinkMobileNumberActivity.this.sessionId);
                } else {
                    Toast.makeText(context, "Please enter valid OTP", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
