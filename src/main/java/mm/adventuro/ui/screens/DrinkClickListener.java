/*
 * On click, plays the click sound and then either refuses with a dialog or asks the user to
 * confirm the drink. The creature and its button are passed unchanged to a new DrinkCallback,
 * which performs the drink when accepted.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;
import mm.adventuro.entities.Creatura;

/** Lets the user confirm drinking a potion with a creature. */
class DrinkClickListener extends ClickListener {
	final Combat3dScreen outer;
	private final Creatura creature;
	private final Button button;

	DrinkClickListener(Combat3dScreen screen, Creatura creature, Button button) {
		this.outer = screen;
		this.creature = creature;
		this.button = button;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		this.outer.context.getUiRenderer().playSound("audio/click.mp3");
		// Without a current model instance, nothing is asked and no callback is created; the user
		// only sees the notice dialog.
		if (this.outer.currentInstance == null) {
			this.outer.showDialog(Messages.getMessage("Combat3dScreen.126"), Messages.getMessage("Combat3dScreen.127"));
			return;
		}
		this.outer.showMessageWithOption(Messages.getMessage("Combat3dScreen.128"),
				String.valueOf(Messages.getMessage("Combat3dScreen.129")) + this.creature.getNome()
						+ Messages.getMessage("Combat3dScreen.130"),
				this.outer.stage, new DrinkCallback(this, this.creature, this.button),
				Messages.getMessage("Combat3dScreen.133"));
	}
}
