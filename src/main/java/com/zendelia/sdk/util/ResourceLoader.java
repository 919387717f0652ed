package com.zendelia.sdk.util;

import java.io.InputStream;
import java.util.Scanner;

public class ResourceLoader {

    /**
     * ClassLoader lookups take no leading slash, so loadPlainTextResource uses the path without
     * this constant.
     */
    public final static String DEFAULT_RESOURCE_DIR = "/com/zendelia/res/";
    /**
     * Loads a resource as plain text.
     *
     * @param filename name of the file inside the resource directory
     * @return a string with the resources file content or null, if resource is
     *         empty
     * @throws IllegalArgumentException if no filename is given or the file is not found
     */
    public static String loadPlainTextResource(String filename)
            throws IllegalArgumentException {

        if (filename == null || filename.length() <= 0) {
            throw new IllegalArgumentException("No filename specified");
        }

        InputStream inputStream = ResourceLoader.class.getClassLoader()
                .getResourceAsStream("com/zendelia/res/" + filename);
        if (inputStream == null) {
            throw new IllegalArgumentException("File with filename " + filename
                    + " could not be found.");
        }

        // "\\A" matches only at the start of input, so next() returns the whole content in the
        // default charset. Empty content returns null.
        Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
        try {
            return scanner.hasNext() ? scanner.next() : null;
        } finally {
            scanner.close();
        }
    }
}
