/*
 * Receives reported heart rates with their timestamps, connection status codes and paired device
 * ids.
 */
package com.a.a;

public abstract interface HeartRateListener
{
  public abstract void onHeartBeatReceived(int heartRate, long timestamp);
  
  public abstract void onConnectionStatusChanged(int status);
  
  public abstract void onDevicePaired(byte deviceId);
}
