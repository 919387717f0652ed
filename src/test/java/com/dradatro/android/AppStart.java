package com.dradatro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.service.impl.DradatroService;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app as a user would: the Application that the manifest names boots, the manifest's
 * launcher activity starts, and each activity that it starts in turn is followed. For each one it
 * prints the activity and the texts on its screen, and saves a picture of the screen to
 * target/app-start-N.png. The app talks to the server replacement, started here on a free port.
 * With -Dstart.loggedIn=true a logged-in user is stored in the settings first. Run by the README's
 * start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        StubServer server = new StubServer(0);
        server.start();
        Webservice.setBaseUrl(server.getBaseUrl());
        System.setProperty("dradatro.geocode.baseUrl", server.getBaseUrl());
        System.out.println("Server replacement: " + server.getBaseUrl());
        // the home screen binds the tracking service, as the system would create it
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, DradatroService.class),
                new ComponentName(context, DradatroService.class), Robolectric.buildService(DradatroService.class).create().get().onBind(new Intent()));
        if (Boolean.getBoolean("start.loggedIn")) {
            User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
            user.id.set(1L);
            user.email.set("rider@example.com");
            System.out.println("Logged-in user stored: " + user.email.get());
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, 0);
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context, launchers.get(0).activityInfo.name);
        for (int step = 1; next != null && step <= 5; step++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            Activity activity = controller.get();
            // Lets delayed work such as the splash delay run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            report(step, activity);
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null;
            }
        }
        server.stop();
    }

    private static void report(int step, Activity activity) throws Exception {
        System.out.println("Shown activity " + step + ": " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // the screen as the host laid it out (Robolectric's default screen, 320 x 470)
        int width = root.getWidth();
        int height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/app-start-" + step + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen saved to " + file.getPath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
