package android.media;

import android.app.PendingIntent;
import android.content.Context;

import java.lang.reflect.Field;

/**
 * Reads what RemoteController keeps to itself: the package of the app whose remote control client
 * is current. Placed in android.media to sit beside RemoteController.
 */
public final class RemoteControllerHelper {
    private final RemoteController remoteController;

    public RemoteControllerHelper(RemoteController remoteController, Context context) {
        this.remoteController = remoteController;
    }

    /**
     * The package of the current client's media button intent, or null when there is none or the
     * platform keeps it elsewhere.
     */
    public String getRemoteControlClientPackageName() {
        try {
            Field field = RemoteController.class.getDeclaredField("mClientPendingIntentCurrent");
            field.setAccessible(true);
            Object intent = field.get(remoteController);
            if (intent instanceof PendingIntent) {
                return ((PendingIntent) intent).getCreatorPackage();
            }
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
