/*
 * Walks the start town's dialogues on a new game: the elder's Intimidire check and its gold,
 * buying the scroll, a typed password, hiring the mercenary, a rune spent on a failed check,
 * buying and selling in the shop, a night at the inn, and the troll mission from acceptance to
 * reward and the fame it brings. Each step is a choice of an option by its text, read from the
 * data in assets/, and the test then inspects the game state that follows.
 */
package mm.adventuro.api;

import static org.junit.Assert.*;

import mm.adventuro.api.results.ActionResult;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Scritto;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AzioneType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.quest.Missione;
import mm.adventuro.world.Orario;
import mm.adventuro.world.Shop;

import org.junit.Test;

public class TownJobsTest extends GameTestBase {

	@Test
	public void dialogueChecksAndActions() {
		choose("Parla con l'anziano.");
		int gold = game.getParty().getOro();
		// The warrior passes Intimidire and the elder hands over 10 gold.
		choose("(Intimidire)");
		assertEquals(gold + 10, game.getParty().getOro());
		choose("Grazie.");
		// After the thanks, getDisplayName("anticipo") reads "si" and the Intimidire option is no
		// longer offered.
		assertEquals("si", game.getDisplayName("anticipo"));
		assertNull(option("(Intimidire)"));
		choose("Compra la mappa");
		choose("Prendi la mappa.");
		// The map costs 5 of the 10 gained, leaving gold + 5, and puts the written pergamena in
		// the party.
		assertEquals(gold + 5, game.getParty().getOro());
		assertTrue(game.getParty().getOggetto("pergamena") instanceof Scritto);
		ActionResult r = choose("Dici la parola d'ordine.");
		// The password option asks for typed input; applyAction passes "Troll", which makes the
		// option quoting it available.
		assertEquals(AzioneType.INPUT, r.getAction().getTipo());
		game.applyAction(r.getAction(), "Troll");
		choose("\"Troll\"");
		assertEquals("ok", game.getDisplayName("parola"));
		choose("Torna in piazza.");
		choose("Parla con il mercenario.");
		assertEquals(APIErrorResultType.OK, choose("Unisciti a me.").getResultType());
		assertEquals("merc", game.getParty().getCompanions().iterator().next().getId());
		// Once the mercenary has joined, the option to talk to him is gone.
		assertNull(option("Parla con il mercenario."));
	}

	@Test
	public void aFailedCheckOffersARune() throws Exception {
		game = new GameApi2();
		startGame(ClasseType.MAGO);
		// A mage fails Intimidire; with one rune the failed result comes back flagged, and asking
		// again with true spends the rune to pass, so the 10 gold still arrives.
		game.getParty().setRune(1);
		int gold = game.getParty().getOro();
		choose("Parla con l'anziano.");
		assertTrue(choose("(Intimidire)").getFlag());
		game.getOptionInfo(option("(Intimidire)"), true);
		assertEquals(gold + 10, game.getParty().getOro());
		assertEquals(0, game.getParty().getRune());
	}

	@Test
	public void buyAndSellAtTheShop() {
		ActionResult r = choose("Entra nell'emporio.");
		Shop shop = game.getShop(r.getAction().getShopID());
		int gold = game.getParty().getOro();
		Oggetto sword = game.getItemById("spada");
		assertEquals(APIErrorResultType.OK, game.buyItem(shop.getId(), "spada").getResultType());
		assertEquals(gold - game.getBuyPrice(sword), game.getParty().getOro());
		assertNotNull(game.getParty().getOggetto("spada"));
		assertEquals(APIErrorResultType.OK, game.sellItem(sword).getResultType());
		// Gold falls by getBuyPrice and rises by getSellPrice, so the net change is their
		// difference.
		assertEquals(gold - game.getBuyPrice(sword) + game.getSellPrice(sword), game.getParty().getOro());
		assertEquals(APIErrorResultType.OK, game.buyRunes(shop.getId(), 1).getResultType());
		assertEquals(1, game.getParty().getRune());
		// With 20 gold both the horse and the cotta are refused, and neither refusal takes gold or
		// gives the horse.
		game.getParty().setOro(20);
		assertEquals(APIErrorResultType.ORO_INSUFFICIENTE, game.buyHorse(shop.getId()).getResultType());
		assertEquals(APIErrorResultType.ORO_INSUFFICIENTE, game.buyItem(shop.getId(), "cotta").getResultType());
		assertEquals(20, game.getParty().getOro());
		assertFalse(game.getParty().isCavallo());
	}

	@Test
	public void aNightAtTheInn() {
		game.getParty().getPc().setSazio(0.2);
		int gold = game.getParty().getOro();
		Orario before = game.getTime().clone();
		assertEquals(APIErrorResultType.OK, choose("Riposa alla locanda").getResultType());
		// The inn costs getCount("l_borgo") gold, brings sazio from 0.2 to 1 and moves time on;
		// with no gold it is refused.
		assertEquals(gold - game.getCount("l_borgo"), game.getParty().getOro());
		assertEquals(1.0, game.getParty().getPc().getSazio(), 0);
		assertTrue(game.getTime().after(before));
		game.getParty().setOro(0);
		assertEquals(APIErrorResultType.ORO_INSUFFICIENTE, choose("Riposa alla locanda").getResultType());
	}

	@Test
	public void theTrollMissionFromStartToReward() {
		choose("Parla con l'anziano.");
		choose("Ucciderò il troll.");
		Missione m = game.getMission("m_troll");
		assertNotNull(m);
		assertFalse(m.isCompleta());
		choose("Torna in piazza.");
		choose("Esci dal borgo.");
		travel(1, 0);
		travel(1, 1);
		assertEquals("a_palude", game.getCurrentArea().getId());
		choose("Combatti!");
		// The troll is left at 1 health so the fight is won, and the win completes the mission
		// with at least 50 gold and the amulet.
		game.getCombat().getMobs().get(0).getStats().getSalute()[1] = 1;
		int gold = game.getParty().getOro();
		fight();
		assertTrue(m.isCompleta());
		assertTrue(m.isSuccess());
		assertTrue(game.getParty().getOro() >= gold + 50);
		assertNotNull(game.getParty().getOggetto("amuleto"));
		travel(1, 0);
		// Two steps lead back to the town at (0, 0); telling the elder of the win then raises fame
		// and reputation in r_valle.
		travel(0, 0);
		choose("Parla con l'anziano.");
		double fame = game.getSession().getFama("r_valle"), rep = game.getSession().getReputazione("r_valle");
		choose("Racconta la tua vittoria.");
		assertTrue(game.getSession().getFama("r_valle") > fame);
		assertTrue(game.getSession().getReputazione("r_valle") > rep);
	}
}
