/*
 * Callback that only sets turnPending on the MappaScreen, whatever argument it receives.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

class FlagSetHandler extends ObjectSink {
	FlagSetHandler(MappaScreen screen) { this.outer = screen; }
	@Override
	public void accept(Object arg) { outer.turnPending = true; }
	final MappaScreen outer;
}
