/*
 * Stores a slider's value as the sound volume on each change; unlike the music slider, it makes no
 * renderer call.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

class SoundVolumeListener extends ChangeListener {
	final ConfigScreen owner;

	SoundVolumeListener(ConfigScreen configScreen) {
		owner = configScreen;
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		// Throws ClassCastException unless this listener is added to a Slider.
		Slider slider = (Slider) actor;
		owner.config.setVolumeSuoni(slider.getValue());
	}
}
