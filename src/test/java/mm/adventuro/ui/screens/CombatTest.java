package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.ui.camera.CreatureGroup;

/** The elder's wolf fought on the combat screen (its sheet, a target chosen again, a potion, a weapon swap, rounds by hand) and beaten. */
public class CombatTest extends ScreenTestBase {

	@Test
	public void theWolfIsBeatenForXpGoldAndLoot() throws Exception {
		run(() -> game.getConfig().setTutorial(false));
		startNewGame(ClasseType.GUERRIERO);
		GameApi api = api();
		Creatura pc = api.getParty().getPc();
		run(() -> { // bought in the shop: a potion, a second weapon
			pc.setPozioni(1);
			pc.setBackArma((Arma) api.getItemById("mazza"));
		});
		int gold = api.getParty().getOro();
		tap(MapTravelTest.tile("a_borgo"));
		option(2); // the elder
		option(-2); // trains with his wolf
		Combat3dScreen screen = onRender(() -> (Combat3dScreen) game.getScreen());
		Creatura wolf = api.getCombat().getMobs().get(0);
		awaitTurn(screen);
		int[] shaders = onRender(() -> { // a target chosen again frees the last target panel's renderer
			screen.selectCreature(wolf);
			int before = ShaderProgram.getNumManagedShaderPrograms();
			screen.selectCreature(wolf);
			screen.clearTarget();
			return new int[] { before, ShaderProgram.getNumManagedShaderPrograms() };
		});
		assertEquals(shaders[0], shaders[1]);

		tapScene(screen, model(screen, wolf)); // the wolf's sheet
		SheetScreen sheet = onRender(() -> (SheetScreen) game.getScreen());
		assertSame(screen, sheet.getBackScreen());
		back(Keys.ESCAPE);
		assertSame(screen, onRender(() -> game.getScreen()));

		tap(withListener(screen.stage, DrinkClickListener.class));
		answer(screen.stage, 0);
		assertEquals(0, pc.getPozioni());
		tap(withListener(screen.stage, SelectCreatureClickListener.class)); // weapon swap, and back
		assertEquals("mazza", pc.getArma().getId());
		tap(withListener(screen.stage, SelectCreatureClickListener.class));
		assertEquals("spada", pc.getArma().getId());

		fight(screen, true, 1); // the first turn: on guard while the wolf comes
		tap(screen.nextRoundButton); // rounds by hand: the round's messages wait for NEXT
		closeDialogs(screen.stage);
		CreatureGroup head = onRender(() -> screen.messages.get(0));
		frames(300);
		assertSame(head, onRender(() -> screen.messages.get(0)));
		boolean wolfActed = false;
		for (int i = 0; i < 500 && onRender(() -> screen.currentInstance) == null; i++)
			if (onRender(() -> screen.messages.size()) > 0) {
				wolfActed |= onRender(() -> screen.messages.get(0).getCreatures()[0] == wolf);
				tap(screen.nextRoundButton);
			} else
				frames(1);
		assertFalse(onRender(() -> screen.messages.contains(head)));
		assertTrue(wolfActed); // the wolf's own move

		Dialog end = fight(screen, true, 0);
		assertEquals(text("Combat3dScreen.242"), end.getTitleLabel().getText().toString());
		String summary = onRender(() -> ((Label) end.getContentTable().getCells().first().getActor()).getText().toString());
		assertTrue(summary.startsWith(pc.getNome()) && pc.getPx() >= 250);
		assertTrue(api.getParty().getOro() > gold);
		String[] loot = summary.split(text("AdventuroUtils.110"));
		for (int i = 1; i < loot.length; i++) // loot, when some dropped, is kept
			for (String name : loot[i].split("\n"))
				assertTrue(api.getParty().getEquip().stream().anyMatch(o -> o.getNome().equals(name)));
		answer(screen.stage, 0);
		assertFalse(api.isInCombat());
		assertFalse(onRender(() -> game.getScreen()) instanceof Combat3dScreen);
	}
}
