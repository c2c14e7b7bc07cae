/*
 * Plays the teleport sound and travels to the stored area with travelTo's flag set to true.
 * Ordinary travel passes false.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;
import mm.adventuro.world.Area;

class TeleportHandler extends ObjectSink {
	TeleportHandler(MappaScreen screen, Area area) { this.outer = screen; this.area = area; }
	@Override
	public void accept(Object arg) { outer.context.getUiRenderer().playSound("audio/teleport.mp3"); outer.travelTo(area, true); }
	final MappaScreen outer;
	private final Area area;
}
