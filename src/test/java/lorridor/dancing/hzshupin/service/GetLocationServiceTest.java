/*
 * Opens MainActivity, takes the service intent it started, and creates GetLocationService from
 * that intent. The test then drives the shadow LocationManager with simulated fixes. A network fix
 * must reach StubServer's log as a location entry with its coordinates. A GPS fix must end the GPS
 * pending-intent request while the network listener stays. Destroying the service must leave no
 * listeners at all.
 */
package lorridor.dancing.hzshupin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.activity.MainActivity;
import stubserver.StubServer;

/** The location report that MainActivity starts: network fixes go to lbs/report, GPS stops after its first fix. */
@RunWith(RobolectricTestRunner.class)
public class GetLocationServiceTest {

    /**
     * Shadow of the application's LocationManager, used to inject fixes and to inspect the
     * listeners and pending intents registered with it.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        Net.start();
        Context app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Builds a fix stamped with the current time. The coordinates are later compared as strings,
     * so 30.25 is expected in the log as "30.25".
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void networkFixIsReportedAndGpsStopsAfterItsFirstFix() {
        Context app = RuntimeEnvironment.getApplication();
        Screens.open(new Intent(app, MainActivity.class));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Only create() is run, so the requests under test are those the service makes in
        // onCreate.
        ServiceController<GetLocationService> service = Robolectric.buildService(GetLocationService.class, started).create();

        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.25, 120.5));
        // The server log is checked only after Net.settle has returned.
        Net.settle();
        assertTrue(StubServer.data().log.stream().anyMatch(e -> "location".equals(e.get("kind"))
                && "30.25".equals(e.get("latitude")) && "120.5".equals(e.get("longitude"))));

        // Before any GPS fix, there is exactly one GPS request, and it is made with a pending
        // intent.
        assertEquals(1, locations.getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).size());
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.0, 121.0));
        // Idling the main looper delivers the GPS fix before the request list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locations.getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).isEmpty());
        // The network request is made with a listener, and it must survive the removal of the GPS
        // request.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        service.destroy();
        // With no provider argument, this covers listeners of every provider.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
