/*
 * Builds a dialog with a prompt, a text field, and OK and Cancel buttons, handing the same
 * TextInputListener to both button listeners. Its preferred size follows the screen: 85% of the
 * width and 30% of the height.
 */
package mm.adventuro.ui.camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import mm.adventuro.Messages;

public class TextInputDialog extends Dialog
{
	/**
	 * Package-level so that OkClickListener can read the typed text.
	 */
	TextField input;
	public TextInputDialog(String title, String text, String initial, Skin skin, final TextInputListener listener)
	{
		super(title,skin);
		// A null initial value or a null prompt is shown as empty text.
		input = new TextField(initial==null?"":initial, skin);
		getContentTable().add(text==null?"":text);
		getContentTable().row();
		// The field is 60% of the screen width, inside a dialog 85% wide.
		getContentTable().add(input).width(Gdx.graphics.getWidth()*.6f);
		getContentTable().row();
		TextButton okButton = new TextButton(Messages.getMessage("MenuScreen.OK"), skin);
		okButton.addListener(new OkClickListener(this, listener));
		button(okButton);
		TextButton cancelButton = new TextButton(Messages.getMessage("MenuScreen.CAN"),skin);
		cancelButton.addListener(new TextInputCancelListener(this, listener));
		button(cancelButton);
	}
	
	@Override
	public float getPrefHeight()
	{
		return Gdx.graphics.getHeight()*0.3f;
	}
	
	@Override
	public float getPrefWidth() 
	{	
		return Gdx.graphics.getWidth()*0.85f;
	}
}
