/*
 * On click, reads the translation of the clicked creature's model into a new vector. It moves the
 * camera there, or to the origin when cameraTarget already matches that translation.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.ui.camera.CreaturaActor;

/** Centres the camera on the creature represented by the clicked panel, or resets it when already centred there. */
class FocusClickListener extends ClickListener {
	final Combat3dScreen outer;
	private final CreaturaActor panel;

	FocusClickListener(Combat3dScreen screen, CreaturaActor panel) {
		this.outer = screen;
		this.panel = panel;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		this.outer.context.getUiRenderer().playSound("audio/click.mp3");
		Vector3 position = new Vector3();
		this.outer.findInstance(this.panel.getCreatura()).transform.getTranslation(position);
		// The match is an exact float comparison on each axis, so a target that differs by any
		// rounding amount counts as not centred, and the camera goes to the model.
		if (this.outer.cameraTarget.x == position.x && this.outer.cameraTarget.y == position.y
				&& this.outer.cameraTarget.z == position.z) {
			this.outer.moveCamera(new Vector3(0.0F, 0.0F, 0.0F));
		} else {
			this.outer.moveCamera(position);
		}
	}
}
