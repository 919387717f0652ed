/*
 * Turns a downloaded zip archive into the files it contains, keeping their URIs in place of the
 * archive's local URI. extractFiles reads the local URI as a file path and passes its folder and
 * name to unzip. unzip writes each non-directory entry that resolves inside that folder and then
 * deletes the archive. extractFiles appends the returned URIs and clears the local URI. equals and
 * writeToParcel add the URI list to the parent's state, and toString shows the extracted count
 * only once the local URI is null.
 */
package com.dradatro.android.amazon.files;

import android.net.Uri;
import android.os.Parcel;

import com.dradatro.android.interfaces.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipDownloadFile extends DownloadFile {

    /**
     * URIs of the extracted files, filled only by extractFiles; empty until then.
     */
    private final ArrayList<Uri> uris = new ArrayList<Uri>();

    protected ZipDownloadFile() {

    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (super.equals(o)) {
            final ZipDownloadFile zipFile = (ZipDownloadFile)o;
            // Arrays.deepEquals compares the two URI lists in order, element by element, and only
            // runs after the parent has judged the shared fields equal.
            result = Arrays.deepEquals(uris.toArray(), zipFile.uris.toArray());
        }
        return result;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // The count goes ahead of the URIs, each written with writeValue, so the number of URI
        // values that follow can be read back first.
        dest.writeInt(uris.size());
        for (final Uri uri : uris) {
            dest.writeValue(uri);
        }
    }

    public final void extractFiles() throws ZipException, IOException {
        // The URI's string form is used directly as a path, so the local URI is expected to hold a
        // plain file path rather than a file: URI string.
        final File zipFile = new File(getLocalUri().toString());
        final List<Uri> uris = ZipDownloadFile.unzip(zipFile.getParent(), zipFile.getName());
        this.uris.addAll(uris);
        // A null local URI marks the archive as extracted; toString switches from -1 to the URI
        // count on that basis.
        setLocalUri(null);
    }

    /**
     * Unzip files into the target folder and delete the zip file afterwards
     *
     * @param targetFolder folder the zip file lies in and the entries are extracted to
     * @param zipFile name of the zip file
     * @return uris of the extracted files
     * @throws IOException
     * @throws ZipException
     */
    private static List<Uri> unzip(final String targetFolder, final String zipFile) throws ZipException, IOException {
        final List<Uri> uris = new ArrayList<Uri>();
        final File zip = new File(targetFolder, zipFile);
        final ZipFile zipfile = new ZipFile(zip);
        try {
        for (final Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements();) {
            final ZipEntry entry = e.nextElement();
            if (!entry.isDirectory()) {
                // Example: with target /sd/dl, an entry named ../x resolves to /sd/x, which lacks
                // the prefix /sd/dl/ and is skipped; the appended separator also keeps a sibling
                // folder such as /sd/dl2 from matching.
                final File file = new File(targetFolder, entry.getName());
                // skip entries that would be written outside the target folder
                if (!file.getCanonicalPath().startsWith(new File(targetFolder).getCanonicalPath() + File.separator)) {
                    continue;
                }
                // Creates the folders implied by the entry path, which is how nested entries get
                // their directories even though directory entries themselves are skipped.
                file.getParentFile().mkdirs();
                final InputStream inputStream = zipfile.getInputStream(entry);
                try {
                final FileOutputStream outputStream = new FileOutputStream(file);
                try {
                uris.add(Uri.fromFile(file));
                final byte[] buffer = new byte[4096];
                int bytesRead;
                // Copies in 4096-byte chunks until read returns -1 at the end of the entry.
                while (-1 != (bytesRead = inputStream.read(buffer))) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                } finally {
                    outputStream.close();
                }
                } finally {
                    inputStream.close();
                }
            }
        }
        } finally {
            zipfile.close();
        }
        // Runs only after all entries are written and the zip is closed; an exception anywhere
        // above skips it and leaves the archive on disk.
        zip.delete();
        return uris;
    }

    @Override
    public String toString() {
        // Example: before extraction this reads "zipFile (-1): …", after extracting three files
        // "zipFile (3): …".
        return "zipFile (" + (getLocalUri() == null ? String.valueOf(uris.size()) : "-1") + "): " + super.toString();
    }
}
