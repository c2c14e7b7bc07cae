package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Stage;

import mm.adventuro.api.GameApi;
import mm.adventuro.quest.Missione;

/** The elder gives a mission; the journal (from the party screen) shows it and tracks it. */
public class JournalTest extends ScreenTestBase {

	@Test
	public void startAMissionAndTrackIt() throws Exception {
		run(() -> game.getConfig().setTutorial(false)); // no tutorial over the party screen
		MenuScreen menu = toClassPicker(0);
		tap(menu.nextButton);
		GameApi api = api();
		option(2); // the elder
		option(0); // "I will kill the troll"
		Missione troll = api.getMission("m_troll");
		assertFalse(troll.isCompleta());
		assertEquals("m_troll", api.getActiveQuestId()); // the first mission is tracked
		option(-1); // back to the square
		option(-1); // leave the village

		MappaScreen map = onRender(() -> (MappaScreen) game.getScreen());
		tap(withListener(map.uiStage, RemoveScreenClickListener.class));
		PartyScreen party = onRender(() -> (PartyScreen) game.getScreen());
		tap(withListener(party.mainStage, ReturnListener.class));
		DialogScreen journal = onRender(() -> (DialogScreen) game.getScreen());
		Stage stage = onRender(() -> (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().first());
		assertSame(troll, onRender(() -> journal.missionList.getItems().first()));
		run(() -> journal.missionList.setSelectedIndex(0));
		tap(button(stage, text("QuestScreen.7")));
		assertTrue(journal.showingDetail);
		assertTrue(journal.trackCheckBox.isChecked());
		tap(journal.trackCheckBox);
		assertNull(api.getActiveQuestId());
		tap(journal.trackCheckBox);
		assertEquals("m_troll", api.getActiveQuestId());

		tap(button(stage, text("QuestScreen.5")));
		assertFalse(journal.showingDetail);
		tap(button(stage, text("QuestScreen.2")));
		assertSame(party, onRender(() -> game.getScreen()));
	}
}
