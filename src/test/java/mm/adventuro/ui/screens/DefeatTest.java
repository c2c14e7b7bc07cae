package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Stage;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.utils.AdventuroUtils;

/** A retreat from the marsh troll, then a fight to the end: the game is lost; back to the menu. */
public class DefeatTest extends ScreenTestBase {

	@Test
	public void theTrollWinsAndTheGameIsOver() throws Exception {
		run(() -> game.getConfig().setTutorial(false));
		startNewGame(ClasseType.GUERRIERO);
		MappaScreen map = onRender(() -> (MappaScreen) game.getScreen());
		GameApi api = api();
		Creatura pc = api.getParty().getPc();
		Combat3dScreen screen = fightTheTroll(map);
		awaitTurn(screen);
		int gold = api.getParty().getOro();
		tap(withListener(screen.stage, FleeClickListener.class)); // a troll too strong: retreat
		answer(screen.stage, 0);
		assertSame(map, onRender(() -> game.getScreen()));
		assertFalse(api.isInCombat());
		assertTrue(api.getParty().getOro() <= gold);

		closeDialogs(map.uiStage); // e.g. a howl in the night
		tap(MapTravelTest.tile("a_palude")); // the troll again
		option(0);
		awaitTurn(screen);
		Map<Creatura, float[]> positions = api.getCombat().getMapPosition();
		float[] at = positions.get(pc).clone(), troll = positions.get(api.getCombat().getMobs().get(0)).clone();
		assertEquals(text("Combat3dScreen.246"), fight(screen, false, 0).getTitleLabel().getText().toString()); // never fighting back,
		// it walked at the troll, unless it began beside it
		assertTrue(!Arrays.equals(at, positions.get(pc)) || AdventuroUtils.distance(at[0], at[1], troll[0], troll[1]) < 10);
		answer(screen.stage, 0);

		assertTrue(onRender(() -> game.getScreen()) instanceof GameOverScreen);
		assertFalse(api.isCombatActive()); // the screen of a lost game
		tap(onRender(() -> ((Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().get(0)).getActors().first()));
		assertTrue(onRender(() -> game.getScreen()) instanceof MenuScreen);
		assertFalse(api.isNight());
	}
}
