/*
 * Checks, under Robolectric, that CrashReporter writes a .STACKTRACE report into the external
 * storage folder "Adventuro Crash Reports" and then hands the same exception on to the default
 * handler that was installed before it.
 */
package mm.adventuro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

	@Test
	public void writesReportAndChainsToPreviousHandler() throws Exception {
		final Throwable[] received = new Throwable[1];
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// A one-slot array lets the lambda record what it receives; the stub is installed before
		// the reporter is created and called.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> received[0] = e);
		try {
			RuntimeException crash = new IllegalStateException("boom");
			new CrashReporter("./").uncaughtException(Thread.currentThread(), crash);

			assertSame(crash, received[0]);
			File folder = new File(Environment.getExternalStorageDirectory(), "Adventuro Crash Reports");
			File[] reports = folder.listFiles((dir, name) -> name.endsWith(".STACKTRACE"));
			// Exactly one report must be found in the folder.
			assertEquals(1, reports.length);
			String text = new String(Files.readAllBytes(reports[0].toPath()));
			assertTrue(text.contains("IllegalStateException: boom"));
			// The test's own method name shows up because the report holds the stack trace of the
			// exception made in this method.
			assertTrue(text.contains("writesReportAndChainsToPreviousHandler"));
		} finally {
			// Restoring the earlier default handler keeps the stub from swallowing crashes in
			// later tests.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
