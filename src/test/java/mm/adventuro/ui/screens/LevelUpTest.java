package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

import mm.adventuro.api.GameApi;
import mm.adventuro.api.GameApi2;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.ClasseType;

/** A level gained, spent on the party screen's stats page: a stat, an ability, a new move on the moves screen. */
public class LevelUpTest extends ScreenTestBase {

	@Test
	public void aWarriorOfLevelThreeGrows() throws Exception {
		run(() -> game.getConfig().setTutorial(false));
		startNewGame(ClasseType.GUERRIERO);
		MappaScreen map = onRender(() -> (MappaScreen) game.getScreen());
		GameApi api = api();
		Creatura pc = api.getParty().getPc();
		onRender(() -> { // a won fight's XP, granted as the fight's end grants it
			Method grant = GameApi2.class.getDeclaredMethod("grantXp", Creatura.class, int.class);
			grant.setAccessible(true);
			return grant.invoke(api, pc, api.getBonus(3));
		});
		assertEquals(3, pc.getLivello());
		tap(withListener(map.uiStage, RemoveScreenClickListener.class));
		PartyScreen screen = onRender(() -> (PartyScreen) game.getScreen());
		tap(withListener(screen.mainStage, ShowStatsListener.class)); // the stats page

		int muscles = pc.getStats().getMuscoli();
		tap(withListener(screen.mainStage, UpgradeStatListener.class));
		answer(screen.mainStage, 0); // muscles
		assertEquals(muscles + 1, pc.getStats().getMuscoli());
		assertEquals(1, api.getAttack(pc)); // one point left: a stat or a move

		float skill = pc.getAbilita()[0].getValore();
		int points = api.getInitiative(pc);
		tap(withListener(screen.mainStage, CreatureSelectListener.class));
		answer(screen.mainStage, 0); // +1 to the first ability; the choice is offered again
		Dialog again = dialog(screen.mainStage);
		answer(screen.mainStage, again.getButtonTable().getCells().size - 1); // enough
		assertEquals(points - 1, api.getInitiative(pc));
		assertEquals(skill + 0.01f, pc.getAbilita()[0].getValore(), 0.001f);

		int moves = pc.getMosseID().size();
		tap(withListener(screen.mainStage, UpgradeMossaListener.class));
		MosseScreen learn = onRender(() -> (MosseScreen) game.getScreen());
		tap(withListener(learn.stage, LearnMosseClickListener.class));
		assertSame(screen, onRender(() -> game.getScreen()));
		assertEquals(moves + 1, pc.getMosseID().size());
		assertEquals(0, api.getAttack(pc));
	}
}
