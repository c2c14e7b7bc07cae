/*
 * Confirmed-travel callback that sends the MappaScreen to the stored area with travelTo(area,
 * false).
 */
package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;
import mm.adventuro.world.Area;

class TravelConfirmHandler extends ObjectSink {
	TravelConfirmHandler(AreaClickListener listener, Area area) { this.outer = listener; this.area = area; }
	@Override
	public void accept(Object arg) { outer.outer.travelTo(area, false); }
	final AreaClickListener outer;
	private final Area area;
}
