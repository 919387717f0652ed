/*
 * Runs a foreground service that downloads map tiles for a rectangular area chosen by the caller
 * and shows the download's progress in a notification. onStartCommand reads the area corners and
 * map type from the intent, rejects incomplete requests, and replaces any download that is already
 * running. It then registers a broadcast receiver for the notification's cancel button, posts the
 * foreground notification and starts a DownloadMapTileTask. The task's listener updates that same
 * notification as progress arrives and swaps it for a dismissable one when the download finishes.
 * All paths share notification id 1337, so each update replaces the one before it.
 */
package com.dradatro.android.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.map.DownloadMapTileTask;
import com.dradatro.android.map.MapTileUtils;
import com.dradatro.android.map.OsmTileProvider;
import com.dradatro.android.map.TileCoordinate;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.AppConstants;

import java.util.LinkedList;
import java.util.List;

public class MapTileDownloadService extends Service
{
	/**
	 * Builder for the ongoing progress notification, reused by onProgress and replaced by a fresh
	 * builder in onFinished.
	 */
	NotificationCompat.Builder notificationBuilder;
	
	/**
	 * Looked up again in the receiver and in onFinished if still null, because those callbacks may
	 * run when it has not been set.
	 */
	NotificationManager notificationManager;
	
	/**
	 * Format string with one placeholder that receives the percentage text, such as "0%" or "42%".
	 */
	String progressMessage;
	
	int notificationIcon = R.drawable.ic_stat_notification;
	
	private GpsCoordinate topLeft;
	
	private GpsCoordinate bottomRight;
	
	/**
	 * Only one download runs at a time; a new start command cancels the previous task before
	 * assigning this field.
	 */
	private DownloadMapTileTask tileDownloadTask;
	
	private AppConstants.MapProvider tileSource;
	
	/**
	 * Kept so that a later start, or onDestroy, can unregister it; registering twice without
	 * unregistering would leave a stale receiver behind.
	 */
	private BroadcastReceiver cancelReceiver;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The super result is only a starting value; each branch below overwrites it.
		int ret = super.onStartCommand(intent, flags, startId);
		
		// When the system restarts a sticky service it delivers a null intent, which lands in the
		// else branch and stops the service.
		if(intent != null && intent.getExtras() != null)
		{
			// Float.MAX_VALUE and -1 serve as "missing" markers, so a request lacking any of the
			// five extras is rejected by the check below.
			float topLeftLon = intent.getFloatExtra("topLeftLon", Float.MAX_VALUE);
			float topLeftLat = intent.getFloatExtra("topLeftLat", Float.MAX_VALUE);
			float bottomRightLon = intent.getFloatExtra("bottomRightLon", Float.MAX_VALUE);
			float bottomRightLat = intent.getFloatExtra("bottomRightLat", Float.MAX_VALUE);
			int mapType = intent.getIntExtra("mapType", -1);
			
			if(topLeftLat != Float.MAX_VALUE && topLeftLon != Float.MAX_VALUE && bottomRightLat != Float.MAX_VALUE && bottomRightLon != Float.MAX_VALUE && mapType != -1)
			{
				topLeft = new GpsCoordinate(topLeftLon, topLeftLat, -1f);
				bottomRight = new GpsCoordinate(bottomRightLon, bottomRightLat, -1f);
				
				// Resolves the integer extra to the provider that is handed to OsmTileProvider.
				tileSource = AppConstants.MapProvider.fromId(mapType);
				
				progressMessage = getString(R.string.map_tile_download_notification_message_downloading);
				
				//a new start replaces a running download
				if(cancelReceiver != null)
				{
					// Unregistering before a new receiver is created stops a second receiver from
					// cancelling the new task twice.
					unregisterReceiver(cancelReceiver);
				}
				if(tileDownloadTask != null)
				{
					tileDownloadTask.cancel(true);
				}
				
				//add some filtering
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("cancelDownload");
				// Reacts to the broadcast sent by the notification's cancel action. It cancels the
				// task, drops foreground state without removing the notification (false), stops
				// the service and then removes notification 1337 itself.
				cancelReceiver = new BroadcastReceiver() {
					
					@Override
					public void onReceive(Context context, Intent intent)
					{
						if(intent.getAction().equals("cancelDownload"))
						{
							tileDownloadTask.cancel(true);
							
							if(notificationManager == null)
							{
								notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);								
							}
							
							stopForeground(false);
							stopSelf();
							notificationManager.cancel(1337);
						}
						
					}
				};
				// Registered at runtime, so the receiver is active only while a download started
				// by this service is running.
				registerReceiver(cancelReceiver, intentFilter);

				notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);				
				notificationBuilder = new NotificationCompat.Builder(this);
				notificationBuilder.setContentTitle(getString(R.string.map_tile_download_notification_title)) //set primary title
					.setContentText(String.format(progressMessage, "0%")) //set secondary title
					.setSmallIcon(notificationIcon) //set notification icon
					.setProgress(100, 0, false)  //reset progress
					.setOngoing(true); //add notification to ongoing list
				
