/*
 * Runs a tracking session with the additional session values unlocked and checks that a sticky
 * WeatherEvent arrives carrying the answer of a local StubServer. Before each test the server is
 * started and the JVM-wide HTTP proxy properties are pointed at it, so HTTP clients that honour
 * those standard properties send their requests there. The test enables GPS, binds the service,
 * fires a StartSessionEvent and feeds fixes until the weather event appears. After the test the
 * properties are cleared and then the server is stopped.
 */
package com.dradatro.android.session;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.sendGpsFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.events.sensor.WeatherEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.stubserver.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/**
 * The weather of a session: with the feature unlocked, the session's first fixes ask the weather
 * service (the stub server's stand-in, reached over the HTTP proxy setting) and the session shows
 * the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private StubServer server;

    @Before
    public void startWeatherService() throws Exception {
        // The server is given port 0, and the port it actually listens on is read back with
        // getPort() for the proxy setting.
        server = new StubServer(0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopWeatherService() {
        // The properties are JVM-wide, so they are cleared first, before the server goes away;
        // otherwise later tests in the same JVM would keep routing HTTP to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    public void sessionShowsTheWeatherOfItsPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the additional session values, as a redeemed promotion unlocks them
        PromotionHelper.getInstance(app).addPromoFeatures(Collections.singletonMap("additionalsessionparameters", -1L), -1L, null, null);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is marked enabled in the shadow LocationManager before the service is bound, so the
        // service sees a GPS provider as it starts.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<DradatroService> service = bindTrackingService();
        CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        EventManager.getInstance().fire(new StartSessionEvent(false, session.sportType.get().intValue()));

        // One base time t serves all fixes; sendGpsFix gets it together with the index i, so every
        // fix is placed relative to the same start.
        long t = System.currentTimeMillis();
        // The loop stops as soon as the sticky WeatherEvent exists, or after at most 30 rounds.
        // Each round gives other threads 100 ms of real time and then idles for 1100 ms, so 30
        // rounds cover about 33 s of idling.
        for (int i = 0; i < 30 && EventBus.getDefault().getStickyEvent(WeatherEvent.class) == null; i++) {
            sendGpsFix(i, t);
            Thread.sleep(100);
            idleFor(1100);
        }
        WeatherEvent weather = EventBus.getDefault().getStickyEvent(WeatherEvent.class);
        assertNotNull(weather);
        // the stand-in's answer: 18 degrees, partly cloudy (sunny) or, after sunset, night
        assertEquals(18f, weather.getSensorData().getDegreeCelsius(), 0.5f);
        assertTrue(weather.getSensorData().getCondition() == 1 || weather.getSensorData().getCondition() == 5);

        // The session is stopped and idled before destroy, so the stop is handled while the
        // service still exists.
        EventManager.getInstance().fire(new StopSessionEvent(false));
        idleFor(500);
        service.destroy();
    }
}
