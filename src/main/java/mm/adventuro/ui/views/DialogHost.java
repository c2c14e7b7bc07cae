/*
 * Contract for showing a dialog with an option and a result sink on a stage it exposes.
 */
package mm.adventuro.ui.views;

import com.badlogic.gdx.scenes.scene2d.Stage;

import mm.adventuro.ui.camera.ObjectSink;

public interface DialogHost
{
	void showDialog(String aMessage, String anOption, ObjectSink aSink);

	Stage getStage();
}
