package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

/**
 * During a dialogue it sets turnPending. Otherwise it shows the party alert through
 * showPartyAlert.
 */
class TimeAdvanceHandler extends ObjectSink {
	TimeAdvanceHandler(MappaScreen screen) { this.outer = screen; }
	@Override
	public void accept(Object arg) { if (outer.game.isInDialogue()) { outer.turnPending = true; } else { outer.showPartyAlert(); } }
	final MappaScreen outer;
}
