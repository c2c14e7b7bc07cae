package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mm.adventuro.api.GameApi;
import mm.adventuro.world.Orario;

/** The hungry party pays the inn, eats and rests; the dialogue goes on. */
public class InnTest extends ScreenTestBase {

	@Test
	public void payAndRest() throws Exception {
		MenuScreen menu = toClassPicker(0);
		tap(menu.nextButton);
		DialogoScreen town = onRender(() -> (DialogoScreen) game.getScreen());
		GameApi api = api();
		run(() -> api.getParty().getPc().setSazio(0.5));
		int gold = api.getParty().getOro();
		Orario before = api.getTime().clone();
		String shown = onRender(() -> {
			for (Actor a : ((Table) ((ScrollPane) town.stage.getActors().get(1)).getActor()).getChildren())
				if (a instanceof Label && ((Label) a).getText().toString().contains("locanda"))
					return ((Label) a).getText().toString();
			return null;
		});
		// one price, the inn's own for the whole party
		assertTrue(shown, shown.endsWith("[" + api.getCount("l_borgo") + text("DialogoScreen.9")));
		assertEquals(shown, shown.indexOf("oro"), shown.lastIndexOf("oro"));

		option(1); // the inn: it shows the party's hunger and asks
		answer(town.stage, 0);
		assertEquals(gold - api.getCount("l_borgo"), api.getParty().getOro());
		assertEquals(1.0, api.getParty().getPc().getSazio(), 0);
		assertTrue(api.getTime().after(before));
		closeDialogs(town.stage); // "you ate and rested"
		assertSame(town, onRender(() -> game.getScreen()));
	}
}
