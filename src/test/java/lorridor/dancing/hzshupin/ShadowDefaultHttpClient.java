package lorridor.dancing.hzshupin;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Android's own DefaultHttpClient (its bundled org.apache.http, which loopj's AsyncHttpClient uses) routes by the
 * system proxy settings through ProxySelectorRoutePlanner; the plain HttpClient 4.0.1 the tests run on does not.
 * This gives it the device's behaviour, so uploads reach the server stand-in (registered in robolectric.properties).
 */
@Implements(value = DefaultHttpClient.class, isInAndroidSdk = false)
public class ShadowDefaultHttpClient {

    /**
     * The client instance this shadow stands behind, giving access to its connection manager.
     */
    @RealObject
    private DefaultHttpClient client;

    @Implementation
    protected HttpRoutePlanner createHttpRoutePlanner() {
        // Uses the client's own scheme registry, so its http and https schemes still apply. A null
        // selector makes the planner ask the JVM's default ProxySelector.
        return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), null);
    }
}
