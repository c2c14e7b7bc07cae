/*
 * Tests GameApi2 rules that read only an in-memory session: a party led by a male rogue, on a
 * one-area map whose area lies in region nord, put into GameApi2's private partita field. The
 * tests cover price discounts from Dialettica, experience thresholds, class sheet values, combat
 * geometry and obstacle reachability, and the dialogue checks for gold, fame, reputation, items,
 * missions, variables, sex and companions, each run against that session.
 */
package mm.adventuro.api;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import mm.adventuro.api.combat.Combat;
import mm.adventuro.api.combat.Ostacolo;
import mm.adventuro.check.*;
import mm.adventuro.entities.*;
import mm.adventuro.enums.*;
import mm.adventuro.quest.Missione;
import mm.adventuro.quest.MissionePasso;
import mm.adventuro.world.Area;
import mm.adventuro.world.Mappa;
import mm.adventuro.world.Regione;

/** GameApi2 rules that need no data files; the running game is a Partita built here. */
public class GameRulesTest {
	/**
	 * A new GameApi2 per test instance; start gives it its session before each test.
	 */
	private final GameApi2 game = new GameApi2();
	private Party party;
	private Partita partita;

	/**
	 * Builds a creature whose only ability is Dialettica at the given value, fully fed (sazio 1)
	 * so that its Dialettica counts for prices.
	 */
	private static Creatura hero(String id, SessoType sex, float dialettica) {
		Creatura c = new Creatura(id, id, new Stat(), new Abilita[] { new Abilita(AbilitaType.Dialettica, dialettica) }, ClasseType.LADRO, sex);
		c.setSazio(1);
		return c;
	}

	@Before
	public void start() throws Exception {
		party = new Party(hero("pc", SessoType.M, 0.4f));
		partita = new Partita("Aldo", null, null, party);
		Regione r = new Regione();
		r.setId("nord");
		Area a = new Area();
		a.setId("a1");
		a.setRegione(r);
		a.setTipo(AreaType.CITTA);
		party.setX(0);
		party.setY(0);
		Mappa m = new Mappa();
		m.setAree(new Area[] { a });
		partita.setMappa(m);
		// Reflection reaches the private partita field directly.
		java.lang.reflect.Field f = GameApi2.class.getDeclaredField("partita");
		f.setAccessible(true);
		f.set(game, partita); // as saveGame does, without the map files
	}

	@Test
	public void pricesTakeTheBestFedDialettica() {
		// The hero's Dialettica 0.4 gives 20% off, so 100 becomes 80; a fed companion at 1.0 later
		// gives 50, so the discount is half the best fed member's Dialettica.
		assertEquals(80, game.getFinalPrice(100));
		Creatura comp = hero("comp", SessoType.F, 1f);
		// An unfed companion (sazio 0) is ignored, so its Dialettica 1 leaves the price at 80.
		comp.setSazio(0);
		party.getCompanions().add(comp);
		assertEquals(80, game.getFinalPrice(100));
		comp.setSazio(1);
		assertEquals(50, game.getFinalPrice(100));
	}

	@Test
	public void experiencePerLevel() {
		// Level thresholds are 0, 100, 500 and 1100; levelForExp gives the highest level whose
		// threshold is reached, so 499 is level 2 and 500 is level 3.
		assertEquals(Arrays.asList(0, 100, 500, 1100), Arrays.asList(game.getBonus(1), game.getBonus(2), game.getBonus(3), game.getBonus(4)));
		assertEquals(1, game.levelForExp(99));
		assertEquals(2, game.levelForExp(499));
		assertEquals(3, game.levelForExp(500));
	}

	@Test
	public void classSheetValues() {
		assertEquals(3, game.getBaseHp(ClasseType.LADRO));
		assertEquals(1, game.getBaseHp(ClasseType.GUERRIERO));
		assertEquals(5, game.getBaseMana(ClasseType.LADRO));
		assertEquals(4, game.getBaseMana(ClasseType.BARBARO));
		assertArrayEquals(new int[] { 0, 10, 20, 50 }, game.getStartingStats(ClasseType.MAGO));
		assertArrayEquals(new AbilitaType[] { AbilitaType.Scassinare, AbilitaType.Nascondersi, AbilitaType.Rubare }, game.getAbilitiesFor(ClasseType.LADRO));
		assertEquals(Arrays.asList(MossaStileType.ATTESA, MossaStileType.MISCHIA, MossaStileType.MISCHIA_MISCHIA, MossaStileType.MOVIMENTO, MossaStileType.NO_SCUDO), game.getMoveStyles(ClasseType.LADRO));
		assertEquals(ArmaturaType.PESANTE, game.getArmorType(ClasseType.GUERRIERO));
		assertEquals(ArmaturaType.LEGGERA, game.getArmorType(ClasseType.SCIAMANO));
		// A mage has no armour type, so null is returned.
		assertNull(game.getArmorType(ClasseType.MAGO));
	}

