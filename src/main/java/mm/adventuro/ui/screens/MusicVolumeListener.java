/*
 * Stores a slider's value as the music volume on every change and asks the UI renderer to update
 * the music volume.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

class MusicVolumeListener extends ChangeListener {
	final ConfigScreen owner;

	MusicVolumeListener(ConfigScreen configScreen) {
		owner = configScreen;
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		// The ChangeEvent actor is cast to Slider, so this listener must only be added to a
		// Slider.
		Slider slider = (Slider) actor;
		owner.config.setVolumeMusica(slider.getValue());
		owner.context.getUiRenderer().updateMusicVolume();
	}
}
