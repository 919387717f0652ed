/*
 * Drives a whole ride through the app in a Robolectric run, with user 7 set beforehand. GPS is
 * enabled and the tracking service bound. Remote-control start and stop events bracket twenty
 * simulated fixes, and the stored session is then opened from the history. The test pages the
 * detail's view pager to its last page and back to page 0, then waits for the map there to hold a
 * polyline. It checks that the line has more than ten points and that visible markers sit on its
 * first and last point.
 */
package com.dradatro.android.history;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.idle;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.sendGpsFix;
import static com.dradatro.android.AppTestHost.user;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.events.bolt.remoteControl.RCStartEvent;
import com.dradatro.android.events.bolt.remoteControl.RCStopEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A ride recorded from the host's GPS fixes, on its detail's map. A class of its own: the tracking
 * services that other tests leave behind would record it too.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedRideMapTest {

    @Test
    public void theMapOfARecordedRideShowsItsLine() throws Exception {
        user().id.set(7L);
        // started and stopped as the remote control does
        Context app = RuntimeEnvironment.getApplication();
        // The shadow location manager must report GPS as enabled before the service is bound, or
        // the session has no provider to take fixes from.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bindTrackingService();
        CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        EventBus.getDefault().post(new RCStartEvent());
        // Fixes sent before the session reports running could be lost, so the loop only starts
        // once the flag is set, polling with the limit 100.
        waitFor(session::isSessionRunning, 100);
        long t = System.currentTimeMillis();
        // Each fix is sent with its index i and the shared start time t. A 30 ms sleep and an idle
        // of 1100 follow each one, so the service handles a fix before the next arrives.
        for (int i = 0; i < 20; i++) {
            sendGpsFix(i, t);
            Thread.sleep(30);
            idleFor(1100);
        }
        EventBus.getDefault().post(new RCStopEvent());
        // The stop is handled off the test's path; waiting until the database returns a last
        // session keeps the history from opening without the ride.
        waitFor(() -> SessionDatabase.getInstance(app).getLastSession() != null, 100);

        // the rider looks through the detail's pages and back to its map
        FragmentActivity detail = HistoryJobsTest.openFromHistory();
        // The detail publishes its session as a sticky SessionData event; waiting on it means the
        // data is loaded before the pager is moved.
        waitFor(() -> EventBus.getDefault().getStickyEvent(SessionData.class) != null);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.fragment_session_detail_pager);
        // The pages switch without smooth scrolling; idling on the last page lets it settle before
        // page 0, which holds the map, is shown again.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        pager.setCurrentItem(0, false);
        MapView map = (MapView) detail.findViewById(R.id.fragment_map_bolt_map);
        waitFor(() -> !map.getMap().getPolylines().isEmpty());
        List<LatLng> line = map.getMap().getPolylines().get(0).getPoints();
        // The bound is looser than the twenty fixes sent.
        assertTrue(line.size() > 10);
        // its start and end are marked
        List<LatLng> marked = new ArrayList<LatLng>();
        for (Marker marker : map.getMap().getMarkers()) {
            if (marker.isVisible()) {
                marked.add(marker.getPosition());
            }
        }
        // Only visible markers were collected, so hidden markers at the line's ends would not
        // pass.
        assertTrue(marked.contains(line.get(0)) && marked.contains(line.get(line.size() - 1)));
    }
}
