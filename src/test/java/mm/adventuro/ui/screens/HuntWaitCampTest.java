package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mm.adventuro.api.GameApi;
import mm.adventuro.world.Orario;

/** From the map of the start town: wait till day, hunt, camp. */
public class HuntWaitCampTest extends ScreenTestBase {

	@Test
	public void thePartyWaitsHuntsAndCamps() throws Exception {
		run(() -> game.getConfig().setTutorial(false));
		startNewGame();
		MappaScreen map = onRender(() -> (MappaScreen) game.getScreen());
		GameApi api = api();

		// wait 9 hours: from midnight to day
		assertFalse(api.isDay());
		tap(withListener(map.uiStage, WaitClickListener.class));
		type(map.uiStage, "9");
		assertEquals(9, api.getTime().getOra());
		assertTrue(api.isDay());
		answer(map.uiStage, 0);

		// hunt: the town has no game, but the hours pass
		Orario before = api.getTime().clone();
		tap(withListener(map.uiStage, ActionMenuClickListener.class));
		answer(map.uiStage, 0);
		assertEquals(text("MappaScreen.77"), dialog(map.uiStage).getTitleLabel().getText().toString());
		assertTrue(api.getTime().after(before));
		answer(map.uiStage, 0);

		// camp: eight hours, the hungry hero eats a ration
		int rations = api.getParty().getProvviste();
		before = api.getTime().clone();
		before.add(new Orario(0, 8, 0, 0));
		tap(withListener(map.uiStage, PushScreenClickListener.class));
		CampoScreen camp = onRender(() -> (CampoScreen) game.getScreen());
		tap(button(camp.stage, text("CampoScreen.4")));
		answer(camp.stage, 0);
		frames(2);
		assertSame(map, onRender(() -> game.getScreen()));
		assertFalse(before.after(api.getTime()));
		assertEquals(rations - 1, api.getParty().getProvviste());
		assertEquals(1.0, api.getParty().getPc().getSazio(), 0);
	}
}
