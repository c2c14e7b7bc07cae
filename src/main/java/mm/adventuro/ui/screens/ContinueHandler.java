/*
 * Continues a dialogue: it shows options, refreshing now when a dialogue is active, or else
 * deferring through pendingRefresh.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

class ContinueHandler extends ObjectSink {
	ContinueHandler(DialogoScreen screen) { this.outer = screen; }
	@Override
	public void accept(Object arg) { outer.showOptions = true; if (outer.game.isInDialogue()) outer.refreshOptions(); else outer.pendingRefresh = true; }
	final DialogoScreen outer;
}
