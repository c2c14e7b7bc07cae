/*
 * Handles the OK button of a TextInputDialog: it passes the field's text to the listener when one
 * was given, then removes the dialog.
 */
package mm.adventuro.ui.camera;

import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class OkClickListener extends ClickListener
{
	final TextInputDialog dialog;
	private final TextInputListener listener;
	OkClickListener(TextInputDialog dialog, TextInputListener listener) { this.dialog = dialog; this.listener=listener; }
	@Override
	public void clicked(InputEvent event, float x, float y)
	{
		// A null listener is allowed; the dialog still closes.
		if (listener!=null)
			listener.input(dialog.input.getText());
		dialog.remove();
	}
}
