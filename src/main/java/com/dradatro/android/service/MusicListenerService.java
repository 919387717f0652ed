/*
 * Watches music playback in other apps through a RemoteController and republishes every change as
 * a sticky EventBus event. The service is a notification listener because the framework accepts
 * RemoteController registration only from one; the notification callbacks themselves do nothing.
 * RemoteController callbacks build metadata, playback state and transport control events, post
 * them sticky, and keep the latest of each in a field. Incoming EventBus events run the other way:
 * they change the artwork size, send media keys to the playing app, or ask for the cached state to
 * be posted again. The service registers with both EventBus and AudioManager in onCreate and
 * unregisters in onDestroy.
 */
package com.dradatro.android.service;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataEditor;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.media.RemoteControllerHelper;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import com.dradatro.android.events.bolt.music.ArtworkConfigurationEvent;
import com.dradatro.android.events.bolt.music.MediaKeyEvent;
import com.dradatro.android.events.bolt.music.MusicMetadataChangedEvent;
import com.dradatro.android.events.bolt.music.MusicStateChangedEvent;
import com.dradatro.android.events.bolt.music.PostCurrentMusicStateEvent;
import com.dradatro.android.events.bolt.music.TransportControlEvent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Background service that keeps listeners informed about music playback in other applications
 * by posting sticky music events on the {@link EventBus}.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MusicListenerService extends NotificationListenerService implements RemoteController.OnClientUpdateListener
{

    /**
     * Created in onCreate and registered with AudioManager; the onEvent handlers check it for null
     * because they can run on EventBus threads.
     */
    private RemoteController remoteController;
    private RemoteControllerHelper remoteControllerHelper;
    /**
     * The last event of each kind that was posted, kept so PostCurrentMusicStateEvent can post
     * them again; each stays null until its first callback arrives.
     */
    private MusicMetadataChangedEvent currentMusicMetadataChangedEvent;
    private MusicStateChangedEvent currentMusicStateChangedEvent;
    private TransportControlEvent currentTransportControlEvent;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Registering here is what routes ArtworkConfigurationEvent, MediaKeyEvent and
        // PostCurrentMusicStateEvent to the onEvent methods below.
        EventBus.getDefault().register(this);

        //init remote controller
        this.remoteController = new RemoteController(this, this);
        // Default artwork size of 400 by 400 pixels, used until an ArtworkConfigurationEvent
        // supplies other dimensions.
        this.remoteController.setArtworkConfiguration(400, 400);

        //set helper
        this.remoteControllerHelper = new RemoteControllerHelper(remoteController, this);

        // register remote controller
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Until registration succeeds, none of the onClient callbacks arrive.
        audioManager.registerRemoteController(remoteController);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Undoes the registration from onCreate, so the controller stops receiving updates once
        // the service is gone.
        audioManager.unregisterRemoteController(remoteController);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        // do nothing
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn)
    {
        // do nothing
    }

    @Override
    public void onClientChange(boolean clearing)
    {
        // Clearing means the music client went away. All metadata fields are nulled and the state
        // is set to paused, so subscribers holding sticky events stop showing the old track as
        // playing.
        if (clearing)
        {
            currentMusicMetadataChangedEvent = new MusicMetadataChangedEvent(null, null, null, null, null);
            EventBus.getDefault().postSticky(currentMusicMetadataChangedEvent);
            currentMusicStateChangedEvent = new MusicStateChangedEvent(RemoteControlClient.PLAYSTATE_PAUSED);
            EventBus.getDefault().postSticky(currentMusicStateChangedEvent);
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state)
    {
        // Overload without timing data; the MusicStateChangedEvent carries only the state.
        currentMusicStateChangedEvent = new MusicStateChangedEvent(state);
        EventBus.getDefault().postSticky(currentMusicStateChangedEvent);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed)
    {
        // Overload with position data: stateChangeTimeMs, currentPosMs and speed let subscribers
        // work out the current playback position.
        currentMusicStateChangedEvent = new MusicStateChangedEvent(state, stateChangeTimeMs, currentPosMs, speed);
        EventBus.getDefault().postSticky(currentMusicStateChangedEvent);
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags)
    {
        // The flags describe which transport controls, such as next or previous, the current
        // client supports.
        currentTransportControlEvent = new TransportControlEvent(transportControlFlags);
        EventBus.getDefault().postSticky(currentTransportControlEvent);
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor)
    {
        // Tags the metadata with the package of the app that is playing.
        String packageName = this.remoteControllerHelper.getRemoteControlClientPackageName();

        // Artist is read from the artist key.
        String artist = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, null);
        String track = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, null);
        String album = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, null);
        // The bitmap is delivered at the size last set with setArtworkConfiguration; null is
        // passed when the client sends no artwork.
        Bitmap artwork = metadataEditor.getBitmap(MediaMetadataEditor.BITMAP_KEY_ARTWORK, null);

        currentMusicMetadataChangedEvent = new MusicMetadataChangedEvent(packageName, track, artist, album, artwork);
        EventBus.getDefault().postSticky(currentMusicMetadataChangedEvent);
    }

    public void onClientSessionEvent(String eventId, Bundle extras)
    {
        // do nothing
    }

    public void onEvent(ArtworkConfigurationEvent artworkConfigurationEvent)
    {
        if (remoteController != null)
        {
            // Changes the artwork size that later metadata updates deliver.
            remoteController.setArtworkConfiguration(artworkConfigurationEvent.getWidth(), artworkConfigurationEvent.getHeight());
        }
    }

    public void onEvent(MediaKeyEvent mediaKeyEvent)
    {
        if (remoteController != null)
        {
            // send key down followed by key up
            remoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, mediaKeyEvent.getKeyCode()));
            // The key-up event completes a press; a single down event would look like a held key
            // to the receiving app.
            remoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, mediaKeyEvent.getKeyCode()));
        }
    }

    /**
     * Reposts the current sticky music events.
     */
    public void onEvent(PostCurrentMusicStateEvent postCurrentMusicStateEvent)
    {
        // Each cached event is posted again only if it exists, so a request made before any
        // callback posts nothing.
        if (currentMusicMetadataChangedEvent != null)
        {
            EventBus.getDefault().postSticky(currentMusicMetadataChangedEvent);
        }
        if (currentMusicStateChangedEvent != null)
        {
            EventBus.getDefault().postSticky(currentMusicStateChangedEvent);
        }
        if (currentTransportControlEvent != null)
        {
            EventBus.getDefault().postSticky(currentTransportControlEvent);
        }
    }

    /**
     * Changes the synchronization mode in the framework to one of the available predefined modes.
     * Uses reflection to reach <code>IRemoteControlDisplay</code> and
     * <code>AudioManager.remoteControlDisplayWantsPlaybackPositionSync()</code>.
     * Position synchronization is always requested for the service's own remote controller.
     * 
     * @param remoteController Remote Controller (not used)
     * @param syncMode synchronization mode
     */
    private void setSynchronizationMode(RemoteController remoteController, int syncMode)
    {
        // Only the two predefined modes pass; any other value throws before reflection starts.
        if (syncMode != RemoteController.POSITION_SYNCHRONIZATION_NONE
            && syncMode != RemoteController.POSITION_SYNCHRONIZATION_CHECK)
        {
            throw new IllegalArgumentException("Unknown synchronization mode " + syncMode);
        }

        // -- replacement for IRemoteControlDisplay.class --
        Class<?> commons = null;
        try 
        {
        	// The interface is hidden from the public SDK, so it is loaded by name to build the
        	// method signature below.
        	commons = Class.forName("android.media.IRemoteControlDisplay");
        }
        catch(ClassNotFoundException e) 
		{
        	throw new RuntimeException("Class IRemoteControlDisplay doesn't exist, can't access it with reflection");
		}
        
        // -- replacement for AudioManager.remoteControlDisplayWantsPlaybackPositionSync() --
        Method remoteControlDisplayWantsPlaybackPositionSync = null;
        try 
        {
			// The lookup uses the exact parameter types (IRemoteControlDisplay, boolean); a
			// framework with a different signature ends in the RuntimeException.
			remoteControlDisplayWantsPlaybackPositionSync = AudioManager.class.getDeclaredMethod(
		               "remoteControlDisplayWantsPlaybackPositionSync", commons, boolean.class);
			remoteControlDisplayWantsPlaybackPositionSync.setAccessible(true);
		} 
        catch (NoSuchMethodException e) 
		{
        	// needed if method signature changes
        	throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() " +
        			"doesn't exist, can't access it with reflection");
		}

        // -- replacement for RemoteController.mRcd --
        Field mRcdField = null;
        Object mRcd = null;
        try
        {
	        mRcdField = RemoteController.class.getDeclaredField("mRcd");
	        mRcdField.setAccessible(true);
	        // Reads the display object from this service's own remoteController field.
	        mRcd = mRcdField.get(this.remoteController);
        } 
        catch (NoSuchFieldException e) 
		{
        	// if private field mRcd doesn't exist
        	throw new RuntimeException("Field mRcd doesn't exist, can't access it with reflection");
		} 
        catch (IllegalAccessException e) 
        {
        	// if the access to the field is illegal
        	throw new RuntimeException("Field mRcd can't be accessed - access denied");
		}
        catch (IllegalArgumentException e)
        {
        	// if some other problem occured accessing the field
        	throw new RuntimeException("Field mRcd can't be accessed - invalid argument");
        }
        
        // -- finishing --
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        try 
        {
            // The display object is cast to the hidden interface type to match the method's first
            // parameter. Every reflection failure above is turned into an unchecked
            // RuntimeException.
            remoteControlDisplayWantsPlaybackPositionSync.invoke(audioManager, commons.cast(mRcd), true);
        } 
        catch (IllegalAccessException e) 
        {
        	// if the access to the method is illegal
        	throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - access denied");
		}
        catch (IllegalArgumentException e)
        {
        	// if the parameters are illegal
        	throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid arguments");
        }
        catch (InvocationTargetException e)
        {
        	// if the target of invocation is illegal
        	throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid invocation target");
        }
    }

}
