/*
 * Checks the about screen while signed in through a StubServer: the version line, the contact mail
 * and office phone intents, the office map's camera, and the feedback mail whose attachment is the
 * diagnostic log. setUp signs in, enables StrictMode's penalty for exposed file URIs, grants
 * storage permission and only then builds the activity. tearDown sets the VM policy back to LAX.
 * feedback taps the button and unwraps the mail from the chooser it starts, and attachment and
 * read turn the mail's stream URI into a file read on the test machine.
 */
package com.alvirix.apps.android.profile;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.widget.TextView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.StubServer;
import com.alvirix.apps.android.ui.profile.AboutAlvirixActivity;
import com.alvirix.apps.android.utilities.logger.LogDataSource;
import com.alvirix.apps.android.utilities.logger.Logger;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 about screen and the feedback mail with the diagnostic log. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private Application app;
    private StubServer server;
    /**
     * Built fresh in setUp after sign-in, so the log and its file name belong to the signed-in
     * user.
     */
    private AboutAlvirixActivity about;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer();
        server.signIn(app, "aina@example.com", "secret123");
        // As the system does for an app that targets API 24 or later.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        about = Robolectric.buildActivity(AboutAlvirixActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Undoes the policy setUp turned on, so later tests do not inherit the file-URI penalty.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        server.stop();
    }

    @Test
    public void aboutShowsVersionContactsOfficeAndMailsTheLog() throws Exception {
        assertEquals("App Version: Android v2.5.3", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.tv_contact_email).performClick();
        // The contact email starts a chooser, and the mail intent with the support address is
        // wrapped inside it.
        Intent contact = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@alvirix.example"}, contact.getStringArrayExtra(Intent.EXTRA_EMAIL));
        about.findViewById(R.id.tv_office).performClick();
        assertEquals("tel:+60 3-0000 0000", shadowOf(about).getNextStartedActivity().getDataString());

        // A one-slot array lets the asynchronous map callback hand the map back to the test.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) about.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        StubServer.waitFor(() -> map[0] != null);
        // Latitude is compared to within 1e-7 degrees and zoom exactly at 17.
        assertEquals(3.1619086, map[0].getCameraPosition().target.latitude, 1e-7);
        assertEquals(17f, map[0].getCameraPosition().zoom, 0f);

        Intent mail = feedback();
        assertArrayEquals(new String[]{"feedback@alvirix.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        // The mailto: selector limits the chooser to mail apps, while the send intent carries the
        // attachment.
        assertEquals("mailto:", mail.getSelector().getDataString());
        File log = attachment(mail);
        // The file name ends with the signed-in user's id, which is 7 for this account.
        assertEquals("alvirix_Android_user_7.txt", log.getName());
        assertTrue(read(log).contains("User Email: aina@example.com"));
    }

    @Test
    public void logFileListsLoggedEntriesInOrder() throws Exception {
        // With the log table emptied, the placeholder line must come right after the App Logs
        // header.
        LogDataSource.truncate();
        String empty = read(attachment(feedback()));
        assertTrue(empty.contains("------------------App Logs-------------------" + System.lineSeparator() + "No logs."));

        // The two entries must be the file's last two lines in logging order; each starts with a
        // bracketed timestamp, then the level and the tag.
        Logger.e("Save", "Failed to update profile");
        Logger.fi("Track", "socket connected");
        List<String> lines = Files.readAllLines(attachment(feedback()).toPath());
        String last = lines.get(lines.size() - 1);
        String before = lines.get(lines.size() - 2);
        assertTrue(before, before.matches("\\[\\d{4}-\\d\\d-\\d\\d.*\\] \\[error\\] \\[Save\\] Failed to update profile"));
        assertTrue(last, last.matches("\\[.+\\] \\[info\\] \\[Track\\] socket connected"));
        assertFalse(lines.contains("No logs."));
    }

    /** Taps feedback and returns the mail intent inside the chooser that it starts. */
    private Intent feedback() {
        // Idling runs the work the tap posted, so the chooser has been started before it is read.
        about.findViewById(R.id.button_feedback).performClick();
        shadowOf(getMainLooper()).idle();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@alvirix.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        return mail;
    }

    /**
     * Treats the path of the EXTRA_STREAM URI as a file on the local disk.
     */
    private static File attachment(Intent mail) {
        return new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
