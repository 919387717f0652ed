package com.dradatro.android.util.logging;

import android.content.Context;

import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.log.LogFacade;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Generic logger class to write one file for each logger instance.
 */
public abstract class DataLogger {	
	private FileWriter writer;
	private boolean enabled;
	
	/**
	 * The constructor calls the overridable isLoggingEnabled, so an override must not depend on
	 * subclass instance fields, which are not yet set here.
	 */
	public DataLogger(final String logPath, final String fileNamePrefix, final String logFileExtension, final Context ctx) {	
		// Only log data if logging is enabled.
		if (this.isLoggingEnabled()) {	
			// An empty extension falls back to ".txt".
			final String logFileEx = (logFileExtension.equals("")?".txt":logFileExtension);
						
			// enabled holds the mount state until a log file is opened; write refuses to write while it is false.
			enabled = FileUtil.isExternalStorageMounted();
			try {
				
				// A path containing "sdcard", "storage" or "mnt" in any case counts as external;
				// any other path is replaced by the app files directory.
				if (enabled && (logPath.toLowerCase().contains("sdcard") ||
						logPath.toLowerCase().contains("storage") ||
						logPath.toLowerCase().contains("mnt"))) {
					//Create all directories for the path
					FileUtil.createDirectory(logPath);
					// Start with a new logfile each time the class is instantiated.
					writer = new FileWriter(logPath + File.separator + fileNamePrefix + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) + logFileEx, true);				
				} else {
					// The name is prefix, then a yyyyMMdd_HHmmss timestamp, then the extension,
					// opened in append mode.
					writer = new FileWriter(FileUtil.getFilesDirPath(ctx) + File.separator + fileNamePrefix + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) + logFileEx, true);				
					enabled = true;
				}
				
				// The header comes first; if opening failed, the error is only logged and writer
				// stays null.
				this.write(this.getHeader());
			} catch (Exception e) {
				LogFacade.error("dradatro", "DataLogging::" + e.toString());
			}
		}
	}	
	
	/**
	 * Writes the given dataLine to the log file.
	 */
	public final boolean write(final String dataLine) {
		// Only log data if logging is enabled.
		if (!this.isLoggingEnabled()) {
			// Disabled logging counts as success so callers do not treat it as an error.
			return true;
		}		
		
		if (!enabled || writer == null) {
			return false;
		}						
		
		
		try {						
			// A null line writes a bare newline.
			final String line = (dataLine == null ? "\n" : dataLine);			
			writer.write(line);			
			// Flushing every line keeps rows written so far on disk even if close is never called.
			writer.flush();
		} catch (Exception e) {
			LogFacade.error("dradatro", "DataLogging::" + e.toString());
			return false;
		}	

		return true;
	}

	/**
	 * Close the internal fileWriter and discard it.
	 */
	public boolean close() {
		if(!this.isLoggingEnabled() || writer == null) {
			return true;
		}
		
		try {					
			try {
				writer.flush();
			} finally {
				writer.close();
			}
			// Clearing the writer makes later write calls return false and close return true.
			writer = null;
		} catch (Exception e) {
			LogFacade.error("dradatro", "DataLogging::" + e.toString());
			return false;
		}	
		
		return true;
	}
	
	/**
	 * The return value indicates whether logging is enabled or 
	 * disabled in the current build environment.
	 */	
	protected boolean isLoggingEnabled() {
		return false;
	}
	
	/**
	 * Return a header line as a string.<br>
	 * E.g. could return the columnNames delimited by ",".  
	 */
	protected abstract String getHeader();

}
