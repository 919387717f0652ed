package com.dradatro.android.social;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.startServer;
import static com.dradatro.android.AppTestHost.stopServer;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

/**
 * The server replacement on a free port with the app pointed at it, the tracking service the home
 * screen binds, and a login; the friends' singletons and sticky events of an earlier test are
 * dropped.
 */
final class SocialStub extends ExternalResource {
    StubServer server;
    long me;
    private final boolean bindTracking;
    ServiceController<DradatroService> tracking;

    SocialStub() {
        this(true);
    }

    /** Without bindTracking, a test that needs the tracking service creates it itself. */
    SocialStub(boolean bindTracking) {
        this.bindTracking = bindTracking;
    }

    @Override
    protected void before() throws Exception {
        for (String type : new String[] {"com.dradatro.android.friends.model.FriendsContentManager",
                "com.dradatro.android.friends.model.FriendsSyncPreferences", "com.dradatro.android.common.sharing.provider.TwitterAppProvider"}) {
            Field instance = Class.forName(type).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        EventBus.getDefault().removeAllStickyEvents();
        // the home screen binds the tracking service
        if (bindTracking) {
            tracking = bindTrackingService();
        }
        server = startServer();
        AppTestHost.user().resetUser();
    }

    @Override
    protected void after() {
        if (tracking != null) {
            tracking.destroy();
        }
        stopServer(server);
        Webservice.setAccessToken(null);
    }

    /** Logs the app in as a new user of the server, as a login leaves it. */
    long logIn(String firstName, String lastName) {
        me = server.putUser(firstName.toLowerCase() + "@example.org", "secret", firstName, lastName);
        Webservice.setAccessToken(server.putToken(me));
        AppTestHost.user().id.set(me);
        AppTestHost.user().firstName.set(firstName);
        return me;
    }

    long user(String firstName, String lastName) {
        return server.putUser(firstName.toLowerCase() + "@example.org", "secret", firstName, lastName);
    }

    /** Runs the next service of that type the app starts, as the system would. */
    static <T extends Service> void runStartedService(Class<T> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedService();
            while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
                intent = shadowOf(app).getNextStartedService();
            }
            found[0] = intent;
            return intent != null;
        }, 100L);
        Robolectric.buildService(type, found[0]).create().startCommand(0, 1);
    }

    /** The visible view below root whose text view (id) shows the text, after a layout pass. */
    static View row(ViewGroup list, int id, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
