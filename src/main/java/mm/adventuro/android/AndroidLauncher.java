/*
 * Android entry activity: it starts AdventuroGame with a default libGDX configuration and then
 * installs CrashReporter as the default handler for uncaught exceptions.
 */
package mm.adventuro.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import mm.adventuro.AdventuroGame;

public class AndroidLauncher extends AndroidApplication {
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		initialize(new AdventuroGame(), config);
		// The reporter is installed after initialize. It keeps whatever default handler exists at
		// this moment and passes each crash on to it.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter("./"));
	}
}
