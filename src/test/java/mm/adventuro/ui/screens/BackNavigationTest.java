package mm.adventuro.ui.screens;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.badlogic.gdx.Input.Keys;

/** BACK (ESCAPE on the desktop) from a game screen opens the menu, and BACK there returns to that screen. */
public class BackNavigationTest extends ScreenTestBase {

	@Test
	public void backGoesToTheMenuAndBack() throws Exception {
		startNewGame();
		run(() -> game.getConfig().setTutorial(false));
		MappaScreen map = onRender(() -> (MappaScreen) game.getScreen());
		tap(onRender(() -> withListener(map.uiStage, RemoveScreenClickListener.class)));
		PartyScreen party = onRender(() -> (PartyScreen) game.getScreen());

		back(Keys.BACK);
		MenuScreen menu = onRender(() -> (MenuScreen) game.getScreen());
		assertSame(party, menu.getLinkedScreen());
		back(Keys.ESCAPE);
		assertSame(party, onRender(() -> game.getScreen()));
		assertNull(menu.getLinkedScreen());
	}
}
