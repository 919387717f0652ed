/*
 * Saves a captured photo as a downscaled, orientation-corrected JPEG under the app's DCIM files
 * folder and records it against a session with its position, elapsed time and distance. It also
 * points the camera's output at the geotag content provider and resets the shared capture file
 * before a capture. Saving reads the image twice: first its bounds only, to pick a sample size,
 * then the pixels, which are scaled so the longer side equals the size limit and rotated from
 * EXIF. Any failure is logged, shown in a dialog and returned as false. A separate method supplies
 * a story-run or terrain image for session summaries.
 */
package com.dradatro.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.contentProvider.GeoTagContentProvider;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.GeotaggedPhoto;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.layout.DialogHelper;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class GeoTagPhotoUtils {
	private static final String PHOTO_GEOTAG_FILE_NAME = "session_last_geotag.jpg";

	/**
	 * Returns false when decoding, writing or queuing the record failed; an error dialog has then
	 * already been shown.
	 */
	public static boolean geoTagPhoto(Activity activity, int sessionId, GpsCoordinate gpsCoordinate, int durationInMs, int distanceInMeter, Uri geoTagImageUri) {
		return savePhotoAndResumeSession(activity, sessionId, gpsCoordinate, durationInMs, distanceInMeter, geoTagImageUri);
	}

	/**
	 * The camera writes into the content provider's URI instead of a MediaStore entry.
	 */
	public static void putOutputUri(Intent intent) {
		intent.putExtra(MediaStore.EXTRA_OUTPUT, GeoTagContentProvider.contentUri);
	}

	/**
	 * Deletes and recreates the file so the next capture starts from an empty file; a failed
	 * create is only logged.
	 */
	public static void clearPhotoOutputFile(Context context) {
		File file = new File(context.getFilesDir(), PHOTO_GEOTAG_FILE_NAME);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			Log.e("GeoTagPhotoUtils", "clearPhotoOutputFile", e);
		}
	}


	private static boolean savePhotoAndResumeSession(Activity activity, int sessionId, GpsCoordinate gpsCoordinate, int durationInMs,
													 int distanceInMeter, Uri photoUri) {
		try {
			Context applicationContext = activity.getApplicationContext();
			long currentTime = System.currentTimeMillis();

			// The limit, in pixels, for the longer edge of the stored image.
			int photoMaxSize = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().maxGeoImageSize.get();

			File pictureDir = new File(FileUtil.getFilesDirPath(applicationContext) + File.separator + "DCIM");
			String dateStringSdFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(new Date(System.currentTimeMillis()));
			String filename = new File(pictureDir, "sportapp" + dateStringSdFormat + ".jpg").getAbsolutePath();
			int imgOrientation = FileUtil.getImageOrientation(applicationContext, photoUri);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass allocates no pixels and only fills outWidth and outHeight. Decoding
			// consumes the stream, so a new one is opened for the real decode.
			options.inJustDecodeBounds = true;
			InputStream boundsStream = applicationContext.getContentResolver().openInputStream(photoUri);
			try {
				BitmapFactory.decodeStream(boundsStream, null, options);
			} finally {
				if (boundsStream != null) {
					boundsStream.close();
				}
			}
			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;
			options.inSampleSize = 1;
			// The sample size comes from the shorter side. For example, 4000 × 3000 with a limit
			// of 1024 gives 3000 / 1024 = 2.93, rounded to 3.
			if (imageHeight > photoMaxSize || imageWidth > photoMaxSize) {
				final int halfHeight = imageHeight;
				final int halfWidth = imageWidth;
				if (halfWidth > halfHeight) {
					options.inSampleSize = Math.round((float) halfHeight / photoMaxSize);
				} else {
					options.inSampleSize = Math.round((float) halfWidth / photoMaxSize);
				}
			}
			options.inJustDecodeBounds = false;

			Bitmap bm;
			InputStream decodeStream = applicationContext.getContentResolver().openInputStream(photoUri);
			try {
				bm = BitmapFactory.decodeStream(decodeStream, null, options);
			} finally {
				if (decodeStream != null) {
					decodeStream.close();
				}
			}
			// The longer side becomes photoMaxSize and the other keeps the ratio, so images below
			// the limit are enlarged too. For example, 1333 × 1000 with 1024 gives 1024 × 768.
			int width = bm.getWidth();
			int height = bm.getHeight();
			int newWidth = photoMaxSize;
			int newHeight = photoMaxSize;
			if (width < height) {
				newWidth = (int) ((((float) width) / height) * newHeight);
			} else {
				newHeight = (int) ((((float) height) / width) * newWidth);
			}
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			int rotateDegree = 0;
			// Flip or unknown orientations leave the rotation at 0.
			switch (imgOrientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					rotateDegree = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotateDegree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotateDegree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotateDegree = 270;
					break;

			}
			Matrix matrix = new Matrix();
			matrix.preScale(scaleWidth, scaleHeight);
			matrix.preRotate(rotateDegree);
			// Scaling and rotation are applied to the whole source in one pass, with filtering on.
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

			FileUtil.saveBitmap(filename, resizedBitmap, Bitmap.CompressFormat.JPEG, 100);
			//free memory
			resizedBitmap.recycle();
			bm.recycle();

			int imageWidthSized = newWidth;
			int imageHeightSized = newHeight;
			File photo = new File(filename);
			// The size is read from the written file, so it reflects the JPEG compression.
			long imageSizeInByte = photo.length();
			String idList = "";
			GeotaggedPhoto geotaggedPhoto = new GeotaggedPhoto(sessionId, currentTime, imageWidthSized, imageHeightSized,
					(int) imageSizeInByte, filename, idList, currentTime, durationInMs, distanceInMeter, false, gpsCoordinate, null);

			final SessionDatabase db = SessionDatabase.getInstance(activity);
			// The insert is queued asynchronously, so a true result means the file was written and
			// the record queued, not that the row exists yet.
			db.addGeoTaggedPhotoAsync(geotaggedPhoto);
		} catch (Throwable t) {
			if (t instanceof OutOfMemoryError) {
				Log.e("GeoTagPhotoUtils", "convertPhotoSendMessageAndResumeSession, outOfMemoryError", t);
			} else if (t instanceof Exception) {
				Log.e("GeoTagPhotoUtils", "convertPhotoSendMessageAndResumeSession, Exception", t);
			}

			// The dialog is skipped for a finishing activity, where showing it is pointless.
			if (activity != null && !activity.isFinishing()) {
				DialogHelper.showDialog(activity, new AlertDialog.Builder(activity)
						.setMessage(R.string.error_geotag_save_photo)
						.setPositiveButton(R.string.ok, null).create());
			}

			return false;
		}

		return true;
	}

	@NonNull
	public static List<GeotaggedPhoto> getGeotaggedPhotos(Context context, SessionSummary sessionSummary) {
		List<GeotaggedPhoto> photos = new ArrayList<>();
		if (sessionSummary.getStoryRunId() != 0) {
			photos.add(new GeotaggedPhoto(true, StoryRunHelper.getImageResourceId(context,
					SessionDatabase.getInstance(context).getStoryRun(sessionSummary.getStoryRunId()))));
		} else {
			int terrainImageResourceId = WorkoutResourceMapper.getTerrainImage(sessionSummary.getAdditionalInfoSurface());
			if (terrainImageResourceId != 0) {
				photos.add(new GeotaggedPhoto(true, terrainImageResourceId));
			}
		}
		return photos;
	}
}
