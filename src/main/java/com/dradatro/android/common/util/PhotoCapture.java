/*
 * Lets a fragment obtain one image from a camera app, a gallery or a file manager, and keeps it as
 * a JPEG file in shared_images under the app's files directory. startImagePicker creates an empty
 * target file, exposes it through the FileProvider authority and launches a chooser.
 * onActivityResult then either copies a returned content URI into a fresh file or accepts what the
 * camera wrote into the target file. photoFile and photoUri carry state between these calls, so
 * saveState and restoreState are needed across activity recreation for onActivityResult to still
 * know the target file.
 */
package com.dradatro.android.common.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.dradatro.android.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PhotoCapture
{
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult.
     */
    private static final int REQUEST_IMAGE_PICKER = 0x539;

    protected final String filePrefix;
    protected File photoFile;
    protected Uri photoUri;

    public PhotoCapture(String filePrefix)
    {
        this.filePrefix = filePrefix;
    }

    private static List<ResolveInfo> queryActivities(Context ctx, Intent intent)
    {
        return ctx.getPackageManager().queryIntentActivities(intent, 0);
    }

    private static File createPhotoFile(Context context, String prefix)
    {
        // The timestamp has one-second resolution, so two calls with the same prefix in the same
        // second name the same file. That existing file is then deleted and recreated empty.
        String filePrefix = "_yyyy-MM-dd_HH-mm-ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(filePrefix);
        String date = dateFormat.format(new Date(System.currentTimeMillis()));
        File photoFile = new File(context.getFilesDir().getAbsoluteFile() + File.separator + "shared_images" + File.separator + prefix + date + ".jpg");
        try
        {

            if (photoFile.exists())
            {
                photoFile.delete();
            }

            File parentPath = photoFile.getParentFile();
            if (!parentPath.exists())
            {
                parentPath.mkdirs();
            }
            photoFile.createNewFile();
        }
        catch (Exception e)
        {
            // Errors are only logged; the File is returned whether or not it was created on disk.
            Log.e("AddPhotoUtils", "generatePhotoFile", e);
        }

        return photoFile;
    }

    public final void startImagePicker(Fragment fragment)
    {
        this.photoFile = createPhotoFile(fragment.getContext(), this.filePrefix);
        // This is a plain path URI; onActivityResult replaces it with a FileProvider content URI
        // once it succeeds.
        this.photoUri = Uri.parse(this.photoFile.getPath());
        Context context = fragment.getActivity().getApplicationContext();
        String authority = context.getString(R.string.file_provider_authority);
        Uri uriPath = FileProvider.getUriForFile(context, authority, this.photoFile);

        Intent getImageFromGallery;
        Intent getImageFromFileManager;
        Intent chooser;

        // Create, and add intents for the camera
        List<Intent> intents = new ArrayList<Intent>();
        Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        iCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriPath);
        iCamera.setFlags(iCamera.getFlags() | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        List<ResolveInfo> listCam = queryActivities(context, iCamera);

        for(ResolveInfo res : listCam)
        {
            String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(iCamera);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPath);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            // Each camera package is granted read and write access to the content URI so it can
            // write the captured image into the app-private file.
            context.grantUriPermission(res.activityInfo.packageName, uriPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intents.add(intent);

        }

        // Create, and add intents for gallery picker apps
        getImageFromGallery = new Intent();
        getImageFromGallery.setType("image/*");
        getImageFromGallery.setAction(Intent.ACTION_GET_CONTENT);

        // Create, and add intents for ACTION_PICK (used by file manager apps)
        getImageFromFileManager = new Intent();
        getImageFromFileManager.setType("image/*");
        getImageFromFileManager.setAction(Intent.ACTION_PICK);

        // Find apps which can handle ACTION_GET_CONTENT. Add them, if not already added by ACTION_PICK
        List<ResolveInfo> listGal = queryActivities(context, getImageFromGallery);
        List<ResolveInfo> listFil = queryActivities(context, getImageFromFileManager);

        for (ResolveInfo res : listGal)
        {
            boolean found = false;
            for (ResolveInfo resC : listFil)
            {
                // Matching is by package name, so every activity of a package that also handles
                // ACTION_PICK is skipped. Example: if package P resolves both intents, P is
                // offered only through the chooser's ACTION_PICK target.
                found |= res.activityInfo.packageName.equals(resC.activityInfo.packageName);
            }
            if (!found)
            {
                final Intent intent = new Intent(getImageFromGallery);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intents.add(intent);
            }

        }

        chooser = Intent.createChooser(getImageFromFileManager, context.getString(R.string.photo_chooser_title));
        // The camera intents and the remaining gallery intents appear as additional chooser
        // entries next to the ACTION_PICK handlers.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[] {}));

        fragment.startActivityForResult(chooser, REQUEST_IMAGE_PICKER);
    }

    public final void saveState(Bundle outState)
    {
        outState.putString("photo_uri", String.valueOf(this.photoUri));
        if (this.photoFile != null)
        {
            outState.putString("photo_file", this.photoFile.getPath());
        }
    }

    public final void restoreState(Bundle savedInstanceState)
    {
        try
        {
            this.photoUri = Uri.parse(savedInstanceState.getString("photo_uri"));
            String filePath = savedInstanceState.getString("photo_file");
            // When no file path was saved, the file is rebuilt from the saved URI's path. This
            // works because startImagePicker first sets photoUri from the file path. Exceptions
            // here are ignored.
            this.photoFile = new File(filePath != null ? filePath : this.photoUri.getPath());
        }
        catch (Exception e)
        {
        }
    }

    public final boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data)
    {
        boolean success = requestCode == REQUEST_IMAGE_PICKER && resultCode == Activity.RESULT_OK;
        if (success)
        {
            // A returned data URI means a gallery or file manager supplied the image, and it is
            // copied so the result lives in the app's own file. Without one, the camera is
            // expected to have written to photoFile, and an empty or missing file counts as
            // failure.
            if (data != null && data.getData() != null)
            {
                Uri uri = data.getData();
                try
                {
                    this.photoFile = this.copyToPhotoFile(context, uri);
                    if (this.photoFile != null)
                    {
                        this.photoUri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), this.photoFile);
                    }
                    else
                    {
                        success = false;
                    }
                }
                catch (Exception e)
                {
                    success = false;
                }
            }
            else if (this.photoFile.exists() && this.photoFile.length() > 0L)
            {
                this.photoUri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), this.photoFile);
            }
            else
            {
                success = false;
            }
        }

        return success;
    }

    private File copyToPhotoFile(Context context, Uri uri) throws IOException
    {
        File photoFile = createPhotoFile(context, this.filePrefix);
        InputStream is = null;
        OutputStream os = null;

        try
        {
            is = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(photoFile);
            byte[] buffer = new byte[1000];

            // Copies in 1000-byte chunks until read returns -1; a read of 0 writes nothing and
            // loops again.
            for (int read = is.read(buffer, 0, buffer.length); read >= 0; read = is.read(buffer, 0, buffer.length))
            {
                os.write(buffer, 0, read);
            }

            os.flush();
        }
        catch (Exception e)
        {
            // Any failure while opening or copying returns null, which onActivityResult turns into
            // a failed result. The partly written file is left on disk.
            photoFile = null;
        }
        finally
        {
            // The nested finally closes the output stream even when closing the input throws; an
            // exception from close propagates as IOException.
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            finally
            {
                if (os != null)
                {
                    os.close();
                }
            }
        }

        return photoFile;
    }

    public final File getPhotoFile()
    {
        return this.photoFile;
    }
}
