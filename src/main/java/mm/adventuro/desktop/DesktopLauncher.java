package mm.adventuro.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import mm.adventuro.AdventuroGame;

/**
 * Desktop start. It must run with assets/ as working directory, where internal and local files
 * resolve.
 */
public class DesktopLauncher
{
	public static void main(String[] args)
	{
		Lwjgl3ApplicationConfiguration config=new Lwjgl3ApplicationConfiguration();
		config.setTitle("Adventuro");
		config.setWindowedMode(540,960);
		new Lwjgl3Application(new AdventuroGame(),config);
	}
}
