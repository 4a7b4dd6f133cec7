/*
 * Drives VehicleProfileActivity under Robolectric after signing in against a StubServer, then
 * reads the header, status tab and info tab straight from their views. Vehicle data goes from the
 * server into VehicleDataSource, and the fragments draw from that store. After a test edits a
 * stored Device, a synchronous "socket_status" local broadcast makes them redraw. Each test
 * creates its own server, which tearDown stops. VehiclesTest reuses the static helpers fragment
 * and text.
 */
package com.alvirix.apps.android.vehicles;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.StubServer;
import com.alvirix.apps.android.Views;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.ui.vehicles.activity.VehicleProfileActivity;
import com.alvirix.apps.android.ui.vehicles.fragment.StatusFragment;
import com.alvirix.apps.android.ui.vehicles.fragment.VehicleInfoFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J12 vehicle profile: header, status tab, info tab (edit, avatar) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VehicleProfileTest {

    private Application app;
    /**
     * Each test assigns this at its start, with the data it needs. tearDown calls stop on it, so a
     * test must set it before any step that can throw.
     */
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ownerSeesHeaderAndStatusAndSavesInfoWithAvatar() throws Exception {
        // 101 paid and silent: its subscription runs and no ping updates the header or the status
        server = new StubServer("--data", "src/test/resources/vehicles-paid.json");
        // open signs in before building the activity, then setup takes it through create, start
        // and resume.
        VehicleProfileActivity profile = open("aina@example.com", "secret123", "101");
        assertEquals("WXY 1234", text(profile.getWindow().getDecorView(), R.id.tv_plate));
        // The plate is read at once, but the address is polled. The check therefore still passes
        // when the address is filled in after setup returns.
        StubServer.waitFor(() -> "Jalan Ampang, Kampung Baru".equals(text(profile.getWindow().getDecorView(), R.id.tv_address)));

        View status = fragment(profile, StatusFragment.class).getView();
        assertEquals("Idling", text(status, R.id.tv_status));
        // Odometer kilometres carry a thousands separator.
        assertEquals("45,210 km", text(status, R.id.tv_odometer));
        assertEquals("12.6 V", text(status, R.id.tv_voltage));
        assertEquals("4", text(status, R.id.tv_signal));
        // The expected end date is today plus 365 days in the pattern d MMMM yyyy, which is when
        // the served subscription is expected to end.
        assertEquals(new SimpleDateFormat("d MMMM yyyy").format(new Date(System.currentTimeMillis() + 365 * 86400000L)),
                text(status, R.id.tv_subscription));
        assertEquals("NORMAL - 58%", text(status, R.id.tv_fuel_level));
        assertEquals("IN RANGE - 24.5\u2103", text(status, R.id.tv_temperature));
        assertEquals("Disarmed", text(status, R.id.tv_arm));
        assertEquals("Closed", text(status, R.id.tv_door_1));

        // a sensor update stored by the socket is shown on "socket_status"
        Device stored = VehicleDataSource.getVehicle("101");
        stored.getSensors().getFuel().setPercentage(12.0);
        stored.getSensors().getFuel().setStatus("low-level");
        VehicleDataSource.update(stored);
        // sendBroadcastSync runs the receiver on this thread before it returns, so the new fuel
        // text can be asserted with no looper idling.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("socket_status"));
        // The status value is upper-cased with its hyphen turned into a space, and the percentage
        // loses its decimal: low-level and 12.0 give LOW LEVEL - 12%.
        assertEquals("LOW LEVEL - 12%", text(status, R.id.tv_fuel_level));

        // info tab: edit the description, pick an avatar, save
        View info = fragment(profile, VehicleInfoFragment.class).getView();
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnSave).getVisibility());
        assertEquals("Family car", ((EditText) info.findViewById(R.id.etDescription)).getText().toString());
        ((EditText) info.findViewById(R.id.etDescription)).setText("Weekend car");
        // With both permissions granted, the avatar click starts the image chooser directly, which
        // is the request the next line expects to find.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.iv_avatar).performClick();
        // The captured intent is handed back to receiveResult, so the result matches the request
        // the activity made.
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("avatar", ".png");
        // A real 4 by 4 PNG is written, so the picked file can be read as an image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Idling the main looper lets work posted while handling the picked image finish before
        // Save is pressed.
        shadowOf(getMainLooper()).idle();
        info.findViewById(R.id.btnSave).performClick();
        // The save counts as done once the stored avatar no longer ends with the old
        // vehicle-101.png path and the success message is on screen. Both are polled rather than
        // read once.
        StubServer.waitFor(() -> !VehicleDataSource.getVehicle("101").getAvatar().endsWith("files/vehicle-101.png")
                && Views.findText(profile.getWindow().getDecorView(), app.getString(R.string.profile_save_success)) != null);

        Device onServer = null;
        // Reading the vehicles back through ApiClient checks that the server itself holds the new
        // description and avatar, not only the local store.
        for (Device d : ApiClient.getVehicleService(app).getVehicles().execute().body().getDevices()) {
            if (d.getId().equals("101")) onServer = d;
        }
        assertEquals("Weekend car", onServer.getDescription());
        assertEquals(VehicleDataSource.getVehicle("101").getAvatar(), onServer.getAvatar());
        assertEquals("Weekend car", VehicleDataSource.getVehicle("101").getDescription());
    }

    @Test
    public void viewerCannotEdit() throws Exception {
        // aina only views 104, which hafiz owns
        server = new StubServer();
        VehicleProfileActivity profile = open("aina@example.com", "secret123", "104");
        // The viewer of 104 is not its owner, so the info tab below must be read-only.
        assertFalse(profile.isOwner);

        View info = fragment(profile, VehicleInfoFragment.class).getView();
        assertEquals(View.GONE, info.findViewById(R.id.btnSave).getVisibility());
        assertFalse(info.findViewById(R.id.etPlate).isFocusable());
        assertFalse(info.findViewById(R.id.etDescription).isFocusable());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Even with permissions granted, clicks on the avatar and the insurer field start no
        // activity for a viewer.
        info.findViewById(R.id.iv_avatar).performClick();
        info.findViewById(R.id.etInsured).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void leavingTheProfileEndsItsStatusRefresh() throws Exception {
        // 101 is tracked, so its status tab ticks its last update each second
        server = new StubServer();
        server.signIn(app, "aina@example.com", "secret123");
        // Built through a controller instead of open, so the test can drive pause, stop and
        // destroy itself.
        ActivityController<VehicleProfileActivity> screen = Robolectric.buildActivity(VehicleProfileActivity.class,
                new Intent(app, VehicleProfileActivity.class).putExtra("vehicles_id", "101")).setup();
        // The status fragment is kept so its handler can still be checked after the activity is
        // gone.
        StatusFragment status = fragment(screen.get(), StatusFragment.class);
        screen.pause().stop().destroy();

        // a later live update (the socket of another screen) reaches no status tab, and no ticker is left
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("socket_status"));
        // hasCallbacks is false only if no updateTask is left pending after destroy and after the
        // broadcast.
        assertFalse(status.handler.hasCallbacks(status.updateTask));
    }

    @Test
    public void statusTabRefreshesAfterRotation() throws Exception {
        server = new StubServer("--data", "src/test/resources/vehicles-paid.json");
        server.signIn(app, "aina@example.com", "secret123");
        Intent intent = new Intent(app, VehicleProfileActivity.class).putExtra("vehicles_id", "101");
        // recreate replaces the activity and its fragments as a configuration change does. This is
        // why the status fragment is looked up again after the tab is selected.
        VehicleProfileActivity profile = Robolectric.buildActivity(VehicleProfileActivity.class, intent).setup().recreate().get();

        // Rotated, selecting the status tab still redraws the page on screen from the stored vehicle.
        Device stored = VehicleDataSource.getVehicle("101");
        stored.getSensors().getFuel().setPercentage(12.0);
        stored.getSensors().getFuel().setStatus("low-level");
        VehicleDataSource.update(stored);
        ((TabLayout) profile.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab index 2 is selected as the status tab. No broadcast is sent, so the new fuel text
        // can only come from the redraw on selection.
        assertEquals("LOW LEVEL - 12%", text(fragment(profile, StatusFragment.class).getView(), R.id.tv_fuel_level));
    }

    private VehicleProfileActivity open(String email, String password, String id) throws Exception {
        server.signIn(app, email, password);
        Intent intent = new Intent(app, VehicleProfileActivity.class).putExtra("vehicles_id", id);
        return Robolectric.buildActivity(VehicleProfileActivity.class, intent).setup().get();
    }

    /**
     * Searches only the activity's top-level support fragments and returns the first one of the
     * type. When none matches, the AssertionError names the missing class.
     */
    static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(View root, int id) {
        // The cast to TextView also covers EditText fields. A null text is passed on as null
        // instead of throwing.
        CharSequence text = ((TextView) root.findViewById(id)).getText();
        return text == null ? null : text.toString();
    }

}
