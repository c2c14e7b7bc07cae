package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Stage;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.ClasseType;

/** A mage and three hired swords beat the marsh troll; the elder names them the valley's heroes: the game is won. */
public class GameWonTest extends ScreenTestBase {

	@Test
	public void theTrollIsBeatenAndTheValleyHasAHero() throws Exception {
		run(() -> game.getConfig().setTutorial(false));
		startNewGame(ClasseType.MAGO); // his spells and the swords of three hired mercenaries
		MappaScreen map = onRender(() -> (MappaScreen) game.getScreen());
		GameApi api = api();
		tap(MapTravelTest.tile("a_borgo"));
		option(2); // the elder
		option(0); // gives the troll's mission
		option(-1);
		option(3); // the mercenaries: Carla, Dario and Elsa are hired
		option(1);
		option(1);
		option(1);
		option(-1);
		option(-1);
		assertEquals(3, api.getCreatures().size());
		Combat3dScreen screen = fightTheTroll(map);
		Creatura troll = api.getCombat().getMobs().get(0);
		run(() -> troll.getStats().getSalute()[1] = 1); // a troll worn out by earlier fights
		assertEquals(text("Combat3dScreen.242"), fight(screen, true, 0).getTitleLabel().getText().toString()); // a spell, swords on guard
		answer(screen.stage, 0);
		assertTrue(api.getMission("m_troll").isSuccess());

		assertSame(map, onRender(() -> game.getScreen()));
		closeDialogs(map.uiStage);
		run(() -> api.getParty().setRune(1));
		tap(MapTravelTest.tile("a_borgo"));
		answer(map.uiStage, 0);
		frames(2);
		option(2);
		option(-2); // the hero's honours,
		option(-1); // given in the square;
		option(-1); // the town left, the adventure ends
		assertTrue(onRender(() -> game.getScreen()) instanceof GameOverScreen);
		assertTrue(api.isCombatActive()); // the screen of a won game
		tap(onRender(() -> ((Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().get(0)).getActors().first()));
		assertTrue(onRender(() -> game.getScreen()) instanceof MenuScreen);
		assertFalse(api.isNight());
	}
}
