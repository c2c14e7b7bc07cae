package mm.adventuro.ui.camera;

import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.scenes.scene2d.Stage;

import mm.adventuro.ui.screens.MappaScreen;

/**
 * Drags the world map camera; the distance dragged goes to MappaScreen.advanceTime, so that
 * AreaClickListener does not take a drag for a press on an area.
 */
public class MapGestureListener extends GestureAdapter {

	private final MappaScreen screen;
	private final Stage worldStage;

	public MapGestureListener(MappaScreen screen, Stage worldStage) {
		this.screen = screen;
		this.worldStage = worldStage;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		worldStage.getCamera().translate(-deltaX, deltaY, 0);
		worldStage.getCamera().update();
		screen.advanceTime(Math.abs(deltaX) + Math.abs(deltaY));
		return true;
	}
}
