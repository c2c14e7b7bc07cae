/*
 * Turns the Long results of the action menu into calls on the MappaScreen, reached through the
 * listener that created it.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ActionMenuDialog extends Dialog {

	ActionMenuDialog(ActionMenuClickListener listener, String title, Skin skin) {
		super(title, skin);
		this.outer = listener;
	}

	/**
	 * 1L calls hunt(false, true) and 2L calls hunt(true, true). 3L calls selectArea, and 4L or any
	 * other value does nothing. A null result would throw on equals.
	 */
	@Override
	protected void result(Object object) {
		if (object.equals(1L)) {
			outer.outer.hunt(false, true);
		} else if (object.equals(2L)) {
			outer.outer.hunt(true, true);
		} else if (object.equals(3L)) {
			outer.outer.selectArea();
		}
	}

	final ActionMenuClickListener outer;
}
