/*
 * Records uncaught exceptions. The stack trace is rendered into a string and written to a
 * time-stamped ".STACKTRACE" file in an "Adventuro Crash Reports" folder on external storage. The
 * exception is then handed to the handler that was the default when the reporter was built.
 * reportDirectory only switches the writing on or off; the folder location comes from external
 * storage.
 */
package mm.adventuro.android;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Crash report handler
 */

public class CrashReporter implements Thread.UncaughtExceptionHandler {
	private String reportDirectory;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashReporter(final String aReportDirectory){
		reportDirectory = aReportDirectory;
		// This captures the previous default handler at construction time, so the reporter has to
		// be built before it replaces that handler.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
    
	private void writeCrashReport(final String stackTrace) {
		try {
			File crashReportFolder;
			crashReportFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Adventuro Crash Reports");

			if(!crashReportFolder.exists())
				crashReportFolder.mkdirs();
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			Date dinfo = new Date();
		    
		    // The file name has one-second resolution. Two crashes within the same second open the
		    // same file, and FileWriter overwrites the earlier report.
		    String crashReportFileName = df.format(dinfo) + ".STACKTRACE";
			File file = new File(crashReportFolder, crashReportFileName);
			file.createNewFile();
		    FileWriter fw = new FileWriter(file);
		    try {
		        fw.append(stackTrace);
		        fw.flush();
		    } finally {
		        fw.close();
		    }
		} catch (Exception e) {
			Log.e("ExceptionHandler", e.getMessage());
		}
		}
	
	@Override
	public void uncaughtException(final Thread t, final Throwable e) {
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();

		if (reportDirectory != null) {
			writeCrashReport(stacktrace);
		}
		defaultHandler.uncaughtException(t, e);
	}
	}