	@Test
	public void combatGeometry() {
		// computeVector moves from (x, y) along the angle by the given length capped at 20, or by
		// 20 when the length is null: 50 gives (20, 0), 5 gives (5, 0), and from (1, 1) at a
		// quarter turn a null length gives (1, 21).
		assertArrayEquals(new float[] { 20, 0 }, game.computeVector(0, 0, 0, 50.0), 1e-4f);
		assertArrayEquals(new float[] { 1, 21 }, game.computeVector(1, 1, Math.PI / 2, null), 1e-4f);
		assertArrayEquals(new float[] { 5, 0 }, game.computeVector(0, 0, 0, 5.0), 1e-4f);
		assertTrue(game.checkCollision(new float[] { 0, 0 }, 0, new float[] { 10, 1 }, 90));
		assertFalse(game.checkCollision(new float[] { 0, 0 }, 0, new float[] { 0, 10 }, 90));
		// A wall blocks, a puddle does not.
		assertTrue(game.isBlocked(new Ostacolo(OstacoloType.MURO, 0, 0, 5)));
		assertFalse(game.isBlocked(new Ostacolo(OstacoloType.POZZA, 0, 0, 5)));
		Combat combat = new Combat(100);
		Creatura walker = hero("walker", SessoType.M, 0);
		// The walker stands at (51.7, 40), below a tree centred at (50, 50).
		combat.getMapPosition().put(walker, new float[] { 51.7f, 40 });
		combat.getOstacoli().add(new Ostacolo(OstacoloType.ALBERO, 50, 50, 4)); // a tree 4 wide
		assertFalse(combat.isRaggiungibile(walker, new float[] { 51.7f, 60 }, game)); // 1.7 from its centre
		// The slanting path to (54.1, 60) passes about 2.9 from the tree's centre, against 1.7 for
		// the straight one, and is allowed.
		assertTrue(combat.isRaggiungibile(walker, new float[] { 54.1f, 60 }, game));
	}

	@Test
	public void dialogueChecks() {
		// With 50 gold, a check for 60 fails and one for exactly 50 passes, so the party needs at
		// least the amount.
		party.setOro(50);
		CheckOro oro = new CheckOro();
		oro.setOro(60);
		assertFalse(oro.check(party, game));
		oro.setOro(50);
		assertTrue(oro.check(party, game));

		// Fame and reputation are set for nord, the region of the only area; fame 0.5 passes a 0.4
		// check but not a 0.6 one.
		partita.setFama("nord", 0.5);
		partita.setReputazione("nord", -0.2);
		CheckFama fama = new CheckFama();
		fama.setFama(0.4);
		assertTrue(fama.check(party, game));
		fama.setFama(0.6);
		assertFalse(fama.check(party, game));
		CheckReputazione rep = new CheckReputazione();
		// Reputation -0.2 fails the default comparison with 0; setMoreThan(false) flips the
		// comparison and it passes.
		rep.setReputazione(0);
		assertFalse(rep.check(party, game));
		rep.setMoreThan(false);
		assertTrue(rep.check(party, game));

		Oggetto key = new Oggetto();
		key.setId("chiave");
		party.getEquip().add(key);
		// The item check matches ids against the party's equipment.
		CheckOggetto ogg = new CheckOggetto();
		ogg.setOggettoID("chiave");
		assertTrue(ogg.check(party, game));
		ogg.setOggettoID("spada");
		assertFalse(ogg.check(party, game));

		Missione m = new Missione();
		m.setId("m1");
		// A two-step mission passes the plain mission check while it has just been added;
		// requiring success fails until it reaches step 2 and is marked successful.
		m.setPassi(new MissionePasso[2]);
		partita.getMissioni().add(m);
		CheckMissione miss = new CheckMissione();
		miss.setMissioneID("m1");
		assertTrue(miss.check(party, game));
		miss.setSuccesso(true);
		assertFalse(miss.check(party, game));
		m.setPasso(2);
		m.setSuccess(true);
		assertTrue(miss.check(party, game));

		partita.getVariabili().put("porta", "aperta");
		CheckVariabile var = new CheckVariabile();
		var.setVariabile("porta");
		var.setValore("aperta");
		assertTrue(var.check(party, game));
		// With no expected value and notValore equal to the stored "aperta", the check fails.
		var.setValore(null);
		var.setNotValore("aperta");
		assertFalse(var.check(party, game));

		CheckSesso sesso = new CheckSesso();
		sesso.setSesso(SessoType.F);
		// The hero is male, so a female check fails here; it passes at the end, once the female
		// companion has joined the party.
		assertFalse(sesso.check(party, game));

		Creatura comp = hero("comp", SessoType.F, 0);
		partita.getCompanionsFound().add(comp);
		// An ex-member check passes while comp is only among the companions found, and fails once
		// comp is back in the party.
		CheckCompanion ex = new CheckCompanion();
		ex.setCompanionID("comp");
		ex.setExMembro(true);
		assertTrue(ex.check(party, game));
		party.getCompanions().add(comp);
		assertFalse(ex.check(party, game));
		assertTrue(sesso.check(party, game));
	}
}
