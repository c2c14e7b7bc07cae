/*
 * Clears questPromptShown, removes the screen's current dialog and then shows the MappaScreen
 * again through the context.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

class RemoveDialogHandler extends ObjectSink {
	RemoveDialogHandler(MappaScreen screen) { this.outer = screen; }
	@Override
	public void accept(Object arg) { outer.questPromptShown = false; outer.dialog.remove(); outer.context.showScreen(outer); }
	final MappaScreen outer;
}
