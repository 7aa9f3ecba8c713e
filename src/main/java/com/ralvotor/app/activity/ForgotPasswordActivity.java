/*
 * Runs a two-step password reset on one layout by toggling which controls are visible.
 * requestPassword validates an email address and passes it to LoginRequests.requestNewPassword.
 * updatePassword then sends that same stored address, with a code and a confirmed new password, to
 * resetPassword. The public on... callbacks, which this class never calls itself, handle the
 * outcomes. A failure restores the form for its own step and toasts the reply's message, the first
 * success swaps in the code form, and the final success closes the screen.
 */
package com.ralvotor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotor.app.R;

import app.account.RwHelper;
import app.account.LoginRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends MyActivity
{
    private ForgotPasswordActivity activity;
    private Context context;
    private ProgressBar progressBar;
    private Button requestButton, updateButton;
    private TextView emailField;
    private TextView codeField;
    private TextView passwordField;
    private TextView repasswordField;
    private TextView codeMessageView;
    /**
     * Trimmed address captured by requestPassword. updatePassword reuses it instead of re-reading
     * the field and refuses to continue while it is null, so the code step works only after a
     * request in this same activity instance.
     */
    private String email;

    /**
     * Built in onCreate with this activity, so both submit handlers depend on onCreate having run
     * first.
     */
    private LoginRequests accountApi;

    /**
     * Binds the form views. It must run after setContentView, because otherwise findViewById
     * returns null and the show...Form methods fail.
     */
    private void setupDrawer() {
        emailField = findViewById(R.id.et_email);
        codeField = findViewById(R.id.et_code);
        passwordField = findViewById(R.id.et_password);
        repasswordField = findViewById(R.id.et_repassword);
        progressBar = findViewById(R.id.pbProgressFull);
        requestButton = findViewById(R.id.btn_submit);
        updateButton = findViewById(R.id.btn_submit_code);
        codeMessageView = findViewById(R.id.tv_code_message);
    }

    /**
     * First-step state: the email field and request button are visible, and the progress bar and
     * every code-step control are hidden.
     */
    private void showEmailForm() {
        progressBar.setVisibility(View.GONE);
        emailField.setVisibility(View.VISIBLE);
        requestButton.setVisibility(View.VISIBLE);

        codeMessageView.setVisibility(View.GONE);
        codeField.setVisibility(View.GONE);
        passwordField.setVisibility(View.GONE);
        repasswordField.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
    }

    /**
     * Second-step state, the mirror of showEmailForm: email controls are hidden and the code, both
     * password fields and the update button are shown.
     */
    private void showCodeForm() {
        progressBar.setVisibility(View.GONE);
        emailField.setVisibility(View.GONE);
        requestButton.setVisibility(View.GONE);

        codeMessageView.setVisibility(View.VISIBLE);
        codeField.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        repasswordField.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setFocusable(true);
    }

    /**
     * Closes the screen without sending anything; the View argument is unused.
     */
    public void cancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;

        setContentView(R.layout.forgot_password);

        super.initActivity("Request Password");
        setupDrawer();
        RwHelper.logScreenView(activity, "forgotpassword-popup");

        // init api with required entities
        accountApi = new LoginRequests(this);

        // initial display state
        showEmailForm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks run in this order: network, empty, then format. Each failure returns before any view
     * changes. For example, "  a@b  " is trimmed to "a@b" and then judged by
     * LoginRequests.isValidEmail.
     */
    public void requestPassword(View view) {
        if (!RwHelper.isNetworkAvailable(activity)) {
            Toast.makeText(context, "No Network", Toast.LENGTH_SHORT).show();
            return;
        }
        email = emailField.getText().toString().trim();
        if(email == null || email.isEmpty()) {
            emailField.setError(Html.fromHtml("<font color='red'>Enter email</font>"));
            emailField.requestFocus();
            return;
        }
        if (!LoginRequests.isValidEmail(email)) {
            emailField.setError(Html.fromHtml("<font color='red'>Invalid email</font>"));
            emailField.requestFocus();
            return;
        }

        // Hides the button while the request is in flight so it cannot be sent twice. The result
        // callbacks bring the form back.
        requestButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        accountApi.requestNewPassword(email);
    }

    /**
     * Falls back to "Please try later" both when result is null and when it has no string
     * "message", since getString throws JSONException then.
     */
    public void onRequestPasswordFailed(JSONObject result) {
        if (null != progressBar)
            progressBar.setVisibility(View.GONE);
        showEmailForm();
        if (null == result) {
            Toast.makeText(context, "Please try later", Toast.LENGTH_SHORT).show();
        } else {
            String message = "Please try later";
            try {
                message = result.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void onRequestPasswordSucceeded() {
        if (null != progressBar)
            progressBar.setVisibility(View.GONE);
        showCodeForm();
    }

    /**
     * Checks run in this order: network, stored email, code, password, confirmation. Only the
     * first failure is shown; for password "abc" and confirmation "abd" the confirmation field
     * reports "Passwords must match".
     */
    public void updatePassword(View view) {
        if (!RwHelper.isNetworkAvailable(activity)) {
            Toast.makeText(context, "No Network", Toast.LENGTH_SHORT).show();
            return;
        }
        if(null == this.email || this.email.isEmpty()) {
            Toast.makeText(context, "Please try later", Toast.LENGTH_SHORT).show();
            return;
        }
        String code = codeField.getText().toString().trim();
        // Both passwords are trimmed, so surrounding spaces are dropped before comparing and
        // before sending.
        String password = passwordField.getText().toString().trim();
        String repassword = repasswordField.getText().toString().trim();

        if(code == null || code.isEmpty()) {
            codeField.setError(Html.fromHtml("<font color='red'>Enter code</font>"));
            codeField.requestFocus();
            return;
        }
        if(password == null || password.isEmpty()) {
            passwordField.setError(Html.fromHtml("<font color='red'>Enter password</font>"));
            passwordField.requestFocus();
            return;
        }
        if(repassword == null || repassword.isEmpty() || !repassword.equals(password)) {
            // An empty confirmation says "Enter password again" rather than the mismatch text,
            // even though it also fails to match.
            String error = repassword.isEmpty() ? "Enter password again" : "Passwords must match";
            repasswordField.setError(Html.fromHtml("<font color='red'>" + error + "</font>"));
            repasswordField.requestFocus();
            return;
        }

        updateButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Sends the email kept from the first step, not whatever the hidden email field now holds.
        accountApi.resetPassword(this.email, code, password);
    }

    /**
     * Same message fallback as onRequestPasswordFailed, but returns to the code form so the user
     * can correct the code or password.
     */
    public void onUpdatePasswordFailed(JSONObject result) {
        if (null != progressBar)
            progressBar.setVisibility(View.GONE);
        showCodeForm();
        if (result == null) {
            Toast.makeText(context, "Please try later", Toast.LENGTH_SHORT).show();
        } else {
            String message = "Please try later";
            try {
                message = result.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void onPasswordUpdated() {
        if (null != progressBar)
            progressBar.setVisibility(View.GONE);
        // The toast is shown before finish so the message stays visible after the activity closes.
        Toast.makeText(context, R.string.password_updated_text, Toast.LENGTH_LONG).show();
        showEmailForm();
        finish();
    }
}
