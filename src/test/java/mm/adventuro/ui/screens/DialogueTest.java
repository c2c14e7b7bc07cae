package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import mm.adventuro.AdventuroGame;
import mm.adventuro.api.GameApi;
import mm.adventuro.enums.ClasseType;

/** Options shown by checks, option actions, typed input, a rune offered on a failed check. */
public class DialogueTest extends ScreenTestBase {

	/** The option texts the dialogue screen shows. */
	static String options(DialogoScreen screen) throws Exception {
		return onRender(() -> {
			String texts = "";
			for (Actor a : ((Table) ((ScrollPane) screen.stage.getActors().get(1)).getActor()).getChildren())
				texts += ((Label) a).getText() + "\n";
			return texts;
		});
	}

	@Test
	public void theElderGivesGoldForARuneAndKnowsThePassword() throws Exception {
		MenuScreen menu = toClassPicker(0);
		run(() -> menu.list.setSelected(AdventuroGame.classNames.get(ClasseType.MAGO))); // no Intimidire
		tap(menu.nextButton);
		DialogoScreen screen = onRender(() -> (DialogoScreen) game.getScreen());
		GameApi api = api();
		run(() -> api.getParty().setRune(1));
		int gold = api.getParty().getOro();
		option(2); // talk to the elder
		assertTrue(options(screen).contains("(Intimid"));

		option(1); // (Intimidire) fails: a rune is offered
		answer(screen.stage, 0); // use it
		assertEquals(0, api.getParty().getRune());
		assertEquals(gold + 10, api.getParty().getOro());
		option(0); // "Grazie." sets a variable that hides the option
		assertFalse(options(screen).contains("(Intimid"));

		option(2); // the password: typed
		type(screen.stage, "troll");
		assertTrue(options(screen).startsWith("1. \"Troll\""));
		assertFalse(options(screen).contains("2. ")); // the elder does not shake his head
	}
}