				//Create PendingIntent in order to set the contentIntent of the notification
				Intent notificationIntent = new Intent(getApplicationContext(), NavigatorActivity.class);
				// CLEAR_TOP brings an existing NavigatorActivity to the front instead of stacking
				// a new copy on top of it.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				//create cancel intent
				Intent cancelIntent = new Intent("cancelDownload");
				// Broadcast PendingIntent whose action matches the filter above, so tapping the
				// cancel button reaches cancelReceiver.
				PendingIntent pContIntent = PendingIntent.getBroadcast(MapTileDownloadService.this, 0, cancelIntent, 0);
				
				notificationBuilder.setContentIntent(contentIntent);
				notificationBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.cancel), pContIntent);
				
				// Going foreground posts the notification under id 1337; the listener below
				// updates it by calling notify with the same id.
				startForeground(1337, notificationBuilder.build()); //same id as used by the download listener
				
				tileDownloadTask = new DownloadMapTileTask(this, new OsmTileProvider(this, tileSource), new DownloadMapTileTask.DownloadListener()
				{

					@Override
					public void onProgress(int progress)
					{	
						// The percentage is inserted into progressMessage; for example, progress
						// 42 sets the bar to 42 of 100 and the text to the message with "42%".
						notificationBuilder.setProgress(100, progress, false).setContentText(String.format(progressMessage, progress+"%"));
						notificationManager.notify(1337, notificationBuilder.build());
					}

					@Override
					public void onFinished()
					{						
						//recreate the notification in order to remove the cancel action 
						notificationBuilder = new NotificationCompat.Builder(MapTileDownloadService.this);
						
						if(notificationManager == null)
						{
							notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);								
						}
						
						String text = getString(R.string.map_tile_download_notification_message_finished);
						notificationBuilder.setContentText(text)
								.setSmallIcon(notificationIcon)
								.setContentTitle(getString(R.string.map_tile_download_notification_title))
								.setProgress(0, 0, false) //reset progress 
								.setOngoing(false)	//remove notification from ongoing list
								.setAutoCancel(true);
						
						//Create PendingIntent in order to set the contentIntent of the notification
						PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
						notificationBuilder.setContentIntent(contentIntent);
						
						// stopForeground(false) leaves the notification visible, so the notify
						// call below can replace it with the finished version, which has no
						// progress bar or cancel action and can be dismissed.
						stopForeground(false);
						stopSelf();
						notificationManager.notify(1337, notificationBuilder.build()); //same id as the foreground notification
					}
				});
				
				//gather all tiles within the selected area
				List<TileCoordinate> tileList = new LinkedList<TileCoordinate>();
				// The list passed here supplies the tile coordinates that are copied into the
				// array the task executes on.
				MapTileUtils.estimateDownloadSize(topLeft, bottomRight, tileList);
				TileCoordinate[] tiles = new TileCoordinate[tileList.size()];
				tileList.toArray(tiles);
				
				//start download
				tileDownloadTask.execute(tiles);
				
				// The service asks to be restarted if the system kills it; such a restart arrives
				// with a null intent and ends in stopSelf.
				ret = START_STICKY;
			}
			else
			{
				//no boundaries - just stop the service
				stopSelf();
				ret = START_NOT_STICKY;
			}
		}
		else
		{
			//no extras - just stop the service
			stopSelf();
			ret = START_NOT_STICKY;
			
		}		
		
		return ret;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{		
		return null;
	}

	@Override
	public void onDestroy()
	{
		// Only the receiver is released here; the download task is not cancelled in this method.
		super.onDestroy();
		
		// the receiver is only registered when a download was started
		if(cancelReceiver != null)
		{
			unregisterReceiver(cancelReceiver);
		}
	}
}
