/*
 * Two-choice dialog that routes Long results 1L and 2L to two optional ObjectSink callbacks.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import mm.adventuro.ui.camera.ObjectSink;

class ChoiceDialog extends Dialog {

	ChoiceDialog(BaseScreen screen, String title, Skin skin, ObjectSink first, ObjectSink second) {
		super(title, skin);
		this.outer = screen;
		this.second = second;
		this.first = first;
	}

	/**
	 * The dialog removes itself before dispatching, so a callback may open another dialog. A null
	 * sink, or any other value, leads to nothing after removal. Only Long values match, since
	 * equals(1L) compares against a boxed Long.
	 */
	@Override
	protected void result(Object object) {
		this.remove();

		if (object.equals(1L) && first != null) {
			first.accept(object);
		} else if (object.equals(2L) && second != null) {
			second.accept(object);
		}
	}

	final BaseScreen outer;
	private final ObjectSink first;
	private final ObjectSink second;
}
