/*
 * Saves a new game from the menu under a name, changes the gold afterwards, then loads the save
 * and checks the gold is the saved value.
 */
package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import mm.adventuro.entities.Party;

/** The running game is saved from the menu under a name, and loaded back. */
public class SaveLoadTest extends ScreenTestBase {

	@Test
	public void savedGameLoadsBack() throws Exception {
		startNewGame();
		// ESCAPE leaves the map for the menu; its continueButton then asks for a save name.
		back(Keys.ESCAPE);
		MenuScreen menu = onRender(() -> (MenuScreen) game.getScreen());
		tap(menu.continueButton);
		type(menu.menuStage, "s1save");
		assertEquals(text("MenuScreen.14"), dialog(menu.menuStage).getTitleLabel().getText().toString());
		answer(menu.menuStage, 0);
		Party party = api().getSession().getParty();
		int gold = party.getOro();
		// Gold raised by 99 after saving, so a loaded value equal to the old gold proves it came
		// from the file.
		run(() -> party.setOro(gold + 99)); // the game goes on after the save

		tap(button(menu.menuStage, text("MenuScreen.8")));
		assertTrue(menu.list.getItems().contains("s1save", false));
		run(() -> menu.list.setSelected("s1save"));
		tap(menu.nextButton);
		assertTrue(onRender(() -> game.getScreen()) instanceof MappaScreen);
		assertEquals(gold, api().getSession().getParty().getOro());
		assertEquals("Aldo", api().getSession().getParty().getPc().getNome());
		assertTrue(Gdx.files.local("saves_adventuro/s1save").delete());
	}
}
