/*
 * Lets the user pick a photo, shows it in a CropView for cropping, and on request writes the
 * cropped image to a file in the app cache directory. PhotoCapture runs the picker and keeps its
 * state across recreation through saveState and restoreState. The picker opens by itself on first
 * creation and again when the select button is clicked. Results with request code 1337 either load
 * the photo into the crop view or finish the host activity. Failures show in a status view, and a
 * host activity that implements ChangeAvatarListener is told the success flag each time.
 */
package com.dradatro.android.common.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.layout.CropView;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.PhotoCapture;
import com.dradatro.android.common.util.log.Logger;

import java.io.File;

public final class ChangeAvatarFragment extends Fragment implements View.OnClickListener
{
	public interface ChangeAvatarListener
	{
		/**
		 * Receives the success flag each time a status is shown; true means the image loaded and
		 * the status view is hidden.
		 */
		public void onLoadingChanged(boolean isLoading);
	}

	private PhotoCapture photoHelper;
	private File imageFile;

	private CropView cropView;
	private View statusView;
	private TextView statusText;

	private ChangeAvatarListener listener;

	public ChangeAvatarFragment() {
		photoHelper = new PhotoCapture("avatar");
	}

	public static ChangeAvatarFragment newInstance()
	{
		return new ChangeAvatarFragment();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		photoHelper.saveState(outState);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The name is "avatar.jpg_" followed by the current milliseconds, so each onCreate,
		// recreation included, targets a new file.
		String filename = "avatar.jpg_" + System.currentTimeMillis();
		File cacheDir = new File(FileUtil.getCacheDirPath(getActivity()));

		imageFile = new File(cacheDir, filename);

		if (savedInstanceState != null)
		{
			photoHelper.restoreState(savedInstanceState);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(AppResources.Layout2.fragment_change_avatar, null);

		view.findViewById(AppResources.Id.change_avatar_select_photo).setOnClickListener(this);

		cropView = (CropView) view.findViewById(AppResources.Id.change_avatar_crop_view);
		statusView = view.findViewById(AppResources.Id.change_avatar_status);
		statusText = (TextView) view.findViewById(AppResources.Id.change_avatar_status_text);

		// Stays hidden until showStatus reports a failure.
		statusView.setVisibility(View.GONE);

		return view;
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is optional; without it, status messages still appear but nobody is
		// notified.
		if (activity instanceof ChangeAvatarListener) {
			this.listener = (ChangeAvatarListener) activity;
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// onActivityCreated runs on every creation, so the picker opens only on the first one.
		if (savedInstanceState == null)
		{
			launchPhotoPicker();
		}
	}

	@Override
    public final void onClick(View v)
	{
		if (v.getId() == AppResources.Id.change_avatar_select_photo)
		{
			launchPhotoPicker();
		}
	}

	private void launchPhotoPicker()
	{
		photoHelper.startImagePicker(this);
	}

	@Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// PhotoCapture sees every result before the request code is checked.
		photoHelper.onActivityResult(getActivity().getApplicationContext(), requestCode, resultCode, data);

		if (requestCode == 1337)
		{
			if (resultCode != Activity.RESULT_OK)
			{
				showStatus(false, AppResources.StringResources.change_avatar_no_photo_selected);
				// Leaving the picker without a photo closes the whole host activity.
				getActivity().finish();
			}
			else
			{
				try
				{
					boolean success = cropView.loadImage(photoHelper.getPhotoFile());
					// On success the status view is hidden, so the message set here only shows
					// when loading fails.
					showStatus(success, AppResources.StringResources.change_avatar_photo_not_loaded);
				}
				catch (Exception e)
				{
					showStatus(false, AppResources.StringResources.change_avatar_photo_load_failed);
					Logger.e("ChangeAvatarFragment", "Failed to load photo", e);
				}
			}
		}
	}

	public final File getAvatarFile()
	{
		File result = null;

		// Returns null when the fragment is not added, the view has not been created, or the save
		// fails or leaves no file.
		if (isAdded() && cropView != null)
		{
			boolean success = cropView.saveCroppedImage(imageFile);
			if (!success || !imageFile.exists())
			{
				showStatus(false, AppResources.StringResources.change_avatar_photo_save_failed);
			}
			else
			{
				result = imageFile;
			}
		}

		return result;
	}

	private void showStatus(boolean success, int errorMsgId)
	{
		statusView.setVisibility(success ? View.GONE : View.VISIBLE);
		// A zero id leaves the previous message text in place.
		if (errorMsgId != 0)
		{
			statusText.setText(errorMsgId);
		}

		if (listener != null)
		{
			listener.onLoadingChanged(success);
		}
	}
}
