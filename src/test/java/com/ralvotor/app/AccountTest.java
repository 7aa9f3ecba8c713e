/*
 * Robolectric tests of the account screens. Each test drives an activity's views the way a user
 * would, lets the app's requests reach the server, and waits with Net.until for the expected state
 * to show. setUp calls Net.server, clears the cached profile and builds a fresh login screen,
 * which most tests use through logIn and the small view helpers. Codes the app asks the server to
 * send are read back with StubServer.sentCode, and screens the app starts are built from the
 * intents it recorded, through next or signIn. Results are checked on the stored session key,
 * field errors, started intents, profile texts and direct reads of the server's JSON through get.
 */
package com.ralvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import app.account.ProfilePresenter;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvotor.app.activity.EditProfileActivity;
import com.ralvotor.app.activity.ForgotPasswordActivity;
import com.ralvotor.app.activity.HomeActivity;
import com.ralvotor.app.activity.LinkMobileNumberActivity;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.activity.TermsConditionActivity;
import com.ralvotor.app.activity.SessionExpiredActivity;
import com.ralvotor.app.activity.SettingsActivity;
import com.ralvotor.app.activity.SplashActivity;
import com.ralvotor.app.activity.UserProfileActivity;
import com.ralvotor.app.activity.WebLoginWithQRCode;
import com.ralvotor.app.core.LoginPrefs;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/**
 * Under Robolectric, activities, dialogs, toasts, alarms and started intents are simulated in the
 * JVM and inspected through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * This field holds the login screen that setUp builds for each test. Tests that need gate
     * extras, or a clean second sign-in, replace it.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Net.server();
        // The cached profile is cleared before any screen is built. Otherwise a profile left by an
        // earlier test could satisfy the ProfilePresenter.getProfile waits at once.
        ProfilePresenter.clearProfile();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * This sets the text directly with setText, with no key events. It needs a TextView under the
     * id.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the view's click listener at once. Any request it starts is awaited
     * separately with Net.until.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * This reads the error a field shows through TextView.getError. A null result means no error
     * is set, and the waits treat that as "not yet".
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Fills the login screen's fields and clicks its login button. */
    private void logIn(String user, String password) {
        type(login, R.id.et_email, user);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
    }

    /**
     * This uses the default account's address, so the tests calling it differ only in the
     * password.
     */
    private void logIn(String password) {
        logIn("reader@paperstand.example", password);
    }

    /**
     * This is the session key stored by LoginPrefs. Every test treats null as logged out.
     */
    private static String session() {
        return LoginPrefs.getUserData(app());
    }

    /** Waits for a new code sent to an address (other than old) and for the request's progress dialog to close. */
    private static String code(String to, String old) throws Exception {
        // With old null, any sent code counts. With old set to an earlier code, only a different
        // one does, as resentCodeReplacesTheFirst needs. The dialog check makes the test wait
        // until the sending request has finished before it types.
        assertTrue(Net.until(() -> StubServer.sentCode(to) != null && !StubServer.sentCode(to).equals(old)
                && !ShadowDialog.getLatestDialog().isShowing()));
        return StubServer.sentCode(to);
    }

    /**
     * This takes the next activity the from screen started and checks its class. It then builds
     * that activity from the same intent, so the extras reach it. Each call consumes one started
     * intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Email and password log in: the session key the server issued is stored. */
    @Test
    public void loginStoresSessionKey() throws Exception {
        logIn("reader123");
        // assertTrue fails the test when Net.until reports that no session appeared.
        assertTrue(Net.until(() -> session() != null));
    }

    /** A wrong password stores no session and shows the server's message on the password field. */
    @Test
    public void wrongPasswordShowsServerErrorAndNoSession() throws Exception {
        logIn("wrong-password");
        // The error is awaited before it is compared, because the field has none until the
        // server's answer arrives.
        assertTrue(Net.until(() -> error(login, R.id.et_password) != null));
        assertEquals("The password is wrong", error(login, R.id.et_password));
        assertNull(session());
    }

    /** A mobile number and password log in; the number is kept as the user's id. */
    @Test
    public void mobileAndPasswordLogIn() throws Exception {
        logIn("9800000001", "reader123");
        assertTrue(Net.until(() -> session() != null));
        // The id stored for the account is the number exactly as typed.
        assertEquals("9800000001", LoginPrefs.getUserEmail(app()));
    }

    /** The OTP switch has a code sent to the email; the code typed as the password logs in. */
    @Test
    public void otpLogin() throws Exception {
        // Any code already recorded for this address is kept, so that code() waits for the new one
        // that the switch requests.
        String email = "reader@paperstand.example", old = StubServer.sentCode(email);
        type(login, R.id.et_email, email);
        ((Switch) login.findViewById(R.id.switch_pwd_otp)).setChecked(true);
        type(login, R.id.et_password, code(email, old));
        click(login, R.id.btn_login);
        assertTrue(Net.until(() -> session() != null));
    }

    /** Sign-up by email: the code the server sent confirms the account and logs in. */
    @Test
    public void emailSignUpConfirmedWithSentCode() throws Exception {
        // nanoTime makes the address new on each run, so the sign-up never meets an account
        // created by an earlier run.
        String email = "new" + System.nanoTime() + "@paperstand.example";
        register(email);
        type(login, R.id.et_confirmation_code, code(email, null));
        click(login, R.id.btn_submit_confirm_code);
        assertTrue(Net.until(() -> session() != null));
        // A confirmed sign-up also closes the login screen.
        assertTrue(login.isFinishing());
    }

    /**
     * Both passwords are the same 9 characters, above the minimum of 8 that
     * malformedFieldsAreRefused shows. The screen's own checks therefore pass and the request is
     * sent.
     */
    private void register(String email) {
        click(login, R.id.tv_register);
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "secret123");
        type(login, R.id.et_repassword, "secret123");
        click(login, R.id.btn_register);
    }

    /** Resending the code makes the first one wrong: the server's message shows on the code field; the new code confirms. */
    @Test
    public void resentCodeReplacesTheFirst() throws Exception {
        String email = "again" + System.nanoTime() + "@paperstand.example";
        register(email);
        String first = code(email, null);
        click(login, R.id.tv_resend_code);
        // The second code must differ from the first, so this wait ends only after the resend's
        // code has arrived.
        String second = code(email, first);
        // The first code is typed on purpose: the server must now refuse it.
        type(login, R.id.et_confirmation_code, first);
        click(login, R.id.btn_submit_confirm_code);
        assertTrue(Net.until(() -> error(login, R.id.et_confirmation_code) != null));
        assertEquals("The confirmation code is not valid", error(login, R.id.et_confirmation_code));
        assertNull(session());
        type(login, R.id.et_confirmation_code, second);
        click(login, R.id.btn_submit_confirm_code);
        assertTrue(Net.until(() -> session() != null));
    }

    /** Malformed fields are refused on the screen and nothing is sent. */
    @Test
    public void malformedFieldsAreRefused() throws Exception {
        // Each error is read right after the click with no wait, because these checks happen on
        // the screen before any request.
        logIn("not-an-email", "x");
        assertEquals("Invalid email or mobile", error(login, R.id.et_email));
        logIn("reader@paperstand.example", "");
        assertEquals("Enter Password", error(login, R.id.et_password));
        click(login, R.id.tv_register);
        type(login, R.id.et_email, "short@paperstand.example");
        type(login, R.id.et_password, "abc1234");
        click(login, R.id.btn_register);
        // The 7-character password is refused. The message only has to contain the minimum.
        assertTrue(error(login, R.id.et_password).contains("at-least 8"));
        type(login, R.id.et_password, "abc12345");
        type(login, R.id.et_repassword, "abc12346");
        click(login, R.id.btn_register);
        assertEquals("Passwords must match", error(login, R.id.et_repassword));
        // No code is recorded for this address, which shows that no sign-up request went out.
        assertNull(StubServer.sentCode("short@paperstand.example"));
    }

    /** Sign-up by mobile with the OTP sent to it returns to the login view; the number then logs in by OTP. */
    @Test
    public void mobileSignUpThenOtpLogin() throws Exception {
        // "97" plus the first 8 digits of nanoTime gives a 10-digit number that changes between
        // runs. For example, nanoTime 123456789012345 gives 9712345678.
        String mobile = "97" + String.valueOf(System.nanoTime()).substring(0, 8);
        click(login, R.id.tv_register);
        type(login, R.id.et_email, mobile);
        click(login, R.id.btn_otp);
        type(login, R.id.et_otp, code(mobile, null));
        click(login, R.id.btn_register);
        // This path stores no session, so the login button becoming visible again is the sign that
        // the mobile sign-up finished.
        assertTrue(Net.until(() -> login.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE));
        type(login, R.id.et_email, mobile);
        // The code from sign-up is remembered, so the login wait takes only the newly sent one.
        String old = StubServer.sentCode(mobile);
        ((Switch) login.findViewById(R.id.switch_pwd_otp)).setChecked(true);
        type(login, R.id.et_password, code(mobile, old));
        click(login, R.id.btn_login);
        assertTrue(Net.until(() -> session() != null));
    }

    /** Settings' Login opens the login screen; Google sign-in (stand-in) starts a session with the backend and goes home. */
    @Test
    public void googleSignInFromSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.btn_login);
        LoginActivity screen = next(settings, LoginActivity.class);
        View google = screen.findViewById(R.id.btn_login_gmail);
        (google instanceof ViewGroup && ((ViewGroup) google).getChildCount() > 0 ? ((ViewGroup) google).getChildAt(0) : google).performClick();
        signIn(screen, SignInHubActivity.class);
        assertTrue(Net.until(() -> session() != null));
        // The move to the home screen is read from the login screen's own started intents.
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the sign-in screen the login screen opened and hands its result back. */
    private static void signIn(LoginActivity screen, Class<? extends Activity> provider) {
        // The request the login screen started for a result runs as its own activity. That
        // activity's result code and data are then fed back through receiveResult, as the system
        // would deliver them.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity answer = Robolectric.buildActivity(provider, request).setup().get();
        shadowOf(screen).receiveResult(request, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
    }

    /** Started from a title's login gate, a login returns to that title; terms open from the screen too. */
    @Test
    public void loginFromTitleReturnsToItAndTermsOpen() throws Exception {
        // The publication_id extra marks this login as coming from a title. The same id must come
        // back on the intent that opens the title.
        Intent gate = new Intent(app(), LoginActivity.class).putExtra("publication_id", "1001");
        login = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
        click(login, R.id.tv_terms_conditions);
        // Terms are checked before logging in, because getNextStartedActivity consumes that
        // intent. The next intent read is then the one for the title.
        assertEquals(TermsConditionActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        logIn("reader123");
        assertTrue(Net.until(login::isFinishing));
        Intent title = shadowOf(login).getNextStartedActivity();
        assertEquals(PublicationActivity.class.getName(), title.getComponent().getClassName());
        assertEquals("1001", title.getStringExtra("publication_id"));
    }

    /** Skip (offered when the reader's login gate asks) opens the issue in the viewer without a session. */
    @Test
    public void skipOpensTheIssueWithoutLogin() throws Exception {
        // These extras are what the skip path passes on. volumeId must come back as volume_id on
        // the viewer's intent.
        Intent gate = new Intent(app(), LoginActivity.class).putExtra("skip", true).putExtra("vol_content_type", "pdf")
                .putExtra("volumeId", "50003").putExtra("preview", false);
        login = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
        // clickMenuItem fires the options-menu item without opening the menu.
        shadowOf(login).clickMenuItem(R.id.action_skip);
        Intent viewer = shadowOf(login).getNextStartedActivity();
        assertEquals(com.android.viewerlib.activity.PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("50003", viewer.getStringExtra("volume_id"));
        assertTrue(login.isFinishing());
        assertNull(session());
    }

    /** Facebook sign-in (stand-in) starts a session with the backend; signing in again gives the same account. */
    @Test
    public void facebookSignIn() throws Exception {
        // There are two rounds, each after clearing the login info and building a fresh screen.
        // The account ids fetched with the two session keys must match.
        String[] ids = new String[2];
        for (int k = 0; k < 2; k++) {
            LoginPrefs.clearLoginInfo(app());
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login, R.id.btn_login_fb);
            signIn(login, FacebookActivity.class);
            assertTrue(Net.until(() -> session() != null));
            // The profile is read straight from the server, with the session key in the path, and
            // not through the app.
            ids[k] = get("https://api.paperstand.example/v2/user/profile/get/session_key/" + session()).getAsJsonObject("data").get("id").getAsString();
        }
        assertEquals(ids[0], ids[1]);
    }

    /** Forgot password: the code sent by mail sets a new password; the old one no longer logs in. */
    @Test
    public void forgotPasswordSetsNewPassword() throws Exception {
        String email = "forgot@paperstand.example";
        click(login, R.id.tv_forgot_password);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.et_email, email);
        click(forgot, R.id.btn_submit);
        // Both conditions must hold: the code is recorded, and the code field is shown. isShown
        // also requires every parent of the field to be visible.
        assertTrue(Net.until(() -> StubServer.sentCode(email) != null && forgot.findViewById(R.id.et_code).isShown()));
        type(forgot, R.id.et_code, StubServer.sentCode(email));
        type(forgot, R.id.et_password, "after1234");
        type(forgot, R.id.et_repassword, "after1234");
        click(forgot, R.id.btn_submit_code);
        assertTrue(Net.until(forgot::isFinishing));
        // After the reset, the earlier password must give a field error and the new password a
        // session.
        logIn(email, "before123");
        assertTrue(Net.until(() -> error(login, R.id.et_password) != null));
        logIn(email, "after1234");
        assertTrue(Net.until(() -> session() != null));
    }

    /**
     * This logs in on the setUp screen and waits for the session, for tests about what a logged-in
     * user sees.
     */
    private void logInAs(String email, String password) throws Exception {
        logIn(email, password);
        assertTrue(Net.until(() -> session() != null));
    }

    /** Linking a mobile number: the OTP sent to it verifies it and the profile shows it. */
    @Test
    public void linkMobileNumberShowsOnProfile() throws Exception {
        logInAs("linker@paperstand.example", "linker123");
        // This builds the number the same way as in mobileSignUpThenOtpLogin, with the prefix
        // "96", so it differs from the numbers that test uses.
        String mobile = "96" + String.valueOf(System.nanoTime()).substring(0, 8);
        LinkMobileNumberActivity link = Robolectric.buildActivity(LinkMobileNumberActivity.class).setup().get();
        type(link, R.id.et_mobile, mobile);
        click(link, R.id.btn_send_otp);
        // The OTP field becoming visible shows that the send request has answered. Only then is
        // the code read back.
        assertTrue(Net.until(() -> link.findViewById(R.id.et_otp).getVisibility() == View.VISIBLE));
        type(link, R.id.et_otp, StubServer.sentCode(mobile));
        click(link, R.id.btn_verify_otp);
        assertTrue(Net.until(link::isFinishing));
        // After a successful verification the link screen starts the profile, which is built from
        // that intent.
        UserProfileActivity profile = next(link, UserProfileActivity.class);
        assertTrue(Net.until(() -> mobile.equals(((TextView) profile.findViewById(R.id.tv_mobile)).getText().toString())));
    }

    /** Edits one profile field on its edit screen and returns to the profile, which reloads. */
    private static void edit(ActivityController<UserProfileActivity> profile, int row, String value) throws Exception {
        click(profile.get(), row);
        EditProfileActivity edit = next(profile.get(), EditProfileActivity.class);
        type(edit, R.id.tv_field_value, value);
        click(edit, R.id.ll_save);
        assertTrue(Net.until(edit::isFinishing));
        profile.newIntent(shadowOf(edit).getNextStartedActivity());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The profile shows the account; a username, then a new first name, are saved and shown on it and in the drawer. */
    @Test
    public void editedNameShowsOnProfileAndDrawer() throws Exception {
        logInAs("profile@paperstand.example", "profile123");
        // The controller is kept, not only the activity, so that edit can call newIntent and the
        // test can pause and resume the screen.
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class).setup();
        assertTrue(Net.until(() -> text(profile.get(), R.id.tv_useremail).equals("profile@paperstand.example")));
        edit(profile, R.id.l_username, "priya_n");
        assertTrue(Net.until(() -> text(profile.get(), R.id.tv_username).equals("priya_n")));
        edit(profile, R.id.l_firstname, "Preeti");
        assertTrue(Net.until(() -> text(profile.get(), R.id.tv_fname).equals("Preeti")));
        // The drawer is checked after a pause and resume. Its name row must join the new first
        // name with the account's last name.
        profile.pause().resume();
        assertTrue(Net.until(() -> {
            TextView name = profile.get().findViewById(R.id.RecyclerView).findViewById(R.id.name);
            return name != null && name.getText().toString().equals("Preeti Nair");
        }));
    }

    /** Interests: the editor lists the server's lookup; a ticked one is saved and shown on the profile. */
    @Test
    public void interestChosenFromLookupShowsOnProfile() throws Exception {
        logInAs("linker@paperstand.example", "linker123");
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class).setup();
        // The test waits for the profile first. The editor is then built directly from field
        // extras instead of from a profile row.
        assertTrue(Net.until(() -> ProfilePresenter.getProfile() != null));
        Intent intent = new Intent(app(), EditProfileActivity.class).putExtra("field_name", "interests").putExtra("field_hint", "Interests");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        ViewGroup options = edit.findViewById(R.id.tl_field_value);
        assertTrue(Net.until(() -> options.getChildCount() > 0));
        // The layout is assumed to be as follows. The first row's first child holds the check
        // control at index 0 and the interest's label at index 1.
        ViewGroup option = (ViewGroup) ((ViewGroup) options.getChildAt(0)).getChildAt(0);
        option.getChildAt(0).performClick();
        String interest = ((TextView) option.getChildAt(1)).getText().toString();
        click(edit, R.id.ll_save);
        assertTrue(Net.until(edit::isFinishing));
        profile.newIntent(shadowOf(edit).getNextStartedActivity());
        // shows searches the whole interests view for a TextView with exactly that label.
        assertTrue(Net.until(() -> shows(profile.get().findViewById(R.id.tl_userinterests), interest)));
    }

    /** Country: the editor lists the server's countries; the one picked is saved (as its ISO code) and named on the profile. */
    @Test
    public void countryChosenFromLookupShowsOnProfile() throws Exception {
        logInAs("profile@paperstand.example", "profile123");
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class).setup();
        assertTrue(Net.until(() -> ProfilePresenter.getProfile() != null));
        Intent intent = new Intent(app(), EditProfileActivity.class).putExtra("field_name", "country").putExtra("field_value", "").putExtra("field_hint", "Country");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        ViewGroup scroll = edit.findViewById(R.id.sc_field_value);
        assertTrue(Net.until(() -> scroll.getChildCount() > 0));
        ViewGroup countries = (ViewGroup) scroll.getChildAt(0);
        // Every child whose text is India is clicked. The value saved is its ISO code, yet the
        // profile must show the name.
        for (int i = 0; i < countries.getChildCount(); i++)
            if (((TextView) countries.getChildAt(i)).getText().toString().equals("India")) countries.getChildAt(i).performClick();
        click(edit, R.id.ll_save);
        assertTrue(Net.until(edit::isFinishing));
        profile.newIntent(shadowOf(edit).getNextStartedActivity());
        assertTrue(Net.until(() -> text(profile.get(), R.id.tv_country).equals("India")));
    }

    /** Gender: the button picked on the editor is saved and shown on the profile. */
    @Test
    public void genderPickedShowsOnProfile() throws Exception {
        logInAs("linker@paperstand.example", "linker123");
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class).setup();
        assertTrue(Net.until(() -> ProfilePresenter.getProfile() != null));
        Intent intent = new Intent(app(), EditProfileActivity.class).putExtra("field_name", "gender").putExtra("field_value", "").putExtra("field_hint", "Gender");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        click(edit, R.id.radioFemale);
        click(edit, R.id.ll_save);
        assertTrue(Net.until(edit::isFinishing));
        profile.newIntent(shadowOf(edit).getNextStartedActivity());
        // The profile must show the saved value in lowercase.
        assertTrue(Net.until(() -> text(profile.get(), R.id.tv_gender).equals("female")));
    }

    /**
     * The search is depth-first. A TextView matches only on its exact text, a group matches if any
     * descendant does, and any other view never matches.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** A picture from the camera is uploaded; the reloaded profile names the new picture. */
    @Test
    public void pictureUpload() throws Exception {
        logInAs("linker@paperstand.example", "linker123");
        // The permissions are granted before the screen is built, so the camera choice is not
        // stopped by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertTrue(Net.until(() -> ProfilePresenter.getProfile() != null));
        // This is the profile's token before the upload. A different token after the reload is the
        // sign that the new picture was stored.
        String before = ProfilePresenter.getProfile().getToken();
        click(profile, R.id.civ_user_image);
        // Item 0 of the chooser dialog is the choice that starts the camera intent read next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // A 64 x 64 blue bitmap comes back in the data extra, the way a camera app returns a small
        // picture.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(Net.until(() -> ProfilePresenter.getProfile() != null && !before.equals(ProfilePresenter.getProfile().getToken())));
    }

    /** A request answered 1001 (session unknown) reaches the session-expired screen; OK logs out and schedules the restart. */
    @Test
    public void expiredSessionLogsOutAndRestarts() throws Exception {
        // The server does not know this key, so a request the settings screen sends with it gets
        // the 1001 answer.
        LoginPrefs.setUserData(app(), "expired-session-key");
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(Net.until(() -> {
            // peek leaves the intent in place, so the line after the wait can take it to build the
            // screen.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && SessionExpiredActivity.class.getName().equals(i.getComponent().getClassName());
        }));
        Robolectric.buildActivity(SessionExpiredActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The current manager is kept and restored in finally, so later tests run without the exit
        // refusal.
        SecurityManager host = System.getSecurityManager();
        // The screen ends the process (System.exit) to restart; the test process stays: the exit is refused here.
        System.setSecurityManager(new SecurityManager() {
            // Every permission check is allowed, so only the exit is refused.
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                // The message carries the status, so the test can compare the exit code.
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The looper is advanced in case the exit is posted for later rather than run inside
            // the click. Either way it lands in the catch.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(host);
        }
        // "exit 0" proves an exit with status 0 was attempted. A null value would mean none was
        // attempted.
        assertEquals("exit 0", exit);
        assertNull(session());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The restart intent is read from the PendingIntent of the next scheduled alarm.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    /** Settings shows the cache's size and clears it. */
    @Test
    public void settingsClearsCache() throws Exception {
        File junk = new File(app().getCacheDir(), "junk.bin");
        // The 8 KiB file makes the cache size non-zero before the screen measures it.
        Files.write(junk.toPath(), new byte[8 * 1024]);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // While the screen measures, it shows "Usage : " with a space before the colon. After
        // clearing it shows "Usage: 0 KB", as the later check expects.
        assertTrue(Net.until(() -> text(settings, R.id.tv_cachememory).startsWith("Usage : ") && !text(settings, R.id.tv_cachememory).equals("Usage : 0 KB")));
        click(settings, R.id.btn_cache);
        // Clearing happens within the click, so the file is checked at once with no wait.
        assertTrue(!junk.exists());
        assertEquals("Usage: 0 KB", text(settings, R.id.tv_cachememory));
    }

    /** Settings' toggles are kept where their readers look: notifications for the push builder, viewer data retention for the reader set-up. */
    @Test
    public void settingsTogglesAreStoredForTheirReaders() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.chkb_noti);
        click(settings, R.id.chkb_deleteviewer);
        // One click is expected to turn each option on, so both reads must return true.
        assertTrue(new com.ralvotor.app.fcm.FcmHelper(app()).getGcmEnabled());
        assertTrue(new com.ralvotor.app.utility.PreferenceStore(app(), "dvPref").getBoolean(com.ralvotor.app.utility.PreferenceStore.donKey));
    }

    /** Logged in by email and password, Settings offers Logout; confirming it destroys the session. */
    @Test
    public void logoutFromSettings() throws Exception {
        logIn("reader123");
        assertTrue(Net.until(() -> session() != null));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Logout is offered only while logged in, so the button must be visible after the login
        // above.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_logout).getVisibility());
        click(settings, R.id.btn_logout);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Net.until(() -> session() == null && settings.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE));
    }

    /** The camera (stand-in: a preview frame showing the website's QR code) hands the scanner the code; the website is then logged in. */
    @Test
    public void webLoginWithQrCode() throws Exception {
        logInAs("reader@paperstand.example", "reader123");
        // The QR key is fetched from the server directly, as the website would obtain it.
        String code = get("https://api.paperstand.example/v2/user/account/getqrcode").getAsJsonObject("data").get("code_key").getAsString();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera 0 is registered as back-facing with orientation 90. This gives the scanner a
        // camera to open, for which it turns frames for the portrait screen.
        ShadowCamera.addCameraInfo(0, back);
        WebLoginWithQRCode screen = Robolectric.buildActivity(WebLoginWithQRCode.class).setup().get();
        ZXingScannerView scanner = screen.findViewById(R.id.scanner_view);
        // The wait ends once the scanner has added its second child and laid it out with a width,
        // so the framing rectangle below has a real size.
        assertTrue(Net.until(() -> scanner.getChildCount() > 1 && scanner.getChildAt(1).getWidth() > 0));
        Camera camera = Camera.open(0);
        Camera.Parameters p = camera.getParameters();
        // The preview size matches the 640 x 480 buffer that frame() builds.
        p.setPreviewSize(640, 480);
        camera.setParameters(p);
        // The scanner turns a landscape frame a quarter right for the portrait screen: a point (x, y) of the frame lands on (479 - y, x).
        android.graphics.Rect r = scanner.getFramingRectInPreview(480, 640);
        // The code is quoted, and its centre is the rectangle's centre mapped back through the
        // rotation. For example, a rectangle centred on (240, 320) gives a frame centre of (320,
        // 479 - 240 = 239). The QR code takes four fifths of the rectangle's shorter side.
        scanner.onPreviewFrame(frame("\"" + code + "\"", r.centerY(), 479 - r.centerX(), Math.min(r.width(), r.height()) * 4 / 5), camera);
        assertTrue(Net.until(() -> "QR code scanned.Please wait till web page refresh automatically...".equals(ShadowToast.getTextOfLatestToast())));
        // Asked directly, the server must report that the website is now logged in.
        assertTrue(get("https://api.paperstand.example/v2/user/account/qrcodestatus/code_key/" + code).getAsJsonObject("data").get("logged_in").getAsBoolean());
    }

    /** A 640 x 480 camera preview frame (NV21: luminance, then neutral chroma) showing a QR code of text, size wide, centred on (cx, cy). */
    private static byte[] frame(String text, int cx, int cy, int size) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int w = 640, h = 480;
        // NV21 holds w*h luminance bytes followed by w*h/2 chroma bytes, so 640*480*3/2 = 460800
        // bytes. Filling all of them with 128 leaves the chroma neutral.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                // Frame pixel (x, y) maps to QR module (qx, qy), with the code centred on (cx,
                // cy). For example, size 200 centred on (320, 239) covers x from 220 to 419 and y
                // from 139 to 338.
                int qx = x - cx + size / 2, qy = y - cy + size / 2;
                // Pixels outside the code count as light, which forms the margin around it.
                boolean dark = qx >= 0 && qy >= 0 && qx < size && qy < size && qr.get(qx, qy);
                // Only the luminance plane is written. Dark modules get the low value and every
                // other pixel the high one.
                nv21[y * w + x] = (byte) (dark ? 16 : 235);
            }
        return nv21;
    }

    private static JsonObject get(String url) throws Exception {
        // This is a plain GET through URL.openStream. The try-with-resources block closes the
        // reader and its stream after parsing.
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream())) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
