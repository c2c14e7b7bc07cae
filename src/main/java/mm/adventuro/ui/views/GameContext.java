/*
 * Contract that gives screens texture loading, the game API, move handling and the audio manager,
 * which getUiRenderer returns.
 */
package mm.adventuro.ui.views;

import com.badlogic.gdx.graphics.Texture;

import mm.adventuro.api.GameApi;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.ui.audio.AudioManager;

public interface GameContext
{
	Texture loadTexture(String path);

	GameApi getApi();

	void handleMove(Mossa aMoveType);

	AudioManager getUiRenderer();
}
