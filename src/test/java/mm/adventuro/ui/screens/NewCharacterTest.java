/*
 * Creates a female mage through the menu, opens the class sheet and returns with BACK, then starts
 * the game and checks the character's name, gender, class and start area.
 */
package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import mm.adventuro.AdventuroGame;
import mm.adventuro.api.Partita;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.SessoType;

/** World, gender, class (with a look at its sheet), name; the game starts in the world's start area. */
public class NewCharacterTest extends ScreenTestBase {

	@Test
	public void newCharacterStartsInTheStartArea() throws Exception {
		// Gender button 1 is female, as the SessoType.F check below confirms.
		MenuScreen menu = toClassPicker(1);
		String mage = AdventuroGame.classNames.get(ClasseType.MAGO);
		run(() -> menu.list.setSelected(mage));
		tap(menu.backButton);
		SheetScreen sheet = onRender(() -> (SheetScreen) game.getScreen());
		assertSame(menu, sheet.getBackScreen());
		back(Keys.BACK);
		assertSame(menu, onRender(() -> game.getScreen()));
		// After BACK the creation stage takes input again, so the next tap reaches the class list.
		assertSame(menu.createStage, Gdx.input.getInputProcessor());
		tap(menu.nextButton);
		option(-1);
		assertTrue(onRender(() -> game.getScreen()) instanceof MappaScreen);

		Partita p = api().getSession();
		assertEquals("Aldo", p.getParty().getPc().getNome());
		assertSame(SessoType.F, p.getParty().getPc().getSesso());
		assertSame(ClasseType.MAGO, p.getParty().getPc().getClasse());
		// The party's x,y must map to the area whose id the map names as start.
		assertEquals(p.getMappa().getStartAreaID(), p.getMappa().getArea(p.getParty().getX(), p.getParty().getY()).getId());
	}
}
