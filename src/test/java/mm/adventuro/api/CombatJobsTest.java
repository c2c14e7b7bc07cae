/*
 * Plays fights through GameTestBase's choose, travel and fight helpers, mostly starting from the
 * elder's wolf training fight in the start town. The tests check what a fight's end gives:
 * experience, level, gold and loot on a win, game over on a loss, stamina back after waiting, and
 * the level-up spending that the gained levels allow. Each test begins from the fresh warrior game
 * that GameTestBase sets up.
 */
package mm.adventuro.api;

import static org.junit.Assert.*;

import mm.adventuro.api.results.CombatResult;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.LevelupEsitoType;
import mm.adventuro.enums.StatType;

import org.junit.Test;

public class CombatJobsTest extends GameTestBase {

	@Test
	public void aWonFightGivesXpGoldAndSometimesLoot() {
		Creatura pc = game.getParty().getPc();
		int gold = game.getParty().getOro();
		choose("Parla con l'anziano.");
		choose("Allenati con il suo lupo.");
		assertTrue(game.isInCombat());
		CombatResult r = fight();
		assertTrue(r.getEnded());
		assertFalse(game.isInCombat());
		assertFalse(game.isGameOver());
		// The wolf fight alone brings at least 250 experience, which is level 2, since level 2
		// starts at 100 and level 3 at 500.
		assertTrue(pc.getPx() >= 250);
		assertEquals(2, pc.getLivello());
		assertTrue(game.getParty().getOro() > gold);
		// loot drops after at least 5% of the won fights: look for fights in the wood until some drops
		travel(1, 0);
		// Loot is random, so up to 300 hunts are fought; health and stamina are refilled before
		// each so the hero survives, and the loop stops at the first fight whose result lists
		// items.
		for (int i = 0; i < 300 && r.getItems().isEmpty(); i++) {
			pc.getStats().getSalute()[1] = pc.getStats().getSalute()[0];
			pc.getStats().getStamina()[1] = pc.getStats().getStamina()[0];
			game.hunt(true);
			r = fight();
		}
		assertFalse(r.getItems().isEmpty());
		// Dropped loot goes straight into the party's equipment.
		assertTrue(game.getParty().getEquip().contains(r.getItems().get(0)));
	}

	@Test
	public void anUnarmedCompanionFightsWithItsFists() {
		choose("Parla con il mercenario.");
		choose("Unisciti a me.");
		Creatura merc = game.getParty().getCompanions().iterator().next();
		// With the weapon taken off, getArma is null and fight falls back to melee reach for the
		// mercenary; the fight must still end.
		game.unequip(merc, merc.getArma());
		assertNull(merc.getArma());
		choose("Parla con l'anziano.");
		choose("Allenati con il suo lupo.");
		assertTrue(fight().getEnded());
	}

	@Test
	public void aFightWorthOneXpStillEnds() {
		choose("Parla con l'anziano.");
		choose("Allenati con il suo lupo.");
		// Every mob's experience is zeroed and then the first set to 1, so exactly one point is
		// gained.
		for (Creatura m : game.getCombat().getMobs()) m.setPx(0);
		game.getCombat().getMobs().get(0).setPx(1);
		int px = game.getParty().getPc().getPx();
		assertTrue(fight().getEnded());
		assertEquals(px + 1, game.getParty().getPc().getPx());
	}

	@Test
	public void waitingGetsStaminaBack() {
		choose("Parla con l'anziano.");
		choose("Allenati con il suo lupo.");
		Creatura pc = game.getParty().getPc();
		pc.getStats().getStamina()[1] = 1; // the wait's own cost leaves none
		// The wait is issued only on the first input request; the loop ends at the second request
		// or after 50 polls, by which time the wait has resolved and stamina must be above zero.
		for (int i = 0, asked = 0; i < 50 && asked < 2; i++)
			if (game.getStatus().getResultType() == APIErrorResultType.INPUT_RICHIESTO && asked++ == 0)
				game.performMove(pc, game.getMoveById("attendi"), null);
		assertTrue(pc.getStats().getStamina()[1] > 0);
	}

	@Test
	public void aLostFightIsGameOver() {
		choose("Esci dal borgo.");
		travel(1, 0);
		travel(1, 1);
		choose("Combatti!");
		// After the two steps to the marsh, health at 1 makes the troll fight a loss, and that
		// loss marks game over.
		game.getParty().getPc().getStats().getSalute()[1] = 1;
		CombatResult r = fight();
		assertTrue(r.getEnded());
		assertTrue(game.isGameOver());
	}

	@Test
	public void levelUpRaisesAStatAnAbilityAndAMove() {
		choose("Parla con l'anziano.");
		choose("Allenati con il suo lupo.");
		fight();
		travel(1, 0);
		// The wolf fight plus one hunt fight in the wood lift the hero to level 3, where each of
		// the three upgrades below is accepted.
		game.hunt(true);
		fight();
		Creatura pc = game.getParty().getPc();
		assertEquals(3, pc.getLivello());
		int muscles = pc.getStats().getMuscoli();
		assertEquals(LevelupEsitoType.OK, game.upgradeStat(pc, StatType.MUSCOLI).getEsito());
		assertEquals(muscles + 1, pc.getStats().getMuscoli());
		float skill = pc.getAbilitaValue(AbilitaType.Intimidire);
		assertEquals(LevelupEsitoType.OK, game.upgradeAbility(pc, AbilitaType.Intimidire, 5).getEsito());
		// An upgrade of 5 adds 0.05, five hundredths, to the ability value, compared within 0.001.
		assertEquals(skill + 0.05f, pc.getAbilitaValue(AbilitaType.Intimidire), 0.001);
		// Applying a move teaches it, so its id joins the hero's move list.
		assertEquals(LevelupEsitoType.OK, game.applyMove(pc, game.getMoveById("corsa")).getEsito());
		assertTrue(pc.getMosseID().contains("corsa"));
	}
}
