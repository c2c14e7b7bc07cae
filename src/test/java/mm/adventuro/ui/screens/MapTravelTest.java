package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import mm.adventuro.api.GameApi;
import mm.adventuro.world.Area;
import mm.adventuro.world.Orario;

/** The world map (compass, drag and centre, area information, travel, teleport, night). */
public class MapTravelTest extends ScreenTestBase {

	/** The map's own stage of tiles (the multiplexer's third processor); on the render thread. */
	static Stage world() {
		return (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().get(2);
	}

	static Actor tile(String areaId) throws Exception {
		for (Actor a : onRender(() -> world().getActors()))
			if (a.getUserObject() instanceof Area && ((Area) a.getUserObject()).getId().equals(areaId))
				return a;
		throw new AssertionError("no tile " + areaId);
	}

	static String message(Stage stage) throws Exception {
		Dialog shown = dialog(stage);
		return onRender(() -> ((Label) shown.getContentTable().getCells().first().getActor()).getText().toString());
	}

	@Test
	public void aPlayerFindsTheWayAndTravels() throws Exception {
		run(() -> game.getConfig().setTutorial(false));
		startNewGame();
		MappaScreen map = onRender(() -> (MappaScreen) game.getScreen());
		GameApi api = api();
		assertFalse(api.isDay()); // the game starts at midnight

		// the elder's mission is tracked: its compass opens the journal
		tap(tile("a_borgo"));
		option(2);
		option(0);
		option(-1);
		option(-1);
		assertSame(map, onRender(() -> game.getScreen()));
		assertEquals("m_troll", api.getActiveQuestId());
		tap(withListener(map.uiStage, LanguageClickListener.class));
		assertTrue(onRender(() -> game.getScreen()) instanceof DialogScreen);
		tap(button(onRender(() -> (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().get(0)), text("QuestScreen.2")));
		assertSame(map, onRender(() -> game.getScreen()));

		// a quick drag from a neighbour's tile moves the map, not the party; a portrait centres it
		Vector3 centre = onRender(() -> world().getCamera().position.cpy());
		Actor forest = tile("a_bosco");
		run(() -> {
			Vector2 p = world().stageToScreenCoordinates(forest.localToStageCoordinates(new Vector2(forest.getWidth() / 2, forest.getHeight() / 2)));
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown((int) p.x, (int) p.y, 0, 0);
			for (int i = 1; i <= 10; i++)
				input.touchDragged((int) p.x + 10 * i, (int) p.y - 5 * i, 0);
			input.touchUp((int) p.x + 100, (int) p.y - 50, 0, 0);
		});
		assertNotEquals(centre, onRender(() -> world().getCamera().position.cpy()));
		assertEquals("a_borgo", api.getCurrentArea().getId());
		tap(withListener(map.uiStage, CenterCameraClickListener.class));
		assertEquals(centre, onRender(() -> world().getCamera().position.cpy()));

		// information on a neighbouring area takes time
		Orario before = api.getTime().clone();
		tap(withListener(map.uiStage, ActionMenuClickListener.class));
		answer(map.uiStage, 2);
		tap(tile("a_bosco"));
		assertTrue(message(map.uiStage).startsWith("Bosco dei lupi"));
		assertTrue(api.getTime().after(before));
		answer(map.uiStage, 0);

		// a far area asks for a rune; with one the party teleports and meets the marsh's troll
		tap(tile("a_palude"));
		assertEquals(text("MappaScreen.136"), message(map.uiStage));
		answer(map.uiStage, 0);
		run(() -> {
			api.getParty().setRune(1);
			api.getSession().getAreeVisitate().add("a_palude");
		});
		tap(tile("a_palude"));
		answer(map.uiStage, 0);
		frames(2);
		assertEquals("a_palude", api.getCurrentArea().getId());
		assertEquals(0, api.getParty().getRune());
		assertTrue(onRender(() -> game.getScreen()) instanceof DialogoScreen);
		option(-1); // flee: back to the town
		option(-1); // leave it
		closeDialogs(map.uiStage); // the mission's step, done on arrival

		// travel to a neighbour: time passes and the party gets hungry
		before = api.getTime().clone();
		double full = api.getParty().getPc().getSazio();
		tap(tile("a_bosco"));
		assertEquals("a_bosco", api.getCurrentArea().getId());
		assertTrue(api.getTime().after(before));
		assertTrue(api.getParty().getPc().getSazio() < full);
	}
}
