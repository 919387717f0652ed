/*
 * Builds a download address from the language, version, package type and system name. It hands
 * that address to a FileDownloadTask, which saves the zip in the cache folder. On success the zip
 * is unpacked into the audio folder under the files directory, in a subfolder named after the
 * system name. The WebserviceCallback given at construction gets either code 200 with that
 * folder's absolute path, or the error passed on. After each unpack attempt the zip is deleted,
 * whether the unpack worked or not.
 */
package com.dradatro.android.common.voicefeedback;

import android.content.Context;

import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.download.FileDownloadTask;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.DownloadListener;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads a voice feedback pack from the app's server and unpacks it into the audio folder of
 * its language (files dir/audio/system name). Download errors reach the callback with the download
 * task's codes (-1 no connection, -2 failure, -4 storage); a pack that cannot be unpacked gives -4.
 */
public final class VoiceFeedbackDownloadManager {
    private final Context context;
    private final WebserviceCallback callback;

    public VoiceFeedbackDownloadManager(Context context, WebserviceCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void downloadLanguage(String language, long version, int packageType, final String systemName) {
        // Example: language "de", version 3, package type 1 and system name "sys1" give the base
        // url followed by /voicefeedback/de/3/1/sys1.zip.
        String url = Webservice.getBaseUrl() + "/voicefeedback/" + language + "/" + version + "/" + packageType + "/" + systemName + ".zip";
        FileDownloadTask task = new FileDownloadTask(context, new DownloadListener() {
            @Override
            public void updateProgress(int percent) {
            }

            @Override
            public void updateProgress(int done, int total) {
            }

            @Override
            public void updateStatusText(int statusId, String text) {
            }

            @Override
            public void onError(int code, Exception e, String response) {
                // Download failures are passed on unchanged, and no unpacking is tried.
                callback.onError(code, e, response);
            }

            @Override
            public void onSuccess(int code, Object response) {
                // The response object is taken as the path of the saved zip.
                File zip = new File((String) response);
                File target = new File(FileUtil.getFilesDirPath(context) + File.separator + "audio" + File.separator + systemName);
                try {
                    unzip(zip, target);
                    callback.onSuccess(200, target.getAbsolutePath());
                } catch (IOException e) {
                    callback.onError(-4, e, "could not unpack the voice pack");
                } finally {
                    // Runs after success and failure alike, so each attempt tries to remove the
                    // zip from the cache folder; the result of delete is ignored.
                    zip.delete();
                }
            }
        });
        task.execute(new String[]{url, FileUtil.getCacheDirPath(context), systemName + ".zip"});
    }

    private static void unzip(File zip, File target) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            // The trailing separator makes the prefix test exact. With target /files/audio/en, an
            // entry that resolves to /files/audio/en2/a.mp3 does not start with /files/audio/en/
            // and is refused, while /files/audio/en/a.mp3 passes.
            String targetPath = target.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(target, entry.getName());
                // entries may not leave the target folder
                if (!file.getCanonicalPath().startsWith(targetPath)) {
                    // One refused entry aborts the whole unpack; files written before it stay in
                    // place.
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries may come without their own directory entries, so the parent folders are
                // created before each file is written.
                file.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read signals the end of the entry.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            // The archive is closed also when an entry was refused or a copy failed.
            zipFile.close();
        }
    }
}
