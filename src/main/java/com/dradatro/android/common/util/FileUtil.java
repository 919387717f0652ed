package com.dradatro.android.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.webservice.callbacks.DownloadListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File, folder and external storage helpers.
 */
public final class FileUtil {

	/**
	 * Deletes the File identified by the filePath.<br/>
	 * If the file does not exist, its parent folder is created instead.
	 * 
	 * @return the result of the deletion, or whether the parent folder was created
	 */
	public static boolean deleteFile(String filePath) {
		boolean result = false;
		File file = new File(filePath);
		if (!file.exists()) {
			String folderPath = filePath.substring(0, filePath.lastIndexOf(File.separator));

			if (createDirectory(folderPath)) {
				result = true;
			} else {
				result = false;
			}
		} else {
			if (file.exists()) { // the file exists
				result = file.delete();
			}
		}
		return result;
	}

	/**
	 * is the external storage currently mounted? <br/>
	 * <br/>
	 * excerpt from official documentation:<br/>
	 * The content of the external storage may have moved due to the device being plugged into a computer, or the user performing certain file management tasks, such as deleting files or formatting the storage. To detect such changes and respond, your application can register a BroadcastReceiver to receive the ACTION_MEDIA_MOUNTED and ACTION_MEDIA_UNMOUNTED broadcast <br/>
	 * 
	 * @return true, if the external storage is currently mounted<br/>
	 */
	public static boolean isExternalStorageMounted() {
		boolean result = false;

		String state = Environment.getExternalStorageState();
		// Only states outside this list count as mounted, so a read-only mount returns false, and
		// any other state reported by Environment returns true.
		result = (state != null && (!state.equals(Environment.MEDIA_NOFS) && !state.equals(Environment.MEDIA_REMOVED) && !state.equals(Environment.MEDIA_UNMOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && !state
				.equals(Environment.MEDIA_SHARED) && !state.equals(Environment.MEDIA_CHECKING) && !state.equals(Environment.MEDIA_BAD_REMOVAL) && !state.equals(Environment.MEDIA_UNMOUNTABLE)));

		return result;
	}

	/**
	 * creates a given folder if not already there<br/>
	 * 
	 * @param folderPath
	 * @return true if the folder was created, false if it already existed or could not be created<br/>
	 */
	public static boolean createDirectory(String folderPath) {
		boolean created = false;
		try {
			File folderFile = new File(folderPath);
			// mkdirs returns false for a folder that already exists, so callers cannot tell
			// "already there" from "failed".
			created = folderFile.mkdirs();
		} catch (Exception e) {
			created = false;
		}
		return created;
	}

	/**
	 * reads the image orientation from the media store, falling back to the EXIF data of the file
	 */
	public static int getImageOrientation(Context context, Uri uri) {
		// The media store value is used only when exactly one row comes back. A null cursor, no
		// rows or several rows fall back to EXIF data read from uri.getPath().
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

		try {
			if ((cursor != null) && (cursor.getCount() == 1)) {
				cursor.moveToFirst();
				return cursor.getInt(0);
			}

			return getExifOrientation(context, uri.getPath());
		} finally {
			// Runs on every path, including the early return from the media store branch.
			CursorHelper.closeCursor(cursor);
		}
	}

	/**
	 * Returns ORIENTATION_NORMAL for a null context, an empty path or an unreadable file. The
	 * value is an ExifInterface.ORIENTATION_* constant, while the media store column holds
	 * degrees.
	 */
	private static int getExifOrientation(Context context, String filePath) {
		int orientation = ExifInterface.ORIENTATION_NORMAL;

		if ((context == null) || (filePath == null) || (filePath.length() == 0)) {
			return orientation;
		}

		try {
			ExifInterface exifInterface = new ExifInterface(filePath);
			orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return orientation;
	}

	/**
	 * store a Bitmap image on the File-system<br/>
	 * 
	 * @param pathName - absolute path name of the image file<br/>
	 *        <br/>
	 *        <br/>
	 * @param bitmap<br/>
	 *        <br/>
	 *        <br/>
	 * @param compressFormat - the compression format to be used<br/>
	 *        <br/>
	 *        <br/>
	 * @param percent - not used, the image is always compressed with quality 100<br/>
	 * @throws - IOException if the file already exists but is a directory rather than a regular file, does not exist but cannot be created, or cannot be opened for any other reason<br/>
	 *           IOException if compress/write/close produces an error<br/>
	 */
	public static void saveBitmap(String pathName, Bitmap bitmap, Bitmap.CompressFormat compressFormat, int percent) throws IOException {
		File imageFile = new File(pathName);
		final File parent = imageFile.getParentFile();
		// getParentFile is null for a bare file name, so pathName must include a folder.
		parent.mkdirs();
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
		try {
			bitmap.compress(compressFormat, 100, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	/**
	 * deletes the files inside a folder and then the folder itself<br/>
	 * if wipeDirectories is true, each subfolder is deleted the same way with all its content<br/>
	 * 
	 * @param f - a File pointing to a file or folder to be deleted<br/>
	 * @param wipeDirectories - false for deleting the files only, true for descending into subfolders<br/>
	 * @return always true<br/>
	 */
	public static boolean deleteRecursively(File f, boolean wipeDirectories) {
		// When wipeDirectories is true, each subfolder is deleted with its content before the
		// folder itself. When it is false, subfolders are passed to delete() too, which removes
		// them only if they are empty.
		while (f.isDirectory()) {
			File[] files = f.listFiles();
			for (File file : files) {
				if (wipeDirectories && file.isDirectory()) {
					deleteRecursively(file, true);
					continue;
				}
				file.delete();
			}
			break;
		}
		// File.delete removes a folder only if it is empty, so the folder stays whenever something
		// inside it is left.
		f.delete();
		return true;
	}

	/**
	 * copies file in a separate thread
	 * 
	 * @param sourcePath Source of the file
	 * @param targetDirPath Path for the file in destination
	 * @param downloadListener
	 */
	public static void copyFileAsync(String sourcePath, String targetDirPath, DownloadListener downloadListener) {
		// Null or empty paths, or identical source and target, return without calling the
		// listener.
		if (sourcePath == null || sourcePath.equals("") || targetDirPath == null || targetDirPath.equals(""))
			return;
		if (sourcePath.equals(targetDirPath))
			return;

		// CopyFileTask is an inner class, so it needs an enclosing FileUtil instance.
		FileUtil fileUtil = new FileUtil();
		FileUtil.CopyFileTask copyTask = fileUtil.new CopyFileTask(downloadListener);
		// "true" sets overwrite, which makes onPostExecute delete the source after a successful
		// copy, so this call moves the file.
		copyTask.execute(sourcePath, targetDirPath, Boolean.TRUE.toString());
	}

	/**
	 * Copies one file into an existing directory on a background thread. Progress and errors reach
	 * the listener from that thread, and success arrives on the UI thread.
	 */
	private final class CopyFileTask extends AsyncTask<String, Void, Boolean> {
		private final DownloadListener listener;
		private boolean overwrite;
		private File sourceFile;

		public CopyFileTask(final DownloadListener listener) {
			this.listener = listener;
		}

		private Boolean copyFile(final String... params) {
			Boolean result = true;

			if (params == null || params.length < 2) {
				result = false;
				if (listener != null) listener.onError(-1, new IllegalArgumentException("wrong parameters"), "coypFile, wrong parameters!");
			} else {
				// Without a third parameter, overwrite keeps its field default of false.
				if (params.length > 2) {
					try {
						overwrite = Boolean.parseBoolean(params[2]);
					} catch (Exception e) {
						overwrite = false;
					}
				}

				final File srcFile = new File(params[0]);
				final File targetDir = new File(params[1]);

				if (srcFile.exists() == true && targetDir.exists() == true) {
					// The source must be a file and the target must not be a file.
					if (srcFile.isDirectory() == false && targetDir.isFile() == false) {
						// A copy into the source's own folder gets a "copy_of_" prefix so it does
						// not overwrite its source, e.g. /a/b.txt into /a gives /a/copy_of_b.txt.
						String destFilePath = srcFile.getParent().equals(targetDir.getPath()) ? (srcFile.getParent() + File.separator + "copy_of_" + srcFile.getName()) : params[1] + File.separator
								+ srcFile.getName();
						final File destFile = new File(destFilePath);
						sourceFile = srcFile;
						final long totalBytes = srcFile.length();
						BufferedInputStream in = null;
						BufferedOutputStream out = null;
						try {
							in = new BufferedInputStream(new FileInputStream(srcFile));
							// An existing destination file is replaced.
							out = new BufferedOutputStream(new FileOutputStream(destFile));

							int readBytes;
							long totalReadBytes = 0;
							byte[] byteArray = new byte[4 * 1024]; // 4KB
							while ((readBytes = in.read(byteArray)) != -1) {
								totalReadBytes += readBytes;
								out.write(byteArray, 0, readBytes);
								if (listener != null) {
									// Byte counts are cast to int for the listener. An empty
									// source never enters this loop, so a totalBytes of zero is
									// never divided by.
									listener.updateProgress((int) totalReadBytes, (int) totalBytes);
									// Truncated percentage, e.g. 3000 of 4096 bytes gives 73.
									listener.updateProgress((int) ((((float) totalReadBytes / (float) totalBytes)) * 100));
								}
							}
							in.close();
							out.close();
						} catch (FileNotFoundException fnex) {
							result = false;
							LogFacade.error(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "FileUtil, copyFile::doBackground FileNotFoundex", fnex);
							if (listener != null) listener.onError(-1, fnex, "fileNotFoundex");
						} catch (IOException ioex) {
							result = false;
							LogFacade.error(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "FileUtil, copyFile::doBackground IOex", ioex);
							if (listener != null) listener.onError(-1, ioex, "IOEx");
						} finally {
							try {
								if (in != null) in.close();
							} catch (IOException e) {
							}
							try {
								if (out != null) out.close();
							} catch (IOException e) {
							}
						}
					} else {
						result = false;
						if (listener != null) listener.onError(-1, new IllegalArgumentException("file dir wrong"), "files / directories are wrong");
					}
				} else {
					result = false;
					if (listener != null) listener.onError(-1, new NullPointerException("file not available"), "files are not available");
				}

			}

			return result;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return copyFile(params);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// On failure the listener has already received onError from copyFile.
			if (result == false) {
				overwrite = false;
				return;
			} else {
				if (overwrite) {
					// The source is deleted only after a successful copy.
					sourceFile.delete();
				}
				overwrite = false;
				if (listener != null) {
					listener.onSuccess(-1, null);
					listener.updateProgress(100);
				}
			}
		}

	}

	/**
	 * returns root of external storage, or null if it is not mounted or not writable
	 */
	public final static String getExternalStoragePath() {
		String externalRoot = null;
		if (FileUtil.isExternalStorageMounted()) {
			File externalDirectory = Environment.getExternalStorageDirectory();
			// null when storage is not mounted, the root is missing or it cannot be written.
			if (externalDirectory != null && (externalDirectory.exists() == true) && externalDirectory.canWrite()) {
				externalRoot = externalDirectory.getPath();
			}
		}
		return externalRoot;
	}

	/**
	 * returns path on the external storage for caching
	 */
	public final static String getExternalCachePath(Context context) {
		String cacheRoot = null;
		if (isExternalStorageMounted()) {
			String externalRoot = getExternalStoragePath();
			if (externalRoot != null) {
				String targetDirectory = getAppFolderName(context);
				String cacheDirectory = "cache";
				cacheRoot = externalRoot + File.separator + targetDirectory + File.separator + cacheDirectory;
				// The result is ignored because mkdirs also returns false for an existing folder.
				createDirectory(cacheRoot); // trigger creation of necessary folder
			}
		}
		return cacheRoot;
	}

	/**
	 * returns name of root-folder in the external storage where the Application's files are put in
	 */
	private final static String getAppFolderName(Context context) {
		// Picks the folder by package name. A null context and any unlisted package share the
		// default folder.
		if (context == null) {
			return "dradatro";
		} else {
			if (context.getPackageName().equals("com.dradatro.android.pro2")) {
				return "dradatroPRO";
			} else if (context.getPackageName().equals("com.dradatro.android.rbmc")) {
				return "Coach";
			} else if (context.getPackageName().equals("com.dradatro.android.roadbike.lite")) {
				return "roadbike";
			} else if (context.getPackageName().equals("com.dradatro.android.roadbike.pro")) {
				return "roadbikePRO";
			} else if (context.getPackageName().equals("com.dradatro.android.mountainbike.lite")) {
				return "mountainbike";
			} else if (context.getPackageName().equals("com.dradatro.android.mountainbike.pro")) {
				return "mountainbikePRO";
			} else if (context.getPackageName().equals("com.dradatro.android.sixpack.lite")) {
				return "sixpack";
			} else if (context.getPackageName().equals("com.dradatro.android.butttrainer.lite")) {
				return "butttrainer";
			} else {
				return "dradatro";
			}
		}
	}

	/**
	 * returns path to root of external directory where dradatro files (settings, cache etc.) are stored
	 */
	public final static String getDradatroFolderPath() {
		String dradatroProgramDirectory = null;
		if (isExternalStorageMounted()) {
			String externalRoot = getExternalStoragePath();
			if (externalRoot != null) {
				// Unlike getAppFolderName, this folder name does not depend on the package.
				String targetDirectory = "dradatro";
				dradatroProgramDirectory = externalRoot + File.separator + targetDirectory;
			}
		}

		return dradatroProgramDirectory;
	}

	/**
	 * returns path to files-folder on android internal memory (this data is not accessible from outside of the application!)
	 */
	public final static String getFilesDirPath(Context context) {
		if (context == null)
			return null;
		File fileDir = context.getFilesDir();
		return fileDir.getPath();
	}

	public final static String getCacheDirPath(Context context) {
		if (context == null)
			return null;
		File cacheDir = context.getCacheDir();
		return cacheDir.getPath();
	}

	/**
	 * returns path for where dradatro stores data on the external storage
	 */
	public final static String getExternalDataPath(Context context) {
		// Same layout as the cache path, but the data folder is not created here.
		String dataRoot = null;
		if (isExternalStorageMounted()) {
			String productDir = null;
			if (isExternalStorageMounted()) {
				String externalRoot = getExternalStoragePath();
				if (externalRoot != null) {
					String targetDirectory = getAppFolderName(context);
					productDir = externalRoot + File.separator + targetDirectory;
				}
			}

			if (productDir != null) {
				String dataDirectory = "data";
				dataRoot = productDir + File.separator + dataDirectory;
			}
		}

		return dataRoot;
	}

	/**
	 * deletes the folder specified by path
	 * 
	 * @param path
	 */
	public static void deleteFolder(String path) {
		if (path == null || path.length() == 0)
			return;
		// deleteMatchingFiles with ".*" matches every name, but subfolders are removed only if
		// empty. The final folder.delete() succeeds only when nothing is left.
		File folder = new File(path);
		/* 1. check if folder exists */
		if (folder.exists() && folder.isDirectory()) {
			/* 2. delete all files in the folder */
			deleteMatchingFiles(path, ".*");
			/* 3. delete folder itself */
			folder.delete();
		}
	}

	public static void deleteMatchingFiles(String path, String pattern) {
		if (path == null)
			return;

		File folder = new File(path);

		deleteFilesMatching(folder, pattern);
	}

	/**
	 * pattern is a regex that must match the whole file name (String.matches), e.g. ".*\\.tmp"
	 * matches "a.tmp" but "tmp" does not. Only direct children are deleted.
	 */
	private static void deleteFilesMatching(File folder, final String pattern) {
		if (folder.exists() && folder.isDirectory() && pattern != null) { // check if folder exists

			File[] files = folder.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.matches(pattern);
				}
			});

			if (files == null || files.length == 0) {
				return;
			}
			// now we have all files to delete - continue...
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * Each entry is named by the file name alone, so files with equal names from different folders
	 * give a duplicate entry, which ZipOutputStream rejects with a ZipException.
	 */
	public static void zipFiles(File dstZip, File... fileList) throws Exception {
		if (fileList.length == 0)
			throw new IllegalArgumentException("passed arguments are invalid");

		// Any existing archive is replaced by a new empty file.
		if (dstZip.exists() == true)
			dstZip.delete();
		dstZip.createNewFile();

		int fileIdx = 0;
		int filesNo = fileList.length;

		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dstZip)));
		try {
			while (fileIdx < filesNo) {
				File srcFile = fileList[fileIdx];
				ZipEntry zipEntry = new ZipEntry(srcFile.getName());
				out.putNextEntry(zipEntry);

				byte[] buffer = new byte[2 * 1024]; // 2KB
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(srcFile));
				try {
					int readBytes;
					while (true) {
						readBytes = in.read(buffer);
						if (readBytes != -1) {
							out.write(buffer, 0, readBytes);
						} else
							break;
					}
				} finally {
					in.close();
				}

				// closing the ZipEntry of the current srcFile
				out.closeEntry();

				++fileIdx;
			}
		} finally {
			// Closing writes the end of the archive, so the zip is readable only once this has
			// run.
			out.close();
		}
	}
}
