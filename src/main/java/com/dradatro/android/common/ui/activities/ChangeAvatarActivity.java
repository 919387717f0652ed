/*
 * Hosts the avatar-picking fragment in a single-fragment screen and returns the chosen image file
 * to the caller. The fragment reports through onLoadingChanged, which stores a flag and rebuilds
 * the menu so the done item shows or hides. Pressing done reads the fragment's file and returns
 * RESULT_OK with a "photoPath" extra, or RESULT_CANCELED when there is no file.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.fragments.ChangeAvatarFragment;
import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;

import java.io.File;

public class ChangeAvatarActivity extends DradatroEmptyFragmentActivity implements ChangeAvatarFragment.ChangeAvatarListener
{
	private boolean photoSelected;
	private ChangeAvatarFragment avatarFragment;

	public ChangeAvatarActivity()
	{
		super();
		this.photoSelected = false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// Created before super.onCreate so that getFragment already has an instance if the base
		// activity asks for it during its own onCreate.
		this.avatarFragment = ChangeAvatarFragment.newInstance();
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (!DradatroUtils.isTablet(this))
		{
			// Phones are locked to portrait; tablets keep whatever orientation the device has.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		TrackingReporterProvider.getTrackingReporter2().trackScreen(this, "avatar_chooser");
	}

	@Override
	protected final Fragment getFragment()
	{
		return this.avatarFragment;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		FacebookAppProvider.getInstance().onResume(this);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(AppResources.MenuIds.changeAvatar, menu);
		// The done item starts hidden, because photoSelected stays false until the fragment calls
		// onLoadingChanged.
		menu.findItem(AppResources.Id.menuAvatarDone).setVisible(this.photoSelected);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home)
		{
			// If the icon/home button was pressed, finish activity without success
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		else if (itemId == AppResources.Id.menuAvatarDone)
		{
			final File avatarFile = this.avatarFragment.getAvatarFile();
			if (avatarFile != null)
			{
				// Fill the intent with the file name
				final Intent intent = new Intent();
				intent.putExtra("photoPath", avatarFile.getAbsolutePath());
				// The absolute path is passed so the caller can open the file without knowing the
				// fragment's directory.
				this.setResult(RESULT_OK, intent);
			}
			// Otherwise, don't pass any extras and return that there is no avatar file available
			else
			{
				this.setResult(RESULT_CANCELED);
			}
			this.finish();
		}

		// Every item, handled or not, is reported as consumed.
		return true;
	}

	@Override
	public final void onLoadingChanged(final boolean isLoading)
	{
		this.photoSelected = isLoading;
		// Makes onCreateOptionsMenu run again so the done item's visibility follows the new flag.
		this.supportInvalidateOptionsMenu();
	}
}
