/*
 * Confirmation callback that passes its stored option to chooseOptionChecked with true, the
 * counterpart of OptionCancelHandler.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.dialogs.Opzione;
import mm.adventuro.ui.camera.ObjectSink;

class OptionConfirmHandler extends ObjectSink {
	OptionConfirmHandler(DialogoScreen screen, Opzione option) { this.outer = screen; this.option = option; }
	@Override
	public void accept(Object arg) { outer.chooseOptionChecked(option, true); }
	final DialogoScreen outer;
	private final Opzione option;
}
