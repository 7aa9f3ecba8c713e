package com.ralvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import app.account.LogoutHelper;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.activity.SettingsActivity;
import com.ralvotor.app.core.LoginPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Net.server();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Fills the login screen's fields and clicks its login button. */
    private void logIn(String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText("reader@paperstand.example");
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private String session() {
        return LoginPrefs.getUserData(RuntimeEnvironment.getApplication());
    }

    /** Email and password log in: the session key the server issued is stored. */
    @Test
    public void loginStoresSessionKey() throws Exception {
        logIn("reader123");
        assertTrue(Net.until(() -> session() != null));
    }

    /** A wrong password stores no session and shows the server's message on the password field. */
    @Test
    public void wrongPasswordShowsServerErrorAndNoSession() throws Exception {
        EditText password = login.findViewById(R.id.et_password);
        logIn("wrong-password");
        assertTrue(Net.until(() -> password.getError() != null));
        assertEquals("The password is wrong", password.getError().toString());
        assertNull(session());
    }

    /** Logout from Settings destroys the session and clears the stored key. */
    @Test
    public void logoutClearsSession() throws Exception {
        logIn("reader123");
        assertTrue(Net.until(() -> session() != null));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        new LogoutHelper(settings).logout();
        assertTrue(Net.until(() -> session() == null));
    }
}
