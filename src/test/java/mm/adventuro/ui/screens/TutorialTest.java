package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Stage;

import mm.adventuro.ui.dialogs.ListDialog;
import mm.adventuro.ui.dialogs.TutorialManager;
import mm.adventuro.ui.enums.ScreenType;

/** While tutorials are on, each topic's dialog shows once; with them off, none. */
public class TutorialTest extends ScreenTestBase {

	/** How many tutorial dialogs the stage shows. */
	static int tutorials(Stage stage) throws Exception {
		return onRender(() -> stage.getActors().select(a -> a instanceof ListDialog).iterator().hasNext() ? 1 : 0);
	}

	@Test
	public void eachTopicOnce() throws Exception {
		run(() -> {
			game.getConfig().setTutorial(true);
			TutorialManager.getShownTopics().clear();
		});
		MenuScreen menu = toClassPicker(0);
		tap(menu.nextButton);
		DialogoScreen town = onRender(() -> (DialogoScreen) game.getScreen());
		assertEquals(1, tutorials(town.stage)); // "Dialogues"
		closeDialogs(town.stage);
		for (int visit = 1; visit >= 0; visit--) {
			option(0); // the shop: "Gold" the first time only
			ShopScreen shop = onRender(() -> (ShopScreen) game.getScreen());
			Stage overlay = onRender(() -> (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().first());
			assertEquals(visit, tutorials(overlay));
			closeDialogs(overlay);
			tap(button(shop.mainStage, text("ShopScreen.22")));
			assertSame(town, onRender(() -> game.getScreen()));
			assertEquals(0, tutorials(town.stage));
		}

		run(() -> game.getConfig().setTutorial(false));
		option(2); // the elder's options carry checks: no "Checks" tutorial now
		assertEquals(0, tutorials(town.stage));
		assertFalse(TutorialManager.getShownTopics().contains(ScreenType.CHECK_DIALOG));
	}
}
