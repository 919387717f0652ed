/*
 * Shows a preference screen built from the sony_smartwatch_prefs XML resource, which onCreate adds
 * after the base activity is set up.
 */
package com.dradatro.android.remoteControl.smartwatch.sony;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dradatro.android.mountainbike.lite.R;

public class SmartWatchPreferenceActivity extends PreferenceActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.sony_smartwatch_prefs);
  }
}
