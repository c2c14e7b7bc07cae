/*
 * Confirmation callback that passes its stored option to chooseOptionChecked with false, the
 * counterpart of OptionConfirmHandler.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.dialogs.Opzione;
import mm.adventuro.ui.camera.ObjectSink;

class OptionCancelHandler extends ObjectSink {
	OptionCancelHandler(DialogoScreen screen, Opzione option) { this.outer = screen; this.option = option; }
	@Override
	public void accept(Object arg) { outer.chooseOptionChecked(option, false); }
	final DialogoScreen outer;
	private final Opzione option;
}
