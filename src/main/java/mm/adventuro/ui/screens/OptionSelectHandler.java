/*
 * Callback that chooses its stored option through chooseOption on the parent screen of the
 * OptionClickListener it holds.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.dialogs.Opzione;
import mm.adventuro.ui.camera.ObjectSink;

class OptionSelectHandler extends ObjectSink {
	OptionSelectHandler(OptionClickListener outer, Opzione option) { this.outer = outer; this.option = option; }
	@Override
	public void accept(Object arg) { outer.parent.chooseOption(option); }
	final OptionClickListener outer;
	private final Opzione option;
}
