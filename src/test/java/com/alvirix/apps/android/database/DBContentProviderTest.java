/*
 * Tests the database layer through the app's content provider and the data-source classes. A
 * StubServer sign-in fills the vehicle and profile tables, and BaseDataSource.truncateAll empties
 * them. A repeated create with one id keeps a single row, and opening VehicleSubscriptionActivity
 * stores subscriptions that can be read back by vehicle and IMEI. Every test starts from empty
 * tables because setUp truncates them first, and count reads row counts from the provider URI for
 * a table name.
 */
package com.alvirix.apps.android.database;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.alvirix.apps.android.StubServer;
import com.alvirix.apps.android.database.dataSource.BaseDataSource;
import com.alvirix.apps.android.database.dataSource.ProfileDataSource;
import com.alvirix.apps.android.database.dataSource.SubscriptionDataSource;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.ui.subscription.VehicleSubscriptionActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J23: the tables behind the app's content provider. */
@RunWith(RobolectricTestRunner.class)
public class DBContentProviderTest {

    /**
     * The Robolectric application for the current test, set in setUp; count reaches the content
     * resolver through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The database helper is a singleton that outlives each test's application.
        BaseDataSource.truncateAll();
    }

    @Test
    public void signedInDataIsInTheProviderTablesUntilTruncateAll() throws Exception {
        // The server is stopped in finally so a failed sign-in does not leave it running, and the
        // rows the sign-in wrote stay behind for the checks.
        StubServer server = new StubServer();
        try {
            server.signIn(app, "aina@example.com", "secret123");
        } finally {
            server.stop();
        }
        // These counts come from the provider rather than the data sources, so they prove the
        // sign-in wrote to the tables the provider serves: four vehicles and one profile for this
        // account.
        assertEquals(4, count("vehicles"));
        assertEquals(1, count("profile"));
        assertEquals("7", ProfileDataSource.get().getId());

        // After truncateAll both views must be empty: the provider counts drop to zero, the
        // vehicle list is empty and the profile read gives null.
        BaseDataSource.truncateAll();
        assertEquals(0, count("vehicles"));
        assertEquals(0, count("profile"));
        assertEquals(0, VehicleDataSource.getVehicleList().size());
        assertNull(ProfileDataSource.get());
    }

    @Test
    public void insertReplacesRowWithSameKey() {
        Device device = new Device();
        device.setId("5");
        device.setVehicleNumber("AAA 1");
        device.setFeatures(new ArrayList<>());
        // The second create reuses id "5", so the row is replaced rather than added; the count
        // stays 1 and the later number "AAA 2" wins.
        VehicleDataSource.create(device);
        device.setVehicleNumber("AAA 2");
        VehicleDataSource.create(device);
        assertEquals(1, VehicleDataSource.getVehicleList().size());
        assertEquals("AAA 2", VehicleDataSource.getVehicle("5").getVehicleNumber());
    }

    @Test
    public void subscriptionsShownFromTheServerReadBackWithTheirImei() throws Exception {
        StubServer server = new StubServer();
        try {
            server.signIn(app, "aina@example.com", "secret123");
            Robolectric.buildActivity(VehicleSubscriptionActivity.class).setup();
            // The activity stores subscriptions asynchronously, so the test polls until the row
            // for vehicle 101 and this IMEI has a device id, and only then stops the server.
            StubServer.waitFor(() -> SubscriptionDataSource.get(101, "356938035643809").getDeviceId() != null);
        } finally {
            server.stop();
        }
        assertEquals("356938035643809", SubscriptionDataSource.get(101, "356938035643809").getDeviceImei());
    }

    /**
     * Queries the table's provider URI with no projection, selection or sort, so every row is
     * counted; the cursor is closed before the count is returned.
     */
    private int count(String table) {
        Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.alvirix.apps.android.provider.db/" + table), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
