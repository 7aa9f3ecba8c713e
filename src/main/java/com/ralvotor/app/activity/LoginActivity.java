/*
 * Runs the sign-in screen. Users can log in with an email or mobile number plus a password or
 * one-time code, register with an email and password, or confirm an account with a code. They can
 * also sign in through Google (the standard flow or One Tap) or Facebook. Helper methods switch
 * which fields and buttons are visible, and the click handlers validate input and then start a
 * request on the LoginRequests instance. The public on... handlers take the results, dismiss the
 * shared progress dialog, and either show an error or finish the login. The fields loginMethod,
 * email, mobile, otpToken and otpCode carry state between a request and its result handler, and
 * the intent extras read in onCreate decide where onLoginSuccess goes afterward.
 */
package com.ralvotor.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.viewerlib.ViewerSettings;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.ralvotor.app.R;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ReferralService;
import com.ralvotor.app.fcm.FcmHelper;
import com.ralvotor.app.utility.NetCoreEvents;
import com.ralvotor.app.utility.PreferenceStore;
import com.ralvotor.app.utility.RalvotorApplication;

import app.account.AnalyticsTracker;
import app.account.LoginRequests;
import app.account.RwHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own GoogleApiClient callback and View.OnClickListener, so the Google button
 * is registered with this instance as its listener, and a successful connection (onConnected)
 * starts FetchTokenTask.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    private Button submitConfirmButton;
    private Context context;
    /**
     * Points to the same object as context; onCreate sets both before any method that reads them
     * runs.
     */
    private LoginActivity activity;
    private String authCode;
    /**
     * Filled by setupGoogleSignIn during onCreate and read by FetchTokenTask, so it is null until
     * that setup has run.
     */
    private String serverClientId;
    private LoginButton facebookButton;
    private CallbackManager callbackManager;
    private SignInButton gmailButton;
    private EditText emailEdit;
    private EditText otpEdit;
    private EditText confirmationCodeEdit;
    private EditText passwordEdit;
    private Button otpButton;
    private Switch pwdOtpSwitch;

    private EditText repasswordEdit;
    private TextView termsText;
    private TextView loginText;
    private TextView registerText;
    private Button loginButton;
    private Button registerButton;
    private TextView loginTitle;
    private LinearLayout confirmContainer;
    private LinearLayout signinContainer;

    /**
     * Starts empty rather than null; onLoginSuccess falls back to LoginRequests.lastEmail only
     * when this is null or empty.
     */
    String email = "";
    String mobile = "";
    private String publicationId = null;
    /**
     * Set from the "token" key in onOtpRequested. onLoginClick treats the password field as an OTP
     * only while this is non-null and the switch is checked; otherwise it sets this to an empty
     * string.
     */
    private String otpToken = null;
    private String otp = null;
    /**
     * Holds "email" or "mobile" after input validation, or "google" or "facebook" once
     * performLogin runs. It is logged by handleLoginResponse and inserted into the OTP progress
     * and snackbar messages.
     */
    String loginMethod = null;

    /**
     * Keeps the resend-OTP snackbar so that typing in the password field, or clicking register,
     * can dismiss it before its long custom duration runs out.
     */
    private Snackbar snackbar;

    /**
     * One dialog is shared by every request in this screen; each result handler dismisses it
     * before reacting.
     */
    private ProgressDialog progressDialog;
    private LoginRequests authService;
    private GoogleSignInClient googleSignInClient;
    private String loginId;
    private BeginSignInRequest signInRequest;
    /**
     * The fields from here to tagObject are copied from intent extras in onCreate and only shape
     * what happens after a successful login or a skip.
     */
    private boolean preview;
    private boolean skipEnabled;
    private boolean loadHome;
    private String type;
    private String contentType;
    private String volumeId;
    private String tagObject;
    private SignInClient oneTapClient;
    /**
     * True while the login layout is shown and false in the register layout. The email watcher
     * swaps between the register and OTP layouts only while this is false.
     */
    private boolean loginMode = true;
    /**
     * Stored by onOtpSent; submitOtpLogin refuses to continue while it is empty and passes it
     * along with the typed OTP.
     */
    private String otpCode = "";


    /**
     * SignInButton is searched for text only among its direct children. The first TextView found
     * gets the text and the loop stops; if no direct child is a TextView, nothing changes.
     */
    private void setButtonText(SignInButton signInButton, String buttonText) {

        // Search through the children of the SignInButton to find
        // the TextView and set its text value
        for (int j = 0; j < signInButton.getChildCount(); j++) {
            View v = signInButton.getChildAt(j);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }

    }


    /**
     * Swaps the whole sign-in block for the confirmation-code block; the typed email stays in the
     * email field.
     */
    private void showConfirmationView() {
        this.signinContainer.setVisibility(View.GONE);
        this.confirmContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Resets to the login layout and empties both fields along with their errors, so switching
     * back from register never carries over half-typed input.
     */
    private void showLoginView() {
        this.emailEdit.setText("");
        this.passwordEdit.setText("");
        this.passwordEdit.setError(null);
        this.emailEdit.setError(null);
        this.repasswordEdit.setVisibility(View.GONE);
        this.registerButton.setVisibility(View.GONE);
        this.loginText.setVisibility(View.GONE);
        this.loginButton.setVisibility(View.VISIBLE);
        this.registerText.setVisibility(View.VISIBLE);
        this.passwordEdit.setVisibility(View.VISIBLE);
        this.confirmContainer.setVisibility(View.GONE);
        pwdOtpSwitch.setVisibility(View.VISIBLE);
        // If the switch was on, unchecking it fires the checked-change listener, which clears the
        // password field and restores its "Password" hint.
        pwdOtpSwitch.setChecked(false);
        otpEdit.setVisibility(View.GONE);
        otpButton.setVisibility(View.GONE);
    }

    /**
     * With resetData false, typed values survive the layout swap. The email watcher uses that so
     * switching layouts while the user types does not erase the field.
     */
    private void showRegisterView(boolean resetData) {
        if (resetData) {
            this.emailEdit.setText("");
            this.passwordEdit.setText("");
            this.repasswordEdit.setText("");
        }

        this.repasswordEdit.setError(null);
        this.passwordEdit.setError(null);
        this.emailEdit.setError(null);
        this.repasswordEdit.setVisibility(View.VISIBLE);
        this.passwordEdit.setVisibility(View.VISIBLE);
        this.registerButton.setVisibility(View.VISIBLE);
        this.loginText.setVisibility(View.VISIBLE);
        this.loginButton.setVisibility(View.GONE);
        this.registerText.setVisibility(View.GONE);
        this.confirmContainer.setVisibility(View.GONE);
        pwdOtpSwitch.setVisibility(View.GONE);
        pwdOtpSwitch.setChecked(false);
        otpEdit.setVisibility(View.GONE);
        otpButton.setVisibility(View.GONE);
    }

    /**
     * The register button stays visible in the OTP layout because onRegisterClick uses the OTP
     * button's visibility to choose between OTP submission and email registration.
     */
    private void showOtpView() {
        otpEdit.setText("");
        emailEdit.setVisibility(View.VISIBLE);
        passwordEdit.setVisibility(View.GONE);
        repasswordEdit.setVisibility(View.GONE);
        registerButton.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
        registerText.setVisibility(View.GONE);
        confirmContainer.setVisibility(View.GONE);
        pwdOtpSwitch.setVisibility(View.GONE);
        pwdOtpSwitch.setChecked(false);
        otpEdit.setVisibility(View.VISIBLE);
        otpButton.setVisibility(View.VISIBLE);
    }

    /**
     * Records the provider name in both loginId and loginMethod, creates the dialog if needed, and
     * hands the provider token plus the provider name to startSession.
     */
    private void performLogin(String loginMethod, String token) {
        loginId = loginMethod;
        if (this.progressDialog == null) {
            createProgressDialog();
        }
        progressDialog.setMessage("Logging in...");
        progressDialog.show();
        this.loginMethod = loginMethod;
        authService.startSession(token, this.loginId);

    }

    /**
     * A null account gets a generic toast. Otherwise the account's ID token is sent as a "google"
     * login.
     */
    private void handleGoogleAccount(GoogleSignInAccount account) {
        if (account == null) {
            Toast.makeText(this, "Please try later ", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d("google-sign-in", "updateUI token received");
        String token = account.getIdToken();
        this.performLogin("google", token);
    }

    /**
     * Checks both for null and for showing so it can run from back navigation or teardown at any
     * point in the flow.
     */
    private void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void sendOtp() {
        String emailOrMobile = emailEdit.getText().toString().trim();


        if (LoginRequests.isValidEmail(emailOrMobile)) {
            loginMethod = "email";
            this.email = emailOrMobile;
        } else if (LoginRequests.isValidPhone(emailOrMobile)) {
            loginMethod = "mobile";
            this.mobile = emailOrMobile;
        } else {
            emailEdit.setError(Html.fromHtml("<font color='red'>Invalid email or mobile</font>"));
            emailEdit.requestFocus();
            return;
        }

        if (!RwHelper.isNetworkAvailable(LoginActivity.this.context)) {
            Snackbar snackbar = Snackbar
                    .make(emailEdit, "No Network", Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
            return;

        }
        // The dialog is normally created in initViews; the message names the channel, for example
        // "Sending OTP to your mobile ...".
        if (this.progressDialog != null) {
            String description = "Sending OTP to your " + this.loginMethod + " ...";
            progressDialog.setMessage(description);
            progressDialog.show();
        }
        authService.generateOtp(emailOrMobile, loginMethod);
    }

    /**
     * Debuggable builds get one server client id and other builds another. Both One Tap and the
     * standard Google flow call this, so they request ID tokens for the same client.
     */
    private String getServerClientId() {
        // Debuggable builds use a separate server client id
        return RwHelper.isAppDebuggable(context) ? "YOUR_DEBUG_SERVER_CLIENT_ID.apps.googleusercontent.com" : "YOUR_RELEASE_SERVER_CLIENT_ID.apps.googleusercontent.com";
    }

    /**
     * getResult with ApiException.class throws that exception when sign-in failed, so every
     * failure ends in the same toast and no status code is shown.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully
            this.handleGoogleAccount(account);
        } catch (ApiException e) {
            Toast.makeText(LoginActivity.this, "Please try later ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the email permission is requested. The CallbackManager must exist before any activity
     * result arrives, because onActivityResult forwards every result to it.
     */
    private void setupFacebookLogin() {
        facebookButton.setPermissions("email");
        callbackManager = CallbackManager.Factory.create();
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                String userId = accessToken.getUserId();
                String token = accessToken.getToken();
                performLogin("facebook", token);
            }

            // A cancel or error is only logged; the user stays on the screen with no message.
            @Override
            public void onCancel() {
                Log.d("fb_login", "Oncancel");

            }

            @Override
            public void onError(FacebookException error) {
                Log.d("fb_login", "onError >> " + error.getMessage());

            }
        });
    }

    /**
     * Builds a One Tap request that accepts both saved passwords and Google ID tokens. It offers
     * all accounts on the device, not only those authorized before, and auto-select is turned off
     * so the user always picks an account. It is called only for premium configurations.
     */
    private void setupOneTapSignIn() {
        RwHelper.logEventWithBundle(context, "google_one_tap_signin_show", new Bundle());

        oneTapClient = Identity.getSignInClient(LoginActivity.this);
        signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(getServerClientId())
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(false)
                .build();

        Task<BeginSignInResult> task = oneTapClient.beginSignIn(signInRequest);

        task.addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
            @Override
            public void onSuccess(BeginSignInResult result) {
                try {
                    Log.d("com.ralvotor.app.login", "google one tap  onSuccess");
                    // Request code 54321 ties this launch to the One Tap branch in
                    // onActivityResult.
                    startIntentSenderForResult(
                            result.getPendingIntent().getIntentSender(), 54321,
                            null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.d("com.ralvotor.app.login", "google on tap catch Couldn't start One Tap UI: " + e.getLocalizedMessage());
                    RwHelper.logEventWithBundle(context, "google_one_tap_signin_failure", new Bundle());

                }
            }
        });

        // When One Tap cannot be shown, only an analytics event and a log entry are produced; the
        // other sign-in buttons stay available.
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                RwHelper.logEventWithBundle(context, "google_one_tap_signin_failure", new Bundle());

                Log.d("com.ralvotor.app.login", "google one tap  onSucconFailureess" + e.getLocalizedMessage());

            }
        });
    }


    /**
     * Requests an ID token for the server client id plus the user's email. The resulting client
     * supplies the sign-in intent that onClick starts with request code 12345.
     */
    private void setupGoogleSignIn() {
        serverClientId = this.getServerClientId();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()

                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * The dialog is cancelable, so the user can close it while a request is pending; result
     * handlers still check isShowing before dismissing it.
     */
    private void createProgressDialog() {
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    }

    /**
     * Binds every view from the login layout, so it must run after setContentView. It also creates
     * the progress dialog that the later handlers use without a null check.
     */
    private void initViews() {
        this.gmailButton = (SignInButton) findViewById(R.id.btn_login_gmail);
        this.gmailButton.setSize(SignInButton.SIZE_STANDARD);
        this.gmailButton.setOnClickListener(this);
        this.facebookButton = (LoginButton) findViewById(R.id.btn_login_fb);
        this.emailEdit = (EditText) findViewById(R.id.et_email);
        this.passwordEdit = (EditText) findViewById(R.id.et_password);
        this.repasswordEdit = (EditText) findViewById(R.id.et_repassword);

        this.loginButton = (Button) findViewById(R.id.btn_login);
        this.loginTitle = (TextView) findViewById(R.id.tv_login_title);
        this.registerButton = (Button) findViewById(R.id.btn_register);
        this.loginText = (TextView) findViewById(R.id.tv_login);
        this.registerText = (TextView) findViewById(R.id.tv_register);
        this.signinContainer = (LinearLayout) findViewById(R.id.ll_signin_container);
        this.confirmContainer = (LinearLayout) findViewById(R.id.ll_confirm_container);
        this.confirmationCodeEdit = (EditText) findViewById(R.id.et_confirmation_code);
        this.submitConfirmButton = (Button) findViewById(R.id.btn_submit_confirm_code);
        this.pwdOtpSwitch = (Switch) findViewById(R.id.switch_pwd_otp);
        this.otpEdit = (EditText) findViewById(R.id.et_otp);
        this.otpButton = (Button) findViewById(R.id.btn_otp);


        this.termsText = (TextView) findViewById(R.id.tv_terms_conditions);
        setButtonText(this.gmailButton, "Log in with Google");
        this.createProgressDialog();
        // Tapping any input clears the red error set by validation, so an old message doesn't
        // linger while the user corrects it.
        this.confirmationCodeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationCodeEdit.setError(null);
            }
        });
        this.emailEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEdit.setError(null);
            }
        });
        this.passwordEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setError(null);
            }
        });
        this.repasswordEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repasswordEdit.setError(null);
            }
        });
        this.gmailButton.setOnClickListener(this);


        // Turning the switch on first validates the contact field. Invalid input turns the switch
        // back off, which re-enters this listener through the unchecked branch and clears the
        // password field. Valid input turns the password field into an OTP field and requests a
        // code.
        pwdOtpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    String emailOrMobile = emailEdit.getText().toString().trim();
                    if (LoginRequests.isValidEmail(emailOrMobile)) {
                        loginMethod = "email";
                    } else if (LoginRequests.isValidPhone(emailOrMobile)) {
                        loginMethod = "mobile";
                    } else {
                        emailEdit.setError(Html.fromHtml("<font color='red'>Invalid email or mobile</font>"));
                        emailEdit.requestFocus();
                        pwdOtpSwitch.setChecked(false);
                        return;
                    }
                    passwordEdit.getText().clear();
                    passwordEdit.setText("");
                    passwordEdit.setHint("OTP");
                    // sendOtp re-reads and re-validates the field, then stores the email or mobile
                    // before calling generateOtp.
                    sendOtp();
                } else {
                    passwordEdit.getText().clear();
                    passwordEdit.setText("");
                    passwordEdit.setHint("Password");
                }
            }
        });

        // Any edit to the password or OTP field dismisses the pending resend snackbar.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (snackbar != null) {
                    snackbar.dismiss();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Only in register mode, input of exactly ten characters that are all digits switches to
        // the OTP layout. For example, "9876543210" shows the OTP view, while adding an eleventh
        // digit or typing "user@x" returns to the register layout without clearing what was typed.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!loginMode) {
                    String code = s.toString().trim();
                    if (code.length() == 10 && TextUtils.isDigitsOnly(code)) {
                        showOtpView();
                    } else {
                        showRegisterView(false);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * When Play services offers a resolution, its UI is started with request code 9000; if there
     * is no resolution, nothing happens.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
            }
        }
    }

    /**
     * GoogleAuthUtil.getToken blocks, so the token is fetched on an AsyncTask background thread
     * rather than the main thread.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        new FetchTokenTask().execute();
    }

    /**
     * A null session id only dismisses the dialog. Otherwise the session is stored, push and
     * referral setup follow, and the activity navigates and finishes.
     */
    public void onLoginSuccess(String sessionId) {
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();

        if (sessionId != null) {
            email = email == null || email.isEmpty() ? LoginRequests.lastEmail : email;
            // Only the "email" method stores the email; for "mobile", "google" or "facebook" the
            // mobile field is used as the stored identifier.
            String currentEmailOrMobile = loginMethod != null && loginMethod.equalsIgnoreCase("email") ? email : mobile;
            // Earlier login data is cleared before the new session is written, so no values from a
            // previous user remain alongside it.
            LoginPrefs.clearLoginInfo(context);
            LoginPrefs.setUserData(context, sessionId);
            if (email != null) {
                LoginPrefs.setUserEmail(context, currentEmailOrMobile);
            }


            // After the session is saved, the FCM helper associates this device and the FCM
            // preference is reset.
            FcmHelper fcmHelper = new FcmHelper(this.context);
            fcmHelper.associate();

            RwHelper.resetFcmPreference(this.context);


            // The viewer library and the referral service both receive the new session id; the
            // service gets it as the "user_token" extra.
            ViewerSettings.getInstance().doLogin(this.context, sessionId);
            Intent referralServiceIntent = new Intent(activity, ReferralService.class);
            referralServiceIntent.putExtra("user_token", sessionId);
            startService(referralServiceIntent);
            // The load_home extra takes priority over publication_id. If neither is set, the
            // activity just finishes and returns to whatever screen launched it.
            if (loadHome) {
                Intent intent = new Intent(LoginActivity.this.context, HomeActivity.class);

                // SINGLE_TOP reuses HomeActivity if it is already on top. The extras ask it to
                // reload data and show the tour.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("reload_data", true);
                intent.putExtra("show_tour", true);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } else if (this.publicationId != null) {
                Intent publicationIntent = new Intent(this.context, PublicationActivity.class);
                publicationIntent.putExtra("publication_id", this.publicationId);
                startActivity(publicationIntent);
            }
            Toast.makeText(this.context, "You are now logged in", Toast.LENGTH_SHORT).show();

            RwHelper.logGaEvent(this.context, "login", currentEmailOrMobile, "LoginActivity", 0);
            NetCoreEvents.identifyUser(this.context, currentEmailOrMobile);

            // Used when login was reached from a volume with skip allowed. The volume is opened
            // right after login, and the content type falls back to "pdf" when the extra is
            // missing, empty or the literal string "null".
            if (skipEnabled) {
                RwHelper.logFirebaseEvent(context, "login_success");
                this.contentType = this.contentType == null || this.contentType.isEmpty() || this.contentType.equalsIgnoreCase("null") ? "pdf" : this.contentType;
                AnalyticsTracker tracker = new AnalyticsTracker(this.context);
                tracker.resetPreferences(preview, this.type, this.tagObject);
                tracker.updateLastReadWidget();
                ViewerSettings.getInstance().openVolume(this.context, this.contentType, this.volumeId, this.preview);

            }
            // The activity finishes only when a session id was present.
            this.finish();
        }

    }

    /**
     * Sends a verification mail to the stored email. The dialog is used without a null check
     * because initViews has already created it.
     */
    public void getVerificationCode(View view) {
        if (this.email != null) {
            this.progressDialog.setMessage("Requesting confirmation code...");
            progressDialog.show();
            authService.sendVerificationMail(this.email);
        }
    }

    /**
     * Requires the number, the typed OTP and the otpCode saved by onOtpSent, in that order; the
     * first one missing shows its own snackbar. The app name, package and "+91" country prefix are
     * fixed values passed with the number.
     */
    public void submitOtpLogin() {
        String number = this.emailEdit.getText().toString().trim();
        String otp = this.otpEdit.getText().toString().trim();

        if (TextUtils.isEmpty(number)) {
            Snackbar.make(this.emailEdit, "Please enter your mobile number", Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(otp)) {
            Snackbar.make(this.emailEdit, "Please enter otp", Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(this.otpCode)) {
            Snackbar.make(this.emailEdit, "Invalid Otp", Snackbar.LENGTH_LONG).show();
            return;
        }
        if (this.progressDialog != null) {
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        }
        authService.confirmOtpRegistration("ralvotor", "com.ralvotor.app", "+91", number, otp, this.otpCode);
    }

    /**
     * The no-network toast only warns; result handling continues regardless.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (!RwHelper.isNetworkAvailable(context)) {
            Toast.makeText(LoginActivity.this, "No Network", Toast.LENGTH_SHORT).show();
        }
        // Every result goes to the Facebook CallbackManager first, so its login dialog is handled
        // whatever the request code.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);

        // 12345 matches the standard Google sign-in started in onClick.
        if (requestCode == 12345) {
            Log.d("google-sign-in", "onActivityResult >> ");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else if (requestCode == 54321) {
            try {
                SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                String idToken = credential.getGoogleIdToken();
                String alias = credential.getId();
                String password = credential.getPassword();
                // An ID token is preferred. A saved password credential only records a failure
                // event and does not log the user in.
                if (idToken != null) {
                    performLogin("google", idToken);
                    RwHelper.logEventWithBundle(context, "google_one_tap_signin_success", new Bundle());

                    Log.d("com.ralvotor.app.login", "google one tap Got ID token");
                } else if (password != null) {
                    // A saved password is only reported, not used to log in
                    Log.d("com.ralvotor.app.login", "google one tap Got password.");
                    RwHelper.logEventWithBundle(context, "google_one_tap_signin_failure", new Bundle());

                }
            } catch (ApiException e) {
                RwHelper.logEventWithBundle(context, "google_one_tap_signin_failure", new Bundle());

                Log.d("com.ralvotor.app.login", "google one tap onActivityResult catch " + e.getMessage());

                Toast.makeText(LoginActivity.this, "Please try login with other options", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Closes the dialog before leaving so it is not left attached to a finishing window.
     */
    @Override
    public void onBackPressed() {
        dismissProgress();
        super.onBackPressed();
    }

    /**
     * The Facebook branch only shows a progress message, while the LoginButton runs the actual
     * login through its registered callback. The login and register text links switch loginMode
     * together with the layout.
     */
    @Override
    public void onClick(View v) {
        if (v == facebookButton) {

            if (!RwHelper.isNetworkAvailable(context)) {
                Toast.makeText(context, "No Network", Toast.LENGTH_SHORT).show();
                return;
            }

            progressDialog.setMessage("Connecting with facebook...");
            progressDialog.show();
        } else if (v == termsText) {
            if (!RwHelper.isNetworkAvailable(context)) {
                Toast.makeText(context, "No Network", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent termsIntent = new Intent(LoginActivity.this, TermsConditionActivity.class);
            startActivity(termsIntent);
        } else if (v.getId() == R.id.btn_login_gmail) {
            if (!RwHelper.isNetworkAvailable(context)) {
                Toast.makeText(context, "No Network", Toast.LENGTH_SHORT).show();
                return;
            }

            Log.d("google-sign-in", "onClick >> ");
            this.startActivityForResult(googleSignInClient.getSignInIntent(), 12345);

        } else if (v == loginText) {
            loginMode = true;
            this.showLoginView();
        } else if (v == registerText) {
            loginMode = false;
            this.showRegisterView(true);
        }
    }

    /**
     * Without a network this only shows a snackbar and still continues. An empty code sets a field
     * error and stops; otherwise the code is confirmed against the stored email.
     */
    public void onConfirmCodeSubmit(View view) {
        if (!RwHelper.isNetworkAvailable(context)) {
            Snackbar.make(facebookButton, "No Network", Snackbar.LENGTH_LONG).show();
        }
        String code = this.confirmationCodeEdit.getText().toString().trim();

        if (code == null || code.isEmpty()) {
            confirmationCodeEdit.setError(Html.fromHtml("<font color='red'>Enter confirmation code</font>"));
            confirmationCodeEdit.requestFocus();
            return;
        }


        if (this.email != null) {
            this.progressDialog.setMessage("Confirming account...");
            progressDialog.show();
            authService.confirmEmail(this.email, code);
        }
    }

    /**
     * The order matters here. Both context fields are set first, the Facebook SDK is initialized
     * before the layout containing its LoginButton is inflated, and authService must exist before
     * any handler can fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        this.activity = this;
        if (!RwHelper.isNetworkAvailable(context)) {
            Toast.makeText(context, "No Network", Toast.LENGTH_SHORT).show();
        }

        // finish() does not return from onCreate, so the rest of setup still runs for an already
        // logged-in user before the activity closes.
        if (LoginPrefs.getUserData(context) != null)
            finish();

        RalvotorApplication application = (RalvotorApplication) getApplication();
        FacebookSdk.setApplicationId(RalvotorApplication.facebookAppId);
        FacebookSdk.sdkInitialize(this.context);


        this.setContentView(R.layout.login);
        authService = new LoginRequests(this.activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Login");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extras are read before the views are built; onCreateOptionsMenu and onLoginSuccess
        // use them later.
        this.loadHome = getIntent().getBooleanExtra("load_home", false);
        this.publicationId = getIntent().getStringExtra("publication_id");
        this.skipEnabled = getIntent().getBooleanExtra("skip", false);
        this.contentType = getIntent().getStringExtra("vol_content_type");
        this.volumeId = getIntent().getStringExtra("volumeId");
        this.preview = getIntent().getBooleanExtra("preview", false);
        this.type = getIntent().getStringExtra("_type");
        this.tagObject = getIntent().getStringExtra("_tagObject");

        // The views must be bound before showLoginView changes their visibility and before the
        // sign-in setups use the buttons.
        this.initViews();

        this.showLoginView();
        this.setupGoogleSignIn();
        // One Tap is offered only when the app configuration is premium; the standard Google and
        // Facebook setup always run.
        if (AppConfig.getInstance().isPremium()) {
            this.setupOneTapSignIn();
        }
        this.setupFacebookLogin();
    }

    /**
     * The skip item and the "Login to read" title appear only when skip was allowed by the
     * launching intent.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (skipEnabled) {
            this.getMenuInflater().inflate(R.menu.menu_skip, menu);
            this.loginTitle.setText("Login to read");
        }


        return true;
    }

    /**
     * Dismissing here keeps the dialog's window from staying attached to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    public void onLoginClick(View view) {
        String emailOrMobile = this.emailEdit.getText().toString().trim();
        String password = this.passwordEdit.getText().toString().trim();

        if (LoginRequests.isValidEmail(emailOrMobile)) {
            loginMethod = "email";
            this.email = emailOrMobile;
        } else if (LoginRequests.isValidPhone(emailOrMobile)) {
            loginMethod = "mobile";
            this.mobile = emailOrMobile;
        } else {
            emailEdit.setError(Html.fromHtml("<font color='red'>Invalid email or mobile</font>"));
            emailEdit.requestFocus();
            return;
        }
        if (password == null || password.isEmpty()) {
            if (otpToken != null && pwdOtpSwitch.isChecked()) {
                passwordEdit.setError(Html.fromHtml("<font color='red'>Enter OTP</font>"));
            } else
                passwordEdit.setError(Html.fromHtml("<font color='red'>Enter Password</font>"));

            passwordEdit.requestFocus();
            return;
        }

        if (!RwHelper.isNetworkAvailable(this.context)) {
            Toast.makeText(this.context, "No Network", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();
        // Both fields receive the typed value, so whichever one onLoginSuccess later selects by
        // loginMethod holds what the user entered.
        this.email = emailOrMobile;
        this.mobile = emailOrMobile;
        progressDialog.setMessage("Logging in...");
        progressDialog.show();

        // In OTP mode the typed value is sent as the otp and the password is sent empty; otherwise
        // otp and otpToken are sent as empty strings.
        if (otpToken != null && pwdOtpSwitch.isChecked()) {
            otp = password;
            password = "";
        } else {
            otp = "";
            otpToken = "";

        }

        if (LoginRequests.isValidEmail(emailOrMobile)) {
            loginMethod = "email";
        } else if (LoginRequests.isValidPhone(emailOrMobile)) {
            loginMethod = "mobile";
        }
        authService.login(emailOrMobile, password, otp, otpToken, loginMethod);

    }

    /**
     * Skip logs an event, stores the current time under "skipPref", and opens the volume without a
     * session before finishing. Both cases fall through to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;

            case R.id.action_skip:
                RwHelper.logFirebaseEvent(context, "login_skip");

                PreferenceStore store = new PreferenceStore(context, "skipPref");
                store.putLong("skipPref", System.currentTimeMillis());

                ViewerSettings.getInstance().openVolume(context, this.contentType, this.volumeId, this.preview);
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is dismissed whenever the screen loses the foreground, so a pending request never
     * leaves it showing over another activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();

    }

    /**
     * A visible OTP button means the OTP layout is active, so the click submits an OTP login.
     * Otherwise it runs email registration.
     */
    public void onRegisterClick(View view) {
        if (otpButton.getVisibility() != View.VISIBLE) {
            if (snackbar != null) {
                snackbar.dismiss();
            }

            String emailOrMobile = this.emailEdit.getText().toString().trim();
            String password = this.passwordEdit.getText().toString().trim();
            String renterPassword = this.repasswordEdit.getText().toString().trim();

            // Registration accepts only an email here; a mobile number is rejected with "Invalid
            // email".
            if (!LoginRequests.isValidEmail(emailOrMobile)) {
                emailEdit.setError(Html.fromHtml("<font color='red'>Invalid email</font>"));
                emailEdit.requestFocus();
                return;
            }

            // Length is counted in characters after trimming. For example, "abc12345" (8
            // characters) passes and "abc1234" fails.
            if (password == null || password.isEmpty() || password.length() < 8) {
                passwordEdit.setError(Html.fromHtml("<font color='red'> Password must be at-least 8 digit length.</font>"));
                passwordEdit.requestFocus();
                return;
            }

            if (renterPassword == null || renterPassword.isEmpty() || !renterPassword.equals(password)) {
                // An empty confirmation field asks the user to confirm; a non-empty one that
                // differs asks for the passwords to match.
                String description = renterPassword.isEmpty() ? "Confirm password" : "Passwords must match";
                repasswordEdit.setError(Html.fromHtml("<font color='red'>" + description + "</font>"));
                repasswordEdit.requestFocus();
                return;
            }
            if (!RwHelper.isNetworkAvailable(this.context)) {
                Toast.makeText(this.context, "No Network", Toast.LENGTH_SHORT).show();
                return;
            }
            if (this.progressDialog != null && this.progressDialog.isShowing())
                progressDialog.dismiss();
            this.email = emailOrMobile;
            progressDialog.setMessage("Logging in...");
            progressDialog.show();
            authService.registerEmail(emailOrMobile, password, renterPassword);
        } else {
            this.submitOtpLogin();
        }

    }

    /**
     * Accepts only a mobile number. It requests an OTP with a fixed client name and the "+91"
     * prefix, while the dialog message names the method, as in "Sending OTP to your mobile ...".
     */
    public void onRegisterOtpClick(View view) {
        String emailOrMobile = this.emailEdit.getText().toString().trim();


        if (LoginRequests.isValidPhone(emailOrMobile)) {
            loginMethod = "mobile";
            this.mobile = emailOrMobile;
        } else {
            emailEdit.setError(Html.fromHtml("<font color='red'>Invalid mobile number</font>"));
            emailEdit.requestFocus();
            return;
        }
        if (!RwHelper.isNetworkAvailable(this.context)) {
            Snackbar snackbar = Snackbar
                    .make(emailEdit, "No Network", Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
            return;

        }

        if (this.progressDialog != null) {
            String description = "Sending OTP to your " + this.loginMethod + " ...";
            progressDialog.setMessage(description);
            progressDialog.show();
        }
        authService.requestOtp(emailOrMobile, "ralvotor.web", "+91");


    }

    /**
     * Closes the screen whenever a stored session exists on return, for example after login
     * finished in another activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (LoginPrefs.getUserData(context) != null)
            finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts from a default code of 1202 and a default message. If reading "code" fails, the
     * message keeps its default; if only "message" fails, the code has already been updated. Code
     * 1507 is shown on the confirmation field and anything else in a snackbar.
     */
    public void onConfirmAccountError(JSONObject errorPayload) {
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();
        int code = 1202;
        String message = "Error in confirming account";

        if (errorPayload != null) {
            try {
                code = errorPayload.getInt("code");
                message = errorPayload.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (code == 1507) {
            confirmationCodeEdit.setError(Html.fromHtml("<font color='red'>" + message + "</font>"));
            confirmationCodeEdit.requestFocus();
            return;
        }

        Snackbar.make(emailEdit, message, Snackbar.LENGTH_LONG).show();
    }


    /**
     * Codes 1501 and 1503 go to the email field, 1502 opens the confirmation-code view, and 1504
     * goes to the password field. The default 1202 matches none of these, so a missing or
     * unreadable payload ends in a snackbar.
     */
    public void onLoginError(JSONObject errorPayload) {
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();
        int code = 1202;
        String message = "Error in login";

        if (errorPayload != null) {
            try {
                code = errorPayload.getInt("code");
                message = errorPayload.getString("message");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (code == 1501 || code == 1503) {
            emailEdit.setError(Html.fromHtml("<font color='red'>" + message + "</font>"));
            emailEdit.requestFocus();
            return;
        } else if (code == 1502) {
            Snackbar
                    .make(emailEdit, R.string.enter_register_code_text, Snackbar.LENGTH_LONG).show();
            this.showConfirmationView();
            return;
        } else if (code == 1504) {
            passwordEdit.setError(Html.fromHtml("<font color='red'>" + message + "</font>"));
            passwordEdit.requestFocus();
            return;
        }

        Snackbar.make(emailEdit, message, Snackbar.LENGTH_LONG).show();

    }


    /**
     * The "login" analytics event is logged with the current method even when the session id is
     * null; only a non-null id continues to onLoginSuccess.
     */
    public void handleLoginResponse(String sessionId) {
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();

        Bundle b = new Bundle();
        b.putString("method", loginMethod);
        RwHelper.logEventWithBundle(this.context, "login", b);
        if (sessionId != null) {
            this.onLoginSuccess(sessionId);
        }

    }

    /**
     * The default code 1501 is not 1506, so a missing payload ends in a snackbar rather than a
     * field error.
     */
    public void onRegisterError(JSONObject errorPayload) {
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();
        int code = 1501;
        String message = "Error in registering";

        if (errorPayload != null) {
            try {
                code = errorPayload.getInt("code");
                message = errorPayload.getString("message");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (code == 1506) {
            emailEdit.setError(Html.fromHtml("<font color='red'>" + message + "</font>"));
            emailEdit.requestFocus();
            return;
        }

        Snackbar.make(emailEdit, message, Snackbar.LENGTH_LONG).show();
    }


    public void showForgotPwdDialog(View view) {
        if (!RwHelper.isNetworkAvailable(activity)) {
            Toast.makeText(context, "No Network", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Records a "mobile" sign-up and returns to the login layout, so the user must then log in; no
     * session is stored here.
     */
    public void onRegisterSuccess() {
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();

        trackSignUp("mobile");
        Snackbar.make(this.emailEdit, "Successfully registered, Login to continue.", Snackbar.LENGTH_LONG).show();

        loginMode = true;
        this.showLoginView();
    }

    /**
     * Records an "email" sign-up and, when a session id comes back, logs the user straight in.
     */
    public void onEmailSignUpSuccess(String sessionId) {
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();

        trackSignUp("email");

        if (sessionId != null) {
            onLoginSuccess(sessionId);
        }
    }

    /**
     * The code is stored even before the dialog is dismissed, so a later submitOtpLogin can use
     * it. With login true the confirmation-code view is shown; otherwise only a success snackbar
     * appears.
     */
    public void onOtpSent(boolean login, String otpCode) {
        this.otpCode = otpCode;
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();
        if (login) {
            Snackbar
                    .make(this.emailEdit, R.string.enter_register_code_text, Snackbar.LENGTH_LONG).show();
            this.showConfirmationView();
        } else {
            Snackbar.make(this.emailEdit, R.string.otp_successfully_sent, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * optString returns an empty string for a missing key, so the default message is used in that
     * case. Turning the switch off restores password mode through its listener. A null response
     * throws inside the try, is caught, and leaves the switch unchanged.
     */
    public void onOtpError(JSONObject response) {
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            String message = response.optString("message");
            if (message == null || message.isEmpty())
                message = "An error in sending OTP.Please try login with password";
            Snackbar.make(emailEdit, message, Snackbar.LENGTH_LONG).show();
            pwdOtpSwitch.setChecked(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The token is required: without it the catch shows a toast and turns OTP mode off. The expiry
     * defaults to 120 seconds when "duration_in_sec" is missing; for example, 300 gives "OTP will
     * expired in 300 seconds".
     */
    public void onOtpRequested(JSONObject response) {
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            this.otpToken = response.getString("token");
            View.OnClickListener resendClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resend runs sendOtp again, which re-reads and re-validates the email field
                    // at click time.
                    sendOtp();
                }
            };
            int seconds = 120;
            try {
                seconds = response.getInt("duration_in_sec");
            } catch (JSONException e) {

            }
            String message = "An OTP has been sent to your " + this.loginMethod + ".OTP will expired in " + seconds + " seconds";
            this.snackbar = Snackbar.make(this.emailEdit, message, Snackbar.LENGTH_LONG);
            this.snackbar.setAction("Resend", resendClickListener);
            this.snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
            // 3 * 60000 ms is 180000 ms, or three minutes, which replaces LENGTH_LONG so the
            // Resend action stays available. Typing in the password field dismisses it sooner.
            this.snackbar.setDuration(3 * 60000);
            this.snackbar.show();

        } catch (JSONException e) {
            RwHelper.showToast(this.context, "An error in sending OTP.Please try login with password");
            this.pwdOtpSwitch.setChecked(false);
        }
    }

    /**
     * Only the message is read from the payload; if it is missing or unreadable, the default text
     * is shown.
     */
    public void onConfirmationCodeError(JSONObject errorPayload) {
        if (this.progressDialog != null && this.progressDialog.isShowing())
            progressDialog.dismiss();

        String message = "Error in getting confirmation code";

        if (errorPayload != null) {
            try {
                message = errorPayload.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Snackbar.make(emailEdit, message, Snackbar.LENGTH_LONG).show();
    }


    /**
     * Logs a "sign_up" event whose "method" parameter is the given method name.
     */
    public void trackSignUp(String method) {
        Bundle b = new Bundle();
        b.putString("method", method);
        RwHelper.logEventWithBundle(this.context, "sign_up", b);


    }

    public static void clearStaticState() {
    }

    /**
     * doInBackground returns null when authCode is null. It also returns null when getToken fails,
     * and onPostExecute then does nothing. Otherwise the token is sent as a "google" login.
     */
    class FetchTokenTask extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {

        }


        @Override
        protected void onPostExecute(String accessToken) {
            if (accessToken != null) {
                performLogin("google", accessToken);
            }

        }

        @Override
        protected String doInBackground(Void... params) {
            String accessToken = null;
            try {
                if (authCode == null) return null;
                Bundle bundle = new Bundle();
                String scopes = "oauth2:server:client_id:" + serverClientId + ":api_scope: https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile";

                accessToken =
                        GoogleAuthUtil.getToken(activity, authCode, "oauth2:https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile");
            } catch (UserRecoverableAuthException e) {
                activity.startActivityForResult(e.getIntent(), 5);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return accessToken;
        }

    }
}
