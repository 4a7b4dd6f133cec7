/*
 * Robolectric tests of launch and sign-in. Each test gets a fresh StubServer pointed at the app,
 * drives SplashScreenActivity or LoginActivity, and checks which activity starts next and what
 * Storage holds under "user_token" and "socket_token". Views.nextStarted hands out started intents
 * in order, so a test that expects two starts reads them one after the other. signIn builds a
 * LoginActivity, fills both fields and taps sign-in, then returns without waiting for the server's
 * answer.
 */
package com.alvirix.apps.android;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.SplashScreenActivity;
import com.alvirix.apps.android.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J1 launch and J2 sign-in, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer();
        // Called before any activity is built in a test.
        server.pointAppAt(app);
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so each test's server is always stopped.
        server.stop();
    }

    @Test
    public void launchWithoutTokenOpensSignIn() throws Exception {
        // A fresh Robolectric application stores no token, so setup(), which runs through resume,
        // sends the splash straight to sign-in.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), Views.nextStarted().getComponent().getClassName());
    }

    @Test
    public void signInStoresTokenAndOpensMainScreen() throws Exception {
        LoginActivity login = signIn("aina@example.com", "secret123");
        Intent splash = Views.nextStarted();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // Only the token's presence is checked, since its value comes from the server.
        assertNotNull(Storage.restoreString(app, "user_token", null));

        // The splash is rebuilt with the exact intent LoginActivity started.
        Robolectric.buildActivity(SplashScreenActivity.class, splash).setup();
        assertEquals(MainActivity.class.getName(), Views.nextStarted().getComponent().getClassName());
        assertNotNull(Storage.restoreString(app, "socket_token", null));
    }

    @Test
    public void wrongPasswordStaysWithServerMessage() throws Exception {
        LoginActivity login = signIn("aina@example.com", "wrong");
        View root = login.getWindow().getDecorView();
        // The reply arrives asynchronously, so the test polls for the snackbar text. The expected
        // text is the server's "message", which only reaches the screen if serverMessage parsed
        // the error body.
        StubServer.waitFor(() -> Views.findText(root, "The user credentials were incorrect.") != null);
        // A refused sign-in starts nothing and stores no token.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertNull(Storage.restoreString(app, "user_token", null));
    }

    @Test
    public void formRefusesEmptyAndMalformedFieldsWithoutACall() throws Exception {
        LoginActivity login = signIn("", "secret123");
        EditText email = login.findViewById(R.id.email);
        assertEquals(app.getString(R.string.error_field_required), email.getError().toString());

        // Reusing the same activity shows that a second tap validates again and replaces the
        // earlier error.
        email.setText("not-an-email");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(app.getString(R.string.error_invalid_email), email.getError().toString());
        // The spinner is still hidden, which shows that validation stopped before any request was
        // sent.
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
    }

    @Test
    public void unauthorizedVehicleListAtLaunchSignsOut() throws Exception {
        // A stored token that the server does not know: profile and vehicle list both answer 401,
        // and each signs out; none opens the main screen.
        Storage.storeString(app, "revoked-token", "user_token", null);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), Views.nextStarted().getComponent().getClassName());
        // Each assertion takes one started intent off the queue, in order.
        assertEquals(LoginActivity.class.getName(), Views.nextStarted().getComponent().getClassName());
        assertNull(Storage.restoreString(app, "user_token", null));
    }

    /**
     * Returns as soon as the click is handled; any request is still pending, so callers wait
     * afterwards.
     */
    static LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }
}
