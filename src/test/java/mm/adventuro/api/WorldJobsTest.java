/*
 * Checks the map-level jobs of a new warrior game: the start in a_borgo in dialogue, travel
 * between adjacent areas and the refusal of far or impassable ones, waiting, hunting, camping, and
 * saving and loading, also after a switch to English. Travel uses map coordinates, with the town
 * at (0, 0) and the wood at (1, 0).
 */
package mm.adventuro.api;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;

import mm.adventuro.api.results.AttesaResult;
import mm.adventuro.api.results.CacciaResult;
import mm.adventuro.api.results.CampoResult;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.CacciaEsitoType;
import mm.adventuro.enums.CampoEsitoType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.world.Orario;

import org.junit.Test;

public class WorldJobsTest extends GameTestBase {

	@Test
	public void newGameStandsInTheStartTown() {
		assertEquals("a_borgo", game.getCurrentArea().getId());
		assertEquals("Aldo", game.getParty().getPc().getNome());
		assertNotNull(game.getParty().getPc().getArma());
		assertTrue(game.isInDialogue());
		assertNotNull(option("Entra nell'emporio."));
	}

	@Test
	public void travelToANeighbourTakesTimeAndFarOrMountainAreasAreRefused() {
		choose("Esci dal borgo.");
		// From the town at (0, 0), the diagonal (1, 1) is refused as not adjacent and (0, 1) as
		// impassable, while (1, 0) reaches the wood and costs time.
		assertEquals(APIErrorResultType.AREA_NON_ADIACENTE, game.move(1, 1).getResultType());
		assertEquals(APIErrorResultType.AREA_NON_OLTREPASSABILE, game.move(0, 1).getResultType());
		Orario before = game.getTime().clone();
		assertEquals(APIErrorResultType.OK, game.move(1, 0).getResultType());
		assertEquals("a_bosco", game.getCurrentArea().getId());
		assertTrue(game.getTime().after(before));
	}

	@Test
	public void waitingPassesTheHours() {
		Orario before = game.getTime().clone();
		AttesaResult r = game.waitFor(new Orario(0, 3, 0, 0));
		assertEquals(APIErrorResultType.OK, r.getResultType());
		// The start time plus three hours must not be after the new time, so waiting took at least
		// those hours.
		before.add(new Orario(0, 3, 0, 0));
		assertFalse(before.after(game.getTime()));
	}

	@Test
	public void huntingGivesFoodOrAFight() {
		choose("Esci dal borgo.");
		travel(1, 0);
		game.getParty().setProvviste(0);
		CacciaResult r = game.hunt(false);
		// The hunt is random: either an encounter that starts combat, or food whose count becomes
		// the provisions, which were set to zero.
		if (r.getEsito() == CacciaEsitoType.INCONTRO) assertTrue(game.isInCombat());
		else {
			assertEquals(CacciaEsitoType.OK, r.getEsito());
			assertEquals(r.getCount(), game.getParty().getProvviste());
		}
	}

	@Test
	public void campingEatsARationAndPassesTheNight() {
		game.getParty().setProvviste(2);
		game.getParty().getPc().setSazio(0.5);
		Orario before = game.getTime().clone();
		// Camping with an empty list eats one of two rations, brings sazio from 0.5 to 1 and moves
		// time on.
		CampoResult r = game.makeCamp(new java.util.ArrayList<String>());
		assertEquals(CampoEsitoType.OK, r.getEsito());
		assertEquals(1, game.getParty().getProvviste());
		assertEquals(1.0, game.getParty().getPc().getSazio(), 0);
		assertTrue(game.getTime().after(before));
	}

	@Test
	public void aSavedGameLoadsBack() {
		choose("Esci dal borgo.");
		travel(1, 0);
		// The save is loaded back on a new GameApi2 by calling isEventTriggered with its name,
		// which restores the party and the area.
		assertTrue(game.saveAs("jobs_save"));
		try {
			game = new GameApi2();
			assertTrue(game.isEventTriggered("jobs_save"));
			assertEquals("Aldo", game.getParty().getPc().getNome());
			assertEquals("a_bosco", game.getCurrentArea().getId());
			assertEquals("Bosco dei lupi", game.getCurrentArea().getNome());
		} finally {
			// The save is deleted even when an assertion fails, so later runs never find it.
			Gdx.files.local("saves_adventuro/jobs_save").delete();
		}
	}

	@Test
	public void englishDataAfterTheLanguageSwitch() throws Exception {
		choose("Parla con l'anziano.");
		choose("Ucciderò il troll.");
		assertTrue(game.saveAs("jobs_save_it"));
		try {
			game = new GameApi2();
			// The language is set before the load, so the area, mission and weapon names and the
			// dialogue option come back in English.
			game.setLanguageCode("en");
			assertTrue(game.isEventTriggered("jobs_save_it"));
		} finally {
			Gdx.files.local("saves_adventuro/jobs_save_it").delete();
		}
		// The save was made in the town after accepting the mission, so the English area name is
		// Village and the elder's dialogue offers Back to the square.
		assertEquals("Village", game.getCurrentArea().getNome());
		assertEquals("The marsh troll", game.getMission("m_troll").getNome());
		assertEquals("Sword", game.getParty().getPc().getArma().getNome());
		assertNotNull(option("Back to the square."));
		// A new game started after the switch also opens with English dialogue.
		game = new GameApi2();
		game.setLanguageCode("en");
		startGame(ClasseType.MAGO);
		assertNotNull(option("Enter the shop."));
	}
}
