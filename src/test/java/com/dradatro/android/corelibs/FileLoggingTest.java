/*
 * Checks LogcatLogger's file sink with the plain Application. The shadowed external storage state
 * is switched between unmounted and mounted, and setFileLogging is called again after each switch.
 * Log files are found by name in the external storage directory.
 */
package com.dradatro.android.corelibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dradatro.android.common.util.log.LogcatLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** LogcatLogger's file sink goes through microlog4android: messages land in a log file, and no storage means no file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileLoggingTest {
    @Test
    public void fileLoggingWritesMessagesOnlyWhenStorageIsThere() throws Exception {
        LogcatLogger logger = new LogcatLogger();
        File directory = Environment.getExternalStorageDirectory();

        // With storage unmounted, the "dropped" message has nowhere to go, so no log file may
        // appear.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        logger.setFileLogging(false, true);
        logger.debug("CoreLibs", "dropped");
        assertEquals(0, logFiles(directory).length);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logger.setFileLogging(false, true);
        logger.debug("CoreLibs", "kept");
        logger.verbose("CoreLibs", "fine detail");
        File[] files = logFiles(directory);
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Each logged line puts the tag and the message after "|\t" separators; the verbose
        // message has to be written as well as the debug one.
        assertTrue(text, text.contains("|\tCoreLibs|\tkept"));
        assertTrue(text, text.contains("|\tCoreLibs|\tfine detail"));
        assertTrue(text, !text.contains("dropped"));
    }

    private static File[] logFiles(File directory) {
        // Files are matched by name prefix and suffix. listFiles gives null when the directory
        // can't be listed, and that is turned into an empty array.
        File[] files = directory.listFiles((dir, name) -> name.startsWith("sampleappLog") && name.endsWith(".log"));
        return files == null ? new File[0] : files;
    }
}
