/*
 * Lets a separately installed companion app read or replace this app's expert settings through
 * activity results. onCreate first requires the calling package to share this app's signature. For
 * the RETRIEVE_SETTINGS action it returns the registered settings as a parcelable list extra. For
 * WRITE_SETTINGS it copies each incoming value onto the registered setting with the same identity
 * and class. The activity finishes within onCreate and shows no UI.
 */
package com.dradatro.android.common.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.data.expertSettings.BooleanSetting;
import com.dradatro.android.common.data.expertSettings.IntegerSetting;
import com.dradatro.android.common.data.expertSettings.Setting;
import com.dradatro.android.common.data.expertSettings.StringSetting;
import com.dradatro.android.common.util.Logger;

import java.util.ArrayList;

public class ExpertModeProviderActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );

		// check signatures
		if ( getPackageManager().checkSignatures(getCallingPackage(), getPackageName() ) != PackageManager.SIGNATURE_MATCH )
		{
			// A caller signed with a different certificate gets no result set, and the activity
			// just closes.
			finish();
			return;
		}

		String action = getIntent().getAction();
		Intent callerIntent = new Intent();

		if ( action.equals( "com.dradatro.android.RETRIEVE_SETTINGS" ) )
		{
			callerIntent.putParcelableArrayListExtra( "settings", getExpertSettings() );
			setResult( RESULT_OK, callerIntent );
		}
		else if ( action.equals( "com.dradatro.android.WRITE_SETTINGS" ) )
		{
			ArrayList<Setting<?>> settings = getIntent().getParcelableArrayListExtra( "settings" );
			// A missing extra, or any setting that cannot be matched, makes the whole write report
			// RESULT_CANCELED, although the settings that did match have still been applied.
			if ( settings == null || applyExpertSettings( settings ) == false )
			{
				setResult( RESULT_CANCELED, callerIntent );
			}
			else
			{
				setResult( RESULT_OK, callerIntent );
			}
		}

		finish();
	}

	private static ArrayList<Setting<?>> getExpertSettings()
	{
		ArrayList<Setting<?>> settings = new ArrayList<Setting<?>>();
		// The project configuration fills the given list with its registered settings.
		ApplicationStatus.getInstance().getProjectConfiguration().getExpertSettings( settings );
		return settings;
	}

	private boolean applyExpertSettings( ArrayList<Setting<?>> settingList )
	{
		boolean result = true;

		ArrayList<Setting<?>> registeredSettings = getExpertSettings();

		for ( Setting<?> setting : settingList )
		{
			boolean foundRegisteredSetting = false;

			// Lookup uses indexOf, so an incoming setting matches through the Setting class's
			// equals. The class check below then rejects a match whose concrete type differs,
			// which keeps the casts that follow valid.
			int index = registeredSettings.indexOf( setting );
			if ( index != -1 )
			{
				Setting<?> registeredSetting = registeredSettings.get( index );

				if ( setting.getClass().equals( registeredSetting.getClass() ) )
				{
					foundRegisteredSetting = true;

					// We have to cast to one of the child classes to access the member of the setting
					// Otherwise java just tries to access the member of the abstract base class setting
					if ( setting instanceof StringSetting )
					{
						( (StringSetting) registeredSetting ).setValue( ( (StringSetting) setting ).getValue() );
					}
					else if ( setting instanceof IntegerSetting )
					{
						( (IntegerSetting) registeredSetting ).setValue( ( (IntegerSetting) setting ).getValue() );
					}
					else if ( setting instanceof BooleanSetting )
					{
						( (BooleanSetting) registeredSetting ).setValue( ( (BooleanSetting) setting ).getValue() );
					}
				}
			}

			// The loop continues after a miss, so one unknown setting fails the result without
			// stopping the remaining settings from being applied.
			if ( !foundRegisteredSetting )
			{
				result = false;
			}
		}

		return result;
	}

	public static final boolean isExpertModeInstalled( Context context )
	{
		boolean result = false;

		try
		{
			// check signatures
			int checkSignatures = context.getPackageManager().checkSignatures( context.getPackageName(), "com.dradatro.android.expertMode" );
			// Compares this app's signature with the companion package's signature; only a match
			// counts as installed. Any exception is logged and reported as false.
			if ( checkSignatures == PackageManager.SIGNATURE_MATCH )
			{
				result = true;
			}
		}
		catch ( Exception e )
		{
			Logger.warn( "ExpertModeProviderActivity", "Could not verify expert mode app", e );
		}
        return result;
    }

}
