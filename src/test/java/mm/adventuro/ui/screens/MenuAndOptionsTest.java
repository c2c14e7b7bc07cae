/*
 * Opens the options from the menu, toggles music and switches language, then goes back and quits;
 * the options file written on quit is read back and must hold both changes.
 */
package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import mm.adventuro.Messages;
import mm.adventuro.ui.config.UIConfig;
import mm.adventuro.ui.enums.Language;
import mm.adventuro.utils.AdventuroUtils;

/** The menu opens, options change and are kept when the player quits. */
public class MenuAndOptionsTest extends ScreenTestBase {

	@Test
	public void optionsAreKeptWhenThePlayerQuits() throws Exception {
		MenuScreen menu = onRender(() -> (MenuScreen) game.getScreen());
		assertEquals(text("MenuScreen.5"), button(menu.menuStage, text("MenuScreen.5")).getText().toString());

		tap(button(menu.menuStage, text("MenuScreen.21")));
		ConfigScreen options = onRender(() -> (ConfigScreen) game.getScreen());
		boolean music = game.getConfig().isMusica();
		// Of the two languages, the one not in use is picked, so the switch always changes it.
		Language other = game.getConfig().getLinguaggio() == Language.ITALIANO ? Language.INGLESE : Language.ITALIANO;
		// Texts and buttons are found before the switch, since button() matches label text and
		// labels change with the language.
		String optionsText = text("MenuScreen.21");
		TextButton back = button(options.stage, text("ConfigScreen.10"));
		TextButton quit = button(menu.menuStage, text("MenuScreen.19"));
		// The first CheckBox on the options stage is taken as the music switch.
		Actor musicCheck = onRender(() -> options.stage.getActors().select(a -> a instanceof CheckBox).iterator().next());
		tap(musicCheck);
		assertEquals(!music, game.getConfig().isMusica());
		tap(options.languageButton);
		assertSame(other, game.getConfig().getLinguaggio());
		assertNotEquals(optionsText, onRender(() -> Messages.getMessage("MenuScreen.21")));
		// The options screen's dialog is answered with its first button before going back.
		tap(options.dialog.getButtonTable().getCells().first().getActor());

		tap(back);
		assertSame(menu, onRender(() -> game.getScreen()));
		tap(quit);
		UIConfig kept = (UIConfig) AdventuroUtils.loadObject("uiconfig.adv");
		assertSame(other, kept.getLinguaggio());
		assertFalse(kept.isMusica() == music);
		// delete() returning true shows quit wrote the file locally.
		assertTrue(Gdx.files.local("uiconfig.adv").delete());
	}
}
